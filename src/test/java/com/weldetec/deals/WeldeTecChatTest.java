/*
 * Exercises the chat screen for one channel, opened by a user who is stored before each test.
 * openChat launches the screen with the channel id and waits until four category entries and the
 * channel's name are shown; the other tests start from that state. Tests then check what lands in
 * the local database through SQLiteAdapter, what the server received through serverHas, and which
 * activities the screen starts. The static msgAdapter of Personal_Chat_Activity is read directly
 * to see which messages are shown.
 */
package com.weldetec.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import database.SQLiteAdapter;
import database.Sector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;


/** Job 4: the WeldeTec chat. */
public class WeldeTecChatTest extends AppTest {

    /**
     * Id of the user stored in registeredUser. Tests use it as sender or receiver when they query
     * messages.
     */
    private String userId;

    @Before
    public void registeredUser() throws Exception {
        userId = storeUser("Asha");
    }

    private Personal_Chat_Activity openChat() {
        Personal_Chat_Activity chat = launch(Personal_Chat_Activity.class,
                new Intent(app, Personal_Chat_Activity.class).putExtra("id", "WeldeTec"));
        LinearLayout categories = find(chat, R.id.linearLayCategories);
        // Four category children together with the channel name mark the screen as loaded. Tests
        // that read categories, FAQs or the name depend on this wait.
        waitFor(() -> categories.getChildCount() == 4 && "WeldeTec".equals(text(chat, R.id.txt_name)));
        return chat;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstVisitStoresTheChannelAndItsFaqsAsksForAWelcomeAndTheFaqButtonFillsTheMessageBox() {
        Personal_Chat_Activity chat = openChat();
        ListView faqs = find(chat, R.id.listfaq);
        // The wait also covers serverHas reporting a message from the channel to this user, which
        // is the welcome the test name says is asked for.
        waitFor(() -> faqs.getAdapter() != null && serverHas("WeldeTec", userId, null));

        SQLiteAdapter db = db();
        Sector channel = db.retrieveAllSectorbydateJobchat().get(0);
        assertEquals("WeldeTec", channel.getBrand_name());
        assertEquals("support@weldetec.example", channel.getEmailid());
        assertEquals(3, db.retrieveAllFaqlistByUser("WeldeTec").size());
        db.close();

        EditText box = find(chat, R.id.message);
        box.setText("Thanks");
        // The caret is put at the start, so the expected text shows the chosen FAQ inserted there,
        // ahead of the typed Thanks, rather than appended.
        box.setSelection(0);
        chat.findViewById(R.id.btn_faq).performClick();
        assertEquals(View.VISIBLE, faqs.getVisibility());
        clickItem(faqs, 1);
        assertEquals(" How do I redeem a coupon?Thanks", text(chat, R.id.message));
        assertEquals(View.GONE, faqs.getVisibility());
    }

    @Test
    public void laterVisitsTakeTheNameFromTheDatabaseAndHaveNoFaqList() {
        openChat();
        // Waiting for one stored sector row ensures the first visit has saved the channel before
        // the second launch, which has no id extra, reads it.
        waitFor(() -> db().retrieveAllSectors().size() == 1);

        Personal_Chat_Activity again = launch(Personal_Chat_Activity.class);
        assertEquals("WeldeTec", text(again, R.id.txt_name));
        again.findViewById(R.id.btn_faq).performClick();
        assertEquals("No FAQ available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyIsShownAndATypedMessageIsStoredShownPostedAndMarkedSent() {
        SQLiteAdapter db = db();
        // The seeded row makes the history count 1 before sending, so the typed message becomes
        // item 1.
        db.insertMessage("WeldeTec", userId, "Hi Asha", "2026-12-01 10:00:00 AM", "text", "1");
        db.close();
        Personal_Chat_Activity chat = openChat();
        assertEquals(1, Personal_Chat_Activity.msgAdapter.getCount());
        // This count is taken before sending and compared afterwards, so sending must leave
        // volleyDispatchers unchanged.
        long dispatchers = volleyDispatchers();

        ((EditText) chat.findViewById(R.id.message)).setText("Any deals on shoes?");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_send).getVisibility());
        chat.findViewById(R.id.btn_send).performClick();

        assertEquals("Any deals on shoes?", Personal_Chat_Activity.msgAdapter.getItem(1).getMsg());
        assertTrue(Personal_Chat_Activity.msgAdapter.getItem(1).getFlag());
        // sendFlag(1) reads row 1 of the history, the new message, and the wait ends once that
        // flag becomes "1" and the server has the text.
        waitFor(() -> serverHas(userId, "WeldeTec", "Any deals on shoes?") && "1".equals(sendFlag(1)));
        assertEquals(dispatchers, volleyDispatchers());
    }

    @Test
    public void leavingTheChatEndsItsBadgeThread() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<Personal_Chat_Activity> chat = Robolectric.buildActivity(Personal_Chat_Activity.class).setup();
        // threadsOf counts threads that were not in the before set. Exactly one must appear while
        // the screen runs, and none may remain after it is destroyed.
        waitFor(() -> threadsOf(Personal_Chat_Activity.class, before) == 1);
        chat.pause().stop().destroy();
        waitFor(() -> threadsOf(Personal_Chat_Activity.class, before) == 0);
    }

    private String sendFlag(int row) {
        SQLiteAdapter db = new SQLiteAdapter(app).openToRead();
        Cursor history = db.getMessageHistory(userId, "WeldeTec");
        history.moveToPosition(row);
        // Column 6 of the history cursor is read as the send flag, so a change to the column order
        // of getMessageHistory breaks this helper.
        String flag = history.getString(6);
        history.close();
        db.close();
        return flag;
    }

    @Test
    public void aCameraPictureIsStoredShrunkPostedAsBase64AndShownUpright() throws Exception {
        // MediaStoreProvider is registered under MediaStore.AUTHORITY so that content resolver
        // calls to that authority reach it during the test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Personal_Chat_Activity chat = openChat();
        chat.findViewById(R.id.pick_file).performClick();
        // Item 1 of the chooser dialog is taken as the camera choice, and the action of the
        // started intent confirms it.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera app writes its picture where it was asked to, held a quarter turn, then answers
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeLargePicture(picture);
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // An empty result intent is enough, because the picture is read from the file named in
        // EXTRA_OUTPUT.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());

        waitFor(() -> Personal_Chat_Activity.msgAdapter.getCount() == 1);
        assertEquals("Image", Personal_Chat_Activity.msgAdapter.getItem(0).getmessagetype());
        File stored = new File(Personal_Chat_Activity.msgAdapter.getItem(0).getMsg());
        assertTrue(stored.length() <= 100 * 1024);
        Bitmap uploaded = lastUploadedImage();
        // A matching width ties the upload to the stored, shrunk copy, and a height greater than
        // the width is what the test treats as upright.
        assertEquals(BitmapFactory.decodeFile(stored.getPath()).getWidth(), uploaded.getWidth());
        assertTrue(uploaded.getHeight() > uploaded.getWidth());
    }

    @Test
    public void theCategoryBarSwitchesToThatCategorysSectorsAndATappedSectorOpensItsChat() {
        Personal_Chat_Activity chat = openChat();
        LinearLayout categories = find(chat, R.id.linearLayCategories);
        assertEquals("Fashion", ((TextView) categories.getChildAt(1)).getText().toString());

        categories.getChildAt(1).performClick();
        ListView sectors = find(chat, R.id.listView);
        // The category at index 1 must give two sectors, and the list panel replaces the chat
        // panel.
        waitFor(() -> sectors.getAdapter().getCount() == 2);
        assertEquals(View.GONE, chat.findViewById(R.id.r2chat).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.r2list).getVisibility());

        clickItem(sectors, 1);
        // Tapping item 1 opens that sector's chat with its id, 102, as the extra.
        assertEquals("102", expectStarted(Personal_Sector_Chat_Activity.class).getStringExtra("id"));

        categories.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.r2chat).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.r2list).getVisibility());
    }

    @Test
    public void topIconsBadgeNameAndDrawer() {
        SQLiteAdapter db = db();
        db.insertNotificationTable("Sale today", "2026-12-01 10:00:00 AM", "0");
        db.insertNotificationTable("Sale tomorrow", "2026-12-01 11:00:00 AM", "0");
        db.close();
        Personal_Chat_Activity chat = openChat();

        TextView badge = find(chat, R.id.texttotalcount);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The badge shows 2 for the two notifications stored with flag "0".
        assertEquals("2", badge.getText().toString());

        chat.findViewById(R.id.imageView_notification).performClick();
        expectStarted(Notification_Activity.class);
        chat.findViewById(R.id.imageView_chat).performClick();
        expectStarted(Activity_Chat_Search.class);
        chat.findViewById(R.id.txt_brand).performClick();
        expectStarted(Activity_Sector_Search.class);

        chat.findViewById(R.id.txt_name).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.r2chat).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.r2_info).getVisibility());

        assertTrue(drawerOpensFromTheToolbar(chat, R.id.personal_app_action_bar));
    }
}
