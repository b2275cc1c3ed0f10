/*
 * Drives the distributor's money and account jobs end to end under Robolectric against a test
 * service. Each test starts signed in as the distributor and opens a screen by tapping a dashboard
 * grid cell or a drawer entry. It then fills fields, confirms, and checks the dialogs, toasts,
 * list rows and stored balance that result. The worked balances assume the distributor starts at
 * 50000.0, the retailer at spinner position 0 starts at 2500.0, and the one at position 1 starts
 * at 1500.0. The helpers at the end pick spinner items and find the dialog that follows a given
 * one. They also check that a detail dialog's Share passes the same text through a chooser.
 */
package com.gallalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.gallalix.Distributor.BalanceTransferFragment;
import com.gallalix.Distributor.ReportFragment;
import com.gallalix.Distributor.StatementDistFragment;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** The distributor jobs the first commit already held, each reached through the dashboard. */
public class DistributorJobsTest extends AppTestBase {

    /**
     * Mobile of the second retailer, which sits at spinner position 1 and row 1 of View Retailer;
     * RETAILER sits at position 0 and row 0.
     */
    static final String RETAILER2 = "9898765432";

    /**
     * Set fresh before every test; open, drawer and assertShares all read the current fragment or
     * the next started activity from it.
     */
    DashboardActivity dashboard;

    @Before
    public void signInDistributor() {
        dashboard = signIn(DISTRIBUTOR, DISTRIBUTOR_PIN);
    }

    /**
     * Worked numbers: the transfer of 1000 takes the distributor from 50000.0 to 49000.0 and
     * raises the first retailer's View Retailer balance from 2500.0 to 3500.0.
     */
    @Test
    public void balanceTransferMovesBalanceToThePickedRetailer() {
        View form = open(dashboard, 0);
        pick(form, 0, RETAILER);
        assertEquals("Amit Sharma", text(form, R.id.tvShop));
        assertEquals("Bal : 2500.0", text(form, R.id.tvBalance));
        assertEquals(View.VISIBLE, form.findViewById(R.id.linear).getVisibility());
        type(form, R.id.etAmt, "1000");
        AlertDialog confirm = dialogOn(form, R.id.btnTrans);
        assertEquals("Make Decision", title(confirm));
        assertEquals("Number : 9812345670\nAmount : 1000", message(confirm));
        assertSuccess(confirm, "Rs. 1000 transferred to 9812345670");
        // Joining both fields into one string checks in a single assertion that each was cleared
        // after success.
        assertEquals("", text(form, R.id.etMobile) + text(form, R.id.etAmt));

        ListView rows = listed(form, R.id.listViewTransfer, 1);
        assertEquals(RETAILER, cell(rows, 0, R.id.tvName));
        assertEquals("1000", cell(rows, 0, R.id.tvCost));
        // The stored balance is polled rather than read once, so the check does not depend on when
        // the update lands.
        waitFor(() -> "49000.0".equals(new MySharedPreference(app()).getBalance()));
        assertShares(rows, "Cust No:9812345670\r\nAmount :1000\r\n", RETAILER);

        AutoCompleteTextView search = form.findViewById(R.id.actvBalTrans);
        type(form, R.id.actvBalTrans, "Singh");
        // Typing alone does not prove the suggestions are ready, so the test waits until the
        // adapter holds exactly the one match.
        waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() == 1);
        search.showDropDown();
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        assertEquals("Singh Communication", suggestions.getItemAtPosition(0));
        // Choosing a suggestion must move the form to that retailer, filling its shop name and
        // mobile just as a spinner pick would.
        tapItem(suggestions, 0);
        assertEquals("Priya Singh", text(form, R.id.tvShop));
        assertEquals(RETAILER2, text(form, R.id.etMobile));

        // Only the first retailer's balance changes here: 2500.0 + 1000 = 3500.0.
        ListView retailers = listed(drawer(3), R.id.listRetailer, 2);
        assertEquals("3500.0", cell(retailers, 0, R.id.tvBalance));
    }

    /**
     * Worked numbers: a refund of 600 from the second retailer leaves 1500.0 − 600 = 900.0, read
     * from row 1 of View Retailer.
     */
    @Test
    public void refundBringsBalanceBackFromTheRetailer() {
        View form = drawer(1);
        pick(form, 1, RETAILER2);
        assertEquals("Bal : 1500.0", text(form, R.id.tvBalance));
        type(form, R.id.etAmt, "600");
        AlertDialog confirm = dialogOn(form, R.id.btnTrans);
        assertEquals("Refund From Number : 9898765432\nAmount : 600", message(confirm));
        assertSuccess(confirm, "Rs. 600 refunded from 9898765432");
        assertEquals("", text(form, R.id.etMobile) + text(form, R.id.etAmt));

        ListView retailers = listed(drawer(3), R.id.listRetailer, 2);
        assertEquals("900.0", cell(retailers, 1, R.id.tvBalance));
    }

    @Test
    public void viewRetailerOpensTransferForThePickedRetailerAndItsTransactions() {
        View view = open(dashboard, 3);
        ListView all = listed(view, R.id.listRetailer, 2);
        type(view, R.id.etSearchString, "Priya");
        // While the service's monitor is held, the filter reply is expected to stay pending, so
        // the tap below still lands on row 0 of the unfiltered list, whose title is the first
        // retailer's shop.
        synchronized (service) {
            click(view, R.id.btnGo);
            cancelProgress();
            AlertDialog shown = tapForDialog(all, 0);
            assertEquals("Sharma Mobile Shop", title(shown));
            shown.cancel();
        }
        // Once the lock is released the filtered reply arrives and the list narrows to the single
        // matching retailer.
        AlertDialog picked = tapForDialog(listed(view, R.id.listRetailer, 1), 0);
        assertEquals("Singh Communication", title(picked));
        assertEquals("Priya Singh\r\n 9898765432 (Rs.1500.0)", message(picked));
        // The positive button must open the transfer form with this retailer already chosen, which
        // the next lines verify through the mobile, spinner position and shop name.
        press(picked, AlertDialog.BUTTON_POSITIVE);

        assertTrue(screen(dashboard) instanceof BalanceTransferFragment);
        View form = screen(dashboard).getView();
        waitFor(() -> RETAILER2.equals(text(form, R.id.etMobile)));
        assertEquals(1, ((Spinner) form.findViewById(R.id.spRetailor)).getSelectedItemPosition());
        assertEquals("Priya Singh", text(form, R.id.tvShop));
        type(form, R.id.etAmt, "500");
        assertSuccess(dialogOn(form, R.id.btnTrans), "Rs. 500 transferred to 9898765432");
        // 50000.0 − 500 = 49500.0 for the distributor.
        waitFor(() -> "49500.0".equals(new MySharedPreference(app()).getBalance()));

        // The second retailer now shows 1500.0 + 500 = 2000.0.
        AlertDialog again = tapForDialog(listed(drawer(3), R.id.listRetailer, 2), 1);
        assertEquals("Priya Singh\r\n 9898765432 (Rs.2000.0)", message(again));
        // The negative button opens that retailer's transactions, where the row's name column
        // holds the distributor's mobile.
        press(again, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen(dashboard) instanceof ReportFragment);
        ListView rows = listed(screen(dashboard).getView(), R.id.gridMember, 1);
        assertEquals(DISTRIBUTOR, cell(rows, 0, R.id.tvName));
        assertEquals("500", cell(rows, 0, R.id.tvCost));
        assertEquals("49500.0", new MySharedPreference(app()).getBalance());
    }

    /**
     * Two transfers are made first, so the day's statement holds two rows, with the later one
     * (RETAILER2) on top.
     */
    @Test
    public void statementListsTodaysRowsAndSharesADetail() throws IOException {
        transfer(RETAILER, "1000");
        transfer(RETAILER2, "700");
        View form = open(dashboard, 4);
        click(form, R.id.btnSubmit);
        View list = screen(dashboard).getView();
        ListView rows = listed(list, R.id.gridMember, 2);
        assertEquals(RETAILER2, cell(rows, 0, R.id.tvName));
        type(list, R.id.etSearch, RETAILER);
        // With the search reply held back, tapping row 0 still opens the detail of the older
        // list's top row, RETAILER2.
        synchronized (service) {
            click(list, R.id.btnSearch);
            cancelProgress();
            AlertDialog shown = tapForDialog(rows, 0);
            assertTrue(message(shown).contains("Cust No : " + RETAILER2));
            shown.cancel();
        }
        // After release, the list is narrowed to RETAILER's single row of 1000.
        rows = listed(list, R.id.gridMember, 1);
        assertEquals("1000", cell(rows, 0, R.id.tvCost));
        // The TID is read back from the row itself, so the check does not need to know which id
        // the service assigned.
        assertShares(rows, "TID : " + cell(rows, 0, R.id.tvTid) + "\r\n", RETAILER);
        assertShares(rows, "Cust No : 9812345670\r\nAmount :1000\r\n", RETAILER);

        // A search that finds nothing, answered while the app is in the background, goes back to the filter.
        type(list, R.id.etSearch, "0000000000");
        synchronized (service) {
            click(list, R.id.btnSearch);
            cancelProgress();
            // The instance state is saved while the empty reply is still pending, so the reply is
            // handled after the activity has saved its state.
            InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(dashboard, new Bundle());
        }
        assertEquals("No record found", message(nextDialog()));
        waitFor(() -> screen(dashboard) instanceof StatementDistFragment);
    }

    /**
     * The bank spinner holds a "Select Bank" placeholder plus two banks, hence the wait for a
     * count of 3.
     */
    @Test
    public void paymentRequestSendsTheChosenBankAndModeAndRefusesAUsedRefNo() {
        View form = open(dashboard, 6);
        Spinner banks = form.findViewById(R.id.spBank);
        waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 3);
        assertEquals("Select Bank", banks.getAdapter().getItem(0));
        select(banks, 2);
        // Choosing a real bank reveals its account details, which then feed the confirm text.
        assertEquals(View.VISIBLE, form.findViewById(R.id.tvBankDetails).getVisibility());
        assertTrue(text(form, R.id.tvBankDetails).contains("UTIB0000567"));
        ((RadioButton) form.findViewById(R.id.rbImps)).setChecked(true);
        type(form, R.id.etAmt, "15000");
        type(form, R.id.etRefNumber, "UTR778899");
        AlertDialog confirm = dialogOn(form, R.id.btnSubmit);
        assertEquals("Confirm Fake entry may suspend your account", title(confirm));
        assertEquals("Amount: 15000\nRef No: UTR778899\nMode:  IMPS\nA/C No : 912020012345678\n"
                + "IFSC Code : UTIB0000567\nBank Name : Axis Bank", message(confirm));
        // The service numbers requests from 1, so the first accepted one here is request 1.
        assertSuccess(confirm, "Payment request 1 of Rs. 15000 submitted");
        assertEquals("", text(form, R.id.etAmt) + text(form, R.id.etRefNumber));

        // Reusing the same ref with a different amount must be refused, and the ref field keeps
        // its text so the user can correct it.
        type(form, R.id.etAmt, "20000");
        type(form, R.id.etRefNumber, "UTR778899");
        confirm = dialogOn(form, R.id.btnSubmit);
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog fail = nextDialog(confirm);
        assertEquals("Fail", title(fail));
        assertEquals("RefNo UTR778899 already used", message(fail));
        assertEquals("UTR778899", text(form, R.id.etRefNumber));
    }

    /**
     * The confirm text combines the signed-in member's company name with the four typed fields in
     * a fixed order.
     */
    @Test
    public void dthReversalRegistersAComplaint() {
        View form = open(dashboard, 7);
        type(form, R.id.WrongNo, "1234567890");
        type(form, R.id.TraID, "100001");
        type(form, R.id.RightNo, "1234567891");
        type(form, R.id.Amount, "300");
        AlertDialog confirm = dialogOn(form, R.id.btnSubmit);
        assertEquals("Confirm Genuine Complain fake entry suspend you", title(confirm));
        assertEquals("Complain No: 1234567890\nDetails:Kumar Telecom DTH Reversal WrongID: 1234567890 TXID: 100001"
                + " Right ID:1234567891 Amount: 300", message(confirm));
        assertSuccess(confirm, "Complaint No. 1 registered");
        assertEquals("", text(form, R.id.WrongNo) + text(form, R.id.TraID) + text(form, R.id.RightNo)
                + text(form, R.id.Amount));
    }

    @Test
    public void purchaseReportShowsTheBalanceReceived() throws IOException {
        // A BalanceTransfer call for RETAILER2 and 600 is sent to the service before the report
        // opens; the report then lists it and the stored balance reads 50000.0 + 600 = 50600.0.
        serve("BalanceTransfer", "Keyword", "REF", "mobile", RETAILER2, "Amount", "600");
        ListView rows = listed(open(dashboard, 8), R.id.gridMember, 1);
        assertEquals(RETAILER2, cell(rows, 0, R.id.tvName));
        assertEquals("600", cell(rows, 0, R.id.tvCost));
        assertEquals("50600.0", new MySharedPreference(app()).getBalance());
        AlertDialog details = tapForDialog(rows, 0);
        assertEquals("Transaction Details", title(details));
        assertTrue(message(details).contains("Subscriber : 9898765432\nAmount : 600\n"));
    }

    /**
     * Three submits in order: a wrong old PIN is rejected first, then a mismatched confirmation;
     * only the third succeeds, stores the new PIN and finishes the dashboard.
     */
    @Test
    public void changePasswordChecksTheOldPinThenSignsInWithTheNewAndLogoutClears() {
        View form = open(dashboard, 12);
        type(form, R.id.etOld, "9999");
        type(form, R.id.etNew, "2468");
        type(form, R.id.etComfirm, "2468");
        assertEquals("Old pin does not matched.", message(dialogOn(form, R.id.btnSubmit)));
        type(form, R.id.etOld, DISTRIBUTOR_PIN);
        type(form, R.id.etComfirm, "2469");
        assertEquals("Re-entered pin does not matched.", message(dialogOn(form, R.id.btnSubmit)));
        type(form, R.id.etComfirm, "2468");
        AlertDialog done = dialogOn(form, R.id.btnSubmit);
        assertEquals("Success", title(done));
        assertEquals("PIN changed", message(done));
        assertEquals("2468", new MySharedPreference(app()).getPref(MySharedPreference.USER_PIN));
        assertTrue(dashboard.isFinishing());

        // The finished dashboard leads to the PIN screen, where the new PIN must be accepted to
        // reach a fresh dashboard.
        PinActivity pin = next(dashboard, PinActivity.class);
        type(root(pin), R.id.etPin, "2468");
        click(root(pin), R.id.btnSubmit);
        DashboardActivity again = next(pin, DashboardActivity.class);
        View logout = open(again, 12);
        AlertDialog sure = dialogOn(logout, R.id.btnLogout);
        assertEquals("Existing session distroyed. Are You Sure want to Logout ?", message(sure));
        // Confirming logout must clear the mobile, PIN and token, start MainActivity and finish
        // the dashboard.
        press(sure, AlertDialog.BUTTON_POSITIVE);
        MySharedPreference pref = new MySharedPreference(app());
        assertNull(pref.getPref("mobile"));
        assertNull(pref.getPref(MySharedPreference.USER_PIN));
        assertNull(pref.getPref("uniqueToken"));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void myInfoShowsTheSignedInMember() {
        View info = open(dashboard, 13);
        assertEquals("Kumar Telecom", text(info, R.id.tvCmp));
        assertEquals("Rajesh Kumar", text(info, R.id.tvPerson));
        assertEquals("Distributor", text(info, R.id.tvTypeTitle));
        assertEquals("50000.0", text(info, R.id.tvBalance));
        assertEquals(DISTRIBUTOR, text(info, R.id.tvRegMob));
        assertEquals("D1001", text(info, R.id.tvUserID));
    }

    /**
     * After a transfer of 1000 the menu's balance dialog shows the reduced 49000.0 with the
     * member's name.
     */
    @Test
    public void balanceMenuShowsTheServicesCurrentBalance() throws IOException {
        transfer(RETAILER, "1000");
        shadowOf(dashboard).clickMenuItem(R.id.action_balance);
        AlertDialog balance = nextDialog();
        assertEquals("Balance", title(balance));
        assertEquals("Hi Rajesh Kumar, Your Current Balance : 49000.0", message(balance));
    }

    /**
     * Grid cell 14 is the exit entry; tapping it finishes the dashboard instead of opening a
     * screen.
     */
    @Test
    public void exitFromTheGridClosesTheDashboard() {
        open(dashboard, 14);
        assertTrue(dashboard.isFinishing());
    }

    /**
     * 50001 exceeds the 50000.0 balance by one. 99999999999 is larger than Integer.MAX_VALUE and
     * must still give the same toast. In both cases no new AlertDialog may appear.
     */
    @Test
    public void transferRefusesShortBalanceUnder500FromViewRetailerAndAnUnknownMobile() {
        View form = open(dashboard, 0);
        pick(form, 0, RETAILER);
        type(form, R.id.etAmt, "50001");
        Object before = ShadowAlertDialog.getLatestAlertDialog();
        click(form, R.id.btnTrans);
        assertEquals("Balance is not enough, Current balance is 50000.0", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type(form, R.id.etAmt, "99999999999");
        click(form, R.id.btnTrans);
        assertEquals("Balance is not enough, Current balance is 50000.0", ShadowToast.getTextOfLatestToast());
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
        // An unknown mobile passes the local checks and the confirm dialog, and only the service's
        // reply refuses it.
        type(form, R.id.etMobile, "9000000001");
        type(form, R.id.etAmt, "1000");
        AlertDialog confirm = dialogOn(form, R.id.btnTrans);
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog fail = shownAfter(confirm);
        assertEquals("Fail", title(fail));
        assertEquals("Retailer not found", message(fail));

        // Reaching the form through View Retailer must still apply the 500 minimum: 499 is refused
        // with a toast and no dialog.
        press(tapForDialog(listed(drawer(3), R.id.listRetailer, 2), 0), AlertDialog.BUTTON_POSITIVE);
        View fromView = screen(dashboard).getView();
        waitFor(() -> RETAILER.equals(text(fromView, R.id.etMobile)));
        type(fromView, R.id.etAmt, "499");
        before = ShadowAlertDialog.getLatestAlertDialog();
        click(fromView, R.id.btnTrans);
        assertEquals("Amount must be greater than or equal to 500", ShadowToast.getTextOfLatestToast());
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Refund checks the amount against the retailer's balance, not the distributor's: 1501 exceeds
     * 1500.0 by one.
     */
    @Test
    public void refundNeedsAtLeast500AndTheRetailersBalanceAndShowsARefusal() {
        View form = drawer(1);
        pick(form, 1, RETAILER2);
        Spinner retailers = form.findViewById(R.id.spRetailor);
        // Go is pressed while the reply is held, and every spinner entry is selected meanwhile.
        // After release the spinner must settle on the one returned retailer, with its shop name
        // still shown.
        synchronized (service) {
            click(form, R.id.btnGo);
            cancelProgress();
            // The user picks what the spinner shows while the reply is pending.
            for (int i = 0; i < retailers.getCount(); i++) {
                select(retailers, i);
            }
        }
        waitFor(() -> retailers.getAdapter().getCount() == 1);
        assertEquals("Priya Singh", text(form, R.id.tvShop));
        Object before = ShadowAlertDialog.getLatestAlertDialog();
        type(form, R.id.etAmt, "499");
        click(form, R.id.btnTrans);
        assertEquals("Amount must be greater than or equal to 500", ShadowToast.getTextOfLatestToast());
        type(form, R.id.etAmt, "1501");
        click(form, R.id.btnTrans);
        assertEquals("Not enough Balance in Priya Singh A/c Bal: 1500.0", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // An amount past the int range gets the same refusal toast as 1501.
        type(form, R.id.etAmt, "99999999999");
        click(form, R.id.btnTrans);
        assertEquals("Not enough Balance in Priya Singh A/c Bal: 1500.0", ShadowToast.getTextOfLatestToast());
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
        type(form, R.id.etMobile, "9000000001");
        type(form, R.id.etAmt, "1000");
        AlertDialog confirm = dialogOn(form, R.id.btnTrans);
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog fail = shownAfter(confirm);
        assertEquals("Fail", title(fail));
        assertEquals("Retailer not found", message(fail));
    }

    /**
     * 9999 is one below the 10000 minimum for distributors and is reported in an Error dialog.
     */
    @Test
    public void paymentRequestNeeds10000AndARefOfFiveCharacters() {
        View form = open(dashboard, 6);
        Spinner banks = form.findViewById(R.id.spBank);
        waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 3);
        select(banks, 1);
        type(form, R.id.etAmt, "9999");
        type(form, R.id.etRefNumber, "UTR12345");
        AlertDialog error = dialogOn(form, R.id.btnSubmit);
        assertEquals("Error", title(error));
        assertEquals("Minimum Amount 10000 Require for Distributors...", message(error));
        type(form, R.id.etAmt, "10000");
        // "1234 " is five characters long only because of the trailing space, and it is refused as
        // an invalid ref.
        type(form, R.id.etRefNumber, "1234 ");
        assertEquals("Invalid Ref No", message(dialogOn(form, R.id.btnSubmit)));
    }

    @Test
    public void repliesThatArriveAfterTheScreenIsLeftAreDropped() {
        View statement = open(dashboard, 4);
        // Each call hands replyAfterLeaving the dashboard, 10 and the action whose reply is under
        // test. The test relies on none of these replies disturbing what follows.
        replyAfterLeaving(dashboard, 10, () -> click(statement, R.id.btnSubmit));
        // Refund, View Retailer, Payment Request and Purchase Report load as they open.
        for (int screen : new int[]{1, 3, 5, 7}) {
            replyAfterLeaving(dashboard, 10, () -> drawer(screen));
        }
        View complaint = drawer(6);
        type(complaint, R.id.WrongNo, "1234567890");
        type(complaint, R.id.TraID, "100001");
        type(complaint, R.id.RightNo, "1234567891");
        type(complaint, R.id.Amount, "300");
        AlertDialog confirm = dialogOn(complaint, R.id.btnSubmit);
        // The complaint goes to an address the service doesn't serve, so an error comes back.
        Config.JSON_URL = service.url() + "gone/";
        replyAfterLeaving(dashboard, 10, () -> press(confirm, AlertDialog.BUTTON_POSITIVE));
        // Config.JSON_URL is static, so it is restored at once and the following password change
        // reaches the service again.
        Config.JSON_URL = service.url();

        View password = drawer(11);
        type(password, R.id.etOld, DISTRIBUTOR_PIN);
        type(password, R.id.etNew, "2468");
        type(password, R.id.etComfirm, "2468");
        replyAfterLeaving(dashboard, 10, () -> click(password, R.id.btnSubmit));
        // The PIN change is expected to be stored even though its reply was handled after the
        // screen was left.
        assertEquals("2468", new MySharedPreference(app()).getPin());
    }

    /** Waits for the retailers in the form's spinner, picks one and waits for its mobile to fill in. */
    static void pick(View form, int position, String mobile) {
        // Both retailers must be loaded before selecting, and the selection is complete only once
        // the form shows that retailer's mobile.
        Spinner spinner = form.findViewById(R.id.spRetailor);
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);
        select(spinner, position);
        waitFor(() -> mobile.equals(text(form, R.id.etMobile)));
    }

    /**
     * Idling the main looper runs the spinner's selection listener before the caller's next step.
     */
    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses confirm and expects the next non-progress dialog to be a Success with exactly the
     * given message.
     */
    static void assertSuccess(AlertDialog confirm, String message) {
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog done = shownAfter(confirm);
        assertEquals("Success", title(done));
        assertEquals(message, message(done));
    }

    /** Taps the row, checks its details, and checks that Share offers the same text. */
    void assertShares(ListView rows, String part, String subscriber) {
        // Pressing the detail dialog's negative button starts a chooser wrapping an intent whose
        // text equals the dialog message and whose subject is "Transaction Details:" followed by
        // the subscriber.
        AlertDialog details = tapForDialog(rows, 0);
        assertEquals("Transaction Details", title(details));
        assertTrue(message(details).contains(part));
        press(details, AlertDialog.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(message(details), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Transaction Details:" + subscriber, share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** The first dialog shown after the given one other than a progress dialog (the screen may open one next). */
    static AlertDialog shownAfter(AlertDialog previous) {
        // Polls until such a dialog exists, then looks it up again to return it.
        waitFor(() -> dialogAfter(previous) != null);
        return dialogAfter(previous);
    }

    /**
     * ProgressDialog extends AlertDialog, so it is excluded explicitly. If previous is absent from
     * the shown list, lastIndexOf gives −1 and the scan starts at index 0.
     */
    static AlertDialog dialogAfter(AlertDialog previous) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.lastIndexOf(previous) + 1; i < shown.size(); i++) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    static AlertDialog tapForDialog(ListView rows, int position) {
        // Records the newest AlertDialog before the tap (null when none has been shown yet), so
        // nextDialog can return the one the tap opened.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        tapItem(rows, position);
        return nextDialog(before);
    }

    /**
     * Works only while the dashboard grid fragment is the current screen, since the grid is looked
     * up inside that fragment's view.
     */
    static View open(DashboardActivity dashboard, int position) {
        tapItem((AdapterView<?>) screen(dashboard).getView().findViewById(R.id.gridViewDashboard), position);
        return screen(dashboard).getView();
    }

    /**
     * The drawer belongs to the activity, so unlike open it can be used from any screen.
     */
    View drawer(int position) {
        tapItem((AdapterView<?>) dashboard.findViewById(R.id.left_drawer), position);
        return screen(dashboard).getView();
    }
}
