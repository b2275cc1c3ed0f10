/*
 * Lists the retailers under the logged-in member, fetched by a POST to the ViewRetailer endpoint
 * with an optional search string, and lets a tapped retailer be opened for a balance transfer or a
 * transaction report. onCreateView wires the views and calls loadRetailers once, and the Go button
 * calls it again with the current search text. Each load parses the reply's JSON array into
 * Retailers objects and binds a fresh RetailerAdapter to the list. A tap copies that retailer's
 * details into public static fields, then loadDialog shows them with two buttons that each swap
 * the content frame to another fragment.
 */
package com.gallalix.Distributor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallalix.Config;
import com.gallalix.DashboardActivity;
import com.gallalix.MySharedPreference;
import com.gallalix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewRetailerFragment extends Fragment {

    ListView listRetailer;
    ArrayList<String> arrayList;
    Button btnGo;
    EditText etSearch;
    MySharedPreference mySharedPreference;
    ArrayList<Retailers> arrayListRetailers;
    LinearLayout thelayout;
    /**
     * Details of the last tapped retailer, together with Bal below. They are public and static, so
     * they stay set after this fragment is replaced and can be read from other classes. Each tap
     * overwrites all five.
     */
    public static String companyName="",mobileNo="",Name="",memberId="";
    public static double Bal=0;
    AutoCompleteTextView actvCounter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_view, container, false);

        // The toolbar is a static field of DashboardActivity, so the title is set again each time
        // this view is created.
        DashboardActivity.toolbar.setTitle("View Retailer");


        mySharedPreference = new MySharedPreference(getActivity());
        listRetailer  = thelayout.findViewById(R.id.listRetailer);
        btnGo = thelayout.findViewById(R.id.btnGo);
        etSearch  = thelayout.findViewById(R.id.etSearchString);


        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRetailers();
            }
        });


        listRetailer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are read from the list of the adapter that is shown. A reload replaces
                // arrayListRetailers before its new adapter is set.
                Retailers retailers=((RetailerAdapter) parent.getAdapter()).arrayListRetailers.get(position);
                companyName=retailers.getCompanyName();
                Name=retailers.getName();
                mobileNo=retailers.getMobile();
                // The tapped retailer's member id is kept, so the next screen acts on that
                // retailer rather than on the logged-in member.
                memberId=""+retailers.getMemberId();
                Bal=retailers.getBalance();
                loadDialog();
            }
        });

        // The first load runs with the search field as it was inflated, so the server receives
        // whatever text that holds, trimmed.
        loadRetailers();

        return thelayout ;
    }

    /**
     * Builds its text only from the static fields, so it must run after a tap has filled them, as
     * onItemClick does just before calling it.
     */
    private void loadDialog() {


        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), android.app.AlertDialog.THEME_HOLO_LIGHT);

        builder.setTitle(companyName);
        // Bal is a double joined into the string, so a balance of 150.5 shows as "(Rs.150.5)" and
        // a whole 200 shows as "(Rs.200.0)".
        builder.setMessage(Name+"\r\n "+mobileNo+" (Rs."+Bal+")");

        // Both buttons replace whatever is in content_frame with a new fragment. The statics set
        // by the tap are already in place when either screen opens.
        builder.setPositiveButton("Bal Transfer",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BalanceTransferFragment mfragment = new BalanceTransferFragment();
                        FragmentManager mFragmentManager = getFragmentManager();
                        mFragmentManager.beginTransaction()
                                .replace(R.id.content_frame, mfragment).commit();
                        mFragmentManager.beginTransaction().addToBackStack(null);
                    }
                });

        builder.setNegativeButton("Show Transaction",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ReportFragment mfragment = new ReportFragment();
                        FragmentManager mFragmentManager = getFragmentManager();
                        mFragmentManager.beginTransaction()
                                .replace(R.id.content_frame, mfragment).commit();
                        mFragmentManager.beginTransaction().addToBackStack(null);
                    }
                });

        android.app.AlertDialog dialog= builder.create();

        dialog.show();



    }

    /**
     * Starts one asynchronous fetch. The list on screen changes only when a reply parses
     * completely, and a network failure leaves it as it was.
     */
    public void loadRetailers()
    {
        // Fresh lists, so a reload never appends to the previous result. The adapter on screen
        // keeps its own reference to the old list until the new adapter replaces it.
        arrayList=new ArrayList<>();
        arrayListRetailers=new ArrayList<>();
        // Indeterminate progress dialog. Making it cancelable lets the user close it, but the
        // request still runs and its reply is still handled.
        final ProgressDialog loading = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        loading.setCancelable(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL +"ViewRetailer" ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Disimissing the progress dialog
                        loading.dismiss();
                        // The dialog is dismissed before this check, so it closes even if the
                        // fragment has detached. The check keeps a null Activity from reaching the
                        // adapter.
                        if (getActivity() == null) return;
                        Log.d("veer",response);
                        try {
                            //parsing the json array from response
                            JSONArray jsonArray = new JSONArray(response.trim());
                            //now looping through all the elements of the json array
                            for(int i =0;i<jsonArray.length();i++){
                                //getting the json object of the particular index inside the array
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Retailers retailers=new Retailers();
                                // Each key is required. A missing key or a wrong type throws
                                // JSONException and abandons the loop before setAdapter, so a
                                // partly parsed list is never shown.
                                retailers.setName(jsonObject.getString("Name"));
                                retailers.setCompanyName(jsonObject.getString("CompanyName"));
                                retailers.setSn(jsonObject.getInt("SN"));
                                retailers.setMemberId(jsonObject.getString("member_id"));
                                retailers.setMobile(jsonObject.getString("MobileNo"));
                                retailers.setType(jsonObject.getString("Type"));
                                retailers.setStatus(jsonObject.getString("Status"));
                                // getDouble accepts a JSON number or a numeric string, and any
                                // other value throws.
                                retailers.setBalance(jsonObject.getDouble("balance"));
                                arrayListRetailers.add(retailers);
                                arrayList.add(jsonObject.getString("CompanyName").trim());
                            }

                           // Bound after the loop, so an empty array gives an empty list rather
                           // than keeping the old rows.
                           RetailerAdapter retailerAdapter=new RetailerAdapter(getActivity(),arrayListRetailers);
                           listRetailer.setAdapter(retailerAdapter);

                        } catch (JSONException e) {
                            //if an error occurs
                            Log.d("veer err",""+e.getMessage());
                            loading.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Nothing is shown once the fragment has detached before the error arrives.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(),"Network Error Occure",Toast.LENGTH_LONG).show();
                        loading.dismiss();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("ParentID", mySharedPreference.getMemberId());
                params.put("SearchString", ""+etSearch.getText().toString().trim());


                return params;
            }

        };

        // 30-second initial timeout with up to 5 retries. With Volley's default multiplier of 1,
        // each retry doubles the timeout, so the attempts wait 30, 60, 120, 240, 480 and 960
        // seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Creating a Request Queue
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }


    /**
     * One element of the reply array. memberId is kept as text and turned into the static memberId
     * when the row is tapped.
     */
    class Retailers
    {
        String name, companyName, mobile, type,status,memberId;
        double balance;
        int sn;

        public int getSn() {
            return sn;
        }

        public void setSn(int sn) {
            this.sn = sn;
        }

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public double getBalance() {
            return balance;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Caches the row's text views in the row's tag, so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView tvName, tvCounter, tvBalance, tvMobile;
    }


    /**
     * Renders one row per retailer. It holds its own list reference, which is why the tap handler
     * reads positions from the adapter rather than from the fragment's field.
     */
    public class RetailerAdapter extends BaseAdapter {
        Context context;
        ArrayList<Retailers>  arrayListRetailers;

        private LayoutInflater mInflater;

        public RetailerAdapter(Context context, ArrayList<Retailers>  arrayListRetailers) {
            this.context = context;
            this.arrayListRetailers=arrayListRetailers;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayListRetailers.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            Retailers retailers=arrayListRetailers.get(position);

                // A row is inflated only when the ListView has none to recycle. Otherwise the
                // holder stored in its tag is reused.
                if (vi == null) {
                    holder = new ViewHolder();
                    vi = mInflater.inflate(R.layout.retailer, null);

                    holder.tvName = vi.findViewById(R.id.tvName);
                    holder.tvMobile = vi.findViewById(R.id.tvMobile);
                    holder.tvCounter = vi.findViewById(R.id.tvCounter);
                    holder.tvBalance = vi.findViewById(R.id.tvBalance);


                    vi.setTag(holder);
                } else {
                    holder = (ViewHolder) vi.getTag();
                }


                    // The check ignores case, so "active" and "ACTIVE" also get colorPrimaryDark,
                    // and every other status shows the company name in red.
                    if(retailers.getStatus().equalsIgnoreCase("Active"))
                    {
                        holder.tvCounter.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    }else {
                        holder.tvCounter.setTextColor(Color.RED);
                    }

                    holder.tvName.setText(""+retailers.getName());
                    holder.tvMobile.setText(""+retailers.getMobile());
                    // The balance is a double turned into text, so 75 appears as "75.0".
                    holder.tvBalance.setText(""+retailers.getBalance());
                    holder.tvCounter.setText(""+retailers.getCompanyName());



            return vi;
        }
    }



}
