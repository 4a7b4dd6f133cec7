/*
 * Tests the map tab of MainActivity and the home-screen widget against a StubServer started with
 * an "--interval" argument and stopped after each test. openMap signs in, stores the vehicle to
 * open on as current_vehicles_id, builds MainActivity and waits until the TrackFragment has a map.
 * track finds that fragment among the activity's fragments. The map tests read TrackFragment's
 * fields directly and compare them with rows from VehicleDataSource. The widget tests create
 * widgets through the AppWidgetManager shadow, and the WidgetHost shadow passes each update made
 * for a whole provider on to every widget id of that provider. The at method compares stored
 * coordinates with map coordinates within a tolerance.
 */
package com.alvirix.apps.android.track;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.StubServer;
import com.alvirix.apps.android.Views;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.ProfileDataSource;
import com.alvirix.apps.android.database.dataSource.SummaryDataSource;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Position;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.SplashScreenActivity;
import com.alvirix.apps.android.ui.track.TrackFragment;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.alvirix.apps.android.widget.MyWidgetProvider;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J5 live map and J22 widget, from the main screen against the stand-in server and its live-update peer. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    /**
     * The Robolectric application, used for system services, string resources and the record of
     * started activities.
     */
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own server. The vehicle-list test replaces it with one given a much
        // larger interval and another data file.
        server = new StubServer("--interval", "1000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mapFollowsTheVehicleThroughLiveEvents() throws Exception {
        // A one-element array lets the anonymous receiver increment a counter that the lambda
        // below also reads, because captured locals must be effectively final.
        int[] statusBroadcasts = {0};
        // The counter grows with each "socket_status" local broadcast, which is how the test sees
        // that a status event arrived.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statusBroadcasts[0]++;
            }
        }, new IntentFilter("socket_status"));
        TrackFragment track = track(openMap(server, app, "aina@example.com", "secret123", "101").get());
        assertEquals("WXY 1234", track.tvTitle.getText().toString());
        // The starting fix is kept so the wait below can tell when a live event has moved the
        // stored vehicle.
        Position start = VehicleDataSource.getVehicle("101").getCurrent();

        // track:<imei> moves the stored vehicle, and the marker and camera with it; status:<imei> is broadcast.
        StubServer.waitFor(() -> {
            // Each poll reads the vehicle again, because live events rewrite its stored position.
            Position now = VehicleDataSource.getVehicle("101").getCurrent();
            // The condition needs all four at once: a status broadcast, a changed latitude, the
            // marker at the stored position and the camera centred on it.
            return statusBroadcasts[0] > 0 && !start.getLatitude().equals(now.getLatitude())
                    && at(now, track.mapMarker.getPosition()) && at(now, track.map.getCameraPosition().target);
        });
        assertEquals(View.VISIBLE, track.tvLastUpdate.getVisibility());
        // The speed label is compared with StatFormatter's text for the latest stored speed,
        // because a later event may change it.
        StubServer.waitFor(() -> track.tvCurrentSpeed.getText().toString().equals(
                StatFormatter.setSpeed(VehicleDataSource.getVehicle("101").getCurrent().getSpeed())));
    }

    @Test
    public void vehicleListNotFoundShowsExpiredOnceBackOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so that going back online can restore it.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection while the map opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A null vehicle id is stored, so no vehicle is chosen. This account is expected to get a
        // not-found answer for its vehicle list.
        MainActivity main = openMap(server, app, "nobody@example.com", "secret789", null).get();
        TrackFragment track = track(main);
        assertEquals(View.VISIBLE, track.viewConnection.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Retrying after the network is restored triggers the request, which shows the error in a
        // snackbar.
        track.btnRetry.performClick();
        // snackbar_text is the id of the Material Snackbar's text view, which exists only while a
        // snackbar is showing.
        StubServer.waitFor(() -> main.findViewById(R.id.snackbar_text) != null);
        assertEquals(app.getString(R.string.error_vehicle_expired), ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(View.GONE, track.viewConnection.getVisibility());
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void leavingTheMapFeedsTheWidget() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Creating a widget through the shadow gives an id whose rendered view can be read back
        // later.
        int widget = shadowOf(widgets).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        ActivityController<MainActivity> main = openMap(server, app, "aina@example.com", "secret123", "101");
        TextView distance = track(main.get()).tvDistance;
        StubServer.waitFor(() -> distance.getText().length() > 0);
        String today = distance.getText().toString();

        // Pausing the main activity is what the test expects to push the current vehicle to the
        // widget.
        main.pause();
        View view = shadowOf(widgets).getViewFor(widget);
        StubServer.waitFor(() -> "WXY 1234".contentEquals(((TextView) view.findViewById(R.id.tv_vehicle_no)).getText()));
        assertNotNull(((BitmapDrawable) ((ImageView) view.findViewById(R.id.imgMap)).getDrawable()).getBitmap());
        // The widget's distance has to match the distance the map showed before it was paused.
        assertEquals(today, ((TextView) view.findViewById(R.id.tv_distance)).getText().toString());
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void widgetTakesTodaysSummaryFromTheServer() throws Exception {
        server.signIn(app, "aina@example.com", "secret123");
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 1x1 PNG is enough to give the provider's "map" extra a valid image to decode.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent broadcast = new Intent(app, MyWidgetProvider.class);
        broadcast.putExtra("map", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        // The vehicle is sent as the Gson JSON of the row that the sign-in stored.
        broadcast.putExtra("vehicle", new Gson().toJson(VehicleDataSource.getVehicle("101")));

        // Nothing is cached yet: the figures come with the server's answer, after the views were first pushed.
        app.sendBroadcast(broadcast);
        TextView distance = shadowOf(widgets).getViewFor(widget).findViewById(R.id.tv_distance);
        StubServer.waitFor(() -> distance.getText().length() > 0);
        // The expected figure comes from the first summary row that the server's answer left in
        // SummaryDataSource, formatted by StatFormatter.
        assertEquals(StatFormatter.setDistance(SummaryDataSource.all("101").get(0).getDistance()), distance.getText().toString());
    }

    @Test
    public void placedWidgetOpensTheAppFromItsMap() {
        // Placing the widget sends the system's update broadcast to the provider.
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        // The click fires the click intent that the provider set on imgMap, and Robolectric
        // records the activity it starts.
        shadowOf(widgets).getViewFor(widget).findViewById(R.id.imgMap).performClick();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fleetFilterBeforeTheProfileHasArrivedKeepsTheMap() throws Exception {
        // The launch opens the map once the vehicles are in; the profile, asked for alongside, may come later.
        server.signIn(app, "aina@example.com", "secret123");
        // Emptying the profile table reproduces a launch where the profile has not arrived yet.
        ProfileDataSource.truncate();
        Storage.storeString(app, "101", "current_vehicles_id", null);
        // MainActivity is built here without openMap, so it takes the vehicle id from storage as a
        // normal launch would.
        TrackFragment track = track(Robolectric.buildActivity(MainActivity.class).setup().get());
        StubServer.waitFor(() -> track.map != null);
        track.getView().findViewById(R.id.btnFilter).performClick();
        track.getView().findViewById(R.id.btnFilterDetail).performClick();
        // Running the looper lets the filter's work finish before the title is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("WXY 1234", track.tvTitle.getText().toString());
    }

    @Test
    public void vehicleListSearchAndFleetFilterShowEachVehicleOnceWithItsOwnAddress() throws Exception {
        // no live events; ten more vans, 101 in both fleets, 103 without a position, 104 without a fleet list (nor a known address)
        server.stop();
        // With this data file and interval, the list holds many vehicles and receives no live
        // updates while the test runs.
        server = new StubServer("--interval", "3600000", "--data", "src/test/resources/vehicles-many.json");
        View root = track(openMap(server, app, "aina@example.com", "secret123", "101").get()).getView();
        RecyclerView list = root.findViewById(R.id.rv_vehicles);
        root.findViewById(R.id.btnVehicles).performClick();
        // The wait lasts until at least eleven rows show the same street address, which means the
        // addresses have been filled in.
        StubServer.waitFor(() -> Views.vehicleRows(list).stream().filter(row -> row.endsWith("Persiaran Kayangan, Seksyen 7")).count() >= 11);
        EditText search = root.findViewById(R.id.etSearch);
        search.setText("BKL");
        // Each row reads "plate | address". This vehicle has no known address, so nothing follows
        // the separator.
        assertEquals(Arrays.asList("BKL 9012 | "), Views.vehicleRows(list));
        search.setText("");

        root.findViewById(R.id.btnFilter).performClick();
        RecyclerView fleets = root.findViewById(R.id.rv_vehicle_type);
        // Rows are found by the label shown on each fleet row, which includes its vehicle count.
        for (String fleet : new String[]{"Family (1)", "Work (13)"}) {
            Views.rowShowing(fleets, R.id.text_view_plate, fleet).findViewById(R.id.cb_select).performClick();
        }
        root.findViewById(R.id.btnFilterDetail).performClick();
        List<String> plates = new ArrayList<>();
        for (String row : Views.vehicleRows(list)) {
            // The plate is the part of the row before the " | " separator.
            plates.add(row.substring(0, row.indexOf(" | ")));
        }
        assertEquals(13, plates.size());
        // Vehicle 101 belongs to both fleets. The HashSet size equalling the list size shows it is
        // listed only once.
        assertEquals(13, new HashSet<>(plates).size());
        assertFalse(plates.contains("PQR 3456"));
    }

    /** Signs in, chooses the vehicle the map opens on (null: none stored) and opens the main screen once its map is drawn. */
    public static ActivityController<MainActivity> openMap(StubServer server, Application app, String email, String password, String vehicleId) throws Exception {
        server.signIn(app, email, password);
        // A null id is stored as it is, so the main screen starts with no chosen vehicle.
        Storage.storeString(app, vehicleId, "current_vehicles_id", null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TrackFragment track = track(main.get());
        // The map is ready only once TrackFragment's map field is set, and callers rely on that.
        StubServer.waitFor(() -> track.map != null);
        return main;
    }

    /** Updates by provider reach the provider's widgets, as the home screen's widget host does. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up every widget id of the provider and reuses the shadow's per-id update,
            // which redraws each of those widgets.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    public static TrackFragment track(MainActivity main) {
        // The first TrackFragment found is returned. Having no such fragment fails the test.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TrackFragment) {
                return (TrackFragment) fragment;
            }
        }
        throw new AssertionError("no map tab");
    }

    /** Within about 100 m: the vehicles table reads its REAL coordinates back as text, which keeps six digits. */
    static boolean at(Position position, LatLng point) {
        // Each axis must differ by less than 0.001 degrees. For example, 3.150000 against 3.150400
        // differs by 0.0004 and passes, while 3.1512 differs by 0.0012 and fails.
        return Math.abs(position.getLatitude() - point.latitude) < 1e-3 && Math.abs(position.getLongitude() - point.longitude) < 1e-3;
    }
}
