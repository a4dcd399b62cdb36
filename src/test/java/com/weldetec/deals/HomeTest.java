/*
 * Drives the home screen: the sectors tab, where a category click swaps the category grid for that
 * category's sector grid and back undoes it; image loading into reused grid cells; the threads
 * Activity_Home runs and ends; and the chats tab with its list, date display, icons, unread badge
 * and drawer. Grids filled after launch are polled with waitFor until their adapters reach the
 * expected counts. Images are compared by colour, or by bitmap identity, once a 64-pixel-wide
 * bitmap is in place.
 */
package com.weldetec.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adapters.SectorAdapter;
import adapters.Sector_Category_Adapter;
import classes.SecorCategory;
import classes.SectorModule;
import config.ProjectConfig;
import database.SQLiteAdapter;
import database.Sector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;


/** Job 9: the home screen's two tabs, its icons, badge and drawer. */
public class HomeTest extends AppTest {

    /** Waits for the cell's image to arrive, and checks its colour (decoded as RGB 565, so nearly). */
    private void assertImageColour(int expected, View cell) {
        ImageView image = cell.findViewById(R.id.imgLogo);
        // Polls until the drawable is a BitmapDrawable 64 pixels wide, so the pixel is never read
        // from a drawable that has not yet been swapped for the loaded bitmap.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
        int actual = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10);
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) one at a time and lets each
        // differ by up to 7, because RGB 565 keeps only 5 or 6 bits per channel; an expected byte
        // 0x57 passes for any decoded value from 0x50 to 0x5E. Alpha, at shift 24, is not
        // compared.
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 8);
    }

    /** Opens the screen that was started, and checks that it is the chat of the named sector. */
    private void assertSectorChatOpened(String name) {
        // expectStarted returns the intent the click produced, and launching with it gives the
        // chat the same extras; the title is polled because it may be set after launch.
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
        // Count from volleyDispatchers before any navigation; the last line of the test requires
        // it to be unchanged after all the clicks below.
        long dispatchers = volleyDispatchers();

        clickItem(categories, 0);
        waitFor(() -> sectors.getAdapter().getCount() == 2);
        // Picking a category hides the category grid and labels the sector grid with the
        // category's name.
        assertEquals(View.GONE, categories.getVisibility());
        assertEquals("Fashion", ((TextView) home.findViewById(R.id.textviewCatLable)).getText().toString());
        View first = sectors.getAdapter().getView(0, null, sectors);
        assertEquals("StyleHub", ((TextView) first.findViewById(R.id.txtGridName)).getText().toString());
        assertImageColour(0xFFD81B60, first);

        home.findViewById(R.id.imageViewBack).performClick();
        // Back restores the category grid; its count is polled again because the grid may be
        // refilled.
        waitFor(() -> categories.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, sectors.getVisibility());

        clickItem(categories, 1);
        waitFor(() -> sectors.getAdapter().getCount() == 2);
        clickItem(sectors, 1);
        assertSectorChatOpened("VoltMart");
        home.findViewById(R.id.imageView_search).performClick();
        expectStarted(Activity_Sector_Search.class);
        assertEquals(dispatchers, volleyDispatchers());
    }

    /** Items 0 and 1 have their own images; a cell reused for item 1 while item 0's is on its way keeps item 1's. */
    private void assertReusedCellKeepsItsImage(ArrayAdapter<?> adapter) {
        // A bare FrameLayout serves as the parent, so getView is exercised without a real grid
        // laying the cells out.
        FrameLayout grid = new FrameLayout(app);
        ImageView second = adapter.getView(1, null, grid).findViewById(R.id.imgLogo);
        waitFor(() -> loaded(second));
        // cell and first are separate views for item 0, and each starts item 0's image; cell is
        // then rebound to item 1 while item 0's image is still on its way.
        View cell = adapter.getView(0, null, grid);
        ImageView first = adapter.getView(0, null, grid).findViewById(R.id.imgLogo);
        adapter.getView(1, cell, grid);
        // Once item 0's image has reached first, cell, now showing item 1, must hold the very
        // Bitmap object that second got, not item 0's.
        waitFor(() -> loaded(first));
        assertSame(((BitmapDrawable) second.getDrawable()).getBitmap(),
                ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imgLogo)).getDrawable()).getBitmap());
    }

    /**
     * Same test as in assertImageColour: the drawable counts as loaded only once it is a
     * BitmapDrawable 64 pixels wide.
     */
    private static boolean loaded(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64;
    }

    @Test
    public void aReusedGridCellKeepsTheImageOfTheItemItNowShows() {
        SectorAdapter sectors = new SectorAdapter(app, R.layout.layout_grid_event);
        // Two sectors whose logo URLs differ only by file name; the remaining constructor fields
        // are left empty.
        for (String logo : new String[] {"stylehub.png", "trendset.png"})
            sectors.add(new SectorModule(0, logo, "", ProjectConfig.GET_LOGOS + logo, "", "", "", "", ""));
        assertReusedCellKeepsItsImage(sectors);

        Sector_Category_Adapter categories = new Sector_Category_Adapter(app, R.layout.layout_grid_event);
        for (String image : new String[] {"fashion.png", "food.png"})
            categories.add(new SecorCategory(image, ProjectConfig.GET_CATEGORYIMAGES + image, 0));
        assertReusedCellKeepsItsImage(categories);
    }

    @Test
    public void closingHomeEndsItsThreads() {
        // Snapshot of the threads alive before the activity exists, so threadsOf can tell which
        // threads came with it.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<Activity_Home> home = Robolectric.buildActivity(Activity_Home.class).setup();
        // Home must run two such threads while alive and none once destroyed; waitFor gives them
        // time to start and then to end.
        waitFor(() -> threadsOf(Activity_Home.class, before) == 2);
        home.pause().stop().destroy();
        waitFor(() -> threadsOf(Activity_Home.class, before) == 0);
    }

    @Test
    public void chatsTabListsWeldeTecAndStoredChatsWithIconsBadgeAndDrawer() throws Exception {
        storeUser("Asha");
        SQLiteAdapter db = db();
        String today = now();
        db.insertsector("WeldeTec", "", "WeldeTec", "2026-12-01 10:00:00 AM", "Welcome!", "", "", "", "Channel");
        db.insertsector("StyleHub", "", "101", today, "Sale on", "", "", "", "Fashion");
        // Flag "0" marks the notice unread, which is what the badge count of 1 below reflects.
        db.insertNotificationTable("New coupons", "2026-12-01 11:00:00 AM", "0");
        db.close();
        Activity_Home home = launch(Activity_Home.class);

        // linearlayout4 switches to the chats tab, whose panel must become visible.
        home.findViewById(R.id.linearlayout4).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.relativelayout_chat).getVisibility());
        assertEquals("Welcome!", ((TextView) home.findViewById(R.id.txt_lastmsg)).getText().toString());
        ListView chats = find(home, R.id.chatlistview);
        assertEquals(2, chats.getAdapter().getCount());
        assertEquals("WeldeTec", ((Sector) chats.getAdapter().getItem(0)).getBrand_name());
        // a chat of an earlier day shows its date, one of today its time alone
        assertEquals("2026-12-01 10:00:00 AM", ((TextView) home.findViewById(R.id.txt_date_time)).getText().toString());
        // StyleHub was stored with the current time, so its listed date is only the part from
        // index 11 on: the time with its AM/PM marker.
        assertEquals(today.substring(11), ((Sector) chats.getAdapter().getItem(1)).getDate());
        clickItem(chats, 1);
        assertSectorChatOpened("StyleHub");
        // linearLay opens the WeldeTec chat and passes WeldeTec as the id extra.
        home.findViewById(R.id.linearLay).performClick();
        assertEquals("WeldeTec", expectStarted(Personal_Chat_Activity.class).getStringExtra("id"));

        home.findViewById(R.id.imageView_search).performClick();
        expectStarted(Activity_Chat_Search.class);
        home.findViewById(R.id.imageView_notification).performClick();
        expectStarted(Notification_Activity.class);
        TextView badge = find(home, R.id.texttotalcount);
        // The badge is polled because it becomes visible only after the unread count is read.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        assertTrue(drawerOpensFromTheToolbar(home, R.id.app_action_bar));
    }
}
