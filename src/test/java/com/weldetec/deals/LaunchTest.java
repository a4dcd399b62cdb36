/*
 * Checks the launcher activity declared in the manifest: a new user sees the name and number
 * fields and nothing else is started, while a stored user is forwarded at once to the WeldeTec
 * chat and the launcher finishes.
 */
package com.weldetec.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

/** Job 1: the launcher. */
public class LaunchTest extends AppTest {

    @Test
    public void launcherFromTheManifestShowsNameAndNumberFieldsToANewUser() {
        // The launch intent comes from the package manager, so the test follows the manifest
        // rather than naming the activity itself.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Activity_Enter_Mobile_Number.class.getName(), launch.getComponent().getClassName());

        Activity activity = launch(Activity_Enter_Mobile_Number.class, launch);

        assertTrue(activity.findViewById(R.id.edt_name) instanceof EditText);
        assertTrue(activity.findViewById(R.id.edt_mobilenumber) instanceof EditText);
        assertNull(nextStarted());
    }

    @Test
    public void storedUserGoesStraightToTheWeldeTecChat() throws Exception {
        storeUser("Asha");

        Activity activity = launch(Activity_Enter_Mobile_Number.class);

        assertTrue(activity.isFinishing());
        assertEquals("WeldeTec", expectStarted(Personal_Chat_Activity.class).getStringExtra("id"));
    }
}
