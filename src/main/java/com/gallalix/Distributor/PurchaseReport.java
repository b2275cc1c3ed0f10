/*
 * Shows the distributor's purchase history. When the view is created it posts the stored token and
 * member id to the PurchaseReport endpoint and parses the reply as a JSON object. Its "Table"
 * array becomes the list rows through TransactionAdapter, and its "Table1" array updates the
 * stored balance. Tapping a row writes its details into the static str and Cust fields and shows
 * them in a dialog, whose Share button sends that text through a chooser. The request waits up to
 * 30 seconds and is not retried.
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
import com.android.volley.RetryPolicy;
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
    MySharedPreference mySharedPreference;
    ListView listTrans;
    ArrayList<Transaction> arrayListTransactions;
    /**
     * Static, so they are shared by every instance. The Share click reads them when it runs, so
     * they hold the last row that was tapped.
     */
    public static String str = "", Cust = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragement_purchase, container, false);
        DashboardActivity.toolbar.setTitle("Purchase Report");
        mySharedPreference = new MySharedPreference(getActivity());
        listTrans = (ListView) thelayout.findViewById(R.id.gridMember);
        listTrans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes arrayListTransactions directly because the adapter wraps this
                // same list object and the list has no header rows.
                Transaction trans = arrayListTransactions.get(i);
                Cust = trans.getSubscriber();
                str = "Transaction Id : " + trans.getTid() + "\nDate : " + trans.getDate()
                        + "\nSubscriber : " + trans.getSubscriber() + "\nAmount : " + trans.getAmt() + "\n\nReply : " + trans.getRespMsg() +
                        "\nStatus : " + trans.getStatus() + "\n";
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(),
                        AlertDialog.THEME_HOLO_LIGHT);
                alertDialog.setTitle("Transaction Details");
                alertDialog.setMessage("" + str);
                // Share is placed on the negative button and Close on the positive one, so on
                // screen they appear in the order the platform gives those roles.
                alertDialog.setNegativeButton("Share",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                // Cust holds the row's Mobile value, so the subject reads
                                // "Transaction Details:" followed by that number.
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Details:" + Cust);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, str);
                                startActivity(Intent.createChooser(sendIntent, "Share link!"));
                            }
                        });
                alertDialog.setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });
        getTransactionInfo();
        return thelayout;
    }


    private void getTransactionInfo() {
        // A new list is created on each call. The adapter built in the response wraps this
        // instance, and the click listener reads the same one.
        arrayListTransactions = new ArrayList<>();
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        progressDialog.setCancelable(true);

        StringRequest request = new StringRequest(Request.Method.POST, Config.JSON_URL + "PurchaseReport", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                if (getActivity() == null) return;
                Log.d("neel purchase", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // A "Table" row that has an OutputData key is treated as a server message and
                    // shown in an error dialog instead of being added. Any other row needs integer
                    // SN, TID and Amount and string Date, Mobile, Status and Message, or a
                    // JSONException stops parsing.
                    if (object.has("Table")) {
                        JSONArray jsonArray2 = object.getJSONArray("Table");
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            JSONObject obj = jsonArray2.getJSONObject(i);
                            if (obj.has("OutputData")) {
                                ResourceElements.showDialogOk(getActivity(), "Error", obj.getString("OutputData"));
                            } else {
                                Transaction trans = new Transaction();
                                trans.setSn(obj.getInt("SN"));
                                trans.setTid(obj.getInt("TID"));
                                trans.setDate(obj.getString("Date"));
                                trans.setSubscriber(obj.getString("Mobile"));
                                trans.setAmt(obj.getInt("Amount"));
                                trans.setStatus(obj.getString("Status"));
                                trans.setRespMsg(obj.getString("Message"));
                                arrayListTransactions.add(trans);
                            }
                        }
                        // The adapter is set after the loop, even when no rows were added, so an
                        // empty reply shows an empty list.
                        TransactionAdapter transactionAdapter = new TransactionAdapter(getActivity(), arrayListTransactions);
                        listTrans.setAdapter(transactionAdapter);
                    }
                    // Every "Table1" row overwrites the stored balance, so the last row's value is
                    // the one kept. An exception while reading "Table" skips this part as well.
                    if (object.has("Table1")) {
                        JSONArray jsonArray2 = object.getJSONArray("Table1");
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            JSONObject obj = jsonArray2.getJSONObject(i);
                            String balance = obj.getString("balance");
                            mySharedPreference.setBalance("" + balance);
                        }
                    }
                } catch (JSONException e) {
                    Log.d("neel err", "" + e.getMessage());
                    progressDialog.dismiss();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Log.d("neel err", "" + error.getMessage());
                Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());

                return params;
            }
        };
        // DefaultRetryPolicy takes the timeout, the retry count (0 here) and the backoff
        // multiplier. One attempt waits up to 30000 ms before the error listener runs.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * Binds each Transaction to a row inflated from the purchase layout. It reuses recycled views
     * through a ViewHolder stored in the view's tag.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;
        ArrayList<Transaction> arrayListTransactions;
        private LayoutInflater mInflater;

        public TransactionAdapter(Context context, ArrayList<Transaction> transactions) {
            this.context = context;
            arrayListTransactions = transactions;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayListTransactions.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Transaction. The click listener gets rows from
            // the list instead of from this method.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final Transaction transaction = arrayListTransactions.get(position);
            // A new view is inflated only when the ListView has none to recycle. Otherwise the
            // holder saved in its tag supplies the TextViews without further lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.purchase, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvCost = (TextView) convertView.findViewById(R.id.tvCost);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
                holder.tvTid = (TextView) convertView.findViewById(R.id.tvTid);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is set on each call, because a recycled view still shows the previous
            // row's values.
            holder.tvName.setText(transaction.getSubscriber());
            holder.tvCost.setText("" + transaction.getAmt());
            holder.tvDate.setText(transaction.getDate());
            holder.tvStatus.setText(transaction.getStatus());
            holder.tvTid.setText("" + transaction.getTid());
            // A status equal to "Success" in any case is drawn in colorPrimaryDark. Any other
            // status is red. The color is set on both branches, so a recycled view never keeps the
            // wrong one.
            if (transaction.getStatus().equalsIgnoreCase("Success")) {
                holder.tvStatus.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holder.tvStatus.setTextColor(Color.RED);
            }
            return convertView;
        }
    }

    /**
     * Caches the five TextViews of one row so getView does not call findViewById again on recycled
     * views.
     */
    class ViewHolder {
        TextView tvName, tvCost, tvDate, tvStatus, tvTid;
    }


    /**
     * Holds one purchase row. subscriber stores the reply's Mobile value, and amt and tid are
     * parsed as ints.
     */
    class Transaction {
        int tid, amt, sn;
        String date, operator, channel, status, subscriber, opTid, respMsg;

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
}
