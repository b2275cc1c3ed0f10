/*
 * Shows the logged-in member's transaction statement for a date range and search text, fetched by
 * a POST to the Statement endpoint. onCreateView wires the list and the Search button and loads
 * once. getTransactionInfo builds the request, and its getParams takes the dates and a fallback
 * search text from static fields of StatementDistFragment. Reply entries become Transaction
 * objects bound through a fresh TransactionAdapter, while an entry carrying OutputData shows an
 * error and swaps in StatementDistFragment. Tapping a row builds a text summary into the static
 * str, which a dialog shows and can share through a send chooser.
 */
package com.gallalix.Distributor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.gallalix.ResourceElements;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewStatement extends Fragment {

    EditText etSearch;
    Button btnSearch;

    MySharedPreference mySharedPreference;
    ArrayList<Transaction> arrayListTransactions;
    ListView listTrans;
    LinearLayout thelayout;
    ArrayList<String> arrayList=new ArrayList<>();

    /**
     * Set by each row tap and read by the Share button's listener. Cust is the tapped subscriber,
     * used in the share subject.
     */
    public static String str="",Cust="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout root must be a LinearLayout, or this cast throws.
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_view_report, container, false);

        DashboardActivity.toolbar.setTitle("Statement");

        mySharedPreference=new MySharedPreference(getActivity());

        // The view with id gridMember is assigned to a ListView field, so it must be a ListView in
        // this layout.
        listTrans=thelayout.findViewById(R.id.gridMember);
        etSearch=thelayout.findViewById(R.id.etSearch);
        btnSearch=thelayout.findViewById(R.id.btnSearch);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTransactionInfo();
            }
        });

        listTrans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final Transaction transaction=((TransactionAdapter) parent.getAdapter()).arrayListTransactions.get(position);
                // Cust is stored before the dialog is built, so the Share subject names this row's
                // subscriber.
                Cust=transaction.getSubscriber();

                // The same text is shown and shared.
                str="Status :"+transaction.getStatus()+"" +
                        "\r\nTID : "+transaction.getTid()+
                        "\r\nDate : "+transaction.getDate()+
                        "\r\nOperator :"+transaction.getOperator()+
                        "\r\nCust No : "+transaction.getSubscriber()+
                        "\r\nAmount :"+transaction.getAmt()+
                        "\r\nChannel :"+transaction.getChannel()+
                        "\r\nReply :"+transaction.getRespMsg().trim()+"\r\n";

                // The message is str itself: one labelled line per field, each ended by \r\n. The
                // reply text is trimmed so the summary ends with a single line break.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), android.app.AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("Transaction Details");
                builder.setMessage(""+str);


                // Shares str as plain text through a chooser, so the user picks the receiving app
                // each time.
                builder.setNegativeButton("Share",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                // With FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, the chosen app's
                                // activity is cleared from this task when the task is reset, for
                                // example when relaunched from the launcher.
                                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        "Transaction Details:" +ViewStatement.Cust);

                               sendIntent.putExtra(Intent.EXTRA_TEXT, str);
                                startActivity(Intent.createChooser(sendIntent, "Share link!"));

                            }
                        });

                // The listener is empty because AlertDialog buttons dismiss the dialog on their
                // own after the callback.
                builder.setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                android.app.AlertDialog dialog= builder.create();

                dialog.show();
            }
        });

        // The initial load uses the empty search field, so getParams falls back to
        // StatementDistFragment.searchString.
        getTransactionInfo();

        return thelayout;
    }


    /**
     * Runs one POST for the statement. It is called once from onCreateView and again on each
     * Search tap.
     */
    private void getTransactionInfo() {

        // The list is recreated before each request; the tap handler reads the list of the adapter
        // that is shown, so each only ever sees one result set.
        arrayListTransactions = new ArrayList<>();

        // Cancelable, so the user can close the dialog while the request still runs and its reply
        // is still handled.
        final ProgressDialog loading = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        loading.setCancelable(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL +"Statement" ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Disimissing the progress dialog
                        loading.dismiss();
                        // The dialog closes first, then a detached fragment stops here, so no null
                        // Activity reaches the dialogs or the adapter.
                        if (getActivity() == null) return;
                        Log.d("veer statement",response);
                        try {
                            //parsing the json array from response
                            JSONArray jsonArray = new JSONArray(response);
                            //now looping through all the elements of the json array
                            for(int i =0;i<jsonArray.length();i++){

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // an "OutputData" entry carries an error message from the server
                                if(jsonObject.has("OutputData"))
                                {
                                    // The server's message goes to ResourceElements.showDialogOk
                                    // with the title Error. The loop then carries on, so each
                                    // OutputData entry repeats the dialog and the fragment swap.
                                    ResourceElements.showDialogOk(getActivity(), "Error",""+jsonObject.getString("OutputData"));
                                    StatementDistFragment statementDistFragment=new StatementDistFragment();
                                    FragmentManager mfragmentManager=getFragmentManager();
                                    // commitAllowingStateLoss lets the swap happen even after the
                                    // activity has saved its state. The change may then be lost on
                                    // restore instead of throwing.
                                    mfragmentManager.beginTransaction().replace(R.id.content_frame,statementDistFragment).commitAllowingStateLoss();
                                    mfragmentManager.beginTransaction().addToBackStack(null);


                                }else {

                                    Transaction transaction=new Transaction();
                                    // Every key below is required. A missing key throws out of the
                                    // loop before setAdapter, so a partial list is never shown.
                                    transaction.setDate(jsonObject.getString("Date"));
                                    transaction.setOperator(jsonObject.getString("Operator"));
                                    transaction.setSubscriber(jsonObject.getString("Subscriber"));
                                    transaction.setOpTid(jsonObject.getString("op_tid"));
                                    transaction.setStatus(jsonObject.getString("Status"));
                                    transaction.setRespMsg(jsonObject.getString("resp_msg"));
                                    transaction.setChannel(jsonObject.getString("Channel"));
                                    transaction.setSn(jsonObject.getInt("SN"));
                                    transaction.setTid(jsonObject.getString("TID"));
                                    // The amount is kept as the server's text and shown unchanged,
                                    // with no number formatting.
                                    transaction.setAmt(jsonObject.getString("recharge_amount"));

                                    arrayListTransactions.add(transaction);
                                }

                            }

                            // The adapter is bound after the loop, even when the reply held only
                            // error entries and the list is empty.
                            TransactionAdapter transactionAdapter=new TransactionAdapter(getActivity(),arrayListTransactions);
                            listTrans.setAdapter(transactionAdapter);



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
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(),"Network Error Occure",Toast.LENGTH_LONG).show();
                        loading.dismiss();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Called by Volley when it builds the body. Search text and dates are therefore
                // taken at send time.
                Map<String, String> params = new HashMap<>();


                // A blank search field falls back to the search string kept by
                // StatementDistFragment.
                String Searchtext=""+etSearch.getText().toString().trim();
                if(Searchtext.length()<=0)
                {
                    Searchtext=StatementDistFragment.searchString;
                }


                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so the first month becomes 1.
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);

                // Day and month are not zero-padded, so day 7 of month 9 gives "7/9/" followed by
                // the year. This is today's date, used unless a date was chosen.
                String toDate= day+"/"+month+"/"+year;



                // A non-empty toDate from StatementDistFragment replaces today's date.
                if(StatementDistFragment.toDate.length()>0)
                {
                    toDate=StatementDistFragment.toDate;
                }

                // without a chosen start date the range starts at the end date
                String frmDate=toDate;

                // A non-empty fromDate replaces the default set just above, which was the end
                // date.
                if(StatementDistFragment.fromDate.length()>0)
                {
                    frmDate=StatementDistFragment.fromDate;
                }


                // The token and member id come from shared preferences. OperatorID is always sent
                // empty, so the request never filters by operator.
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());
                params.put("frmDate", ""+frmDate);
                params.put("toDate", ""+toDate);
                params.put("OperatorID","");
                params.put("SearchString", ""+Searchtext);

                Log.d("veer MemberID", mySharedPreference.getMemberId());
                Log.d("veer frmDate", ""+frmDate);
                Log.d("veer toDate", ""+toDate);
                Log.d("veer searchString", ""+Searchtext);

                return params;
            }

        };

        // Zero retries: the POST is sent once and fails after a 30-second timeout, reaching the
        // error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Creating a Request Queue
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }


    /**
     * One statement entry. Every field is text except sn, which is read with getInt.
     */
    class Transaction
    {
        String amt,date,operator,subscriber,opTid,status,respMsg,channel,tid;
        int sn;

        public int getSn() {
            return sn;
        }

        public void setSn(int sn) {
            this.sn = sn;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getAmt() {
            return amt;
        }

        public void setAmt(String amt) {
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
     * A separate nested class from the ViewHolder in ViewRetailerFragment. It caches the six text
     * views of a transaction row.
     */
    class ViewHolder {
        TextView tvName, tvOperator, tvStatus, tvCost, tvDate,tvTid;
    }

    /**
     * Renders one row per transaction from its own list reference, which the tap handler reads by
     * position.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;
        ArrayList<Transaction> arrayListTransactions;

        private LayoutInflater mInflater;

        public TransactionAdapter(Context context, ArrayList<Transaction> arrayListTransactions) {
            this.context = context;
            this.arrayListTransactions=arrayListTransactions;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayListTransactions.size();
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
            Transaction transaction=arrayListTransactions.get(position);

            // A row is inflated only when none is recycled. Otherwise its cached holder is reused
            // and every field is overwritten below.
            if (vi == null) {
                holder = new ViewHolder();
                vi = mInflater.inflate(R.layout.transasction, null);

                holder.tvName = vi.findViewById(R.id.tvName);
                holder.tvOperator = vi.findViewById(R.id.tvOperator);
                holder.tvCost = vi.findViewById(R.id.tvCost);
                holder.tvDate = vi.findViewById(R.id.tvDate);
                holder.tvStatus = vi.findViewById(R.id.tvStatus);
                holder.tvTid = vi.findViewById(R.id.tvTid);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }


            holder.tvName.setText(transaction.getSubscriber());
            holder.tvOperator.setText(transaction.getOperator());
            holder.tvCost.setText(""+transaction.getAmt());
            holder.tvDate.setText(transaction.getDate());
            holder.tvStatus.setText(transaction.getStatus());

            holder.tvTid.setText(""+transaction.getTid());

            // The check ignores case, so "Success" in any case is shown in colorPrimaryDark, and
            // every other status is shown in red.
            if(transaction.getStatus().equalsIgnoreCase("Success"))
            {
                holder.tvStatus.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }else {
                holder.tvStatus.setTextColor(Color.RED);
            }


            return vi;
        }
    }

}
