/*
 * Runs a payment-request screen. When the view is created it posts the stored token and member id
 * to the "BankDetails" endpoint and fills a spinner with a "Select Bank" placeholder followed by
 * bank names. It keeps the matching BankDetails records in a parallel list, so spinner position
 * minus one indexes that list. Picking a bank shows its account details. Submit checks the fields,
 * then requires a real bank, an amount of at least 1000 and a reference of at least two characters
 * before a confirmation dialog. Confirming posts amount, reference, mode and the selected bank
 * name to "PaymentRequest" and shows the server's OutputData.
 */
package com.gallalix.Retailer;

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

public class PaymentRequestFragment extends Fragment {

    EditText etAmt,etRefNumber;
    Button btnSubmit;
    MySharedPreference mySharedPreference;
    LinearLayout thelayout;
    RadioGroup radioGroup;
    Spinner spBank;
    TextView tvBankDetails;

    /**
     * Spinner labels: index 0 is always the "Select Bank" placeholder, and each later entry is a
     * bank name appended alongside its record in arrayListBank.
     */
    ArrayList<String> arrayList=new ArrayList<>();
    /**
     * Parallel to arrayList but without the placeholder, so the record for spinner position p sits
     * at index p - 1.
     */
    ArrayList<BankDetails> arrayListBank=new ArrayList<>();

    public static PaymentRequestFragment newInstance() {
        PaymentRequestFragment myFragment = new PaymentRequestFragment();
        return myFragment;
    }

    /**
     * Inflates the layout, wires the submit and spinner listeners, then starts the bank list
     * request. Until that request returns the spinner has no adapter, so submitting does nothing.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout=(LinearLayout)inflater.inflate(R.layout.fragment_paymentrequest,container,false);
        DashboardActivity.toolbar.setTitle("Payment Request");
        mySharedPreference=new MySharedPreference(getActivity());
        etAmt=(EditText)thelayout.findViewById(R.id.etAmt);
        etRefNumber=(EditText)thelayout.findViewById(R.id.etRefNumber);
        btnSubmit=(Button)thelayout.findViewById(R.id.btnSubmit);
        radioGroup=(RadioGroup)thelayout.findViewById(R.id.rgPaymentReq);
        tvBankDetails=(TextView)thelayout.findViewById(R.id.tvBankDetails);
        spBank=(Spinner)thelayout.findViewById(R.id.spBank);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateFields runs first so both empty-field errors appear before any other
                // check.
                if(!validateFields()){
                    return;
                }
                int pos=spBank.getSelectedItemPosition();
                // Rejects 0, the placeholder, and -1, which AdapterView reports when nothing is
                // selected, for example before the bank list has loaded; it returns without any
                // message.
                if(pos<=0)
                    return;

                final String amt=etAmt.getText().toString().trim();
                final String refNo=etRefNumber.getText().toString().trim();
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) thelayout.findViewById(selectedId);
                final String mode=radioButton.getText().toString().trim();
                // Amount stays 0 when parsing fails, as with "1500.50", letters or a value past
                // the int range. Such input then fails the minimum check below.
                int Amount=0;
                try {
                    Amount=Integer.parseInt(amt);
                }catch (NumberFormatException e){

                }
                // Example: amount "999" with ref "AB" fails on 999 < 1000, and amount "1000" with
                // ref "A" fails on the reference. When both fail, the amount message wins.
                if(Amount<1000 || refNo.length()<2){
                    AlertDialog.Builder builder= new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("Error");
                    if(Amount<1000)
                        builder.setMessage("Minimum Amount 1000 Require for Distributors...");
                    else
                        builder.setMessage("Invalid Ref No");
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    AlertDialog dialog=builder.create();
                    dialog.show();
                }else {
                    // spinner entry 0 is the "Select Bank" placeholder
                    int bankpos=pos-1;
                    // Example: with placeholder, BankA and BankB in the spinner, choosing BankB
                    // gives pos 2 and record index 1.
                    BankDetails bankDetails=arrayListBank.get(bankpos);
                    String accNo=bankDetails.getAccNo();
                    String ifscCode=bankDetails.getIfscCode();

                    String message="Amount: "+amt+"\nRef No: "+refNo+"\nMode:  "+mode+"\nA/C No : "+accNo+"\nIFSC Code : "+ifscCode+"\nBank Name : "+bankDetails.getBankName();
                    // The bank is not passed on; doRequest reads the spinner's selection again
                    // when it builds the request.
                    showDialog(getActivity(),"Confirm Fake entry may suspend account",message,refNo,amt,mode);
                }
            }
        });

        spBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Reads the spinner's own selection, which equals the pos argument here. Choosing
                // the placeholder returns early, so the panel keeps the last bank shown.
                int pos_no=spBank.getSelectedItemPosition();
                if(pos_no<=0)
                    return;
                int bankpos=pos_no-1;
                BankDetails bankDetails=arrayListBank.get(bankpos);
                String accNo=bankDetails.getAccNo();
                String name=bankDetails.getAccName();
                String ifscCode=bankDetails.getIfscCode();
                String bankAddr=bankDetails.getBankAddr();
                // Builds the multi-line details text, with labels padded so the colons line up in
                // a monospace view.
                String st="A/C No    : "+accNo+"\nName      : "+name+"\nIFSC Code : "+ifscCode+"\nBank Name : "+bankDetails.getBankName()+"\nBank Addr : "+bankAddr;
                tvBankDetails.setText(st);
                tvBankDetails.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        loadBankDetails();
        return thelayout;
    }

    /**
     * Confirm calls doRequest with the already checked values; "No" does nothing beyond the
     * dialog's own dismissal.
     */
    public void showDialog(Context activity, String title, String message, final String refNo, final String amount, final String mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id){
                doRequest(refNo,amount,mode);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * This runs on every onCreateView. arrayList and arrayListBank are instance fields, so both are
     * cleared first; creating the view again on the same fragment instance starts from an empty list.
     */
    private void loadBankDetails() {
        arrayList.clear();
        arrayListBank.clear();
        // Added before any bank so that every bank's spinner position is its arrayListBank index
        // plus one.
        arrayList.add("Select Bank");
        final ProgressDialog loading = ProgressDialog.show(getActivity(),"Processing","Please Wait..",true);
        // The dialog can be cancelled, but that only hides it; the request still runs and its
        // callbacks still fire.
        loading.setCancelable(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL + "BankDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        // The dialog is dismissed before this check, so it closes even if the
                        // fragment has been detached in the meantime.
                        if(getActivity()==null) return;
                        Log.d("dev recharge",""+response);
                        try {
                            // Expects a JSON array whose objects each carry a "Status" field. Any
                            // other shape throws and lands in the catch below.
                            JSONArray jsonArray=new JSONArray(response.trim());
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                String status=jsonObject.getString("Status");
                                // Only rows whose Status is "True", in any case, add both a label
                                // and a record, which keeps the two lists aligned. Each other row
                                // shows its own "Fail" toast.
                                if(status.equalsIgnoreCase("True")){
                                    String accNo=jsonObject.getString("AccountNo");
                                    String accName=jsonObject.getString("AccountName");
                                    String ifsc=jsonObject.getString("IFSC_Code");
                                    String bankName=jsonObject.getString("BankName");
                                    String bankAddr=jsonObject.getString("BranchAddr");
                                    BankDetails bankDetails=new BankDetails();
                                    bankDetails.setAccNo(accNo);
                                    bankDetails.setAccName(accName);
                                    bankDetails.setBankAddr(bankAddr);
                                    bankDetails.setBankName(bankName);
                                    bankDetails.setIfscCode(ifsc);
                                    arrayList.add(bankName);
                                    arrayListBank.add(bankDetails);
                                }else {
                                    Toast.makeText(getActivity(),"Fail",Toast.LENGTH_LONG).show();
                                }
                            }
                            // Set after the loop even when no row succeeded, leaving just the
                            // placeholder. Setting it selects position 0, which the spinner
                            // listener ignores.
                            ArrayAdapter<String> adapter=new ArrayAdapter<String>(getActivity(),R.layout.tv,arrayList);
                            spBank.setAdapter(adapter);
                        } catch (JSONException e) {
                            // On a parse error no adapter is set, so the spinner stays empty and
                            // submit returns at the position check.
                            Log.d("dev err",""+e.getMessage());
                            loading.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if(getActivity()==null) return;
                        Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                        loading.dismiss();
                    }
                })
        { @Override protected Map<String, String> getParams() {
            // Sent as form fields of the POST; both values come from MySharedPreference.
            Map<String, String> params = new HashMap<>();
            params.put("uniqueToken", mySharedPreference.getUniqueToken());
            params.put("MemberID", mySharedPreference.getMemberId());
            return params;
        }};

        // A new Volley queue is created for every call.
        RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }


    /**
     * Returns true only when both fields pass MyValidator.isValidField.
     */
    private boolean validateFields(){
        boolean check;
        // The amount result is stored rather than returned at once, so the reference field is
        // still checked and can show its own error.
        check=MyValidator.isValidField(etAmt);
        // both fields are validated so each shows its own error
        if(!MyValidator.isValidField(etRefNumber))
            return false;
        return check;
    }
    /**
     * Posts the confirmed payment request and reports each returned row in a dialog.
     */
    private void doRequest(final String refNo,final String amount,final String mode) {
        final ProgressDialog loading = ProgressDialog.show(getActivity(),"Processing","Please Wait..",true);
        loading.setCancelable(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL + "PaymentRequest",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        if(getActivity()==null) return;
                        Log.d("dev recharge",""+response);
                        try {
                            // Expects a JSON array. Each row's Status picks between the success
                            // and the failure dialog, and several rows would open several dialogs.
                            JSONArray jsonArray=new JSONArray(response.trim());
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                String status=jsonObject.getString("Status");
                                if(status.equalsIgnoreCase("True")){
                                    // Only a successful request clears the inputs; on failure the
                                    // user can correct them and submit again.
                                    etAmt.setText("");
                                    etRefNumber.setText("");
                                    ResourceElements.showDialogOk(getActivity(),"Success",""+jsonObject.getString("OutputData"));
                                }else {
                                    Toast.makeText(getActivity(),"Fail",Toast.LENGTH_LONG).show();
                                    // A failure shows both a short toast and a dialog holding the
                                    // server's OutputData text.
                                    ResourceElements.showDialogOk(getActivity(),"Fail",""+jsonObject.getString("OutputData"));
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("dev err",""+e.getMessage());
                            // A parse error is shown to the user along with the exception message.
                            Toast.makeText(getActivity(),"Fail "+e.getMessage(),Toast.LENGTH_LONG).show();
                            loading.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if(getActivity()==null) return;
                        Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                        loading.dismiss();
                    }
                })
        { @Override protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("uniqueToken", mySharedPreference.getUniqueToken());
            params.put("MemberID", mySharedPreference.getMemberId());
            params.put("Amount", amount);
            params.put("RefNo", refNo);
            params.put("Mode", mode);
            // getParams runs when Volley builds the body, so this is the spinner's selection at
            // that moment, not a value fixed at confirmation.
            params.put("Bank", ""+spBank.getSelectedItem().toString().trim());
            return params;
        }};

        RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Holds one row from the BankDetails response. An instance is created and filled in
     * loadBankDetails and read by the spinner and submit listeners.
     */
    class BankDetails{
        String accNo,accName,ifscCode,bankName,bankAddr;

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
