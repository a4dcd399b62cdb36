/*
 * Builds a searchable list of chat conversations from the local SQLite store and opens the chosen
 * one in Personal_Sector_Chat_Activity. onCreate reads job-chat rows first and then all other rows
 * into sector_ChatList, shortening each stored time stamp to its time of day when it is less than
 * a whole day old. Typing in the search box filters that list into sector_ChatMatches and swaps
 * the adapter. The shared field date holds the current time, which Find_Date_timeWITHAMPM must set
 * before datediff compares a stored stamp against it.
 */
package com.weldetec.deals;

import adapters.Sector_Chat_Adaptor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import database.SQLiteAdapter;
import database.Sector;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Activity_Chat_Search extends ActionBarActivity
{
	Toolbar toolbar;
	/**
	 * Current time as text, rewritten by the Find_Date_time methods and read as the second
	 * argument of datediff.
	 */
	String date;
	TextView txt_date_time,txt_lastmsg;
	SQLiteAdapter dbhelper;
	/**
	 * Full, unfiltered list shown when the screen opens; list positions map to its indexes until a
	 * search has matched.
	 */
	ArrayList<Sector> sector_ChatList= new ArrayList<Sector>();
	ArrayList<Sector> sector_ChatMatches= new ArrayList<Sector>();
	ArrayList<String> namelist;
	ArrayList<String> imageurl;
	ListView listView1;
	ImageView imageView,imageView2;
	EditText editText;
	/**
	 * "0" while clicks should index sector_ChatList, "1" once a search has produced a match and
	 * clicks should index sector_ChatMatches.
	 */
	String SearchFlag="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_search);
		toolbar = (Toolbar) findViewById(R.id.app_action_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		txt_date_time=(TextView) findViewById(R.id.txt_date_time);
		txt_lastmsg=(TextView) findViewById(R.id.txt_lastmsg);
		namelist=new ArrayList<String>();
		imageurl=new ArrayList<String>();

		//SearchView start
		imageView=(ImageView) findViewById(R.id.imageView);

		imageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				editText.setVisibility(View.VISIBLE);
			}
		});
		imageView2=(ImageView) findViewById(R.id.imageView2);
		editText=(EditText) findViewById(R.id.editText);
		// The watcher uses listView1, which is only looked up further down, but it runs only on
		// text changes, after onCreate has finished.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				// Lower-casing both the query and each brand name makes the substring match
				// case-insensitive; an empty query matches every row.
				String searchname=s.toString().toLowerCase();

				try
				{
					// A fresh list on every keystroke, so matches never accumulate across edits.
					sector_ChatMatches=new ArrayList<Sector>();
					for (int i = 0; i <sector_ChatList.size(); i++)
					{
						String name=sector_ChatList.get(i).getBrand_name().toLowerCase();
						if (name.contains(searchname))
						{
							datediff(sector_ChatList.get(i).getDate(), date);
							sector_ChatMatches.add(new Sector(i, sector_ChatList.get(i).getBrand_name(), sector_ChatList.get(i).getBrand_logo(), sector_ChatList.get(i).getBranduid(), sector_ChatList.get(i).getDate(), sector_ChatList.get(i).getLastmsg(),sector_ChatList.get(i).getWebsite(),sector_ChatList.get(i).getPhoneNumber(),sector_ChatList.get(i).getEmailid(),sector_ChatList.get(i).getType()));
							SearchFlag="1";
						}
					}
					// Any exception in the loop, such as a null brand name, is caught below and
					// leaves the previous adapter in place.
					listView1.setAdapter(new Sector_Chat_Adaptor(getApplicationContext(),sector_ChatMatches));
				}
				catch(Exception e)
				{
					System.out.println("### e:"+e);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {




			}

			@Override
			public void afterTextChanged(Editable s) {




			}
		});
		//SearchView end

		listView1=(ListView) findViewById(R.id.listView);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {

				System.out.println("## SearchFlag:"+SearchFlag);
				try
				{
					// arg2 is the row position in whichever list the adapter currently shows, so
					// the lookup must use that same list.
					if (SearchFlag.equals("0")) {


					Intent i = new Intent(getApplicationContext(),Personal_Sector_Chat_Activity.class);
					i.putExtra("id","" + sector_ChatList.get(arg2).getBranduid());
						System.out.println("## id:"+sector_ChatList.get(arg2).getBranduid());
						startActivity(i);
				}
				else
				{
					Intent i = new Intent(getApplicationContext(),Personal_Sector_Chat_Activity.class);
					i.putExtra("id","" + sector_ChatMatches.get(arg2).getBranduid());
					System.out.println("## id:"+sector_ChatMatches.get(arg2).getBranduid());
					startActivity(i);
				}
				}
				catch (Exception e)
				{
					System.out.println("## e:"+e);
				}
			}
		});

		dbhelper =new SQLiteAdapter(getApplicationContext());
		sector_ChatList=new ArrayList<Sector>();
		/**
		 * Retrieve All Sectors From DB
		 */

		dbhelper.openToRead();

		// Job-chat rows come first, so they head the combined list ahead of the rows loaded
		// further down.
		ArrayList<Sector> sectors_list_jobchat = dbhelper.retrieveAllSectorbydateJobchat();


		String mappiflag="0";

		for(int i=0;i<sectors_list_jobchat.size();i++) {
			mappiflag="1";

			// Refreshes date to now in the same pattern datediff parses, so each row is compared
			// against the current time.
			Find_Date_timeWITHAMPM();

			// A positive whole-day difference keeps the full stored stamp; a stamp under a day
			// old, or one that fails to parse, goes to the else branch.
			if (datediff(sectors_list_jobchat.get(i).getDate(), date)>0) {
				// These two views are overwritten on each pass, ending with the last job-chat
				// row's values.
				txt_lastmsg.setText(sectors_list_jobchat.get(i).getLastmsg());
				txt_date_time.setText(sectors_list_jobchat.get(i).getDate());
				sector_ChatList.add(new Sector(i, sectors_list_jobchat.get(i).getBrand_name(), sectors_list_jobchat.get(i).getBrand_logo(), sectors_list_jobchat.get(i).getBranduid(), sectors_list_jobchat.get(i).getDate(), sectors_list_jobchat.get(i).getLastmsg(),sectors_list_jobchat.get(i).getWebsite(),sectors_list_jobchat.get(i).getPhoneNumber(),sectors_list_jobchat.get(i).getEmailid(),sectors_list_jobchat.get(i).getType()));
			} else {
				// The stored form is "yyyy-MM-dd h:mm:ss a", so parts 1 and 2 are the time and the
				// AM/PM marker; for example a stamp ending "3:04:05 PM" is shown as "3:04:05 PM"
				// without its date.
				String date1[] = sectors_list_jobchat.get(i).getDate().split(" ");


				txt_lastmsg.setText(sectors_list_jobchat.get(i).getLastmsg());
				txt_date_time.setText(date1[1]+" "+date1[2]);
				sector_ChatList.add(new Sector(i, sectors_list_jobchat.get(i).getBrand_name(), sectors_list_jobchat.get(i).getBrand_logo(), sectors_list_jobchat.get(i).getBranduid(), date1[1]+" "+date1[2], sectors_list_jobchat.get(i).getLastmsg(),sectors_list_jobchat.get(i).getWebsite(),sectors_list_jobchat.get(i).getPhoneNumber(),sectors_list_jobchat.get(i).getEmailid(),sectors_list_jobchat.get(i).getType()));
			}

		}

		// With no job-chat rows, a single WeldeTec row is shown in their place.
		if (mappiflag.equals("0")) {
			sector_ChatList.add(new Sector(0, "WeldeTec", "", "WeldeTec", "", "","","","",""));
		}
		dbhelper.close();

		dbhelper.openToRead();

		ArrayList<Sector> sectors_list = dbhelper.retrieveAllSectorsbydateOtherthanJobchat();


		System.out.println("## sectors_list:"+sectors_list.size());
		for(int i=0;i<sectors_list.size();i++)
		{

			Find_Date_timeWITHAMPM();

			if (datediff(sectors_list.get(i).getDate(), date) > 0) {

				// Ids here start at 1 (i+1), while job-chat rows and the fallback row start at 0.
				sector_ChatList.add(new Sector(i+1, sectors_list.get(i).getBrand_name(), sectors_list.get(i).getBrand_logo(), sectors_list.get(i).getBranduid(), sectors_list.get(i).getDate(), sectors_list.get(i).getLastmsg(),sectors_list.get(i).getWebsite(),sectors_list.get(i).getPhoneNumber(),sectors_list.get(i).getEmailid(),sectors_list.get(i).getType()));
			}
			else
			{
				String date1[] = sectors_list.get(i).getDate().split(" ");
				sector_ChatList.add(new Sector(i + 1, sectors_list.get(i).getBrand_name(), sectors_list.get(i).getBrand_logo(), sectors_list.get(i).getBranduid(), date1[1]+" "+date1[2], sectors_list.get(i).getLastmsg(),sectors_list.get(i).getWebsite(),sectors_list.get(i).getPhoneNumber(),sectors_list.get(i).getEmailid(),sectors_list.get(i).getType()));
			}
		}
		dbhelper.close();


		// The activity context is used for the first adapter, while the search path passes the
		// application context.
		listView1.setAdapter(new Sector_Chat_Adaptor(Activity_Chat_Search.this,sector_ChatList));



	}

	void Find_Date_time()
	{
		// Day/month/year with a 24-hour clock, unlike the 12-hour pattern used by datediff and
		// Find_Date_timeWITHAMPM.
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date1 = new Date();
		date=dateFormat.format(date1);


	}
	/**
	 * Returns the whole days from date_1 to date_2, truncated toward zero. For example, a 36-hour
	 * gap is 129,600,000 ms, which divided by 86,400,000 gives 1 day, and the printed hours part
	 * is 36 % 24 = 12. A later date_1 gives a negative or zero result, and any parse failure
	 * leaves the result at 0.
	 */
	public long datediff(String date_1,String date_2)
	{
		long diffDays=0;

		// the stored dates' form: 12-hour time with an AM/PM marker
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd h:mm:ss a");

		Date d1 = null;
		Date d2 = null;

		try {
			d1 = format.parse(date_1);
			d2 = format.parse(date_2);

			//in milliseconds
			long diff = d2.getTime() - d1.getTime();

			// The seconds, minutes and hours parts are only printed; diffDays alone is returned.
			long diffSeconds = diff / 1000 % 60;
			long diffMinutes = diff / (60 * 1000) % 60;
			long diffHours = diff / (60 * 60 * 1000) % 24;
			diffDays = diff / (24 * 60 * 60 * 1000);

			System.out.print("## " + diffDays + " days, ");
			System.out.print("## " + diffHours + " hours, ");
			System.out.print("## " + diffMinutes + " minutes, ");
			System.out.print("## " + diffSeconds + " seconds.");

		} catch (Exception e)
		{
			System.out.println("## e:"+e);
		}

		return diffDays;

	}
	void Find_Date_timeWITHAMPM()
	{
		// Same pattern as the stored stamps and as datediff, so the resulting date can be parsed
		// back there.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd h:mm:ss a");
		Date date1 = new Date();
		date=dateFormat.format(date1);


	}
}
