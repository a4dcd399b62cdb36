/*
 * Runs a one-to-one chat screen between the signed-in user and a fixed receiver, with a row of
 * category buttons that swap the chat for a list of sectors fetched from the server. onCreate
 * wires the views, loads stored history from the SQLite adapter into the message adapter, and then
 * either reads the receiver's profile from the stored sectors or, when none is stored, asks the
 * server for profile and FAQs and saves them. A text send is written to the database first with
 * send flag "0", shown in the list, and posted; its success listener sets the stored flag to "1".
 * A camera or gallery picture is downsampled, turned to match its EXIF tag, copied into app
 * storage, shrunk to at most 100 KB and sent as Base64 text. The shared field
 * ProjectConfig.ActivBrandChannel_weldetec holds the receiver while this screen is in the
 * foreground and "No" after pause, stop or destroy.
 */
package com.weldetec.deals;

import adapters.FAQ_Adaptor;
import adapters.MessageAdapter;
import adapters.SectorAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import classes.Base64;
import classes.Category;
import classes.MyMessage;
import classes.SectorModule;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import config.CustomRequest;
import config.ProjectConfig;

import database.SQLiteAdapter;
import database.Sector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Personal_Chat_Activity extends ActionBarActivity {
    ImageView img_profilepic,btn_FAQ;
    Button Pick_file,btn_send;
    /**
     * Receiver of every message sent or loaded here; onCreate sets it, and onResume copies it into
     * ProjectConfig so the foreground state names this chat.
     */
    public static String strReceiver = "";
    RelativeLayout r2chat, r2list, r3, r2_chat, r2_info, r3_info_main, r3_info_brand_main;
    /**
     * Backs the history list; with notify-on-change turned on, each add() redraws the list.
     */
    public static MessageAdapter msgAdapter;
    NetworkUtils networkUtils;
    Cursor chatCursor;
    /**
     * Row id that insertMessage returned for the newest send. The text path copies it into its
     * listener when it posts, but the image success listener reads this field only when the reply
     * arrives.
     */
    long lastmessageId;
    MyMessage myMsg;
    TextView Txt_brand;
    ImageView imageView_notification, imageView_chat, back_img;
    /**
     * Bound to the main looper, so work posted here from any thread runs on the UI thread.
     */
    public static Handler UIHandler = new Handler(Looper.getMainLooper());
    static {
        System.out.println("in Ui Handler");
    }
    /**
     * Queues the runnable on the main thread and returns at once, without waiting for it to run.
     */
    public static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }
    EditText edt_msg;
    SQLiteAdapter dbhandle;
    String strSender;
    /**
     * date is overwritten by Find_Date_time and Find_Date_timeWITHAMPM and then read by the
     * inserts and requests that follow them, so each send must set it before it stores anything.
     */
    String final_message, type, date;
    TextView texttotalcount,txt_name;
    ListView listMsgHistory,listView1;
    ListView FAQList;
    private ProgressDialog pDialog;
    HorizontalScrollView scrollCategory;
    ImageView imgArrowRightCategory, imgArrowLeftCategory;
    String selectitem = "0", selectsubcat = "0", selectcat = "0";
    public static SectorAdapter sector_adapter, sector_adapter1;
    Toolbar toolbar;
    /**
     * Created while the activity is built on the main thread, so the badge thread's posts to it
     * run on the UI thread.
     */
    Handler mHandler = new Handler();
    /**
     * Loops until interrupted; onDestroy interrupts it.
     */
    Thread badgeThread;
    LinearLayout l2;
    String  str_street = "",  str_city = "",  str_state = "",  str_pincode = "",Brands_and_Channel_type="";
    String Brands_and_Channel_logo,Brands_and_Channel_name,Brands_and_Channel_Website,Brands_and_Channel_Email,Brands_and_Channel_MobNo;
    ArrayList<Sector> Brands_and_Channel_ChatList;
    ArrayList<Category> categoryList = new ArrayList<Category>();
    /**
     * "text" for typed sends, "Image" for pictures, "3" after addImageBetweentext. Send and store
     * calls read it when they run, so it must be set first.
     */
    String MessageType = "text";
    String imageurl;
    /**
     * "1" while the FAQ list is showing, "0" otherwise; the FAQ button toggles between the two.
     */
    String FAQListFlag = "0",str_emailid,str_name,str_mobilenumber,str_profilepic;
    FAQ_Adaptor adaptor;
    /**
     * Replaced by a new empty list at the start of each FAQ request and filled from the reply's
     * "data" array. An empty list makes the FAQ button show a toast instead of opening.
     */
    ArrayList<String> FAQList_array = new ArrayList<String>();
    String selectedImagePath_audio = "empty";
    LinearLayout linearLayCategories;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private String selectedImagePath;
    String Original_image="";
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the two picture paths
     * apart by them.
     */
    private static final int CAMERA_REQUEST = 1777;
    private static final int PICK_FROM_GALLERY = 1;
    private static final String IMAGE_DIRECTORY_NAME = "WeldeTec";
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE =100;
    private Uri fileUri;
    /**
     * Base64 text of the shrunk image file, filled by makeJsonObjReqSendMsgImage just before it
     * builds its request.
     */
    private String image_str;
    InputStream inputStream;
    /**
     * Sectors of the selected category, in the order they were added to sector_adapter, so a list
     * position indexes the matching entry here.
     */
    ArrayList<SectorModule> listSectors = new ArrayList<SectorModule>();
    ArrayList<SectorModule> listSectors1 = new ArrayList<SectorModule>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_message);
        toolbar = (Toolbar) findViewById(R.id.personal_app_action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The layout must hold a drawer fragment with this id, or setUp is called on null.
        AppNavigationDrawer drawerFragment = (AppNavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.drawer_fragment);
        drawerFragment.setUp(R.id.drawer_fragment, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        r2chat = (RelativeLayout) findViewById(R.id.r2chat);
        r2list = (RelativeLayout) findViewById(R.id.r2list);
        scrollCategory = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        imgArrowRightCategory = (ImageView) findViewById(R.id.right);
        imgArrowLeftCategory = (ImageView) findViewById(R.id.left);
        // Returning false leaves the touch to the scroll view, so scrolling works as usual.
        scrollCategory.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return false;
            }
        });
        // Shows a non-cancelable progress dialog that only the category reply or its error closes;
        // the reply builds the category buttons.
        makeJsonObjReqGetCategory();
        networkUtils = new NetworkUtils();
        // Fixed receiver for this screen. It is published at once, so the foreground marker names
        // this chat even before onResume runs.
        strReceiver =  "WeldeTec";
        ProjectConfig.ActivBrandChannel_weldetec =  strReceiver;
        r2_chat = (RelativeLayout) findViewById(R.id.r2chat);
        r2_chat.setVisibility(View.VISIBLE);
        FAQList = (ListView)findViewById(R.id.listfaq);
        FAQList.setVisibility(View.GONE);
        r3 = (RelativeLayout) findViewById(R.id.r3);
        imageView_notification = (ImageView) findViewById(R.id.imageView_notification);
        imageView_notification.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),  Notification_Activity.class);
                startActivity(i);
            }
        });
        Txt_brand = (TextView) findViewById(R.id.txt_brand);
        Txt_brand.setOnClickListener(new   View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Activity_Sector_Search.class);
                startActivity(i);
            }
        });
        imageView_chat = (ImageView) findViewById(R.id.imageView_chat);
        imageView_chat.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Activity_Chat_Search.class);
                startActivity(i);
            }
        });
        edt_msg = (EditText) findViewById(R.id.message);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The send button is visible only while the text watcher sees at least one
                // character, so a click normally carries non-empty text.
                final String message = edt_msg.getText().toString();
                MessageType = "text";
                Find_Date_timeWITHAMPM();
                System.out.println("## message:" + message);
                System.out.println("## message:" + message);
                final_message = message;
                edt_msg.setText("");
                // The row is stored with send flag "0" before any network call, so the message
                // stays on the device even if the post fails.
                dbhandle.openToWrite();
                long row = dbhandle.insertMessage(strSender, strReceiver, final_message, date, MessageType, "0");
                dbhandle.close();
                lastmessageId = row;
                dbhandle.openToWrite();
                // Marks this text as the receiver's last message, with the same timestamp as the
                // stored row.
                dbhandle.update_sector_msg(strReceiver,  date, final_message);
                dbhandle.close();
                // Added to the visible list with flag "1" while the stored row keeps "0" until the
                // server answers success.
                addToMessage(lastmessageId, strSender, strReceiver, final_message, date, MessageType, "1");
                // Must come after lastmessageId is set, because the request builder hands that
                // value to the success listener at this moment.
                makeJsonObjReqSendMessage();
            }
        });
        Pick_file = (Button) findViewById(R.id.pick_file);
        // Starts hidden while the field is empty; the pick-file button takes its place until text
        // is typed.
        btn_send.setVisibility(View.GONE);
        // Every listener and the badge thread use this adapter, and each use opens and then closes
        // it.
        dbhandle = new SQLiteAdapter(getApplicationContext());
        texttotalcount = (TextView) findViewById(R.id.texttotalcount);
        // Refresh the unread notification badge once a second, until the screen is destroyed
        badgeThread = new Thread(new Runnable() {
            public void run() {
                while (true)
                    try {
                        // Sleeps first, so the badge first refreshes one second after onCreate
                        // starts the thread.
                        Thread.sleep(1000);
                        // The database read and the view update are posted to the main-thread
                        // handler and never run on this worker thread.
                        mHandler.post(new Runnable() {
                            public void run() {
                                dbhandle.openToRead();
                                int a = dbhandle.Get_Total_UnReadNotification();
                                dbhandle.close();
                                texttotalcount.setText(a + "");
                                if (a == 0) {
                                    texttotalcount.setVisibility(View.GONE);
                                } else {
                                    texttotalcount.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        // An interrupt, sent by onDestroy, during the sleep ends the loop and the
                        // thread.
                        return;
                    } catch (Exception e) {
                    }
            }
        });
        badgeThread.start();
        dbhandle.openToRead();
        // Sender id comes from the local user row and is kept as a string for the JSON payloads
        // and database calls.
        strSender =  dbhandle.getUserID()+ "";
        System.out.println("## strSender:" +  strSender);
        dbhandle.close();
        edt_msg.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true for Enter and D-pad center on key down consumes those keys, so
                // they never reach the text field.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }

        });

        edt_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the pick-file button; any text shows send. The two are never
                // visible together.
                int l = s.length();
                if (l > 0) {
                    btn_send.setVisibility(View.VISIBLE);
                    Pick_file.setVisibility(View.GONE);
                } else {
                    btn_send.setVisibility(View.GONE);
                    Pick_file.setVisibility(View.VISIBLE);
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
        l2 = (LinearLayout) findViewById(R.id.r2);

        Pick_file.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final ArrayList<String> Pick_FileList = new ArrayList<String>();
                Pick_FileList.add("Gallery");
                Pick_FileList.add("Camera");
                ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(),R.layout.dorpdowntext,Pick_FileList);
                new AlertDialog.Builder(Personal_Chat_Activity.this)
                        .setTitle("Pick File Type")
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The picked row is matched by its label, so the labels here and
                                // the list above must stay the same.
                                if (Pick_FileList.get(which).equals("Gallery")) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(Intent.createChooser(intent,"Complete action using"),PICK_FROM_GALLERY);
                                } else if (Pick_FileList.get(which).equals("Camera")) {
                                    Intent intent = new Intent(	android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera app writes the full picture to image.jpg at the
                                    // root of external storage, and onActivityResult reads it back
                                    // from that exact path.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory()+ File.separator+ "image.jpg")));
                                    try {
                                        intent.putExtra("return-data", true);
                                        startActivityForResult(intent,CAMERA_REQUEST);
                                    } catch (ActivityNotFoundException e) {
                                    }

                                }
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
        });
        FAQList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                FAQListFlag = "0";

                // Inserts a space and the FAQ text at the cursor, then spans only the FAQ text.
                // Example: cursor 5 and FAQ "Hi" insert " Hi", the cursor moves to 8, and the span
                // covers 6 to 8.
                String s = FAQList_array.get(arg2);
                int index = edt_msg.getSelectionStart();
                edt_msg.getText().insert(index, " " + s);
                index = edt_msg.getSelectionStart();
                SpannableStringBuilder builder = new SpannableStringBuilder(edt_msg.getText());
                builder.setSpan(new String(FAQList_array.get(arg2)), index - s.length(), index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Setting the built text back moves the cursor, so it is put after the inserted
                // text again.
                edt_msg.setText(builder);
                edt_msg.setSelection(index);
                FAQList.setVisibility(View.GONE);
            }
        });
        img_profilepic = (ImageView) findViewById(R.id.img_profilepic);
        img_profilepic.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        txt_name = (TextView) findViewById(R.id.txt_name);
        r2_info = (RelativeLayout) findViewById(R.id.r2_info);
        txt_name.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brings back the chat panel in place of the info panel.
                r2_chat.setVisibility(View.VISIBLE);
                r2_info.setVisibility(View.GONE);
            }
        });

        btn_FAQ = (ImageView) findViewById(R.id.btn_faq);
        btn_FAQ.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FAQListFlag.equals("1")) {
                    FAQListFlag = "0";
                    FAQList.setVisibility(View.GONE);
                } else {
                    // With no FAQs loaded the flag stays "0", so the next press checks again.
                    if(FAQList_array.size() == 0) {
                        Toast.makeText(getApplicationContext(),"No FAQ available",Toast.LENGTH_SHORT).show();
                    } else {
                        FAQListFlag = "1";
                        FAQList.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        listMsgHistory = (ListView) findViewById(R.id.listMsg);
        listMsgHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });
        // Keeps the list scrolled to the bottom whenever messages are added.
        listMsgHistory.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        msgAdapter = new MessageAdapter(this, R.layout.msg_row);
        listMsgHistory.setAdapter(msgAdapter);
        msgAdapter.setNotifyOnChange(true);
        msgAdapter.notifyDataSetChanged();
        dbhandle.openToRead();
        // The cursor columns are read by position 0 to 6 as id, sender, receiver, text, date, type
        // and send flag, matching the parameters of addToMessage.
        chatCursor = dbhandle.getMessageHistory( strSender,  strReceiver);
        runOnUiThread(new Runnable() {
            public void run() {
                msgAdapter.notifyDataSetChanged();
            }
        });
        if (chatCursor.getCount() > 0) {
            int rowCount = 0;
            // The header never advances the cursor: addToMessage calls moveToNext, and rowCount
            // caps the loop at the row count.
            for (chatCursor.moveToFirst(); !chatCursor.isAfterLast()
                    && rowCount < chatCursor.getCount();) {
                rowCount = rowCount + 1;
                addToMessage(chatCursor.getLong(0), chatCursor.getString(1),   chatCursor.getString(2),
                        chatCursor.getString(3), chatCursor.getString(4), chatCursor.getString(5) ,   chatCursor.getString(6));
            }
        }
        chatCursor.close();
        dbhandle.close();
        // Sets date to now for the datediff call below.
        Find_Date_time();
        dbhandle.openToRead();
        // Linear search of the stored sectors. The first whose branduid equals the receiver
        // supplies the profile fields and sets flag to "1".
        ArrayList<Sector> sectors_list = dbhandle.retrieveAllSectors();
        String lastmsg = null ;
        String lastdate = null;
        String flag = "0";
        for (int i = 0; i < sectors_list.size(); i++) {
            String branduid = sectors_list.get(i).getBranduid();
            System.out.println("## date:" + sectors_list.get(i).getDate());
            if (strReceiver.equals(branduid)) {
              lastmsg = sectors_list.get(i).getLastmsg();
              lastdate = sectors_list.get(i).getDate();
              Brands_and_Channel_logo = sectors_list.get(i).getBrand_logo();
              Brands_and_Channel_name = sectors_list.get(i).getBrand_name();
              Brands_and_Channel_Email = sectors_list.get(i).getEmailid();
              Brands_and_Channel_MobNo = sectors_list.get(i).getPhoneNumber();
              Brands_and_Channel_Website = sectors_list.get(i).getWebsite();
              Brands_and_Channel_type = sectors_list.get(i).getType();
              System.out.println("## lastdate:" + lastdate);
              System.out.println("## current date:" + date);
              // The result is only logged.
              long minutes =  datediff(lastdate, date);
              System.out.println("## flag if minutes:" + minutes);
              System.out.println("## Brands_and_Channel_logo diff:" + Brands_and_Channel_logo);
              System.out.println("## Brands_and_Channel_name:" + Brands_and_Channel_name);
              System.out.println("## Brands_and_Channel_Website:" + Brands_and_Channel_Website);
              System.out.println("## Brands_and_Channel_type:" + Brands_and_Channel_type);
              flag = "1";
              break;
         }
        }
        dbhandle.close();
        // A stored profile is shown at once. Without one, the server is asked for profile and
        // FAQs, and for the welcome exchange.
        if(flag.equals("1")) {
            txt_name.setText(Brands_and_Channel_name);
            try {
                // An exception from the loader call falls back to the default icon address.
                makeImageRequest(Brands_and_Channel_logo);
            } catch (Exception e) {
                makeImageRequest("http://cdn.photoaffections.com/images/icon-profile.png");
            }
        } else {
            System.out.println("## else");
            makeJsonObjReqChatRequest();
            makeJsonObjReqWelcome();
        }
      // Selects the position just past the last row, so the newest message is in view after
      // loading.
      listMsgHistory.setSelection(msgAdapter.getCount());
    }


    /**
     * Puts an inline picture into the message field: arg2 from 0 to 3 picks one of four tags, and
     * an ImageSpan over the tag text shows the drawable in its place. Example: arg2 = 1 gives a
     * 16-character tag; with the cursor at 0 it is inserted, the cursor moves to 16, and the span
     * covers 0 to 16. Any other arg2 leaves the tag empty, yet MessageType still becomes "3".
     */
    private void addImageBetweentext(Drawable drawable,int arg2)
    {
        // An ImageSpan needs bounds set on its drawable; the intrinsic size shows it unscaled.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        String imageTag = "";
         if(arg2 == 0) {
             imageTag  = "<img src=\"#1#\"> ";
         } else if(arg2 == 1) {
            imageTag  = "<img src=\"#2#\"> ";
         }else if(arg2 == 2) {
             imageTag  = "<img src=\"#3#\"> ";
         }else if(arg2 == 3) {
             imageTag  = "<img src=\"#4#\"> ";
         }
        // Collects the raw tag text of every inserted picture.
        Original_image = Original_image +   imageTag;
        int index = edt_msg.getSelectionStart();
        edt_msg.getText().insert(index, imageTag);
        index = edt_msg.getSelectionStart();
        SpannableStringBuilder builder = new SpannableStringBuilder(edt_msg.getText());
        builder.setSpan(new ImageSpan(drawable), index  - imageTag.length(), index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        edt_msg.setText(builder);
        edt_msg.setSelection(index);
        MessageType = "3";

    }
    /**
     * Wraps the values in a MyMessage and adds it to msgAdapter, which redraws the list. It also
     * moves chatCursor forward, which is the only step that advances onCreate's history loop.
     */
    private void addToMessage(long last_id, String strSender, String strReceiver,  String strMsg,  String Mdate,  String messagetype, String sendflag) {
        myMsg = new MyMessage(last_id, strSender , strReceiver, strMsg, Mdate, messagetype, sendflag , getApplicationContext());
        chatCursor.moveToNext();
        msgAdapter.add(myMsg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the picture is read from the fixed file the capture intent was told to
        // write, then decoded at about 500 by 300.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            File file = new File(Environment.getExternalStorageDirectory()+ File.separator + "image.jpg");
            Bitmap bitmap1 = decodeSampledBitmapFromFile(file.getAbsolutePath(),500,300);
            Matrix matrix = new Matrix();
            int rotate = 0;
                // Only the 90 and 180 EXIF tags change rotate; otherwise it stays 0 and the bitmap
                // keeps its orientation.
                try {
                    ExifInterface exif = new ExifInterface(file.getPath());
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                    }
                } catch (IOException i) {
                    i.printStackTrace();
                }
            matrix.postRotate(rotate);
            // Builds a rotated, filtered copy of the whole bitmap; with rotate 0 it has the same
            // size and orientation.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Full-quality JPEG bytes are copied by saveImage into a new file in the app's own
            // storage, and imageurl holds that path.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byte_arr = stream.toByteArray();
            Find_Date_timeWITHAMPM();
            MessageType = "Image";
            imageurl = saveImage(this, new ByteArrayInputStream(byte_arr));
            dbhandle.openToWrite();
            // The file path is stored as the message text with flag "0", and "Image" becomes the
            // receiver's last message.
            long row = dbhandle.insertMessage(strSender, strReceiver, imageurl, date, MessageType, "0");
            dbhandle.close();
            lastmessageId = row;
            dbhandle.openToWrite();
            dbhandle.update_sector_msg(strReceiver,  date, "Image");
            dbhandle.close();
            // The picture appears in the visible list only when the server replies, because that
            // reply's listener adds it.
            makeJsonObjReqSendMsgImage();
        }


        if (requestCode == PICK_FROM_GALLERY && resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();
            // Yields the media store path, or the path of a copy when the provider gives none; the
            // copy is decoded at about 300 by 300.
            selectedImagePath = getPath(selectedImageUri);
            Bitmap bitmap1 = decodeSampledBitmapFromFile(selectedImagePath,300,300);
            Matrix matrix = new Matrix();
            int rotate = 0;
            try {
                ExifInterface exif = new ExifInterface(selectedImagePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                }
            } catch (IOException i) {
                i.printStackTrace();
            }
            matrix.postRotate(rotate);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byte_arr = stream.toByteArray();
            Find_Date_timeWITHAMPM();
            MessageType = "Image";
            imageurl = saveImage(this, new ByteArrayInputStream(byte_arr));
            dbhandle.openToWrite();
            long row = dbhandle.insertMessage(strSender, strReceiver, imageurl, date, MessageType, "0");
            dbhandle.close();
            lastmessageId = row;
            dbhandle.openToWrite();
            dbhandle.update_sector_msg(strReceiver,  date, "Image");
            dbhandle.close();
            makeJsonObjReqSendMsgImage();
        }
    }

    /**
     * Reads only the bounds first, then picks a sample size so height fits reqHeight and, if width
     * still overflows, fits width instead. Example: 4000 by 3000 with 500 by 300 gives
     * round(3000/300) = 10, and 4000/10 = 400 fits. 1200 by 400 gives round(400/300) = 1, but 1200
     * exceeds 500, so round(1200/500) = 2.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {

// First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;
        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }
        int expectedWidth = width / inSampleSize;
        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        options.inSampleSize = inSampleSize;
// Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
    /**
     * Finds a file path for a content Uri by querying its DATA column. When there is no cursor, no
     * such column, no row or a null value, the stream is copied into app storage instead. It
     * returns null when the stream cannot be opened.
     */
    public String getPath(Uri uri) {

        String[] projection = { MediaStore.Images.Media.DATA };

        Cursor cursor = managedQuery(uri, projection, null, null, null);

        int column_index = cursor == null ? -1 : cursor

                .getColumnIndex(MediaStore.Images.Media.DATA);

        if (column_index != -1 && cursor.moveToFirst() && cursor.getString(column_index) != null)
            return cursor.getString(column_index);
        // a document provider may give no file path: its picture is then copied from its stream
        try {
            return saveImage(this, getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Writes a picture to a new file of the app's own and gives its path, so that the file it came from stays as it is
    static String saveImage(Context context, InputStream in) {
        try {
            // createTempFile gives each call a fresh, uniquely named file in the app's files
            // directory, so earlier copies are never overwritten.
            File copy = File.createTempFile("image", ".jpg", context.getFilesDir());
            OutputStream out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            out.close();
            in.close();
            return copy.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // On a read or write error, callers get null instead of a path.
            return null;
        }
    }
    void Find_Date_time() {
        // Twelve-hour clock with an AM/PM marker; datediff parses this text with a single "h",
        // which also accepts a two-digit hour.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
        date = dateFormat.format(new Date());
    }
    void Find_Date_timeWITHAMPM() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
        date = dateFormat.format(new Date());
    }
    @Override
    public void onStop() {
        System.out.println("##  onStop");
        // Clears the foreground marker, so ProjectConfig no longer names this chat.
        ProjectConfig.ActivBrandChannel_weldetec = "No";
        super.onStop();
    }

    @Override
    public void onDestroy() {
        System.out.println("##  onDestroy");
        System.out.println("##  ProjectConfig.ActivBrandChannel:" +  ProjectConfig.ActivBrandChannel_weldetec);
        ProjectConfig.ActivBrandChannel_weldetec = "No";
        // Ends the badge loop; its sleep throws InterruptedException and the thread returns.
        badgeThread.interrupt();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        System.out.println("##  onResume");
        // Restores the foreground marker that pause and stop clear.
        ProjectConfig.ActivBrandChannel_weldetec = strReceiver;
        super.onResume();
    }
    @Override
    public void onPause() {
        System.out.println("## onPause:");
        ProjectConfig.ActivBrandChannel_weldetec = "No";
        super.onPause();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for Home and Back skips the default key handling. Back finishes this
        // screen and opens the launcher as a new task instead of going back one screen.
        boolean processed = true;
        System.out.println("keyCode:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                finish();
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                Intent setIntent = new Intent(Intent.ACTION_MAIN);
                setIntent.addCategory(Intent.CATEGORY_HOME);
                setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(setIntent);
                break;
            default:
                processed = false;
                break;
        }
        return processed;
    }
    /**
     * Parses both stamps and splits their gap in milliseconds into days, hours, minutes and
     * seconds, but returns only hours times 60 plus minutes. Example: a gap of 1 day, 2 hours and
     * 5 minutes gives diffHours 2 and diffMinutes 5, so 125. A parse error is logged and 0 is
     * returned.
     */
    public long datediff(String dateStart, String dateStop){
        long finalMinutes = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd h:mm:ss a");
        try {
            Date d1 = format.parse(dateStart);
            Date d2 = format.parse(dateStop);
            long diff = d2.getTime() - d1.getTime();
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            System.out.print("## " +diffDays + " days, ");
            System.out.print("## "+diffHours + " hours, ");
            System.out.print("## "+diffMinutes + " minutes, ");
            System.out.print("## "+diffSeconds + " seconds.");
            finalMinutes = (diffHours * 60) + diffMinutes;

      }catch (Exception e) {
          System.out.println("## e:"+e);
          }
        return finalMinutes;
    }
    private static String encodeImage(byte[] imageByteArray) {
        // Result goes into the "msg" field of an image send.
        return Base64.encodeBytes(imageByteArray);
    }
    /**
     * Returns a new 50 by 50 ARGB bitmap. A circle of radius 25 centred at (24.5, 24.5) clips the
     * drawing, the whole source is scaled into the square, and pixels outside the circle stay
     * transparent.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetWidth = 50;
        int targetHeight = 50;
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2, ((float) targetHeight - 1) / 2,(Math.min(((float) targetWidth), ((float) targetHeight)) / 2), Path.Direction.CCW);
        canvas.clipPath(path);
        canvas.drawBitmap(scaleBitmapImage,new Rect(0, 0, scaleBitmapImage.getWidth(), scaleBitmapImage.getHeight()),new Rect(0, 0, targetWidth, targetHeight), null);
        return targetBitmap;
    }
    /**
     * Takes a file path; it reads the bounds, gets the sample size from calculateInSampleSize,
     * then decodes for real.
     */
    public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {


        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
    /**
     * Returns 1 when the image already fits. Otherwise it scales by the shorter side: landscape
     * uses height, portrait or square uses width. Example: 4000 by 3000 with 500 by 300 gives
     * round(3000/300) = 10; 3000 by 4000 gives round(3000/500) = 6.
     */
    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }
        return inSampleSize;
    }
    /**
     * Blocking download and decode. On Android a network call on the main thread throws, so this
     * must run on a worker thread. It returns null after an IOException.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
        }
        return bitmap;
    }

    private void makeJsonObjReqSendMessage() {
        JSONObject sendData = new JSONObject();
        // The timestamp is taken again here, so the sent datetime can differ slightly from the one
        // stored with the row.
        Find_Date_time();
        try {
            sendData.put("result", "success");
            sendData.put("sender",strSender);
            sendData.put("reciever", strReceiver);
            sendData.put("type", MessageType);
            sendData.put("datetime", date);
            // Image sends add no "msg" field on this path; only other types carry the text.
            if(MessageType.equals("Image")) {

            } else {
                sendData.put("msg",final_message);
            }
        } catch (Exception e) {

        }
        Map<String, String> params = new HashMap<String, String>();
        // The whole JSON object travels as one form field named "JsonData".
        params.put("JsonData", sendData.toString());
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST, ProjectConfig.CHAT_USER, params,
                createRequestSuccessListenersendmessage(lastmessageId),
                createRequestErrorListenersendmessage());
        requestQueue.add(jsObjRequest);
    }
    private Response.ErrorListener createRequestErrorListenersendmessage() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("##", "##" + error.toString());
            }
        };
    }
    /**
     * On "success" it sets the stored send flag of the captured row to "1". Any other result
     * leaves "0", and a reply without "result" is only logged.
     */
    private Response.Listener<JSONObject> createRequestSuccessListenersendmessage(final long messageId) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("##", "##" + response.toString());
                try {
                    String result = response.getString("result");
                    if (result.equals("success")) {
                        System.out.println("## lastmessageId:"+messageId);
                        dbhandle.openToWrite();
                        dbhandle.update_msg_SendFlag(messageId+ "","1");
                        dbhandle.close();
                    } else {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void makeJsonObjReqChatRequest() {
        // A new list is created before the request, so the reply's FAQs are not added to the old
        // ones.
        FAQList_array = new ArrayList<String>();
        JSONObject sendFAQ = new JSONObject();
        try {
            sendFAQ.put("result", "success");
            // Asks for the FAQs and profile of the current receiver.
            sendFAQ.put("typeuid", strReceiver);
        } catch (Exception e) {
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("JsonData", sendFAQ.toString());
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST, ProjectConfig.GET_FAQS, params,
                createRequestSuccessListenerChatRequest(), createRequestErrorListenerChatRequest());

        requestQueue.add(jsObjRequest);
    }
    private Response.ErrorListener createRequestErrorListenerChatRequest() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("##", "##" + error.toString());
            }
        };
    }
    private Response.Listener<JSONObject> createRequestSuccessListenerChatRequest() {
        return new Response.Listener<JSONObject>() {
            // Fields of the listener object; result keeps its value after onResponse returns.
            String result, ImagePath,flaglogo = "0";

            @Override
            public void onResponse(JSONObject response) {
                Log.i("##", "##" + response.toString());
                try {
                    result = response.getString("result");
                    if (result.equals("success")) {
                        // A missing "Name" throws JSONException, which skips the remaining fields
                        // and the FAQ loop.
                        String name = response.getString("Name");
                        String logo = "";
                        try {
                            // A missing logo sets flaglogo to "1" and leaves logo empty. The other
                            // optional fields each fall back to an empty string on their own.
                            logo = ProjectConfig.GET_LOGOS+ response.getString("logo");
                        }catch (Exception e){
                            flaglogo = "1";
                        }
                        String email = "";
                        String website = "";
                        String mobNo = "";
                        try {
                            email = response.getString("emailId");
                        }catch (Exception e){}
                        try {
                            website = response.getString("website");
                        }catch (Exception e){}
                        try {
                            mobNo = response.getString("phoneNumber");
                        }catch (Exception e){}
                        String type = "";
                        try {
                            type = response.getString("type");
                        }catch (Exception e){}

                        Brands_and_Channel_Email = email;
                        Brands_and_Channel_logo = logo;
                        Brands_and_Channel_MobNo = mobNo;
                        Brands_and_Channel_name = name;
                        Brands_and_Channel_Website = website;
                        Brands_and_Channel_type = type;
                        JSONArray jsArr1 = response.getJSONArray("data");
                        for (int i1 = 0; i1 < jsArr1.length(); i1++) {
                            JSONObject obj1 = jsArr1.getJSONObject(i1);
                            String faq = obj1.getString("faq");
                            FAQList_array.add(faq);
                        }
                    } else if (result.equals("Failure")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            // Saves the profile. With no stored sector for the receiver it inserts one and its
            // FAQs; otherwise it updates the sector and replaces its FAQs by deleting them and
            // inserting the new list.
            if(result.equals("success")){
                String Brands_and_Channel_Flag = "0" ;
                Find_Date_time();
                dbhandle.openToRead();
                String lastmsg = null;
                ArrayList<Sector> sectors_list = dbhandle.retrieveAllSectors();
                for (int i = 0; i < sectors_list.size(); i++) {
                    String branduid = sectors_list.get(i).getBranduid();
                    if (strReceiver.equals(branduid)) {
                        lastmsg =sectors_list.get(i).getBranduid();
                        Brands_and_Channel_Flag = "1";
                        break;
                    }
                }
                dbhandle.close();
                System.out.println("## Brands_and_Channel_Flag:"+Brands_and_Channel_Flag);
                if(Brands_and_Channel_Flag.equals("0")){
                    System.out.println("## insert sector:");
                    dbhandle.openToWrite();
                    dbhandle.insertsector(Brands_and_Channel_name, Brands_and_Channel_logo,  strReceiver, date, "",Brands_and_Channel_MobNo,Brands_and_Channel_Website,Brands_and_Channel_Email,Brands_and_Channel_type);
                    dbhandle.close();
                    // Each FAQ row opens and closes the database separately.
                    for (int i = 0; i < FAQList_array.size(); i++) {
                                dbhandle.openToWrite();
                                dbhandle.insertFAQTable(FAQList_array.get(i),   strReceiver);
                                dbhandle.close();
                    }
                } else {
                    System.out.println("## update sector:");
                    dbhandle.openToWrite();
                    dbhandle.update_Brands_and_Channel( strReceiver,  date, lastmsg,Brands_and_Channel_logo,Brands_and_Channel_name,Brands_and_Channel_Email,Brands_and_Channel_Website,Brands_and_Channel_MobNo);
                    dbhandle.close();
                    dbhandle.openToWrite();
                    dbhandle.deleteFAQTable(strReceiver);
                    dbhandle.close();
                    for (int i = 0; i < FAQList_array.size(); i++) {
                        dbhandle.openToWrite();
                        dbhandle.insertFAQTable(FAQList_array.get(i),  strReceiver);
                        dbhandle.close();
                    }
                }
            }
                // The FAQ adapter, name and logo are set whatever the result was, using the
                // current field values.
                adaptor = new FAQ_Adaptor(getApplicationContext(),FAQList_array);
                FAQList.setAdapter(adaptor);

                txt_name.setText(Brands_and_Channel_name);
                try {
                    makeImageRequest(Brands_and_Channel_logo);
                }catch (Exception e){
                    makeImageRequest("http://cdn.photoaffections.com/images/icon-profile.png");
                }

            }
        };
    }
    private void makeImageRequest(String url) {
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        // The listener shows the loading drawable at once, then the fetched image, or the error
        // drawable if the request fails.
        imageLoader.get(url,ImageLoader.getImageListener(img_profilepic, R.drawable.ico_loading,R.drawable.ico_error));
        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        // Looks up the cached entry for the same address in the request queue's cache.
        Cache.Entry entry = cache.get(url);
        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }


    }
    private void makeJsonObjReqWelcome() {
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("result", "success");
            sendData.put("sender",strSender);
            // Sent only when no stored profile exists; the listener reads "msg" on success and
            // keeps it in its own field.
            sendData.put("reciever",strReceiver);
        } catch (Exception e) {

        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("JsonData", sendData.toString());
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST, ProjectConfig.CHAT_REQUESTWELCOME, params,
                createRequestSuccessListenerWelcome(), createRequestErrorListenerWelcome());
        requestQueue.add(jsObjRequest);
    }
    private Response.ErrorListener createRequestErrorListenerWelcome() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("##", "##" + error.toString());
            }
        };
    }
    private Response.Listener<JSONObject> createRequestSuccessListenerWelcome() {
        return new Response.Listener<JSONObject>() {
            String result,msg;

            @Override
            public void onResponse(JSONObject response) {
                Log.i("##", "##" + response.toString());
                try {
                    result = response.getString("result");
                    if (result.equals("success")) {
                        msg = response.getString("msg");
                    } else if (result.equals("Failure")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
    private void makeJsonObjReqSendMsgImage() {

        // imageurl is a plain file path, so the parsed Uri's path gives the same file back.
        Uri myUri = Uri.parse(imageurl);
        String imagePath = myUri.getPath();
        try {
           // Sample size 2 first halves each side; the file is overwritten with the JPEG at
           // quality 80.
           int SCALE = 2 ;
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = SCALE;
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, o2);
                OutputStream os = new FileOutputStream(imagePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                os.flush();
                os.close();
                File file =  new File(imagePath) ;
                Log.i("Bitmap", "Height Width " + bitmap.getHeight() + " " + bitmap.getWidth());
                Log.i("File", "Size in bytes "+file.length());
            // Re-encode with a coarser sample size until the file is at most 100 KB
            while (file.length() > 100 * 1024)
            {
                // Each pass decodes the file the previous pass wrote, so the reductions compound
                // instead of starting again from the first copy.
                SCALE = SCALE +1;
                o2.inSampleSize = SCALE;
                bitmap = BitmapFactory.decodeFile(imagePath, o2);
                OutputStream os1 = new FileOutputStream(imagePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os1);
                os1.flush();
                os1.close();
                file =  new File(imagePath) ;
                Log.i("Bitmap", "Height Width " + bitmap.getHeight() + " " + bitmap.getWidth());
                Log.i("File", "Size in bytes "+file.length());
            }
            File file2 = new File(myUri.getPath());
            FileInputStream imageInFile;
            try {
                imageInFile = new FileInputStream(file2);
                System.out.println("## file size:"+ file2.length());
                // Reads the whole file into an array sized by its length, then Base64-encodes it
                // into image_str.
                byte imageData[] = new byte[(int) file2.length()];
                imageInFile.read(imageData);
                imageInFile.close();
                image_str = encodeImage(imageData);

            } catch (FileNotFoundException e) {
                System.out.println("Image not found" + e);
            } catch (IOException ioe) {
                System.out.println("Exception while reading the Image " + ioe);
            }
            System.out.println("## image_str:"+image_str);

        }
        catch(Exception e ){
            e.printStackTrace();
        }

        JSONObject sendData = new JSONObject();
        try {
            sendData.put("result", "success");
            sendData.put("sender",strSender);
            sendData.put("reciever",strReceiver);
            // Unlike the text send, this payload has no "datetime" field.
            sendData.put("type", MessageType);
            if(MessageType.equals("Image")) {
                // For pictures, "msg" carries the Base64 text instead of a file path.
                sendData.put("msg",image_str);
            } else {
                sendData.put("msg",final_message);
            }

        } catch (Exception e) {

        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("JsonData", sendData.toString());
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST, ProjectConfig.CHAT_USER, params,
                createRequestSuccessListener(), createRequestErrorListener());
        requestQueue.add(jsObjRequest);
    }
    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("##", "##" + error.toString());
            }
        };
    }
    /**
     * Reads lastmessageId, imageurl, date and MessageType when the reply arrives. On "success" it
     * adds the picture to the list with flag "1" and marks the stored row sent; any other result
     * adds it with "0".
     */
    private Response.Listener<JSONObject> createRequestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("##", "##" + response.toString());
                try {
                    String result = response.getString("result");
                    if (result.equals("success")) {
                        addToMessage(lastmessageId, strSender, strReceiver, imageurl, date, MessageType, "1");
                        dbhandle.openToWrite();
                        dbhandle.update_msg_SendFlag(lastmessageId+ "","1");
                        dbhandle.close();
                    } else {
                        addToMessage(lastmessageId, strSender, strReceiver, imageurl, date, MessageType, "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void makeJsonObjReqGetCategory() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        // Asks for category type "1"; the reply's "data" entries become the buttons after the
        // first.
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
                    // A fixed first entry with id 0 stands for the chat itself, so the first
                    // button always returns to the chat panel.
                    categoryList.add(new Category(0, "WeldeTec"));
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jobj = data.getJSONObject(i);
                        String cat_id = jobj.getString("sectorTypeId");
                        String cat_name = jobj.getString("type");
                        // sectorTypeId arrives as a string and is parsed into the integer id later
                        // sent to listfunction.
                        categoryList.add(new Category(Integer.parseInt(cat_id), cat_name));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                linearLayCategories = (LinearLayout) findViewById(R.id.linearLayCategories);
                // Removes earlier buttons before the list is drawn again.
                linearLayCategories.removeAllViewsInLayout();
                for (int i = 0; i < categoryList.size(); i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // setMargins takes pixels; setTextSize below takes scaled pixels.
                    params.setMargins(9, 7, 9, 7);
                    params.gravity = Gravity.LEFT;
                    final Button valueB = new Button(getApplicationContext());
                    valueB.setText("" + categoryList.get(i).getCategoryname());
                    // The tag holds the button's label, and the click handler compares tags with
                    // the clicked label to choose which buttons to highlight.
                    valueB.setTag("" + categoryList.get(i).getCategoryname());
                    valueB.setLayoutParams(params);
                    valueB.setBackgroundResource(R.drawable.button_non_selectedcatogory);
                    valueB.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
                    valueB.setTextSize(18);
                    valueB.setTypeface(null, Typeface.NORMAL);
                    final int finalI = i;
                    valueB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Highlights every child whose tag equals this button's text and
                            // resets the others, so buttons with the same label are highlighted
                            // together.
                            selectsubcat = "1";
                            valueB.setBackgroundResource(R.drawable.buttonselectedcatogory);
                            valueB.setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimary1));
                            valueB.setTextSize(20);
                            valueB.setTypeface(null, Typeface.NORMAL);
                            LinearLayout l2 = (LinearLayout) findViewById(R.id.linearLayCategories);
                            for (int i = l2.getChildCount() - 1; i >= 0; i--) {
                                View child = l2.getChildAt(i);
                                String id = (String) child.getTag();
                                System.out.println("### child:" + child);
                                System.out.println("### id:" + id);
                                String selectedName = valueB.getText().toString();
                                System.out.println("### aa:" + selectedName);
                                if (id.equals(selectedName)) {
                                    Button button = (Button) child;
                                    button.setBackgroundResource(R.drawable.buttonselectedcatogory);
                                    button.setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimary1));
                                    button.setTextSize(20);
                                    button.setTypeface(null, Typeface.NORMAL);
                                } else {
                                    Button button = (Button) child;
                                    button.setBackgroundResource(R.drawable.button_non_selectedcatogory);
                                    button.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
                                    button.setTextSize(18);
                                    button.setTypeface(null, Typeface.NORMAL);
                                }
                            }
                            // The first button shows the chat and sets SelectCatid to "0". Any
                            // other loads that category's sectors, shows the list and sets "1".
                            if (finalI == 0) {
                                r2chat.setVisibility(View.VISIBLE);
                                r2list.setVisibility(View.GONE);
                                 ProjectConfig.SelectCatid = "0";
                            } else {
                                listfunction("" + categoryList.get(finalI).getId());
                                r2chat.setVisibility(View.GONE);
                                r2list.setVisibility(View.VISIBLE);
                                ProjectConfig.SelectCatid = "1";
                            }
                        }
                    });
                    linearLayCategories.addView(valueB);
                    // On first build, the first button starts selected and the chat panel is
                    // shown.
                    if (i == 0) {
                        valueB.setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimary1));
                        valueB.setBackgroundResource(R.drawable.buttonselectedcatogory);
                        valueB.setTextSize(20);
                        valueB.setTypeface(null, Typeface.NORMAL);
                        r2chat.setVisibility(View.VISIBLE);
                        r2list.setVisibility(View.GONE);
                        ProjectConfig.SelectCatid = "0";
                    }
                }
            }
        };
    }

    /**
     * Gives the list a new empty adapter, requests the sectors for the category id, and opens a
     * sector chat on tap. The tapped position indexes listSectors, so the "id" extra is that row's
     * branduid.
     */
    void listfunction(String id) {
        listView1 = (ListView) findViewById(R.id.listView);
        sector_adapter = new SectorAdapter(getApplicationContext(), R.layout.layout_grid_event);
        listView1.setAdapter(sector_adapter);
        makeJsonObjReqGetSectors(id);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    Intent i = new Intent(getApplicationContext(), Personal_Sector_Chat_Activity.class);
                    i.putExtra("id",""+listSectors.get(arg2).getBranduid());
                    System.out.println("## id:" + listSectors.get(arg2).getBranduid());
                    startActivity(i);
                } catch (Exception e) {
                    System.out.println("## e:" + e);
                }
            }
        });
    }
    private void addToSector(SectorModule sectormodule) {
        // The adapter redraws with each added sector.
        sector_adapter.add(sectormodule);
    }
    private void addToSectors1(SectorModule sectormodule) {
        sector_adapter1.add(sectormodule);
    }


    private void makeJsonObjReqGetSectors(String id) {
        // Replaces whatever dialog pDialog held before; this request's listeners dismiss the new
        // one.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
        // Both lists are emptied before the request, so only the new category's sectors show.
        sector_adapter.clear();
        listSectors.clear();
        System.out.println("## id:"+id);
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", ""+id);
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,ProjectConfig.GET_Sector, params,
                createRequestSuccessListenergetsector(), createRequestErrorListenergetsector());
        requestQueue.add(jsObjRequest);
    }
    private Response.ErrorListener createRequestErrorListenergetsector() {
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
    private Response.Listener<JSONObject> createRequestSuccessListenergetsector() {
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
                            // Each sector keeps its id, name, logo address and uid; address,
                            // photo, email, website and phone stay empty strings.
                            int sector_id = obj.getInt("sector_id");
                            String name = obj.getString("sector_name");
                            String address = "";
                            String logo = ProjectConfig.GET_LOGOS+obj.getString("logo");
                            String photo = "";
                            String email = "";
                            String website = "";
                            String mobNo = "";
                            String branduid = obj.getString("sector_uid");
                            listSectors.add(new SectorModule(sector_id, name,address,logo,photo,email,website,mobNo,branduid));
                        }
                    } else if (result.equals("Failure")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, so sectors parsed before it are still shown.
                for (int j = 0; j < listSectors.size(); j++) {
                    addToSector(listSectors.get(j));
                }
            }
        };
    }
    /**
     * Shows a progress dialog, downloads and decodes the image at urls[0] on a worker thread, then
     * sets the result, which is null on failure, on the given view.
     */
    private class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Personal_Chat_Activity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        public LoadProfileImage(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap icon = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                icon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return icon;
        }
        protected void onPostExecute(Bitmap result) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            bmImage.setImageBitmap(result);
        }
    }
    /**
     * Shows a progress dialog before an empty background step and dismisses it afterwards.
     */
    public class AsynImageLoad extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog = new ProgressDialog(Personal_Chat_Activity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params)
        {
            return null;

        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

}
