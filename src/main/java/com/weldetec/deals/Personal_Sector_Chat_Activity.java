/*
 * Runs a one-to-one chat screen between the local user and one brand or channel, whose id arrives
 * in the launching intent. Messages are kept in a local SQLite store through SQLiteAdapter, shown
 * in a list backed by MessageAdapter, and posted to the server as JSON form data with Volley;
 * picture messages are shrunk, saved to a file, Base64-encoded and posted the same way. When no
 * local sector row matches the receiver, the server supplies its profile and FAQ entries, which
 * are then written to the local tables; when a row does match, the profile is read from it. The
 * date field, lastmessageId and MessageType are shared between click handlers, activity results
 * and response listeners, so each send path sets them before its request is built. Lifecycle
 * callbacks keep ProjectConfig.ActivBrandChannel_sector holding the open receiver while the screen
 * is in the foreground and "No" otherwise.
 */
package com.weldetec.deals;

import adapters.FAQ_Adaptor;
import adapters.MessageAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import classes.Base64;
import classes.MyMessage;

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

public class Personal_Sector_Chat_Activity extends ActionBarActivity {

    /**
     * Static, so it is shared by every instance of this screen; each onCreate replaces it with a
     * new adapter bound to that instance's list.
     */
    public static MessageAdapter msgAdapter;
    /**
     * Receiver id taken from the intent's "id" extra in onCreate. It is static like msgAdapter, so
     * a newer instance overwrites it. Every query, insert and request in this class is keyed by
     * it.
     */
    public static String strReceiver = "";
    /**
     * Local user id, read once from SQLiteAdapter.getUserID and turned into a String by joining it
     * to an empty string.
     */
    String strSender;
    ListView listMsgHistory;
    MyMessage myMsg;
    EditText edt_msg;
    SQLiteAdapter dbhandle;
    /**
     * Holds the stored history rows for this sender and receiver pair while onCreate loads them.
     */
    Cursor chatCursor;
    /**
     * Row id of the newest locally inserted message. The image reply listener reads this field
     * when the reply arrives, not when the request is built.
     */
    long lastmessageId;

    //UI handler setup
    public static Handler UIHandler;

    static {
        // Runs once when the class loads. The handler is bound to the main looper, so anything
        // posted through runOnUI executes on the UI thread, whichever thread posts it.
        System.out.println("in Ui Handler");     //##
        UIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Queues the runnable on the main thread and returns at once, without waiting for it to run.
     */
    public static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final String IMAGE_DIRECTORY_NAME = "WeldeTec";
    private Uri fileUri;
    ///////////////////////////////////////////
    Toolbar toolbar;
    NetworkUtils networkUtils;
    private ProgressDialog pDialog;
    RelativeLayout r2_chat, r3, r2_info, r3_info_brand_main, r3_info_main;
    TextView txt_name, Txt_brand;
    ImageView imageView_chat, imageView_notification, img_profilepic, btn_FAQ, back_img;
    Button btn_send;
    LinearLayout l2;

    //////////////////////
    Button Pick_file;
    /**
     * Request codes matched in onActivityResult to tell a camera capture apart from a gallery
     * pick.
     */
    private static final int CAMERA_REQUEST = 1777;
    private static final int PICK_FROM_GALLERY = 1;
    InputStream inputStream;
    private String selectedImagePath;
    /**
     * date is rewritten by Find_Date_time or Find_Date_timeWITHAMPM just before each use.
     * final_message keeps the last typed text, so the request builder can still read it after the
     * input box has been cleared.
     */
    String imageurl, Brands_and_Channel_logo, Brands_and_Channel_name, Brands_and_Channel_Email, Brands_and_Channel_MobNo, date, Brands_and_Channel_Website, final_message;

    /////////////////////////
    private String image_str;
    Handler mHandler = new Handler();
    String str_street = "", str_profilepic, str_name, str_mobilenumber, str_emailid, str_city = "", str_state = "", str_pincode = "",
            Brands_and_Channel_type = "";
    ArrayList<Sector> Brands_and_Channel_ChatList;
    /**
     * MessageType is "text" for typed messages and "Image" for pictures, and the send requests
     * copy it into the payload's "type" key. FAQListFlag is "1" while the FAQ list is shown and
     * "0" while it is hidden.
     */
    String MessageType = "text", type, FAQListFlag = "0";
    ListView FAQList;
    /**
     * Within this class it is filled only from the FAQ server reply, and it is replaced by a new
     * list each time that request is built.
     */
    ArrayList<String> FAQList_array = new ArrayList<>();
    FAQ_Adaptor adaptor;
    String selectedImagePath_audio = "empty";
    TextView texttotalcount;
    /**
     * Collects, in order, every image tag that addImageBetweentext inserts.
     */
    String Original_image = "";

    /**
     * Builds the screen, wires the input handlers, loads the stored history for this pair, then
     * either shows the stored profile of the receiver or fetches it from the server. dbhandle is
     * opened and closed around each use, so no connection stays open between steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_sector_message);

        //////////////////////////
        //Toolbar setup
        toolbar = (Toolbar) findViewById(R.id.personal_app_action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ////////////////////////

        //NETWORK utility
        networkUtils = new NetworkUtils();
        /////

        Intent intent = getIntent();
        // The launching intent must carry an "id" extra naming the receiver; everything else on
        // the screen depends on it.
        strReceiver = intent.getExtras().getString("id");

        // Marks this receiver as the open chat from creation on; onPause and the later lifecycle
        // callbacks reset it to "No".
        ProjectConfig.ActivBrandChannel_sector = strReceiver;

        r2_chat = (RelativeLayout) findViewById(R.id.r2chat);
        r2_chat.setVisibility(View.VISIBLE);

        FAQList = (ListView) findViewById(R.id.listfaq);
        FAQList.setVisibility(View.GONE);

        r3 = (RelativeLayout) findViewById(R.id.r3);

        edt_msg = (EditText) findViewById(R.id.message);

        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Stores the message first with send flag "0" and records its row id. It then
                // updates the sector's last message and time, and shows the message in the list
                // with flag "1". Only after that is it posted; a success reply later sets the
                // stored flag to "1".
                String message = edt_msg.getText().toString();
                MessageType = "text";

                // Refreshes date, so the stored row, the sector update and the list entry all
                // share one timestamp.
                Find_Date_timeWITHAMPM();

                System.out.println("## message:" + message);

                System.out.println("## message:" + message);
                final_message = message;
                // Clearing the box fires the text watcher, which swaps the send button back to the
                // file picker.
                edt_msg.setText("");

                dbhandle.openToWrite();
                long row = dbhandle.insertMessage(strSender, strReceiver, final_message, date, MessageType, "0");
                dbhandle.close();
                lastmessageId = row;
                dbhandle.openToWrite();
                // Records this text and time as the sector's latest message.
                dbhandle.update_sector_msg(strReceiver, date, final_message);
                dbhandle.close();
                addToMessage(lastmessageId, strSender, strReceiver, final_message, date, MessageType, "1");
                makeJsonObjReqSendMessage();
            }
        });

        Pick_file = (Button) findViewById(R.id.pick_file);

        // Stays hidden until the text watcher sees at least one character in the box.
        btn_send.setVisibility(View.GONE);

        // Opened only long enough to read the user id, then closed again.
        dbhandle = new SQLiteAdapter(getApplicationContext());
        dbhandle.openToRead();
        strSender = "" + dbhandle.getUserID();

        System.out.println("## strSender:" + strSender);
        dbhandle.close();

        edt_msg.setOnKeyListener(new View.OnKeyListener() {

            // Only key-down events are checked; key-ups and every other key return false and reach
            // the box as usual.
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // On key-down of "enter" or the d-pad center button
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    switch (keyCode) {

                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:

                            // Consume the key so no new line is entered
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
                // Exactly one of the two buttons is visible at a time: send while the box holds
                // text, the file picker while it is empty.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        l2 = (LinearLayout) findViewById(R.id.r2);

        Pick_file.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Common list items
                final ArrayList<String> Pick_FileList = new ArrayList<String>();


                // The dialog compares the chosen entry's text against these labels, so renaming
                // one here needs the same change in the checks below.
                Pick_FileList.add("Gallery");
                Pick_FileList.add("Camera");

                ArrayAdapter<String> adapter_type = new ArrayAdapter<String>(getApplicationContext(), R.layout.dorpdowntext, Pick_FileList);

                new AlertDialog.Builder(Personal_Sector_Chat_Activity.this)
                        .setTitle("Pick File Type")
                        .setAdapter(adapter_type, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if (Pick_FileList.get(which).equals("Gallery")) {

                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(
                                            Intent.createChooser(intent, "Complete action using"),
                                            PICK_FROM_GALLERY);

                                } else if (Pick_FileList.get(which).equals("Camera")) {

                                    // The camera writes to a fixed file at the root of external
                                    // storage. onActivityResult reads that same path, so the two
                                    // must stay in step.
                                    Intent cameraIntent = new Intent(
                                            "android.media.action.IMAGE_CAPTURE");
                                    cameraIntent
                                            .putExtra(
                                                    MediaStore.EXTRA_OUTPUT,
                                                    Uri.fromFile(new File(
                                                            Environment
                                                                    .getExternalStorageDirectory()
                                                                    + File.separator
                                                                    + "image.jpg")));
                                    // When no camera app can handle the intent, the exception is
                                    // swallowed and nothing happens.
                                    try {
                                        cameraIntent.putExtra("return-data", true);
                                        startActivityForResult(cameraIntent, CAMERA_REQUEST);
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                FAQListFlag = "0";
                // Inserts a space and the FAQ text at the caret, then covers the inserted text
                // with a span. After the insert the caret sits just past the new text, so a
                // 10-character FAQ inserted at 4 gets a span from 5 to 15, with the leading space
                // left outside it.
                String FAQ = FAQList_array.get(position);

                int selectionCursor = edt_msg.getSelectionStart();
                edt_msg.getText().insert(selectionCursor, " " + FAQ);

                selectionCursor = edt_msg.getSelectionStart();

                SpannableStringBuilder str = new SpannableStringBuilder(edt_msg.getText());
                str.setSpan(new String(FAQList_array.get(position)), selectionCursor - FAQ.length(), selectionCursor, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Setting the text again moves the caret, so it is put back at the end of the
                // inserted FAQ.
                edt_msg.setText(str);
                edt_msg.setSelection(selectionCursor);
                FAQList.setVisibility(View.GONE);

            }
        });


        img_profilepic = (ImageView) findViewById(R.id.img_profilepic);
        img_profilepic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        txt_name = (TextView) findViewById(R.id.txt_name);
        r2_info = (RelativeLayout) findViewById(R.id.r2_info);
        // Tapping the name shows the chat panel and hides the info panel.
        txt_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                r2_chat.setVisibility(View.VISIBLE);
                r2_info.setVisibility(View.GONE);
            }
        });

        btn_FAQ = (ImageView) findViewById(R.id.btn_faq);
        btn_FAQ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggles the FAQ list. When the list is hidden and holds no entries, only a toast
                // appears and the flag stays "0".
                if (FAQListFlag.equals("1")) {
                    FAQListFlag = "0";
                    FAQList.setVisibility(View.GONE);
                } else {
                    if (FAQList_array.size() == 0) {
                        Toast.makeText(getApplicationContext(), "No FAQ available", Toast.LENGTH_SHORT).show();
                    } else {
                        FAQListFlag = "1";
                        FAQList.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        listMsgHistory = (ListView) findViewById(R.id.listMsg);
        listMsgHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });

        // Keeps the list scrolled to the newest row as entries are added.
        listMsgHistory.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        // The adapter notifies the list on each add, so entries appear as soon as addToMessage
        // runs.
        msgAdapter = new MessageAdapter(this, R.layout.msg_row);
        listMsgHistory.setAdapter(msgAdapter);
        msgAdapter.setNotifyOnChange(true);

        msgAdapter.notifyDataSetChanged();

        dbhandle.openToRead();

        // Rows come back as id, sender, receiver, message, date, type and send flag, in the column
        // order read below.
        chatCursor = dbhandle.getMessageHistory(strSender, strReceiver);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                msgAdapter.notifyDataSetChanged();
            }
        });

        // The counter bounds the loop to the row count, in addition to the after-last check.
        if (chatCursor.getCount() > 0) {
            int i = 0;
            // addToMessage advances the cursor
            for (chatCursor.moveToFirst(); !chatCursor
                    .isAfterLast() && i < chatCursor.getCount(); i++) {
                addToMessage(chatCursor.getLong(0), chatCursor.getString(1),
                        chatCursor.getString(2), chatCursor.getString(3),
                        chatCursor.getString(4), chatCursor.getString(5),
                        chatCursor.getString(6));
            }
        }
        chatCursor.close();

        dbhandle.close();

        // Sets date to now, so the stored sector date can be compared against it below.
        Find_Date_time();

        ////////////////////
        // Brand/channel details from the local sectors
        dbhandle.openToRead();
        // Looks for the stored sector of this receiver. The first match supplies the name, logo
        // and contact fields and ends the search.
        ArrayList<Sector> sectors_list = dbhandle.retrieveAllSectors();
        String lastdate, Brands_and_Channel_Flag = "0", lastmsg;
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
                // The gap is only logged; it has no effect on what follows.
                long minutes = datediff(
                        lastdate,
                        date);
                System.out.println("## flag if minutes:" + minutes);
                Brands_and_Channel_Flag = "1";
                System.out.println("## Brands_and_Channel_logo diff:" + Brands_and_Channel_logo);
                System.out.println("## Brands_and_Channel_name:" + Brands_and_Channel_name);
                System.out.println("## Brands_and_Channel_Website:" + Brands_and_Channel_Website);
                System.out.println("## Brands_and_Channel_type:" + Brands_and_Channel_type);

                break;


            }
        }
        dbhandle.close();

        // A stored sector shows its profile at once. Without one, the profile and FAQs are fetched
        // and the welcome request is sent, and the header is filled in when the FAQ reply arrives.
        if (Brands_and_Channel_Flag.equals("1")) {
            txt_name.setText(Brands_and_Channel_name);
            try {
                makeImageRequest(Brands_and_Channel_logo);
            } catch (Exception e) {
                // Falls back to a fixed image address only when the first call throws. An image
                // that fails to load shows the error drawable instead.
                makeImageRequest("http://cdn.photoaffections.com/images/icon-profile.png");
            }

        } else {

            System.out.println("## else");
            makeJsonObjReqChatRequest();
            makeJsonObjReqWelcome();
        }

        // Selecting one past the last row index scrolls the list to its end.
        listMsgHistory.setSelection(msgAdapter.getCount());

    }


    /**
     * Formats the current time on a 12-hour clock with an AM/PM marker. datediff can parse this
     * form, because its single-h hour pattern also accepts two-digit hours.
     */
    void Find_Date_time() {

        SimpleDateFormat dateFormat_date = new SimpleDateFormat(
                "yyyy-MM-dd hh:mm:ss a");

        date = dateFormat_date.format(new Date());

    }

    /**
     * Same pattern and result as Find_Date_time; the send paths call this one before storing a
     * message.
     */
    void Find_Date_timeWITHAMPM() {
        SimpleDateFormat dateFormat_date = new SimpleDateFormat(
                "yyyy-MM-dd hh:mm:ss a");
        date = dateFormat_date.format(new Date());
    }

    /**
     * Resets the open-chat marker to "No", as onPause and onDestroy also do.
     */
    @Override
    public void onStop() {

        System.out.println("##  onStop");
        ProjectConfig.ActivBrandChannel_sector = "No";
        super.onStop();
    }

    @Override
    public void onDestroy() {
        System.out.println("##  onDestroy");
        System.out.println("##  ProjectConfig.ActivBrandChannel:" + ProjectConfig.ActivBrandChannel_sector);
        ProjectConfig.ActivBrandChannel_sector = "No";

        super.onDestroy();
    }

    /**
     * Restores the marker when the screen returns to the foreground, undoing the reset made in
     * onPause.
     */
    @Override
    public void onResume() {

        System.out.println("##  onResume");
        ProjectConfig.ActivBrandChannel_sector = strReceiver;

        super.onResume();
    }

    @Override
    public void onPause() {

        System.out.println("## onPause:");
        ProjectConfig.ActivBrandChannel_sector = "No";

        super.onPause();
    }

    /**
     * Back closes this screen and starts Personal_Chat_Activity in a new task with a fixed "id"
     * extra; Home only closes the screen. Both return true, marking the key as handled. Any other
     * key returns false without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        System.out.println("keyCode:" + keyCode);

        boolean resp = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                {
                    finish();
                    Intent i = new Intent(getApplicationContext(), Personal_Chat_Activity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("id", "Mappii");
                    startActivity(i);

                    resp = true;
                    break;
                }
            case KeyEvent.KEYCODE_HOME:
                finish();
                resp = true;
                break;


        }
        return resp;
    }

    /**
     * Parses both stamps and returns the gap as the hours within a day times 60, plus the minutes
     * within an hour; whole days and seconds are dropped. A gap of 1 day, 2 hours, 5 minutes and
     * 40 seconds gives 2*60+5 = 125. If either stamp fails to parse, the error is printed and 0 is
     * returned. When the stop time comes before the start time, the parts and the result are
     * negative.
     */
    public long datediff(String dateStart, String dateStop) {

        long finalMinutes = 0;
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd h:mm:ss a");

        try {
            Date d1 = format.parse(dateStart);
            Date d2 = format.parse(dateStop);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            System.out.print("## " + diffDays + " days, ");
            System.out.print("## " + diffHours + " hours, ");
            System.out.print("## " + diffMinutes + " minutes, ");
            System.out.print("## " + diffSeconds + " seconds.");

            finalMinutes = (diffHours * 60) + diffMinutes;

        } catch (Exception e) {
            System.out.println("## e:" + e);
        }
        return finalMinutes;
    }

    /**
     * Encodes the whole array as one string with the bundled Base64 helper.
     */
    private static String encodeImage(byte[] imageByteArray) {
        return Base64.encodeBytes(imageByteArray);
    }

    /**
     * Draws the whole source, scaled to 50 by 50 pixels, through a circular clip centred at 24.5,
     * 24.5 with radius 25. Pixels outside the circle stay transparent in the ARGB result.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetWidth = 50;
        int targetHeight = 50;
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth),
                        ((float) targetHeight)) / 2),
                Path.Direction.CCW);

        canvas.clipPath(path);
        canvas.drawBitmap(scaleBitmapImage,
                new Rect(0, 0, scaleBitmapImage.getWidth(),
                        scaleBitmapImage.getHeight()),
                new Rect(0, 0, targetWidth, targetHeight), null);
        return targetBitmap;
    }

    /**
     * Reads only the image bounds on the first pass, picks a sample size from them, then decodes
     * for real. The bounds-only pass allocates no pixel memory.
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
     * Returns 1 when the image fits both limits. Otherwise it divides the shorter side by its
     * matching limit and rounds. A 4000 by 3000 image with limits 500 by 300 is wider than tall,
     * so the result is 3000/300 = 10. The result rounds to 0 when the shorter side is under half
     * its limit.
     */
    public int calculateInSampleSize(

            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }


    /**
     * Blocks on an HTTP connection, so it belongs off the main thread. It returns null on an I/O
     * failure or when the stream does not decode as an image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap myBitmap = null;

        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
        } catch (IOException ioe) {
        }
        return myBitmap;
    }

    /////////////////////////////APi's integration//////////////////////////////

    private void makeJsonObjReqSendMessage() {

        // Posts the latest text message as a JSON string in the "JsonData" form field. The
        // receiver key is written "reciever", the same spelling every request in this class uses.
        // "msg" is included only when the type is not "Image".
        JSONObject sendData = new JSONObject();
        // Refreshes date, so the sent time can differ slightly from the time stored when the
        // message was inserted.
        Find_Date_time();
        try {
            sendData.put("result", "success");

            sendData.put("sender", strSender);
            sendData.put("reciever", strReceiver);
            sendData.put("type", MessageType);
            sendData.put("datetime", date);
            if (!MessageType.equals("Image")) {
                sendData.put("msg", final_message);

            }
        } catch (Exception ignored) {
        }

        Map<String, String> params = new HashMap<>();
        params.put("JsonData", sendData.toString());

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, ProjectConfig.CHAT_USER,
                params, this.createRequestSuccessListenersendmessage(lastmessageId), this.createRequestErrorListenersendmessage());
        requestQueue.add(jsObjRequest);
    }

    private Response.ErrorListener createRequestErrorListenersendmessage() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and the stored row keeps send flag "0".
                Log.i("##", "##" + error.toString());

            }
        };
    }

    private Response.Listener<JSONObject> createRequestSuccessListenersendmessage(final long messageId) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("##", "##" + response.toString());

                try {
                    // Only a "success" result sets the stored send flag to "1"; any other result
                    // leaves it at "0".
                    String result = response.getString("result");

                    if (result.equals("success")) {
                        System.out.println("## lastmessageId:" + messageId);
                        dbhandle.openToWrite();
                        dbhandle.update_msg_SendFlag("" + messageId, "1");
                        dbhandle.close();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }


    ////////////


    private void makeJsonObjReqChatRequest() {

        // Replaces the FAQ list before the request is sent, so the reply fills a fresh list
        // instead of adding to an earlier one.
        FAQList_array = new ArrayList<>();

        JSONObject sendFAQ = new JSONObject();
        try {
            sendFAQ.put("result", "success");
            sendFAQ.put("typeuid", strReceiver);
        } catch (Exception ignored) {
        }

        Map<String, String> params = new HashMap<>();
        params.put("JsonData", sendFAQ.toString());

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, ProjectConfig.GET_FAQS,
                params, this.createRequestSuccessListenerChatRequest(), this.createRequestErrorListenerChatRequest());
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

            // These are fields of the listener, not locals; logo keeps its empty start value when
            // the reply carries no logo.
            String name, logo = "", result, emailId, website, phoneNumber, ImagePath, type;
            String flaglogo = "0";

            @Override
            public void onResponse(JSONObject response) {
                Log.i("##", "##" + response.toString());

                try {
                    result = response.getString("result");

                    if (result.equals("success")) {

                        // Name is required. Without it, the JSON exception skips every remaining
                        // read, and no profile field is copied.
                        name = response.getString("Name");

                        try {
                            // The logo value is a file name joined to the GET_LOGOS base. When it
                            // is missing, flaglogo becomes "1" and logo stays empty.
                            logo = ProjectConfig.GET_LOGOS + response.getString("logo");
                        } catch (Exception e) {
                            flaglogo = "1";
                        }

                        try {
                            emailId = response.getString("emailId");
                        } catch (Exception e) {
                            emailId = "";
                        }

                        try {
                            website = response.getString("website");
                        } catch (Exception e) {
                            website = "";
                        }

                        try {
                            phoneNumber = response.getString("phoneNumber");
                        } catch (Exception e) {
                            phoneNumber = "";
                        }

                        try {
                            type = response.getString("type");
                        } catch (Exception e) {
                            type = "";
                        }

                        // Copies the reply into the activity fields that the local-store writes
                        // and the header below read.
                        Brands_and_Channel_Email = emailId;
                        Brands_and_Channel_logo = logo;

                        Brands_and_Channel_MobNo = phoneNumber;
                        Brands_and_Channel_name = name;
                        Brands_and_Channel_Website = website;
                        Brands_and_Channel_type = type;

                        // Each entry of "data" must carry a "faq" string. A missing one ends the
                        // loop and keeps only the entries read before it.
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


                // Writes the profile to the local store only on success. With no matching row, it
                // inserts a new sector row with an empty last message. With a matching row, it
                // updates that row and keeps its last message. In both cases the stored FAQ rows
                // for this receiver end up matching the new list.
                if (result.equals("success")) {
                    String lastmsg = null, Brands_and_Channel_Flag = "0";
                    Find_Date_time();

                    ////////////////////
                    // Brands_and_channel sector create local db
                    dbhandle.openToRead();
                    ArrayList<Sector> sectors_list = dbhandle.retrieveAllSectors();

                    for (int i = 0; i < sectors_list.size(); i++) {

                        String branduid = sectors_list.get(i).getBranduid();

                        if (strReceiver.equals(branduid)) {
                            lastmsg = sectors_list.get(i).getLastmsg();

                            Brands_and_Channel_Flag = "1";
                            break;
                        }
                    }

                    dbhandle.close();

                    System.out.println("## Brands_and_Channel_Flag:" + Brands_and_Channel_Flag);
                    if (Brands_and_Channel_Flag.equals("0")) {
                        System.out.println("## insert sector:");

                        dbhandle.openToWrite();
                        dbhandle.insertsector(Brands_and_Channel_name, Brands_and_Channel_logo,
                                strReceiver, date, "", Brands_and_Channel_MobNo,
                                Brands_and_Channel_Website, Brands_and_Channel_Email, Brands_and_Channel_type);
                        dbhandle.close();
                        // Each FAQ is written with its own open and close of the store.
                        for (int i = 0; i < FAQList_array.size(); i++) {

                            dbhandle.openToWrite();
                            dbhandle.insertFAQTable(FAQList_array.get(i), strReceiver);
                            dbhandle.close();

                        }

                    } else {
                        System.out.println("## update sector:");

                        dbhandle.openToWrite();
                        dbhandle.update_Brands_and_Channel(strReceiver, date, lastmsg, Brands_and_Channel_logo,
                                Brands_and_Channel_name, Brands_and_Channel_Email, Brands_and_Channel_Website, Brands_and_Channel_MobNo);
                        dbhandle.close();

                        // Old FAQ rows for this receiver are deleted before the new ones go in, so
                        // repeated fetches do not pile up duplicates.
                        dbhandle.openToWrite();
                        dbhandle.deleteFAQTable(strReceiver);
                        dbhandle.close();

                        for (int i = 0; i < FAQList_array.size(); i++) {

                            dbhandle.openToWrite();
                            dbhandle.insertFAQTable(FAQList_array.get(i), strReceiver);
                            dbhandle.close();
                        }

                    }

                }

                // Runs for any result, so the FAQ list, name and logo are refreshed from whatever
                // the fields hold, even after a failure reply.
                adaptor = new FAQ_Adaptor(getApplicationContext(), FAQList_array);
                FAQList.setAdapter(adaptor);


                txt_name.setText(Brands_and_Channel_name);
                try {
                    makeImageRequest(Brands_and_Channel_logo);
                } catch (Exception e) {
                    makeImageRequest("http://cdn.photoaffections.com/images/icon-profile.png");
                }
            }
        };
    }

    /**
     * Loads the URL through the shared Volley ImageLoader straight into the header picture. The
     * loading drawable shows until the image arrives, and the error drawable shows if loading
     * fails.
     */
    private void makeImageRequest(String url) {

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        imageLoader.get(url, ImageLoader.getImageListener(img_profilepic,
                R.drawable.ico_loading, R.drawable.ico_error));

        // raw response
        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(url);
        if (entry != null) {
            try {

                String data = new String(entry.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Posts the sender and receiver pair to the welcome endpoint; onCreate calls it only when no
     * local sector matches the receiver.
     */
    private void makeJsonObjReqWelcome() {

        JSONObject sendData = new JSONObject();
        try {
            sendData.put("result", "success");

            sendData.put("sender", strSender);
            sendData.put("reciever", strReceiver);
        } catch (Exception ignored) {
        }

        Map<String, String> params = new HashMap<>();
        params.put("JsonData", sendData.toString());

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, ProjectConfig.CHAT_REQUESTWELCOME,
                params, this.createRequestSuccessListenerWelcome(), this.createRequestErrorListenerWelcome());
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
            String msg;

            @Override
            public void onResponse(JSONObject response) {
                Log.i("##", "##" + response.toString());
                try {
                    // On success, the reply's "msg" text is read into the listener's own field.
                    String result = response.getString("result");

                    if (result.equals("success")) {
                        msg = response.getString("msg");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    ////////////


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both branches shrink the picture, turn it upright and save it through
        // Personal_Chat_Activity.saveImage. They then store a message row with flag "0" whose text
        // is the saved path, and send the image. The list entry is added only by the image reply
        // listener.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

            File imgFile = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "image.jpg");

            // Decoded with limits of 500 wide by 300 high from the fixed capture file that the
            // camera intent was told to write.
            Bitmap myBitmap1 = decodeSampledBitmapFromFile(imgFile.getAbsolutePath(), 500, 300);
            int rotate = 0;
            try {
                ExifInterface exif = new ExifInterface(imgFile.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);


                // Only the 90 and 180 degree tags change the angle. Every other tag, and a failed
                // EXIF read, leaves the angle at 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;


                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            Matrix matrix1 = new Matrix();
            matrix1.postRotate(rotate);

            // Applies the rotation by copying into a new, filtered bitmap; at 0 degrees the copy
            // keeps the same size.
            Bitmap final_bitmap = Bitmap.createBitmap(myBitmap1, 0, 0,
                    myBitmap1.getWidth(),
                    myBitmap1.getHeight(),
                    matrix1, true);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 keeps the saved copy at full quality; the shrinking for upload happens
            // later, in makeJsonObjReqSendMsgImage.
            final_bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                    stream);

            byte[] byte_arr = stream.toByteArray();

            Find_Date_timeWITHAMPM();

            MessageType = "Image";

            // saveImage returns the stored path, which becomes both the message text and the file
            // the upload reads.
            imageurl = Personal_Chat_Activity.saveImage(this, new ByteArrayInputStream(byte_arr));

            dbhandle.openToWrite();
            long row = dbhandle.insertMessage(strSender, strReceiver, imageurl, date, MessageType, "0");
            dbhandle.close();
            lastmessageId = row;

            dbhandle.openToWrite();
            // The sector's last message is set to the word "Image", not to the path.
            dbhandle.update_sector_msg(strReceiver, date, "Image");
            dbhandle.close();

            makeJsonObjReqSendMsgImage();

        }

        if (requestCode == PICK_FROM_GALLERY && resultCode == RESULT_OK) {

            // The picked content URI is turned into a file path; the picture is copied first when
            // its provider gives no path.
            Uri selectedImageUri = data.getData();

            selectedImagePath = getPath(selectedImageUri);

            // The limits here are 300 by 300, tighter in width than in the camera branch.
            Bitmap myBitmap1 = decodeSampledBitmapFromFile(selectedImagePath, 300, 300);

            int rotate = 0;
            try {
                ExifInterface exif = new ExifInterface(selectedImagePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;


                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            Matrix matrix1 = new Matrix();
            matrix1.postRotate(rotate);

            Bitmap final_bitmap = Bitmap.createBitmap(
                    myBitmap1, 0, 0, myBitmap1.getWidth(), myBitmap1.getHeight(),
                    matrix1, true);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            final_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            byte[] byte_arr = stream.toByteArray();
            Find_Date_timeWITHAMPM();

            MessageType = "Image";

            imageurl = Personal_Chat_Activity.saveImage(this, new ByteArrayInputStream(byte_arr));

            dbhandle.openToWrite();
            long row = dbhandle.insertMessage(strSender, strReceiver, imageurl, date, MessageType, "0");
            dbhandle.close();
            lastmessageId = row;

            dbhandle.openToWrite();
            dbhandle.update_sector_msg(strReceiver, date, "Image");
            dbhandle.close();

            makeJsonObjReqSendMsgImage();
        }
    }

    /**
     * Returns the DATA column of the first row when the provider offers one. Otherwise it saves a
     * copy of the content stream and returns that copy's path, or null when the stream cannot be
     * opened.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor == null ? -1 : cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index != -1 && cursor.moveToFirst() && cursor.getString(column_index) != null)
            return cursor.getString(column_index);
        // a document provider may give no file path: its picture is then copied from its stream
        try {
            return Personal_Chat_Activity.saveImage(this, getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Chooses the sample size from the height first, then recomputes it from the width if the
     * height-based size would still leave the width over its limit. For a file 3000 wide and 1000
     * high with limits 500 by 300: 1000/300 rounds to 3, 3000/3 = 1000 is over 500, so the size
     * becomes 3000/500 = 6. Pixels are decoded as RGB_565, two bytes each and with no alpha.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        final int height = options.outHeight;
        final int width = options.outWidth;

        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Calculate inSampleSize from the height first, then check the width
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


////////////////


    private void makeJsonObjReqSendMsgImage() {

        // Shrinks the saved picture file in place, reads it back whole, Base64-encodes it and
        // posts it with the sender, receiver and type. Any failure in the shrink or read step is
        // printed, and the request is still sent with whatever image_str holds then.
        String realPath;
        // imageurl is treated as a URI; its path part names the file that is rewritten and read.
        Uri myUri = Uri.parse(imageurl);
        realPath = myUri.getPath();

        try {

            // Re-encode the file with a growing sample size until it is at most 100 KB
            int SCALE = 2;
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The first pass always rewrites the file once, at sample size 2 and JPEG quality 80,
            // even when it is already under the limit.
            o2.inSampleSize = SCALE;
            Bitmap bitmap = BitmapFactory.decodeFile(realPath, o2);


            OutputStream os = new FileOutputStream(realPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.flush();
            os.close();

            File file = new File(realPath);
            Log.i("Bitmap", "Height Width " + bitmap.getHeight() + " " + bitmap.getWidth());

            Log.i("File", "Size in bytes " + file.length());


            // Each pass decodes the file as just rewritten, not the original, so the reductions
            // compound. After the first halving, the next pass samples that smaller picture by 3,
            // the one after by 4, and so on, until the file is at most 102400 bytes.
            while (file.length() > 100 * 1024) {


                SCALE = SCALE + 1;
                o2.inSampleSize = SCALE;
                bitmap = BitmapFactory.decodeFile(realPath,
                        o2);
                OutputStream os1 = new FileOutputStream(realPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os1);
                os1.flush();
                os1.close();
                file = new File(realPath);

                Log.i("Bitmap", "Height Width " + bitmap.getHeight()
                        + " " + bitmap.getWidth());
                Log.i("File", "Size in bytes " + file.length());

            }


            File x = new File(myUri.getPath());

            FileInputStream imageInFile;
            try {
                imageInFile = new FileInputStream(x);
                System.out.println("## file size:" + x.length());
                // The buffer is sized to the file length after the last rewrite, which the loop
                // above keeps at most 102400 bytes.
                byte imageData[] = new byte[(int) x.length()];
                imageInFile.read(imageData);
                imageInFile.close();

                // Converting Image byte array into Base64 String
                image_str = encodeImage(imageData);
            } catch (FileNotFoundException e) {
                System.out.println("Image not found" + e);
            } catch (IOException ioe) {
                System.out.println("Exception while reading the Image " + ioe);
            }

            System.out.println("## image_str:" + image_str);

        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject sendData = new JSONObject();
        try {
            sendData.put("result", "success");

            sendData.put("sender", strSender);
            sendData.put("reciever", strReceiver);
            sendData.put("type", MessageType);
            // Both shown callers set MessageType to "Image" first, so the image string is what
            // gets sent.
            if (MessageType.equals("Image")) {
                sendData.put("msg", image_str);
            } else {
                sendData.put("msg", final_message);
            }

        } catch (Exception ignored) {
        }

        Map<String, String> params = new HashMap<>();
        params.put("JsonData", sendData.toString());

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, ProjectConfig.CHAT_USER,
                params, this.createRequestSuccessListener(), this.createRequestErrorListener());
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
     * The image reaches the list only here. On success it is shown with flag "1" and marked sent
     * in the store; on any other result it is shown with flag "0". A network error goes to the
     * error listener, which only logs, so the image is stored but not listed. The listener reads
     * lastmessageId, imageurl and date when the reply arrives.
     */
    private Response.Listener<JSONObject> createRequestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("##", "##" + response.toString());

                try {
                    String result = response.getString("result");

                    if (result.equals("success")) {

                        addToMessage(lastmessageId, strSender, strReceiver, imageurl, date,
                                MessageType, "1");

                        dbhandle.openToWrite();
                        dbhandle.update_msg_SendFlag("" + lastmessageId, "1");
                        dbhandle.close();
                    } else {

                        addToMessage(lastmessageId, strSender, strReceiver, imageurl, date,
                                MessageType, "0");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Downloads one image from the first URL argument on a background thread and sets it on the
     * view given to the constructor. A non-cancelable progress dialog, kept in the shared pDialog
     * field, is shown meanwhile. On any failure the view receives a null bitmap, which clears it.
     */
    private class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Personal_Sector_Chat_Activity.this);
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

                return icon;
            }
            return icon;
        }

        protected void onPostExecute(Bitmap result) {

            // pDialog holds whichever dialog the most recent onPreExecute created.
            if (pDialog.isShowing())
                pDialog.dismiss();
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Shows the progress dialog and dismisses it once the empty background step returns.
     */
    public class AsynImageLoad extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Personal_Sector_Chat_Activity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }

    /**
     * Wraps the row in a MyMessage and adds it to the shared adapter, which redraws the list. Each
     * call also steps chatCursor one row forward, whoever the caller is.
     */
    private void addToMessage(long _id, String sender, String receiver,
                              String message, String datetime, String _type, String sendflag) {

        myMsg = new MyMessage(_id, sender, receiver, message, datetime, _type, sendflag, getApplicationContext());
        chatCursor.moveToNext();
        msgAdapter.add(myMsg);
    }

    ///////////////////////
    private void addImageBetweentext(Drawable drawable, int id) {
        // Inserts a numbered image tag at the caret and covers it with an ImageSpan of the
        // drawable, sized to its intrinsic bounds, so the box shows the picture in place of the
        // tag text. Ids 0 to 3 map to tags #1# to #4#. The call also sets MessageType to "3".
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());

        String imageTag = "";


        //////////////
        if (id == 0) {

            imageTag = "<img src=\"#1#\"> ";

        } else if (id == 1) {
            imageTag = "<img src=\"#2#\"> ";

        } else if (id == 2) {

            imageTag = "<img src=\"#3#\"> ";

        } else if (id == 3) {
            imageTag = "<img src=\"#4#\"> ";

        }
//////////////

        Original_image = Original_image + imageTag;


        int selectionCursor = edt_msg.getSelectionStart();
        edt_msg.getText().insert(selectionCursor, imageTag);

        // The caret now sits after the tag, so the span starts one tag length back. A 16-character
        // tag inserted at 3 is spanned from 3 to 19.
        selectionCursor = edt_msg.getSelectionStart();

        SpannableStringBuilder str_sp = new SpannableStringBuilder(edt_msg.getText());
        str_sp.setSpan(new ImageSpan(drawable), selectionCursor - imageTag.length(), selectionCursor, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        edt_msg.setText(str_sp);
        edt_msg.setSelection(selectionCursor);
        MessageType = "3";
    }
}
