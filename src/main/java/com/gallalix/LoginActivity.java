/*
 * Collects a mobile number, prefilled from the SIM's line number when Permission.checkPermission
 * allows, and asks the server to send an OTP to it. OTP tries up to four base URLs from Config,
 * one per attempt. It moves to the next one whenever the request fails at the network level or the
 * reply is not a parseable JSON array. The base URL that answered is written back to
 * Config.JSON_URL, and a "True" status opens OtpActivity with the number. serverreqcounter is the
 * attempt count shared across these calls and is reset on each button press.
 */
package com.gallalix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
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

public class LoginActivity extends AppCompatActivity {

    Button btnLogin;
    EditText etMobile;
    /**
     * Holds the base URL of the current attempt; the response handler copies it into Config to
     * record which server answered.
     */
    String Url = Config.JSON_URL;
    /**
     * Attempt number for the current login: values 1–4 each select a base URL, and any higher
     * value stops with a toast.
     */
    int serverreqcounter=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        btnLogin = findViewById(R.id.btnLogin);
        etMobile = findViewById(R.id.etMobile);

        if(Permission.checkPermission(LoginActivity.this))
        {
            TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number may return null or an empty value depending on the SIM; the field is
            // then left without a number.
            String mPhoneNumber = tMgr.getLine1Number();
            etMobile.setText(mPhoneNumber);
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateFields())
                {
                    // Reset so that each button press starts again from the first base URL.
                    serverreqcounter =0;
                    OTP();
                }
            }
        });
    }

    private boolean validateFields() {
        if (!MyValidator.isValidMobile(etMobile)) {
            return false;
        }
        return true;
    }

    public void OTP()
    {

        // Incremented before the URL is chosen, so the first call uses JSON_URL; after two
        // failures, the third call uses NEW_URL.
        serverreqcounter++;
        Log.d("veer","serverreqcounter"+ serverreqcounter);

        if(serverreqcounter ==1) { Url = Config.JSON_URL;}
        if(serverreqcounter ==2) { Url = Config.BASE_URL;}
        if(serverreqcounter ==3) { Url = Config.NEW_URL;}
        if(serverreqcounter ==4) { Url = Config.TEMP_URL;}

        // After four failed attempts, the fifth call lands here and returns, which ends the chain
        // of calls from the error and parse handlers.
        if(serverreqcounter >4) { Toast.makeText(getApplicationContext(),"Server Problem Please call Customer Care..",Toast.LENGTH_LONG).show();
            return;}

        Log.d("veer","Called Url"+ Url);

        // The attempt number in the title shows which server is being tried.
        final ProgressDialog progressDialog = ProgressDialog.show(LoginActivity.this, "Authenticating "+ serverreqcounter, "Please Wait..", true);
        progressDialog.setCancelable(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,Url+"SendOTP" , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("veer","URL"+ Config.JSON_URL+"SendOTP");
                Log.d("veer",response);
                progressDialog.dismiss();

                try {
                    // Saved before parsing, so a server that answers is recorded even if its body
                    // then fails to parse.
                    Config.JSON_URL = Url;
                    JSONArray jsonArray = new JSONArray(response);

                    // Every element is checked: a "True" status starts OtpActivity, and any other
                    // status shows that element's OutputData text.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String status = jsonObject.getString("Status");

                        if (status.equalsIgnoreCase("True")) {

                            Intent intent = new Intent(getApplicationContext(),OtpActivity.class);
                            intent.putExtra("mobile",etMobile.getText().toString().trim());
                            startActivity(intent);
                            // finish() keeps the login screen off the back stack once the OTP
                            // screen opens.
                            finish();

                        }else {

                            String message = jsonObject.getString("OutputData");
                            Toast.makeText(getApplicationContext(),""+message,Toast.LENGTH_LONG).show();
                        }
                    }
                }catch (JSONException e) {
                    Log.d("veer err",""+e.getMessage());
                    // A reply that is not a JSON array moves on to the next base URL, just as a
                    // network error does.
                    OTP();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Moves on to the next base URL; the next attempt's dialog is shown before this
                // one is dismissed.
                OTP();
                Toast.makeText(getApplicationContext(),"Network Error Occure",Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {

                // Read at send time, so the posted number is the field's trimmed text when Volley
                // builds the body.
                Map<String, String> params = new HashMap<>();
                params.put("MobileNo",etMobile.getText().toString().trim());

                return params;
            }
        };
        // A 30-second timeout with zero retries gives each base URL a single try; moving between
        // servers is left to OTP.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getApplication()).add(stringRequest);
    }


}
