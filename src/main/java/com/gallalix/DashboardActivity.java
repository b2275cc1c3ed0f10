/*
 * Builds the main signed-in screen: a navigation drawer, a toolbar titled with the company name, a
 * scrolling notice line, and a content frame that starts on a dashboard fragment. The stored
 * "user_choose" preference decides everything role-specific: "retailer" (case-insensitive) gets
 * the eight-entry Title menu and DashboardRetailer, and any other value gets the thirteen-entry
 * Distri menu and DashboardFragment. Drawer taps go to selectItem, which maps the tapped position
 * to a fragment according to that same role. The back key returns to the role's dashboard, and
 * only a second press within two seconds leaves. Any options-menu tap fetches the balance from the
 * server by POST and shows it in a dialog.
 */
package com.gallalix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallalix.Distributor.BalanceTransferFragment;
import com.gallalix.Distributor.ChangeMobileNumber;
import com.gallalix.Distributor.CreateRetailerFragment;
import com.gallalix.Distributor.DistriChangePasswordFragment;
import com.gallalix.Distributor.DistriComplaintFragment;
import com.gallalix.Distributor.DistriPaymentRequestFragment;
import com.gallalix.Distributor.RefundAmtFragment;
import com.gallalix.Distributor.ResetRetailerSMSFragment;
import com.gallalix.Distributor.ViewRetailerFragment;
import com.gallalix.Retailer.PaymentRequestFragment;
import com.gallalix.Retailer.PurchaseReport;
import com.gallalix.Retailer.RechargeMobileFragment;
import com.gallalix.Distributor.ReportFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {
    /**
     * Public static, so it can be reached without an activity instance; it is assigned in
     * setupToolbar and retitled by selectItem and onBackPressed.
     */
    public static Toolbar toolbar;

    public static DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private String mNavigationDrawerItemTitles[];

    public static ActionBarDrawerToggle mDrawerToggle;
    boolean flag = false;
    /**
     * Retailer drawer entries; each index must match the retailer branch of the same case in
     * selectItem (index 0 opens Recharge, index 7 finishes the activity).
     */
    String Title[] = new String[]{"Recharge", "Transaction Report","Payment Request","DTH Reversal","Purchase Report", "About Us", "Change Password", "Exit"};
    /**
     * Distributor drawer entries; each index must match the non-retailer branch of the same case
     * in selectItem, for example index 4 "Transaction Report" opens the distributor
     * ReportFragment.
     */
    String Distri[] = new String[]{"Bal Transfer", "Refund Balance","Create Retailer","View Retailer","Transaction Report","Payment Request","DTH Reversal","Purchase Report","Change Mobile No","Reset Pin", "About Us", "Change Password", "Exit"};
    MenuAdapter menuAdapter;
    TextView tvScroll;
    MySharedPreference mySharedPreference;

    /**
     * Reports whether the device has a usable connection. It returns true as soon as one of three
     * checks finds a connected network, and false only when all three fail.
     */
    public static boolean hasConnection(Context context) {
        ConnectivityManager manager=(ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);

        // A getNetworkInfo result may be null when the device has no network of that type, hence
        // the null checks before isConnected.
        NetworkInfo info=manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(info!=null)
        {
            if(info.isConnected())
                return true;
        }
        info=manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(info!=null){
            if(info.isConnected())
                return true;
        }
        // Last check: any active network, which covers types other than Wi-Fi and mobile.
        info=manager.getActiveNetworkInfo();
        if(info!=null){
            if(info.isConnected())
                return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mySharedPreference = new MySharedPreference(this);
        Log.d("veer",mySharedPreference.getMemberId());
        Log.d("veer",mySharedPreference.getLogoUrl());
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        mDrawerList = (ListView)findViewById(R.id.left_drawer);
        tvScroll=(TextView)findViewById(R.id.textViewScrollText);
        // A TextView only runs marquee scrolling while it is selected, so the notice text scrolls.
        tvScroll.setSelected(true);
        tvScroll.setText(mySharedPreference.getNotice());
        // setupToolbar has to run before setupDrawerToggle, because the toggle is built around the
        // toolbar and would receive null otherwise.
        setupToolbar();
        setupDrawerToggle();
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        try {

            // Any value other than "retailer" (such as "distributor") selects the distributor
            // menu.
            if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {
                menuAdapter = new MenuAdapter(getApplicationContext(), Title);
                mDrawerList.setAdapter(menuAdapter);
            } else {

                menuAdapter = new MenuAdapter(getApplicationContext(), Distri);
                mDrawerList.setAdapter(menuAdapter);
            }


        }catch (Exception e){
            Toast.makeText(getApplicationContext(),"Error in selecting options",Toast.LENGTH_LONG).show();

        }
        mDrawerList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // Shows the role's home dashboard in content_frame. onBackPressed sends the user back to
        // this same fragment later.
        if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer"))
        {
            Fragment fragment = new DashboardRetailer();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
            fragmentManager.beginTransaction().addToBackStack(null);

        }else {
            Fragment fragment = new DashboardFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
            fragmentManager.beginTransaction().addToBackStack(null);
        }
    }

    /**
     * Titles the toolbar with the stored company name in yellow and installs it as the support
     * action bar.
     */
    void setupToolbar(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(mySharedPreference.getCompanyName());
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorYellow));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Links the drawer to the toolbar's home button. syncState sets the indicator to match the
     * drawer's current open or closed state.
     */
    void setupDrawerToggle(){
        mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,toolbar,R.string.app_name, R.string.app_name);
        mDrawerToggle.syncState();
    }


    /**
     * Drawer list adapter; each row shows one string from the array it was given, and the row
     * count is the array length.
     */
    public class MenuAdapter extends BaseAdapter {
        String[] result;
        Context context;
        private LayoutInflater inflater=null;


        public MenuAdapter(Context context, String[] arr){
            result=arr;
            this.context=context;
            inflater = ( LayoutInflater )this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return result.length;
        }

        /**
         * Returns the position itself rather than the menu string; click handling relies only on
         * the position.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }



        public class Holder
        {
            TextView tvTitle;
            ImageView imgLogo;


        }
        /**
         * Inflates a new lnrlayout row on every call without reusing the recycled view, then fills
         * in only the title text.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            Holder holder=new Holder();
            View rowView = inflater.inflate(R.layout.lnrlayout, null);
            holder.tvTitle=(TextView) rowView.findViewById(R.id.tvTitle);

            holder.tvTitle.setText(result[position]);

            return rowView;
        }

    }

    /**
     * Maps a drawer position to a screen. The role is read again on every call, so each case picks
     * a retailer or distributor screen to match the menu that was shown. A non-null fragment
     * replaces content_frame, marks the row as checked and closes the drawer; a null fragment only
     * logs an error.
     */
    public void selectItem(int position) {

        // update the main content by replacing fragments
        Fragment fragment = null;
        switch(position) {
            case 0:
                //Bal Transfer
                if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer"))
                {
                    fragment = new RechargeMobileFragment();
                    toolbar.setTitle("Recharge");
                }else {
                    // Clears the shared static companyName and mobileNo on ViewRetailerFragment so
                    // the balance transfer screen starts without values left there earlier.
                    ViewRetailerFragment.companyName = "";
                    ViewRetailerFragment.mobileNo = "";
                    fragment = new BalanceTransferFragment();
                    toolbar.setTitle("Balance Transfer");
                }

                break;
            case 1:
                //Refund Amt
                if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer"))
                {
                    fragment = new ReportFragment();
                    toolbar.setTitle("Report");
                }else {
                    fragment = new RefundAmtFragment();
                    toolbar.setTitle("Refund Balance");
                }

                break;
            case 2:
                //Create Retailer
                if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer"))
                {
                    fragment = new PaymentRequestFragment();
                    toolbar.setTitle("Payment Request");
                }else {
                    fragment = new CreateRetailerFragment();
                    toolbar.setTitle("Create Retailer");
                }

                break;
            case 3:
                //View Retailer
                if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer"))
                {
                    fragment = new DistriComplaintFragment();
                    toolbar.setTitle("DTH Reversal");
                }else {
                    fragment = new ViewRetailerFragment();
                    toolbar.setTitle("View Retailer");
                }

                break;
            case 4:
                //Transaction Report
                if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer"))
                {
                    fragment = new PurchaseReport();
                    toolbar.setTitle("Purchase Report");
                }else {
                    ViewRetailerFragment.companyName = "";
                    ViewRetailerFragment.mobileNo = "";
                    fragment = new com.gallalix.Distributor.ReportFragment();
                    toolbar.setTitle("Transaction Report");
                }

                break;
            case 5:
                //Payment Request
                if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer"))
                {
                    fragment = new AboutFragment();
                    toolbar.setTitle("About Us");
                }else {

                    fragment = new DistriPaymentRequestFragment();
                    toolbar.setTitle("Payment Request");
                }

                break;
            case 6:
                //DTH Reversal
                if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer"))
                {
                    fragment = new DistriChangePasswordFragment();
                    toolbar.setTitle("Change Password");
                }else {
                    fragment = new DistriComplaintFragment();
                    toolbar.setTitle("DTH Reversal");
                }

                break;
            case 7:
                //Purchase Report
                if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer"))
                {
                    // Retailer "Exit" ends the activity; fragment stays null, so the code below
                    // only logs.
                    finish();
                }else {
                    fragment = new com.gallalix.Distributor.PurchaseReport();
                    toolbar.setTitle("Purchase Report");
                }

                break;
            // Positions 8 to 12 exist only in the thirteen-entry distributor menu. The retailer
            // branches there choose nothing and fall through to the log.
            case 8:
                //Change Mobile
                if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {
                }else {
                    fragment = new ChangeMobileNumber();
                    toolbar.setTitle("Change Mobile");
                }

                break;
            case 9:
                //Reset Pin
                if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {

                }else {
                    fragment = new ResetRetailerSMSFragment();
                    toolbar.setTitle("Reset PIN");
                }

                break;
            case 10:
                //About Us
                if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {

                }else {
                    fragment = new AboutFragment();
                    toolbar.setTitle("About Us");
                }

                break;
            case 11:
                //Change Password
                if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {

                }else {
                    fragment = new DistriChangePasswordFragment();
                    toolbar.setTitle("Change Password");
                }

                break;
            case 12:
                //Exit
                if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {

                }else {
                    finish();
                }

                break;
        }
        // Shared tail: swaps the chosen screen into content_frame, then highlights the tapped
        // drawer row and sets the activity title to the role.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
            fragmentManager.beginTransaction().addToBackStack(null);
            // update selected item and title, then close the drawer
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {
                setTitle("Retailer");
            } else {
                setTitle("Distributor");
            }

            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }
    /**
     * Set by the first back press and cleared 2000 ms later; while it is set, the next back press
     * is handed to the default behaviour.
     */
    boolean doubleBackToExitPressedOnce=false;
    @Override
    public void onBackPressed() {
        // Second press inside the window: the default back handling runs. For example, presses at
        // 0 s and 1.5 s go here, while presses at 0 s and 2.5 s both reload the dashboard.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        // First press does not leave; it restores the role's dashboard and the company title
        // instead.
        doubleBackToExitPressedOnce = true;
        if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer"))
        {
            Fragment fragment = new DashboardRetailer();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
            fragmentManager.beginTransaction().addToBackStack(null);

        }else {
            Fragment fragment = new DashboardFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
            fragmentManager.beginTransaction().addToBackStack(null);
        }
        toolbar.setTitle(mySharedPreference.getCompanyName());
        // The Handler is bound to the main thread's looper, so the flag is reset on the UI thread
        // after two seconds.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // any menu item fetches and shows the current balance
        new Thread(new Runnable() {
            public void run() {
                getBalanceFromServer();
            }
        }).start();
        return super.onOptionsItemSelected(item);
    }


    /**
     * POSTs uniqueToken and MemberID to Config.JSON_URL + "GetBal" through a new Volley queue. On
     * success each array entry whose Status is "True" stores its balance and shows it. Bad JSON or
     * a network error falls back to a dialog with the last stored balance.
     */
    public void getBalanceFromServer() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL+"GetBal",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("veer", response);

                        try {
                            // The response is expected to be a JSON array of objects that each
                            // carry "Status" and "balance" strings.
                            JSONArray jsonArray = new JSONArray(response);


                            for (int i = 0; i < jsonArray.length() ; i++) {

                                // Creating anotherJsonObject from jsonArray
                                JSONObject anotherJsonObject = jsonArray.getJSONObject(i);

                                // Status is compared case-insensitively, so "true" also counts;
                                // entries with any other status are skipped without a dialog.
                                if (anotherJsonObject.getString("Status").equalsIgnoreCase("True"))
                                {
                                    String bal=anotherJsonObject.getString("balance");
                                    mySharedPreference.setBalance(bal);

                                    ResourceElements.showDialogOk(DashboardActivity.this,"Balance","Hi "+mySharedPreference.getMemberName()+", Your Current Balance : "+mySharedPreference.getBalance());
                                }

                            }
                        }catch (JSONException e){
                            Log.d("veer err",""+e.getMessage()) ;
                            // On bad JSON the dialog still appears, but with the balance saved by
                            // an earlier successful fetch.
                            ResourceElements.showDialogOk(DashboardActivity.this,"Balance","Hi "+mySharedPreference.getMemberName()+", Your Current Balance : "+mySharedPreference.getBalance());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // Network failure shows a toast plus the cached-balance dialog, so the
                        // user still sees a figure.
                        Toast.makeText(getApplicationContext(), "Network Error Occure", Toast.LENGTH_LONG).show();
                        ResourceElements.showDialogOk(DashboardActivity.this,"Balance","Hi "+mySharedPreference.getMemberName()+", Your Current Balance : "+mySharedPreference.getBalance());
                    }
                }) {
            // Volley calls this when it builds the request body; values are read from preferences
            // at that moment, not when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                //Adding parameters to request
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());

                //returning parameter
                return params;
            }
        };

        //Adding the string request to the queue
        RequestQueue requestQueue = Volley.newRequestQueue(getApplication());
        // Adding the request to the queue starts it; the listeners above are called back later on
        // the main thread.
        requestQueue.add(stringRequest);
    }
}
