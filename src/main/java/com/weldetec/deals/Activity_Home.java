package com.weldetec.deals;

import adapters.SectorAdapter;
import adapters.Sector_Category_Adapter;
import adapters.Sector_Chat_Adaptor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.SecorCategory;
import classes.SectorModule;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import config.CustomRequest;
import config.ProjectConfig;

import database.SQLiteAdapter;
import database.Sector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Home extends ActionBarActivity {
    ListView chatlistview;
    Sector_Chat_Adaptor adaptor;
    ProgressDialog progressDialog;
    String TabFlag = "3", date;
    Toolbar toolbar;
    NetworkUtils networkUtils;
    TextView txt_lastmsg, txt_date_time, texttotalcount;
    RelativeLayout relativeLayout_sectors, relativeLayout_chat, layout, linearLay;
    LinearLayout linearLayout_sectors, linearLayout_chat, linearlayout_subbrands, linearlayout_subbrands1;
    TextView textView_sectors, textView_chat, textviewCatLable;
    ImageView imageView_notification, search_image;
    SQLiteAdapter dbhandle;
    GoogleCloudMessaging gcm;
    private ProgressDialog pDialog;
    int height, width;
    ArrayList<Sector> Sector_ChatList = new ArrayList<Sector>();
    public static Sector_Category_Adapter sector_category_adapter;
    public static SectorAdapter sectoradapter;
    String regid = "No Reg";
    Handler mHandler = new Handler();
    Thread badgeThread, th;
    ArrayList<SectorModule> listSectors = new ArrayList<SectorModule>();
    ArrayList<SecorCategory> listsectorCategory = new ArrayList<SecorCategory>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        toolbar = (Toolbar) findViewById(R.id.app_action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getRegId();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        AppNavigationDrawer navigationDrawer = (AppNavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.drawer_fragment);
        navigationDrawer.setUp(R.id.drawer_fragment, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        search_image = (ImageView) findViewById(R.id.imageView_search);

        search_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (TabFlag.equals("4")) {
                    Intent i = new Intent(getApplicationContext(),
                            Activity_Chat_Search.class);
                    startActivity(i);
                } else if (TabFlag.equals("3")) {
                    Intent i = new Intent(getApplicationContext(),
                            Activity_Sector_Search.class);
                    startActivity(i);
                }

            }
        });

        imageView_notification = (ImageView) findViewById(R.id.imageView_notification);
        imageView_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(getApplicationContext(),
                        Notification_Activity.class);
                startActivity(i);
            }
        });

        dbhandle = new SQLiteAdapter(getApplicationContext());
        texttotalcount = (TextView) findViewById(R.id.texttotalcount);

        // Refreshes the unread notification badge every second, until the screen is destroyed
        badgeThread = new Thread(new Runnable() {
            public void run() {
                for (; ; ) {
                    try {
                        Thread.sleep(1000);
                        mHandler.post(new Runnable() {
                            public void run() {
                                dbhandle.openToRead();
                                int a = dbhandle.Get_Total_UnReadNotification();
                                dbhandle.close();
                                texttotalcount.setText("" + a);
                                if (a == 0) {
                                    texttotalcount.setVisibility(View.GONE);
                                } else {
                                    texttotalcount.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                    }
                }
            }
        });
        badgeThread.start();

        networkUtils = new NetworkUtils();
        textView_sectors = (TextView) findViewById(R.id.textview3);
        textView_chat = (TextView) findViewById(R.id.textview4);
        relativeLayout_sectors = (RelativeLayout) findViewById(R.id.relativeLayout_sectors);
        relativeLayout_chat = (RelativeLayout) findViewById(R.id.relativelayout_chat);
        linearLayout_chat = (LinearLayout) findViewById(R.id.linearlayout4);

        linearLayout_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                textView_sectors.setTextColor(Color.rgb(0, 0, 0));
                textView_chat.setTextColor(Color.rgb(60, 130, 235));
                linearLayout_chat.setBackgroundResource(R.drawable.buttonselected);
                linearLayout_sectors.setBackgroundResource(R.drawable.buttonnotselected);

                relativeLayout_sectors.setVisibility(View.GONE);
                relativeLayout_chat.setVisibility(View.VISIBLE);

                search_image.setVisibility(View.VISIBLE);

                TabFlag = "4";
                ProjectConfig.ActivTAB = TabFlag;
                chatmodule();
            }
        });

        linearLayout_sectors = (LinearLayout) findViewById(R.id.linearlayout3);
        linearLayout_sectors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView_sectors.setTextColor(Color.rgb(60, 130, 235));
                textView_chat.setTextColor(Color.rgb(0, 0, 0));
                linearLayout_chat.setBackgroundResource(R.drawable.buttonnotselected);
                linearLayout_sectors.setBackgroundResource(R.drawable.buttonselected);

                relativeLayout_sectors.setVisibility(View.VISIBLE);
                relativeLayout_chat.setVisibility(View.GONE);
                ProjectConfig.SelectCat = "";
                search_image.setVisibility(View.VISIBLE);
                TabFlag = "3";
                ProjectConfig.ActivTAB = TabFlag;
                SecorModule();
            }
        });

        if (ProjectConfig.ActivTAB.equals("3")) {
            textView_sectors.setTextColor(Color.rgb(60, 130, 235));
            textView_chat.setTextColor(Color.rgb(0, 0, 0));

            relativeLayout_sectors.setVisibility(View.VISIBLE);
            relativeLayout_chat.setVisibility(View.GONE);
            linearLayout_chat.setBackgroundResource(R.drawable.buttonnotselected);
            linearLayout_sectors.setBackgroundResource(R.drawable.buttonselected);

            search_image.setVisibility(View.VISIBLE);

            TabFlag = "3";
            ProjectConfig.ActivTAB = TabFlag;
            SecorModule();
        }

        if (ProjectConfig.ActivTAB.equals("4")) {
            textView_sectors.setTextColor(Color.rgb(0, 0, 0));
            textView_chat.setTextColor(Color.rgb(60, 130, 235));

            linearLayout_chat.setBackgroundResource(R.drawable.buttonselected);
            linearLayout_sectors.setBackgroundResource(R.drawable.buttonnotselected);
            relativeLayout_sectors.setVisibility(View.GONE);
            relativeLayout_chat.setVisibility(View.VISIBLE);

            search_image.setVisibility(View.VISIBLE);

            TabFlag = "4";
            ProjectConfig.ActivTAB = TabFlag;

            chatmodule();
        }

        th = new Thread(new Runnable() {
            public void run() {
                for (; ; ) {
                    try {
                        Thread.sleep(20000);
                        mHandler.post(new Runnable() {
                            public void run() {
                            }
                        });
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                    }
                }
            }
        });
        th.start();
    }

    @Override
    protected void onDestroy() {
        badgeThread.interrupt();
        th.interrupt();
        super.onDestroy();
    }

    void chatmodule() {
        chatlistview = (ListView) findViewById(R.id.chatlistview);
        txt_date_time = (TextView) findViewById(R.id.txt_date_time);
        txt_lastmsg = (TextView) findViewById(R.id.txt_lastmsg);

        Sector_ChatList = new ArrayList<Sector>();
        dbhandle.openToRead();
        ArrayList<Sector> sectors_list_jobchat = dbhandle.retrieveAllSectorbydateJobchat();
        String mappiflag = "0";
        for (int i = 0; i < sectors_list_jobchat.size(); i++) {
            mappiflag = "1";
            Find_Date_timeWITHAMPM();
            if (datediff(sectors_list_jobchat.get(i).getDate(), date) > 0) {
                txt_lastmsg.setText(sectors_list_jobchat.get(i).getLastmsg());
                txt_date_time.setText(sectors_list_jobchat.get(i).getDate());
                Sector_ChatList.add(new Sector(i, sectors_list_jobchat.get(i).getBrand_name(), sectors_list_jobchat.get(i).getBrand_logo(), sectors_list_jobchat.get(i).getBranduid(),
                        sectors_list_jobchat.get(i).getDate(), sectors_list_jobchat.get(i).getLastmsg(), sectors_list_jobchat.get(i).getWebsite(), sectors_list_jobchat.get(i).getPhoneNumber(), sectors_list_jobchat.get(i).getEmailid(), sectors_list_jobchat.get(i).getType()));
            } else {
                String[] date1 = sectors_list_jobchat.get(i).getDate().split(" ");
                txt_lastmsg.setText(sectors_list_jobchat.get(i).getLastmsg());
                txt_date_time.setText(date1[1] + " " + date1[2]);
                Sector_ChatList.add(new Sector(i, sectors_list_jobchat.get(i).getBrand_name(), sectors_list_jobchat.get(i).getBrand_logo(), sectors_list_jobchat.get(i).getBranduid(),
                        date1[1] + " " + date1[2], sectors_list_jobchat.get(i).getLastmsg(), sectors_list_jobchat.get(i).getWebsite(), sectors_list_jobchat.get(i).getPhoneNumber(), sectors_list_jobchat.get(i).getEmailid(), sectors_list_jobchat.get(i).getType()));
            }
        }

        if (mappiflag.equals("0")) {
            Sector_ChatList.add(new Sector(0, "WeldeTec", "", "WeldeTec", "", "", "", "", "", ""));
        }

        dbhandle.close();

        dbhandle.openToRead();
        ArrayList<Sector> sectors_list = dbhandle.retrieveAllSectorsbydateOtherthanJobchat();
        System.out.println("## sectors_list:" + sectors_list.size());
        for (int i = 0; i < sectors_list.size(); i++) {
            Find_Date_timeWITHAMPM();
            if (datediff(sectors_list.get(i).getDate(), date) > 0) {
                Sector_ChatList.add(new Sector(i + 1, sectors_list.get(i).getBrand_name(), sectors_list.get(i).getBrand_logo(), sectors_list.get(i).getBranduid(),
                        sectors_list.get(i).getDate(), sectors_list.get(i).getLastmsg(), sectors_list.get(i).getWebsite(), sectors_list.get(i).getPhoneNumber(), sectors_list.get(i).getEmailid(), sectors_list.get(i).getType()));
            } else {
                String[] date1 = sectors_list.get(i).getDate().split(" ");
                Sector_ChatList.add(new Sector(i + 1, sectors_list.get(i).getBrand_name(), sectors_list.get(i).getBrand_logo(), sectors_list.get(i).getBranduid(),
                        date1[1] + " " + date1[2], sectors_list.get(i).getLastmsg(), sectors_list.get(i).getWebsite(), sectors_list.get(i).getPhoneNumber(), sectors_list.get(i).getEmailid(), sectors_list.get(i).getType()));
            }
        }

        dbhandle.close();

        linearLay = (RelativeLayout) findViewById(R.id.linearLay);
        linearLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(getApplicationContext(), Personal_Chat_Activity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("id", "WeldeTec");
                startActivity(i);
            }
        });

        adaptor = new Sector_Chat_Adaptor(getApplicationContext(), Sector_ChatList);
        chatlistview.setAdapter(adaptor);

        chatlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent i = new Intent(getApplicationContext(),
                        Personal_Sector_Chat_Activity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("id", "" + Sector_ChatList.get(arg2).getBranduid());
                startActivity(i);
            }
        });
    }

    void SecorModule() {
        final GridView gridViewCategory = (GridView) findViewById(R.id.gridViewSectorCategory);
        final GridView gridView = (GridView) findViewById(R.id.gridViewSector);
        linearlayout_subbrands = (LinearLayout) findViewById(R.id.linearlayout_subbrands);
        linearlayout_subbrands1 = (LinearLayout) findViewById(R.id.linearlayout_subbrands1);

        textviewCatLable = (TextView) findViewById(R.id.textviewCatLable);
        ImageView imageBack = (ImageView) findViewById(R.id.imageViewBack);
        imageBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gridViewCategory.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                linearlayout_subbrands.setVisibility(View.GONE);
                linearlayout_subbrands1.setVisibility(View.GONE);

                sector_category_adapter.setNotifyOnChange(true);
                sector_category_adapter.notifyDataSetChanged();
                makeGetCategory();
            }
        });

        sector_category_adapter = new Sector_Category_Adapter(getApplicationContext(), R.layout.layout_grid_event);
        gridViewCategory.setAdapter(sector_category_adapter);

        if (ProjectConfig.SelectCat.equals("")) {
            gridViewCategory.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            linearlayout_subbrands.setVisibility(View.GONE);
            linearlayout_subbrands1.setVisibility(View.GONE);
            sector_category_adapter.setNotifyOnChange(true);
            sector_category_adapter.notifyDataSetChanged();
            makeGetCategory();
        } else {
            gridViewCategory.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            linearlayout_subbrands.setVisibility(View.VISIBLE);
            linearlayout_subbrands1.setVisibility(View.VISIBLE);

            sectoradapter = new SectorAdapter(getApplicationContext(), R.layout.layout_grid_event);
            gridView.setAdapter(sectoradapter);

            String select_type = ProjectConfig.SelectCat;
            textviewCatLable.setText(select_type);
            ProjectConfig.SelectCat = select_type;

            progressDialog = new ProgressDialog(getApplicationContext());
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            makeGetSectors();
            sectoradapter.setNotifyOnChange(true);
            sectoradapter.notifyDataSetChanged();
        }

        gridViewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v,
                                    int position, long id) {
                gridViewCategory.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                linearlayout_subbrands.setVisibility(View.VISIBLE);
                linearlayout_subbrands1.setVisibility(View.VISIBLE);

                sectoradapter = new SectorAdapter(getApplicationContext(), R.layout.layout_grid_event);
                gridView.setAdapter(sectoradapter);

                String select_type = sector_category_adapter.getItem(position).getType();
                textviewCatLable.setText(select_type);
                ProjectConfig.SelectCat = select_type;
                makeGetSectors();
                sectoradapter.setNotifyOnChange(true);
                sectoradapter.notifyDataSetChanged();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String Branduid = listSectors.get(position).getBranduid();
                Intent i = new Intent(getApplicationContext(), Personal_Sector_Chat_Activity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("id", "" + Branduid);
                i.putExtra("Brands_and_Channel_name", "" + listSectors.get(position).getName());
                i.putExtra("Brands_and_Channel_logo", "" + listSectors.get(position).getLogo());
                i.putExtra("Brands_and_Channel_Email", "" + listSectors.get(position).getEmail());
                i.putExtra("Brands_and_Channel_MobNo", "" + listSectors.get(position).getMobNo());
                i.putExtra("Brands_and_Channel_Website", "" + listSectors.get(position).getWebsite());
                i.putExtra("type", "Brands");
                startActivity(i);
            }
        });
    }

    public long datediff(String dateStart, String dateStop) {
        long diffDays = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd h:mm:ss a");
        try {
            Date d1 = format.parse(dateStart);
            Date d2 = format.parse(dateStop);
            long diff = d2.getTime() - d1.getTime();
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            diffDays = diff / (24 * 60 * 60 * 1000);
            System.out.print("## " + diffDays + " days, ");
            System.out.print("## " + diffHours + " hours, ");
            System.out.print("## " + diffMinutes + " minutes, ");
            System.out.print("## " + diffSeconds + " seconds.");
        } catch (Exception e) {
            System.out.println("## e:" + e);
        }
        return diffDays;
    }

    void Find_Date_timeWITHAMPM() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd h:mm:ss a");
        Date dt = new Date();
        date = dateFormat.format(dt);
    }

    void Find_Date_time() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = new Date();
        date = dateFormat.format(dt);
    }

    private void addToSector(SectorModule sectormodule) {
        sectoradapter.add(sectormodule);
    }

    private void addToSectorCategory(SecorCategory sector) {
        sector_category_adapter.add(sector);
    }

    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            // Creating an http connection to communication with url
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connecting to url
            urlConnection.connect();
            // Reading data from url
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    public static void hidekeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    private void makeGetSectors() {
        listSectors.clear();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        listSectors = new ArrayList<SectorModule>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", ProjectConfig.SelectCat);
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                ProjectConfig.GET_Sector, params,
                createRequestSuccessListener(), createRequestErrorListener());
        requestQueue.add(jsObjRequest);
    }

    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("##", "##" + error.toString());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        };
    }

    private Response.Listener<JSONObject> createRequestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Log.i("##", "##" + response.toString());
                try {
                    String result = response.getString("result");
                    if (result.equals("success")) {
                        JSONArray jsArr = response.getJSONArray("data");
                        for (int i = 0; i < jsArr.length(); i++) {
                            JSONObject obj = jsArr.getJSONObject(i);
                            int sector_id = obj.getInt("brandId");
                            String name = obj.getString("brandName");
                            String address = "";
                            String logo = ProjectConfig.GET_LOGOS + obj.getString("logo");
                            String photo = obj.getString("photo");
                            String email = "";
                            String website = "";
                            String mobNo = "";
                            String branduid = obj.getString("brandId");
                            String counterNum = "0";
                            if (!counterNum.equals("0")) {
                                name += " " + counterNum;
                            }
                            listSectors.add(new SectorModule(sector_id, name, address, logo, photo, email, website, mobNo, branduid));
                        }

                    } else if (result.equals("Failure")) {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for (int j = 0; j < listSectors.size(); j++) {
                    addToSector(listSectors.get(j));
                }
            }
        };
    }

    private void makeGetCategory() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        sector_category_adapter.clear();
        listsectorCategory.clear();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                ProjectConfig.GET_CATEGORY, params,
                createRequestSuccessListenerGetCategory(), createRequestErrorListenerGetCategory());
        requestQueue.add(jsObjRequest);
    }

    private Response.ErrorListener createRequestErrorListenerGetCategory() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("##", "##" + error.toString());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        };
    }

    private Response.Listener<JSONObject> createRequestSuccessListenerGetCategory() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Log.i("##", "##" + response.toString());
                try {
                    String result = response.getString("result");
                    if (result.equals("success")) {
                        JSONArray jsArr = response.getJSONArray("data");
                        for (int i = 0; i < jsArr.length(); i++) {
                            JSONObject obj = jsArr.getJSONObject(i);
                            int typeId = obj.getInt("brandTypeId");
                            String typeName = obj.getString("type");
                            String categoryimages = ProjectConfig.GET_CATEGORYIMAGES + obj.getString("categoryimages");
                            listsectorCategory.add(new SecorCategory(typeName, categoryimages, typeId));
                        }

                    } else if (result.equals("Failure")) {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for (int j = 0; j < listsectorCategory.size(); j++) {
                    addToSectorCategory(listsectorCategory.get(j));
                }
            }
        };
    }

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

    private void makeJsonObjReqLogin() {
        dbhandle.openToRead();
        String USERID = dbhandle.getUserID();
        dbhandle.close();
        JSONObject sendData = new JSONObject();
        getRegId();
        if (!regid.equals("No Reg")) {
            try {
                sendData.put("result", "success");
                sendData.put("userid", "" + USERID);
                sendData.put("gcmid", regid);
            } catch (Exception e) {
            }

            System.out.println("### USERID In Main Activity:" + USERID);
            System.out.println("### regid In Main Activity:" + regid);

            Map<String, String> params = new HashMap<String, String>();
            params.put("JsonData", sendData.toString());
            RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                    ProjectConfig.REGISTER_GCM, params,
                    createRequestSuccessListenerGCM(), createRequestErrorListenerGCM());
            requestQueue.add(jsObjRequest);
        }
    }

    private Response.ErrorListener createRequestErrorListenerGCM() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("##", "##" + error.toString());
            }
        };
    }

    private Response.Listener<JSONObject> createRequestSuccessListenerGCM() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("##", "##" + response.toString());
                try {
                    String result = response.getString("result");
                    if (result.equals("success")) {
                        if (regid.equals("No Reg")) {

                        }
                    } else if (result.equals("Failure")) {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void showRateDialog(Context mContext) {
        final Dialog dialog = new Dialog(this);

        dialog.setTitle("Reminder ");

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText("Please Update App");
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b2 = new Button(mContext);
        b2.setText("Remind me later");
        b2.setBackgroundResource(R.drawable.button480);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);
        b3.setBackgroundResource(R.drawable.button480);
        b3.setText("Update Now");
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=com.jobs.mappii.Mappii"));
                mContext.startActivity(intent);
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}
