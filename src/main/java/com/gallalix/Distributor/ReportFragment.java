/*
 * Shows a transaction report fetched from MiniReport as soon as the view is created.
 * getTransactionInfo posts the token and a member id, parses the "Table" rows into Transaction
 * objects in arrayListTransactions, and hands that same list to TransactionAdapter for display.
 * Tapping a row builds a details text into the static fields str and Cust, which the dialog's
 * Share button then sends. ViewRetailerFragment's static companyName is read twice: when building
 * the request and when deciding whether to save the "Table1" balance.
 */
package com.gallalix.Distributor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction report from MiniReport. It is for the retailer picked in ViewRetailerFragment when
 * that screen's companyName is set, and for the member signed in otherwise.
 */
public class ReportFragment extends Fragment {

    LinearLayout thelayout;
    MySharedPreference mySharedPreference;
    ListView listTrans;
    /**
     * Rows from the latest reply. The click handler indexes this list, which is the same list
     * given to the adapter.
     */
    ArrayList<Transaction> arrayListTransactions;
    /**
     * Static, so the details text and customer number of the last tapped row outlive this fragment
     * instance. Share reads them at the moment it is pressed.
     */
    public static String str = "", Cust = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_report, container, false);
        DashboardActivity.toolbar.setTitle("Transaction Report");
        mySharedPreference = new MySharedPreference(getActivity());
        listTrans = (ListView) thelayout.findViewById(R.id.gridMember);
        // Position i indexes arrayListTransactions directly; this matches the screen because the
        // adapter shows that same list in order.
        listTrans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Transaction tran = arrayListTransactions.get(i);
                Cust = tran.getSubscriber();
                // Lines are joined with \r\n, with a blank line before Reply. For status Success
                // and TID 5, the text starts "Status :Success", then "TID :5".
                str = "Status :" + tran.getStatus()
                        + "\r\nTID :" + tran.getTid()
                        + "\r\nDate :" + tran.getDate()
                        + "\r\nOperator:" + tran.getOperator()
                        + "\r\nCust No:" + tran.getSubscriber()
                        + "\r\nAmount :" + tran.getAmt()
                        + "\r\nChannel :" + tran.getChannel()
                        + "\r\n\nReply :" + tran.getRespMsg()
                        + "\r\n";
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                b.setTitle("Transaction Details");
                b.setMessage("" + str);
                // Share sits on the negative button and Close on the positive one. Share sends the
                // details as plain text through the system chooser, with the customer number in
                // the subject.
                b.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // Marks the chosen share activity to be cleared from this task when the
                        // task is reset from the launcher.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Details:" + Cust);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, str);
                        startActivity(Intent.createChooser(shareIntent, "Share link!"));
                    }
                });
                b.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog a = b.create();
                a.show();
            }
        });
        // The report is requested every time the view is created, so coming back to this screen
        // fetches it again.
        getTransactionInfo();
        return thelayout;
    }

    /**
     * Loads the transactions from "Table" into the list and the member's own balance from "Table1".
     * Either key may be absent; each is handled only when present.
     */
    private void getTransactionInfo() {
        // A fresh empty list replaces the old one before the request, so rows from an earlier load
        // never mix with the new ones.
        arrayListTransactions = new ArrayList<Transaction>();
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        progressDialog.setCancelable(true);
        String url = Config.JSON_URL + "MiniReport";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The dialog closes before this check; the check stops the list and dialogs from
                // being built for a fragment no longer attached.
                if (getActivity() == null) return;
                Log.d("veer report", response);

                try {

                    // The reply is a JSON object; an array reply throws JSONException, which shows
                    // a "Fail" toast.
                    JSONObject obj = new JSONObject(response);
                    if (obj.has("Table")) {
                        JSONArray jsonArray = obj.getJSONArray("Table");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tran = jsonArray.getJSONObject(i);
                            // A row carrying OutputData is a message from the service, not a
                            // transaction: it opens an error dialog and is left out of the list.
                            if (tran.has("OutputData")) {
                                ResourceElements.showDialogOk(getActivity(), "Error", "" + tran.getString("OutputData"));
                            } else {
                                Transaction transaction = new Transaction();
                                // Every other row must carry all eight keys. A missing one throws
                                // JSONException before setAdapter, so no list is shown for that
                                // reply at all.
                                transaction.setDate(tran.getString("Date"));
                                transaction.setOperator(tran.getString("Operator"));
                                transaction.setSubscriber(tran.getString("Subscriber"));
                                transaction.setStatus(tran.getString("Status"));
                                transaction.setRespMsg(tran.getString("resp_msg"));
                                transaction.setChannel(tran.getString("Channel"));
                                // getInt also accepts a number sent as a string, and it truncates
                                // fractions, so an amount of 10.5 is stored as 10.
                                transaction.setTid(tran.getInt("TID"));
                                transaction.setAmt(tran.getInt("recharge_amount"));

                                arrayListTransactions.add(transaction);
                            }
                        }

                        // The adapter is set only when "Table" is present; otherwise the list view
                        // keeps its previous adapter, which on a first load is none.
                        TransactionAdapter mainAdapter = new TransactionAdapter(getActivity(), arrayListTransactions);
                        listTrans.setAdapter(mainAdapter);
                    }
                    // A picked retailer's balance is not the member's own, so it is not stored.
                    if (obj.has("Table1") && ViewRetailerFragment.companyName.length() == 0) {
                        JSONArray jsonArray1 = obj.getJSONArray("Table1");
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject bal = jsonArray1.getJSONObject(i);
                            String balance = "" + bal.getString("balance");
                            // Each row overwrites the stored balance, so with several "Table1"
                            // rows the last one wins.
                            mySharedPreference.setBalance(balance);
                        }
                    }
                } catch (JSONException e) {

                    // Reached when the reply is not a JSON object or a row is incomplete; the
                    // parser's message is shown in a toast.
                    Log.d("veer err", "" + e.getMessage());
                    Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error or timeout the list is not touched and only a toast appears.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The report is for the retailer picked in View Retailer while its companyName is
                // set; the token is always the signed-in member's.
                String memberId = mySharedPreference.getMemberId();
                // With companyName "" the member's own id is sent; with any non-empty companyName,
                // the id in ViewRetailerFragment.memberId is sent instead.
                if (ViewRetailerFragment.companyName.length() > 0) {
                    memberId = ViewRetailerFragment.memberId;
                }
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", "" + memberId);
                return params;
            }
        };
        // 30 s timeout and no retries, so a slow report is not requested twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A new request queue is created for this load and given the single request.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Holds one report row. The parser fills it and the adapter and click handler read it; tid and
     * amt are ints, and the other fields are the strings as sent.
     */
    class Transaction {
        String date;
        String operator;
        String subscriber;
        String status;
        String respMsg;
        String channel;
        int tid;
        int amt;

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
     * Holds the six text views of one row view, stored as that view's tag, so a recycled row skips
     * the findViewById lookups.
     */
    class ViewHolder {
        TextView tvName, tvOperator, tvCost, tvDate, tvStatus, tvTid;
    }

    /**
     * List adapter over the transactions passed in. getItem returns the position, so the click
     * handler indexes arrayListTransactions directly.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;
        ArrayList<Transaction> arrayListTransactions;
        private LayoutInflater mInflater;

        /**
         * Keeps a reference to the list passed in, not a copy, so the adapter and the fragment's
         * field share the same rows.
         */
        public TransactionAdapter(Context c, ArrayList<Transaction> arrayListTransactions) {

            context = c;

            this.arrayListTransactions = arrayListTransactions;
            mInflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One list row per parsed transaction; an empty "Table" gives an empty list.
            return arrayListTransactions.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Transaction trans = arrayListTransactions.get(position);
            ViewHolder holder;
            // A new row view is inflated and its holder filled only when there is no recycled view
            // to reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.transasction, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvOperator = (TextView) convertView.findViewById(R.id.tvOperator);
                holder.tvCost = (TextView) convertView.findViewById(R.id.tvCost);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
                holder.tvTid = (TextView) convertView.findViewById(R.id.tvTid);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is set on each call, for new and reused rows alike, so a recycled row
            // never shows the previous row's values. The status colour below is set in both
            // branches for the same reason.
            holder.tvName.setText(trans.getSubscriber());
            holder.tvOperator.setText(trans.getOperator());
            holder.tvCost.setText("" + trans.getAmt());
            holder.tvDate.setText(trans.getDate());
            holder.tvStatus.setText(trans.getStatus());
            holder.tvTid.setText("" + trans.getTid());
            // Only a status equal to "Success", ignoring case, is drawn in the primary colour;
            // any other status shows red.
            if (trans.getStatus().equalsIgnoreCase("Success")) {
                holder.tvStatus.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holder.tvStatus.setTextColor(Color.RED);
            }

            return convertView;
        }
    }
}
