package com.weldetec.deals;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherWithNoUserShowsNameAndNumberFields() {
        Activity activity = Robolectric.buildActivity(Activity_Enter_Mobile_Number.class).setup().get();
        assertNotNull((EditText) activity.findViewById(R.id.edt_name));
        assertNotNull((EditText) activity.findViewById(R.id.edt_mobilenumber));
    }
}
