/*
 * Shows a member summary screen: the balance from the launching intent's "balance" extra, the
 * company, member name and type from MySharedPreference, and a logo that Glide loads from a stored
 * URL. Pressing OK starts PinActivity and finishes this screen. getInfo fetches the balance from
 * the server's BalanceEnquiry endpoint with Volley and writes it into the balance view.
 */
package com.gallalix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoPageActivity extends AppCompatActivity {

    TextView tvBalance,tvCmp,tvPerson,tvtoken,tvTypeTitle;
    MySharedPreference myPref;
    ImageView ivLogo;
    Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_page);

        myPref = new MySharedPreference(this);

        tvCmp = findViewById(R.id.tvCmp);
        tvPerson = findViewById(R.id.tvPerson);
        tvBalance = findViewById(R.id.tvBalance);
        tvTypeTitle = findViewById(R.id.tvTypeTitle);
        btnOk = findViewById(R.id.btnOk);
        ivLogo = findViewById(R.id.imgLogo);
        // Glide loads the image asynchronously and sets it on ivLogo when it is ready.
        Glide.with(this).load(myPref.getLogoUrl()).into(ivLogo);
        // A missing extra gives null, which the concatenation below shows as the text "null".
        String bal = getIntent().getStringExtra("balance");
        tvBalance.setText(""+bal);
        tvCmp.setText(""+myPref.getCompanyName());
        tvPerson.setText(""+myPref.getMemberName());
        tvTypeTitle.setText(""+myPref.getMemberType());

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(),PinActivity.class);
                startActivity(intent);
                // finish() removes this screen, so Back from PinActivity does not return here.
                finish();


            }
        });

    }

    /**
     * Posts the stored identity fields to BalanceEnquiry and shows a progress dialog until a reply
     * or an error arrives. Volley delivers both callbacks on the main thread, so they can update
     * tvBalance and show toasts directly.
     */
    private void getInfo()
    {
        final ProgressDialog progressDialog = ProgressDialog.show(InfoPageActivity.this, "Fetching Data", "Please Wait..", true);
        // Cancelable, so the user can close the dialog; the request keeps running anyway.
        progressDialog.setCancelable(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,Config.JSON_URL+"BalanceEnquiry" , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                Log.d("veer",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A reply without a Table1 array is treated as rejected input and only
                    // produces a toast.
                    if(jsonObject.has("Table1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Table1");

                        String balance="";

                        // Each row overwrites balance, so only the last row is shown; rows holding
                        // 10 and 25 display 25, and an empty array leaves the text empty.
                        for(int i=0; i< jsonArray.length(); i++)
                        {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            balance = jsonObject1.getString("balance");
                        }
                        tvBalance.setText(""+ balance);

                    }else {
                        Toast.makeText(getApplicationContext(),"Please check input values", Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e) {
                    // Parse errors are only logged, and the balance view keeps its previous text.
                    Log.d("veer err",""+e.getMessage());
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(),"Network Error Occure",Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        })
        {
            // Volley calls this while building the POST body, so the values are read from
            // preferences at send time and sent form-encoded.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("imei", myPref.getImei());
                params.put("uniqueToken",myPref.getUniqueToken());
                params.put("MemberID",myPref.getMemberId());
                params.put("type",myPref.getType());

                return params;
            }
        };

        // A new request queue is created on every call, built on the application context rather
        // than this activity.
        Volley.newRequestQueue(getApplication()).add(stringRequest);

    }

}
