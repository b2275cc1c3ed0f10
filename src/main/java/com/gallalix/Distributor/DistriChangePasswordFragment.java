/*
 * Shows a PIN change form and a logout button inside the dashboard. On submit, all three fields
 * must pass the validator, the typed old PIN must equal the PIN held in shared preferences, and
 * the two new entries must match; only then does resetPin post the change to the server. The old
 * PIN and the confirmed new PIN are kept in fields so that the request's getParams, which Volley
 * calls later, can read them. On a True status the new PIN is saved locally and the app moves to
 * PinActivity. Logout instead clears the stored login values and returns to MainActivity.
 */
package com.gallalix.Distributor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.gallalix.MainActivity;
import com.gallalix.MySharedPreference;
import com.gallalix.MyValidator;
import com.gallalix.PinActivity;
import com.gallalix.R;
import com.gallalix.ResourceElements;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistriChangePasswordFragment extends Fragment {

    EditText etOld, etNew, etComfirm;
    Button btnSubmit, btnLogout;

    /**
     * oldPin and newPin2 are assigned in the submit handler just before resetPin runs. The request
     * parameters and the success handler read them again later, so they must be set before the
     * request is queued.
     */
    String oldPin = "";
    String newPin2 = "";
    MySharedPreference mySharedPreference;
    LinearLayout thelayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment returns the view and the fragment
        // manager adds it to the container itself.
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_password,
                container, false);
        // Sets the title through a static toolbar on DashboardActivity, so that toolbar must
        // already exist when this view is created.
        DashboardActivity.toolbar.setTitle("Change Password");
        // objects
        mySharedPreference = new MySharedPreference(getActivity());

        etOld = (EditText) thelayout.findViewById(R.id.etOld);
        etNew = (EditText) thelayout.findViewById(R.id.etNew);
        etComfirm = (EditText) thelayout.findViewById(R.id.etComfirm);
        btnSubmit = (Button) thelayout.findViewById(R.id.btnSubmit);
        btnLogout=(Button) thelayout.findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

                builder.setTitle("Alert....");
                builder.setMessage("Existing session distroyed. Are You Sure want to Logout ?");
                builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the stored mobile, PIN and token keys before MainActivity is
                        // started, so none of them are left for it to read. Finishing the host
                        // activity takes the dashboard off the back stack.
                        mySharedPreference.deletePreference("mobile");
                        mySharedPreference.deletePreference("user_pin");
                        mySharedPreference.deletePreference("uniqueToken");
                        Intent myIntent = new Intent(getActivity(), MainActivity.class);
                        startActivity(myIntent);
                        getActivity().finish();

                    }
                });

                // The handler is empty because an AlertDialog button dismisses the dialog by
                // default.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // One listener serves both the button and the confirm field, so the keyboard Done action
        // runs the same checks as a tap.
        MyListener myListener = new MyListener();
        etComfirm.setOnEditorActionListener(myListener);
        btnSubmit.setOnClickListener(myListener);


        return thelayout;
    }

    // validate fields
    private boolean validateFields() {
        // Each check runs even after an earlier one fails, so every field is passed to the
        // validator on each submit.
        boolean isOK = true;
        if (!MyValidator.isValidField(etComfirm)) {
            isOK = false;
        }
        if (!MyValidator.isValidField(etOld)) {
            isOK = false;
        }
        if (!MyValidator.isValidField(etNew)) {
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
                    // The stored PIN is compared as exact text with the trimmed old entry. For
                    // example, a stored 1234 matches a typed " 1234 " after trimming, but not
                    // 01234.
                    oldPin = mySharedPreference.getPref("user_pin");
                    String tempOld = etOld.getText().toString().trim();
                    if (oldPin.equals(tempOld)) {
                        String newPin1 = etNew.getText().toString().trim();
                        // Kept in the field rather than a local because getParams and the success
                        // handler read it after this method returns.
                        newPin2 = etComfirm.getText().toString().trim();

                        if (newPin1.equals(newPin2)) {
                            resetPin();
                        } else {
                            ResourceElements.showDialogOk(getActivity(), "Error", "Re-entered pin does not matched.");
                        }
                    } else {
                        ResourceElements.showDialogOk(getActivity(), "Error", "Old pin does not matched.");
                    }
                }
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // callOnClick routes Done through onClick with the button as the view, so the
                // equals check there passes. Returning false leaves the action unconsumed.
                btnSubmit.callOnClick();
            }
            return false;
        }

    }


    // change the pin on the server
    private void resetPin() {


        // The dialog is indeterminate and cancelable. Cancelling it only hides it, and the request
        // still runs to completion.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                "Processing", "Please Wait..", true);
        progressDialog.setCancelable(true);

        // Volley calls getParams when it builds the POST body, so the values are read from the
        // fields at that moment rather than when the request object is created.
        final StringRequest myRequest = new StringRequest(Request.Method.POST,
                Config.JSON_URL + "BalanceTransfer", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d("veer recharge", "Change pin");
                Log.d("veer recharge", "" + response);
                try {
                    // The reply is parsed as a JSON array and each object is handled in turn, so a
                    // reply holding two objects would produce two toasts and two dialogs.
                    JSONArray jsonarray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);

                        if (jsonobject.getString("Status").equalsIgnoreCase("True")) {
                            // The new pin is stored only when the server reports Status True, even
                            // when the screen has been left. A failed status or unparsable reply
                            // leaves the stored pin unchanged.
                            mySharedPreference.savePin(newPin2);
                            // The screen may have been left while the request ran. The PIN is
                            // still saved, but the toast, dialog and navigation are skipped when
                            // there is no activity.
                            if (getActivity() == null) return;
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                            ResourceElements.showDialogOk(getActivity(), "Success", "" + jsonobject.getString("OutputData"));
                            // After success the user is sent to PinActivity and the current
                            // activity is finished, so Back does not return to this form.
                            Intent myIntent = new Intent(getActivity(), PinActivity.class);
                            startActivity(myIntent);
                            getActivity().finish();
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                            ResourceElements.showDialogOk(getActivity(), "Fail", "" + jsonobject.getString("OutputData"));
                        }
                    }
                } catch (JSONException e) {
                    Log.d("veer err", "" + e.getMessage());
                    if (getActivity() != null) Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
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
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());
                params.put("Keyword", "CPIN");
                // The old PIN is sent under the mobile key and the new PIN under Amount. The
                // empty-string prefix turns each value into a String, so a null would be sent as
                // the text null.
                params.put("mobile", "" + oldPin);
                params.put("Amount", "" + newPin2);

                return params;

            }

        };
        // Adding request to request queue
        Volley.newRequestQueue(getActivity()).add(myRequest);

    }


    private void Complaint() {

        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                "Authenticate", "Please Wait..", true);
        progressDialog.setCancelable(true);

        final StringRequest myRequest = new StringRequest(Request.Method.POST,
                Config.JSON_URL + "otp.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                if (getActivity() == null) return;
                Log.d("mytag", "response" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("ack")) {

                    } else {
                        if (!obj.getBoolean("ack")) {
                            Toast.makeText(getActivity(), "login Failed", Toast.LENGTH_SHORT).show();


                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;

            }

        };
        // Adding request to request queue
        Volley.newRequestQueue(getActivity()).add(myRequest);

    }

}
