/*
 * Shows a refund request screen inside the dashboard. It loads the distributor's retailers and a
 * mini report of recent transactions from the server, lets the user pick a retailer by spinner or
 * by typed company name, and sends a refund of a chosen amount from that retailer's mobile number.
 * Picking a retailer copies its balance into the field balance and its mobile into etMobile. The
 * transfer button then checks the amount against that balance and a floor of 500, and a confirm
 * dialog calls doTransfer. All three server calls are Volley POST requests carrying the stored
 * token and member id; each shows a progress dialog, and each callback returns early once the
 * fragment has no activity.
 */
package com.gallalix.Distributor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallalix.Config;
import com.gallalix.DashboardActivity;
import com.gallalix.MySharedPreference;
import com.gallalix.MyValidator;
import com.gallalix.R;
import com.gallalix.ResourceElements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and loaded lists are kept in fields because the anonymous listeners and Volley callbacks
 * created later read and replace them.
 */
public class RefundAmtFragment extends Fragment {
    LinearLayout thelayout,linear;
    EditText etMobile,etAmt;
    Button btnTrans,btnClear,btnGo;
    TextView txtCompanyName,txtBalance;
    Spinner spRetailor;
    MySharedPreference mySharedPreference;
    /**
     * Retailer records from the last ViewRetailer reply. arrayList holds their trimmed company
     * names at the same positions, and the spinner and the suggestion box display that name list.
     */
    ArrayList<Retailers> arrayListRetailers;
    ArrayList<String>arrayList;
    AutoCompleteTextView actvCounter;

    ListView listTrans;
    /**
     * Balance of the retailer last chosen in the spinner or the suggestion box. It stays 0 until
     * one is chosen, so before that every positive amount is refused as not covered.
     */
    double balance=0;

    /**
     * Rows of the mini report. getTransactionInfo replaces this with a new list each time it runs,
     * and the TransactionAdapter built from it shares the same list by reference.
     */
    ArrayList<Transaction>arrayListTransactions=new ArrayList<Transaction>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_refund, container, false);
        DashboardActivity.toolbar.setTitle("Refund Request");
        mySharedPreference = new MySharedPreference(getActivity());
        btnGo = (Button) thelayout.findViewById(R.id.btnGo);
        btnTrans = (Button) thelayout.findViewById(R.id.btnTrans);
        spRetailor = (Spinner) thelayout.findViewById(R.id.spRetailor);
        linear = (LinearLayout) thelayout.findViewById(R.id.linear);

        etMobile = (EditText) thelayout.findViewById(R.id.etMobile);
        etAmt = (EditText) thelayout.findViewById(R.id.etAmt);
        listTrans = (ListView) thelayout.findViewById(R.id.listViewTransfer);
        actvCounter=(AutoCompleteTextView)thelayout.findViewById(R.id.actvBalTrans);
        // Suggestions appear after one typed character and come from the same company-name list as
        // the spinner.
        actvCounter.setThreshold(1);
        actvCounter.setTextColor(Color.BLACK);
        txtBalance = (TextView) thelayout.findViewById(R.id.tvBalance);
        txtCompanyName = (TextView) thelayout.findViewById(R.id.tvShop);
        actvCounter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen text is looked up in arrayList instead of using the click position i,
                // because that position counts only the filtered suggestions. With two retailers
                // of the same company name, indexOf returns the first one's position.
                int j= arrayList.indexOf(actvCounter.getText().toString().trim());
                Retailers r=arrayListRetailers.get(j);
                balance=r.getBalance();
                txtBalance.setText("Bal : "+r.getBalance());
                txtCompanyName.setText(""+r.getName());
                etMobile.setText(""+r.getMobile());

                // etMobile was just filled from the same record. After trimming both sides, the
                // check passes whenever the field kept the text it was given, and only then is the
                // mobile validated and the linear section shown.
                String remobile = arrayListRetailers.get(j).getMobile().trim();
                String getmobile = etMobile.getText().toString().trim();
                Log.d("dev", "" + getmobile + " " + remobile);

                if (remobile.equals(getmobile)) {
                    if(validateFields()) {
                        linear.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(getActivity(), "Incorrect mobile", Toast.LENGTH_LONG).show();
                    etMobile.setError("Incorrect mobile");
                }
            }
        });

        spRetailor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner position i indexes arrayListRetailers directly because the spinner's
                // adapter lists arrayList, which is filled in the same order. A spinner with items
                // reports a selection after layout, so a fresh load fills these fields from the
                // first retailer unless setSelection picks another.
                Retailers r=arrayListRetailers.get(i);
                balance=r.getBalance();
                txtBalance.setText("Bal : "+r.getBalance());
                txtCompanyName.setText(""+r.getName());
                etMobile.setText(""+r.getMobile());
                // getSelectedItemPosition equals i here, so remobile comes from the same record r.
                int s=spRetailor.getSelectedItemPosition();
                String remobile=arrayListRetailers.get(s).getMobile().trim();
                String getmobile=etMobile.getText().toString().trim();
                if(remobile.equals(getmobile))
                {
                    if(validateFields()) {
                        linear.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    Toast.makeText(getActivity(),"Incorrect mobile",Toast.LENGTH_LONG).show();
                    etMobile.setError("Incorrect mobile");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        etAmt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Pressing Done on the keyboard runs the same checks as tapping the transfer
                // button. Returning false leaves the action unconsumed, so the keyboard still
                // handles it.
                if(i== EditorInfo.IME_ACTION_DONE)
                {   btnTrans.callOnClick();
                }
                return false;
            }
        });


        btnTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: a non-empty amount, the chosen retailer's balance covering
                // it, then a floor of 500. With balance 1200, an amount of 800 opens the confirm
                // dialog, 400 shows the 500 message, and 1500 shows the not-enough-balance
                // message.
                if(validateTransfer()) {
                    final String getMobile=etMobile.getText().toString().trim();
                    final String getAmt=etAmt.getText().toString().trim();
                    // validateTransfer only checks that the field holds something; the amount is
                    // read as a double, so a value above Integer.MAX_VALUE is refused like any
                    // other amount the balance does not cover.
                    final double amount=Double.parseDouble(getAmt.trim());
                    final  String str="Refund From Number : " + getMobile + "\nAmount : " + getAmt;
                    // Both branches apply the same checks; ViewRetailerFragment.companyName only
                    // changes the wording of the balance message.
                    if(ViewRetailerFragment.companyName.length()>0)
                    {
                        double myBalance=Double.parseDouble(mySharedPreference.getBalance());
                        if(balance>=amount)
                        {
                            // The floor is inclusive, so exactly 500 is accepted.
                            if(amount>=500)
                            {
                                call( str,getMobile,getAmt);
                            }
                            else
                            {
                                Toast.makeText(getActivity(),""+"Amount must be greater than or equal to 500",Toast.LENGTH_LONG).show();

                            }
                        }else
                        {
                            Toast.makeText(getActivity(),""+txtCompanyName.getText()+" Has Not enough Balance , Current balance is "+balance,Toast.LENGTH_LONG).show();
                        }

                    }else
                    {   double myBalance=Double.parseDouble(mySharedPreference.getBalance());
                        if(balance>=amount)
                        {
                            if(amount>=500)
                            {
                                call( str,getMobile,getAmt);
                            }
                            else
                            {
                                Toast.makeText(getActivity(),""+"Amount must be greater than or equal to 500",Toast.LENGTH_LONG).show();

                            }
                        }else
                        {
                            Toast.makeText(getActivity(),"Not enough Balance "+"in "+txtCompanyName.getText()+" A/c Bal: "+balance,Toast.LENGTH_LONG).show();

                        }
                    }

                }
            }
        });
        listTrans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes the fragment's arrayListTransactions, the same list the adapter
                // displays, so the dialog describes the tapped row.
                Transaction t=arrayListTransactions.get(position);
                String str="Status : "+t.getStatus()+"\r\n"
                        +"TID : "+t.getTid()+"\r\n"+
                        "Date : "+t.getDate()+"\r\n"+
                        "Operator :"+t.getOperator()+"\r\n"+
                        "Cust No : "+t.getSubscriber()+"\r\n"+
                        "Amount :"+t.getAmt()+"\r\n"+
                        "Channel :"+t.getChannel()+"\r\n"+
                        "Reply :"+t.getRespMsg()+"\r\n";

                ResourceElements.showhtmlDialogOk(getActivity(),""+(t.getStatus()),""+str);

            }
        });

        // Go reloads the retailer list, sending whatever is in etMobile as the server-side search
        // string.
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRetailers();
            }
        });
        // The mini report is loaded once per view creation into a fresh arrayListTransactions, so
        // rebuilding the view does not repeat earlier rows.
        getTransactionInfo();
        // The retailer list is fetched at once, with the current mobile field as its search
        // string.
        loadRetailers();

        return thelayout;
    }

    /**
     * Shows the summary built by the transfer button and sends the refund only when Confirm is
     * pressed. No just closes the dialog, so nothing is sent.
     */
    public void call(String str, final String getMobile, final String getAmt)
    {
        AlertDialog.Builder b=new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
        b.setTitle("Make Decision");
        b.setMessage(str);
        b.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                doTransfer(getMobile,getAmt);
            }
        });
        b.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog a=b.create();
        a.show();
    }

    /**
     * Replaces both lists before the request, then fills them from the ViewRetailer reply and
     * rebinds the spinner and suggestion box. When ViewRetailerFragment.companyName is set, the
     * spinner is then moved to that company.
     */
    public   void loadRetailers()
    {
        arrayListRetailers=new ArrayList<>();
        arrayList=new ArrayList<String>();
        // The spinner and the suggestions show the new list at once, so nothing is picked from the
        // old one while the reply is pending.
        spRetailor.setAdapter(new ArrayAdapter(getActivity(),R.layout.tv,arrayList));
        actvCounter.setAdapter(new ArrayAdapter(getActivity(),R.layout.tv,arrayList));
        // The dialog is cancelable, so the user can close it with back while the request keeps
        // running. The callbacks then dismiss an already closed dialog, which has no effect.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        progressDialog.setCancelable(true);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, Config.JSON_URL+"ViewRetailer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The dialog is dismissed first, then the callback returns when the fragment is
                // detached, so the adapters and dialogs below never get a null context.
                if(getActivity()==null) return;
                Log.d("dev",""+response);
                try {
                    // The reply is a JSON array. Each element is either a retailer row or a
                    // message row carrying OutputData.
                    JSONArray jsonArray=new JSONArray(response.trim());
                    for (int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject jo=jsonArray.getJSONObject(i);

                        // A row with OutputData is shown as a message and adds no retailer, so it
                        // never shifts the positions shared by the two lists.
                        if(jo.has("OutputData"))
                        {
                            ResourceElements.showDialogOk(getActivity(),"Result",""+jo.getString("OutputData"));
                        }else {

                            Retailers r=new Retailers();
                            r.setName(jo.getString("Name"));
                            r.setCompanyName(jo.getString("CompanyName"));
                            r.setSn(jo.getInt("SN"));
                            r.setMemberId(jo.getString("member_id"));
                            r.setMobile(jo.getString("MobileNo"));
                            r.setType(jo.getString("Type"));
                            r.setStatus(jo.getString("Status"));
                            // This double is the value the transfer button later compares the
                            // amount against.
                            r.setBalance(jo.getDouble("balance"));
                            arrayListRetailers.add(r);
                            // The name is trimmed before storing so the trimmed lookups in the
                            // suggestion listener and in setSelection below can find it.
                            arrayList.add(jo.getString("CompanyName").trim());
                        }

                    }
                    // New adapters are set after parsing so the spinner and suggestions show the
                    // rows just added.
                    spRetailor.setAdapter(new ArrayAdapter(getActivity(),R.layout.tv,arrayList));
                    actvCounter.setAdapter(new ArrayAdapter(getActivity(),R.layout.tv,arrayList));
                    if(ViewRetailerFragment.companyName.length()>0)
                    {
                        // The company name is trimmed to match the stored names; indexOf gives -1
                        // when that name is not in this list.
                        int j=arrayList.indexOf(ViewRetailerFragment.companyName.trim());
                        spRetailor.setSelection(j);
                    }
                }catch (JSONException e)
                {
                    Log.d("dev err",""+e.getMessage());
                    progressDialog.dismiss();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if(getActivity()==null) return;
                Toast.makeText(getActivity(),"Network Error Occure",Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {

                Map<String,String>params=new HashMap<String, String>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("ParentID",mySharedPreference.getMemberId());
                // SearchString is read from etMobile when Volley asks for the request body, so it
                // reflects the field at send time.
                params.put("SearchString",""+etMobile.getText().toString().trim());
                return params;
            }
        };

        // Each call builds its own RequestQueue from the activity, and Volley delivers the
        // response callbacks on the main thread.
        RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }
    /**
     * The result decides whether the linear section is shown in both selection listeners.
     */
    private boolean validateFields() {

        return MyValidator.isValidMobile(etMobile);

    }

    /**
     * Called first by the transfer button; when it returns false, none of the balance or floor
     * checks run.
     */
    private boolean validateTransfer() {

        return MyValidator.isValidField(etAmt);
    }

    /**
     * Sends the refund as a POST to BalanceTransfer with keyword REF, the retailer mobile and the
     * amount text, then reports on each element of the reply array.
     */
    private void doTransfer(final String getMobile, final String getAmt) {

        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait..", true);
        progressDialog.setCancelable(true);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, Config.JSON_URL+"BalanceTransfer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // After the dialog is dismissed, a detached fragment skips the toasts and dialogs
                // that need an activity.
                if(getActivity()==null) return;
                Log.d("dev transfer",""+response);
                try {
                    JSONArray jsonArray=new JSONArray(response.trim());

                    for (int i=0;i<jsonArray.length();i++){

                        JSONObject jo=jsonArray.getJSONObject(i);
                        // Status is compared ignoring case, so True and TRUE both count as
                        // success. A row without Status throws and lands in the catch below.
                        if(jo.getString("Status").equalsIgnoreCase("True"))
                        {
                            Toast.makeText(getActivity(),"Success",Toast.LENGTH_LONG).show();
                            // Only a success clears the mobile and amount fields, so after a
                            // failure both values stay in place.
                            etMobile.setText("");
                            etAmt.setText("");
                            ResourceElements.showDialogOk(getActivity(),"Success",""+jo.getString("OutputData"));
                        }else
                        {
                            // On failure, the server's OutputData text is shown in a Fail dialog
                            // along with a short toast.
                            ResourceElements.showDialogOk(getActivity(),"Fail",""+jo.getString("OutputData"));
                            Toast.makeText(getActivity(),"Fail",Toast.LENGTH_LONG).show();
                        }
                    }

                }catch (JSONException e)
                {
                    // A parse error is shown to the user with its message as well as being logged.
                    Log.d("dev err",""+e.getMessage());
                    Toast.makeText(getActivity(),"Fail "+e.getMessage(),Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(getActivity()==null) return;
                Toast.makeText(getActivity(),"Network Error Occure",Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {

                Map<String,String>params=new HashMap<String, String>();
                params.put("uniqueToken",mySharedPreference.getUniqueToken());
                params.put("MemberID",mySharedPreference.getMemberId());
                params.put("Keyword","REF");
                params.put("mobile",getMobile);
                // The amount goes out as the trimmed text, not the parsed double, so an entry of
                // 0500 is sent as 0500 even though it was checked as 500.
                params.put("Amount",getAmt);
                return params;
            }
        };

        RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }


    /**
     * Loads the mini report. Rows under Table fill a new transaction list shown in listTrans, and
     * a balance under Table1 is saved to shared preferences.
     */
    private void getTransactionInfo() {
        arrayListTransactions=new ArrayList<Transaction>();
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        progressDialog.setCancelable(true);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, Config.JSON_URL+"MiniReport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                if(getActivity()==null) return;
                Log.d("dev trans",""+response);
                try {
                    // Unlike the other two replies, this one is a JSON object. Either table may be
                    // absent, and a missing table leaves its part of the screen or stored balance
                    // untouched.
                    JSONObject job=new JSONObject(response);
                    if(job.has("Table"))
                    {

                        JSONArray jsonArray=job.getJSONArray("Table");
                        for (int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject j=jsonArray.getJSONObject(i);
                            Transaction t=new Transaction();
                            t.setDate(j.getString("Date"));
                            t.setOperator(j.getString("Operator"));
                            t.setSubscriber(j.getString("Subscriber"));
                            t.setOpTid(j.getString("op_tid"));
                            t.setStatus(j.getString("Status"));
                            t.setRespMsg(j.getString("resp_msg"));
                            t.setChannel(j.getString("Channel"));
                            t.setSn(j.getInt("SN"));
                            t.setTid(j.getInt("TID"));
                            // recharge_amount is read with getInt, which truncates a decimal
                            // value: 1250.75 becomes 1250 in the list and in the detail dialog.
                            t.setAmt(j.getInt("recharge_amount"));

                            arrayListTransactions.add(t);
                        }
                        // The adapter is built only when Table is present, so without it listTrans
                        // keeps whatever adapter it had.
                        TransactionAdapter a=new TransactionAdapter(getActivity(),arrayListTransactions);
                        listTrans.setAdapter(a);

                    }

                    if(job.has("Table1")){


                        JSONArray jsonArray1=job.getJSONArray("Table1");
                        for (int i=0;i<jsonArray1.length();i++){

                            JSONObject jo=jsonArray1.getJSONObject(i);

                            String balance=""+jo.getString("balance");
                            // Every Table1 row overwrites the stored balance, so with several rows
                            // the last one wins. The value is stored as text, and the transfer
                            // button parses it with Double.parseDouble.
                            mySharedPreference.setBalance(balance);
                        }
                    }
                }catch (JSONException e)
                {
                    Log.d("dev err",""+e.getMessage());
                    progressDialog.dismiss();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if(getActivity()==null) return;
                Toast.makeText(getActivity(),"Network Error Occure",Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {

                Map<String,String>params=new HashMap<String, String>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID",mySharedPreference.getMemberId());
                return params;
            }
        };

        RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Caches the six text views of one transaction row in the row view's tag, so a recycled row
     * skips findViewById.
     */
    class ViewHolder{

        TextView tvName,tvCost,tvOperator,tvDate,tvTid,tvStatus;
    }
    /**
     * One MiniReport row; tid, sn and amt are ints because they are read with getInt.
     */
    class Transaction{

        int tid,sn,amt;
        String date,operator,subscriber,opTid,status,respMsg,channel;

        public int getSn() {
            return sn;
        }

        public void setSn(int sn) {
            this.sn = sn;
        }

        public int getTid() {
            return tid;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public int getAmt() {
            return amt;
        }

        public void setAmt(int amt) {
            this.amt = amt;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getSubscriber() {
            return subscriber;
        }

        public void setSubscriber(String subscriber) {
            this.subscriber = subscriber;
        }

        public String getOpTid() {
            return opTid;
        }

        public void setOpTid(String opTid) {
            this.opTid = opTid;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getRespMsg() {
            return respMsg;
        }

        public void setRespMsg(String respMsg) {
            this.respMsg = respMsg;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }
    }
    /**
     * Displays a transaction list in listTrans using the transasction row layout. It reads the
     * list it was given at construction by reference.
     */
    public class TransactionAdapter extends BaseAdapter {

        ArrayList<Transaction> arrayListTransactions;
        private LayoutInflater mInflater;
        Context context;

        public TransactionAdapter(Context context, ArrayList<Transaction> arrayListTransactions) {
            this.context=context;
            this.arrayListTransactions=arrayListTransactions;
            // The inflater comes from the context passed in, which is the fragment's activity when
            // getTransactionInfo builds the adapter.
            mInflater=(LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return arrayListTransactions.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than a Transaction. The listTrans click handler
            // reads rows from the fragment's list by position and does not use this value.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Transaction t=arrayListTransactions.get(i);
            ViewHolder viewHolder;
            // view is null when there is no row to recycle. Then a row is inflated and its holder
            // attached as the tag; otherwise the holder is taken back from the tag.
            if(view==null)
            {
                viewHolder=new ViewHolder();
                // Inflating with a null parent means layout parameters on the row layout's root
                // are not applied.
                view=mInflater.inflate(R.layout.transasction,null);
                viewHolder.tvName=(TextView)view.findViewById(R.id.tvName);
                viewHolder.tvOperator=(TextView)view.findViewById(R.id.tvOperator);
                viewHolder.tvCost=(TextView)view.findViewById(R.id.tvCost);
                viewHolder.tvDate=(TextView)view.findViewById(R.id.tvDate);
                viewHolder.tvStatus=(TextView)view.findViewById(R.id.tvStatus);
                viewHolder.tvTid=(TextView)view.findViewById(R.id.tvTid);
                view.setTag(viewHolder);

            }else
            {
                viewHolder=(ViewHolder) view.getTag();
            }

            // All six fields are set on every call, because a recycled row still shows the
            // previous transaction's text.
            viewHolder.tvName.setText(t.getSubscriber());
            viewHolder.tvOperator.setText(t.getOperator());
            viewHolder.tvCost.setText(""+t.getAmt());
            viewHolder.tvDate.setText(t.getDate());
            viewHolder.tvStatus.setText(t.getStatus());
            viewHolder.tvTid.setText(""+t.getTid());

            // A status of Success in any letter case shows in the primary dark color; every other
            // status is red.
            if(t.getStatus().equalsIgnoreCase("Success"))
            {
                viewHolder.tvStatus.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

            }else
            {
                viewHolder.tvStatus.setTextColor(Color.RED);

            }
            return view;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }
    /**
     * One ViewRetailer row. Its position in arrayListRetailers matches its company name's position
     * in arrayList.
     */
    class Retailers{


        String name,companyName,mobile,type,status;
        int sn;
        String memberId;
        double balance;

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
}
