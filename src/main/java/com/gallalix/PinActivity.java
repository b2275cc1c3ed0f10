/*
 * Sends the entered PIN to VerifyPin, together with the member id and token that
 * MySharedPreference already holds. On a True status the PIN is saved and DashboardActivity
 * replaces this screen. On any other status the field is cleared and the reply's OutputData is
 * shown.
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
 * PIN entry; a PIN the service accepts is saved and the dashboard opens.
 */
public class PinActivity extends AppCompatActivity {

    EditText etPin;
    Button btnSubmit;
    MySharedPreference myPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        myPref = new MySharedPreference(this);
        etPin = findViewById(R.id.etPin);
        btnSubmit = findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-blank entry is required; the PIN's length and characters are left to
                // the service.
                if (MyValidator.isValidField(etPin)) {
                    VerifyPin();
                }
            }
        });
    }

    public void VerifyPin() {
        // The PIN is read once, before the request, so getParams and savePin use the same value
        // even if the field changes while the reply is awaited.
        final String pin = etPin.getText().toString().trim();
        final ProgressDialog progressDialog = ProgressDialog.show(PinActivity.this, "Verifying", "Please Wait..", true);
        progressDialog.setCancelable(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL + "VerifyPin", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner closes first; a reply that is not a JSON array, or lacks Status or
                // OutputData, is only logged.
                progressDialog.dismiss();
                Log.d("veer", response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                            // The PIN is stored only after the service accepts it.
                            myPref.savePin(pin);
                            startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
                            // finish keeps Back from the dashboard from returning to PIN entry.
                            finish();
                        } else {
                            // The field is cleared on failure, so each retry starts from an empty
                            // field.
                            etPin.setText("");
                            Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_LONG).show();
                            ResourceElements.showDialogOk(PinActivity.this, "Fail", "" + jsonObject.getString("OutputData"));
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
                Map<String, String> params = new HashMap<>();
                // The token and member id are read from preferences when Volley builds the body.
                params.put("uniqueToken", myPref.getUniqueToken());
                params.put("MemberID", myPref.getMemberId());
                params.put("Pin", pin);
                return params;
            }
        };
        Volley.newRequestQueue(getApplication()).add(stringRequest);
    }
}
