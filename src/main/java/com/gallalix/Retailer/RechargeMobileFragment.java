/*
 * Builds the recharge form from four overridable hooks: the title, the operator string array, the
 * number hint and the number check, whose defaults are the mobile-recharge ones. A submit that
 * passes validateFields goes to call, which shows a confirmation dialog. Confirm runs
 * doRechargeRequest, which posts the member's token and id with the operator, number and amount to
 * Recharge. Each element of the JSON array that comes back gives one toast and one dialog from its
 * Status and OutputData. onCreateView must run before any of this, since every later step reads
 * the views it finds.
 */
package com.gallalix.Retailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

/**
 * Mobile recharge form: operator, number and amount are validated, shown for confirmation, and
 * then sent to Recharge. RechargeDthFragment and PostPaidFragment reuse this form and only change
 * the title, the operator list, the number hint and the number check.
 */
public class RechargeMobileFragment extends Fragment {

    /**
     * Filled from the hook's string array; the selected item's text is what gets sent as the
     * operator.
     */
    Spinner spOperator;
    /**
     * What etNumber holds depends on the hooks: a mobile number, a customer id or a bill number,
     * each sent under the same key.
     */
    EditText etNumber, etAmt;
    Button btnSubmit;
    MySharedPreference mySharedPreference;
    LinearLayout thelayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_recharge, container, false);
        // The hooks are called here, once each time the view is created.
        DashboardActivity.toolbar.setTitle(getScreenTitle());
        mySharedPreference = new MySharedPreference(getActivity());

        spOperator = (Spinner) thelayout.findViewById(R.id.spOperator);
        etNumber = (EditText) thelayout.findViewById(R.id.etNumber);
        etAmt = (EditText) thelayout.findViewById(R.id.etAmt);
        btnSubmit = (Button) thelayout.findViewById(R.id.btnSubmit);

        etNumber.setHint(getNumberHint());
        // ArrayAdapter's constructor with a layout id needs that layout's root to be a TextView.
        spOperator.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.tv,
                getResources().getStringArray(getOperatorArray())));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!validateFields()) {
                    return;
                }
                // A spinner with items starts on the first one, so an untouched spinner sends the
                // first operator.
                String operator = spOperator.getSelectedItem().toString().trim();
                String number = etNumber.getText().toString().trim();
                // The amount is only checked to be non-blank, so its format is left to the input
                // field and the service.
                String amount = etAmt.getText().toString().trim();
                // Nothing is sent here; the request goes out only when the user confirms.
                call(operator, number, amount);
            }
        });

        return thelayout;
    }

    protected String getScreenTitle() {
        return "Mobile Recharge";
    }

    protected int getOperatorArray() {
        return R.array.mobile_operators;
    }

    protected String getNumberHint() {
        return "Mobile Number";
    }

    /**
     * Needs ten digits after trimming; both subclasses replace this with a non-blank check.
     */
    protected boolean isValidNumber(EditText editText) {
        return MyValidator.isValidMobile(editText);
    }

    // both fields are validated so each shows its own error
    private boolean validateFields() {
        boolean isOK = true;

        if (!isValidNumber(etNumber)) {
            isOK = false;
        }
        if (!MyValidator.isValidField(etAmt)) {
            isOK = false;
        }
        return isOK;
    }

    public void call(final String operator, final String number, final String amount) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

        builder.setTitle("Confirm");
        // Builds three lines, for example "Operator : ...", "Number : 9876543210" and "Amount :
        // 100".
        builder.setMessage("Operator : " + operator + "\nNumber : " + number + "\nAmount : " + amount);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only this button sends the recharge; No just closes the dialog.
                doRechargeRequest(operator, number, amount);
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

    private void doRechargeRequest(final String operator, final String number, final String amount) {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                "Processing", "Please Wait..", true);
        // Back can close the spinner; the request still runs and its reply is handled.
        progressDialog.setCancelable(true);

        // No retry policy is set on this request, so Volley's default policy applies.
        final StringRequest myRequest = new StringRequest(Request.Method.POST,
                Config.JSON_URL + "Recharge", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // Replies that arrive after the fragment has left its activity are dropped,
                // because the toasts and dialogs need a context.
                if (getActivity() == null) return;
                Log.d("veer recharge", "" + response);
                try {
                    // Anything other than a JSON array, or an element missing Status or
                    // OutputData, lands in the catch.
                    JSONArray jsonarray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        // Case is ignored, so "true" counts as success and any other value as
                        // failure.
                        if (jsonobject.getString("Status").equalsIgnoreCase("True")) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                            // The form is cleared only on success; after a failure the same
                            // recharge can be sent again without retyping.
                            etNumber.setText("");
                            etAmt.setText("");
                            ResourceElements.showDialogOk(getActivity(), "Success", "" + jsonobject.getString("OutputData"));
                        } else {
                            Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                            ResourceElements.showDialogOk(getActivity(), "Fail", "" + jsonobject.getString("OutputData"));
                        }
                    }
                } catch (JSONException e) {
                    // The parser's message is logged and shown in the toast after "Fail ".
                    Log.d("veer err", "" + e.getMessage());
                    Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Skips the error toast when the fragment no longer has an activity.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }
        ) {

            // Volley builds the body from this when it sends, and the number goes under "Mobile"
            // whichever subclass is showing.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());
                params.put("Operator", operator);
                params.put("Mobile", number);
                params.put("Amount", amount);

                return params;

            }

        };
        // Adding request to request queue
        Volley.newRequestQueue(getActivity()).add(myRequest);

    }

}
