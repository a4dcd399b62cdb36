/*
 * Verifies a phone number against a code passed in by the launching screen, then registers the
 * user in two chained server steps. The Continue button compares the typed text with r_number. On
 * a match, a POST to REGISTER_USER returns a userId, and its success listener starts a second POST
 * to REGISTER_GCM carrying the push ID held in ProjectConfig.GCMIID. Only when both steps report
 * success is a local user row written (if none exists) and the chat screen opened. The Resend
 * button replaces r_number and asks the SMS endpoint to deliver the new value, so the earlier code
 * stops matching.
 */
package com.weldetec.deals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request.Method;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Verify_MobileNumber extends ActionBarActivity {
	ImageView back_button;
	Button btn_continue,btn_resend;
	SQLiteAdapter dbhelper;
	EditText edt_code;
	NetworkUtils networkUtils;
	/**
	 * r_number holds the expected code: first the "code" extra, then whatever the latest Resend
	 * generated; Continue always compares against its current value.
	 */
	String r_number,str_mobilenumber;
	GoogleCloudMessaging gcm;
	/**
	 * Starts as "No Reg"; the GCM success path copies ProjectConfig.GCMIID into it and treats that
	 * same text as meaning no push registration exists.
	 */
	String regid="No Reg";
	/**
	 * USERID is set only from the REGISTER_USER reply and must be present before
	 * makeJsonObjReqRegisterGCM builds its request.
	 */
	String name,IMEI_Number,emailid="",USERID,imageurl;
	Toolbar toolbar;
	/**
	 * One dialog field serves every request: each request method assigns a new dialog here, and
	 * the listeners read this field when the reply arrives, so they close whichever dialog was
	 * created last.
	 */
	private ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_varify_number);
		
		dbhelper = new SQLiteAdapter(getApplicationContext());
		
		Intent i=getIntent();
		// The launching intent supplies the expected code, the display name and the phone number
		// as extras.
		r_number=i.getExtras().getString("code");
		name=i.getExtras().getString("name");
		str_mobilenumber=i.getExtras().getString("str_mobilenumber");
		// The number is also published in the static ProjectConfig.SMSMOBILE, which is visible
		// outside this activity.
		ProjectConfig.SMSMOBILE=str_mobilenumber;
		
		networkUtils=new NetworkUtils();
		
		System.out.println("## ProjectConfig.GCMIID:"+ProjectConfig.GCMIID);
		edt_code=(EditText)findViewById(R.id.editText2);
		btn_continue=(Button)findViewById(R.id.button2);
		btn_continue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String entercode=edt_code.getText().toString();
				System.out.println("## ProjectConfig.GCMIID:"+ProjectConfig.GCMIID);
				// Exact string comparison with no trimming, so typing "1234 " against code "1234"
				// fails and shows the mismatch dialog.
				if(entercode.equals(r_number))
				{
					makeJsonObjReqRegister();
				}else
				{
					alert();
				}
			}
		});
		
		btn_resend=(Button)findViewById(R.id.button1);
		btn_resend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// new four-digit verification code
				Random generator = new SecureRandom(); 
				 // nextInt(4000) yields 0 to 3999, so adding 1000 gives 1000 to 4999; for example
				 // a draw of 2345 becomes code 3345.
				 int randomIndex = generator.nextInt(4000) + 1000; 
				// Replacing r_number before sending means the intent's code, or any earlier
				// resend, no longer passes the Continue check.
				r_number=randomIndex+"";
				System.out.println("## ProjectConfig.GCMIID:"+ProjectConfig.GCMIID);
				makeJsonObjReqSendCode();
			}
		});
		
		
		
		
	}
	
	/**
	 * Fetches a push registration ID on a background thread, because the register call blocks on
	 * the network; the result is stored in regid, and an IOException leaves regid unchanged and
	 * only fills the log message.
	 */
	public void getRegId(){
	    new AsyncTask<Void, Void, String>() {
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            

	        }

	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
	            try {
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
	                }
	                regid = gcm.register("YOUR_GCM_SENDER_ID");
	                msg = "## Device registered, registration ID=" + regid;
	                Log.i("GCM", msg);

	            } catch (IOException ex) {
	                msg = "Error :" + ex.getMessage();
	            }
	            return msg;
	        }

	        @Override
	        protected void onPostExecute(String msg) {
	        	
	            Log.i("Register Id", "" + regid);
	            
	        }
	    }.execute(null, null, null);
	}
	
	
	
	///////////////////////////////////Register With WeldeTec Server/////////////////////
	private void makeJsonObjReqRegister()
	  { 

	      // Non-cancelable, so the user cannot close it while registration runs; it stays up
	      // through both requests and is closed only by the listeners.
	      pDialog = new ProgressDialog(Activity_Verify_MobileNumber.this);
	      pDialog.setMessage("Please wait...");
	      pDialog.setCancelable(false);
	      pDialog.show();
		  
		  Date date = new Date();
		  // Formats as day-month-year followed by a 12-hour time with an AM/PM marker, using the
		  // device's default locale and time zone.
		  SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy h:mm:ss a");   
		
		  String formattedDate = sdf.format(date);
		  
			TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			 IMEI_Number = tm.getDeviceId();
			// getEmail returns null when the device has no Google account; the ""+ prefix below
			// then sends the text "null".
			emailid=getEmail(getApplicationContext());
			
			JSONObject RegisterUSER_sendData= new JSONObject();
			
			// An exception while filling the object is caught and ignored, and whatever keys were
			// added before it are still sent.
			try {
				RegisterUSER_sendData.put("result","success");
				RegisterUSER_sendData.put("name", name);
				RegisterUSER_sendData.put("emailid", ""+emailid);
				RegisterUSER_sendData.put("mobilenumber", str_mobilenumber);
				RegisterUSER_sendData.put("street","");
			
				RegisterUSER_sendData.put("city", "");
				RegisterUSER_sendData.put("pincode", "");
				RegisterUSER_sendData.put("state", "");
				RegisterUSER_sendData.put("imei_number", IMEI_Number);
				RegisterUSER_sendData.put("dateofbirth","");
				RegisterUSER_sendData.put("date", formattedDate);
			}catch (Exception e) {
			}
			
			Map<String, String> params = new HashMap<String, String>();
		    // The whole JSON object travels as the string value of the single parameter JsonData.
		    params.put("JsonData", RegisterUSER_sendData.toString());
		    
		    System.out.println("## JsonData:"+RegisterUSER_sendData.toString());
		    
		    // The reply goes to createRequestSuccessListener, and network failures go to
		    // createRequestErrorListener; Volley delivers both on the main thread.
		    RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
		    CustomRequest jsObjRequest = new CustomRequest(Method.POST,
		      ProjectConfig.REGISTER_USER, params,createRequestSuccessListener(), createRequestErrorListener());
		    requestQueue.add(jsObjRequest);

	  }

	 /**
	  * Shared by both register requests; it only logs and closes the progress dialog, leaving the
	  * user on this screen to press Continue again.
	  */
	 private Response.ErrorListener createRequestErrorListener()
		{
		  return new Response.ErrorListener() {
			  public void onErrorResponse(VolleyError error) {
				 
				Log.i("##", "##" + error.toString());
				
				if (pDialog.isShowing())
	                pDialog.dismiss();
				  
			  }
			};
		  
		}
	   /**
	    * On result "success" the dialog is left open and the GCM step starts with the returned
	    * userId; any other result closes the dialog and ends the flow, and so does a reply missing
	    * "result" or "userId", because getString then throws JSONException.
	    */
	   private Response.Listener<JSONObject> createRequestSuccessListener() {
	        return new Response.Listener<JSONObject>() {
	          public void onResponse(JSONObject response) {
	          	
	            try {
	            	Log.i("##", "##" + response.toString());
	            	   
	            	 String msg_res = response.getString("result");
				 
				  if(msg_res.equals("success"))
				  {
					
					  USERID=response.getString("userId");
					  
					  makeJsonObjReqRegisterGCM();
				  }
				  else if (pDialog.isShowing())
					  pDialog.dismiss();
				  
	            } catch (JSONException e) {
	              e.printStackTrace();
	              if (pDialog.isShowing())
	                  pDialog.dismiss();
	            }
	          }
	        };
	    }
	   
	   
	   ////////////////////////////////Register GCMID With Server/////////////////////////////////
	   private void makeJsonObjReqRegisterGCM()
		  { 

				// The device ID is read again here, but only USERID and the push ID go into this
				// request.
				TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				 IMEI_Number = tm.getDeviceId();
				
				
				JSONObject RegisterGCM_sendData= new JSONObject();
				
				try {
					RegisterGCM_sendData.put("result","success");
					RegisterGCM_sendData.put("userid", USERID);
					// The ""+ prefix turns a null GCMIID into the text "null" rather than omitting
					// the key.
					RegisterGCM_sendData.put("gcmid", ""+ProjectConfig.GCMIID);
		
				}catch (Exception e) {
				}
				
				
				
				System.out.println("### USERID In Enter:"+USERID);
				System.out.println("### regid In Enter:"+ProjectConfig.GCMIID);
				System.out.println("### RegisterGCM_sendData In Enter:"+RegisterGCM_sendData.toString());
				
				Map<String, String> params = new HashMap<String, String>();
			    params.put("JsonData", RegisterGCM_sendData.toString());
			    
			   
			    
			    RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
			    CustomRequest jsObjRequest = new CustomRequest(Method.POST,
			      ProjectConfig.REGISTER_GCM, params,createRequestSuccessListenerRegisterGCM(), createRequestErrorListener());
			    requestQueue.add(jsObjRequest);

		  }
	   
	   
	   /**
	    * Closes the dialog first, so every outcome of this last step ends the wait. On "success",
	    * comparing GCMIID with "No Reg" decides between a failure toast and completion. A
	    * "Failure" result shows a toast, and any other result string changes nothing visible.
	    */
	   private Response.Listener<JSONObject> createRequestSuccessListenerRegisterGCM() {
	        return new Response.Listener<JSONObject>() {
	          public void onResponse(JSONObject response) {
	            try {

	            	if (pDialog.isShowing())
		                pDialog.dismiss();
	            	
	            	Log.i("##", "##" + response.toString());
	            	 String RegisterGCM_success = response.getString("result");
				 
				  if(RegisterGCM_success.equals("success"))
				  {
							regid=ProjectConfig.GCMIID;
						
						
							if(regid.equals("No Reg"))
							{
								Toast.makeText(getApplicationContext(), "Register Failure ", Toast.LENGTH_SHORT).show();
							}else
							{
								Toast.makeText(getApplicationContext(), "Register successfully", Toast.LENGTH_SHORT).show();
								// Counts users and closes before reopening for write, so a row is
								// inserted only into an empty table and a repeated verification
								// does not add a second user.
								dbhelper.openToRead();
								int totaluser=dbhelper.Get_Total_User();
								dbhelper.close();
								
								if(totaluser==0)
								{		
									dbhelper.openToWrite();
									dbhelper.insertUser(1,name, emailid, str_mobilenumber, imageurl, "", "", "", "", USERID, "");
									dbhelper.close();
								}
								// finish() only schedules this activity's end, so the
								// startActivity below still runs.
								finish();
								Intent i=new Intent(getApplicationContext(),Personal_Chat_Activity.class);
							    // Starting an activity from the application context rather than
							    // from an activity requires FLAG_ACTIVITY_NEW_TASK.
							    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    i.putExtra("id", "WeldeTec");
							    startActivity(i);
								Toast.makeText(getApplicationContext(), "Register success", Toast.LENGTH_SHORT).show();
							}
							

				  }else if(RegisterGCM_success.equals("Failure")){
					  
					  Toast.makeText(getApplicationContext(), "Register Failure", Toast.LENGTH_SHORT).show();
				  }
				 
				
				 
				  
	            } catch (JSONException e) {
	              e.printStackTrace();
	            }
	          }
	        };
	    }
	   
	   
	  ///////////////////////////////////////////Generate and Send code for Active user With Server//////////////////////////////////////////// 
	  private void makeJsonObjReqSendCode()
	  { 
		
		  // Reuses the shared dialog field, so the code listeners below close this dialog.
		  pDialog = new ProgressDialog(Activity_Verify_MobileNumber.this);
	      pDialog.setMessage("Please wait...");
	      pDialog.setCancelable(false);
	      pDialog.show();
		
		  // The SMS endpoint receives the account credentials from ProjectConfig, the phone number
		  // as mobileno, and the current r_number embedded in the message text.
		  Map<String, String> params = new HashMap<String, String>();
		 
		    params.put("username", ProjectConfig.SMS_USERNAME);
		    params.put("password", ProjectConfig.SMS_PASSWORD);
		    params.put("sendername", "JobCht");
		    params.put("mobileno", str_mobilenumber);
		    params.put("message","Your JobChat verification code is "+r_number);
		    
		    
		   
		    RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
		    CustomRequest jsObjRequest = new CustomRequest(Method.POST,
		      ProjectConfig.Verify, params,createRequestSuccessListenercode(), createRequestErrorListenercode());
		    requestQueue.add(jsObjRequest);
		
	  }
	  
	  
	  /**
	   * Any reply only closes the dialog and is logged; its content is not checked, so the flow
	   * treats the code as sent once the request returns.
	   */
	  private Response.Listener<JSONObject> createRequestSuccessListenercode() {
	        return new Response.Listener<JSONObject>() {
	          public void onResponse(JSONObject response) {
	            	if (pDialog.isShowing())
		                pDialog.dismiss();
	            	
	            	Log.i("##", "##" + response.toString());
	          }
	        };
	    }
	  
	  
	  /**
	   * Mirrors the success path: log and close. r_number has already been replaced, so the typed
	   * code must match the new value even if the SMS failed.
	   */
	  private Response.ErrorListener createRequestErrorListenercode()
		{
		  return new Response.ErrorListener() {
			  public void onErrorResponse(VolleyError error) {
				 
				Log.i("##", "##" + error.toString());
				if (pDialog.isShowing())
	                pDialog.dismiss();
				  
			  }
			};
		}
	  /**
	   * Shown on a code mismatch; its single button only closes the dialog, leaving the entered
	   * text in place to correct.
	   */
	  void alert()
	  {
		  final Dialog dialog = new Dialog(Activity_Verify_MobileNumber.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog_main);
			dialog.show();
			Button declineButton = (Button) dialog.findViewById(R.id.buttonClick);
			declineButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	
		        	dialog.dismiss();
		 			
		        }
		    });
		  
	  }
	  
	  
	  /**
	   * Returns the name of the first Google account, which is its email address, or null when the
	   * device has none.
	   */
	  static String getEmail(Context context) {
			AccountManager accountManager = AccountManager.get(context); 
			Account account = getAccount(accountManager);

			if (account == null) {
				  return null;
			} else {
				  return account.name;
			}
	}

		private static Account getAccount(AccountManager accountManager) {
				// Only accounts of type "com.google" are considered, and the first one in the
				// returned array is used when there are several.
				Account[] accounts = accountManager.getAccountsByType("com.google");
				Account account;
				if (accounts.length > 0) {
					  account = accounts[0];
				} else {
					  account = null;
				}
				return account;  
				
		}
		
}
