/*
 * Lets a distributor add a retailer. Submit, or Done on the mobile field, validates the name, the
 * company name and the mobile. Only when all three pass are the trimmed values shown for
 * confirmation, and only Confirm posts them to CreateRetailer under Config.JSON_URL, with the
 * member's token and id. The JSON array reply gives one toast and one dialog per row, and the form
 * is cleared when a row reports success. A cancelable progress dialog covers the wait.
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

import com.android.volley.DefaultRetryPolicy;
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

/**
 * Form for a distributor to add a retailer under itself. The name, company name and mobile are
 * validated, shown for confirmation, and then sent to CreateRetailer.
 */
public class CreateRetailerFragment extends Fragment {

    /**
     * The three inputs; their trimmed text is confirmed, sent, and emptied after a successful
     * reply.
     */
    EditText etName, etCompanyName, etMobile;
    Button btnSubmit;
    /**
     * Source of the token and member id in the request body; created in onCreateView, so it exists
     * before any submit.
     */
    MySharedPreference mySharedPreference;
    LinearLayout thelayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_createretailer, container, false);
        DashboardActivity.toolbar.setTitle("Create Retailer");
        mySharedPreference = new MySharedPreference(getActivity());

        etName = (EditText) thelayout.findViewById(R.id.etName);
        etCompanyName = (EditText) thelayout.findViewById(R.id.etCompanyName);
        etMobile = (EditText) thelayout.findViewById(R.id.etMobile);
        btnSubmit = (Button) thelayout.findViewById(R.id.btnSubmit);

        // A single listener handles both the button and the keyboard Done action, so both routes
        // run the same validation.
        MyListener myListener = new MyListener();

        etMobile.setOnEditorActionListener(myListener);
        btnSubmit.setOnClickListener(myListener);

        return thelayout;
    }

    // validate fields
    private boolean validateFields() {
        boolean isOK = true;
        // All three checks run even after one fails, so every bad field shows its error at once.
        if (!MyValidator.isValidField(etName)) {
            isOK = false;
        }
        if (!MyValidator.isValidField(etCompanyName)) {
            isOK = false;
        }
        if (!MyValidator.isValidMobile(etMobile)) {
            isOK = false;
        }
        // True only when the name and company name pass isValidField and the mobile passes
        // isValidMobile.
        return isOK;
    }

    // handles the submit click and the keyboard done action
    class MyListener implements OnClickListener, OnEditorActionListener {

        @Override
        public void onClick(View v) {
            // Only the submit button triggers validation. The keyboard route also passes this test
            // because callOnClick fires on btnSubmit.
            if (v.equals(btnSubmit)) {
                if (validateFields()) {
                    // Values are trimmed before confirmation, so surrounding spaces are neither
                    // displayed nor sent.
                    String name = etName.getText().toString().trim();
                    String companyName = etCompanyName.getText().toString().trim();
                    String mobile = etMobile.getText().toString().trim();
                    call(name, companyName, mobile);
                }
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done on the mobile field goes through the same submit path as the button.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnSubmit.callOnClick();
            }
            // Returning false does not consume Done, so the keyboard's own handling still runs.
            return false;
        }

    }

    /**
     * Shows the values for confirmation and sends nothing itself. With name A, company B and
     * mobile 111, the message reads "Name : A", "Company : B" and "Mobile : 111" on three lines.
     */
    public void call(final String name, final String companyName, final String mobile) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

        builder.setTitle("Create Retailer");
        builder.setMessage("Name : " + name + "\nCompany : " + companyName + "\nMobile : " + mobile);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doCreateRequest(name, companyName, mobile);
            }
        });

        // No has an empty handler: the dialog closes and the entered details stay in the form.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    private void doCreateRequest(final String name, final String companyName, final String mobile) {
        // The wait dialog is cancelable, so closing it early does not stop the request or its
        // reply handling.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                "Processing", "Please Wait..", true);
        progressDialog.setCancelable(true);

        final StringRequest myRequest = new StringRequest(Request.Method.POST,
                Config.JSON_URL + "CreateRetailer", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog closes before the attachment check, so it goes away even if the
                // fragment is detached. The check keeps the toasts and dialogs from using a null
                // activity.
                progressDialog.dismiss();
                if (getActivity() == null) return;
                Log.d("veer create", "" + response);
                try {
                    // Every array element is handled: a row whose Status is "TRUE" or "true"
                    // counts as success and shows its OutputData. Several rows give several
                    // dialogs, one per row.
                    JSONArray jsonarray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        if (jsonobject.getString("Status").equalsIgnoreCase("True")) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                            // The form is cleared only on success, so after a failure the same
                            // details can be corrected and sent again.
                            etName.setText("");
                            etCompanyName.setText("");
                            etMobile.setText("");
                            ResourceElements.showDialogOk(getActivity(), "Success", "" + jsonobject.getString("OutputData"));
                        } else {
                            Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                            ResourceElements.showDialogOk(getActivity(), "Fail", "" + jsonobject.getString("OutputData"));
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not a JSON array, or a row lacking Status or OutputData,
                    // ends here with the parser's message in a toast.
                    Log.d("veer err", "" + e.getMessage());
                    Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error or timeout leaves the form filled, so the same details can be
                // sent again.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Volley reads these form parameters when building the POST body, so the token and
                // member id come from preferences at send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());
                params.put("Name", "" + name);
                params.put("CompanyName", "" + companyName);
                params.put("MobileNo", "" + mobile);

                return params;

            }

        };
        // 30 s timeout and no retries, so a slow reply is not sent a second time.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        Volley.newRequestQueue(getActivity()).add(myRequest);

    }

}
