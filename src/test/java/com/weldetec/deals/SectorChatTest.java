/*
 * Tests Personal_Sector_Chat_Activity for one sector at a time, chosen by its id extra. A first
 * visit stores the sector and its FAQ list, picking an FAQ inserts its question at the caret, a
 * sent message shows in the list and reaches stubs.Backend, and back returns to the WeldeTec chat.
 * pickFromTheGallery drives the attach dialog, answers the image chooser with a media uri served
 * by MediaStoreProvider, and waits for the picture's row. The two gallery tests then check the
 * shrunk copy and the case of a document with no file path.
 */
package com.weldetec.deals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import database.SQLiteAdapter;
import database.Sector;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.Backend;

/** Job 5: a sector's chat. */
public class SectorChatTest extends AppTest {

    @Test
    public void firstVisitStoresTheSectorAndItsFaqsThenAMessageGoesToItAndBackReturnsToTheWeldeTecChat() throws Exception {
        String userId = storeUser("Asha");
        Personal_Sector_Chat_Activity chat = launch(Personal_Sector_Chat_Activity.class,
                new Intent(app, Personal_Sector_Chat_Activity.class).putExtra("id", "201"));
        TextView name = find(chat, R.id.txt_name);
        waitFor(() -> name.getText().toString().equals("GadgetZone"));

        SQLiteAdapter db = db();
        // The first sector from retrieveAllSectorsbydateOtherthanJobchat is the one just visited:
        // id 201, of type Electronics, with one stored FAQ.
        Sector sector = db.retrieveAllSectorsbydateOtherthanJobchat().get(0);
        assertEquals("201", sector.getBranduid());
        assertEquals("Electronics", sector.getType());
        assertEquals(1, db.retrieveAllFaqlistByUser("201").size());
        db.close();

        EditText box = find(chat, R.id.message);
        box.setText("Thanks");
        // The caret is placed at 0, so the picked FAQ, with its leading space, lands before the
        // existing text.
        box.setSelection(0);
        chat.findViewById(R.id.btn_faq).performClick();
        clickItem(find(chat, R.id.listfaq), 0);
        assertEquals(" Do you offer a warranty?Thanks", box.getText().toString());

        box.setText("Is the TV in stock?");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("Is the TV in stock?", Personal_Sector_Chat_Activity.msgAdapter.getItem(0).getMsg());
        // The message is in the list at once, while its arrival at the server is polled.
        waitFor(() -> serverHas(userId, "201", "Is the TV in stock?"));

        chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(chat.isFinishing());
        expectStarted(Personal_Chat_Activity.class);
    }

    /** Picks the picture in the gallery of a sector's chat; returns the picture as it was. */
    private byte[] pickFromTheGallery(File picture) throws Exception {
        storeUser("Asha");
        // Registers MediaStoreProvider under the media authority, so the content uri returned
        // below resolves to the file named in MediaStoreProvider.picked.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Personal_Sector_Chat_Activity chat = launch(Personal_Sector_Chat_Activity.class,
                new Intent(app, Personal_Sector_Chat_Activity.class).putExtra("id", "301"));
        chat.findViewById(R.id.pick_file).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // the gallery answers with the picked picture's media uri
        writeLargePicture(picture);
        byte[] photo = Files.readAllBytes(picture.toPath());
        MediaStoreProvider.picked = picture.getPath();
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        waitFor(() -> Personal_Sector_Chat_Activity.msgAdapter.getCount() == 1);
        return photo;
    }

    @Test
    public void aGalleryPictureIsSentAsAShrunkCopyPostedAndShownWhileThePhotoStaysAsItWas() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "pizza.jpg");
        byte[] photo = pickFromTheGallery(picture);

        // The original file must be unchanged, the sent copy must be at most 100 KiB (102400
        // bytes), and the uploaded image must have the same width as that copy.
        assertArrayEquals(photo, Files.readAllBytes(picture.toPath()));
        File sent = new File(Personal_Sector_Chat_Activity.msgAdapter.getItem(0).getMsg());
        assertTrue(sent.length() <= 100 * 1024);
        // The last message posted to Backend names receiver 301, the chat that pickFromTheGallery
        // opens.
        JSONObject posted = Backend.messages.get(Backend.messages.size() - 1);
        assertEquals("301", posted.getString("reciever"));
        assertEquals(BitmapFactory.decodeFile(sent.getPath()).getWidth(), lastUploadedImage().getWidth());
    }

    @Test
    public void aPictureFromADocumentProviderWithoutAFilePathIsSentFromItsContent() throws Exception {
        // Here the provider gives no file path, so the picture must be read through its content
        // uri; the test asks only that some image was uploaded.
        MediaStoreProvider.withoutPath = true;
        pickFromTheGallery(new File(app.getCacheDir(), "document.jpg"));

        assertNotNull(lastUploadedImage());
    }
}
