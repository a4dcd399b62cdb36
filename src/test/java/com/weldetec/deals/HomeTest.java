package com.weldetec.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import database.SQLiteAdapter;
import database.Sector;

import org.junit.Test;


/** Job 9: the home screen's two tabs, its icons, badge and drawer. */
public class HomeTest extends AppTest {

    /** Waits for the cell's image to arrive, and checks its colour (decoded as RGB 565, so nearly). */
    private void assertImageColour(int expected, View cell) {
        ImageView image = cell.findViewById(R.id.imgLogo);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
        int actual = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10);
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 8);
    }

    /** Opens the screen that was started, and checks that it is the chat of the named sector. */
    private void assertSectorChatOpened(String name) {
        Personal_Sector_Chat_Activity chat = launch(Personal_Sector_Chat_Activity.class, expectStarted(Personal_Sector_Chat_Activity.class));
        TextView title = find(chat, R.id.txt_name);
        waitFor(() -> title.getText().toString().equals(name));
    }

    @Test
    public void sectorsTabShowsTheCategoriesThenACategorysSectorsAndBack() throws Exception {
        storeUser("Asha");
        Activity_Home home = launch(Activity_Home.class);
        GridView categories = find(home, R.id.gridViewSectorCategory), sectors = find(home, R.id.gridViewSector);
        waitFor(() -> categories.getAdapter().getCount() == 3);
        assertImageColour(0xFFAD1457, categories.getAdapter().getView(0, null, categories));

        clickItem(categories, 0);
        waitFor(() -> sectors.getAdapter().getCount() == 2);
        assertEquals(View.GONE, categories.getVisibility());
        assertEquals("Fashion", ((TextView) home.findViewById(R.id.textviewCatLable)).getText().toString());
        View first = sectors.getAdapter().getView(0, null, sectors);
        assertEquals("StyleHub", ((TextView) first.findViewById(R.id.txtGridName)).getText().toString());
        assertImageColour(0xFFD81B60, first);

        home.findViewById(R.id.imageViewBack).performClick();
        waitFor(() -> categories.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, sectors.getVisibility());

        clickItem(categories, 1);
        waitFor(() -> sectors.getAdapter().getCount() == 2);
        clickItem(sectors, 1);
        assertSectorChatOpened("VoltMart");
        home.findViewById(R.id.imageView_search).performClick();
        expectStarted(Activity_Sector_Search.class);
    }

    @Test
    public void chatsTabListsWeldeTecAndStoredChatsWithIconsBadgeAndDrawer() throws Exception {
        storeUser("Asha");
        SQLiteAdapter db = db();
        db.insertsector("WeldeTec", "", "WeldeTec", "2026-12-01 10:00:00 AM", "Welcome!", "", "", "", "Channel");
        db.insertsector("StyleHub", "", "101", "2026-12-01 11:00:00 AM", "Sale on", "", "", "", "Fashion");
        db.insertNotificationTable("New coupons", "2026-12-01 11:00:00 AM", "0");
        db.close();
        Activity_Home home = launch(Activity_Home.class);

        home.findViewById(R.id.linearlayout4).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.relativelayout_chat).getVisibility());
        assertEquals("Welcome!", ((TextView) home.findViewById(R.id.txt_lastmsg)).getText().toString());
        ListView chats = find(home, R.id.chatlistview);
        assertEquals(2, chats.getAdapter().getCount());
        assertEquals("WeldeTec", ((Sector) chats.getAdapter().getItem(0)).getBrand_name());
        assertEquals("11:00:00 AM", ((Sector) chats.getAdapter().getItem(1)).getDate());
        clickItem(chats, 1);
        assertSectorChatOpened("StyleHub");
        home.findViewById(R.id.linearLay).performClick();
        assertEquals("WeldeTec", expectStarted(Personal_Chat_Activity.class).getStringExtra("id"));

        home.findViewById(R.id.imageView_search).performClick();
        expectStarted(Activity_Chat_Search.class);
        home.findViewById(R.id.imageView_notification).performClick();
        expectStarted(Notification_Activity.class);
        TextView badge = find(home, R.id.texttotalcount);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        assertTrue(drawerOpensFromTheToolbar(home, R.id.app_action_bar));
    }
}
