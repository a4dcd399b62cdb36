/*
 * Launches the home screen for a stored user and walks its drawer list row by row, clicking each
 * of the seven rows and checking what it starts or shows: three screens, a store page intent, a
 * share chooser, a follow-us dialog and the WeldeTec chat. Each click is checked against the next
 * started intent, so intents left over from the launch must be drained first.
 */
package com.weldetec.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: the navigation drawer. */
public class DrawerTest extends AppTest {

    @Test
    public void drawerShowsTheUserAndEachRowDoesItsJob() throws Exception {
        storeUser("Asha");
        Activity_Home home = launch(Activity_Home.class);
        assertEquals("Asha", ((TextView) home.findViewById(R.id.textDrawerView)).getText().toString());
        RecyclerView rows = find(home, R.id.drawerListView);
        assertEquals(7, rows.getAdapter().getItemCount());
        while (nextStarted() != null) ;

        Class<?>[] screens = {Activity_Resume.class, Activity_About.class, Activity_Setting.class};
        // Rows 0 to 2 map to screens[row] in order; asSubclass only narrows the Class type for
        // expectStarted.
        for (int row = 0; row < 3; row++) {
            rows.findViewHolderForAdapterPosition(row).itemView.performClick();
            expectStarted(screens[row].asSubclass(android.app.Activity.class));
        }

        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.weldetec.deals", store.getDataString());

        rows.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("best deals, coupons and discounts"));

        rows.findViewHolderForAdapterPosition(5).itemView.performClick();
        // Row 5 starts nothing but opens a dialog, so the check reads Robolectric's latest dialog
        // instead of the started intents.
        AlertDialog follow = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Select Follow us Type", shadowOf(follow).getTitle().toString());
        assertEquals("Facebook", follow.getListView().getAdapter().getItem(0));

        rows.findViewHolderForAdapterPosition(6).itemView.performClick();
        expectStarted(Personal_Chat_Activity.class);
    }
}
