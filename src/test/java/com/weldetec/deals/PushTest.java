/*
 * Sends push broadcasts in the shape the receiver reads, with a JSON string in the message extra
 * and tickerText naming the kind, and checks text messages, image messages and notices. Each kind
 * is stored in the database. It is then shown through the static adapter of the matching screen
 * when that screen is open, and posted as a system notification otherwise. registeredUser runs
 * before every test so that storedMessages can count history between a sender and that user.
 */
package com.weldetec.deals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import classes.MyMessage;
import database.SQLiteAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Job 7: push messages as the host delivers them to receiver.GCMBroadcast. */
public class PushTest extends AppTest {

    private String userId;

    @Before
    public void registeredUser() throws Exception {
        userId = storeUser("Asha");
    }

    /**
     * senderId picks the chat the message belongs to; idle then runs the broadcast's queued work
     * so its effect can be checked at once.
     */
    private void push(String kind, String message, String senderId) throws Exception {
        JSONObject data = new JSONObject().put("tickerText", kind).put("message", message)
                .put("contentTitle", "WeldeTec").put("senderId", senderId);
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", data.toString()));
        idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private int storedMessages(String sender) {
        SQLiteAdapter db = db();
        int count = db.getMessageHistory(sender, userId).getCount();
        db.close();
        return count;
    }

    @Test
    public void aTextMessageGoesIntoTheOpenChatOfItsSenderOrIsNotified() throws Exception {
        launch(Personal_Chat_Activity.class);

        push("TextMessage", "Flash sale at noon", "WeldeTec");
        // The open chat is WeldeTec's, so a WeldeTec text becomes the last row of its static
        // adapter and raises no notification.
        MyMessage shown = Personal_Chat_Activity.msgAdapter.getItem(Personal_Chat_Activity.msgAdapter.getCount() - 1);
        assertEquals("Flash sale at noon", shown.getMsg());
        assertEquals(1, storedMessages("WeldeTec"));
        assertTrue(notifications().isEmpty());

        // Sender 101 has no open chat, so the text is stored and notified instead.
        push("TextMessage", "New arrivals", "101");
        assertEquals(1, storedMessages("101"));
        assertEquals("New arrivals", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void anImageMessageIsFetchedStoredAndShownOrNotifiedOnceItsChatIsClosed() throws Exception {
        launch(Personal_Chat_Activity.class);

        push("ImageMessage", "welcome.png", "WeldeTec");
        // The image row is polled because it arrives after the download; its message is the local
        // path of the copy, which must match the server file byte for byte.
        waitFor(() -> Personal_Chat_Activity.msgAdapter.getCount() == 1);
        MyMessage shown = Personal_Chat_Activity.msgAdapter.getItem(0);
        assertEquals("Image", shown.getmessagetype());
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/UploadedImages/welcome.png").toPath()),
                Files.readAllBytes(new File(shown.getMsg()).toPath()));
        assertEquals(1, storedMessages("WeldeTec"));
        assertTrue(notifications().isEmpty());

        // After a chat activity is created and destroyed, the next WeldeTec image counts as
        // arriving with its chat closed: it is notified, and the stored count reaches 2.
        ActivityController<Personal_Chat_Activity> other = Robolectric.buildActivity(Personal_Chat_Activity.class).setup();
        other.pause().stop().destroy();
        push("ImageMessage", "welcome.png", "WeldeTec");
        waitFor(() -> !notifications().isEmpty());
        assertEquals(2, storedMessages("WeldeTec"));
    }

    @Test
    public void anImageMessageWhoseFileTheServerLacksIsStillStoredAndNotified() throws Exception {
        // No chat is open and the server has no such file, yet the message must still be stored
        // once and notified.
        push("ImageMessage", "removed.png", "WeldeTec");
        waitFor(() -> storedMessages("WeldeTec") == 1 && !notifications().isEmpty());
    }

    @Test
    public void aNoticeIsStoredAndAddedToOpenNotificationsOrNotified() throws Exception {
        ActivityController<Notification_Activity> notices = Robolectric.buildActivity(Notification_Activity.class).setup();

        push("Notice", "Coupons double today", "WeldeTec");
        // With the notices screen open, the new notice becomes the first item of its static
        // adapter.
        assertEquals("Coupons double today", Notification_Activity.NotificationAdapter.getItem(0).getNotification());
        assertTrue(notifications().isEmpty());

        notices.pause().stop().destroy();
        push("Notice", "Last day of the sale", "WeldeTec");
        assertEquals("Last day of the sale", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        SQLiteAdapter db = db();
        // Both notices are kept, and only the one that arrived while the screen was closed stays
        // unread.
        assertEquals(2, db.retrieveAllNotificationbydate().size());
        assertEquals(1, db.Get_Total_UnReadNotification());
        db.close();
    }
}
