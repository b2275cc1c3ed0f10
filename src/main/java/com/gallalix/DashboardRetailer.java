/*
 * Builds the retailer dashboard: a grid of eleven tiles whose labels and icons come from two
 * parallel arrays, and whose clicks open a matching screen. onCreateView pairs title[i] with
 * imgIds[i] into Item objects, hands the list to GridAdapter for display, and sends each click
 * position to navigate. navigate maps the position to a fragment and swaps it into the activity's
 * content_frame, or closes the activity for the last tile. The order of title, imgIds and the
 * cases in navigate must stay in step, because the click position is the only link between them.
 */
package com.gallalix;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.Distributor.DistriChangePasswordFragment;
import com.gallalix.Distributor.DistriComplaintFragment;
import com.gallalix.Distributor.PurchaseReport;
import com.gallalix.Retailer.PaymentRequestFragment;
import com.gallalix.Retailer.PostPaidFragment;
import com.gallalix.Retailer.RechargeDthFragment;
import com.gallalix.Retailer.RechargeMobileFragment;
import com.gallalix.Distributor.ReportFragment;

import java.util.ArrayList;

public class DashboardRetailer extends Fragment {

    LinearLayout thelayout;
    GridView gridView;
    /**
     * Populated by onCreateView and handed by reference to GridAdapter, which reads it for the
     * tile count and the data of each tile.
     */
    ArrayList<Item> arrayList = new ArrayList<>();

    /**
     * Tile labels in display order. Index i pairs with imgIds[i] and with case i in navigate, so
     * index 10, "Exit", is the tile that finishes the activity.
     */
    String[] title = { "Mobile Recharge", "DTH Recharge", "BillPayment", "Transaction Report","Payment Request", "DTH Reversal",
             "Purchase Report", "About Us","Change Password", "My Info", "Exit"};
    /**
     * Must have at least as many entries as title, because the loop in onCreateView indexes it up
     * to title's length; both hold eleven entries.
     */
    int[] imgIds = { R.drawable.mblrecharge, R.drawable.dth, R.drawable.bill, R.drawable.treport,R.drawable.pay, R.drawable.complain,
            R.drawable.preport,R.drawable.logo,R.drawable.changepwd,R.drawable.myinf, R.drawable.exit};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because a fragment returns its root view and the
        // framework attaches it to the container.
        thelayout = (LinearLayout) inflater.inflate( R.layout.fragment_dashboard,container,false);
        gridView = thelayout.findViewById(R.id.gridViewDashboard);

        for( int i=0; i< title.length; i++)
        {
            Item item  = new Item();
            item.setImageId(imgIds[i]);
            item.setName(title[i]);
            arrayList.add(item);
        }

        // getActivity() supplies the Context that the adapter uses to get its LayoutInflater.
        GridAdapter adapter = new GridAdapter( getActivity(),arrayList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position i equals the index into title, because the adapter shows
                // arrayList in order.
                navigate(i);

            }
        });
        return  thelayout;
    }


    /**
     * Opens the screen for grid position i. Positions 0–9 create a fragment and 10 closes the host
     * activity; any other value does nothing, because fragment stays null.
     */
    public void navigate(int i) {

        Fragment fragment = null;

        switch (i) {
            case 0:
                fragment = new RechargeMobileFragment();
                break;

            case 1:
                fragment = new RechargeDthFragment();
                break;

            case 2:
                fragment = new PostPaidFragment();
                break;

            case 3:
                fragment = new ReportFragment();
                break;

            case 4:
                fragment = new PaymentRequestFragment();
                break;

            case 5:
                fragment = new DistriComplaintFragment();
                break;

            case 6:
                fragment = new PurchaseReport();
                break;

            case 7:
                fragment = new AboutFragment();
                break;

            case 8:
                fragment = new DistriChangePasswordFragment();
                break;

            case 9:
                fragment = new InfoFragment();
                break;

            case 10:
                // No fragment is set in this case, so the replace step below is skipped.
                getActivity().finish();
                break;

            default:
                break;
        }

        // replace removes whatever fragment is in content_frame, the dashboard included, and puts
        // the new one there.
        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
            fragmentManager.beginTransaction().addToBackStack(null);
        }
    }



    /**
     * Caches a cell's child views so that recycled grid cells skip findViewById; GridAdapter
     * assigns only tvName and imageView.
     */
    static class ViewHolder{
        TextView tvName, tvMobile, tvBalance, tvCounter;
        ImageView imageView;

    }

    /**
     * Renders each Item as a grid cell from the grid_itom layout, reading the list that was passed
     * in rather than a copy of it.
     */
    public class GridAdapter extends BaseAdapter{

        private LayoutInflater mInflater;

        Context context;
        ArrayList<Item> items;


        public GridAdapter(Context context, ArrayList<Item> arrayList) {

            this.context = context;
            this.items = arrayList;
            // The inflater is fetched once here and reused for every new cell.
            mInflater = (LayoutInflater ) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the Item; the click handling above works
            // from the position alone.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            Item item =items.get(i);
            ViewHolder viewHolder = null;

            // A null view means no recycled cell is available, so a new cell is inflated and its
            // holder stored as the tag. Otherwise the holder stored earlier is reused.
            if (view == null) {
                viewHolder = new ViewHolder();

                // Inflated with a null parent, so layout_ attributes on the cell's root are not
                // applied by the grid.
                view = mInflater.inflate( R.layout.grid_itom,null);
                viewHolder.tvName = view.findViewById(R.id.textViewGridItom);
                viewHolder.imageView = view.findViewById(R.id.imageViewGridItom);

                view.setTag(viewHolder);
            }
            else viewHolder = (ViewHolder) view.getTag();


            // String concatenation turns a null name into the text "null" instead of throwing.
            viewHolder.tvName.setText(""+ item.getName());
            viewHolder.imageView.setImageResource(item.getImageId());

            return view;
        }
    }

    /**
     * Holds one tile's drawable resource id and label; instances are created only in onCreateView.
     */
    class Item {
        int imageId;
        String name;

        public int getImageId() {
            return imageId;
        }

        public void setImageId(int imageId) {
            this.imageId = imageId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
