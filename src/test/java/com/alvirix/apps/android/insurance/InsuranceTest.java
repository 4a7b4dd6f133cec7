/*
 * Drives insurance renewal through the app's screens with a StubServer behind them: the track
 * tab's banner, the vehicle list, the renewal form, policy choice, the quotation with its terms
 * and add-ons, and the payment web page. Robolectric does not launch activities by itself, so each
 * step reads the intent the previous screen started for a result (next), builds the next activity
 * from it and hands results back with receiveResult. openQuotation holds the path from the renewal
 * form to the quotation that most tests share. Other tests cover the hidden banner, the insurer
 * list, form validation and quotation expiry, and tearDown stops the server each test created.
 */
package com.alvirix.apps.android.insurance;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.StubServer;
import com.alvirix.apps.android.Views;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.track.TrackTest;
import com.alvirix.apps.android.ui.InsurersActivity;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.SuccessActivity;
import com.alvirix.apps.android.ui.WebViewActivity;
import com.alvirix.apps.android.ui.insurance.QuotationActivity;
import com.alvirix.apps.android.ui.insurance.RenewInsuranceActivity;
import com.alvirix.apps.android.ui.insurance.SelectPolicyActivity;
import com.alvirix.apps.android.ui.insurance.TermsActivity;
import com.alvirix.apps.android.ui.insurance.VehicleInsuranceActivity;
import com.alvirix.apps.android.ui.track.TrackFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: insurance renewal from the track tab's banner to payment, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {

    /**
     * JUnit makes a new instance for every test, so each test gets the application Robolectric set
     * up for it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every test must assign this, directly or through start, because tearDown stops it without a
     * null check.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts a StubServer with command-line style arguments, such as a data file, then signs in
     * with the account most tests use.
     */
    private void start(String... args) throws Exception {
        server = new StubServer(args);
        server.signIn(app, "aina@example.com", "secret123");
    }

    @Test
    public void renewalFromTheBannerReachesPaymentAndUnpaidShowsFailure() throws Exception {
        // aina owns 101, whose insurance lapsed 30 days ago
        server = new StubServer();
        // TrackTest.openMap is given the server, the credentials and vehicle 101, and yields the
        // main screen whose track tab holds the banner.
        MainActivity main = TrackTest.openMap(server, app, "aina@example.com", "secret123", "101").get();
        View banner = TrackTest.track(main).lInsurance;
        // The banner becomes visible only after the vehicle's data has loaded, so the test polls
        // before tapping it.
        StubServer.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        // The banner uses a plain start, not a start for a result, so it is read with
        // getNextStartedActivity.
        Intent insurance = shadowOf(main).getNextStartedActivity();
        assertEquals(VehicleInsuranceActivity.class.getName(), insurance.getComponent().getClassName());
        // what the main screen started before is no longer looked at
        shadowOf(app).clearNextStartedActivities();
        // Built from the banner's own intent so the list receives the same extras.
        VehicleInsuranceActivity list = Robolectric.buildActivity(VehicleInsuranceActivity.class, insurance).setup().get();
        RecyclerView vehicles = list.findViewById(R.id.recyclerView);
        // Views.rowShowing picks the row whose plate text matches, so the test does not depend on
        // row order.
        View row = Views.rowShowing(vehicles, R.id.text_view_plate, "WXY 1234");
        row.findViewById(R.id.button_renew).performClick();

        // Renew starts the renewal form for a result; openQuotation then fills the form and
        // chooses the first policy.
        QuotationActivity quotation = openQuotation(next(list, RenewInsuranceActivity.class));
        assertEquals("WXY 1234", ((TextView) quotation.findViewById(R.id.tvPlate)).getText().toString());

        // The lapse declaration opens the plan's page; coming back from it ticks its box.
        quotation.findViewById(R.id.tvLapse).performClick();
        // The lapse label opens the terms page for a result, and that result is what later ticks
        // the box.
        Intent termsIntent = next(quotation, TermsActivity.class);
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, termsIntent).setup().get();
        // The terms page loads the lapse declaration from the app's assets, and the next line
        // checks that the asset file exists.
        assertEquals("file:///android_asset/etiqa/mi/Lapse.html", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        assertNotNull(app.getAssets().open("etiqa/mi/Lapse.html"));
        // Going back sets the terms page's result, which is passed to the quotation as the system
        // would deliver it.
        terms.onBackPressed();
        shadowOf(quotation).receiveResult(termsIntent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        assertTrue(((CheckBox) quotation.findViewById(R.id.cbLapse)).isChecked());
        // All four boxes must be ticked before Proceed starts payment.
        acceptTerms(quotation);
        quotation.findViewById(R.id.bProceed).performClick();
        Intent pay = next(quotation, WebViewActivity.class);
        // The payment URL must sit on the server's own base URL under insurance/.
        assertTrue(pay.getStringExtra("pay_url").startsWith(server.url + "insurance/"));

        // The payment page finishes at its redirect; the stand-in answers unpaid, the user goes back.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, pay).setup().get();
        // Calls the WebViewClient's onPageFinished directly with the redirect URL, as the real web
        // view would when it reached that page.
        finishPage(page, pay.getStringExtra("pay_url") + "/redirect");
        // Five seconds of main-looper time lets any delayed work after the redirect run; under the
        // default data no screen is started from the page.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(page).peekNextStartedActivityForResult());
        // RESULT_CANCELED with no data stands for the user leaving the payment page; the quotation
        // then shows the failure message and a try-again label.
        shadowOf(quotation).receiveResult(pay, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.insurance_payment_failed), text(quotation, R.id.tvError));
        assertEquals(app.getString(R.string.insurance_try_again), text(quotation, R.id.bProceed));
    }

    /**
     * Each owned vehicle is insured for more than 30 days, so the banner must stay hidden.
     */
    @Test
    public void noBannerWhenEveryOwnedVehicleIsInsuredForMoreThan30Days() throws Exception {
        // hafiz owns only 104, insured for 35 more days
        server = new StubServer();
        MainActivity main = TrackTest.openMap(server, app, "hafiz@example.com", "secret456", "104").get();
        TrackFragment track = TrackTest.track(main);
        // The plate in the title shows the track data has loaded; two more idle seconds give a
        // late banner update time to run before GONE is checked.
        StubServer.waitFor(() -> "PQR 3456".contentEquals(track.tvTitle.getText()));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, track.lInsurance.getVisibility());
    }

    @Test
    public void paidPaymentOpensSuccessWithPolicyExpiry() throws Exception {
        // The data file passed to the server makes this renewal's payment end as paid.
        start("--data", "src/test/resources/insurance-paid.json");
        // Opens the renewal form directly with the vehicle id and number extras the list would
        // pass, skipping the banner and the list.
        Intent renew = new Intent(app, RenewInsuranceActivity.class).putExtra("vehicles_id", "101").putExtra("vehicles_number", "WXY 1234");
        QuotationActivity quotation = openQuotation(renew);
        acceptTerms(quotation);
        quotation.findViewById(R.id.bProceed).performClick();
        Intent pay = next(quotation, WebViewActivity.class);

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, pay).setup().get();
        finishPage(page, pay.getStringExtra("pay_url") + "/redirect");
        // The main clock is advanced inside the polled condition because waitFor does not advance
        // it itself, and the success screen only starts after main-looper work runs.
        StubServer.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(page).peekNextStartedActivityForResult() != null;
        });
        // The success screen is started for a result from the payment page, and its intent carries
        // the new policy expiry.
        Intent success = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        String expiry = success.getStringExtra("insurance_policy_expired");

        // The success screen shows the policy's expiry and updates the vehicle's insured data.
        SuccessActivity done = Robolectric.buildActivity(SuccessActivity.class, success).setup().get();
        // Parses the expiry extra and formats it as day, full month name and four-digit year,
        // which is the form the description must contain.
        String shown = DateFormatter.format(DateFormatter.getBirthdayInDateTime(expiry), "d MMMM yyyy");
        assertTrue(text(done, R.id.tvDescription).contains(shown));
        // The stored vehicle's insured data is updated after the success screen opens, so the test
        // polls until its expiry equals the extra.
        StubServer.waitFor(() -> expiry.equals(VehicleDataSource.getVehicle("101").getInsured().getExpiry()));
        assertEquals("Etiqa Insurance Berhad", VehicleDataSource.getVehicle("101").getInsured().getBy());
    }

    @Test
    public void insurersAreListedForTheCountry() throws Exception {
        start();
        InsurersActivity insurers = Robolectric.buildActivity(InsurersActivity.class).setup().get();
        RecyclerView list = insurers.findViewById(R.id.recyclerView);
        // The adapter is set only once the list arrives, so the test first waits for at least one
        // item and then requires more than one.
        StubServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertTrue(list.getAdapter().getItemCount() > 1);
    }

    @Test
    public void renewFormRefusesBadInputWithoutACall() throws Exception {
        start();
        Intent intent = new Intent(app, RenewInsuranceActivity.class).putExtra("vehicles_id", "101").putExtra("vehicles_number", "WXY 1234");
        // The form is submitted with an empty IC number, an email with no domain and a four-digit
        // postcode.
        RenewInsuranceActivity renew = Robolectric.buildActivity(RenewInsuranceActivity.class, intent).setup().get();
        ((EditText) renew.findViewById(R.id.etEmail)).setText("aina@");
        ((EditText) renew.findViewById(R.id.etPostcode)).setText("4300");
        renew.findViewById(R.id.bQuotation).performClick();
        // Runs the work the click posted, so the field errors are set before they are read.
        shadowOf(getMainLooper()).idle();

        assertEquals(app.getString(R.string.error_field_required), error(renew, R.id.tiIcNumber));
        assertEquals(app.getString(R.string.error_invalid_email), error(renew, R.id.tiEmail));
        assertEquals(app.getString(R.string.error_postcode), error(renew, R.id.tiPostcode));
        // Nothing was started, so invalid input never reached the policy step.
        assertNull(shadowOf(renew).peekNextStartedActivity());
    }

    @Test
    public void quotationRecalculatesOnlyOnChangeAndExpires() throws Exception {
        start();
        Intent renew = new Intent(app, RenewInsuranceActivity.class).putExtra("vehicles_id", "101").putExtra("vehicles_number", "WXY 1234");
        QuotationActivity quotation = openQuotation(renew);
        // The first total, kept to compare with the one recalculated after an add-on changes.
        String total = text(quotation, R.id.tvTotal);

        // Unchanged: the button pays, but not before every term is ticked.
        assertEquals(app.getString(R.string.insurance_proceed), text(quotation, R.id.bProceed));
        // With the terms still unticked, Proceed must not start the payment page.
        quotation.findViewById(R.id.bProceed).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(quotation).peekNextStartedActivityForResult());

        // A changed add-on asks for a new quotation, which is recalculated by the server.
        ((CheckBox) quotation.findViewById(R.id.cbFlood)).setChecked(true);
        // Ticking an add-on turns the button into an update request for a new quotation.
        assertEquals(app.getString(R.string.insurance_update), text(quotation, R.id.bProceed));
        quotation.findViewById(R.id.bProceed).performClick();
        // Polls until the server's new quotation arrives and the button reads proceed again; the
        // total must then differ from the first one.
        StubServer.waitFor(() -> text(quotation, R.id.bProceed).equals(app.getString(R.string.insurance_proceed)));
        assertTrue(!total.equals(text(quotation, R.id.tvTotal)));

        // When the quotation's time runs out the screen turns to the expired state.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(16));
        // Sixteen minutes of main-looper time is past the quotation's lifetime, so the button asks
        // for a recalculation and the error line reports the expired session.
        assertEquals(app.getString(R.string.insurance_recalculate), text(quotation, R.id.bProceed));
        assertEquals(app.getString(R.string.insurance_session_expired), text(quotation, R.id.tvError));
    }

    /**
     * Builds the renewal form, enters only an IC number and submits, so the form's other fields
     * must already pass validation as filled. It then requires exactly two policies on the
     * selection screen, chooses the first and returns the built quotation screen.
     */
    private QuotationActivity openQuotation(Intent renewIntent) throws Exception {
        RenewInsuranceActivity renew = Robolectric.buildActivity(RenewInsuranceActivity.class, renewIntent).setup().get();
        ((EditText) renew.findViewById(R.id.etIcNumber)).setText("900412-14-5566");
        renew.findViewById(R.id.bQuotation).performClick();
        SelectPolicyActivity policies = Robolectric.buildActivity(SelectPolicyActivity.class, next(renew, SelectPolicyActivity.class)).setup().get();
        RecyclerView list = policies.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        Views.row(list, 0).findViewById(R.id.bChoose).performClick();
        return Robolectric.buildActivity(QuotationActivity.class, next(policies, QuotationActivity.class)).setup().get();
    }

    /**
     * Ticks the PDS, notice, PDPA and lapse boxes, all four of which the tests tick before Proceed
     * starts payment.
     */
    private static void acceptTerms(QuotationActivity quotation) {
        for (int id : new int[]{R.id.cbPDS, R.id.cbNotice, R.id.cbPDPA, R.id.cbLapse}) {
            ((CheckBox) quotation.findViewById(id)).setChecked(true);
        }
    }

    /**
     * Skips real page loading by calling the installed WebViewClient's onPageFinished, so the
     * activity reacts to whatever URL is given.
     */
    private static void finishPage(WebViewActivity page, String url) {
        WebView webView = page.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /**
     * Polls with peek so nothing is consumed while waiting, then takes the intent with get, which
     * removes it so the next call sees the following start, and checks its target class.
     */
    private static Intent next(Activity from, Class<?> expected) throws Exception {
        ShadowActivity shadow = shadowOf(from);
        StubServer.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the TextInputLayout's error as a string, or null when no error is set.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((com.google.android.material.textfield.TextInputLayout) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
