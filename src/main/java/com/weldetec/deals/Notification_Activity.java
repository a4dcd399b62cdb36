/*
 * Shows stored notifications as a list that scrolls to the newest row. onCreate sets the shared
 * flag ProjectConfig.ActivNotificationTab to "YES", sets the notification flag to "1" in the
 * database, and loads the rows by date into a static adapter; onDestroy sets the flag back to
 * "NO". A static main-thread Handler lets code on other threads post UI work through runOnUI.
 */
package com.weldetec.deals;

import adapters.Notification_Adaptor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import classes.MyNotification;

import config.ProjectConfig;

import database.NotificationTable;
import database.SQLiteAdapter;

import java.util.ArrayList;

public class Notification_Activity extends ActionBarActivity {

	  
	/**
	 * Static, so it can be reached without an activity reference; each onCreate replaces it with a
	 * new adapter.
	 */
	public static Notification_Adaptor NotificationAdapter;
	 ListView listView1;
	 MyNotification myNotification;
	 SQLiteAdapter dbhelper;
	 Toolbar toolbar;
	 public static Handler UIHandler;
			

	 static {
			// Created when the class loads and bound to the main looper, so runnables posted from
			// any thread run on the UI thread.
			UIHandler = new Handler(Looper.getMainLooper());			
			System.out.println("in Ui Handler");
		 }
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.view_notification);
	        ProjectConfig.ActivNotificationTab="YES";

	        toolbar = (Toolbar) findViewById(R.id.app_action_bar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        
			listView1=(ListView) findViewById(R.id.listView1);
			// Always-scroll transcript mode keeps the list at the bottom whenever rows are added.
			listView1.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			
			NotificationAdapter=new Notification_Adaptor (Notification_Activity.this, R.layout.notification_row);
			
			listView1.setAdapter(NotificationAdapter);
			
			NotificationAdapter.setNotifyOnChange(true);
			NotificationAdapter.notifyDataSetChanged();
			
			dbhelper=new SQLiteAdapter(getApplicationContext());
			
			// The flag update and the read use separate open/close pairs, with the write finishing
			// before the rows are loaded.
			dbhelper.openToWrite();
			dbhelper.update_notificationflag("1");
			dbhelper.close();
			
			dbhelper.openToRead();
	    	ArrayList<NotificationTable> noticelist = dbhelper.retrieveAllNotificationbydate();
	    	for(int i=0;i<noticelist.size();i++)
	    	{
	    		String notice=noticelist.get(i).getNotice();
	    		String date=noticelist.get(i).getDate();
	    		long id=noticelist.get(i).getId();
	    		System.out.println("### notice:"+notice);
	    	
	    		addToMessage(id,notice,date);
				
	    		
	    		
	        }
	    	dbhelper.close();
			
			
			// onCreate already runs on the UI thread, so this runnable executes at once instead of
			// being queued.
			runOnUiThread(new Runnable() {
								
				public void run() {
					System.out.println("### run on ui call:");
					NotificationAdapter.notifyDataSetChanged();
				}});
			
			// Selecting the position equal to the row count scrolls the list to its end.
			listView1.setSelection(NotificationAdapter.getCount());
	  }
	 private void addToMessage(long id,String notice, String date) {
		 
		 myNotification = new MyNotification(id,notice,date);
		 NotificationAdapter.add(myNotification);

		}
	 public static void runOnUI(Runnable runnable) {
		 
			
			UIHandler.post(runnable);
	 }
	
	 @Override public void onDestroy() { 
		  
		 System.out.println("##  ProjectConfig.ActivBrandChannel:"+ProjectConfig.ActivNotificationTab);
		 ProjectConfig.ActivNotificationTab="NO";
		  super.onDestroy();

	   }
	 @Override
	public void onResume() {
		super.onResume();
	}
	
	
}
