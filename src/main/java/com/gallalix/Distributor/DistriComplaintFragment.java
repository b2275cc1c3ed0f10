/*
 * Collects a DTH reversal complaint made of a wrong number, a transaction ID, a right number and
 * an amount. On submit, all four fields go through the validator, and a description string is
 * built from them and the company name held in shared preferences. A confirm dialog then shows
 * that text. Only Confirm lets doComplaintRequest post the complaint with the stored token and
 * member ID. A True status clears the form, while any other status, a parse failure or a network
 * error is reported by toast and dialog.
 */
package com.gallalix.Distributor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.Request;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistriComplaintFragment extends Fragment {

    EditText ETWrongNo, ETRightNo, ETTraID, ETAmount;
    Button btnSubmit;
    MySharedPreference mySharedPreference;
    LinearLayout thelayout;

    /**
     * Takes no arguments and sets no Bundle; it only creates the fragment.
     */
    public static DistriComplaintFragment newInstance() {
        DistriComplaintFragment distriComplaintFragment = new DistriComplaintFragment();
        return distriComplaintFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_districomplaint, container, false);
        // Relies on the static toolbar of DashboardActivity, so the fragment must be shown after
        // that toolbar has been created.
        DashboardActivity.toolbar.setTitle("DTH Reversal");
        mySharedPreference = new MySharedPreference(getActivity());

        ETWrongNo = (EditText) thelayout.findViewById(R.id.WrongNo);
        ETTraID = (EditText) thelayout.findViewById(R.id.TraID);
        ETRightNo = (EditText) thelayout.findViewById(R.id.RightNo);
        ETAmount = (EditText) thelayout.findViewById(R.id.Amount);
        btnSubmit = (Button) thelayout.findViewById(R.id.btnSubmit);

        // One listener serves the button and the amount field, so Done on the last field submits
        // through the same validation path.
        MyListener myListener = new MyListener();

        ETAmount.setOnEditorActionListener(myListener);
        btnSubmit.setOnClickListener(myListener);

        return thelayout;
    }

    // validate fields
    private boolean validateFields() {
        // All four checks run even after a failure, so every field reaches the validator on each
        // submit.
        boolean isOK = true;

        if (!MyValidator.isValidField(ETWrongNo)) {
            isOK = false;
        }
        if (!MyValidator.isValidField(ETTraID)) {
            isOK = false;
        }
        if (!MyValidator.isValidField(ETRightNo)) {
            isOK = false;
        }
        if (!MyValidator.isValidField(ETAmount)) {
            isOK = false;
        }
        return isOK;
    }

    // handles the submit click and the keyboard done action
    class MyListener implements OnClickListener, OnEditorActionListener {

        @Override
        public void onClick(View v) {
            if (v.equals(btnSubmit)) {
                if (validateFields()) {
                    String wrongNo = ETWrongNo.getText().toString().trim();
                    String TraID = ETTraID.getText().toString().trim();
                    String rightNo = ETRightNo.getText().toString().trim();
                    String amount = ETAmount.getText().toString().trim();
                    // Builds the complaint text in a fixed order. For example, wrong 111, TXID 9,
                    // right 222 and amount 50 give "<company> DTH Reversal WrongID: 111 TXID: 9
                    // Right ID:222 Amount: 50".
                    String details= mySharedPreference.getCompanyName().toString()+" DTH Reversal WrongID: "+ wrongNo + " TXID: "+TraID+" Right ID:"+ rightNo +" Amount: "+ amount;

                    // The wrong number doubles as the complaint number shown in the confirmation.
                    call(wrongNo, details);
                }
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // callOnClick passes the button itself to onClick, so the equals check there
                // succeeds. Returning false leaves the action unconsumed.
                btnSubmit.callOnClick();
            }
            return false;
        }

    }

    /**
     * Nothing is sent until the user presses Confirm. No closes the dialog through the default
     * button behavior without making a request.
     */
    public void call(final String complaintNo, final String details) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

        builder.setTitle("Confirm Genuine Complain fake entry suspend you");
        builder.setMessage("Complain No: " + complaintNo + "\nDetails:"+details);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doComplaintRequest(complaintNo,details);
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

    private void doComplaintRequest(final String complaintNo, final String details) {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                "Processing", "Please Wait..", true);
        // The dialog can be cancelled, but that only hides it and the request continues.
        progressDialog.setCancelable(true);

        final StringRequest myRequest = new StringRequest(Request.Method.POST,
                Config.JSON_URL + "Complain", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before the activity check, so it closes even when the
                // fragment has been detached.
                progressDialog.dismiss();
                if (getActivity() == null) return;
                Log.d("veer recharge", "" + response);
                try {
                    // The reply must be a JSON array. A parse failure shows a "Fail" toast.
                    JSONArray jsonarray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        // Status is compared ignoring case, so "true" and "TRUE" both count as
                        // success. Each array entry gets its own toast and dialog.
                        if (jsonobject.getString("Status").equalsIgnoreCase("True")) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                            // The fields are cleared only on success, so after a failure the same
                            // complaint can be sent again without retyping it.
                            ETWrongNo.setText("");
                            ETTraID.setText("");
                            ETRightNo.setText("");
                            ETAmount.setText("");
                            ResourceElements.showDialogOk(getActivity(), "Success", "" + jsonobject.getString("OutputData"));
                        } else {
                            Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                            ResourceElements.showDialogOk(getActivity(), "Fail", "" + jsonobject.getString("OutputData"));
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
                // Returns early when the fragment is no longer attached, because the toast needs
                // an activity context.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The token and member ID are read from preferences when Volley builds the body,
                // not when the dialog is confirmed.
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());
                // RefNo is read from the field when the request is built, not taken from the
                // complaintNo argument. TextString carries the text that was shown in the dialog.
                params.put("RefNo", "" + ETWrongNo.getText().toString().trim());
                params.put("TextString", "" + details);

                return params;

            }

        };
        // Adding request to request queue
        Volley.newRequestQueue(getActivity()).add(myRequest);

    }

}
