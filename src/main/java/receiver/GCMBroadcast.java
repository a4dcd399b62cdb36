/*
 * Turns each incoming push broadcast into stored chat messages or app notices, refreshes any open
 * screen that shows them, and posts a system notification when one is needed. onReceive reads the
 * user id, parses the "message" extra as JSON and routes on its tickerText: text and image chat
 * payloads go to showMessage, and app notices go to showMessageNotice. Both post their work
 * through a Handler, save rows through SQLiteAdapter, pass list updates to the matching activity's
 * runOnUI, and then pick one of three notification builders. Image payloads first go through
 * SaveImageTask, which downloads the file in the background and only then stores and notifies. All
 * steps share the receiver's fields (payload, title, sender, date, message and type), so each
 * field must be set before the next step reads it.
 */
package receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import classes.MyMessage;
import classes.MyNotification;

import com.weldetec.deals.Notification_Activity;
import com.weldetec.deals.Personal_Chat_Activity;
import com.weldetec.deals.Personal_Sector_Chat_Activity;
import com.weldetec.deals.R;

import config.NotificationConfig;
import config.ProjectConfig;

import database.SQLiteAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class GCMBroadcast extends BroadcastReceiver {
    /* global data */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Parsed payload, set in onReceive and read later by the posted runnables, so it must be
     * assigned before showMessage or showMessageNotice is called.
     */
    JSONObject jsObjData = null;
    Context context;
    String jsData;
    private Handler handler;

    SQLiteAdapter dbHelper;

    String userId;
    MyMessage myMsg;
    MyNotification myNotification;
    /**
     * Per-message state filled from the payload inside the posted runnables. The notification
     * builders read title, and for images SaveImageTask replaces message with the saved file path
     * before onPostExecute stores it.
     */
    String message, title, tickerText, senderId, date, MessageType;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because the posted runnables and SaveImageTask build intents and
        // notifications from it after onReceive has returned.
        this.context = context;
        // The Handler binds to the looper of the thread running onReceive, so the work posted by
        // showMessage and showMessageNotice runs on that thread after this method returns.
        handler = new Handler();
        dbHelper = new SQLiteAdapter(context);
        dbHelper.openToRead();
        userId = dbHelper.getUserID();
        dbHelper.close();
        // The payload arrives as a JSON string under the "message" extra. Unparseable JSON or a
        // missing tickerText throws, the catch below prints it, and nothing is stored or shown.
        jsData = intent.getExtras().getString("message");
        Log.i("##", "## in intent msg handler");
        try {
            jsObjData = new JSONObject(jsData);

            tickerText = jsObjData.getString("tickerText");

            dbHelper.openToRead();
            userId = dbHelper.getUserID();
            dbHelper.close();

            System.out.println("## tickerText:" + tickerText);

            // The three checks are independent, and a tickerText that matches none of the
            // NotificationConfig constants is only logged. MessageType must be set before
            // showMessage because its runnable branches on it.
            if (tickerText.equals(NotificationConfig.MESSAGE_NOTIFICATION))
            {
                MessageType = "text";
                showMessage();
            }
            if (tickerText.equals(NotificationConfig.Image_NOTIFICATION))
            {
                MessageType = "Image";
                showMessage();
            }
            if(tickerText.equals(NotificationConfig.APP_NOTIFICATION))
            {
                showMessageNotice();
            }
        } catch (Exception e) {
            System.out.println("------Exp" + e);
            e.printStackTrace();
        }

    }

    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    Notification myNotication;
    NotificationManager manager;

    /**
     * Shows the app-notice notification with the default notification sound. Tapping it opens
     * Notification_Activity, and auto-cancel removes it once tapped. It reuses NOTIFICATION_ID, so
     * a new notice replaces the previous one.
     */
    private void sendMsgNotificationNotice(String msg, Context context)
    {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder n = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.applogo1)
                .setContentTitle(title)
                .setContentText(msg).setSound(soundUri).setAutoCancel(true);

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Use an Intent to launch an Activity, to create a new PendingIntent
        Intent i = new Intent(context, Notification_Activity.class);

        n.setAutoCancel(true);

        // Request code 0 and an intent with no extras, so tapping always opens the same screen.
        PendingIntent ac = PendingIntent.getActivity(context, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);

        // Use the PendingIntent to set builder's ContentIntent field
        n.setContentIntent(ac);

        // Issue the notification
        mNotificationManager.notify(NOTIFICATION_ID, n.build());


    }

    /**
     * Builds the notification, under id 2, for messages from any sender other than the fixed one.
     * Tapping it opens Personal_Sector_Chat_Activity for that sender.
     */
    private void sendMsgNotification(String msg, Context context) {
        System.out.println("## Notification function call");
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder n = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.applogo1)
                .setContentTitle(title)
                .setContentText(msg).setSound(soundUri).setAutoCancel(true);

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Use an Intent to launch an Activity, to create a new PendingIntent
        Intent i = new Intent(context, Personal_Sector_Chat_Activity.class);
        // The sender id travels as the "id" extra so the chat screen can open the right
        // conversation.
        i.putExtra("id", senderId);
        // SINGLE_TOP with CLEAR_TOP brings an existing chat screen to the front instead of
        // stacking another copy. NEW_TASK is needed because the start comes from a receiver
        // context, not an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        n.setAutoCancel(true);
        PendingIntent ac = PendingIntent.getActivity(context, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);

        // Use the PendingIntent to set builder's ContentIntent field
        n.setContentIntent(ac);

        // Issue the notification
        mNotificationManager.notify(2, n.build());
    }

    /**
     * Builds the notification, under id 3, for messages from the fixed sender. Unlike the sector
     * version, its intent carries no sender id extra.
     */
    private void sendMsgNotification_Personal_Chat(String msg, Context context) {
        System.out.println("## Notification function call  Personal_Chat");

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder n = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.applogo1)
                .setContentTitle(title)
                .setContentText(msg).setSound(soundUri).setAutoCancel(true);

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Use an Intent to launch an Activity, to create a new PendingIntent
        Intent i = new Intent(context, Personal_Chat_Activity.class);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        n.setAutoCancel(true);

        PendingIntent ac = PendingIntent.getActivity(context, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);

        // Use the PendingIntent to set builder's ContentIntent field
        n.setContentIntent(ac);

        // Issue the notification
        mNotificationManager.notify(3, n.build());
    }

    /**
     * Handles text and image chat payloads on the Handler's thread. Text is stored at once as one
     * message row of type "text" with flag "1", followed by an update of the sender's latest
     * message, and then a MyMessage is built for display. Images go to SaveImageTask, which
     * repeats these steps after the download. Any exception in the runnable, such as a missing
     * JSON key, is printed and ends the handling.
     */
    public void showMessage() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    message = jsObjData.getString("message");

                    title = jsObjData.getString("contentTitle");
                    senderId = jsObjData.getString("senderId");


                    // The pattern h gives the hour without padding, so 3:05:09 PM formats as
                    // "3:05:09 PM". showMessageNotice and Find_Date_time use hh, which would give
                    // "03:05:09 PM".
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd h:mm:ss a");
                    date = dateFormat.format(new Date());

                    System.out.println("## userId:" + userId);
                    System.out.println("## senderId:" + senderId);
                    System.out.println("## message:" + message);

                    if (MessageType.equals("Image"))
                    {
                        // images are downloaded first; storing and notifying happen once the file is saved
                        new SaveImageTask().execute();
                    }
                    else {


                        dbHelper.openToWrite();
                        // The returned row id is carried into MyMessage, so the displayed item
                        // refers to the stored row.
                        long row = dbHelper.insertMessage(senderId, "" + userId, message, date, "text", "1");
                        dbHelper.close();

                        dbHelper.openToWrite();
                        dbHelper.update_sector_msg(senderId, date, message);
                        dbHelper.close();

                        myMsg = new MyMessage(row, senderId, "" + userId, message, date, "text", "1", context);
                    }
                    // For images, nothing more happens here: their list update and notification
                    // come from SaveImageTask.onPostExecute once the file exists.
                    if (!MessageType.equals("Image")) {
                        // The fixed sender id is routed to Personal_Chat_Activity, and every other
                        // sender goes to Personal_Sector_Chat_Activity.
                        if (senderId.equals("WeldeTec")) {

                            // The runnable adds the message only when the open conversation
                            // belongs to this sender, but it refreshes the list either way. Any
                            // exception from the screen's static state is printed and ignored.
                            Personal_Chat_Activity.runOnUI(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // check to see who sent the message,
                                        // so that the correct pane displays the message
                                        if(Personal_Chat_Activity.strReceiver.equals(senderId))
                                            Personal_Chat_Activity.msgAdapter.add(myMsg);
                                        Personal_Chat_Activity.msgAdapter.notifyDataSetChanged();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            });

                            System.out.println("## ProjectConfig.ActivBrandChannel:" + ProjectConfig.ActivBrandChannel_weldetec);

                            System.out.println("## ProjectConfig.SelectCatid:" + ProjectConfig.SelectCatid);


                            // Prefixing "" turns a null flag into the string "null", so a null
                            // counts as not "No" instead of throwing. If the flag is "No", it
                            // notifies. Otherwise, when the chat is open on this sender, it
                            // notifies only if SelectCatid is "1". When the chat shows someone
                            // else, it notifies.
                            if (("" + ProjectConfig.ActivBrandChannel_weldetec).equals("No")) {
                                sendMsgNotification_Personal_Chat(message, context);
                            } else {

                                if (Personal_Chat_Activity.strReceiver.equals(senderId)) {
                                    if (ProjectConfig.SelectCatid.equals("1")) {
                                        sendMsgNotification_Personal_Chat(message, context);
                                    }

                                } else {
                                    sendMsgNotification_Personal_Chat(message, context);
                                }
                            }

                        } else
                        {
                            Personal_Sector_Chat_Activity.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if(Personal_Sector_Chat_Activity.strReceiver.equals(senderId))
                                            Personal_Sector_Chat_Activity.msgAdapter.add(myMsg);

                                        Personal_Sector_Chat_Activity.msgAdapter.notifyDataSetChanged();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Same rule without the SelectCatid case. For example, a flag of "Yes"
                            // with strReceiver equal to senderId gives no notification, because
                            // the runnable above has added the message to the open list.
                            if (("" + ProjectConfig.ActivBrandChannel_sector).equals("No")) {
                                sendMsgNotification(message, context);
                            } else {
                                if (!Personal_Sector_Chat_Activity.strReceiver.equals(senderId)) {
                                    sendMsgNotification(message, context);
                                }
                            }

                        }
                    }

                } catch (Exception e) {
                    System.out.println("### e:" + e);
                }
            }
        });
    }

    /**
     * Handles app-notice payloads. It stores the notice with flag "0" and adds it to
     * Notification_Activity's list. It then either posts a system notification or, when the notice
     * tab is active, sets the stored flag to "1". Any exception, including a missing JSON key, is
     * logged and ends the handling.
     */
    public void showMessageNotice() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                long row;
                try {
                    message = jsObjData.getString("message");
                    title = jsObjData.getString("contentTitle");
                    senderId = jsObjData.getString("senderId");

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
                    date = dateFormat.format(new Date());


                    dbHelper.openToWrite();
                    // The returned row id goes into MyNotification, so the listed item matches its
                    // stored row.
                    row = dbHelper.insertNotificationTable(message, date, "0");
                    dbHelper.close();
                    System.out.println("### abc row" + row);

                    myNotification = new MyNotification(row, message, date);


                    System.out.println("### abc1");

                    Notification_Activity.runOnUI(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                System.out.println("### abc 2 myNotification:");

                                Notification_Activity.NotificationAdapter.add(myNotification);

                                System.out.println("### abc 3");
                                Notification_Activity.NotificationAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                               e.printStackTrace();
                                System.out.println("### e" + e);
                            }
                        }

                    });

                    // The comparison is an exact match on uppercase "NO", so any other value takes
                    // the else branch. The flag has no "" prefix, so a null value throws here, and
                    // the catch below handles it before either branch runs.
                    if(ProjectConfig.ActivNotificationTab.equals("NO"))
                    {
                        sendMsgNotificationNotice(message,context);
                    }
                    else
                    {
                        dbHelper.openToWrite();
                        dbHelper.update_notificationflag("1");
                        dbHelper.close();
                    }

                } catch (Exception e) {
                    Log.i("Message Handler", "## " + e);
                    System.out.println("### e 1" + e);
                }

            }
        });
    }


    /**
     * Sets the shared date field with the padded hh pattern, the same one showMessageNotice uses.
     */
    void Find_Date_time()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");

        date = dateFormat.format(new Date());
    }


    /**
     * Downloads an image chat message in the background, then stores and shows it on the main
     * thread. It reads the shared fields message (the server-side name before the download, the
     * local path after), senderId, userId and date. Those fields must stay unchanged until
     * onPostExecute runs.
     */
    public class SaveImageTask extends AsyncTask<String ,Void,Void>
    {


        @Override
        protected void onPreExecute() {
           super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {

            // Images are saved in a fixed subfolder of external storage, and mkdir creates only
            // that single folder level.
            String extr = Environment.getExternalStorageDirectory().toString();

            File mFolder = new File(extr + "/JobChat" );
            if (!mFolder.exists()) {
                mFolder.mkdir();
            }

            System.out.println("## image mFolder:"+mFolder);
            URL url=null;
            try {
                // The image URL is the configured upload base followed by the payload's message
                // value.
                url=new URL(ProjectConfig.GET_UPLOADIMAGE+message);
            } catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            InputStream input=null;
            try {
                input = url.openStream();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            Random rand = new Random();
            // nextInt(49995) yields 0 to 49994, so randomNum is 5 to 49999. With randomNum 120 and
            // senderId "42", the file is named "120_42_120.png". getName keeps only the last path
            // segment of senderId.
            long randomNum = rand.nextInt(49995) + 5;

            File file=new File(mFolder,randomNum+"_"+new File(senderId).getName()+"_"+randomNum+".png");
            // From here on, message holds the local path, which onPostExecute stores as the
            // message body.
            message=file.getAbsolutePath();
            System.out.println("## image message:"+message);

            try
            {
                OutputStream output = null;
                try
                {
                    output = new FileOutputStream(file);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }


                try {

                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    try {
                        // Copies in 1 KB chunks until read returns -1. The loop stops at once if
                        // either stream failed to open, so the file may be left empty or not
                        // created.
                        while (input != null && output != null && (bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
                            try {
                                output.write(buffer, 0, bytesRead);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } finally {
                    // The output is closed before the input, in nested finally blocks, so each
                    // stream is closed even if the copy throws.
                    try {
                        if (output != null)
                            output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                try {
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }



            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            dbHelper.openToWrite();
            long row = dbHelper.insertMessage(senderId, "" + userId, message, date, "Image", "1");
            dbHelper.close();

            dbHelper.openToWrite();
            dbHelper.update_sector_msg(senderId, date,"Image");
            dbHelper.close();

            myMsg = new MyMessage(row,senderId, "" + userId, message, date, "Image", "1",context);

            if (senderId.equals("WeldeTec")) {
                Personal_Chat_Activity.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Personal_Chat_Activity.strReceiver.equals(senderId))
                                Personal_Chat_Activity.msgAdapter.add(myMsg);

                            Personal_Chat_Activity.msgAdapter.notifyDataSetChanged();

                            System.out.println("## run ProjectConfig.ActivBrandChannel:" + ProjectConfig.ActivBrandChannel_weldetec);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });

                // Gives the same outcome as the text branch in showMessage, written as one
                // condition: notify when the flag is "No", when the open chat is for another
                // sender, or when SelectCatid is "1". The notification text is the word "Image",
                // not the path.
                if(("" + ProjectConfig.ActivBrandChannel_weldetec).equals("No")
                        || !Personal_Chat_Activity.strReceiver.equals(senderId) || ProjectConfig.SelectCatid.equals("1"))
                {
                    sendMsgNotification_Personal_Chat("Image", context);
                }
            }
            else
            {
                Personal_Sector_Chat_Activity.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        try {
                           if (Personal_Sector_Chat_Activity.strReceiver.equals(senderId))
                                Personal_Sector_Chat_Activity.msgAdapter.add(myMsg);

                            Personal_Sector_Chat_Activity.msgAdapter.notifyDataSetChanged();

                            System.out.println("## run ProjectConfig.ActivBrandChannel:" + ProjectConfig.ActivBrandChannel_sector);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });

                // Notify when the sector flag is "No" or when the open sector chat belongs to
                // another sender. Otherwise the image has already been added to the visible list.
                if (("" + ProjectConfig.ActivBrandChannel_sector).equals("No")
                        || !Personal_Sector_Chat_Activity.strReceiver.equals(senderId))
                {
                    sendMsgNotification("Image", context);
                }
            }
        }
    }
}
