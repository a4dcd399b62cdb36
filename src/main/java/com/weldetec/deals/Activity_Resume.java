/*
 * Shows an editable resume form for the signed-in user, fills it from a server, and posts the
 * user's edits back. onCreate reads the user id from the local SQLite store, binds the fields and
 * their pickers, then calls makeJsonObjReqGet_Resume. That request's success listener parses the
 * reply into the str fields and then copies them into the EditTexts. The update button copies the
 * EditTexts back into the same str fields, checks four required values, and calls
 * makeJsonObjRequpdate_Resume, which opens Activity_Home when the server answers success. Both
 * requests share the str fields and pDialog, while year/month/day are shared by the date picker
 * and the load failure branch.
 */
package com.weldetec.deals;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import config.CustomRequest;
import config.ProjectConfig;

import database.SQLiteAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Resume extends ActionBarActivity {

    Toolbar toolbar;
    /**
     * Read once in onCreate and sent as "userId" in both the load and the update payloads.
     */
    String USERID;
    SQLiteAdapter dbhandle;
    /**
     * Each request builds a new dialog here, and the listeners read this field when the response
     * arrives, so they dismiss whichever dialog was created last.
     */
    private ProgressDialog pDialog;
    NetworkUtils networkUtils;
    EditText edtName, edtBirthday, edtContact, edtEmialid, edtcurrentLocation, edtPrefferdLocation, edtEducation, edtSpecilization, edtYear, edtMonths,edtIndustry,edtCompany,edtDesignation;
    Button btnupdate;

    /**
     * Staging buffer between the widgets and the JSON bodies: the load listener fills it from the
     * server reply, and the update button fills it from the widgets just before building the
     * update payload.
     */
    String strName="",strBirthday="",strContact="",strEmialid="",strcurrentLocation="",strPrefferdLocation="",strEducation="",strSpecilization="",strYear="",strMonths="",strIndustry="",strCompany="",strDesignation="";

    /**
     * year, month and day start at today's date and seed the birthday picker; month is zero-based
     * as in Calendar, which is why every display adds 1.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Request code passed to showDialog and matched in onCreateDialog to build the date picker.
     */
    static final int DATE_PICKER_ID = 1111;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume);

        toolbar = (Toolbar) findViewById(R.id.app_action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The database is opened only long enough to read the user id and is closed before any
        // network call uses USERID.
        dbhandle = new SQLiteAdapter(getApplicationContext());
        dbhandle.openToRead();
        USERID = dbhandle.getUserID();
        dbhandle.close();

        networkUtils = new NetworkUtils();

        edtName=(EditText)findViewById(R.id.edt_name);
        edtBirthday=(EditText)findViewById(R.id.edt_birthday);

        // Current Date
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // With TYPE_NULL no keyboard text can be typed, so the birthday is set only through the
        // picker. The focus listener covers the first tap, which only moves focus and does not
        // fire onClick; the click listener covers later taps while the field already has focus.
        edtBirthday.setInputType(InputType.TYPE_NULL);
        edtBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog with an id is the managed-dialog path: onCreateDialog builds the
                // picker the first time, and the activity reuses that dialog after that.
                showDialog(DATE_PICKER_ID);
            }
        });
        edtBirthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    showDialog(DATE_PICKER_ID);
                }
            }
        });


        edtContact=(EditText)findViewById(R.id.edt_contactno);
        edtEmialid=(EditText)findViewById(R.id.edt_emailid);
        edtcurrentLocation=(EditText)findViewById(R.id.edt_currentLoc);
        edtPrefferdLocation=(EditText)findViewById(R.id.edt_preferLoc);
        edtEducation=(EditText)findViewById(R.id.edt_hightEdu);
        edtSpecilization=(EditText)findViewById(R.id.edt_specilization);
        edtYear=(EditText)findViewById(R.id.edt_year);
        edtYear.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    // Focus arrives even though text entry is disabled, so the keyboard is hidden
                    // before the list dialog opens.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtYear.getWindowToken(), 0);

                    // Offers "0" to "15" as sixteen entries, so the clicked index equals the
                    // label, e.g. which=3 writes "3".
                    final ArrayList<String> yearList = new ArrayList<String>();
                    yearList.add("0");
                    yearList.add("1");
                    yearList.add("2");
                    yearList.add("3");
                    yearList.add("4");
                    yearList.add("5");
                    yearList.add("6");
                    yearList.add("7");
                    yearList.add("8");
                    yearList.add("9");
                    yearList.add("10");
                    yearList.add("11");
                    yearList.add("12");
                    yearList.add("13");
                    yearList.add("14");
                    yearList.add("15");

                    // Each row is inflated from R.layout.dorpdowntext with one string from
                    // yearList.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.dorpdowntext, yearList);

                    new AlertDialog.Builder(Activity_Resume.this)
                            .setTitle("Select Year")
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Writes the chosen label into the field, where the update
                                    // button later reads it as strYear.
                                    edtYear.setText(yearList.get(which));
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            }
        });
        // Handles taps while edtYear already has focus, when the focus listener does not fire
        // again; it builds the same list and dialog.
        edtYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> yearList = new ArrayList<String>();
                yearList.add("0");
                yearList.add("1");
                yearList.add("2");
                yearList.add("3");
                yearList.add("4");
                yearList.add("5");
                yearList.add("6");
                yearList.add("7");
                yearList.add("8");
                yearList.add("9");
                yearList.add("10");
                yearList.add("11");
                yearList.add("12");
                yearList.add("13");
                yearList.add("14");
                yearList.add("15");

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.dorpdowntext, yearList);

                new AlertDialog.Builder(Activity_Resume.this)
                        .setTitle("Select Year")
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edtYear.setText(yearList.get(which));
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();

            }
        });

        edtMonths=(EditText)findViewById(R.id.edt_months);
        edtMonths.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtMonths.getWindowToken(), 0);

                    // Offers "0" to "11", twelve entries, and the index again equals the label.
                    final ArrayList<String> monthList = new ArrayList<String>();
                    monthList.add("0");
                    monthList.add("1");
                    monthList.add("2");
                    monthList.add("3");
                    monthList.add("4");
                    monthList.add("5");
                    monthList.add("6");
                    monthList.add("7");
                    monthList.add("8");
                    monthList.add("9");
                    monthList.add("10");
                    monthList.add("11");

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.dorpdowntext, monthList);

                    new AlertDialog.Builder(Activity_Resume.this)
                            .setTitle("Select Months")
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    edtMonths.setText(monthList.get(which));
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            }
        });
        // Click path for edtMonths when it already has focus; it builds the same list and dialog
        // as the focus path.
        edtMonths.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ArrayList<String> monthList = new ArrayList<String>();
                monthList.add("0");
                monthList.add("1");
                monthList.add("2");
                monthList.add("3");
                monthList.add("4");
                monthList.add("5");
                monthList.add("6");
                monthList.add("7");
                monthList.add("8");
                monthList.add("9");
                monthList.add("10");
                monthList.add("11");

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.dorpdowntext, monthList);

                new AlertDialog.Builder(Activity_Resume.this)
                        .setTitle("Select Months")
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edtMonths.setText(monthList.get(which));
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();

            }
        });

        // Stops the keyboard from typing into the year and month fields, so they can only be
        // filled from the list dialogs or the load response.
        edtYear.setInputType(InputType.TYPE_NULL);
        edtMonths.setInputType(InputType.TYPE_NULL);

        edtIndustry=(EditText)findViewById(R.id.edt_currentIndu);
        edtCompany=(EditText)findViewById(R.id.edt_currentCompanyNAme);
        edtDesignation=(EditText)findViewById(R.id.edt_currentDesig);
        btnupdate=(Button)findViewById(R.id.btn_submit);
        btnupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // All thirteen widgets are copied before validation, because
                // makeJsonObjRequpdate_Resume reads the str fields and not the widgets.
                strName=edtName.getText().toString();
                strBirthday=edtBirthday.getText().toString();
                strContact=edtContact.getText().toString();
                strEmialid=edtEmialid.getText().toString();
                strcurrentLocation=edtcurrentLocation.getText().toString();
                strPrefferdLocation=edtPrefferdLocation.getText().toString();
                strEducation=edtEducation.getText().toString();
                strSpecilization=edtSpecilization.getText().toString();
                strYear=edtYear.getText().toString();
                strMonths=edtMonths.getText().toString();
                strIndustry=edtIndustry.getText().toString();
                strCompany=edtCompany.getText().toString();
                strDesignation=edtDesignation.getText().toString();

                // Checks name, birthday, contact and email in that order; the first empty one
                // shows its toast and no request is sent. Only an exact empty string fails, so a
                // value of just spaces passes. The other nine fields may be empty.
                if (!strName.equals(""))
                {
                    if (!strBirthday.equals(""))
                    {
                        if (!strContact.equals("")) {

                            if (!strEmialid.equals(""))
                            {
                                makeJsonObjRequpdate_Resume();

                            } else
                            {
                                Toast.makeText(getApplicationContext(), "Please Enter Emailid",Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Please Enter Contact Number",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Please Select BirthDay",Toast.LENGTH_SHORT).show();
                    }
                }else
                {
                    Toast.makeText(getApplicationContext(), "Please Enter Name",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs only after every view is bound, because the success listener writes into all
        // thirteen EditTexts.
        makeJsonObjReqGet_Resume();
    }
    // Datepicker Dialog
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Only DATE_PICKER_ID gets a dialog; any other id returns null.
        switch (id)
        {
            case DATE_PICKER_ID:
                // Seeds the picker from the current year, month and day fields, which hold today's
                // date until a date is picked.
                return new DatePickerDialog(this,pickerListener, year, month,day);
        }
        return null;
    }
    // Date picker
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener()
    {

        @Override
        public void onDateSet(DatePicker view,int selectedYear,int selectedMonth, int selectedDay)
        {
            // The selection is stored so that the load failure branch, which also formats these
            // fields, shows the picked date rather than today.
            year=selectedYear;
            month=selectedMonth;
            day=selectedDay;

            // Formats day-month-year with a trailing space, e.g. picking 5 March 1990 gives
            // selectedMonth=2 and the text "5-3-1990 ".
            edtBirthday.setText(new StringBuilder().append(day).append("-").append(month+1).append("-").append(year).append(" "));
            System.out.println("## year:"+year+" month:"+ month +" day:"+day);
        }
    };


    private void makeJsonObjReqGet_Resume()
    {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        // Any exception from put is swallowed, so the request still goes out with whatever keys
        // were added before the failure.
        JSONObject sendData=new JSONObject();
        try
        {
            sendData.put("result","success");
            sendData.put("userId",USERID);
        }catch (Exception e){}
        Map<String,String> params=new HashMap();
        // The whole JSON object travels as a string inside a single form parameter named
        // "JsonData"; the update request uses the same wrapping.
        params.put("JsonData", sendData.toString());
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        // POSTs to ProjectConfig.GETRESUMEDETAILS; the response and error handlers come from the
        // two factory methods below.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                ProjectConfig.GETRESUMEDETAILS,
                params,
                createRequestSuccessListener(),
                createRequestErrorListener());
        // Adding request to request queue
        requestQueue.add(jsObjRequest);
    }

    /**
     * On a network or server error the dialog is closed and the error logged; the form keeps
     * whatever it already shows.
     */
    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The check avoids dismissing a dialog that is no longer showing.
                if (pDialog.isShowing())
                {
                    pDialog.dismiss();
                }
                Log.i("##","##"+ error.toString());
            }
        };
    }

    private Response.Listener<JSONObject> createRequestSuccessListener()
    {
        return new Response.Listener<JSONObject>() {
            // Starts empty, so if the reply has no "result" key, getString throws, the exception
            // is caught, and neither branch below runs.
            String result="";
            @Override
            public void onResponse(JSONObject response)
            {
                if (pDialog.isShowing())
                {
                    pDialog.dismiss();
                }
                Log.i("##","##"+ response.toString());
                try
                {
                    result=response.getString("result");
                    if (result.equals("success"))
                    {
                        // Each element overwrites the same str fields, so with several entries the
                        // last one wins; an empty array leaves the fields as they were but still
                        // fills the form.
                        JSONArray jsArr=response.getJSONArray("data");

                        // A missing key in any element throws JSONException, which skips the rest
                        // of the parse. Because result is already "success", the form is still
                        // filled, mixing new values with earlier ones.
                        for (int index=0;index<jsArr.length();index++)
                        {
                            JSONObject obj=jsArr.getJSONObject(index);
                            strName=obj.getString("fullName");
                            strBirthday=obj.getString("dateOfBirth");
                            strEmialid=obj.getString("emailId");
                            strcurrentLocation=obj.getString("currentLocation");
                            strPrefferdLocation=obj.getString("prefferedLocation");
                            strEducation=obj.getString("highestEducation");
                            strContact=obj.getString("contactNumber");
                            strSpecilization=obj.getString("specialization");
                            strCompany=obj.getString("currentCompanyName");
                            strDesignation=obj.getString("currentDesignation");
                            strIndustry=obj.getString("currentIndustry");
                            String totalWorkExperience=obj.getString("totalWorkExperience");

                            System.out.println("## totalWorkExperience:"+totalWorkExperience);
                            // Expected format: "<years> <unit> <months> <unit>"; shorter text leaves the months empty
                            String[] parts = totalWorkExperience.split(" ");
                            strYear=parts[0];
                            strMonths=parts.length > 2 ? parts[2] : "";
                            System.out.println("## strYear:"+strYear);
                            System.out.println("## strMonths:"+strMonths);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try block so that a partly parsed reply still reaches the
                // widgets.
                if (result.equals("success"))
                {
                    edtName.setText(strName);
                    edtBirthday.setText(strBirthday);
                    edtContact.setText(strContact);
                    edtEmialid.setText(strEmialid);
                    edtcurrentLocation.setText(strcurrentLocation);
                    edtPrefferdLocation.setText(strPrefferdLocation);
                    edtEducation.setText(strEducation);
                    edtSpecilization.setText(strSpecilization);
                    edtYear.setText(strYear);
                    edtMonths.setText(strMonths);
                    edtIndustry.setText(strIndustry);
                    edtCompany.setText(strCompany);
                    edtDesignation.setText(strDesignation);
                } else if (result.equals("Failure"))
                {
                    Toast.makeText(getApplicationContext(),"Resume add Failure",Toast.LENGTH_SHORT).show();
                    // Fills the birthday from the year, month and day fields, which hold today's
                    // date unless a date was picked, using the same day-month-year format as the
                    // picker.
                    edtBirthday.setText(new StringBuilder().append(day).append("-").append(month+1).append("-").append(year).append(" "));
                    System.out.println("## year:"+year+" month:"+ month +" day:"+day);
                }
            }
        };
    }

    private void makeJsonObjRequpdate_Resume()
    {
        // Uses the same blocking dialog as the load; setCancelable(false) keeps it on screen until
        // a listener dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        // The body carries the thirteen form values plus userId. Work experience is sent as
        // separate yearWorkExperience and monthWorkExperience values, while the load reads one
        // combined totalWorkExperience string.
        JSONObject sendData=new JSONObject();
        try
        {
            sendData.put("result","success");
            sendData.put("fullName",strName);
            sendData.put("dateOfBirth",strBirthday);
            sendData.put("contactNumber",strContact);
            sendData.put("emailId",strEmialid);
            sendData.put("currentLocation",""+strcurrentLocation);
            sendData.put("prefferedLocation",""+strPrefferdLocation);
            sendData.put("highestEducation",""+strEducation);
            sendData.put("specialisation",strSpecilization);
            sendData.put("yearWorkExperience",strYear);
            sendData.put("monthWorkExperience",strMonths);
            sendData.put("currentCompanyName",strCompany);
            sendData.put("currentDesignation",strDesignation);
            sendData.put("currentIndustry",strIndustry);
            sendData.put("userId",USERID);


        }catch (Exception e){}
        Map<String,String> params=new HashMap();
        params.put("JsonData", sendData.toString());
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        // POSTs to ProjectConfig.UpdateUserInfo with its own listeners, so update replies never go
        // through the load parsing.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                ProjectConfig.UpdateUserInfo,
                params,
                createRequestSuccessListenerUpdateResume(),
                createRequestErrorListenerUpdateResume());
        // Adding request to request queue
        requestQueue.add(jsObjRequest);
    }

    /**
     * Logs and closes the dialog without a toast. The form keeps the user's entries, so pressing
     * the button again resends them.
     */
    private Response.ErrorListener createRequestErrorListenerUpdateResume() {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("##", "##" + error.toString());
                if (pDialog.isShowing())
                {
                    pDialog.dismiss();
                }
            }
        };
    }

    private Response.Listener<JSONObject> createRequestSuccessListenerUpdateResume()
    {
        return new Response.Listener<JSONObject>() {
            // Starts empty, so a reply without "result" triggers neither branch and the user stays
            // on the form.
            String result="";
            @Override
            public void onResponse(JSONObject response)
            {
                if (pDialog.isShowing())
                {
                    pDialog.dismiss();
                }
                Log.i("##","##"+ response.toString());
                try
                {
                    result=response.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On success it opens Activity_Home. This activity does not call finish, so it
                // stays on the back stack under the home screen.
                if (result.equals("success"))
                {
                    Toast.makeText(getApplicationContext(), "Resume add successfully", Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(getApplicationContext(),Activity_Home.class);
                    startActivity(intent);
                } else if (result.equals("Failure"))
                {
                    Toast.makeText(getApplicationContext(),"Resume add Failure",Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}
