/*
 * Drives a signed-in retailer's dashboard through Robolectric: it opens each job from the home
 * grid or the side drawer, then checks the screen shown, the toolbar title, the dialogs and the
 * stored balance. Most tests share the dashboard field. open signs the retailer in on its first
 * call and reuses that activity afterwards, so several opens in one test stay in one session. Form
 * tests follow one pattern: type into fields, click, take the alert dialog that nextDialog finds
 * after the one latest before the click, then press its positive button to get the reply. Sign-in,
 * waiting and view-reading helpers come from AppTestBase.
 */
package com.gallalix;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallalix.Distributor.DistriChangePasswordFragment;
import com.gallalix.Distributor.DistriComplaintFragment;
import com.gallalix.Distributor.ReportFragment;
import com.gallalix.Retailer.PaymentRequestFragment;
import com.gallalix.Retailer.PurchaseReport;
import com.gallalix.Retailer.RechargeMobileFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The retailer's jobs, each reached from the dashboard grid or drawer of a signed-in retailer. */
public class RetailerJobsTest extends AppTestBase {

    /**
     * Set by open on its first call, or directly by a test. back, open and the later assertions
     * all act on this one activity, so it must be set before any of them run.
     */
    DashboardActivity dashboard;

    @Test
    public void eachRoleGetsItsOwnGridAndDrawer() {
        DashboardActivity retailer = signIn(RETAILER, RETAILER_PIN);
        // Grid labels are read from R.id.textViewGridItom in each cell. The retailer grid has
        // eleven items and its drawer eight, because the drawer puts the three recharge kinds
        // under one Recharge entry and has no My Info.
        assertEquals(List.of("Mobile Recharge", "DTH Recharge", "BillPayment", "Transaction Report", "Payment Request",
                "DTH Reversal", "Purchase Report", "About Us", "Change Password", "My Info", "Exit"),
                labels(grid(retailer), R.id.textViewGridItom));
        assertEquals(List.of("Recharge", "Transaction Report", "Payment Request", "DTH Reversal", "Purchase Report",
                "About Us", "Change Password", "Exit"), labels(drawer(retailer), R.id.tvTitle));

        // Clears the stored preferences so nothing saved by the retailer sign-in carries over into
        // the distributor sign-in that follows.
        otherPhone();
        DashboardActivity distributor = signIn(DISTRIBUTOR, DISTRIBUTOR_PIN);
        // The distributor grid has fifteen items and its drawer thirteen; the drawer swaps
        // Statement for Refund Balance and drops the recharge kinds and My Info.
        assertEquals(List.of("Bal Transfer", "Recharge", "Create Retailer", "View Retailer", "Statement",
                "Transaction Report", "Payment Request", "DTH Reversal", "Purchase Report", "Change Mobile No",
                "Reset Pin", "About Us", "Change Password", "My Info", "Exit"),
                labels(grid(distributor), R.id.textViewGridItom));
        assertEquals(List.of("Bal Transfer", "Refund Balance", "Create Retailer", "View Retailer", "Transaction Report",
                "Payment Request", "DTH Reversal", "Purchase Report", "Change Mobile No", "Reset Pin", "About Us",
                "Change Password", "Exit"), labels(drawer(distributor), R.id.tvTitle));
    }

    @Test
    public void drawerOpensEachRetailerScreenAndIgnoresTheDistributorOnlyPositions() {
        dashboard = signIn(RETAILER, RETAILER_PIN);
        Fragment home = screen(dashboard);
        // Positions 8 to 12 lie past the eight retailer drawer rows (0 to 7) but exist in the
        // distributor drawer. selectItem is called directly because no retailer row can be tapped
        // there, and the home fragment must stay the same instance.
        for (int i = 8; i <= 12; i++) {
            dashboard.selectItem(i);
            idle();
        }
        assertSame(home, screen(dashboard));
        assertEquals("Sharma Mobile Shop", title());

        // Parallel arrays: drawer row i must open screens[i] under titles[i]. Rows 0 to 6 follow
        // the retailer drawer labels; row 7, Exit, is tapped only after the loop because it
        // finishes the activity.
        Class<?>[] screens = {RechargeMobileFragment.class, ReportFragment.class, PaymentRequestFragment.class,
                DistriComplaintFragment.class, PurchaseReport.class, AboutFragment.class, DistriChangePasswordFragment.class};
        String[] titles = {"Mobile Recharge", "Transaction Report", "Payment Request", "DTH Reversal", "Purchase Report",
                "About Us", "Change Password"};
        for (int i = 0; i < screens.length; i++) {
            tapItem(drawer(dashboard), i);
            assertEquals(screens[i], screen(dashboard).getClass());
            assertEquals(titles[i], title());
            // Waits until the latest dialog is not a ProgressDialog or is no longer showing, so
            // the next tap does not land while a screen that loads on opening is still busy.
            waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                    || !ShadowDialog.getLatestDialog().isShowing());
        }
        assertFalse(dashboard.isFinishing());
        tapItem(drawer(dashboard), 7);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void mobileRechargeDebitsTheBalanceAndShowsInTheTransactionReport() {
        View form = open(0);
        assertEquals("Mobile Recharge", title());
        assertEquals("Mobile Number", ((EditText) form.findViewById(R.id.etNumber)).getHint().toString());
        // A five-digit number is refused inside the form: etNumber gets an error and no dialog
        // opens, which is checked by the latest dialog staying the same object as before the
        // click.
        type(form, R.id.etNumber, "90000");
        type(form, R.id.etAmt, "199");
        Dialog before = ShadowDialog.getLatestDialog();
        click(form, R.id.btnSubmit);
        assertNotNull(((EditText) form.findViewById(R.id.etNumber)).getError());
        assertSame(before, ShadowDialog.getLatestDialog());

        // Picks spinner position 3 for the operator; recharge itself checks the confirm text
        // before returning the reply.
        AlertDialog reply = recharge(form, 3, "9000000001", "199");
        assertEquals("Success", title(reply));
        assertTrue(message(reply), message(reply).startsWith("Recharge of Rs. 199 to 9000000001 successful"));
        // A successful recharge empties both fields, unlike the refused case further down, where
        // they keep their values.
        assertEquals("", text(form, R.id.etNumber));
        assertEquals("", text(form, R.id.etAmt));

        // back returns to the home grid so that open(3), Transaction Report, taps the grid and not
        // the recharge form.
        back();
        ListView list = open(3).findViewById(R.id.gridMember);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("9000000001", text(row, R.id.tvName));
        assertEquals("Jio", text(row, R.id.tvOperator));
        assertEquals("199", text(row, R.id.tvCost));
        // The balance drops from the 2500.0 shown at sign-in to 2301.0 after the 199 recharge:
        // 2500 - 199 = 2301.
        assertEquals("2301.0", new MySharedPreference(app()).getBalance());
        AlertDialog details = tapRow(list, 0);
        assertEquals("Transaction Details", title(details));
        // The detail message separates its lines with CRLF, while the other dialogs in these tests
        // use a bare newline.
        assertTrue(message(details).contains("Cust No:9000000001\r\nAmount :199"));
    }

    @Test
    public void dthAndBillPaymentOpenTheirOwnFormsAndPost() {
        // Each row holds the title, the number hint, the number to enter, then the operator labels
        // from index 3 on. Grid items 1 and 2 open these two forms in this order.
        String[][] forms = {
                {"DTH Recharge", "Customer ID", "1234567", "Tata Sky", "Dish TV", "Airtel Digital TV", "Videocon d2h", "Sun Direct"},
                {"Bill Payment", "Bill Number", "BN-77", "Airtel Postpaid", "Vodafone Postpaid", "Idea Postpaid", "BSNL Postpaid"}};
        for (int i = 0; i < forms.length; i++) {
            String[] f = forms[i];
            View form = open(1 + i);
            assertEquals(f[0], title());
            assertEquals(f[1], ((EditText) form.findViewById(R.id.etNumber)).getHint().toString());
            // Spinner rows are TextViews themselves, so labels reads them directly and never looks
            // up the id 0 passed here.
            assertEquals(List.of(f).subList(3, f.length), labels(form.findViewById(R.id.spOperator), 0));
            AlertDialog reply = recharge(form, 1, f[2], "300");
            assertEquals("Success", title(reply));
            assertTrue(message(reply), message(reply).startsWith("Recharge of Rs. 300 to " + f[2] + " successful"));
            // Returns to the home grid so the next round's open taps the grid and not this form.
            back();
        }
    }

    @Test
    public void rechargeBeyondTheBalanceIsRefusedAndKeepsTheForm() {
        View form = open(0);
        // 2501 is one more than the 2500.0 starting balance, so the reply is Fail and both fields
        // keep their values for a retry.
        AlertDialog reply = recharge(form, 0, "9000000002", "2501");
        assertEquals("Fail", title(reply));
        assertEquals("Insufficient balance", message(reply));
        assertEquals("9000000002", text(form, R.id.etNumber));
        assertEquals("2501", text(form, R.id.etAmt));
    }

    @Test
    public void paymentRequestNeedsAThousandAndARefNoThenSendsItOnce() {
        View form = open(4);
        Spinner banks = form.findViewById(R.id.spBank);
        // The bank spinner fills only after its list arrives, so the test waits for an adapter
        // before reading it; entry 0 is a placeholder, not a bank.
        waitFor(() -> banks.getAdapter() != null);
        assertEquals(List.of("Select Bank", "State Bank of India", "Axis Bank"), labels(banks, 0));
        // Position 2 picks the second listed bank, whose details must then appear in
        // tvBankDetails.
        banks.setSelection(2);
        idle();
        assertTrue(text(form, R.id.tvBankDetails).contains("UTIB0000567"));

        type(form, R.id.etAmt, "999");
        type(form, R.id.etRefNumber, "UTR55");
        // With 999, one below the 1000 minimum, the amount message comes first even though UTR55
        // is a ref number that is accepted later.
        assertEquals("Minimum Amount 1000 Require for Distributors...", message(submit(form)));
        type(form, R.id.etAmt, "1000");
        // Once the amount passes, a ref number made of spaces around one letter is refused.
        type(form, R.id.etRefNumber, " X ");
        assertEquals("Invalid Ref No", message(submit(form)));

        type(form, R.id.etRefNumber, "UTR55");
        // Choosing IMPS puts that mode, with the chosen bank's account number, into the confirm
        // message.
        form.findViewById(R.id.rbImps).performClick();
        AlertDialog confirm = submit(form);
        assertEquals("Confirm Fake entry may suspend account", title(confirm));
        assertTrue(message(confirm), message(confirm).contains("Mode:  IMPS\nA/C No : 912020012345678"));
        press(confirm, BUTTON_POSITIVE);
        // The reply dialog appears only after the positive button of the confirm dialog is
        // pressed.
        AlertDialog reply = nextDialog(confirm);
        assertEquals("Success", title(reply));
        assertEquals("Payment request 1 of Rs. 1000 submitted", message(reply));
        assertEquals("", text(form, R.id.etAmt));
        assertEquals("", text(form, R.id.etRefNumber));

        // Sending the same amount and ref again gets Fail, and this time the ref field keeps its
        // value; this is the "sends it once" part of the test name.
        type(form, R.id.etAmt, "1000");
        type(form, R.id.etRefNumber, "UTR55");
        confirm = submit(form);
        press(confirm, BUTTON_POSITIVE);
        reply = nextDialog(confirm);
        assertEquals("Fail", title(reply));
        assertEquals("UTR55", text(form, R.id.etRefNumber));
    }

    @Test
    public void dthReversalSendsTheComplaint() {
        View form = open(5);
        assertEquals("DTH Reversal", title());
        type(form, R.id.WrongNo, "111");
        type(form, R.id.TraID, "9");
        type(form, R.id.RightNo, "222");
        type(form, R.id.Amount, "200");
        AlertDialog confirm = submit(form);
        // The confirm message builds its details from the company name and all four fields, and
        // the wrong number is also shown as the complaint number.
        assertEquals("Complain No: 111\nDetails:Sharma Mobile Shop DTH Reversal WrongID: 111 TXID: 9 Right ID:222 Amount: 200",
                message(confirm));
        press(confirm, BUTTON_POSITIVE);
        AlertDialog reply = nextDialog(confirm);
        assertEquals("Success", title(reply));
        assertEquals("Complaint No. 1 registered", message(reply));
        assertEquals("", text(form, R.id.WrongNo));
    }

    @Test
    public void purchaseReportShowsTheBalanceTheDistributorSent() {
        // The distributor signs in first and, from grid item 0, Bal Transfer, sends 700 to the
        // retailer's mobile.
        DashboardActivity distributor = signIn(DISTRIBUTOR, DISTRIBUTOR_PIN);
        tapItem(grid(distributor), 0);
        View transfer = screen(distributor).getView();
        // Waits for both the transfer list and the retailer spinner to fill, since the form loads
        // them as it opens.
        waitFor(() -> ((AdapterView<?>) transfer.findViewById(R.id.listViewTransfer)).getAdapter() != null
                && ((AdapterView<?>) transfer.findViewById(R.id.spRetailor)).getAdapter() != null);
        type(transfer, R.id.etMobile, RETAILER);
        type(transfer, R.id.etAmt, "700");
        press(submit(transfer, R.id.btnTrans), BUTTON_POSITIVE);
        // The amount field turning empty marks the transfer as done.
        waitFor(() -> text(transfer, R.id.etAmt).isEmpty());

        // Clears preferences so open signs the retailer in afresh; dashboard is still null here
        // because this test used a local distributor activity.
        otherPhone();
        ListView list = open(6).findViewById(R.id.gridMember);
        assertEquals("Purchase Report", title());
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(DISTRIBUTOR, text(row, R.id.tvName));
        assertEquals("700", text(row, R.id.tvCost));
        // 2500 + 700 = 3200.0, the starting balance plus the transfer.
        assertEquals("3200.0", new MySharedPreference(app()).getBalance());
        String details = message(tapRow(list, 0));
        assertTrue(details, details.contains("Amount : 700\n") && details.contains("Reply : Rs. 700 received from " + DISTRIBUTOR));
    }

    @Test
    public void aboutUsShowsTheAppAndCompanyAndOkGoesHome() {
        View about = open(7);
        assertEquals("About Us", title());
        assertEquals("Gallalix", text(about, R.id.tvAppName));
        assertEquals("Sharma Mobile Shop", text(about, R.id.tvCmp));
        click(about, R.id.btnOk);
        // OK puts the home fragment, a DashboardRetailer, back on screen.
        assertTrue(screen(dashboard) instanceof DashboardRetailer);
    }

    @Test
    public void myInfoShowsTheMemberAndUpdateOpensTheStore() {
        View info = open(9);
        assertEquals("My Info", title());
        assertEquals("Amit Sharma", text(info, R.id.tvPerson));
        assertEquals("Sharma Mobile Shop", text(info, R.id.tvCmp));
        assertEquals("Retailer", text(info, R.id.tvTypeTitle));
        assertEquals("2500.0", text(info, R.id.tvBalance));
        assertEquals(RETAILER, text(info, R.id.tvRegMob));
        assertEquals("R2001", text(info, R.id.tvUserID));
        click(info, R.id.btnupdate);
        // The update button starts an ACTION_VIEW intent for this package's store page rather than
        // a screen inside the app.
        Intent store = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.gallalix", store.getDataString());
    }

    @Test
    public void changePasswordStoresTheNewPinWhichThenSignsIn() {
        View form = open(8);
        assertEquals("Change Password", title());
        type(form, R.id.etOld, RETAILER_PIN);
        type(form, R.id.etNew, "2468");
        type(form, R.id.etComfirm, "2468");
        click(form, R.id.btnSubmit);
        // Changing the PIN finishes the dashboard, starts PinActivity and saves the new PIN under
        // USER_PIN; typing it there must lead to the dashboard again.
        PinActivity pin = next(dashboard, PinActivity.class);
        assertTrue(dashboard.isFinishing());
        assertEquals("2468", new MySharedPreference(app()).getPref(MySharedPreference.USER_PIN));
        type(root(pin), R.id.etPin, "2468");
        click(root(pin), R.id.btnSubmit);
        next(pin, DashboardActivity.class);
    }

    @Test
    public void exitFromTheGridFinishes() {
        // Grid item 10 is Exit, which finishes the dashboard at once.
        open(10);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void backGoesHomeOnceAndExitsWhenPressedTwiceWithinTwoSeconds() {
        open(7);
        // A back press on a non-home screen only returns to the home fragment and keeps the
        // activity open.
        dashboard.onBackPressed();
        idle();
        assertTrue(screen(dashboard) instanceof DashboardRetailer);
        assertEquals("Sharma Mobile Shop", title());
        assertFalse(dashboard.isFinishing());

        // Moves the main looper clock 3 seconds ahead, past the two-second window, so no earlier
        // press can count toward the exit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // On the home screen the first press only arms the exit; the second, with no time passing
        // in between, finishes the activity.
        dashboard.onBackPressed();
        idle();
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void repliesThatArriveAfterTheScreenIsLeftAreDropped() {
        dashboard = signIn(RETAILER, RETAILER_PIN);
        // Payment Request and Purchase Report load as they open.
        for (int screen : new int[]{2, 4}) {
            // Drawer positions 2 and 4 are those two screens. The opening tap is passed as a
            // lambda so that replyAfterLeaving runs it at its own point.
            replyAfterLeaving(dashboard, 5, () -> tapItem(drawer(dashboard), screen));
        }
    }

    /** Signs the retailer in on first use and taps the item of the home grid; returns the screen opened. */
    View open(int item) {
        // Signs in only once per test, so later calls tap the grid of whatever home screen is
        // current. Callers must be back on the grid first, which is why back comes between opens.
        if (dashboard == null) {
            dashboard = signIn(RETAILER, RETAILER_PIN);
        }
        tapItem(grid(dashboard), item);
        return screen(dashboard).getView();
    }

    /** Picks the operator, fills and submits the recharge form, confirms, and returns the reply dialog. */
    static AlertDialog recharge(View form, int operator, String number, String amount) {
        Spinner operators = form.findViewById(R.id.spOperator);
        // Sets the operator first and drains the looper so that the selection has been handled
        // before the fields are typed.
        operators.setSelection(operator);
        idle();
        type(form, R.id.etNumber, number);
        type(form, R.id.etAmt, amount);
        AlertDialog confirm = submit(form);
        // The expected text is rebuilt from the spinner's selected item, so it holds for any
        // position passed in. For example, 9000000001 and 199 give the lines Operator, Number and
        // Amount joined by newlines.
        assertEquals("Operator : " + operators.getSelectedItem() + "\nNumber : " + number + "\nAmount : " + amount,
                message(confirm));
        press(confirm, BUTTON_POSITIVE);
        return nextDialog(confirm);
    }

    static AlertDialog submit(View form) {
        return submit(form, R.id.btnSubmit);
    }

    static AlertDialog submit(View form, int button) {
        // Records the latest alert dialog before the click so that nextDialog can tell the dialog
        // the click opens from one already shown; it is null when no dialog has appeared yet.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        click(form, button);
        return nextDialog(before);
    }

    static AlertDialog tapRow(ListView list, int position) {
        // The same before-and-after capture as submit, but the dialog is opened by tapping a list
        // row.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        tapItem(list, position);
        return nextDialog(before);
    }

    static AdapterView<?> grid(DashboardActivity dashboard) {
        // The grid lives in the current fragment's view, so it is found only while the home screen
        // is showing.
        return screen(dashboard).getView().findViewById(R.id.gridViewDashboard);
    }

    static AdapterView<?> drawer(DashboardActivity dashboard) {
        // The drawer is part of the activity layout, so it can be reached from any screen.
        return dashboard.findViewById(R.id.left_drawer);
    }

    static List<String> labels(AdapterView<?> list, int textId) {
        List<String> labels = new ArrayList<>();
        // Builds each row through the adapter rather than reading the visible children, so rows
        // off-screen count too; a row that is itself a TextView is read directly and textId is
        // then ignored.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            labels.add(((TextView) (item instanceof TextView ? item : item.findViewById(textId))).getText().toString());
        }
        return labels;
    }

    void back() {
        dashboard.onBackPressed();
        idle();
    }

    static String title() {
        // Reads the static toolbar of DashboardActivity, so it shows the title last set by
        // whichever dashboard set it.
        return DashboardActivity.toolbar.getTitle().toString();
    }

    static void idle() {
        // Runs every task queued on the paused main looper, so posted fragment changes and
        // listeners take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another phone: nothing of an earlier sign-in is stored. */
    static void otherPhone() {
        // Clears the mRecharge preferences file (mode 0 is MODE_PRIVATE); commit writes
        // synchronously, so the next sign-in sees an empty store.
        app().getSharedPreferences("mRecharge", 0).edit().clear().commit();
    }
}
