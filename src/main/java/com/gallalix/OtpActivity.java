/*
 * Checks the one-time password for the mobile number that LoginActivity passes in the "mobile"
 * extra, by posting both to VerifyOTP. On a True status it copies the member's details from the
 * reply into MySharedPreference, then starts InfoPageActivity with the balance and finishes. On
 * any other status it shows the reply's OutputData. The three static fields hold the number and
 * views of the instance created last, since each onCreate overwrites them.
 */
package com.gallalix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OTP entry after LoginActivity has sent one. IncomingSms fills etOtp and presses btnSubmit when
 * an SMS for this mobile arrives.
 */
public class OtpActivity extends AppCompatActivity {

    public static String mobile;
    public static EditText etOtp;
    public static Button btnSubmit;
    MySharedPreference myPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        myPref = new MySharedPreference(this);
        mobile = getIntent().getStringExtra("mobile");
        etOtp = findViewById(R.id.etOtp);
        btnSubmit = findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSix checks only the trimmed length, so "12345a" passes and "12345" fails with
                // an error on the field.
                if (MyValidator.isSix(etOtp)) {
                    VerifyOTP();
                }
            }
        });
    }

    public void VerifyOTP() {
        final ProgressDialog progressDialog = ProgressDialog.show(OtpActivity.this, "Verifying", "Please Wait..", true);
        progressDialog.setCancelable(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL + "VerifyOTP", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner closes before parsing, and the catch below only logs, so a reply
                // that fails to parse leaves nothing more on screen.
                progressDialog.dismiss();
                Log.d("veer", response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Everything is saved before InfoPageActivity starts, so later screens can
                        // read the member id and token. getString throws on a missing key, which
                        // stops the saving at that point after the earlier values are stored.
                        if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                            String memberType = jsonObject.getString("MemberType");
                            // The number stored is the one from the intent, not one from the
                            // reply.
                            myPref.setMobile(mobile);
                            myPref.setMemberId(jsonObject.getString("MemberID"));
                            myPref.setUniqueToken(jsonObject.getString("uniqueToken"));
                            myPref.setMemberName(jsonObject.getString("MemberName"));
                            myPref.setCompanyName(jsonObject.getString("CompanyName"));
                            // memberType is read once above and passed to both setMemberType and
                            // savechoose.
                            myPref.setMemberType(memberType);
                            myPref.setNotice(jsonObject.getString("Notice"));
                            myPref.setBalance(jsonObject.getString("balance"));
                            myPref.savechoose(memberType);

                            Intent intent = new Intent(getApplicationContext(), InfoPageActivity.class);
                            // The balance goes both into preferences and into this intent extra.
                            intent.putExtra("balance", jsonObject.getString("balance"));
                            startActivity(intent);
                            // finish takes this screen off the back stack, so Back from the info
                            // page does not return to it.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_LONG).show();
                            ResourceElements.showDialogOk(OtpActivity.this, "Fail", "" + jsonObject.getString("OutputData"));
                        }
                    }
                } catch (JSONException e) {
                    Log.d("veer err", "" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley sends the request, so the OTP is read from the field at that
                // moment and trimmed.
                Map<String, String> params = new HashMap<>();
                params.put("MobileNo", mobile);
                params.put("OTP", etOtp.getText().toString().trim());
                return params;
            }
        };
        // The queue gets the application context, which outlives this activity.
        Volley.newRequestQueue(getApplication()).add(stringRequest);
    }
}
