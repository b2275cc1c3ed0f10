/*
 * Builds a payment-request form for a distributor. When the view is created it posts the stored
 * token and member id to the BankDetails endpoint. The reply fills a spinner whose first entry is
 * a "Select Bank" placeholder, and the parsed accounts go into a parallel list offset by one.
 * Choosing a bank shows that account's details below the spinner. Submitting checks the fields,
 * the minimum amount and the reference length, then opens a confirmation dialog. Only its Confirm
 * button calls doRequest, which posts the amount, reference, mode and bank name and shows the
 * server's reply.
 */
package com.gallalix.Distributor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class DistriPaymentRequestFragment extends Fragment {
    LinearLayout thelayout;
    Button btnSubmit;
    RadioGroup radioGroup;
    MySharedPreference mySharedPreference;
    EditText etAmt, etRefNumber;
    Spinner spBank;
    /**
     * Spinner labels. Index 0 is always the placeholder, so spinner position n (n ≥ 1) matches
     * entry n - 1 of arrayListBank.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    TextView tvBankDetails;
    /**
     * Accounts accepted from the server, in reply order. loadBankDetails adds to this list and to
     * arrayList together, which keeps the two lists aligned by the offset of one.
     */
    ArrayList<BankDetails> arrayListBank = new ArrayList<>();

    public static DistriPaymentRequestFragment newInstance() {
        DistriPaymentRequestFragment distriPaymentRequestFragment = new DistriPaymentRequestFragment();
        return distriPaymentRequestFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_paymentrequest, container, false);
        // Writes to the activity's static toolbar, so DashboardActivity must have set that field
        // before this fragment creates its view.
        DashboardActivity.toolbar.setTitle("Payment Request");
        mySharedPreference = new MySharedPreference(getActivity());
        etAmt = (EditText) thelayout.findViewById(R.id.etAmt);
        etRefNumber = (EditText) thelayout.findViewById(R.id.etRefNumber);
        btnSubmit = (Button) thelayout.findViewById(R.id.btnSubmit);


        //mode
        radioGroup = (RadioGroup) thelayout.findViewById(R.id.rgPaymentReq);

        //bank
        spBank = (Spinner) thelayout.findViewById(R.id.spBank);
        tvBankDetails = (TextView) thelayout.findViewById(R.id.tvBankDetails);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateFields runs first. If it fails, or if position 0 (the placeholder) is
                // still selected, the click does nothing more and no dialog is shown.
                if (validateFields()) {
                    int spBankPos = spBank.getSelectedItemPosition();

                    if (spBankPos > 0) {
                        String amt = etAmt.getText().toString().trim();
                        String refNo = etRefNumber.getText().toString().trim();
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        String methodMode;
                        RadioButton rbSelected = (RadioButton) thelayout.findViewById(selectedId);
                        methodMode = rbSelected.getText().toString().trim();
                        // amtInt stays 0 when the text is not a whole number, for example
                        // "10000.50" or a value beyond int range. Such input then gets the
                        // minimum-amount error instead of throwing.
                        int amtInt = 0;
                        try {
                            amtInt = Integer.parseInt(amt);
                        } catch (NumberFormatException ignored) {
                        }
                        // Example: amount "9999" with ref "ABCDE" shows the minimum-amount
                        // message, and amount "15000" with ref "1234" shows "Invalid Ref No". When
                        // both checks fail, only the amount message is shown.
                        if (amtInt < 10000 || refNo.length() < 5) {

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(),
                                    AlertDialog.THEME_HOLO_LIGHT);
                            alertDialog.setTitle("Error");
                            if (amtInt < 10000) {
                                alertDialog.setMessage("Minimum Amount 10000 Require for Distributors...");
                            } else {
                                alertDialog.setMessage("Invalid Ref No");
                            }
                            alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                        } else {
                            // Example: spinner position 3 reads arrayListBank index 2. The details
                            // go into the confirmation text only; the request itself sends the
                            // bank name.
                            BankDetails details = arrayListBank.get(spBankPos - 1);
                            String accNo = details.getAccNo(), ifscCode = details.getIfscCode();
                            String msg = "Amount: " + amt + "\nRef No: " + refNo + "\nMode:  " + methodMode
                                    + "\nA/C No : " + accNo + "\nIFSC Code : " + ifscCode + "\nBank Name : " + details.getBankName();
                            // Nothing is sent yet. showDialog keeps refNo, amt and methodMode
                            // until the user presses Confirm.
                            showDialog(getActivity(), "Confirm Fake entry may suspend your account", msg, refNo, amt, methodMode);
                        }
                    }

                }
            }
        });
        spBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The listener reads the spinner's selected position, not its i argument. Position
                // 0 leaves the details text as it already is.
                int spBankPos = spBank.getSelectedItemPosition();
                if (spBankPos > 0) {
                    BankDetails details = arrayListBank.get(spBankPos - 1);
                    String accNo = details.getAccNo(), ifscCode = details.getIfscCode(),
                            accName = details.getAccName(), bankAddr = details.getBankAddr();
                    String msg = "A/C No    : " + accNo + "\nName      : " + accName + "\nIFSC Code : " + ifscCode
                            + "\nBank Name : " + details.getBankName() + "\nBank Addr : " + bankAddr;
                    tvBankDetails.setText(msg);
                    tvBankDetails.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Runs after both listeners are attached. Setting the adapter in the response then
        // triggers an initial selection callback, which the listener ignores because it is the
        // placeholder.
        loadBankDetails();
        return thelayout;
    }

    /**
     * Confirm passes the captured reference, amount and mode to doRequest, and No only closes the
     * dialog. The dialog is built from getActivity() rather than the context argument.
     */
    public void showDialog(Context context, String title, String msg, final String refNo, final String amt, final String method) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(),
                AlertDialog.THEME_HOLO_LIGHT);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("Confirm",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        doRequest(refNo, amt, method);

                    }
                });
        alertDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }


    /**
     * Clearing both lists and re-adding the placeholder before each request stops a repeated load
     * from duplicating entries. The spinner gets no adapter until a reply parses.
     */
    private void loadBankDetails() {
        arrayList.clear();
        arrayListBank.clear();
        arrayList.add("Select Bank");
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait..", true);
        // The dialog is cancelable, so the user can dismiss it while the request is still running.
        // The request carries on either way.
        progressDialog.setCancelable(true);

        StringRequest request = new StringRequest(Request.Method.POST, Config.JSON_URL + "BankDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The progress dialog is dismissed first, then the method returns if the fragment
                // has lost its activity, because the toast and the adapter both need
                // getActivity().
                if (getActivity() == null) return;
                Log.d("neel recharge", "" + response);
                try {
                    JSONArray jsonArrayRes = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArrayRes.length(); i++) {
                        JSONObject obj = jsonArrayRes.getJSONObject(i);
                        // A row whose Status is not "True" (in any case) gets a "Fail" toast and
                        // is left out of both lists, so the offset-by-one mapping still holds. If
                        // a key is missing, the JSONException ends the loop and the spinner keeps
                        // no new adapter.
                        if (obj.getString("Status").equalsIgnoreCase("True")) {
                            String accNo = obj.getString("AccountNo");
                            String accName = obj.getString("AccountName");
                            String ifscCode = obj.getString("IFSC_Code");
                            String bankName = obj.getString("BankName");
                            String bankAddr = obj.getString("BranchAddr");
                            BankDetails details = new BankDetails();

                            details.setAccNo(accNo);
                            details.setAccName(accName);
                            details.setBankAddr(bankAddr);
                            details.setBankName(bankName);
                            details.setIfscCode(ifscCode);

                            arrayList.add(bankName);
                            arrayListBank.add(details);
                        } else {
                            Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                        }
                    }
                    // The adapter is built once, after the loop, so the spinner shows the
                    // placeholder followed by every accepted bank name in reply order.
                    ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), R.layout.tv, arrayList);
                    spBank.setAdapter(arrayAdapter);

                } catch (JSONException e) {
                    Log.d("neel err", "" + e.getMessage());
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
            // Volley calls this when it builds the POST body, so the token and member id are read
            // from preferences at send time.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());

                return params;
            }
        };
        // Each call creates a new RequestQueue for this single request.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * Both fields are always passed to isValidField, even when the first one fails. The result is
     * true only when both pass.
     */
    private boolean validateFields() {
        boolean valid = MyValidator.isValidField(etAmt);
        if (!MyValidator.isValidField(etRefNumber)) {
            valid = false;
        }
        return valid;
    }

    private void doRequest(final String refNo, final String amt, final String method) {
        // Shown before the request and dismissed in the response, error and parse-failure paths.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait..", true);
        progressDialog.setCancelable(true);

        StringRequest request = new StringRequest(Request.Method.POST, Config.JSON_URL + "PaymentRequest", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                if (getActivity() == null) return;
                Log.d("neel recharge", "" + response);
                try {
                    JSONArray jsonArrayRes = new JSONArray(response.trim());
                    // Each element of the reply array produces its own toast and dialog. A success
                    // clears the amount and reference fields but keeps the spinner and radio
                    // selections.
                    for (int i = 0; i < jsonArrayRes.length(); i++) {
                        JSONObject obj = jsonArrayRes.getJSONObject(i);
                        if (obj.getString("Status").equalsIgnoreCase("True")) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                            etAmt.setText("");
                            etRefNumber.setText("");
                            String msg = "" + obj.getString("OutputData");
                            ResourceElements.showDialogOk(getActivity(), "Success", msg);
                        } else {
                            Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                            String msg = "" + obj.getString("OutputData");
                            ResourceElements.showDialogOk(getActivity(), "Fail", msg);
                        }
                    }

                } catch (JSONException e) {
                    Log.d("neel err", "" + e.getMessage());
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

                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());
                params.put("Amount", amt);
                params.put("RefNo", refNo);
                params.put("Mode", method);
                // The bank is sent as the spinner's selected label, which is the bank name. It is
                // read when Volley builds the body, not when Confirm is pressed.
                params.put("Bank", "" + spBank.getSelectedItem().toString().trim());

                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * Plain holder for one account row from the BankDetails reply. Only the spinner and
     * confirmation texts read it.
     */
    class BankDetails {
        String accNo, accName, ifscCode, bankName, bankAddr;

        public String getAccNo() {
            return accNo;
        }

        public void setAccNo(String accNo) {
            this.accNo = accNo;
        }

        public String getAccName() {
            return accName;
        }

        public void setAccName(String accName) {
            this.accName = accName;
        }

        public String getIfscCode() {
            return ifscCode;
        }

        public void setIfscCode(String ifscCode) {
            this.ifscCode = ifscCode;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBankAddr() {
            return bankAddr;
        }

        public void setBankAddr(String bankAddr) {
            this.bankAddr = bankAddr;
        }
    }
}
