/*
 * Shows the distributor home screen as a grid of fifteen icon tiles and swaps in the matching
 * screen when a tile is tapped. onCreateView pairs each title with the drawable at the same index
 * in imgIds into an Item list, GridAdapter turns that list into tiles, and taps pass the tile's
 * position to navigate. navigate replaces the activity's content_frame with the chosen fragment,
 * or finishes the activity for the last tile.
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

import com.gallalix.Distributor.BalanceTransferFragment;
import com.gallalix.Distributor.ChangeMobileNumber;
import com.gallalix.Distributor.CreateRetailerFragment;
import com.gallalix.Distributor.DistriChangePasswordFragment;
import com.gallalix.Distributor.DistriComplaintFragment;
import com.gallalix.Distributor.DistriPaymentRequestFragment;
import com.gallalix.Distributor.PurchaseReport;
import com.gallalix.Distributor.ReportFragment;
import com.gallalix.Distributor.ResetRetailerSMSFragment;
import com.gallalix.Distributor.StatementDistFragment;
import com.gallalix.Distributor.ViewRetailerFragment;
import com.gallalix.Retailer.RechargeMobileFragment;

import java.util.ArrayList;

public class DashboardFragment extends Fragment {
    GridView gridView;
    /**
     * Held as a field and appended to in onCreateView, which adds one Item per title.
     */
    ArrayList<Item> arrayList = new ArrayList<Item>();
    LinearLayout thelayout;

    /**
     * Tile labels. The index of each label must match the same index in imgIds and the case of the
     * same number in navigate; for example index 4 "Statement" is case 4, which opens
     * StatementDistFragment.
     */
    String title[] = {"Bal Transfer","Recharge","Create Retailer","View Retailer","Statement","Transaction Report","Payment Request","DTH Reversal","Purchase Report","Change Mobile No","Reset Pin","About Us","Change Password","My Info","Exit"};
    /**
     * Must have exactly as many entries as title, because onCreateView reads imgIds[i] for every
     * index of title; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    int imgIds[] = {R.drawable.balancetrans,R.drawable.recharge,R.drawable.addmem,R.drawable.member,R.drawable.statement,R.drawable.treport,R.drawable.pay,R.drawable.complain,R.drawable.preport,R.drawable.changemobile,R.drawable.resetsmspiin,R.drawable.logo,R.drawable.changepwd,R.drawable.myinf,R.drawable.exit};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_dashboard,container,false);
        gridView = (GridView) thelayout.findViewById(R.id.gridViewDashboard);
        // Builds one Item per label, so the grid shows title.length tiles in label order.
        for (int i = 0; i < title.length; i++){
            Item item=new Item();
            item.setImageId(imgIds[i]);
            item.setName(title[i]);
            arrayList.add(item);
        }
        // Tap positions are grid positions, which equal title indices because the list was built
        // in the same order.
        GridAdapter gridAdapter = new GridAdapter(getActivity(),arrayList);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                navigate(position);
            }
        });
        return thelayout;
    }

    /**
     * Grid adapter over the Item list; getCount is the list size and each tile shows one Item's
     * name and icon.
     */
    public class GridAdapter extends BaseAdapter {
        ArrayList<Item> items;
        Context context;
        private LayoutInflater mInflater;


        public GridAdapter(Context context, ArrayList<Item> items) {
            this.context = context;
            this.items = items;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position rather than the Item; navigate needs only the index.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            Item item = items.get(position);
            // The first time a tile is shown it is inflated and its views are cached in a
            // ViewHolder tag; recycled tiles reuse the cached views instead of searching for them
            // again.
            if (convertView==null){
                viewHolder = new ViewHolder();
                view=mInflater.inflate(R.layout.grid_itom,null);
                viewHolder.tvName = (TextView)view.findViewById(R.id.textViewGridItom);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.imageViewGridItom);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view= convertView;
            }
            // Concatenating with an empty string turns a null name into the text "null" instead of
            // throwing.
            viewHolder.tvName.setText(""+item.getName());
            viewHolder.imageView.setImageResource(item.getImageId());
            return view;
        }

    }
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
    class  ViewHolder {
        ImageView imageView;
        TextView tvName,tvCounter,tvMobile,tvBalance;
    }
    /**
     * Maps a tile position to a distributor screen and replaces content_frame in the host
     * activity. Positions outside 0 to 14 leave fragment null, so nothing changes.
     */
    public void navigate(int position){
        // update the main content by replacing fragments
        Fragment fragment = null;
        switch (position){
            case 0 :
                //Bal Transfer
                fragment = new BalanceTransferFragment();
                break;
            case 1 :
                //Recharge
                fragment = new RechargeMobileFragment();
                break;
            case 2 :
                //Create Retailer
                fragment = new CreateRetailerFragment();
                break;
            case 3 :
                //View Retailer
                fragment = new ViewRetailerFragment();
                break;
            case 4 :
                //Statement
                ViewRetailerFragment.companyName = "";
                ViewRetailerFragment.mobileNo = "";
                fragment = new StatementDistFragment();
                break;
            case 5 :
                //Transaction Report
                ViewRetailerFragment.companyName = "";
                ViewRetailerFragment.mobileNo = "";
                fragment = new ReportFragment();
                break;
            case 6 :
                //Payment Request
                fragment = new DistriPaymentRequestFragment();
                break;
            case 7 :
                //DTH Reversal
                fragment = new DistriComplaintFragment();
                break;
            case 8 :
                //Purchase Report
                fragment = new PurchaseReport();
                break;
            case 9 :
                //Change Mobile
                fragment = new ChangeMobileNumber();
                break;
            case 10 :
                //Reset PIN
                fragment = new ResetRetailerSMSFragment();
                break;
            case 11 :
                //About Us
                fragment = new AboutFragment();
                break;
            case 12 :
                //Change Password
                fragment = new DistriChangePasswordFragment();
                break;
            case 13 :
                //My Info
                fragment = new InfoFragment();
                break;
            case 14 :
                //Exit
                getActivity().finish();
                break;
        }
        // Uses the fragment manager this fragment belongs to, so the new screen replaces this
        // dashboard in the same container.
        if (fragment != null){
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame,fragment).commit();
            fragmentManager.beginTransaction().addToBackStack(null);
        }
    }
}
