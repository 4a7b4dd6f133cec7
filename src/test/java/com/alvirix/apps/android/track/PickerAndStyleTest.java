/*
 * Tests the vehicle picker and map style screens reached from the map tab, each test with its own
 * StubServer. Most tests open MainActivity on the map through TrackTest.openMap. pick() and
 * chooseStyle() start a screen from the toolbar, drive it and hand its result back to
 * MainActivity, idling the main looper so posted work runs. search() and plates() drive and read
 * the picker's filter through its toolbar search and its laid-out rows. Tests needing other data
 * stop the default server and assign a new one to the same field, so tearDown stops whichever is
 * current.
 */
package com.alvirix.apps.android.track;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.StubServer;
import com.alvirix.apps.android.Views;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.track.MapSettingsActivity;
import com.alvirix.apps.android.ui.track.SelectVehicleActivity;
import com.alvirix.apps.android.ui.track.TrackFragment;
import com.alvirix.apps.android.widget.MyWidgetProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 vehicle picker (with J22's widget) and J7 map style, opened from the map tab against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PickerAndStyleTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // No arguments: the default data, whose four vehicles (101 to 104) the picker counts below
        // show.
        server = new StubServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickedVehicleOrAllIsShownOnTheMap() throws Exception {
        MainActivity main = TrackTest.openMap(server, app, "aina@example.com", "secret123", "101").get();
        TrackFragment track = TrackTest.track(main);

        // "All Vehicles" titles the map with the vehicle count and hides the single-vehicle panel.
        pick(main, track, "All Vehicles");
        assertEquals("All Vehicles", track.tvTitle.getText().toString());
        assertEquals("4 vehicles", track.tvSubtitle.getText().toString());
        assertEquals(View.GONE, track.vehicleInfo.getVisibility());

        pick(main, track, "BKL 9012");
        StubServer.waitFor(() -> "BKL 9012".contentEquals(track.tvTitle.getText()));
        // Picking one vehicle moves the camera to its current position and stores its id, "103"
        // for BKL 9012, as the current vehicle.
        assertTrue(TrackTest.at(VehicleDataSource.getVehicle("103").getCurrent(), track.map.getCameraPosition().target));
        assertEquals(View.VISIBLE, track.vehicleInfo.getVisibility());
        assertEquals("103", Storage.restoreString(app, "current_vehicles_id", null));
    }

    @Test
    @Config(shadows = TrackTest.WidgetHost.class)
    public void vehicleWithNoTripsTodayShowsItsOwnZerosOnThePanelAndTheWidget() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Registers a widget through the Robolectric shadow, with the host shadow from @Config, so
        // the provider has a view to update.
        int widget = shadowOf(widgets).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        ActivityController<MainActivity> main = TrackTest.openMap(server, app, "aina@example.com", "secret123", "101");
        TrackFragment track = TrackTest.track(main.get());
        StubServer.waitFor(() -> track.tvDistance.getText().length() > 0);
        // 101's figures are not zeros, so the zeros checked later can't be left over from it.
        assertNotEquals("0 km", track.tvDistance.getText().toString());

        // 102 is parked and made no trip today: its day is all zeros, not 101's figures.
        pick(main.get(), track, "VBA 5678");
        StubServer.waitFor(() -> "0 km".contentEquals(track.tvDistance.getText()));
        assertEquals(Arrays.asList("0 s", "0 km/h"), Arrays.asList(track.tvDuration.getText().toString(), track.tvMaxSpeed.getText().toString()));

        // The widget is read after pausing MainActivity and polled until it names VBA 5678 and
        // shows a distance, so it is checked only once it has caught up.
        main.pause();
        View view = shadowOf(widgets).getViewFor(widget);
        StubServer.waitFor(() -> "VBA 5678".contentEquals(((TextView) view.findViewById(R.id.tv_vehicle_no)).getText())
                && ((TextView) view.findViewById(R.id.tv_distance)).getText().length() > 0);
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.tv_distance, R.id.tv_duration, R.id.tv_max_speed}) {
            shown.add(((TextView) view.findViewById(id)).getText().toString());
        }
        // The widget shows the same zeros as the panel.
        assertEquals(Arrays.asList("0 km", "0 s", "0 km/h"), shown);
    }

    @Test
    public void allIsOnTopOnlyForTwoOrMoreAndSearchFiltersByPlate() throws Exception {
        // Signs in without opening the map, so the picker starts with no vehicle passed to it.
        server.signIn(app, "aina@example.com", "secret123");
        SelectVehicleActivity picker = Robolectric.buildActivity(SelectVehicleActivity.class).setup().get();
        // "All Vehicles" heads the list, then the plates in alphabetical order; the label counts
        // vehicles (4), not rows (5).
        assertEquals(Arrays.asList("All Vehicles", "BKL 9012", "PQR 3456", "VBA 5678", "WXY 1234"), plates(picker));
        assertEquals("4 vehicles", ((TextView) picker.findViewById(R.id.text_view_location)).getText().toString());

        // Only matching rows stay, and "All Vehicles" does not contain "9012" so it goes too;
        // clearing the query restores all 5 rows.
        search(picker, "9012");
        assertEquals(Arrays.asList("BKL 9012"), plates(picker));
        search(picker, "");
        assertEquals(5, plates(picker).size());

        // Leaves 104 as the only stored vehicle; with a single vehicle no "All Vehicles" row is
        // offered.
        Device only = VehicleDataSource.getVehicle("104");
        VehicleDataSource.truncate();
        VehicleDataSource.create(only);
        assertEquals(Arrays.asList("PQR 3456"), plates(Robolectric.buildActivity(SelectVehicleActivity.class).setup().get()));
    }

    @Test
    public void searchKeepsEveryVehicleAndEachRowShowsOnlyItsOwnAddress() throws Exception {
        // ten more vans; 103 has no position, and no address is known near 104's
        server.stop();
        server = new StubServer("--interval", "3600000", "--data", "src/test/resources/vehicles-many.json");
        TrackTest.openMap(server, app, "aina@example.com", "secret123", "101");
        SelectVehicleActivity picker = Robolectric.buildActivity(SelectVehicleActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);

        // the vans take more rows than the screen had made before the search
        search(picker, "JHR");
        Views.layout(list);
        search(picker, "");
        // 15 = "All Vehicles" + the 4 default vehicles + 10 vans; the count comes from the
        // adapter, not from laid-out rows.
        assertEquals(15, list.getAdapter().getItemCount());

        // the vans and VBA 5678 show their address; then rows without a position reuse those rows
        StubServer.waitFor(() -> Views.vehicleRows(list).stream().filter(row -> row.endsWith("Persiaran Kayangan, Seksyen 7")).count() >= 11);
        search(picker, "BKL");
        // BKL 9012 has no position and shows nothing after the separator, so a reused row must not
        // keep a van's address.
        assertEquals(Arrays.asList("BKL 9012 | "), Views.vehicleRows(list));
        search(picker, "all");
        assertEquals(Arrays.asList("All Vehicles | "), Views.vehicleRows(list));
    }

    @Test
    public void chosenStyleIsStoredAppliedAndReadBack() throws Exception {
        MainActivity main = TrackTest.openMap(server, app, "aina@example.com", "secret123", "101").get();
        TrackFragment track = TrackTest.track(main);

        chooseStyle(main, track, R.id.dark_map);
        // The choice is stored as the style's raw resource id, and the map then shows its
        // last-update text in yellow.
        assertEquals(R.raw.style_dark, Storage.restoreInt(app, "map_style_", null));
        assertEquals(ContextCompat.getColor(app, R.color.yellow), track.tvLastUpdate.getCurrentTextColor());

        // Opened again, the screen marks the stored choice, and saving it unchanged returns nothing.
        MapSettingsActivity again = Robolectric.buildActivity(MapSettingsActivity.class).setup().get();
        // Idling lets the screen mark the stored choice before its colour is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(ContextCompat.getColor(app, R.color.green), ((TextView) again.findViewById(R.id.tv_dark)).getCurrentTextColor());
        again.findViewById(R.id.button_save).performClick();
        // Saving the unchanged choice reports RESULT_CANCELED, so MainActivity gets no new style
        // to apply.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void vehicleWithoutAPositionIsShownAloneAndAmongAll() throws Exception {
        // 102 has never reported a position.
        server.stop();
        server = new StubServer("--data", "src/test/resources/vehicle-no-position.json");
        // Opens the map on 102 directly.
        MainActivity main = TrackTest.openMap(server, app, "aina@example.com", "secret123", "102").get();
        TrackFragment track = TrackTest.track(main);
        assertEquals("VBA 5678", track.tvTitle.getText().toString());
        // With no position, the last-update line shows the no_movement text instead of a time.
        assertEquals(app.getString(R.string.no_movement), track.tvLastUpdate.getText().toString());
        StubServer.waitFor(() -> track.tvCurrentSpeed.getText().length() > 0);

        pick(main, track, "All Vehicles");
        // "All Vehicles" still opens when the current vehicle has no position.
        assertEquals("All Vehicles", track.tvTitle.getText().toString());
    }

    /** Opens the picker from the map's toolbar, taps the row with that plate and hands the result back. */
    private void pick(MainActivity main, TrackFragment track, String plate) {
        track.getView().findViewById(R.id.toolbar).performClick();
        // The toolbar click starts the picker for a result, which is read back from MainActivity's
        // shadow.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectVehicleActivity.class.getName(), request.intent.getComponent().getClassName());
        SelectVehicleActivity picker = Robolectric.buildActivity(SelectVehicleActivity.class, request.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // The row index is the plate's place among the laid-out children, as plates() reads them,
        // so the plate must be among the rows on screen.
        list.getChildAt(plates(picker).indexOf(plate)).performClick();
        // Hands back the picker's own result code and intent; the idle after it lets
        // MainActivity's handling run.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the map settings from the map's toolbar menu, picks a style, saves and hands the result back. */
    private void chooseStyle(MainActivity main, TrackFragment track, int style) {
        ((Toolbar) track.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_change_map, 0);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Checks the request code MainActivity uses for the map settings screen.
        assertEquals(2, request.requestCode);
        MapSettingsActivity settings = Robolectric.buildActivity(MapSettingsActivity.class, request.intent).setup().get();
        // Idling first lets the screen apply the stored choice before the new one is tapped.
        shadowOf(getMainLooper()).idle();
        settings.findViewById(style).performClick();
        settings.findViewById(R.id.button_save).performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    private static void search(SelectVehicleActivity picker, String text) {
        MenuItem item = ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The item is expanded first so its SearchView is active; setQuery without submitting
        // filters as typing would.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        shadowOf(getMainLooper()).idle();
    }

    private static List<String> plates(Activity picker) {
        // Idles so the filter's result is laid out; only laid-out children are read, so rows off
        // screen are not counted.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        List<String> plates = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            plates.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view_plate)).getText().toString());
        }
        return plates;
    }
}
