package com.weldetec.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import config.ProjectConfig;
import database.SQLiteAdapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

import stubs.Backend;
import stubs.SmsGateway;

/** Runs the app's screens under Robolectric against the stub servers, playing the host's part. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected Application app;

    @Before
    public void startServersAndResetProcessState() throws Exception {
        Backend.start();
        SmsGateway.start();
        app = RuntimeEnvironment.getApplication();
        // a new process starts with these values
        ProjectConfig.SelectCat = "";
        ProjectConfig.ActivTAB = "3";
        ProjectConfig.GCMIID = "";
        ProjectConfig.ActivBrandChannel_weldetec = "No";
        ProjectConfig.ActivBrandChannel_sector = "No";
        ProjectConfig.ActivNotificationTab = "NO";
        Personal_Chat_Activity.strReceiver = "";
        Personal_Sector_Chat_Activity.strReceiver = "";
    }

    /** Stores a user as registration does, registered on the back-end too; returns its user id. */
    protected String storeUser(String name) throws Exception {
        String userId = Backend.answer("RegisterUser", null, new org.json.JSONObject().put("name", name)).getString("userId");
        SQLiteAdapter db = new SQLiteAdapter(app);
        db.openToWrite();
        db.insertUser(1, name, "", "9876543210", "", "", "", "", "", userId, "");
        db.close();
        return userId;
    }

    protected SQLiteAdapter db() {
        return new SQLiteAdapter(app).openToWrite();
    }

    /** Runs the main looper, with the network, until the condition holds or ten seconds pass. */
    protected void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met in time");
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next activity the app asked to start, checked to be of that class. */
    protected Intent expectStarted(Class<? extends Activity> type) {
        Intent intent = nextStarted();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    protected static void clickItem(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }
}
