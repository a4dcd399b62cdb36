/*
 * Checks the settings screen's two toggles and the about screen's text by launching each activity
 * and reading its views. A toggle's state is read from the colour of the top-left pixel of its
 * background bitmap, and two clicks must take it from on to off and back to on.
 */
package com.weldetec.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/** Jobs 14 and 15: settings and about. */
public class SettingsAndAboutTest extends AppTest {

    /**
     * Opaque ARGB values that the top-left pixel of a toggle's background must equal in its on and
     * off states.
     */
    private static final int ON = 0xFF2E7D32, OFF = 0xFF9E9E9E;

    private static int icon(View view) {
        return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void eachSwitchFlipsItsIconBetweenOnAndOff() {
        Activity_Setting settings = launch(Activity_Setting.class);
        for (int id : new int[] {R.id.img_sound_on_off, R.id.img_notify_on_off}) {
            View toggle = settings.findViewById(id);
            assertEquals(ON, icon(toggle));
            toggle.performClick();
            assertEquals(OFF, icon(toggle));
            toggle.performClick();
            assertEquals(ON, icon(toggle));
        }
    }

    @Test
    public void aboutShowsTheAppsAboutText() {
        Activity_About about = launch(Activity_About.class);
        String text = ((TextView) about.findViewById(R.id.txt_about)).getText().toString();
        assertTrue(text.contains("This app helps you to find the best deals, coupons and discounts."));
    }
}
