package com.gallalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Distributor.StatementDistFragment;
import com.gallalix.Distributor.ViewRetailerFragment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import mrch.RechargeService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app against the service stand-in on a free port, and drives it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Mobile numbers and PINs the tests sign in with.
     */
    static final String DISTRIBUTOR = "9876543210", DISTRIBUTOR_PIN = "1234";
    static final String RETAILER = "9812345670", RETAILER_PIN = "4321";
    static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECEIVE_SMS};

    RechargeService service;

    @Before
    public void startService() throws Exception {
        // Port 0 lets the system choose a free port; url() gives the address actually bound.
        service = RechargeService.start(0);
        // Every base URL points at the service, so no request from the app leaves the test.
        Config.JSON_URL = Config.BASE_URL = Config.NEW_URL = Config.TEMP_URL = service.url();
        // These static fields outlive a test in the same process, so they are reset before each
        // one.
        ViewRetailerFragment.companyName = "";
        ViewRetailerFragment.memberId = "";
        StatementDistFragment.fromDate = StatementDistFragment.toDate = StatementDistFragment.searchString = "";
    }

    @After
    public void stopService() {
        service.stop();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while Volley's threads talk to the service. */
    static void waitFor(BooleanSupplier condition) {
        // Each wait is capped at 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Volley delivers replies on the main looper, so it has to be run for callbacks to
            // happen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one that holds at the last moment
            // still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a second, while replies still on their way arrive. */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // The condition is only the clock, so this always runs for the full second.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Cancels the progress dialogs shown, as Back does; their requests go on. */
    static void cancelProgress() {
        // cancel acts like Back: the dialog closes and its cancel listeners run, but the request
        // is not stopped.
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog && d.isShowing())
                .forEach(android.app.Dialog::cancel);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action while holding the service's lock, so its replies wait; cancels the progress dialogs, leaves through the drawer, then lets the replies arrive. */
    void replyAfterLeaving(DashboardActivity dashboard, int drawerItem, Runnable action) {
        // While this thread holds the service's monitor, the service holds its replies, so the
        // screen is left before any reply is delivered.
        synchronized (service) {
            action.run();
            // Needed before tapItem, which waits for no progress dialog to show; with replies
            // held, that wait would otherwise time out.
            cancelProgress();
            tapItem((AdapterView<?>) dashboard.findViewById(R.id.left_drawer), drawerItem);
        }
        // Runs after the lock is released, so the held replies arrive while the fragment is
        // detached.
        settle();
        assertTrue(screen(dashboard) instanceof AboutFragment);
    }

    /** Waits for the next dialog other than a progress dialog. */
    static AlertDialog nextDialog(AlertDialog previous) {
        waitFor(() -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is a subclass of AlertDialog, so it must be excluded here, and
            // previous is excluded by identity.
            return d != null && d != previous && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static AlertDialog nextDialog() {
        return nextDialog((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /** Presses a dialog button and runs what it starts. */
    static void press(AlertDialog dialog, int which) {
        // getButton returns a button only once the dialog is shown.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        // performClick returns true only if a click listener ran, so this also asserts that the
        // button has one.
        assertTrue(((Button) root.findViewById(id)).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a row once the screen has no request pending (a reply after leaving a screen has no activity). */
    static void tapItem(AdapterView<?> list, int position) {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // The position is passed as the row id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button and returns the dialog it leads to. */
    static AlertDialog dialogOn(View screen, int button) {
        // Taken before the click, so a dialog that was already latest is not mistaken for the new
        // one.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        click(screen, button);
        return nextDialog(before);
    }

    /** Waits until the list shows the given number of rows. */
    static ListView listed(View screen, int id, int rows) {
        ListView list = screen.findViewById(id);
        // The adapter may be set only when the reply arrives, so a missing adapter is waited on.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    static String cell(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    void transfer(String mobile, String amount) throws IOException {
        serve("BalanceTransfer", "Keyword", "TRA", "mobile", mobile, "Amount", amount);
    }

    /** Calls the service as the signed-in distributor, as an earlier session would have. */
    void serve(String method, String... fields) throws IOException {
        // The token comes from preferences, so this needs a session signed in earlier; the member
        // id is always D1001.
        StringBuilder body = new StringBuilder("MemberID=D1001&uniqueToken="
                + URLEncoder.encode(new MySharedPreference(app()).getUniqueToken(), StandardCharsets.UTF_8));
        for (int i = 0; i < fields.length; i += 2) {
            // Values are appended as given, without URL encoding, so they must already be safe in
            // a form body.
            body.append('&').append(fields[i]).append('=').append(fields[i + 1]);
        }
        HttpURLConnection http = (HttpURLConnection) new URL(service.url() + method).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Any reply containing "True" counts as success.
        assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("True"));
    }

    /** Waits for the activity that the given one starts, and creates it from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // peek leaves the intent in place for getNextStartedActivity below.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Starts the app with every permission it asks for granted. */
    static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        return main;
    }

    /** Answers the app's permission request with the given result for each, as the system dialog would. */
    static void answerPermissions(Activity activity, int result) {
        // The first activity the app starts must be the system permission request.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granted only for a granted result, so checkSelfPermission agrees with the answer
            // delivered.
            shadowOf(app()).grantPermissions(names);
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivered as the result of the requestPermissions call, with request code 10.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 10, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through Login, OTP, the info page and PIN, and returns the dashboard. */
    DashboardActivity signIn(String mobile, String pin) {
        LoginActivity login = next(launch(), LoginActivity.class);
        type(root(login), R.id.etMobile, mobile);
        click(root(login), R.id.btnLogin);
        OtpActivity otp = next(login, OtpActivity.class);
        type(root(otp), R.id.etOtp, otpSent(mobile));
        click(root(otp), R.id.btnSubmit);
        InfoPageActivity info = next(otp, InfoPageActivity.class);
        click(root(info), R.id.btnOk);
        PinActivity pinActivity = next(info, PinActivity.class);
        type(root(pinActivity), R.id.etPin, pin);
        click(root(pinActivity), R.id.btnSubmit);
        return next(pinActivity, DashboardActivity.class);
    }

    /** The OTP in the last SMS that the service sent to the mobile. */
    String otpSent(String mobile) {
        String sms = service.lastSms(mobile);
        // Takes the text after the first ": " up to the next space; for example, "OTP: 482913 for
        // login" gives 482913.
        return sms.substring(sms.indexOf(": ") + 2).split(" ")[0];
    }

    static Fragment screen(DashboardActivity dashboard) {
        // The fragment now shown in the dashboard's content frame.
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
