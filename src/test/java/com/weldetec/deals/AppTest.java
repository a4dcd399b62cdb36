package com.weldetec.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import config.ProjectConfig;
import database.SQLiteAdapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import com.android.volley.NetworkDispatcher;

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
        MediaStoreProvider.withoutPath = false;
    }

    /** The time now, in the form the app stores with its chats. */
    protected static String now() {
        return new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a").format(new Date());
    }

    /** How many request threads the app's request queues hold. */
    protected static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** How many threads, started since before was taken, run the screen's code. */
    protected static long threadsOf(Class<? extends Activity> screen, Set<Thread> before) {
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> !before.contains(thread.getKey())
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(screen.getName() + "$"))).count();
    }

    /** The picture the back-end keeps for the image message posted last. */
    protected static Bitmap lastUploadedImage() throws Exception {
        JSONObject posted = Backend.messages.get(Backend.messages.size() - 1);
        assertEquals("Image", posted.getString("type"));
        byte[] served = new java.net.URL(ProjectConfig.GET_UPLOADIMAGE + posted.getString("msg")).openStream().readAllBytes();
        return BitmapFactory.decodeByteArray(served, 0, served.length);
    }

    /** Stores a user as registration does, registered on the back-end too; returns its user id. */
    protected String storeUser(String name) throws Exception {
        String userId = Backend.answer("RegisterUser", null, new JSONObject().put("name", name)).getString("userId");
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

    /**
     * The device's media store: it hands a camera request's output file back as it is, and gives the
     * file of a picked gallery picture, or, as a document provider, only its content.
     */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        static String picked;
        static boolean withoutPath;
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor files = new MatrixCursor(new String[] {withoutPath ? MediaStore.Images.Media.DISPLAY_NAME : MediaStore.Images.Media.DATA});
            files.addRow(new Object[] {withoutPath ? new File(picked).getName() : picked});
            return files;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(picked), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** A picture whose JPEG file is well over 100 KB. */
    protected static void writeLargePicture(File picture) throws Exception {
        Bitmap noise = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 900; y += 3)
            for (int x = 0; x < 1200; x += 3) noise.setPixel(x, y, random.nextInt());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        assertTrue(picture.length() > 100 * 1024);
    }

    /** Taps the toolbar's drawer button; the renderer then draws the sliding drawer frame by frame. */
    protected static boolean drawerOpensFromTheToolbar(Activity activity, int toolbarId) {
        Toolbar toolbar = find(activity, toolbarId);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        DrawerLayout drawer = find(activity, R.id.drawer_layout);
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(Gravity.START);
    }

    /** Whether the back-end holds that message (any text, where msg is null). */
    protected static boolean serverHas(String sender, String receiver, String msg) {
        synchronized (Backend.class) {
            for (JSONObject message : Backend.messages)
                if (message.optString("sender").equals(sender) && message.optString("reciever").equals(receiver)
                        && (msg == null || message.optString("msg").equals(msg))) return true;
        }
        return false;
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
