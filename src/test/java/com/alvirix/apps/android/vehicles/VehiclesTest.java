/*
 * Exercises the vehicles tab of MainActivity, the renewal and profile screens it opens,
 * AddVehicleActivity and VehiclesRepository under Robolectric, each test against a StubServer
 * started with its own flags. The usual path is signedInMain, which signs in and advances the main
 * looper 300 ms so the tab has loaded. Views.vehicleRows then reads each row as its plate, a bar
 * and its travel line. Taps are mostly checked through the intents Robolectric records; some tests
 * build the next screen from a captured intent and go on. tearDown stops the server each test
 * created.
 */
package com.alvirix.apps.android.vehicles;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.StubServer;
import com.alvirix.apps.android.Views;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.api.repositories.VehiclesRepository;
import com.alvirix.apps.android.database.dataSource.SummaryDataSource;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.Error;
import com.alvirix.apps.android.model.Position;
import com.alvirix.apps.android.model.Summary;
import com.alvirix.apps.android.model.VehiclesResponse;
import com.alvirix.apps.android.subscription.SubscriptionTest;
import com.alvirix.apps.android.track.TrackTest;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.WebViewActivity;
import com.alvirix.apps.android.ui.subscription.SubscriptionInvoiceActivity;
import com.alvirix.apps.android.ui.subscription.SubscriptionPaymentActivity;
import com.alvirix.apps.android.ui.vehicles.activity.AddVehicleActivity;
import com.alvirix.apps.android.ui.vehicles.activity.VehicleProfileActivity;
import com.alvirix.apps.android.ui.vehicles.fragment.VehicleInfoFragment;
import com.alvirix.apps.android.ui.vehicles.fragment.VehiclesFragment;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.google.android.material.textfield.TextInputLayout;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.alvirix.apps.android.vehicles.VehicleProfileTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J10 vehicles tab (with renewal from an expired row) and J11 adding a vehicle, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {

    /**
     * This is the travel line of an expired vehicle the signed-in user owns. An expired vehicle
     * they only view reads Ask the owner to renew instead.
     */
    private static final String OWNER_EXPIRED = "Subscription expired. Tap to renew.";

    private Application app;
    /**
     * Each test assigns this first, since tearDown calls stop on it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void vehiclesTabShowsTravelLinesRefreshesAndOpensScreens() throws Exception {
        // 101 paid (two trips today, no pings); 102 and 103 ended, owned; 104 ended, only viewed
        server = new StubServer("--data", "src/test/resources/vehicles-paid.json");
        MainActivity main = signedInMain();
        VehiclesFragment tab = fragment(main, VehiclesFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // The test waits for 101's travel line before comparing the whole list, because that line
        // needs its day summary.
        StubServer.waitFor(() -> Views.vehicleRows(list).contains("WXY 1234 | 2 trips, 6 km, 23 min"));
        // Rows come in plate order here (B, P, V, W). Each expired row shows the owner or viewer
        // text in place of travel figures.
        assertEquals(Arrays.asList("BKL 9012 | " + OWNER_EXPIRED, "PQR 3456 | Subscription expired. Ask the owner to renew.",
                "VBA 5678 | " + OWNER_EXPIRED, "WXY 1234 | 2 trips, 6 km, 23 min"), Views.vehicleRows(list));
        // The travel line is also stored on the Device, not only shown in the row.
        assertEquals("2 trips, 6 km, 23 min", VehicleDataSource.getVehicle("101").getTravel());

        // a change stored by the socket shows on "socket_status"
        Device stored = VehicleDataSource.getVehicle("102");
        stored.setVehicleNumber("VBA 5679");
        VehicleDataSource.update(stored);
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("socket_status"));
        // The renamed row is polled for, not asserted straight after the synchronous broadcast.
        StubServer.waitFor(() -> Views.vehicleRows(list).contains("VBA 5679 | " + OWNER_EXPIRED));

        ShadowActivity shadow = shadowOf(main);
        // bottomBar picks the tab's own button; findViewById on the tab root could return a hidden
        // one from a row.
        bottomBar(tab).findViewById(R.id.btnAddNew).performClick();
        ShadowActivity.IntentForResult add = shadow.getNextStartedActivityForResult();
        assertEquals(AddVehicleActivity.class.getName(), add.intent.getComponent().getClassName());
        // The add screen is started for a result under ADD_VEHICLE_CODE.
        assertEquals(VehiclesFragment.ADD_VEHICLE_CODE, add.requestCode);
        // Clearing the application's record of started activities makes the next read return only
        // the shop screen.
        shadowOf(app).clearNextStartedActivities();
        bottomBar(tab).findViewById(R.id.tvPurchase).performClick();
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
        // The shop button opens WebViewActivity with its page address in the pay_url extra.
        assertEquals("https://shop.example/", shop.getStringExtra("pay_url"));

        row(list, "BKL 9012").performClick();
        // An expired row the user owns opens the invoice for that one vehicle, id 103, as a
        // renewal.
        Intent renew = shadowOf(app).getNextStartedActivity();
        assertEquals(SubscriptionInvoiceActivity.class.getName(), renew.getComponent().getClassName());
        assertEquals("103", renew.getStringExtra("vehicles_id"));
        assertEquals("invoice_renew", renew.getStringExtra("invoice_type"));
        row(list, "PQR 3456").performClick();
        // An expired row the user only views starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        row(list, "WXY 1234").performClick();
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(VehicleProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("101", profile.getStringExtra("vehicles_id"));

        // the expired vehicle's invoice: its own subscription at the server's price, paid on the (unpaid) payment page
        SubscriptionInvoiceActivity invoice = Robolectric.buildActivity(SubscriptionInvoiceActivity.class, renew).setup().get();
        // The invoice is built from the captured renewal intent, so it gets the same id and
        // invoice type. Proceed is polled until it is visible before the items and total are read.
        StubServer.waitFor(() -> invoice.findViewById(R.id.btnProceed).getVisibility() == View.VISIBLE);
        // There is one item, because only the expired vehicle is being renewed.
        assertEquals(1, ((RecyclerView) invoice.findViewById(R.id.rvData)).getAdapter().getItemCount());
        // The total is written with a space after RM, a different layout from StatFormatter.toRM's
        // RM25,000.00.
        assertEquals("RM 254.40", ((TextView) invoice.findViewById(R.id.tvRenewalTotal)).getText().toString());
        // SubscriptionTest.pay carries the invoice through to the payment page and returns that
        // page.
        SubscriptionPaymentActivity page = SubscriptionTest.pay(invoice);
        assertEquals("Close", ((TextView) page.findViewById(R.id.btnDone)).getText().toString());
    }

    @Test
    public void searchAndFleetFilterKeepEveryVehicleOnceAndRowsShowOnlyTheirOwn() throws Exception {
        // no live events to reload the tab; ten more vans, and 101, the one with a driver, in both fleets
        server = new StubServer("--interval", "3600000", "--data", "src/test/resources/vehicles-many.json");
        // An interval of 3,600,000 ms is one hour. The main screen opens with 101 picked on the
        // map, and the tab then gets the same 300 ms that signedInMain gives it.
        MainActivity main = TrackTest.openMap(server, app, "aina@example.com", "secret123", "101").get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        VehiclesFragment tab = fragment(main, VehiclesFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        EditText search = tab.getView().findViewById(R.id.etSearch);
        // All 14 rows are polled for before searching.
        StubServer.waitFor(() -> Views.vehicleRows(list).size() == 14);
        search.setText("JHR");
        // The search text JHR keeps 10 of the 14 rows, and clearing it brings all 14 back.
        assertEquals(10, Views.vehicleRows(list).size());
        search.setText("");
        assertEquals(14, Views.vehicleRows(list).size());

        // the driver's row is reused for others after a search
        search.setText("WXY");
        // Reading the rows after each text change makes the list lay out again. Rows bound while
        // narrowed to WXY are then rebound to other vehicles when the search is cleared.
        Views.vehicleRows(list);
        search.setText("");
        Views.vehicleRows(list);
        List<String> withDriver = new ArrayList<>();
        // Only laid-out children are checked. The driver marker must be visible on 101's row and
        // hidden on every other.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.view_driver).getVisibility() == View.VISIBLE) {
                withDriver.add(((TextView) row.findViewById(R.id.text_view_plate)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("WXY 1234"), withDriver);

        // picking a fleet unticks "All Type"; a vehicle in both picked fleets is listed once
        tab.getView().findViewById(R.id.btnFilter).performClick();
        RecyclerView fleets = tab.getView().findViewById(R.id.rv_vehicle_type);
        // All Type is ticked first, then Family and Work. The number in brackets is how many
        // vehicles each group holds.
        for (String fleet : new String[]{"All Type (14)", "Family (1)", "Work (13)"}) {
            Views.rowShowing(fleets, R.id.text_view_plate, fleet).findViewById(R.id.cb_select).performClick();
        }
        // Ticking a single fleet clears All Type, even though All Type was ticked first.
        assertFalse(((CheckBox) Views.rowShowing(fleets, R.id.text_view_plate, "All Type (14)").findViewById(R.id.cb_select)).isChecked());
        tab.getView().findViewById(R.id.btnFilterDetail).performClick();
        List<String> plates = new ArrayList<>();
        // Each row's first 8 characters are taken as its plate, as with WXY 1234.
        for (String row : Views.vehicleRows(list)) plates.add(row.substring(0, 8));
        assertEquals(13, plates.size());
        // Family holds 1 vehicle and Work 13, and 101 is in both, so 1 + 13 memberships make 13
        // vehicles. A set of the same size shows that none is listed twice.
        assertEquals(13, new HashSet<>(plates).size());
    }

    @Test
    public void eachDaySummaryIsCachedUnderItsOwnVehicle() throws Exception {
        // 101 drove today and 102 did not (its day has 0 trips); the tab asks for every row's day through one repository
        server = new StubServer();
        VehiclesFragment tab = fragment(signedInMain(), VehiclesFragment.class);
        List<String> answered = new ArrayList<>();
        for (String id : new String[]{"101", "102"}) {
            // Both calls use the tab's single repo instance, and only the server answer is
            // recorded for each id.
            tab.repo.getToday(id, app, new RepositoryResponse<ArrayList<Summary>>() {
                @Override public void onCacheData(ArrayList<Summary> data) { }
                @Override public void onServerData(ArrayList<Summary> data) { answered.add(id); }
                @Override public void onFailure(Error error) { }
            });
        }
        // Waits until both server answers have come back.
        StubServer.waitFor(() -> answered.size() == 2);
        // Summaries are looked up under today's date in the server's yyyy-MM-dd form.
        String today = DateFormatter.toServerDate(new DateTime());
        assertEquals("2", SummaryDataSource.getByDate(today, "101").getTrip());
        // If both answers were stored under one vehicle, 102 would not read its own 0 here.
        assertEquals("0", SummaryDataSource.getByDate(today, "102").getTrip());
    }

    @Test
    public void setTravelBranches() throws Exception {
        server = new StubServer();
        VehiclesFragment tab = fragment(signedInMain(), VehiclesFragment.class);
        Device running = new Device();
        running.setUserId("7");
        running.setEndsAt("2099-01-01 00:00:00");
        // A position whose latitude was never set gives No movement, even though the summary has
        // trips.
        running.setCurrent(new Position());
        assertEquals("No movement", tab.setTravel(summary("2", "850", "45"), running, app));

        running.getCurrent().setLatitude(3.1);
        // Once a latitude is set, an empty Summary gives the no-trips text.
        assertEquals("No trips today", tab.setTravel(new Summary(), running, app));
        // The count is not made singular, and 850 m and 45 s stay in the small units StatFormatter
        // gives them.
        assertEquals("1 trips, 850 m, 45 s", tab.setTravel(summary("1", "850", "45"), running, app));
        // 3700 s is 1 h with 100 s left over, shown as 1 min. Zero metres shows as 0 km.
        assertEquals("3 trips, 0 km, 1 h 1 min", tab.setTravel(summary("3", "0", "3700"), running, app));
        // an ended subscription wins over everything (owner and viewer: see the tab test)
        running.setEndsAt("2020-01-01 00:00:00");
        // An end date in the past gives the owner's expired text, even though the summary has a
        // trip.
        assertEquals(OWNER_EXPIRED, tab.setTravel(summary("1", "850", "45"), running, app));
    }

    @Test
    public void addVehicleWithTokenShowsItInTheList() throws Exception {
        server = new StubServer();
        MainActivity main = signedInMain();
        VehiclesFragment tab = fragment(main, VehiclesFragment.class);
        bottomBar(tab).findViewById(R.id.btnAddNew).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();

        // The add screen is built from the request the tab made, so its result can later be sent
        // back under that same request.
        AddVehicleActivity add = Robolectric.buildActivity(AddVehicleActivity.class, request.intent).setup().get();
        ((EditText) add.findViewById(R.id.edit_text_token)).setText("ACT-7001");
        ((EditText) add.findViewById(R.id.edit_text_plate)).setText("JKL 4321");
        ((EditText) add.findViewById(R.id.edit_text_insured_by)).setText("Allianz General");
        // Using next year keeps the picked date after today on any day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        add.findViewById(R.id.edit_text_expiry).performClick();
        // Clicking the expiry field opens a DatePickerDialog, which is read here as the latest
        // dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, Calendar.JUNE, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so the picker's listener fills in the field before it is read.
        shadowOf(getMainLooper()).idle();
        // The field shows the pick as dd-MM-yyyy, while the profile below spells out the month.
        assertEquals("30-06-" + year, ((EditText) add.findViewById(R.id.edit_text_expiry)).getText().toString());
        add.findViewById(R.id.button_submit).performClick();
        // The test polls until the add screen finishes, and the next line expects it to finish
        // with RESULT_OK.
        StubServer.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Passing the add screen's result to the main activity makes the tab reload. The new row
        // must appear and the progress bar must end hidden.
        shadowOf(main).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        StubServer.waitFor(() -> row(list, "JKL 4321") != null);
        assertEquals(View.GONE, tab.getView().findViewById(R.id.progressBar).getVisibility());

        // its profile shows the expiry picked
        String id = null;
        // The new vehicle's id is found by its plate in the local store, since the test does not
        // choose the id.
        for (Device device : VehicleDataSource.getVehicleList()) {
            if ("JKL 4321".equals(device.getVehicleNumber())) id = device.getId();
        }
        Intent open = new Intent(app, VehicleProfileActivity.class).putExtra("vehicles_id", id);
        VehicleProfileActivity profile = Robolectric.buildActivity(VehicleProfileActivity.class, open).setup().get();
        View info = fragment(profile, VehicleInfoFragment.class).getView();
        // The profile shows the same expiry as day, full month name and year.
        assertEquals("30 June " + year, ((EditText) info.findViewById(R.id.etExpiry)).getText().toString());
    }

    @Test
    public void addedVehicleSpinnerEndsWhenTheListCannotReload() throws Exception {
        server = new StubServer();
        MainActivity main = signedInMain();
        VehiclesFragment tab = fragment(main, VehiclesFragment.class);
        bottomBar(tab).findViewById(R.id.btnAddNew).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        AddVehicleActivity add = Robolectric.buildActivity(AddVehicleActivity.class, request.intent).setup().get();
        ((EditText) add.findViewById(R.id.edit_text_token)).setText("ACT-7001");
        ((EditText) add.findViewById(R.id.edit_text_plate)).setText("JKL 4321");
        add.findViewById(R.id.button_submit).performClick();
        StubServer.waitFor(add::isFinishing);

        // the connection is lost before the list reloads
        server.stop();
        // The server is stopped before the result arrives, so the reload cannot succeed, and the
        // spinner must still end up hidden.
        shadowOf(main).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        StubServer.waitFor(() -> tab.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void addVehicleRefusesEmptyAndUnknownToken() throws Exception {
        server = new StubServer();
        server.signIn(app, "aina@example.com", "secret123");
        // Built with no intent, since these checks need no extras.
        AddVehicleActivity add = Robolectric.buildActivity(AddVehicleActivity.class).setup().get();
        add.findViewById(R.id.button_submit).performClick();
        // One submit flags both empty required fields.
        assertEquals("This field is required", ((TextInputLayout) add.findViewById(R.id.text_input_token)).getError().toString());
        assertEquals("This field is required", ((TextInputLayout) add.findViewById(R.id.text_input_plate)).getError().toString());
        // With required fields empty, the loading spinner is never shown.
        assertEquals(View.GONE, add.findViewById(R.id.pLoading).getVisibility());

        ((EditText) add.findViewById(R.id.edit_text_token)).setText("ACT-0000");
        ((EditText) add.findViewById(R.id.edit_text_plate)).setText("JKL 4321");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        add.findViewById(R.id.button_submit).performClick();
        // An unknown token shows Invalid activation token and keeps the screen open.
        StubServer.waitFor(() -> Views.findText(add.getWindow().getDecorView(), "Invalid activation token") != null);
        assertFalse(add.isFinishing());
    }

    @Test
    public void cacheHitWithStopOnCacheSkipsTheServer() throws Exception {
        server = new StubServer();
        server.signIn(app, "aina@example.com", "secret123");
        // With the server stopped, any network call would fail, so a failure event would show that
        // the repository tried one.
        server.stop();
        List<String> events = new ArrayList<>();
        VehiclesRepository repo = new VehiclesRepository();
        // stopOnCache is set before the request, so a cache hit should be the only answer.
        repo.stopOnCache();
        repo.getVehicles(app, new RepositoryResponse<VehiclesResponse>() {
            @Override public void onCacheData(VehiclesResponse data) { events.add("cache " + data.getDevices().size()); }
            @Override public void onServerData(VehiclesResponse data) { events.add("server"); }
            @Override public void onFailure(Error error) { events.add("failure"); }
        });
        // About a second of idling and sleeping gives any late server or failure callback time to
        // arrive before the events are compared.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The cache holds four devices, and neither a server answer nor a failure may follow it.
        assertEquals(Arrays.asList("cache 4"), events);
    }

    /**
     * Signs in, then builds MainActivity through setup; callers receive it after the tab's 300 ms
     * load.
     */
    private MainActivity signedInMain() throws Exception {
        server.signIn(app, "aina@example.com", "secret123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the tab loads the stored vehicles 300 ms after it resumes
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return main;
    }

    /** The tab's own add and shop buttons (each row holds hidden ones with the same ids). */
    private static View bottomBar(VehiclesFragment tab) {
        // The bottom bar is taken to be the last child of the tab's root view.
        ViewGroup root = (ViewGroup) tab.getView();
        return root.getChildAt(root.getChildCount() - 1);
    }

    /**
     * Summary fields are strings: a trip count, metres and seconds.
     */
    private static Summary summary(String trips, String metres, String seconds) {
        Summary summary = new Summary();
        summary.setTrip(trips);
        summary.setDistance(metres);
        summary.setDuration(seconds);
        return summary;
    }

    private static View row(RecyclerView list, String plate) {
        View row = Views.rowShowing(list, R.id.text_view_plate, plate);
        // Returns the row's lVehicle view, which the tests click, or null while no row shows the
        // plate.
        return row == null ? null : row.findViewById(R.id.lVehicle);
    }

}
