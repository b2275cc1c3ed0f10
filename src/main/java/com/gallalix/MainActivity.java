/*
 * Decides at launch which screen comes next and finds the API server address. onCreate stores a
 * default unique code and asks for six runtime permissions. The permission callback then reads
 * saved preferences to open LoginActivity or PinActivity. Uniquecode posts the entered code to up
 * to four base URLs in turn, moving to the next one after each network or parse failure; on
 * success it saves the logo and server URL and opens LoginActivity. urltoip and getip each rewrite
 * the shared Config.JSON_URL to an IP-based address, one through local DNS and one through a
 * public IP lookup service.
 */
package com.gallalix;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {


    /**
     * Its text is the code that validateFields checks and Uniquecode posts.
     */
    EditText etUniqueCode;
    Button btnNext;

    String ip;
    MySharedPreference myPref;
    /**
     * Counts attempts in the current Uniquecode chain. Values 1 to 4 pick a base URL and anything
     * above 4 ends the chain. A click resets it to 0, and a "Result" reply sets it to 5 so the
     * chain stops.
     */
    int serverreqcounter=0;
    private static final int PERMISSION_PHONE_REQUEST_CODE = 1;

    public static String getDomainName(String url) {
        try {
            URI uri = new URI(url);
            String domain = uri.getAuthority();
            return domain.startsWith("www.") ? domain.substring(4) : domain;
        } catch (Exception e) {
            return null;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        myPref = new MySharedPreference(MainActivity.this);
        // The default code is committed before the permission request, so the uniqueCode key is
        // already set when onRequestPermissionsResult checks it.
        myPref.setUniqueCode("MRC123");

        getAllPermissions();
    }

    /**
     * The request code 10 must match the case handled in onRequestPermissionsResult.
     */
    public void getAllPermissions() {
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{

                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECEIVE_SMS,
        }, 10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                if (hasAllPermissionsGranted(grantResults)) {

                    // Routing depends only on which keys exist, not on their values;
                    // checkSharedPrefs uses contains.
                    if (myPref.checkSharedPrefs("uniqueCode")){
                        Log.d("veer",myPref.getuniqueCode());
                        Log.d("veer",myPref.getLogoUrl());
                        Log.d("veer",myPref.getMobile()+"mobile");
                        Log.d("veer",""+myPref.checkSharedPrefs("user_pin"));
                        Log.d("veer",myPref.getServerUrl());
                        // "!x==true" parses as "(!x)==true", so this branch runs when no mobile
                        // number has been saved.
                        if(!myPref.checkSharedPrefs("mobile")==true){
                            Intent a = new Intent(getApplicationContext(),LoginActivity.class);
                            startActivity(a);
                            finish();
                        }
                        else if(!myPref.checkSharedPrefs("user_pin")==true){
                            Intent a = new Intent(getApplicationContext(),PinActivity.class);
                            startActivity(a);
                            finish();
                        }
                        else if(myPref.checkSharedPrefs("uniqueToken")==true){
                            Intent c = new Intent(getApplicationContext(),PinActivity.class);
                            startActivity(c);
                            finish();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Access Permissions Denied... ",  Toast.LENGTH_LONG).show();
                    // Exit closes the activity. Retry calls getAllPermissions again, which loops
                    // back into this callback.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("Error..");
                    builder.setMessage("You have to accept all Permissions to continue this app");
                    builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            getAllPermissions();
                        }
                    });
                    final AlertDialog fAlertDialog = builder.create();
                    fAlertDialog.show();
                }
                break;
            // Other request codes go to the superclass, which can pass them on to fragments.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns false at the first denied result. An empty array returns true, so a request that
     * comes back with no results counts as fully granted.
     */
    public boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Whether the code passes is decided entirely by MyValidator.isSix on the entry field.
     */
    private boolean validateFields() {

        return
                MyValidator.isSix(etUniqueCode);
    }

    private void loadSubmit() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validateFields()){
                    // Resetting the counter makes every click start the chain again from
                    // Config.JSON_URL.
                    serverreqcounter=0;
                    Uniquecode();
                }
            }
        });
    }

    /**
     * Resolves the host of Config.TEMP_URL through DNS and points Config.JSON_URL at the raw
     * address. Any failure, including a bad URL or a failed lookup, is only shown as a toast, and
     * Config.JSON_URL keeps its old value.
     */
    private void urltoip() {
        try {
            String url = Config.TEMP_URL.toString();
            URL zServer = new URL(url);
            InetAddress zIADDR = InetAddress.getByName(zServer.getHost());
            ip=zIADDR.toString();
            ip=ip.substring(ip.indexOf("/")+1,ip.length());
            Config.JSON_URL="http://"+ip+"/api/Mrch.asmx/";
            Toast.makeText(getApplicationContext(),"1"+ip,Toast.LENGTH_LONG).show();
            System.out.println(Config.JSON_URL.toString()+"-NEW URL-1");
        }
        catch (Exception ex){
            Toast.makeText(getApplicationContext(),"0"+ex.getMessage(),Toast.LENGTH_LONG).show();
            System.out.println(Config.JSON_URL.toString()+"-NEW URL-4");
            Log.d("veer","Try Again..."+ex.getMessage());
        }
        Log.d("veer",myPref.getLogoUrl());
        Log.d("veer",myPref.getMobile()+"mobile");
        Log.d("veer",""+myPref.checkSharedPrefs("user_pin"));


    }

    /**
     * Each call uses the next base URL. The response and error callbacks call this method again,
     * so one click can send up to four requests one after another before the customer-care toast
     * appears.
     */
    private void Uniquecode() {
        serverreqcounter++;
        Log.d("veer","serverreqcounter"+serverreqcounter);
        // Starts from Config.JSON_URL, which a previous success, urltoip or getip may already have
        // changed.
        String uri=Config.JSON_URL;
        if (serverreqcounter==1){
            uri=Config.JSON_URL;
        }
        if (serverreqcounter==2){
            uri=Config.BASE_URL;
        }
        if (serverreqcounter==3){
            uri=Config.NEW_URL;
        }
        // The else binds only to this test, so counts 1 to 3 also reach the request below.
        if (serverreqcounter==4){
            uri=Config.TEMP_URL;
        }
        else if (serverreqcounter>4){
            Toast.makeText(getApplicationContext(),"Server Problem Please call Customer Care..", Toast.LENGTH_LONG).show();
            return;
        }
        Log.d("veer","Called Url"+uri);
        // Each attempt shows its own dialog. The callbacks dismiss the dialog of their own attempt
        // after starting the next one.
        final ProgressDialog loading = ProgressDialog.show(this, "Authenticate", "Please Wait..", true);
        loading.setCancelable(true);

        // The endpoint is the base plus "UniqueCode", so the base must end in a slash, as the
        // ".../api/Mrch.asmx/" form written elsewhere does.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uri+"UniqueCode",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        loading.dismiss();
                        Log.d("veer",""+response);

                        //converting response to json object
                        try {
                            // The body must be a JSON array. A single object or plain text throws
                            // JSONException, which triggers the next URL.
                            JSONArray resultArray = new JSONArray(response.trim());
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject jsonobject = resultArray.getJSONObject(i);
                                if (jsonobject.has("Result")) {
                                    // A "Result" entry is a server message, not a transport
                                    // failure, so the counter jumps past 4 to block further
                                    // attempts.
                                    serverreqcounter=5;
                                    Toast.makeText(getApplicationContext(),jsonobject.getString("Result") + "", Toast.LENGTH_LONG).show();
                                }else {
                                    if (jsonobject.getString("Status").equalsIgnoreCase("True")) {
                                        String logourl = jsonobject.getString("Logo");
                                        // The URL sent by the server replaces the shared base and
                                        // is also saved, so later screens use it.
                                        Config.JSON_URL = jsonobject.getString("URL");
                                        myPref.setLogoUrl(logourl);
                                        myPref.setUniqueCode(etUniqueCode.getText().toString());
                                        myPref.setServerUrl(Config.JSON_URL.toString());

                                        Log.d("veer logo",myPref.getLogoUrl());
                                        Log.d("veer server",myPref.getServerUrl());
                                        Log.d("veer server",myPref.getuniqueCode());
                                        Intent a = new Intent(getApplicationContext(), LoginActivity.class);
                                        startActivity(a);
                                        finish();
                                    } else {
                                        // When Status is not "True", the server's OutputData text
                                        // is shown and the field is marked invalid. The counter is
                                        // not changed, but no further request is sent.
                                        Toast.makeText(getApplicationContext(), jsonobject.getString("OutputData") + "", Toast.LENGTH_LONG).show();
                                        etUniqueCode.setError("Invalid input");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that cannot be parsed is treated like an unreachable server
                            // and the next base URL is tried.
                            Uniquecode();
                            loading.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any Volley error, including the 30-second timeout, moves on to the next
                        // base URL.
                        Uniquecode();
                        Toast.makeText(getApplicationContext(),"Network Congection Please Retry..", Toast.LENGTH_LONG).show();
                        loading.dismiss();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueCode",etUniqueCode.getText().toString());
                return params;
            }
        };

        // A 30-second timeout with zero Volley retries means failover is driven only by
        // serverreqcounter, and each URL is tried once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A new request queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplication());
        requestQueue.add(stringRequest);
    }

    /**
     * Looks up the host of url through ip-api.com's JSON endpoint and, on success, sets
     * Config.JSON_URL to that IP address. Nothing is requested if getDomainName returns null or an
     * empty string.
     */
    public void getip(String url){
        String newurl="http://ip-api.com/json/";
        String hostname=getDomainName(url);
        Log.d("veer","Calling New Url1"+hostname);
        System.out.println("Calling New Url1"+hostname);
        if (hostname!=null){
            if (!hostname.isEmpty()){
                hostname=hostname.toString();
            }else return;
        }else return;
        // The whole authority is appended, so a port in url becomes part of the lookup path.
        newurl=newurl+hostname;
        Log.d("veer","Calling New Url2"+newurl);
        System.out.println("Calling New Url2"+newurl);
        final ProgressDialog loadingip = ProgressDialog.show(this, "Conecting to Server", "Please Wait..", true);
        loadingip.setCancelable(true);

        StringRequest stringRequest2 = new StringRequest(Request.Method.GET, newurl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        loadingip.dismiss();
                        //converting response to json object
                        Log.d("veer",response);

                        // The service returns a single object; wrapping it in brackets lets it be
                        // parsed as a one-element array.
                        response="["+response.trim()+"]";
                        System.out.println("Responce"+response);
                        try {
                            JSONArray resultArray = new JSONArray(response.trim());
                            for (int i = 0; i < resultArray.length(); i++) {
                                final JSONObject jsonobject = resultArray.getJSONObject(i);
                                if (jsonobject.getString("status").equalsIgnoreCase("success")) {
                                    // This local ip shadows the field, so the field keeps any
                                    // value urltoip stored.
                                    String ip = jsonobject.getString("query");
                                    if (ip!=null && !ip.isEmpty()){
                                        Config.JSON_URL="http://"+ip.toString()+"/api/Mrch.asmx/";
                                    }
                                    System.out.println("Config.JSON_URL"+Config.JSON_URL);
                                    Log.d("veer","Config.JSON_URL"+Config.JSON_URL);

                                }else {

                                    // On a failed lookup the service's "query" echo is shown, and
                                    // Config.JSON_URL is left unchanged.
                                    Toast.makeText(getApplicationContext(),jsonobject.getString("query")+"", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("veer err",""+e.getMessage());

                            loadingip.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getApplicationContext(),"Network Error Occure", Toast.LENGTH_LONG).show();
                        loadingip.dismiss();
                    }

                }
        )
        {
        };

        // As in Uniquecode, one attempt with a 30-second timeout; an error only shows a toast.
        stringRequest2.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue2 = Volley.newRequestQueue(getApplication());
        requestQueue2.add(stringRequest2);

    }

}
