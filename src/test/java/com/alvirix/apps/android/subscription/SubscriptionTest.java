/*
 * Drives the vehicle subscription screens end to end under Robolectric against a StubServer loaded
 * with a chosen data file. Each test signs in through start() and opens
 * VehicleSubscriptionActivity, either directly or from the profile tab. It selects rows by plate,
 * then builds each next screen from the intent the previous one started, and hands results back
 * with receiveResult. Helpers read text off screens and dialogs, skip unrelated started
 * activities, and play the payment page's redirects over real HTTP. The server field is shared
 * between start() and tearDown(), so every test calls start() first.
 */
package com.alvirix.apps.android.subscription;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.StubServer;
import com.alvirix.apps.android.Views;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.BaseDataSource;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.profile.ProfileFragment;
import com.alvirix.apps.android.ui.subscription.SubscriptionErrorActivity;
import com.alvirix.apps.android.ui.subscription.SubscriptionInvoiceActivity;
import com.alvirix.apps.android.ui.subscription.SubscriptionPaymentActivity;
import com.alvirix.apps.android.ui.subscription.VehicleSubscriptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20 subscriptions: sections, selection, invoice, payment and the terminated/no-package notice. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /** 101 paid (Active), 102 ends in 10 days (Expiring, no package), 103 terminated, not via a reseller, 104 expired 5 days ago. */
    private static final String SECTIONS = "src/test/resources/subscriptions-sections.json";

    /**
     * The application Robolectric creates for the running test; sign-in, storage and the intents
     * built here all use it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by start(); tearDown stops it, which works because each test here calls start()
     * before anything else.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // The database helper is a singleton that outlives each test's application.
        BaseDataSource.truncateAll();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts the StubServer with command-line style arguments, then signs in so the screens that
     * follow find an account. With no arguments the server uses its default data, which the
     * argument-free tests expect to hold two selectable expired vehicles and a terminated one
     * handled by a reseller.
     */
    private void start(String... args) throws Exception {
        server = new StubServer(args);
        server.signIn(app, "aina@example.com", "secret123");
    }

    @Test
    public void renewalFromProfileReachesPaidPayment() throws Exception {
        // With this data the payment ends paid, so the final button reads Done;
        // unpaidPaymentKeepsDoneHidden uses the default data and gets Close.
        start("--data", "src/test/resources/vehicles-paid.json");
        // A returning user's FCM token, so that MainActivity asks no outside host for one.
        Storage.storeString(app, "fcm-token", "fcm_token", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View profile = null;
        // Finds the profile tab's view among the attached fragments; if no ProfileFragment is
        // attached, profile stays null and the click below fails.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                profile = fragment.getView();
            }
        }
        // Taps the row at index 1 of the profile list, the entry the test expects to start
        // VehicleSubscriptionActivity; next() then skips any other activity started on the way.
        Views.row(profile.findViewById(R.id.recyclerView), 1).performClick();
        VehicleSubscriptionActivity list = openList(next(main, VehicleSubscriptionActivity.class));
        assertEquals("Active (1)", text(list, R.id.tvActive));
        assertEquals("Expired (1)", text(list, R.id.tvExpired));
        assertEquals("Terminated (1)", text(list, R.id.tvTerminated));
        // This data holds no expiring subscription, so that section stays hidden while the other
        // three each count one.
        assertEquals(View.GONE, list.findViewById(R.id.viewExpiring).getVisibility());
        rowWithPlate(list, R.id.rvActive, "WXY 1234").performClick();
        assertEquals("Renew 1 vehicles", text(list, R.id.btnQuotation));

        list.findViewById(R.id.btnQuotation).performClick();
        // The quotation button starts the invoice for a result under RENEWAL_CODE, the code used
        // when no selected vehicle needs the notice screen (compare PAYMENT_CODE below).
        ShadowActivity.IntentForResult renewal = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(VehicleSubscriptionActivity.RENEWAL_CODE, renewal.requestCode);
        // The invoice is built from the exact intent the list started, so it reads the selection
        // the list put in its extras.
        SubscriptionInvoiceActivity invoice = Robolectric.buildActivity(SubscriptionInvoiceActivity.class, renewal.intent).setup().get();
        assertEquals("RM 254.40", text(invoice, R.id.tvRenewalTotal));
        assertEquals("Basic 12 months", ((TextView) Views.row(invoice.findViewById(R.id.rvData), 0).findViewById(R.id.tvPlanName)).getText().toString());

        // pay() proceeds, follows the payment redirects and returns the page once its final
        // address has finished loading.
        SubscriptionPaymentActivity page = pay(invoice);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnDone).getVisibility());
        assertEquals("Done", text(page, R.id.btnDone));
        page.findViewById(R.id.btnDone).performClick();
        assertTrue(page.isFinishing());

        // A completed renewal reloads the list, which clears the selection.
        shadowOf(list).receiveResult(renewal.intent, Activity.RESULT_OK, shadowOf(invoice).getResultIntent());
        // The reload goes through the server, so the test polls until the button hides instead of
        // checking at once.
        StubServer.waitFor(() -> list.findViewById(R.id.btnQuotation).getVisibility() == View.GONE);
    }

    @Test
    public void eachSubscriptionSitsInTheSectionOfItsDates() throws Exception {
        start("--data", SECTIONS);
        VehicleSubscriptionActivity list = openList(new Intent(app, VehicleSubscriptionActivity.class));
        // Each description tail matches the class comment's dates: 364 days left is Active, 9 left
        // is Expiring, 5 past is Expired, and the terminated one sits under Terminated although
        // its date is also past.
        assertTrue(description(list, R.id.rvActive, "WXY 1234").endsWith("Expiring in 364 days"));
        assertTrue(description(list, R.id.rvExpiring, "VBA 5678").endsWith("Expiring in 9 days"));
        assertTrue(description(list, R.id.rvExpired, "PQR 3456").endsWith("Expired 5 days ago"));
        assertTrue(description(list, R.id.rvTerminated, "BKL 9012").endsWith("Expired 400 days ago"));
        // Exactly one row per section, so no subscription is shown twice or dropped.
        for (int section : new int[]{R.id.rvActive, R.id.rvExpiring, R.id.rvExpired, R.id.rvTerminated}) {
            assertEquals(1, ((RecyclerView) list.findViewById(section)).getAdapter().getItemCount());
        }
        // The screen reminds of the tax two seconds after it opens.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The reminder is read from the latest showing dialog; the 6% matches the invoice test's
        // figures, where 36.00 is 6% of 600.00.
        assertTrue(dialogText().contains("6% SST"));
    }

    @Test
    public void selectAllTakesEveryItemOfItsSectionButResellers() throws Exception {
        start();
        VehicleSubscriptionActivity list = openList(new Intent(app, VehicleSubscriptionActivity.class));
        TextView expired = list.findViewById(R.id.btnExpiredSelect);
        TextView terminated = list.findViewById(R.id.btnTerminatedSelect);

        // Select all on Expired takes both expired rows: the count reads 2 and the toggle switches
        // to Deselect All.
        expired.performClick();
        assertEquals("Deselect All", expired.getText().toString());
        assertEquals("Renew 2 vehicles", text(list, R.id.btnQuotation));
        // The terminated vehicle is renewed through its reseller: select-all passes it over and a tap explains why.
        terminated.performClick();
        // Nothing in Terminated could be taken, so its toggle stays "Select All" and the count
        // stays 2.
        assertEquals("Select All", terminated.getText().toString());
        assertEquals("Renew 2 vehicles", text(list, R.id.btnQuotation));
        rowWithPlate(list, R.id.rvTerminated, "BKL 9012").performClick();
        assertTrue(dialogText().contains("managed by your reseller"));

        // Tapping a selected row deselects it; the section is no longer fully selected, so its
        // toggle reverts and the count drops to 1.
        rowWithPlate(list, R.id.rvExpired, "WXY 1234").performClick();
        assertEquals("Select All", expired.getText().toString());
        assertEquals("Renew 1 vehicles", text(list, R.id.btnQuotation));
        // With the section partly selected the toggle selects the rest (back to 2); pressed again
        // it deselects all, and with nothing selected the quotation button hides.
        expired.performClick();
        assertEquals("Renew 2 vehicles", text(list, R.id.btnQuotation));
        expired.performClick();
        assertEquals(View.GONE, list.findViewById(R.id.btnQuotation).getVisibility());
    }

    @Test
    public void terminatedAndNoPackageGoToNoticeBeforeInvoice() throws Exception {
        // In this data 103's terminated subscription is not through a reseller, so select-all on
        // Terminated does take it.
        start("--data", SECTIONS);
        VehicleSubscriptionActivity list = openList(new Intent(app, VehicleSubscriptionActivity.class));
        list.findViewById(R.id.btnTerminatedSelect).performClick();
        list.findViewById(R.id.btnExpiringSelect).performClick();
        rowWithPlate(list, R.id.rvActive, "WXY 1234").performClick();
        // Three selected: BKL 9012 (terminated), VBA 5678 (expiring, no package) and WXY 1234
        // (active).
        assertEquals("Renew 3 vehicles", text(list, R.id.btnQuotation));
        list.findViewById(R.id.btnQuotation).performClick();
        ShadowActivity.IntentForResult notice = shadowOf(list).getNextStartedActivityForResult();
        // Because a terminated and a no-package vehicle are among them, the button opens
        // SubscriptionErrorActivity under PAYMENT_CODE rather than the invoice.
        assertEquals(VehicleSubscriptionActivity.PAYMENT_CODE, notice.requestCode);

        SubscriptionErrorActivity error = Robolectric.buildActivity(SubscriptionErrorActivity.class, notice.intent).setup().get();
        // Row 0 of each notice list: the no-package vehicle and the terminated one.
        View noPackage = Views.row(error.findViewById(R.id.rvNoPackage), 0);
        View ended = Views.row(error.findViewById(R.id.rvTerminated), 0);
        assertEquals("BKL 9012", ((TextView) ended.findViewById(R.id.tvVehicleNo)).getText().toString());
        // Nothing left selected: no call.
        noPackage.performClick();
        ended.performClick();
        error.findViewById(R.id.btnProceed).performClick();
        // Proceeding with nothing selected only shows a toast and leaves the button enabled, so
        // the user can try again.
        assertEquals("Please select at least one item", ShadowToast.getTextOfLatestToast());
        assertTrue(error.findViewById(R.id.btnProceed).isEnabled());

        // Reselecting only the no-package row makes proceeding send a request; the test waits for
        // the confirmation dialog it brings.
        noPackage.performClick();
        error.findViewById(R.id.btnProceed).performClick();
        StubServer.waitFor(() -> dialogText().contains("Our team will contact you"));
        // Closing that dialog starts the invoice for the remaining vehicle, whose plate travels in
        // the "list_renewal" extra, and finishes the notice with RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        ShadowActivity.IntentForResult invoice = shadowOf(error).getNextStartedActivityForResult();
        assertEquals(SubscriptionInvoiceActivity.class.getName(), invoice.intent.getComponent().getClassName());
        assertTrue(invoice.intent.getStringExtra("list_renewal").contains("WXY 1234"));
        assertEquals(Activity.RESULT_OK, shadowOf(error).getResultCode());

        // Back on the list only the vehicle with a plan stays selected.
        shadowOf(list).receiveResult(notice.intent, Activity.RESULT_OK, shadowOf(error).getResultIntent());
        assertEquals("Renew 1 vehicles", text(list, R.id.btnQuotation));
    }

    @Test
    public void invoiceAddsFeesAndTaxesOfTheSelected() throws Exception {
        start("--data", SECTIONS);
        VehicleSubscriptionActivity list = openList(new Intent(app, VehicleSubscriptionActivity.class));
        rowWithPlate(list, R.id.rvActive, "WXY 1234").performClick();
        rowWithPlate(list, R.id.rvExpired, "PQR 3456").performClick();
        list.findViewById(R.id.btnQuotation).performClick();
        SubscriptionInvoiceActivity invoice = Robolectric.buildActivity(SubscriptionInvoiceActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        // Two rows for the two selected vehicles; their fees add to 600.00, tax is 6% of that,
        // 36.00, and the total is 600.00 + 36.00 = 636.00.
        assertEquals(2, ((RecyclerView) invoice.findViewById(R.id.rvData)).getAdapter().getItemCount());
        assertEquals("RM 600.00", text(invoice, R.id.tvRenewalFee));
        assertEquals("RM 36.00", text(invoice, R.id.tvRenewalTaxValue));
        assertEquals("RM 636.00", text(invoice, R.id.tvRenewalTotal));
    }

    @Test
    public void unpaidPaymentKeepsDoneHidden() throws Exception {
        // Default data, under which the payment page ends unpaid.
        start();
        VehicleSubscriptionActivity list = openList(new Intent(app, VehicleSubscriptionActivity.class));
        rowWithPlate(list, R.id.rvExpired, "WXY 1234").performClick();
        list.findViewById(R.id.btnQuotation).performClick();
        SubscriptionInvoiceActivity invoice = Robolectric.buildActivity(SubscriptionInvoiceActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();

        SubscriptionPaymentActivity page = pay(invoice);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnDone).getVisibility());
        // The button still appears once the final page loads, but reads Close instead of Done.
        assertEquals("Close", text(page, R.id.btnDone));
    }

    @Test
    public void screensLeftBeforeTheirAnswersShowNoDialog() throws Exception {
        start();
        // The controller is kept so this screen can later be driven through pause, stop and
        // destroy.
        ActivityController<VehicleSubscriptionActivity> listScreen = Robolectric.buildActivity(VehicleSubscriptionActivity.class).setup();
        VehicleSubscriptionActivity list = listScreen.get();
        StubServer.waitFor(() -> list.findViewById(R.id.tvTitle).getVisibility() == View.VISIBLE);
        rowWithPlate(list, R.id.rvExpired, "WXY 1234").performClick();
        list.findViewById(R.id.btnQuotation).performClick();
        Intent renewal = shadowOf(list).getNextStartedActivityForResult().intent;
        // Left before the tax reminder's two seconds.
        listScreen.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The list was destroyed before its two-second reminder could run, so no dialog is
        // showing.
        assertEquals("", dialogText());

        // Left while the payment request is on its way, and the connection then fails.
        ActivityController<SubscriptionInvoiceActivity> invoiceScreen = Robolectric.buildActivity(SubscriptionInvoiceActivity.class, renewal).setup();
        SubscriptionInvoiceActivity invoice = invoiceScreen.get();
        // With the server stopped, the payment request below fails to connect.
        server.stop();
        invoice.findViewById(R.id.btnProceed).performClick();
        invoiceScreen.pause().stop().destroy();
        // The progress bar hiding shows the failed request has come back; even so the destroyed
        // invoice shows no error dialog.
        StubServer.waitFor(() -> invoice.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("", dialogText());
    }

    /**
     * Builds the list from the intent and polls until its title shows, which these tests take as
     * the list having loaded.
     */
    private static VehicleSubscriptionActivity openList(Intent intent) throws Exception {
        VehicleSubscriptionActivity list = Robolectric.buildActivity(VehicleSubscriptionActivity.class, intent).setup().get();
        StubServer.waitFor(() -> list.findViewById(R.id.tvTitle).getVisibility() == View.VISIBLE);
        return list;
    }

    /** Proceeds to payment and plays the stand-in's payment page as a browser would: its redirect, then the page it ends on. */
    public static SubscriptionPaymentActivity pay(SubscriptionInvoiceActivity invoice) throws Exception {
        invoice.findViewById(R.id.btnProceed).performClick();
        // The invoice finishes itself with RESULT_OK once the server answers, so the test waits
        // for that before looking for the payment page.
        StubServer.waitFor(invoice::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(invoice).getResultCode());
        SubscriptionPaymentActivity page = Robolectric.buildActivity(SubscriptionPaymentActivity.class,
                next(invoice, SubscriptionPaymentActivity.class)).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = shadowOf(webView).getLastLoadedUrl();
        // onPageStarted hides Done until a page finishes, as the assertion after it checks.
        client.onPageStarted(webView, url, null);
        assertEquals(View.GONE, page.findViewById(R.id.btnDone).getVisibility());
        // Follows each 3xx hop with a real HTTP request, keeping in url the last address that did
        // not redirect; the loop ends when redirect() returns null.
        for (String next = url; next != null; next = redirect(next)) {
            url = next;
        }
        // Only the final address is reported to onPageFinished, and the page decides between Done
        // and Close from it.
        client.onPageFinished(webView, url);
        return page;
    }

    /** The next activity started of the given class, passing over others (such as permission requests). */
    private static Intent next(Activity from, Class<?> wanted) {
        Intent intent;
        // Each call removes intents from Robolectric's started-activity queue, so intents passed
        // over here can't be read by a later call.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            // Intents with no component are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(wanted.getName())) {
                return intent;
            }
        }
        // Reached only once the queue is empty without a match.
        throw new AssertionError(wanted.getSimpleName() + " not started");
    }

    /**
     * Returns the absolute target of a 3xx response, or null for any other status: 302 / 100 is 3,
     * so a redirect; 200 / 100 is 2, so null.
     */
    private static String redirect(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Automatic following is off so each hop is seen and followed one at a time by the loop in
        // pay().
        connection.setInstanceFollowRedirects(false);
        try {
            // A relative Location such as "/done" is resolved against the current URL.
            return connection.getResponseCode() / 100 == 3 ? new URL(new URL(url), connection.getHeaderField("Location")).toString() : null;
        } finally {
            // Runs on both paths, including when getResponseCode throws.
            connection.disconnect();
        }
    }

    private static String description(Activity list, int section, String plate) {
        return ((TextView) rowWithPlate(list, section, plate).findViewById(R.id.tvDescription)).getText().toString();
    }

    /**
     * Views.rowShowing picks the row of that section whose tvVehicleNo shows the plate.
     */
    private static View rowWithPlate(Activity activity, int section, String plate) {
        return Views.rowShowing(activity.findViewById(section), R.id.tvVehicleNo, plate);
    }

    /**
     * Returns "" when no dialog was shown or the latest one is no longer showing, so tests assert
     * no dialog by comparing with "".
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : allText(dialog.getWindow().getDecorView());
    }

    /**
     * Collects text depth first: the view's own text (empty for non-TextViews), then each child's
     * text after a space. The extra spaces from containers don't affect the contains() checks.
     */
    private static String allText(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(' ').append(allText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
