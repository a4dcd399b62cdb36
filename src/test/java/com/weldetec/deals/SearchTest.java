/*
 * Covers the two search screens: chat search lists chats stored in the database, and sector search
 * lists sectors that arrive after launch, so its count is polled. On both, the search icon reveals
 * a text box that narrows the list by name, and clicking a result opens
 * Personal_Sector_Chat_Activity with that sector's id.
 */
package com.weldetec.deals;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import classes.SectorModule;
import database.SQLiteAdapter;
import database.Sector;

import org.junit.Test;

/** Jobs 10 and 11: chat search and sector search. */
public class SearchTest extends AppTest {

    @Test
    public void chatSearchListsStoredChatsNarrowsByNameAndOpensTheSectorChat() throws Exception {
        storeUser("Asha");
        SQLiteAdapter db = db();
        db.insertsector("StyleHub", "", "101", "2026-12-01 10:00:00 AM", "Sale on", "", "", "", "Fashion");
        String today = now();
        db.insertsector("GadgetZone", "", "201", today, "New phones", "", "", "", "Electronics");
        db.close();
        Activity_Chat_Search search = launch(Activity_Chat_Search.class);
        ListView list = find(search, R.id.listView);
        // Two chats are stored but three rows are listed; items 1 and 2 are the stored ones, so
        // item 0 is another entry besides them.
        assertEquals(3, list.getAdapter().getCount());
        // a chat of an earlier day shows its date, one of today its time alone
        for (int i = 1; i < 3; i++) {
            Sector chat = (Sector) list.getAdapter().getItem(i);
            assertEquals(chat.getBrand_name().equals("StyleHub") ? "2026-12-01 10:00:00 AM" : today.substring(11), chat.getDate());
        }

        search.findViewById(R.id.imageView).performClick();
        EditText name = find(search, R.id.editText);
        assertEquals(View.VISIBLE, name.getVisibility());
        // Setting the text filters at once: "Gad" keeps only GadgetZone, and "volt" below matches
        // VoltMart despite the case.
        name.setText("Gad");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("GadgetZone", ((Sector) list.getAdapter().getItem(0)).getBrand_name());

        clickItem(list, 0);
        // The started intent carries the chosen sector's id, 201 for GadgetZone.
        assertEquals("201", expectStarted(Personal_Sector_Chat_Activity.class).getStringExtra("id"));
    }

    @Test
    public void sectorSearchListsAllSectorsNarrowsByNameAndOpensTheSectorChat() {
        Activity_Sector_Search search = launch(Activity_Sector_Search.class);
        ListView list = find(search, R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 5);

        search.findViewById(R.id.imageView).performClick();
        ((EditText) search.findViewById(R.id.editText)).setText("volt");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("VoltMart", ((SectorModule) list.getAdapter().getItem(0)).getName());

        clickItem(list, 0);
        assertEquals("202", expectStarted(Personal_Sector_Chat_Activity.class).getStringExtra("id"));
    }
}
