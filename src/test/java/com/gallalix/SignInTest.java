/*
 * Covers the way from launch to the dashboard: MainActivity routing by what is stored, the
 * permission prompt, mobile login with its OTP, the PIN screen, and what each step saves in
 * MySharedPreference. Each test follows started activities with next, so screens are checked in
 * the order the app opens them. The OTP is taken from what the test service recorded as sent.
 * deliverPdu builds a raw SMS so that the OTP screen can also be fed through the SMS_RECEIVED
 * broadcast.
 */
package com.gallalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

    @Test
    public void startRoutesNewUserToLoginAndSignedInUserToPin() {
        // With nothing stored, launch leads to LoginActivity; after signIn, the same launch leads
        // to PinActivity.
        next(launch(), LoginActivity.class);
        signIn(RETAILER, RETAILER_PIN);
        next(launch(), PinActivity.class);
    }

    @Test
    public void deniedPermissionsOfferExitAndRetry() {
        // Built directly rather than through launch so that the test holds the MainActivity it
        // answers the permission request for.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = nextDialog(null);
        assertEquals("You have to accept all Permissions to continue this app", message(dialog));
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Retry, the negative button, asks again. A second refusal gives another dialog whose
        // positive button finishes MainActivity without starting any other screen.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        press(nextDialog(dialog), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loginSendsOtpAndOpensOtpScreen() {
        LoginActivity login = next(launch(), LoginActivity.class);
        type(root(login), R.id.etMobile, DISTRIBUTOR);
        click(root(login), R.id.btnLogin);
        OtpActivity otp = next(login, OtpActivity.class);
        assertEquals(DISTRIBUTOR, OtpActivity.mobile);
        assertTrue(login.isFinishing());
        assertNotNull(otpSent(DISTRIBUTOR));
    }

    @Test
    public void loginTriesTheNextServerWhenOneIsDownAndGivesUpAfterFour() {
        // Only the first server URL points at an address the test expects to fail, yet login still
        // reaches the OTP screen. Afterwards Config.JSON_URL must hold the working test service's
        // address.
        Config.JSON_URL = "http://localhost:1/api/Mrch.asmx/";
        LoginActivity login = next(launch(), LoginActivity.class);
        type(root(login), R.id.etMobile, RETAILER);
        click(root(login), R.id.btnLogin);
        next(login, OtpActivity.class);
        assertEquals(service.url(), Config.JSON_URL);

        // With all four URL fields on the failing address, every attempt fails and a toast asks
        // the user to call customer care.
        Config.JSON_URL = Config.BASE_URL = Config.NEW_URL = Config.TEMP_URL = "http://localhost:1/api/Mrch.asmx/";
        LoginActivity down = next(launch(), LoginActivity.class);
        type(root(down), R.id.etMobile, RETAILER);
        click(root(down), R.id.btnLogin);
        waitFor(() -> ShadowToast.showedToast("Server Problem Please call Customer Care.."));
    }

    @Test
    public void loginShowsTheServiceRefusalForAnUnknownMobile() {
        LoginActivity login = next(launch(), LoginActivity.class);
        type(root(login), R.id.etMobile, "9000000001");
        click(root(login), R.id.btnLogin);
        // The refusal text comes from the service and is not fixed here: any non-empty toast
        // passes, as long as no screen starts.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongOrEmptyFieldsAreRefusedBeforeAnythingIsSent() {
        LoginActivity login = next(launch(), LoginActivity.class);
        // Five digits fail the local mobile check: the field gets an error and no alert dialog
        // appears at all.
        type(root(login), R.id.etMobile, "98765");
        click(root(login), R.id.btnLogin);
        assertNotNull(((EditText) root(login).findViewById(R.id.etMobile)).getError());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(root(login), R.id.etMobile, DISTRIBUTOR);
        click(root(login), R.id.btnLogin);
        OtpActivity otp = next(login, OtpActivity.class);
        type(root(otp), R.id.etOtp, "12345");
        click(root(otp), R.id.btnSubmit);
        assertNotNull(((EditText) root(otp).findViewById(R.id.etOtp)).getError());

        signIn(DISTRIBUTOR, DISTRIBUTOR_PIN);
        PinActivity pin = next(launch(), PinActivity.class);
        // An empty PIN is submitted; the latest alert dialog must stay the same object, showing
        // that no reply dialog was opened.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        click(root(pin), R.id.btnSubmit);
        assertNotNull(((EditText) root(pin).findViewById(R.id.etPin)).getError());
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void typedOtpStoresTheMemberAndShowsTheInfoPage() {
        LoginActivity login = next(launch(), LoginActivity.class);
        type(root(login), R.id.etMobile, RETAILER);
        click(root(login), R.id.btnLogin);
        OtpActivity otp = next(login, OtpActivity.class);

        // A wrong OTP gives a Fail dialog and leaves the screen open, so the right OTP can be
        // typed next.
        type(root(otp), R.id.etOtp, "000000");
        click(root(otp), R.id.btnSubmit);
        assertEquals("Fail", title(nextDialog(null)));

        type(root(otp), R.id.etOtp, otpSent(RETAILER));
        click(root(otp), R.id.btnSubmit);
        InfoPageActivity info = next(otp, InfoPageActivity.class);
        assertEquals("2500.0", text(root(info), R.id.tvBalance));
        assertEquals("Sharma Mobile Shop", text(root(info), R.id.tvCmp));
        // A correct OTP saves the member's role under user_choose, together with the mobile and
        // the member ID.
        MySharedPreference pref = new MySharedPreference(app());
        assertEquals("Retailer", pref.getPref("user_choose"));
        assertEquals(RETAILER, pref.getMobile());
        assertEquals("R2001", pref.getMemberId());
    }

    @Test
    public void otpSmsFillsTheFieldAndSubmits() {
        LoginActivity login = next(launch(), LoginActivity.class);
        type(root(login), R.id.etMobile, DISTRIBUTOR);
        click(root(login), R.id.btnLogin);
        OtpActivity otp = next(login, OtpActivity.class);

        // Builds the broadcast the platform sends for incoming SMS; the pdus extra holds one PDU
        // that wraps the last message the service sent to that number.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{deliverPdu(service.lastSms(DISTRIBUTOR))});
        app().sendBroadcast(sms);
        next(otp, InfoPageActivity.class);
        // etOtp is a static field of OtpActivity, so it can still be read after the screen has
        // moved on.
        assertEquals(otpSent(DISTRIBUTOR), OtpActivity.etOtp.getText().toString());
    }

    @Test
    public void infoPageLeadsToPinAndTheRightPinToTheDashboard() {
        DashboardActivity dashboard = signIn(DISTRIBUTOR, DISTRIBUTOR_PIN);
        // The saved PIN can be read both through getPref(USER_PIN) and through getPin.
        assertEquals(DISTRIBUTOR_PIN, new MySharedPreference(app()).getPref(MySharedPreference.USER_PIN));
        assertEquals(DISTRIBUTOR_PIN, new MySharedPreference(app()).getPin());
        assertEquals("Kumar Telecom", DashboardActivity.toolbar.getTitle().toString());
    }

    @Test
    public void wrongPinIsRefused() {
        signIn(RETAILER, RETAILER_PIN);
        // After clearParticular, launch still goes to PinActivity; a wrong PIN then starts nothing
        // and leaves USER_PIN unset.
        new MySharedPreference(app()).clearParticular();
        PinActivity pin = next(launch(), PinActivity.class);
        type(root(pin), R.id.etPin, "9999");
        click(root(pin), R.id.btnSubmit);
        assertEquals("Fail", title(nextDialog(null)));
        assertNull(shadowOf(pin).getNextStartedActivity());
        assertNull(new MySharedPreference(app()).getPref(MySharedPreference.USER_PIN));
    }

    /** A GSM SMS-DELIVER PDU from an international number, with the text in UCS-2. */
    static byte[] deliverPdu(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // UTF-16BE gives two bytes for each character in the Basic Multilingual Plane, big-endian,
        // as the class comment's UCS-2 text needs.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The last header byte is the body length. The cast keeps only the low eight bits, so the
        // length is right for up to 255 bytes, about 127 characters; for example, a 20-character
        // text gives 40 bytes, written as 0x28.
        pdu.writeBytes(new byte[]{0x00, 0x04, 0x0C, (byte) 0x91, 0x19, 0x28, 0x66, 0x05, 0x00, 0x00, 0x00, 0x08,
                0x62, 0x21, 0x21, (byte) 0x81, 0x03, 0x00, 0x00, (byte) body.length});
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }
}
