/*
 * Drives sign-up through the name-and-number screen and then the code screen, reading the text the
 * app sent from SmsGateway.sent and the registered user and push id from Backend's maps.
 * enterNameAndNumber fills in and submits the first screen, then returns the intent it started,
 * and the later tests launch the verify screen with that intent. When a field is empty it returns
 * null without waiting, because no screen is expected to start then. The last test adds a
 * CustomRequestForString to the queue directly to check that its parameters reach the server.
 */
package com.weldetec.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import config.CustomRequestForString;
import config.ProjectConfig;
import database.SQLiteAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubs.Backend;
import stubs.SmsGateway;

/** Jobs 2 and 3: entering name and number, then verifying the code and registering. */
public class SignUpTest extends AppTest {

    private Intent enterNameAndNumber(String name, String number) {
        Activity_Enter_Mobile_Number enter = launch(Activity_Enter_Mobile_Number.class);
        ((EditText) enter.findViewById(R.id.edt_name)).setText(name);
        ((EditText) enter.findViewById(R.id.edt_mobilenumber)).setText(number);
        enter.findViewById(R.id.btn_next).performClick();
        return name.isEmpty() || number.isEmpty() ? null : waitForStart();
    }

    private Intent waitForStart() {
        // A one-element array lets the lambda keep the intent it polls for, since a lambda can
        // only read effectively final locals. Each check of the condition stores nextStarted's
        // result, so the non-null intent that ends the wait is the one returned.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    @Test
    public void nameAndNumberAreRequired() {
        assertNull(enterNameAndNumber("", "9876543210"));
        assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());

        assertNull(enterNameAndNumber("Asha", ""));
        assertEquals("Please Enter Mobile Number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGatewaySendsTheCodeAndTheVerifyScreenOpensWithIt() {
        Intent verify = enterNameAndNumber("Asha", "9811122233");

        assertEquals(Activity_Verify_MobileNumber.class.getName(), verify.getComponent().getClassName());
        String code = verify.getStringExtra("code");
        // The code extra must match the code in the text, which ties what the verify screen checks
        // to what the user received.
        assertEquals("Your JobChat verification code is " + code, SmsGateway.sent.get("9811122233"));
        assertEquals("Asha", verify.getStringExtra("name"));
        assertEquals("9811122233", verify.getStringExtra("str_mobilenumber"));
    }

    @Test
    public void theRightCodeRegistersTheUserAndItsPushIdThenOpensTheWeldeTecChat() throws Exception {
        Intent verify = enterNameAndNumber("Ravi", "9822233344");
        Activity_Verify_MobileNumber screen = launch(Activity_Verify_MobileNumber.class, verify);

        // the code comes by text message alone
        EditText code = find(screen, R.id.editText2);
        assertEquals("", code.getText().toString());
        // The prefix of the sent text has no digits, so removing every non-digit leaves only the
        // code.
        code.setText(SmsGateway.sent.get("9822233344").replaceAll("\\D", ""));
        screen.findViewById(R.id.button2).performClick();
        Intent chat = waitForStart();

        assertEquals(Personal_Chat_Activity.class.getName(), chat.getComponent().getClassName());
        SQLiteAdapter db = db();
        String userId = db.getUserID();
        assertEquals("Ravi", db.retrieveAllUser().get(0).getName());
        db.close();
        JSONObject registered = Backend.users.get(userId);
        assertEquals("Ravi", registered.getString("name"));
        assertEquals("9822233344", registered.getString("mobilenumber"));
        // This is compared with a fresh register call, so the test relies on register giving the
        // same id on every call in a run.
        assertEquals(GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID"), Backend.pushIds.get(userId));
    }

    @Test
    public void aWrongCodeShowsTheAlertWhoseButtonClosesIt() {
        Activity_Verify_MobileNumber screen = launch(Activity_Verify_MobileNumber.class, enterNameAndNumber("Asha", "9833344455"));

        ((EditText) screen.findViewById(R.id.editText2)).setText("0000");
        screen.findViewById(R.id.button2).performClick();

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.findViewById(R.id.buttonClick).performClick();
        assertFalse(alert.isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void resendSendsANewCodeThatThenVerifies() {
        Activity_Verify_MobileNumber screen = launch(Activity_Verify_MobileNumber.class, enterNameAndNumber("Asha", "9844455566"));
        // Removing the first text means the wait below can only end when the resend posts a new
        // one.
        SmsGateway.sent.remove("9844455566");

        screen.findViewById(R.id.button1).performClick();
        waitFor(() -> SmsGateway.sent.containsKey("9844455566"));

        // r_number holds the code the screen now expects, and it must equal the code in the resent
        // text.
        assertEquals("Your JobChat verification code is " + screen.r_number, SmsGateway.sent.get("9844455566"));
        ((EditText) screen.findViewById(R.id.editText2)).setText(screen.r_number);
        screen.findViewById(R.id.button2).performClick();
        assertEquals(Personal_Chat_Activity.class.getName(), waitForStart().getComponent().getClassName());
    }

    @Test
    public void theStringRequestWithoutAMethodPostsItsParameters() {
        String[] reply = new String[1];
        AppController.getInstance().getRequestQueue().add(new CustomRequestForString(ProjectConfig.GET_Sector,
                Collections.singletonMap("type", "Food"), answer -> reply[0] = answer, null));
        waitFor(() -> reply[0] != null);
        // The reply must name PizzaPlace and not VoltMart, so it is checked as a list filtered by
        // the posted type, not just checked for arriving.
        assertTrue(reply[0].contains("PizzaPlace") && !reply[0].contains("VoltMart"));
    }
}
