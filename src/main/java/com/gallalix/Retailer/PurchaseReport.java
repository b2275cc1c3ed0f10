/*
 * Shows the member's purchase report. It posts the stored token and member id to "PurchaseReport"
 * and reads back a JSON object with two parts. Its "Table" array holds transaction rows, or rows
 * carrying an OutputData error message; its optional "Table1" array carries a balance that is
 * saved to MySharedPreference. Transaction rows are collected into arrayListTransactions and shown
 * through TransactionAdapter, and tapping a row shows its details in a dialog. The click listener
 * and the adapter share that one list, which is replaced at the start of each fetch.
 */
package com.gallalix.Retailer;

import android.app.ProgressDialog;
import android.content.Context;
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

public class PurchaseReport extends Fragment {

    LinearLayout thelayout;
    ListView listTrans;
    MySharedPreference mySharedPreference;
    /**
     * Created in getTransactionInfo and handed uncopied to the adapter, so a clicked position
     * indexes the same rows the list shows.
     */
    ArrayList<Transaction> arrayListTransactions;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout=(LinearLayout)inflater.inflate(R.layout.fragement_purchase,container,false);
        DashboardActivity.toolbar.setTitle("Purchase Report");
        mySharedPreference=new MySharedPreference(getActivity());
        listTrans = (ListView)thelayout.findViewById(R.id.gridMember);
        // The list has no adapter until the response arrives, so no clicks reach this listener
        // while the list is still empty.
        listTrans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Rows carrying OutputData are never added, so list positions match only the
                // transaction rows.
                Transaction transaction = arrayListTransactions.get(pos);
                String s = "Transaction Id : " + transaction.getTid()
                        + "\nDate : " + transaction.getDate()
                        + "\nSubscriber : " + transaction.getSubscriber()
                        + "\nAmount : " + transaction.getAmt()
                        + "\nReply : " + transaction.getRespMsg()
                        + "\nStatus : " + transaction.getStatus()
                        + "\n";
                ResourceElements.showDialogOk(getActivity(), "Transaction Details", "" + s);
            }
        });
        // Starts the fetch; the list fills in asynchronously once the response arrives.
        getTransactionInfo();
        return thelayout;
    }

    /**
     * Posts the report request and, on a response, rebuilds the list and stores the balance.
     */
    private void getTransactionInfo() {
        // A new list rather than clear(), so an adapter made earlier keeps its own old list.
        arrayListTransactions = new ArrayList<>();
        final ProgressDialog loading = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        loading.setCancelable(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL + "PurchaseReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        // The dialog is closed before the detach check, so it never stays open
                        // after a response.
                        if (getActivity() == null) return;
                        Log.d("dev purchase", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("Table")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Table");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    // A row with OutputData is treated as an error message and
                                    // shown in a dialog instead of being listed.
                                    if (jsonObject1.has("OutputData")) {
                                        ResourceElements.showDialogOk(getActivity(), "Error", jsonObject1.getString("OutputData"));
                                    } else {
                                        // A missing key or a non-numeric value throws
                                        // JSONException, which skips the rest of the parsing:
                                        // remaining rows, the adapter and the balance. getInt also
                                        // truncates, so an amount of 150.75 becomes 150.
                                        int sn = jsonObject1.getInt("SN");
                                        int tid = jsonObject1.getInt("TID");
                                        String date = jsonObject1.getString("Date");
                                        String mobile = jsonObject1.getString("Mobile");
                                        int amt = jsonObject1.getInt("Amount");
                                        String status = jsonObject1.getString("Status");
                                        String message = jsonObject1.getString("Message");

                                        Transaction transaction = new Transaction();
                                        transaction.setSn(sn);
                                        transaction.setTid(tid);
                                        transaction.setDate(date);
                                        transaction.setSubscriber(mobile);
                                        transaction.setAmt(amt);
                                        transaction.setStatus(status);
                                        transaction.setRespMsg(message);
                                        arrayListTransactions.add(transaction);
                                    }
                                }
                                // Set only when "Table" is present, even if every row was an
                                // error, which leaves an empty list.
                                TransactionAdapter transactionAdapter = new TransactionAdapter(getActivity(), arrayListTransactions);
                                listTrans.setAdapter(transactionAdapter);
                            }
                            // Each "Table1" row overwrites the stored balance, so the last row's
                            // value is the one kept.
                            if (jsonObject.has("Table1")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Table1");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    String balance = "" + jsonObject1.getString("balance");
                                    mySharedPreference.setBalance(balance);
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("dev err", "" + e.getMessage());
                            loading.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) return;
                        Log.d("dev err", "" + volleyError.getMessage());
                        Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                        loading.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Both values come from MySharedPreference and are sent as POST form fields.
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());
                return params;
            }
        };
        // 30000 ms timeout, 5 retries and Volley's default multiplier of 1, so each retry doubles
        // the timeout: attempts wait 30, 60, 120, 240, 480 and 960 seconds. Each retry resends the
        // POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Holds one "Table" row. getTransactionInfo fills SN, TID, Date, Mobile (as subscriber),
     * Amount, Status and Message (as respMsg).
     */
    class Transaction {
        int sn, tid, amt;
        String date, operator, subscriber, opTid, status, respMsg, channel;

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
     * This list adapter shows the list passed to the constructor without copying it.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;
        ArrayList<Transaction> arrayListTransactions;
        private LayoutInflater mInflater;

        public TransactionAdapter(Context context, ArrayList<Transaction> arrayListTransactions) {
            this.context = context;
            this.arrayListTransactions = arrayListTransactions;
            // The inflater comes from the context given here, which is the fragment's activity
            // when the response arrives.
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayListTransactions.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position as an Integer rather than the Transaction; the click listener
            // reads the fragment's list instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Transaction transaction = arrayListTransactions.get(i);
            ViewHolder viewHolder;
            // A new row view is inflated only when the ListView has none to recycle, and its
            // TextViews are cached through the tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.transasction, null);
                viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
                viewHolder.tvCost = (TextView) view.findViewById(R.id.tvCost);
                viewHolder.tvDate = (TextView) view.findViewById(R.id.tvDate);
                viewHolder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);
                viewHolder.tvTid = (TextView) view.findViewById(R.id.tvTid);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tvName.setText(transaction.getSubscriber());
            viewHolder.tvCost.setText("" + transaction.getAmt());
            viewHolder.tvDate.setText(transaction.getDate());
            viewHolder.tvStatus.setText(transaction.getStatus());
            viewHolder.tvTid.setText("" + transaction.getTid());
            // Both branches set a colour because a recycled view keeps the colour left by its
            // previous row. "Success" matches in any case.
            if (transaction.getStatus().equalsIgnoreCase("Success")) {
                // Uses the enclosing fragment's getResources, so this needs the fragment to be
                // attached while rows are drawn.
                viewHolder.tvStatus.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                viewHolder.tvStatus.setTextColor(Color.RED);
            }
            return view;
        }
    }

    /**
     * Holds the five TextViews of one row view so that getView can skip findViewById on recycled
     * views.
     */
    class ViewHolder {
        TextView tvName, tvCost, tvDate, tvStatus, tvTid;
    }
}
