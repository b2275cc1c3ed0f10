/*
 * Drives the distributor's retailer-management and report screens end to end, each test starting
 * signed in as the distributor. A test opens a screen from the dashboard grid or the drawer, types
 * into its form and confirms. It then checks the result dialog, that the form was cleared or kept,
 * and where the change shows: in View Retailer, in an SMS recorded by the service, or in a later
 * sign-in. Other tests show that malformed input only sets field errors and opens no dialog. They
 * also show that service refusals appear in a Fail dialog while the typed values stay in place.
 */
package com.gallalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.gallalix.Distributor.StatementDistFragment;

import java.io.IOException;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The distributor screens the first commit lacked, each reached through the dashboard. */
public class DistributorScreensTest extends AppTestBase {

    DashboardActivity dashboard;

    @Before
    public void signInDistributor() {
        dashboard = signIn(DISTRIBUTOR, DISTRIBUTOR_PIN);
    }

    /**
     * OK must return to the dashboard grid and put the toolbar title back to the member's company
     * name.
     */
    @Test
    public void aboutUsShowsTheAppAndCompanyAndOkReturnsHome() {
        View about = open(11);
        assertEquals("About Us", DashboardActivity.toolbar.getTitle().toString());
        assertEquals("Gallalix", text(about, R.id.tvAppName));
        assertEquals("Kumar Telecom", text(about, R.id.tvCmp));
        click(about, R.id.btnOk);
        assertTrue(screen(dashboard) instanceof DashboardFragment);
        assertEquals("Kumar Telecom", DashboardActivity.toolbar.getTitle().toString());
    }

    /**
     * Creating a retailer makes three in View Retailer. The new one is found by name with a 0.0
     * balance, and its PIN arrives as a four-digit SMS.
     */
    @Test
    public void createdRetailerGetsItsPinBySmsAndIsFoundInViewRetailer() {
        View form = open(2);
        type(form, R.id.etName, "Ravi Verma");
        type(form, R.id.etCompanyName, "Verma Telecom");
        type(form, R.id.etMobile, "9811122233");
        AlertDialog confirm = dialogOn(form, R.id.btnSubmit);
        assertEquals("Create Retailer", title(confirm));
        assertEquals("Name : Ravi Verma\nCompany : Verma Telecom\nMobile : 9811122233", message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog done = nextDialog(confirm);
        assertEquals("Success", title(done));
        assertEquals("Retailer R2003 created, PIN sent to 9811122233", message(done));
        assertEquals("", text(form, R.id.etName) + text(form, R.id.etCompanyName) + text(form, R.id.etMobile));
        assertTrue(service.lastSms("9811122233").matches("Your new PIN is \\d{4}"));

        View view = drawer(3);
        listed(view, R.id.listRetailer, 3);
        type(view, R.id.etSearchString, "Ravi");
        click(view, R.id.btnGo);
        ListView rows = listed(view, R.id.listRetailer, 1);
        assertEquals("Verma Telecom", cell(rows, 0, R.id.tvCounter));
        assertEquals("9811122233", cell(rows, 0, R.id.tvMobile));
        assertEquals("0.0", cell(rows, 0, R.id.tvBalance));
    }

    /**
     * After the change, row 1 of View Retailer keeps the same person but shows the new mobile.
     */
    @Test
    public void changedMobileShowsInViewRetailer() {
        View form = open(9);
        type(form, R.id.etOldMobile, "9898765432");
        type(form, R.id.etNewMobile, "9898700011");
        AlertDialog confirm = dialogOn(form, R.id.btnSubmit);
        assertEquals("Change Mobile", title(confirm));
        assertEquals("Old Mobile : 9898765432\nNew Mobile : 9898700011", message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog done = nextDialog(confirm);
        assertEquals("Success", title(done));
        assertEquals("Mobile number changed to 9898700011", message(done));
        assertEquals("", text(form, R.id.etOldMobile) + text(form, R.id.etNewMobile));

        ListView rows = listed(drawer(3), R.id.listRetailer, 2);
        assertEquals("Priya Singh", cell(rows, 1, R.id.tvName));
        assertEquals("9898700011", cell(rows, 1, R.id.tvMobile));
    }

    @Test
    public void resetPinIsSentBySmsAndTheRetailerSignsInWithIt() {
        View form = open(10);
        type(form, R.id.etMobile, RETAILER);
        AlertDialog confirm = dialogOn(form, R.id.btnSubmit);
        assertEquals("Reset PIN", title(confirm));
        assertEquals("Mobile : 9812345670\nThe new PIN is sent to this mobile by SMS.", message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog done = nextDialog(confirm);
        assertEquals("Success", title(done));
        assertEquals("New PIN sent to 9812345670", message(done));
        assertEquals("", text(form, R.id.etMobile));

        // The PIN is recovered by removing the fixed SMS prefix. The stored preferences are
        // cleared so the next sign-in starts fresh as the retailer.
        String pin = service.lastSms(RETAILER).replace("Your new PIN is ", "");
        new MySharedPreference(app()).clearSharedPrefs();
        signIn(RETAILER, pin);
        assertEquals("Sharma Mobile Shop", DashboardActivity.toolbar.getTitle().toString());
    }

    @Test
    public void statementFormRefusesABadDateAndPassesDatesAndSearchToTheList() throws IOException {
        transfer(RETAILER, "1000");
        transfer("9898765432", "700");
        View form = open(4);
        // 31/2/2024 names a day February does not have, so only a field error is set and the
        // screen stays on the filter.
        type(form, R.id.etFromDate, "31/2/2024");
        click(form, R.id.btnSubmit);
        assertNotNull(((EditText) form.findViewById(R.id.etFromDate)).getError());
        assertTrue(screen(dashboard) instanceof StatementDistFragment);

        type(form, R.id.etFromDate, "1/1/2020");
        type(form, R.id.etToDate, "31/12/2020");
        Fragment first = screen(dashboard);
        // A 2020 range has no transfers and gives an Error dialog. The screen then returns to a
        // new StatementDistFragment, distinct from the first instance.
        AlertDialog none = dialogOn(form, R.id.btnSubmit);
        assertEquals("Error", title(none));
        assertEquals("No record found", message(none));
        waitFor(() -> screen(dashboard) instanceof StatementDistFragment && screen(dashboard) != first);

        LocalDate day = LocalDate.now();
        // Today's date is built without zero padding, in day/month/year order, to match the format
        // the form accepts above.
        String today = day.getDayOfMonth() + "/" + day.getMonthValue() + "/" + day.getYear();
        form = screen(dashboard).getView();
        type(form, R.id.etFromDate, today);
        type(form, R.id.etToDate, today);
        // Filtering by RETAILER2 leaves only its 700 row out of the two transfers made at the
        // start.
        type(form, R.id.etSearch, "9898765432");
        click(form, R.id.btnSubmit);
        ListView rows = listed(screen(dashboard).getView(), R.id.gridMember, 1);
        assertEquals("9898765432", cell(rows, 0, R.id.tvName));
        assertEquals("700", cell(rows, 0, R.id.tvCost));
    }

    @Test
    public void transactionReportListsTheMiniReportAndSharesADetail() throws IOException {
        // After one transfer of 1000 the mini report holds one Transfer row, and the stored
        // balance drops from 50000.0 to 49000.0.
        transfer(RETAILER, "1000");
        ListView rows = listed(open(5), R.id.gridMember, 1);
        assertEquals("Transaction Report", DashboardActivity.toolbar.getTitle().toString());
        assertEquals(RETAILER, cell(rows, 0, R.id.tvName));
        assertEquals("Transfer", cell(rows, 0, R.id.tvOperator));
        assertEquals("1000", cell(rows, 0, R.id.tvCost));
        assertEquals("49000.0", new MySharedPreference(app()).getBalance());

        Object before = ShadowAlertDialog.getLatestAlertDialog();
        tapItem(rows, 0);
        AlertDialog details = nextDialog((AlertDialog) before);
        assertEquals("Transaction Details", title(details));
        assertTrue(message(details).contains("Cust No:9812345670\r\nAmount :1000\r\n"));
        // The negative button is Share: it starts a chooser wrapping an ACTION_SEND intent with
        // the dialog's text and a subject naming the customer.
        press(details, AlertDialog.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(message(details), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Transaction Details:9812345670", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void badInputIsRefusedOnEachFormBeforeAnythingIsSent() {
        View create = open(2);
        Object before = ShadowAlertDialog.getLatestAlertDialog();
        // The mobile has nine digits and the name and company are empty, so all three fields must
        // be flagged.
        type(create, R.id.etMobile, "981112223");
        click(create, R.id.btnSubmit);
        for (int id : new int[] {R.id.etName, R.id.etCompanyName, R.id.etMobile}) {
            assertNotNull(((EditText) create.findViewById(id)).getError());
        }
        View change = drawer(8);
        // An eight-digit old mobile and a new one containing letters are both flagged; the empty
        // reset field is flagged too. The final check proves no AlertDialog opened on any of the
        // three forms.
        type(change, R.id.etOldMobile, "98987654");
        type(change, R.id.etNewMobile, "98987654ab");
        click(change, R.id.btnSubmit);
        assertNotNull(((EditText) change.findViewById(R.id.etOldMobile)).getError());
        assertNotNull(((EditText) change.findViewById(R.id.etNewMobile)).getError());
        View reset = drawer(9);
        click(reset, R.id.btnSubmit);
        assertNotNull(((EditText) reset.findViewById(R.id.etMobile)).getError());
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Each form passes local validation but is refused by the service, and the typed value stays
     * so the user can correct it.
     */
    @Test
    public void serviceRefusalsShowInAFailDialogAndKeepTheForm() {
        View create = open(2);
        type(create, R.id.etName, "Priya Singh");
        type(create, R.id.etCompanyName, "Singh Two");
        type(create, R.id.etMobile, "9898765432");
        assertRefused(create, "Mobile number already registered");
        assertEquals("9898765432", text(create, R.id.etMobile));

        View change = drawer(8);
        type(change, R.id.etOldMobile, DISTRIBUTOR);
        type(change, R.id.etNewMobile, "9898700011");
        assertRefused(change, "Retailer not found");
        assertEquals(DISTRIBUTOR, text(change, R.id.etOldMobile));

        View reset = drawer(9);
        type(reset, R.id.etMobile, "9000000001");
        assertRefused(reset, "Retailer not found");
        assertEquals("9000000001", text(reset, R.id.etMobile));
    }

    /**
     * Confirms the form and expects the next dialog to be a Fail carrying the service's reason.
     */
    void assertRefused(View form, String reason) {
        AlertDialog confirm = dialogOn(form, R.id.btnSubmit);
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog fail = nextDialog(confirm);
        assertEquals("Fail", title(fail));
        assertEquals(reason, message(fail));
    }

    /**
     * Valid only while the dashboard grid fragment is showing, since the grid is found inside that
     * fragment's view.
     */
    View open(int position) {
        tapItem((AdapterView<?>) screen(dashboard).getView().findViewById(R.id.gridViewDashboard), position);
        return screen(dashboard).getView();
    }

    /**
     * The drawer belongs to the activity, so it can switch screens from anywhere.
     */
    View drawer(int position) {
        tapItem((AdapterView<?>) dashboard.findViewById(R.id.left_drawer), position);
        return screen(dashboard).getView();
    }
}
