/*
 * Stores two unread notices, opens Notification_Activity and checks that its list puts the
 * later-dated notice first and that opening the screen leaves no unread notices in the database.
 */
package com.weldetec.deals;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import classes.MyNotification;
import database.SQLiteAdapter;

import org.junit.Test;

/** Job 8: the notices screen. */
public class NotificationsTest extends AppTest {

    @Test
    public void noticesAreListedNewestFirstAndMarkedRead() {
        SQLiteAdapter db = db();
        db.insertNotificationTable("First notice", "2026-12-01 09:00:00 AM", "0");
        db.insertNotificationTable("Second notice", "2026-12-02 09:00:00 AM", "0");
        db.close();

        Notification_Activity screen = launch(Notification_Activity.class);

        ListAdapter notices = ((ListView) find(screen, R.id.listView1)).getAdapter();
        assertEquals(2, notices.getCount());
        assertEquals("Second notice", ((MyNotification) notices.getItem(0)).getNotification());
        assertEquals("First notice", ((MyNotification) notices.getItem(1)).getNotification());
        // A new adapter is opened because the first was closed after inserting; the unread count
        // must fall from 2 to 0.
        db = db();
        assertEquals(0, db.Get_Total_UnReadNotification());
        db.close();
    }
}
