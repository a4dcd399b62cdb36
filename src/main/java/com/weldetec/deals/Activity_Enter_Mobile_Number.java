/*
 * Handles sign-up: it checks the local database for an existing user, collects a name and mobile
 * number, and asks a server to send a numeric verification code by SMS before opening the
 * verification screen. A separate chain posts the user's details, then pairs the returned user id
 * with the GCM registration id, and stores the user locally before opening the home screen. The
 * Volley requests run asynchronously and share the fields name, str_mobilenumber, r_number, regid,
 * USERID and pDialog. Each listener reads these fields when its response arrives, not when its
 * request was built.
 */
package com.weldetec.deals;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import config.CustomRequest;
import config.ProjectConfig;

import database.SQLiteAdapter;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Enter_Mobile_Number extends ActionBarActivity {
    Toolbar toolbar;
    EditText edt_name,edt_mobilenumber;
    ImageView back_button;
    private ProgressDialog pDialog;
    GoogleCloudMessaging gcm;
    AsyncTask<Void, Void, Void> mRegisterTask;
    Button btn_next;
    String str_mobilenumber;
    /**
     * Verification code made in the click handler, always between 1000 and 4999, so it always has
     * four digits.
     */
    int r_number;
    private static final int REAUTH_ACTIVITY_CODE = 100;
    private static final String TAG = "SelectionFragment";
    /**
     * "No Reg" marks that GCM registration has not succeeded yet; the GCM success listener checks
     * for this exact text.
     */
    String regid="No Reg";
    String IMEI_Number,USERID;
    ProgressDialog progressDialog;
    /**
     * Only name is set in the shown code, from the name box on each click; all four values are
     * sent to the server and stored locally as they stand.
     */
    String name,emailid,imageurl,logintype;
    SQLiteAdapter dbhelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_number);
        // Counts stored users with a read-only open that is closed straight away, so the adapter
        // is not left open.
        dbhelper = new SQLiteAdapter(getApplicationContext());
        dbhelper.openToRead();
        int usercount=dbhelper.Get_Total_User();
        dbhelper.close();

        // A stored user skips sign-up and opens the chat screen. finish() only schedules closing,
        // so the rest of onCreate still runs for this instance.
        if(usercount>0)
        {
            finish();
            Intent i = new Intent(getApplicationContext(),Personal_Chat_Activity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("id","WeldeTec");
            startActivity(i);
        }
        // Starts GCM registration in the background at once, so regid has time to be filled before
        // the registration chain reads it.
        getRegId();
        dbhelper = new SQLiteAdapter(getApplicationContext());

        System.out.println("## name:"+name);
        System.out.println("## emailid:"+emailid);
        System.out.println("## imageurl:"+imageurl);
        edt_mobilenumber = (EditText) findViewById(R.id.edt_mobilenumber);
        edt_name= (EditText) findViewById(R.id.edt_name);
        btn_next= (Button) findViewById(R.id.btn_next);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                str_mobilenumber = edt_mobilenumber.getText().toString();
                SecureRandom random = new SecureRandom();
                // nextInt(4000) returns 0 to 3999, and adding 1000 shifts the range. For example,
                // a draw of 2345 gives code 3345.
                r_number = random.nextInt(4000) + 1000;
                name=edt_name.getText().toString();
                // Name is checked before the number, so only one toast shows per click even when
                // both boxes are empty.
                if(name.equals(""))
                {
                    Toast.makeText(getApplicationContext(),"Please Enter Name",Toast.LENGTH_SHORT).show();
                }
                else {
                    if (str_mobilenumber.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please Enter Mobile Number", Toast.LENGTH_SHORT).show();
                    } else {
                        // Stores the number with an international dialling prefix in shared
                        // config. The raw number without the prefix is what is sent to the code
                        // server.
                        ProjectConfig.SMSMOBILE = "+91" + str_mobilenumber;
                        System.out.println("## name:"+name);
                        System.out.println("## emailid:"+emailid);
                        System.out.println("## imageurl:"+imageurl);
                        // Only reached when both boxes have text.
                        makeJsonObjReqSendCode();

                    }
                }
            }
        });


    }

    /**
     * divideMessage splits text longer than one SMS into parts, and the parts go out as one
     * multipart message with no sent or delivery callbacks. Any failure is printed and swallowed,
     * so callers get no signal.
     */
    public static void sendsms(String address,String msgContent)
    {
        try
        {
            SmsManager sms = SmsManager.getDefault();
            ArrayList<String> smsString=sms.divideMessage(msgContent);
            sms.sendMultipartTextMessage(address, null, smsString, null, null);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Runs gcm.register off the main thread, because that call blocks on the network. The result
     * is written to regid and ProjectConfig.GCMIID rather than returned to the caller.
     */
    public void getRegId() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // Gets the GCM instance only once and keeps it for later calls.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    regid = gcm.register("YOUR_GCM_SENDER_ID");
                    // Copies the id into shared config so other screens can read it without this
                    // activity.
                    ProjectConfig.GCMIID=regid;
                    msg = "## Device registered, registration ID=" + regid;
                    Log.i("GCM", msg);

                } catch (IOException ex) {
                    // On IOException regid keeps its earlier value, which is "No Reg" if no
                    // attempt has succeeded.
                    msg = "## Error :" + ex.getMessage();

                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i("Register Id",""+regid);

            }
        }.execute(null, null, null);
    }
    /**
     * Shows a modal, non-cancellable dialog that stays up through both requests of the chain. It
     * is dismissed by the shared error listener, a non-success result, or the GCM success
     * listener.
     */
    private void makeJsonObjReqRegister() {
        pDialog = new ProgressDialog(Activity_Enter_Mobile_Number.this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        JSONObject RegisterUSER_sendData = new JSONObject();
        // The new registration runs asynchronously, so the payload sent later uses whatever regid
        // holds when makeJsonObjReqRegisterGCM runs.
        getRegId();

        Date date = new Date();
        // Day-month-year with a 12-hour clock and an AM/PM marker, in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy h:mm:ss a");
        String formattedDate = sdf.format(date);
        TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        IMEI_Number = telephonyManager.getDeviceId();

        try {

            RegisterUSER_sendData.put("result", "success");
            RegisterUSER_sendData.put("name" , name);
            RegisterUSER_sendData.put("emailid" , emailid);
            RegisterUSER_sendData.put("mobilenumber" , str_mobilenumber);
            RegisterUSER_sendData.put("imageurl" , imageurl);
            RegisterUSER_sendData.put("street" , "");
            RegisterUSER_sendData.put("city" , "");
            RegisterUSER_sendData.put("pincode" , "");
            RegisterUSER_sendData.put("state" , "");
            RegisterUSER_sendData.put("imei_number" , IMEI_Number);
            RegisterUSER_sendData.put("date",formattedDate);

        } catch (Exception e) {
        }
        // The whole JSON object travels as one form field named JsonData, not as a JSON request
        // body.
        Map<String, String> params = new HashMap<String, String>();
        params.put("JsonData", RegisterUSER_sendData.toString());
        System.out.println("## JsonData:" + RegisterUSER_sendData.toString());
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, ProjectConfig.REGISTER_USER, params,
                createRequestSuccessListener(), createRequestErrorListener());

        queue.add(jsObjRequest);
    }
    /**
     * Shared by both registration requests. It only logs and dismisses the dialog, so the user
     * stays on this screen.
     */
    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("##", "##" + error.toString());
                if (pDialog.isShowing())
                    pDialog.dismiss();

            }
        };
    }
    /**
     * On "success" it saves the server's userId into USERID and chains the GCM request, leaving
     * the dialog open. Any other result or a parse error closes the dialog.
     */
    private Response.Listener<JSONObject> createRequestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("##", "##" + response.toString());
                try {
                    String RegisterUSER_success = response.getString("result");
                    if (RegisterUSER_success.equals("success")) {
                        USERID=response.getString("userId");
                        makeJsonObjReqRegisterGCM();
                    } else if (pDialog.isShowing())
                        pDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                }
            }
        };
    }
    /**
     * Must run after USERID is set by the register success listener. It pairs that id with the
     * current regid using the same JsonData wrapping.
     */
    private void makeJsonObjReqRegisterGCM() {
        JSONObject RegisterGCM_sendData = new JSONObject();
        TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        IMEI_Number = telephonyManager.getDeviceId();

        try {

            RegisterGCM_sendData.put("result", "success");
            RegisterGCM_sendData.put("userid", USERID);
            RegisterGCM_sendData.put("gcmid", regid);

        } catch (Exception e) {
        }
        System.out.println("### USERID In Enter:" + USERID);
        System.out.println("### regid In Enter:" + regid);

        System.out.println("### RegisterGCM_sendData In Enter:" + RegisterGCM_sendData.toString());
        Map<String, String> params = new HashMap<String, String>();
        params.put("JsonData", RegisterGCM_sendData.toString());
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, ProjectConfig.REGISTER_GCM, params,
                createRequestSuccessListenerRegisterGCM(), createRequestErrorListener());
        queue.add(jsObjRequest);
    }

    private Response.Listener<JSONObject> createRequestSuccessListenerRegisterGCM() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is closed first, so every outcome below, including a parse error,
                // leaves no dialog showing.
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Log.i("##", "##" + response.toString());
                try {
                    String RegisterGCM_success = response.getString("result");

                    if (RegisterGCM_success.equals("success")) {
                        // Even when the server reports success, a regid still at "No Reg" is shown
                        // as a failure and the user stays here.
                        if(regid.equals("No Reg"))
                        {
                            Toast.makeText(getApplicationContext(),"Register Failure ",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),"Register successfully",Toast.LENGTH_SHORT).show();

                            dbhelper.openToRead();
                            int totaluser=dbhelper.Get_Total_User();
                            dbhelper.close();

                            // Inserts only when the table is empty, so a repeated success does not
                            // add a second user; the row is always written with id 1.
                            if(totaluser==0) {
                                dbhelper.openToWrite();
                                dbhelper.insertUser(1, name, emailid, str_mobilenumber, imageurl, "", "", "", "", USERID, "");
                                dbhelper.close();
                            }

                            // Closes sign-up before opening home, so Back from home does not
                            // return here.
                            finish();
                            Intent homeIntent = new Intent(getApplicationContext(), Activity_Home.class);
                            startActivity(homeIntent);
                            Toast.makeText(getApplicationContext(),"Register success",Toast.LENGTH_SHORT).show();

                        }

                    }
                    else if(RegisterGCM_success.equals("Failure"))
                    {
                        Toast.makeText(getApplicationContext(),"Register Failure",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
    /**
     * Builds a form POST carrying the SMS account credentials from config, a fixed sender name,
     * the raw number and the message text. The dialog is stored in pDialog for the listeners to
     * close.
     */
    private void makeJsonObjReqSendCode() {
        pDialog = new ProgressDialog(Activity_Enter_Mobile_Number.this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", ProjectConfig.SMS_USERNAME);
        params.put("password", ProjectConfig.SMS_PASSWORD);
        params.put("sendername", "JobCht");
        params.put("mobileno",str_mobilenumber);
        // Embeds the r_number from the same click, so the code sent matches the one passed to the
        // verification screen.
        params.put("message", "Your JobChat verification code is "+r_number);

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, ProjectConfig.Verify, params,
                createRequestSuccessListenercode(), createRequestErrorListenercode());

        queue.add(jsObjRequest);
    }
    /**
     * On a parsed response it only closes the dialog and logs, and it leaves the user on this
     * screen.
     */
    private Response.Listener<JSONObject> createRequestSuccessListenercode() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Log.i("##", "##" + response.toString());
            }
        };
    }
    /**
     * This is the only shown path that opens the verification screen, and it runs when the request
     * ends in a Volley error.
     */
    private Response.ErrorListener createRequestErrorListenercode() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("##", "##" + error.toString());
                if (pDialog.isShowing())
                    pDialog.dismiss();
                // Continue to the code verification screen
                finish();
                Intent i = new Intent(getApplicationContext(),Activity_Verify_MobileNumber.class);
                // The code is passed as a string so the next screen can compare it with typed
                // text. The number is passed without the dialling prefix.
                i.putExtra("code",""+r_number);
                i.putExtra("name",name);
                i.putExtra("str_mobilenumber",str_mobilenumber);
                startActivity(i);
            }
        };
    }

}
