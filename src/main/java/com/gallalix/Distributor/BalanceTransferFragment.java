/*
 * Shows a screen for moving balance from the logged-in member to one of its retailers, and lists
 * the member's recent transactions. onCreateView wires the widgets and starts two POST requests:
 * loadRetailers fills a spinner and an auto-complete box with retailer company names, and
 * getTransactionInfo fills the list and stores the member's own balance in MySharedPreference.
 * Picking a retailer copies its mobile into etMobile. The transfer button checks the amount
 * against that stored balance and asks for confirmation through call before doTransfer posts the
 * transfer. After a parsed transfer reply the transaction list and stored balance are fetched
 * again.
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
 * Holds per-screen state in plain fields; the retailer lists are rebuilt on each loadRetailers
 * call and the transaction list on each getTransactionInfo call.
 */
public class BalanceTransferFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; every other widget is looked up inside it.
     */
    LinearLayout thelayout;
    Button btnGo;
    Button btnTrans;
    Spinner spRetailor;
    LinearLayout linear;
    EditText etMobile;
    EditText etAmt;
    AutoCompleteTextView actvCounter;
    /**
     * Trimmed company names shown by the spinner and suggestions, kept index for index with
     * arrayListRetailers because both are appended in the same branch of loadRetailers.
     */
    ArrayList<String> arrayList;
    /**
     * Retailer records parsed from the ViewRetailer reply; position i matches arrayList position
     * i.
     */
    ArrayList<Retailers> arrayListRetailers;
    MySharedPreference mySharedPreference;
    ListView listTrans;
    Button btnClear;
    TextView txtBalance;
    TextView txtCompanyName;
    /**
     * Balance of the retailer last picked; the transfer check reads the member's stored balance
     * from preferences instead of this value.
     */
    double balance = 0;
    /**
     * Static, so the Share button's listener can read the subscriber of the transaction tapped
     * last, even from another instance of this fragment.
     */
    public static String Cust = "";
    /**
     * Static text of the last tapped transaction, used both as the dialog message and as the
     * shared text.
     */
    public static String str = "";

    /**
     * Replaced by each getTransactionInfo call; the adapter keeps its own reference to the list it
     * was given.
     */
    ArrayList<Transaction> arrayListTransactions;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_balancetransfer, container, false);
        // Toolbar is a static field on DashboardActivity, so this sets the title of the hosting
        // dashboard.
        DashboardActivity.toolbar.setTitle("Balance Transfer");
        mySharedPreference = new MySharedPreference(getActivity());

        btnGo = (Button) thelayout.findViewById(R.id.btnGo);
        btnTrans = (Button) thelayout.findViewById(R.id.btnTrans);
        spRetailor = (Spinner) thelayout.findViewById(R.id.spRetailor);
        linear = (LinearLayout) thelayout.findViewById(R.id.linear);
        etMobile = (EditText) thelayout.findViewById(R.id.etMobile);
        etAmt = (EditText) thelayout.findViewById(R.id.etAmt);
        listTrans = (ListView) thelayout.findViewById(R.id.listViewTransfer);
        actvCounter = (AutoCompleteTextView) thelayout.findViewById(R.id.actvBalTrans);
        // Suggestions appear after the first typed character.
        actvCounter.setThreshold(1);
        actvCounter.setTextColor(Color.BLACK);
        txtBalance = (TextView) thelayout.findViewById(R.id.tvBalance);
        txtCompanyName = (TextView) thelayout.findViewById(R.id.tvShop);
        // Selecting a suggestion plays the same role as picking from the spinner: it looks up the
        // retailer, shows its balance and name, and copies its mobile into etMobile.
        actvCounter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The suggestion text is matched against arrayList to get the index into the
                // parallel arrayListRetailers.
                int pos = arrayList.indexOf(actvCounter.getText().toString().trim());
                Retailers res = arrayListRetailers.get(pos);
                balance = res.getBalance();

                txtBalance.setText("Bal : " + res.getBalance());
                txtCompanyName.setText("" + res.getName());
                etMobile.setText("" + res.getMobile());

                // The field was just filled from this same record, so the check compares the
                // record's trimmed mobile with the text etMobile kept; the transfer panel `linear`
                // is shown only if that matches and MyValidator accepts the mobile.
                String retailerMobile = arrayListRetailers.get(pos).getMobile().trim();
                String mobileUser = etMobile.getText().toString().trim();
                Log.d("veer", mobileUser + " " + retailerMobile);
                if (retailerMobile.equals(mobileUser)) {
                    if (validateFields())
                        linear.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), "Incorrect mobile", Toast.LENGTH_LONG).show();
                    etMobile.setError("Incorrect mobile");
                }
            }
        });
        // Setting a non-empty adapter or calling setSelection makes the spinner report a
        // selection, so this listener also runs after each retailer load and overwrites etMobile
        // with the selected retailer's mobile.
        spRetailor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                 @Override
                                                 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                                     Retailers res = arrayListRetailers.get(position);
                                                     balance = res.getBalance();

                                                     txtBalance.setText("Bal : " + res.getBalance());
                                                     txtCompanyName.setText("" + res.getName());
                                                     etMobile.setText("" + res.getMobile());
                                                     // Reads the selected position again rather than
                                                     // using `position`; for a normal selection both are
                                                     // the same index.
                                                     int pos = spRetailor.getSelectedItemPosition();
                                                     String retailerMobile = arrayListRetailers.get(pos).getMobile().trim();
                                                     String mobileUser = etMobile.getText().toString().trim();
                                                     if (retailerMobile.equals(mobileUser)) {
                                                         if (validateFields())
                                                             linear.setVisibility(View.VISIBLE);
                                                     } else {
                                                         Toast.makeText(getActivity(), "Incorrect mobile", Toast.LENGTH_LONG).show();
                                                         etMobile.setError("Incorrect mobile");
                                                     }
                                                 }

                                                 @Override
                                                 public void onNothingSelected(AdapterView<?> parent) {

                                                 }
                                             }

        );

        // Pressing Done on the amount keyboard runs the same path as tapping the transfer button.
        etAmt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnTrans.callOnClick();
                }
                // Returning false leaves the action unconsumed, so the keyboard still gets its
                // default Done handling.
                return false;
            }
        });
        btnTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a field MyValidator accepts reaches the parsing below.
                if (validateTransfer()) {
                    String mobile = etMobile.getText().toString().trim();
                    String amt = etAmt.getText().toString().trim();
                    // The amount is read as a double, so a value above Integer.MAX_VALUE is refused
                    // like any other amount the balance does not cover, while the original text is
                    // still what gets sent as "Amount".
                    double amount = Double.parseDouble(amt.trim());
                    // Text of the confirmation dialog, for example "Number : 98xxxxxx\nAmount :
                    // 800".
                    String msg = "Number : " + mobile + "\nAmount : " + amt;

                    // When ViewRetailerFragment has a company name set, a minimum of 500 applies
                    // on top of the balance check; otherwise only the balance is checked.
                    if (ViewRetailerFragment.companyName.length() > 0) {
                        // Stored balance comes from the last MiniReport reply (Table1), written by
                        // getTransactionInfo.
                        double bal = Double.parseDouble(mySharedPreference.getBalance());
                        if (bal >= amount) {
                            // Example with stored balance 1200: amount 800 opens the confirmation,
                            // amount 300 shows the minimum toast, amount 1500 shows the balance
                            // toast.
                            if (amount >= 500) {

                                call(msg,mobile,amt);
                            } else
                                Toast.makeText(getActivity(), "Amount must be greater than or equal to 500", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getActivity(), "Balance is not enough, Current balance is " + bal, Toast.LENGTH_LONG).show();

                    } else {
                        // Same balance check without the minimum: with balance 1200 any amount up
                        // to 1200 opens the confirmation.
                        double bal = Double.parseDouble(mySharedPreference.getBalance());
                        if (bal >= amount) {
                            call(msg,mobile,amt);
                        } else
                            Toast.makeText(getActivity(), "Balance is not enough, Current balance is " + bal, Toast.LENGTH_LONG).show();
                    }


                }

            }

        });

        // Tapping a row builds a details dialog with a Share button that sends the details as
        // plain text.
        listTrans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the list from the adapter that produced the row, so the row index matches
                // the data shown even after arrayListTransactions has been replaced.
                Transaction tran = ((TransactionAdapter) adapterView.getAdapter()).arrayListTransactions.get(i);
                Cust = tran.getSubscriber();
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
                // Share is the negative button, so it sits on the opposite side from Close.
                b.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // Marks the chooser's target activity to be cleared when the task is
                        // reset, so it does not stay on top of this app's task.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Details:" + Cust);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, str);
                        startActivity(Intent.createChooser(shareIntent, "Share link!"));
                    }
                });
                // Close has an empty handler; the dialog dismisses itself on any button.
                b.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog a = b.create();
                a.show();
            }
        });
        // Reloads retailers, sending the current etMobile text as the search string.
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadRetailers();
            }
        });
        // Both requests start at once, each with its own progress dialog and request queue.
        getTransactionInfo();
        loadRetailers();

        return thelayout;
    }

    /**
     * Confirmation step: doTransfer runs only from the Confirm button; No just closes the dialog.
     */
    public void call(String msg, final String mobile, final String amt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("Make Decision");
        builder.setMessage(msg);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                doTransfer(mobile, amt);

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Fetches the retailers under this member and rebuilds arrayList and arrayListRetailers from
     * the reply.
     */
    public void loadRetailers() {
        arrayListRetailers = new ArrayList<Retailers>();
        arrayList = new ArrayList<>();
        // The spinner and the suggestions show the new list at once, so nothing is picked from the
        // old one while the reply is pending.
        spRetailor.setAdapter(new ArrayAdapter(getActivity(), R.layout.tv, arrayList));
        actvCounter.setAdapter(new ArrayAdapter(getActivity(), R.layout.tv, arrayList));
        // Cancelable, so the user can close the dialog while the request keeps running.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        progressDialog.setCancelable(true);
        String url = Config.JSON_URL + "ViewRetailer";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The dialog is dismissed first; if the fragment is no longer attached, no widget
                // is touched.
                if (getActivity() == null) return;
                Log.d("veer", response);

                try {
                    // Reply is a JSON array; an element with OutputData is a server message shown
                    // in a dialog, any other element is one retailer.
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if (obj.has("OutputData")) {
                            ResourceElements.showDialogOk(getActivity(), "Result", "" + obj.getString("OutputData"));

                        } else {
                            Retailers res = new Retailers();
                            res.setName(obj.getString("Name"));
                            res.setCompanyName(obj.getString("CompanyName"));
                            res.setSn(obj.getInt("SN"));
                            res.setMemberId(obj.getString("member_id"));
                            res.setMobile(obj.getString("MobileNo"));
                            res.setType(obj.getString("Type"));
                            res.setStatus(obj.getString("Status"));
                            res.setBalance(obj.getDouble("balance"));
                            // Record and name are added together so the two lists stay aligned.
                            arrayListRetailers.add(res);


                            arrayList.add(obj.getString("CompanyName").trim());
                        }
                    }
                    // Adapters are set again once parsing ends, so the widgets show the filled
                    // lists.
                    spRetailor.setAdapter(new ArrayAdapter(getActivity(), R.layout.tv, arrayList));
                    actvCounter.setAdapter(new ArrayAdapter(getActivity(), R.layout.tv, arrayList));
                    // When ViewRetailerFragment has a company name, the spinner jumps to that
                    // retailer, which runs the selection listener and fills the fields.
                    if (ViewRetailerFragment.companyName.length() > 0) {
                        int pos = arrayList.indexOf(ViewRetailerFragment.companyName.trim());
                        spRetailor.setSelection(pos);
                    }

                } catch (JSONException e) {

                    Log.d("veer err", "" + e.getMessage());
                    progressDialog.dismiss();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // ParentID is the logged-in member, so the server returns that member's retailers
                // filtered by SearchString.
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("ParentID", mySharedPreference.getMemberId());
                params.put("SearchString", etMobile.getText().toString().trim() + "");
                return params;
            }
        };
        // 3-second timeout with no retries, so a slow reply goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A new queue is created per call rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * One retailer row from the ViewRetailer reply; the screen uses name, mobile, company name and
     * balance.
     */
    class Retailers {
        String name;
        String companyName;
        String mobile;
        String type;
        String status;
        String memberId;
        /**
         * Retailer's own balance as given by the server, shown as "Bal : " when picked.
         */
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
     * True only when MyValidator accepts etMobile as a mobile number; gates showing the transfer
     * panel.
     */
    private boolean validateFields() {
        if (!MyValidator.isValidMobile(etMobile)) {
            return false;
        }
        return true;
    }

    /**
     * True only when MyValidator accepts etAmt; the numeric checks follow in the button handler.
     */
    private boolean validateTransfer() {
        if (!MyValidator.isValidField(etAmt)) {
            return false;
        }
        return true;
    }

    /**
     * Posts the transfer and reports each result object; the amount text is sent as typed, not the
     * parsed double.
     */
    private void doTransfer(final String mobile, final String amt) {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait..", true);
        // Cancelable dialog only hides the spinner; the transfer request is not cancelled.
        progressDialog.setCancelable(true);
        String url = Config.JSON_URL + "BalanceTransfer";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // Skips all widget updates when the fragment has been detached while waiting.
                if (getActivity() == null) return;
                Log.d("veer transfer", "" + response);

                try {
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        // Status is compared ignoring case, so "True" and "true" both count as
                        // success; each element of the array is reported on its own.
                        if (jsonObj.getString("Status").equalsIgnoreCase("True")) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                            ResourceElements.showDialogOk(getActivity(), "Success", "" + jsonObj.getString("OutputData"));
                            // Fields are cleared only on success, so a failed transfer keeps the
                            // input for another try.
                            etMobile.setText("");
                            etAmt.setText("");
                        } else {
                            ResourceElements.showDialogOk(getActivity(), "Fail", "" + jsonObj.getString("OutputData"));
                            Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {

                    Log.d("veer err", "" + e.getMessage());
                    Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
                // Runs after both the parsed and the unparsable reply, refreshing the list and the
                // stored balance; a network error skips it.
                getTransactionInfo();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());
                // TRA is the fixed keyword this request sends with every transfer.
                params.put("Keyword", "TRA");
                params.put("mobile", mobile);
                params.put("Amount", amt);
                return params;
            }
        };
        // Adding request to request queue

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // 30-second timeout with zero retries, so a timed-out transfer is not sent a second time
        // by Volley.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(strReq);
    }


    /**
     * One row of the MiniReport Table array, shown in the list and in the details dialog.
     */
    class Transaction {
        String date;
        String operator;
        String subscriber;
        String opTid;
        String status;
        String respMsg;
        String channel;
        int tid;
        /**
         * Read with getInt from recharge_amount, so the amount is held as a whole number.
         */
        int amt;
        int sn;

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
     * Fetches the member's recent transactions and current balance in one MiniReport request.
     */
    private void getTransactionInfo() {
        // A fresh list is made before the request; the old adapter keeps showing its own list
        // until a reply with Table arrives.
        arrayListTransactions = new ArrayList<Transaction>();
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        progressDialog.setCancelable(true);
        String url = Config.JSON_URL + "MiniReport";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                if (getActivity() == null) return;
                Log.d("veer trans", response);

                try {

                    // Unlike ViewRetailer, this reply is a JSON object: Table holds transaction
                    // rows, Table1 holds balance rows.
                    JSONObject obj = new JSONObject(response);
                    // Without Table the list adapter is left as it was.
                    if (obj.has("Table")) {
                        JSONArray jsonArray = obj.getJSONArray("Table");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tran = jsonArray.getJSONObject(i);
                            Transaction transaction = new Transaction();
                            transaction.setDate(tran.getString("Date"));
                            transaction.setOperator(tran.getString("Operator"));
                            transaction.setSubscriber(tran.getString("Subscriber"));
                            transaction.setOpTid(tran.getString("op_tid"));
                            transaction.setStatus(tran.getString("Status"));
                            transaction.setRespMsg(tran.getString("resp_msg"));
                            transaction.setChannel(tran.getString("Channel"));
                            transaction.setSn(tran.getInt("SN"));
                            transaction.setTid(tran.getInt("TID"));
                            transaction.setAmt(tran.getInt("recharge_amount"));

                            arrayListTransactions.add(transaction);
                        }

                        TransactionAdapter mainAdapter = new TransactionAdapter(getActivity(), arrayListTransactions);
                        listTrans.setAdapter(mainAdapter);
                    }
                    // Each Table1 row overwrites the stored balance, so with several rows the last
                    // one is kept.
                    if (obj.has("Table1")) {
                        JSONArray jsonArray1 = obj.getJSONArray("Table1");
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject bal = jsonArray1.getJSONObject(i);
                            String balance = "" + bal.getString("balance");
                            // This stored string is what the transfer button later parses as the
                            // member's balance.
                            mySharedPreference.setBalance(balance);
                        }
                    }
                } catch (JSONException e) {

                    Log.d("veer err", "" + e.getMessage());
                    Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());
                return params;
            }
        };
        // 30-second timeout, no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Caches the six TextViews of a row view so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView tvName, tvOperator, tvCost, tvDate, tvStatus, tvTid;
    }

    /**
     * This is a list adapter over the transactions list passed in. getItem returns the position
     * rather than the Transaction, so callers index arrayListTransactions directly.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;
        ArrayList<Transaction> arrayListTransactions;
        private LayoutInflater mInflater;

        /**
         * The inflater comes from the given context and is reused for every row.
         */
        public TransactionAdapter(Context c, ArrayList<Transaction> arrayListTransactions) {

            context = c;

            this.arrayListTransactions = arrayListTransactions;
            mInflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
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

            // Rows map one to one onto the list given to the constructor.
            Transaction trans = arrayListTransactions.get(position);
            ViewHolder holder;
            // A new row view is inflated only when there is no recycled view; otherwise its
            // ViewHolder is read back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the row's root layout parameters from XML are
                // not applied.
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
            holder.tvName.setText(trans.getSubscriber());
            holder.tvOperator.setText(trans.getOperator());
            holder.tvCost.setText("" + trans.getAmt());
            holder.tvDate.setText(trans.getDate());
            holder.tvStatus.setText(trans.getStatus());
            holder.tvTid.setText("" + trans.getTid());
            // Color is set in both branches because a recycled row keeps the color of the
            // transaction it showed before; "Success" is matched ignoring case.
            if (trans.getStatus().equalsIgnoreCase("Success")) {
                holder.tvStatus.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holder.tvStatus.setTextColor(Color.RED);
            }

            return convertView;
        }
    }
}
