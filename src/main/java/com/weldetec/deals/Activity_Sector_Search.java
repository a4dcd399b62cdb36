/*
 * Shows a list of sectors fetched from the server, lets the user filter it by name, and opens
 * Personal_Sector_Chat_Activity for the tapped sector. onCreate starts the request; the success
 * listener parses the reply into listSectors and copies it into sector_adapter. Each keystroke
 * rebuilds listMatches and a fresh matches_adapter from listSectors, so a search finds nothing
 * until the reply has arrived. The click handler reads SearchFlag to decide whether the tapped
 * position indexes listSectors or listMatches, then passes that sector's uid as the "id" extra.
 */
package com.weldetec.deals;

import adapters.SectorAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import classes.SectorModule;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import config.CustomRequest;
import config.ProjectConfig;

import database.SQLiteAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Sector_Search extends ActionBarActivity {
	Toolbar toolbar;
	ListView listView1;
	ImageView imageView;
	EditText editText;
	SQLiteAdapter dbhelper;
	NetworkUtils networkUtils;
	/**
	 * Shown in makeJsonObjReqGetSectors and dismissed by whichever listener, success or error,
	 * runs.
	 */
	private ProgressDialog pDialog;
	/**
	 * "0" means clicks index listSectors and "1" means they index listMatches. A search sets it
	 * to "1" only when some name matches.
	 */
	String SearchFlag = "0";

	/**
	 * Holds every parsed sector in reply order; it is the source the search filters and the list
	 * indexed by clicks before a match.
	 */
	ArrayList<SectorModule> listSectors = new ArrayList<SectorModule>();
	ArrayList<SectorModule> listMatches = new ArrayList<SectorModule>();

	public static SectorAdapter sector_adapter;
	public static SectorAdapter matches_adapter;
	ImageView imageView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_search);

		toolbar = (Toolbar) findViewById(R.id.app_action_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		networkUtils = new NetworkUtils();
		listView1 = (ListView) findViewById(R.id.listView);
		sector_adapter = new SectorAdapter(getApplicationContext(), R.layout.layout_grid_event);
		listView1.setAdapter(sector_adapter);
		// The request runs asynchronously, so listSectors is still empty when the listeners below
		// are attached.
		makeJsonObjReqGetSectors();

		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editText.setVisibility(View.VISIBLE);

			}
		});
		imageView2 = (ImageView) findViewById(R.id.imageView2);

		editText = (EditText) findViewById(R.id.editText);
		editText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Both sides are lowercased, so matching is case-insensitive: typing "Foo" matches
				// a sector named "food". Cleared text gives "", which every name contains, so all
				// sectors come back as matches.
				String searchname = s.toString().toLowerCase();

				try {
					// A new adapter on each keystroke means the list shows only the current
					// matches. Clearing listMatches alongside it keeps row positions aligned with
					// that list.
					matches_adapter = new SectorAdapter(getApplicationContext(), R.layout.layout_grid_event);
					matches_adapter.clear();
					listMatches.clear();
					listView1.setAdapter(matches_adapter);

					for (int i = 0; i < listSectors.size(); i++) {
						// Fields are copied into a new SectorModule, so listMatches holds separate
						// objects from listSectors.
						int sectorId = listSectors.get(i).getSectorId();
						String name = listSectors.get(i).getName();
						String address = listSectors.get(i).getAddress();
						String logo = listSectors.get(i).getLogo();
						String photo = listSectors.get(i).getPhoto();
						String email = listSectors.get(i).getEmail();
						String website = listSectors.get(i).getWebsite();
						String mobNo = listSectors.get(i).getMobNo();
						String branduid = listSectors.get(i).getBranduid();

						if (name.toLowerCase().contains(searchname)) {
							listMatches.add(new SectorModule(sectorId, name, address, logo, photo, email, website, mobNo,
									branduid));
							SearchFlag = "1";
						}
					}
					// Adapter rows are added in listMatches order, so a click position maps
					// straight back into listMatches.
					for (int j = 0; j < listMatches.size(); j++) {
						addToMatches(listMatches.get(j));
					}
				} catch (Exception e) {
					// Any exception while filtering is only printed; the list keeps whatever was
					// added before it.
					System.out.println("### e:" + e);
				}
			}
		});
		dbhelper = new SQLiteAdapter(getApplicationContext());
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				System.out.println("## SearchFlag:" + SearchFlag);
				try {
					// Example: with no search, position 2 opens listSectors.get(2); after a
					// matching search, position 0 opens listMatches.get(0), the first match.
					if (SearchFlag.equals("0")) {
						Intent i = new Intent(getApplicationContext(), Personal_Sector_Chat_Activity.class);
						i.putExtra("id", "" + listSectors.get(position).getBranduid());
						System.out.println("## id:" + listSectors.get(position).getBranduid());
						startActivity(i);
					} else {
						Intent i = new Intent(getApplicationContext(), Personal_Sector_Chat_Activity.class);
						i.putExtra("id", "" + listMatches.get(position).getBranduid());
						System.out.println("## id:" + listMatches.get(position).getBranduid());
						startActivity(i);
					}
				} catch (Exception e) {
					// An out-of-range position or other failure is printed and no activity starts.
					System.out.println("## e:" + e);
				}

			}
		});

	}

	private void addToSector(SectorModule sectormodule) {
		sector_adapter.add(sectormodule);
	}

	private void addToMatches(SectorModule sectormodule) {
		matches_adapter.add(sectormodule);
	}

	private void makeJsonObjReqGetSectors() {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Please wait...");
		pDialog.setCancelable(false);
		pDialog.show();

		Map<String, String> params = new HashMap<String, String>();
		// The sole POST parameter, type=All, is sent with ProjectConfig.GET_Sector.
		params.put("type", "All");

		RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, ProjectConfig.GET_Sector, params,
				createRequestSuccessListener(), createRequestErrorListener());
		requestQueue.add(jsObjRequest);
	}

	private Response.ErrorListener createRequestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure listSectors stays empty, so the list and any search show nothing.
				Log.i("##", "##" + error.toString());
				if (pDialog.isShowing())
					pDialog.dismiss();				
			}
		};
	}

	private Response.Listener<JSONObject> createRequestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (pDialog.isShowing())
					pDialog.dismiss();

				Log.i("##", "##" + response.toString());
				try {
					// Expects {"result":"success","data":[...]}, each entry carrying sector_id,
					// sector_name, logo and sector_uid; a missing key throws JSONException and
					// stops parsing.
					String result = response.getString("result");
					if (result.equals("success")) {
						JSONArray jsArr = response.getJSONArray("data");

						for (int i = 0; i < jsArr.length(); i++) {
							JSONObject obj = jsArr.getJSONObject(i);

							int sector_id = obj.getInt("sector_id");
							String name = obj.getString("sector_name");
							// The reply supplies no address, photo, email, website or mobile
							// number, so these are empty strings.
							String address = "";
							// The logo file name is appended to the GET_LOGOS prefix to form its
							// full address.
							String logo = ProjectConfig.GET_LOGOS + obj.getString("logo");
							String photo = "";
							String email = "";
							String website = "";
							String mobNo = "";
							String branduid = obj.getString("sector_uid");

							listSectors.add(new SectorModule(sector_id, name, address, logo, photo, email, website,
									mobNo, branduid));
						}

					} else if (result.equals("Failure")) {

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after the try, so sectors parsed before a JSONException are still
				// shown.
				for (int j = 0; j < listSectors.size(); j++) {
					addToSector(listSectors.get(j));
				}

			}
		};
	}
}
