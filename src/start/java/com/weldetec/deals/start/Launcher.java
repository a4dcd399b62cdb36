/*
 * run starts the servers and the launch activity, then passes each input line to act and lets
 * settle drive the main looper. The screens deque serves as a back stack of activity controllers:
 * start pushes onto it, settle pops finished activities and resumes the one beneath, and top is
 * its head. find looks up targets by resource id or by visible text, searching a showing dialog
 * before the activity, and show prints the view tree, the dialog and any new toast after each
 * step.
 */
package com.weldetec.deals.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import stubs.Backend;
import stubs.SmsGateway;

/**
 * The start. It plays the host's part under Robolectric: runs the back-end and SMS gateway replacements of
 * stubs/ on loopback, resolves the app's launch intent from its manifest, starts that activity, and prints
 * what the screen holds, with a picture of it in target/screen.png. Each line on standard input then acts
 * as the user: type ID TEXT, click ID-OR-TEXT, item ID-OR-dialog POSITION, drawer, back, push JSON, show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * Runs this class through JUnit so that the Robolectric runner sets up Android. It prints each
     * failure's trace and exits with 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Back stack of activity controllers, newest first; top, settle and show all read its head.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last toast text that show has seen. The shadow keeps returning the latest toast, so
     * keeping this text means each toast is printed only once.
     */
    private String lastToast;

    @Test
    public void run() throws Exception {
        Backend.start();
        SmsGateway.start();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        // Each line is split into at most three words, so the third word keeps the rest of the
        // line with its spaces; for example "type name hello there" gives type, name and "hello
        // there".
        for (String line; (line = input.readLine()) != null; ) {
            if (line.trim().isEmpty()) continue;
            System.out.println("> " + line);
            act(line.trim().split(" ", 3));
            settle();
        }
    }

    private void start(Intent intent) {
        // An intent that names no component, or that the package manager cannot resolve to an
        // activity, is only printed, together with the text of any inner EXTRA_INTENT. No screen
        // is pushed for it.
        if (intent.getComponent() == null || app.getPackageManager().resolveActivity(intent, 0) == null) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("host: " + intent.getAction() + " " + intent.getData()
                    + (inner != null ? " " + inner.getStringExtra(Intent.EXTRA_TEXT) : ""));
            return;
        }
        // A finishing top screen is torn down before the new one is pushed; a screen that is not
        // finishing is paused and stopped instead, so that it can be restarted later.
        if (!screens.isEmpty() && top().isFinishing()) screens.pop().pause().stop().destroy();
        else if (!screens.isEmpty()) screens.peek().pause().stop();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity top() {
        return screens.peek().get();
    }

    /** Lets the app run for a while as the host does, starting what it asks for, then shows the screen. */
    private void settle() throws Exception {
        // Thirty rounds of idling the main looper, each followed by a 100 ms sleep, give network
        // replies from background threads at least three seconds to arrive and post back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) start(next);
            // Finished screens are popped only while more than one remains, so the first screen is
            // never destroyed here. The screen that comes to the top is restarted and resumed,
            // unless it is finishing too, in which case the next pass of the loop pops it.
            while (screens.size() > 1 && top().isFinishing()) {
                screens.pop().pause().stop().destroy();
                if (!top().isFinishing()) screens.peek().restart().resume();
            }
            Thread.sleep(100);
        }
        show();
    }

    private void show() throws Exception {
        System.out.println("== " + top().getClass().getSimpleName());
        print(top().getWindow().getDecorView(), "  ");
        // The shadow can return a dialog that has already been dismissed, so only one that is
        // still showing is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("  [toast] " + toast);
        lastToast = toast;
        View root = top().getWindow().getDecorView();
        // Draws the decor view at its laid-out size, with real pixels under the native graphics
        // mode, and overwrites target/screen.png. That directory must exist, or FileOutputStream
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void print(View view, String indent) {
        // Hidden views and everything beneath them are skipped. A TextView prints its text, or its
        // hint in parentheses when the text is empty, and is left out when it has neither. Any
        // other leaf prints only when it carries an app id, showing that id and its class name.
        if (!view.isShown()) return;
        String id = (view.getId() >>> 24) == 0x7f // the app's own ids
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            if (text.getText().length() > 0 || text.getHint() != null)
                System.out.println(indent + (id.isEmpty() ? "" : id + ": ") + shown.replace('\n', ' '));
        } else if (!id.isEmpty() && !(view instanceof ViewGroup)) {
            System.out.println(indent + id + " [" + view.getClass().getSimpleName() + "]");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
    }

    private View find(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View[] roots = dialog != null && dialog.isShowing()
                ? new View[] {dialog.getWindow().getDecorView(), top().getWindow().getDecorView()}
                : new View[] {top().getWindow().getDecorView()};
        // The name is first tried as an id name of the app. getIdentifier returns 0 when no such
        // id exists, and in that case only the visible text is matched.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View root : roots) {
            View found = id != 0 ? root.findViewById(id) : null;
            if (found == null) found = withText(root, name);
            if (found != null) return found;
        }
        throw new IllegalArgumentException("no view " + name);
    }

    private View withText(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            // When the text matches a view that is not clickable, its parent is returned instead,
            // so a click on a label goes one level up to the enclosing view. The root view, whose
            // parent is not a View, is returned as it is.
            return view.isClickable() || !(view.getParent() instanceof View) ? view : (View) view.getParent();
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private void act(String[] words) {
        switch (words[0]) {
            case "type":
                ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "click":
                // Rejoins the second and third words, so that "click Send now" looks for the text
                // "Send now".
                find(words[1] + (words.length > 2 ? " " + words[2] : "")).performClick();
                break;
            case "item":
                int position = Integer.parseInt(words[2]);
                if (words[1].equals("dialog")) {
                    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(position);
                } else {
                    AdapterView<?> list = (AdapterView<?>) find(words[1]);
                    // The row view is made fresh from the adapter, and the position also serves as
                    // the item id, which is the id ArrayAdapter reports.
                    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                }
                break;
            case "drawer":
                ((DrawerLayout) find("drawer_layout")).openDrawer(android.view.Gravity.START, false);
                break;
            case "back":
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "push":
                // Broadcasts the push receive action with the rest of the line as the message
                // extra, in the form a push message arrives on a device.
                app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                        .putExtra("message", words[1] + (words.length > 2 ? " " + words[2] : "")));
                break;
            case "show":
                break;
            default:
                System.out.println("commands: type ID TEXT, click ID-OR-TEXT, item ID-OR-dialog N, drawer, back, push JSON, show");
        }
    }
}
