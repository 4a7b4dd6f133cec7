/*
 * Tests sharing a vehicle's live location and disabling its engine remotely, using
 * Robolectric-built screens that talk to a StubServer. Before each test a server is started and
 * signed into, and after each test it is stopped. The share tests drive ShareLocationActivity and
 * take the link from the text of the chooser intent. They then ask the server for the vehicle's
 * shares through the app's Retrofit SharingService, to check how many exist. The immobilize tests
 * fill in the password, press the disable button, and then check the result code, the toast and
 * any intent the screen started. Two tests stop the first server and start another one with a
 * different data file.
 */
package com.alvirix.apps.android.track;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.StubServer;
import com.alvirix.apps.android.Views;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.services.SharingService;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.ShareResponse;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.track.ImmobilizeActivity;
import com.alvirix.apps.android.ui.track.ShareLocationActivity;
import com.alvirix.apps.android.utilities.DateFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 share live location and J9 immobilize, from the map against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndImmobilizeTest {

    /**
     * The Robolectric application. Tests use it for system services, string resources and Storage,
     * and its shadow records every activity that is started.
     */
    private Application app;
    /**
     * Some tests replace this server, so tearDown stops whichever instance is current.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StubServer();
        // Every screen built below needs a signed-in session. A test that starts a new server has
        // to sign in again.
        server.signIn(app, "aina@example.com", "secret123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void shareFromTheMapShowsLinkAndExpiry() throws Exception {
        // openMap drains any activities already started, so the next recorded intent is the one
        // the share button starts.
        MainActivity main = openMap("101");
        View mapShare = main.findViewById(R.id.button_share);
        // The share button is not shown at first, so the test clicks it only once it is visible.
        StubServer.waitFor(() -> mapShare.getVisibility() == View.VISIBLE);
        mapShare.performClick();
        // Robolectric records started activities but does not launch them. The recorded intent is
        // therefore built into the share screen by hand on the next line.
        Intent open = Views.nextStarted();

        ShareLocationActivity screen = Robolectric.buildActivity(ShareLocationActivity.class, open).setup().get();
        // The test expects radio_button_3 to pick a span of three days; the expiry check below
        // confirms this.
        screen.findViewById(R.id.radio_button_3).performClick();
        screen.findViewById(R.id.button_share).performClick();
        // The chooser wraps the real send intent in EXTRA_INTENT, and the link is the EXTRA_TEXT
        // of that inner intent.
        Intent chooser = Views.nextStarted();
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);

        List<ShareResponse> shares = shares("101");
        assertEquals(1, shares.size());
        assertTrue(link, link.endsWith("/shares/" + shares.get(0).getToken()));
        // Milliseconds from now until the share's end, as reported by the server.
        long left = DateFormatter.getDateUTC(shares.get(0).getEndedAt()).getTime() - System.currentTimeMillis();
        // 864e5 is the number of milliseconds in a day. For example, 259,100,000 ms left gives
        // 2.9988 days, which rounds to 3. Rounding absorbs the time spent between creating the
        // share and this check.
        assertEquals(3, Math.round(left / 864e5));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_disable).getVisibility());
        String until = new SimpleDateFormat("d MMMM yyyy").format(DateFormatter.getDateUTC(shares.get(0).getEndedAt()));
        // The expiry label has to contain the end date written in the device's default locale and
        // time zone.
        assertTrue(((TextView) screen.findViewById(R.id.tv_expire)).getText().toString().contains(until));

        // Copy and Share again reuse the link: no second share is made.
        screen.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Pressing Share again must send the same link, and the count check below shows the server
        // still holds one share.
        screen.findViewById(R.id.button_share).performClick();
        assertEquals(link, ((Intent) Views.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, shares("101").size());

        screen.findViewById(R.id.button_close).performClick();
        // Robolectric does not return a finished activity's result by itself, so the share
        // screen's result code and intent are handed to the map here.
        shadowOf(main).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        StubServer.waitFor(() -> main.findViewById(R.id.view_expire).getVisibility() == View.VISIBLE);
        // Once a share is running, the map hides its share button and shows the expiry instead.
        assertEquals(View.GONE, mapShare.getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.tv_expire)).getText().toString().startsWith("Live share expire on "));
    }

    @Test
    public void revokingOneVehiclesShareLeavesTheOtherAndReturnsToFirstState() throws Exception {
        ShareLocationActivity first = shareScreen("101");
        // Copy is pressed without choosing a span first. The test expects this to create a share
        // anyway, which shows as the view_disable panel appearing.
        first.findViewById(R.id.tv_copy).performClick();
        StubServer.waitFor(() -> first.findViewById(R.id.view_disable).getVisibility() == View.VISIBLE);
        ShareLocationActivity second = shareScreen("103");
        // The second vehicle gets a week-long share, so the two vehicles have separate shares that
        // can be told apart.
        second.findViewById(R.id.radio_button_week).performClick();
        second.findViewById(R.id.button_share).performClick();
        StubServer.waitFor(() -> second.findViewById(R.id.view_disable).getVisibility() == View.VISIBLE);

        first.findViewById(R.id.button_disable).performClick();
        // The disable button asks for confirmation first, and only the positive button of that
        // dialog revokes the share.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.waitFor(() -> first.findViewById(R.id.view_share).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, first.findViewById(R.id.view_disable).getVisibility());

        // The revoke removes only vehicle 101's share on the server. It also clears the locally
        // stored expiry under the per-vehicle key share_expiry_<id>, and leaves 103's key in
        // place.
        assertEquals(0, shares("101").size());
        assertEquals(1, shares("103").size());
        assertNull(Storage.restoreString(app, "share_expiry_101", null));
        assertNotNull(Storage.restoreString(app, "share_expiry_103", null));
        first.findViewById(R.id.button_close).performClick();
        // After a revoke, the result handed back on close carries no "ended" extra.
        assertNull(shadowOf(first).getResultIntent().getStringExtra("ended"));

        // Reopened, each screen starts from its own vehicle's state.
        assertEquals(View.VISIBLE, shareScreen("101").findViewById(R.id.view_share).getVisibility());
        assertEquals(View.VISIBLE, shareScreen("103").findViewById(R.id.view_disable).getVisibility());
        // The map shows the server's share of the vehicle it opens on.
        MainActivity main = openMap("103");
        StubServer.waitFor(() -> main.findViewById(R.id.view_expire).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.button_share).getVisibility());
    }

    @Test
    public void immobilizeFromTheMapAfterPasswordCheck() throws Exception {
        MainActivity main = openMap("101");
        View icon = main.findViewById(R.id.iv_immobilizer);
        StubServer.waitFor(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        // The map's immobilizer icon starts ImmobilizeActivity. Its intent is replayed with the
        // account's real password.
        ImmobilizeActivity screen = immobilize(Views.nextStarted(), "secret123");
        // The screen finishes on its own once the command has been accepted.
        StubServer.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Disable engine request sent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordSendsNoCommand() throws Exception {
        // Only the password differs from the successful case, so the outcome depends on the
        // password check alone.
        ImmobilizeActivity screen = immobilize(immobilizeIntent("103", true), "wrong");
        // The failure is seen only through the toast, so the test waits for that text.
        StubServer.waitFor(() -> app.getString(R.string.immobilize_wrong_password).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.button_disable_engine).isEnabled());
        // No started activity means no SMS intent was sent as a fallback.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noImmobilizerOffersSalesWhileOfflineVehicleGetsSms() throws Exception {
        // 102 has no immobilizer: the server answers 404, no SMS, and the screen reopens on sales.
        ImmobilizeActivity none = immobilize(immobilizeIntent("102", true), "secret123");
        StubServer.waitFor(none::isFinishing);
        // A vehicle without an immobilizer finishes with RESULT_IMMOBILIZER_DISABLED instead of
        // RESULT_OK.
        assertEquals(ImmobilizeActivity.RESULT_IMMOBILIZER_DISABLED, shadowOf(none).getResultCode());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The result intent is used to build the screen again, and this time it shows the sales
        // view.
        ImmobilizeActivity sales = Robolectric.buildActivity(ImmobilizeActivity.class, shadowOf(none).getResultIntent()).setup().get();
        assertEquals(View.VISIBLE, sales.findViewById(R.id.view_immobilizer_not_installed).getVisibility());
        sales.findViewById(R.id.button_contact_sales).performClick();
        // The contact intent is wrapped in a chooser. Its data is a mailto URI, so
        // getSchemeSpecificPart gives the address alone.
        Intent mail = Views.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sales@alvirix.example", mail.getData().getSchemeSpecificPart());
        // The mail body has to name the plate passed in as vehicles_number by immobilizeIntent.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("VBA 5678"));

        // 103 is offline: the server answers 504 and the command goes by SMS to its SIM.
        ImmobilizeActivity offline = immobilize(immobilizeIntent("103", true), "secret123");
        // For an offline vehicle, the screen starts an SMS intent instead of finishing.
        Intent sms = Views.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+60123450103", sms.getDataString());
        // sms_body is the extra that SMS apps read for the message text.
        assertEquals("ENGINE OFF", sms.getStringExtra("sms_body"));
        assertFalse(offline.isFinishing());
    }

    @Test
    public void customEndEarlierTodayIsNotTaken() throws Exception {
        // Today (the picker's first date) with a time an hour ago (midnight in the day's first hour): no span that is not ahead is kept or sent.
        Calendar now = Calendar.getInstance();
        // Minutes since midnight, less an hour, floored at 0. At 14:25 this is 14*60+25-60 = 805,
        // giving 13:25 below. At 00:30 it is max(0, -30) = 0, giving midnight.
        int earlier = Math.max(0, now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - 60);
        ShareLocationActivity screen = shareScreen("102");
        RadioButton custom = screen.findViewById(R.id.radio_button_custom);
        // Checking the custom button opens a date picker first. Its positive button accepts the
        // preset date, which is today.
        custom.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the time picker show after the date picker closes.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(earlier / 60, earlier % 60);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The radio button is left unchecked when the chosen end is not in the future.
        assertFalse(custom.isChecked());
        screen.findViewById(R.id.button_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No chooser is started, and the next line checks that the server holds no share for 102.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shares("102").size());
    }

    @Test
    public void shareWhoseEndHasPassedIsNotOfferedAgain() throws Exception {
        // The app still holds the link of 101's share, which ended an hour ago: a new one is made.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The expiry is written in UTC with the pattern yyyy-MM-dd HH:mm:ss, to match what the app
        // stores under share_expiry_<id>.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 3,600,000 ms is one hour, so the stored end has already passed.
        Storage.storeString(app, utc.format(new Date(System.currentTimeMillis() - 3600000)), "share_expiry_101", null);
        Storage.storeString(app, server.url + "shares/ended", "share_url_101", null);
        ShareLocationActivity again = shareScreen("101");
        // Even though a link is stored, the screen opens on the share view because that link's end
        // has passed.
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_share).getVisibility());
        again.findViewById(R.id.button_share).performClick();
        String link = ((Intent) Views.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link sent now has to carry the token of the share the server just created, not the
        // stored URL.
        assertTrue(link, link.endsWith("/shares/" + shares("101").get(0).getToken()));
    }

    @Test
    public void offlineVehicleWhoseBeaconNamesNoSimGivesTheButtonBack() throws Exception {
        // 103 is offline (the server answers 504), and its beacon names no SIM to text instead.
        server.stop();
        // This server is loaded from a data file in which vehicle 103's record has no SIM number.
        server = new StubServer("--data", "src/test/resources/vehicle-no-sim.json");
        server.signIn(app, "aina@example.com", "secret123");
        View button = immobilize(immobilizeIntent("103", true), "secret123").findViewById(R.id.button_disable_engine);
        // The disable button becomes enabled again once the request has failed and there is no SIM
        // to text.
        StubServer.waitFor(button::isEnabled);
        assertEquals(app.getString(R.string.error_default), ShadowToast.getTextOfLatestToast());
        // No SMS intent is started when there is no number to send it to.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private MainActivity openMap(String vehicleId) {
        // Unlike TrackTest.openMap, this helper does not sign in and passes the vehicle in the
        // vehicles_id extra rather than in storage.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("vehicles_id", vehicleId)).setup().get();
        // Drops what the main screen starts by itself (the storage permission request).
        shadowOf(Looper.getMainLooper()).idle();
        // Each call pops one recorded intent, so the empty loop body keeps going until all of them
        // are drained.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        return main;
    }

    private ShareLocationActivity shareScreen(String vehicleId) {
        // The plate, latitude and longitude extras are fixed, so only the vehicle id varies
        // between screens.
        Intent intent = new Intent(app, ShareLocationActivity.class).putExtra("vehicles_id", vehicleId)
                .putExtra("vehicles_number", "WXY 1234").putExtra("lat", 3.15).putExtra("lng", 101.7);
        return Robolectric.buildActivity(ShareLocationActivity.class, intent).setup().get();
    }

    private Intent immobilizeIntent(String vehicleId, boolean enabled) {
        return new Intent(app, ImmobilizeActivity.class).putExtra("immobilize_enabled", enabled)
                .putExtra("vehicles_id", vehicleId).putExtra("vehicles_number", "VBA 5678");
    }

    private ImmobilizeActivity immobilize(Intent intent, String password) {
        // The password is typed only after setup, so the screen's views already exist.
        ImmobilizeActivity screen = Robolectric.buildActivity(ImmobilizeActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.edit_text_password)).setText(password);
        screen.findViewById(R.id.button_disable_engine).performClick();
        return screen;
    }

    private List<ShareResponse> shares(String vehicleId) throws Exception {
        // Runs the request synchronously on the test thread. For a successful response, body() is
        // the parsed list of shares.
        return ApiClient.getRetrofit(app).create(SharingService.class).getShare(vehicleId).execute().body();
    }

}
