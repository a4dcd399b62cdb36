/*
 * Exercises the profile form Activity_Resume against stubs.Backend: an empty form for a user with
 * no profile, the birthday date picker and the years and months lists, the order of the submit
 * checks, and a full save that posts the profile, opens home and refills the form on the next
 * visit.
 */
package com.weldetec.deals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubs.Backend;

/** Job 13: the profile form. */
public class ProfileTest extends AppTest {

    private static void type(Activity_Resume form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String text(Activity_Resume form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /**
     * Polls until either the expected toast appears or the name field is filled, whichever way
     * loading the profile ends; the empty string is passed where a stored profile should fill the
     * name.
     */
    private Activity_Resume openProfile(String toast) {
        Activity_Resume form = launch(Activity_Resume.class);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) || !text(form, R.id.edt_name).isEmpty());
        return form;
    }

    private void submitExpecting(Activity_Resume form, String toast) {
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoProfileTheFormSaysSoAndTheBirthdayIsToday() throws Exception {
        storeUser("Asha");
        Activity_Resume form = openProfile("Resume add Failure");
        Calendar today = Calendar.getInstance();
        // Day-month-year without zero padding, plus the trailing space the form adds; Calendar
        // months are zero-based, so day 5 with month index 2 gives 5-3-year and then a space.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.YEAR) + " ",
                text(form, R.id.edt_birthday));
    }

    @Test
    public void pickersFillBirthdayYearsAndMonths() throws Exception {
        storeUser("Asha");
        Activity_Resume form = openProfile("Resume add Failure");

        form.findViewById(R.id.edt_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month index 4 appears as 5 in the field.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the button click run before the field is read.
        idle();
        assertEquals("17-5-1990 ", text(form, R.id.edt_birthday));

        form.findViewById(R.id.edt_year).performClick();
        // The list entries at positions 12 and 11 read "12" and "11", so each entry equals its
        // position.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(12);
        assertEquals("12", text(form, R.id.edt_year));
        form.findViewById(R.id.edt_months).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(11);
        assertEquals("11", text(form, R.id.edt_months));
    }

    @Test
    public void submitChecksNameBirthdayContactAndEmailInTurn() throws Exception {
        storeUser("Asha");
        Activity_Resume form = openProfile("Resume add Failure");

        // Each submit reports only the first empty required field, so filling one field at a time
        // moves the toast on to the next; the birthday is cleared on purpose because the form
        // starts with today's date in it.
        submitExpecting(form, "Please Enter Name");
        type(form, R.id.edt_name, "Asha K");
        type(form, R.id.edt_birthday, "");
        submitExpecting(form, "Please Select BirthDay");
        type(form, R.id.edt_birthday, "17-5-1990");
        submitExpecting(form, "Please Enter Contact Number");
        type(form, R.id.edt_contactno, "9876543210");
        submitExpecting(form, "Please Enter Emailid");
    }

    @Test
    public void aCompleteFormIsSavedOpensHomeAndFillsTheFormNextTime() throws Exception {
        String userId = storeUser("Asha");
        Activity_Resume form = openProfile("Resume add Failure");
        type(form, R.id.edt_name, "Asha K");
        type(form, R.id.edt_birthday, "17-5-1990");
        type(form, R.id.edt_contactno, "9876543210");
        type(form, R.id.edt_emailid, "asha@example.com");
        type(form, R.id.edt_specilization, "Retail");
        type(form, R.id.edt_year, "5");
        type(form, R.id.edt_months, "3");

        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "Resume add successfully".equals(ShadowToast.getTextOfLatestToast()));
        expectStarted(Activity_Home.class);
        // Backend.profiles holds what the form posted, keyed by user id; 5 years and 3 months are
        // joined as "5 years 3 months".
        JSONObject saved = Backend.profiles.get(userId);
        assertEquals("Asha K", saved.getString("fullName"));
        assertEquals("5 years 3 months", saved.getString("totalWorkExperience"));

        Activity_Resume again = openProfile("");
        assertEquals("Asha K", text(again, R.id.edt_name));
        assertEquals("asha@example.com", text(again, R.id.edt_emailid));
        assertEquals("Retail", text(again, R.id.edt_specilization));
        assertEquals("5", text(again, R.id.edt_year));
        assertEquals("3", text(again, R.id.edt_months));
        // a profile kept with no work experience
        saved.put("totalWorkExperience", "");
        Activity_Resume newcomer = openProfile("");
        assertEquals("Asha K", text(newcomer, R.id.edt_name));
        assertEquals("", text(newcomer, R.id.edt_months));
    }
}
