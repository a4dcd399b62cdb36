/*
 * Stores four messages in the WeldeTec chat and opens Personal_Chat_Activity to check how each row
 * is drawn: the user's own text on one bubble colour, incoming text with a clickable link and a
 * speak button, a stored image file shown and then opened full size in Activity_Chat_Imageview,
 * and a message of type "3" whose img tag becomes an image span. Rows are built straight from the
 * list's adapter with getView. The speech engine is captured after the first row to show that
 * later rows reuse it.
 */
package com.weldetec.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import database.SQLiteAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;

/** Job 6, the message list, and job 16, the image view it opens. */
public class MessageListTest extends AppTest {

    private static int bubbleColour(View row) {
        // Reads the bubble colour from pixel (0, 0) of the row's msgLay background, which must be
        // a BitmapDrawable.
        return ((BitmapDrawable) row.findViewById(R.id.msgLay).getBackground()).getBitmap().getPixel(0, 0);
    }

    private static CharSequence text(View row) {
        return ((TextView) row.findViewById(R.id.txtMessage)).getText();
    }

    @Test
    public void ownMessagesRightOthersLeftWithLinksSpeechImagesAndIcons() throws Exception {
        String userId = storeUser("Asha");
        // A 40 by 30 picture of one colour is written as PNG to the app's files; the image row
        // must load it at width 40, and the viewer must show the same colour at its centre, pixel
        // (20, 15).
        File picture = new File(app.getFilesDir(), "deal.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SQLiteAdapter db = db();
        // Row 0 goes from the user to WeldeTec and shows the sender Asha; rows 1 to 3 go the other
        // way and show WeldeTec.
        db.insertMessage(userId, "WeldeTec", "Hello", "2026-12-01 10:00:00 AM", "text", "1");
        db.insertMessage("WeldeTec", userId, "See <a href=\"http://deals.example\">deals</a>", "2026-12-01 10:01:00 AM", "text", "1");
        db.insertMessage("WeldeTec", userId, picture.getPath(), "2026-12-01 10:02:00 AM", "Image", "1");
        db.insertMessage("WeldeTec", userId, "<img src=\"#4#\"> Whistle deal", "2026-12-01 10:03:00 AM", "3", "1");
        db.close();

        Personal_Chat_Activity chat = launch(Personal_Chat_Activity.class);
        ListView list = find(chat, R.id.listMsg);
        ListAdapter messages = list.getAdapter();
        View own = messages.getView(0, null, list);
        // Taken right after the first row is built; the speak click below must not create another
        // engine.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        View link = messages.getView(1, null, list);
        View image = messages.getView(2, null, list), icon = messages.getView(3, null, list);

        assertEquals(0xFFDCF8C6, bubbleColour(own));
        assertEquals("Asha", ((TextView) own.findViewById(R.id.txtSender)).getText().toString());
        assertEquals(0xFFECEFF1, bubbleColour(link));
        assertEquals("WeldeTec", ((TextView) link.findViewById(R.id.txtSender)).getText().toString());
        assertEquals("2026-12-01 10:01:00 AM", ((TextView) link.findViewById(R.id.txt_date)).getText().toString());

        assertEquals("http://deals.example", ((Spanned) text(link)).getSpans(0, text(link).length(), URLSpan.class)[0].getURL());
        assertTrue(((TextView) link.findViewById(R.id.txtMessage)).getMovementMethod() instanceof LinkMovementMethod);
        link.findViewById(R.id.imageView2).performClick();
        // one speech engine serves all the rows
        assertSame(speech, ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The engine is given the stored text, markup included, not the displayed link text.
        assertEquals("See <a href=\"http://deals.example\">deals</a>", shadowOf(speech).getLastSpokenText());

        // The message of type "3" renders its img tag as exactly one ImageSpan.
        assertEquals(1, ((Spanned) text(icon)).getSpans(0, text(icon).length(), ImageSpan.class).length);

        ImageView shown = image.findViewById(R.id.imageView1);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        shown.performClick();
        Intent open = expectStarted(Activity_Chat_Imageview.class);
        assertEquals(picture.getPath(), open.getStringExtra("imageurl"));

        Activity_Chat_Imageview viewer = launch(Activity_Chat_Imageview.class, open);
        Bitmap full = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(0xFF2E7D32, full.getPixel(20, 15));
    }
}
