package com.weldetec.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import database.SQLiteAdapter;
import database.Sector;

import org.json.JSONObject;
import org.junit.Test;

import stubs.Backend;

/** Job 5: a sector's chat. */
public class SectorChatTest extends AppTest {

    @Test
    public void firstVisitStoresTheSectorAndItsFaqsThenAMessageGoesToItAndBackReturnsToTheWeldeTecChat() throws Exception {
        String userId = storeUser("Asha");
        Personal_Sector_Chat_Activity chat = launch(Personal_Sector_Chat_Activity.class,
                new Intent(app, Personal_Sector_Chat_Activity.class).putExtra("id", "gadgetzone"));
        TextView name = find(chat, R.id.txt_name);
        waitFor(() -> name.getText().toString().equals("GadgetZone"));

        SQLiteAdapter db = db();
        Sector sector = db.retrieveAllSectorsbydateOtherthanJobchat().get(0);
        assertEquals("gadgetzone", sector.getBranduid());
        assertEquals("Electronics", sector.getType());
        assertEquals(1, db.retrieveAllFaqlistByUser("gadgetzone").size());
        db.close();

        ((EditText) chat.findViewById(R.id.message)).setText("Is the TV in stock?");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("Is the TV in stock?", Personal_Sector_Chat_Activity.msgAdapter.getItem(0).getMsg());
        waitFor(() -> {
            synchronized (Backend.class) {
                for (JSONObject message : Backend.messages)
                    if (message.optString("reciever").equals("gadgetzone") && message.optString("sender").equals(userId)
                            && message.optString("msg").equals("Is the TV in stock?")) return true;
            }
            return false;
        });

        chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(chat.isFinishing());
        expectStarted(Personal_Chat_Activity.class);
    }
}
