package com.alvirix.apps.android.alerts;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.StubServer;
import com.alvirix.apps.android.Views;
import com.alvirix.apps.android.adapter.AlertsAdapter;
import com.alvirix.apps.android.database.Data;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.Alerts;
import com.alvirix.apps.android.service.AlertService;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.alerts.AlertDetailsActivity;
import com.alvirix.apps.android.ui.alerts.AlertsFragment;
import com.alvirix.apps.android.ui.alerts.NotificationSettingsActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** J14: the alerts tab of MainActivity, alert details on the map, and AlertService. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * Database path of the signed-in user's notification records; record() appends the key, and
     * the details test appends "k7/ping" to reach a record's ping child. The "7" matches the
     * firebase_token the first test expects to be stored.
     */
    static final String NOTIFICATIONS = "production/users/7/notifications/";
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new server per test empties the tables and resets the statics; signIn also loads
        // profile and vehicles into storage, so plates and avatars are already known when alerts
        // are read.
        server = new StubServer();
        server.signIn(app, "aina@example.com", "secret123");
    }

    @After
    public void tearDown() {
        // Ends the server process so the next test's StubServer starts on a new port with fresh
        // state.
        server.stop();
    }

    /** A server time ("yyyy-MM-dd HH:mm:ss", UTC) the given minutes ago. */
    static String minutesAgo(long minutes) {
        // UTC so the string reads the same as the server's times whatever the JVM zone; minutes is
        // a long, so minutes * 60000 cannot overflow int.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - minutes * 60000));
    }

    /**
     * setValue replaces whatever already sits at that key, so each key holds exactly one record;
     * device is stored as a Long and also named in the message text.
     */
    static void record(String key, String type, long device, String time) {
        Map<String, Object> push = new HashMap<>();
        push.put("type", type);
        push.put("device_id", device);
        push.put("time", time);
        push.put("message", "Alert for vehicle " + device);
        FirebaseDatabase.getInstance().getReference().child(NOTIFICATIONS + key).setValue(push);
    }

    private List<String> stored(boolean titles) {
        List<String> out = new ArrayList<>();
        // Keys or titles of the stored alerts, in stored order, which the tests expect to be
        // newest first.
        for (Alerts alert : Data.restoreAlerts(app)) out.add(titles ? alert.getTitle() : alert.getKey());
        return out;
    }

    /**
     * The tab is found by type among the activity's fragments, so it works whichever tab is
     * selected.
     */
    private AlertsFragment alertsTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlertsFragment) return (AlertsFragment) fragment;
        }
        throw new AssertionError("no alerts tab");
    }

    @Test
    public void alertsTabListsTitledRecordsAndOpensDetailsOnMap() throws Exception {
        // Nine types, each written i minutes later than the one before (60 - i minutes ago), so k8
        // is the newest; trip-score is not stored, which leaves 8 alerts with k7 (fuel-low) first.
        String[] types = {"trip-start", "checkpoint", "harsh-accelerate", "harsh-brake", "harsh-corner",
                "battery-cutoff", "area", "fuel-low", "trip-score"};
        for (int i = 0; i < types.length; i++) {
            // Only k3, the harsh-brake record, belongs to device 102; all others are device 101.
            record("k" + i, types[i], i == 3 ? 102 : 101, minutesAgo(60 - i));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubServer.waitFor(() -> Data.restoreAlerts(app) != null && Data.restoreAlerts(app).size() == 8);

        // Newest first, one title per type; trip-score records are not shown.
        assertEquals(Arrays.asList("Fuel Low", "Area", "Battery Cut-Off", "Harsh Cornering", "Harsh Braking",
                "Harsh Accelerate", "Checkpoint", "Vehicle Movement"), stored(true));
        // Newest first the list runs k7, k6, k5, k4, k3, so index 4 is the harsh-brake record of
        // device 102, whose plate and avatar come from the signed-in user's vehicles.
        Alerts brake = Data.restoreAlerts(app).get(4);
        assertEquals("VBA 5678", brake.getPlate());
        assertEquals(server.url + "files/vehicle-102.png", brake.getAvatar());
        assertEquals("7", Storage.restoreString(app, "firebase_token", null));

        View root = alertsTab(main).getView();
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // The first child may lack tv_time, so whichever of the first two children has it is taken
        // as the first alert row.
        View first = list.getChildAt(0).findViewById(R.id.tv_time) != null ? list.getChildAt(0) : list.getChildAt(1);
        assertTrue(((TextView) first.findViewById(R.id.tv_alerts)).getText().toString().contains("Fuel Low - WXY 1234"));
        // The row shows the stored time string unchanged.
        assertEquals(Data.restoreAlerts(app).get(0).getTime(), ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
        ((Toolbar) root.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_notification, 0);
        // The toolbar's notification action opens the notification settings screen.
        assertEquals(NotificationSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Details: the alert has no coordinates, so its ping is read, resolved and stored.
        Map<String, Object> ping = new HashMap<>();
        // The ping is written under k7 before the click, so the details screen finds coordinates
        // for an alert that has none of its own.
        ping.put("latitude", 3.1478);
        ping.put("longitude", 101.686);
        FirebaseDatabase.getInstance().getReference().child(NOTIFICATIONS + "k7/ping").setValue(ping);
        first.performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        // The details intent carries the record's database key.
        assertEquals("k7", details.getStringExtra("alerts_key"));
        AlertDetailsActivity screen = Robolectric.buildActivity(AlertDetailsActivity.class, details).setup().get();
        TextView location = screen.findViewById(R.id.tv_location);
        // The location text is filled asynchronously once the ping is resolved, hence the wait;
        // afterwards stored alert 0 holds that address and both coordinates.
        StubServer.waitFor(() -> "Jalan Sultan Ismail, Bukit Bintang".contentEquals(location.getText()));
        assertEquals("WXY 1234", ((TextView) screen.findViewById(R.id.tv_plate)).getText().toString());
        Alerts resolved = Data.restoreAlerts(app).get(0);
        assertEquals("Jalan Sultan Ismail, Bukit Bintang", resolved.getLocation());
        assertEquals(3.1478, resolved.getLatitude(), 1e-9);
        assertEquals(101.686, resolved.getLongitude(), 1e-9);
    }

    @Test
    public void detailsOfAnAlertWithoutPingKeepTheDefaultPosition() throws Exception {
        // A single area record with no ping child.
        record("k", "area", 101, minutesAgo(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubServer.waitFor(() -> Data.restoreAlerts(app) != null && Data.restoreAlerts(app).size() == 1);
        RecyclerView list = alertsTab(main).getView().findViewById(R.id.recyclerView);
        // Lays the list out first so its rows exist as views before one is picked.
        Views.layout(list);
        (list.getChildAt(0).findViewById(R.id.tv_time) != null ? list.getChildAt(0) : list.getChildAt(1)).performClick();

        AlertDetailsActivity screen = Robolectric.buildActivity(AlertDetailsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Lets pending main-thread work finish; the screen still shows the plate and does not
        // close itself although no position was found.
        shadowOf(getMainLooper()).idle();
        assertEquals("WXY 1234", ((TextView) screen.findViewById(R.id.tv_plate)).getText().toString());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void alertsTabAfterRotationLeavesTheOldListAlone() throws Exception {
        record("a", "area", 101, minutesAgo(30));
        // The controller is kept so the same activity can be recreated below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StubServer.waitFor(() -> stored(false).contains("a"));
        // The list of the first activity instance, kept to check it after recreation.
        RecyclerView before = alertsTab(controller.get()).getView().findViewById(R.id.recyclerView);

        controller.recreate();
        // Written after recreate, so only the new instance's listener should add it to its list.
        record("b", "checkpoint", 102, minutesAgo(10));
        RecyclerView after = alertsTab(controller.get()).getView().findViewById(R.id.recyclerView);
        // Waits until storage holds b then a and the recreated list's adapter shows both; the old
        // list's adapter must still show only a.
        StubServer.waitFor(() -> stored(false).equals(Arrays.asList("b", "a"))
                && after.getAdapter() != null && ((AlertsAdapter) after.getAdapter()).getAlerts().size() == 2);
        assertEquals(1, ((AlertsAdapter) before.getAdapter()).getAlerts().size());
    }

    @Test
    public void storedAlertsOverSevenDaysAreDroppedAndLoadingResumesFromNewest() throws Exception {
        // Shared by the stored alert "newest" and the record "again", so the two have identical
        // timestamps.
        String newest = minutesAgo(30);
        List<Alerts> kept = new ArrayList<>();
        // Dates 0, 7 and 8 days ago: the 8-day-old alert is expected to be dropped, the 7-day-old
        // one kept.
        kept.add(alert("newest", newest, 0));
        kept.add(alert("week", minutesAgo(0), 7));
        kept.add(alert("older", minutesAgo(0), 8));
        Storage.storeList(app, kept, "notification_list", null);
        // "before" (40 min ago) is older than newest (30 min) and "again" equals it, so neither is
        // added; only "new" (10 min ago) is, giving new, newest, week.
        record("before", "area", 101, minutesAgo(40));
        record("again", "area", 101, newest);
        record("new", "checkpoint", 102, minutesAgo(10));

        Robolectric.buildActivity(MainActivity.class).setup();
        StubServer.waitFor(() -> stored(false).contains("new"));
        assertEquals(Arrays.asList("new", "newest", "week"), stored(false));
    }

    private Alerts alert(String key, String timestamp, int daysAgo) {
        // 86400000L is one day in milliseconds; the L keeps daysAgo * 86400000L in long
        // arithmetic, so no int overflow.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        // Only key, date and the timestamp (eleventh argument) vary between test alerts; the other
        // fields are fixed values.
        return new Alerts("message", date, "1.00 PM", key, "Area", "WXY 1234", "area", "101", null, null, timestamp, null, null);
    }

    /** Starts the alert service by intent for records from an hour ago and waits until it tells the alerts tab to reload. */
    private void runAlertServiceFromAnHourAgo() throws Exception {
        // A one-element array, because the anonymous receiver cannot assign a local variable.
        boolean[] refreshed = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed[0] = true;
            }
        }, new IntentFilter("refresh_notification_list"));
        // The date extra is an hour ago, so records older than that are skipped by the service.
        Intent start = new Intent(app, AlertService.class).putExtra("date", minutesAgo(60));
        // Calls onStartCommand with flags 0 and start id 1, as the system would for a first start.
        Robolectric.buildService(AlertService.class, start).create().startCommand(0, 1);
        StubServer.waitFor(() -> refreshed[0]);
    }

    @Test
    public void alertServiceStartedByIntentStoresRecordsFromItsDateAndBroadcasts() throws Exception {
        // "old" (120 min) is before the service's date; a (50 min) and b (20 min) are after it and
        // stored b first.
        record("old", "area", 101, minutesAgo(120));
        record("a", "trip-start", 101, minutesAgo(50));
        record("b", "harsh-corner", 102, minutesAgo(20));
        runAlertServiceFromAnHourAgo();
        assertEquals(Arrays.asList("b", "a"), stored(false));
        // trip-start is stored as "Vehicle Movement" and harsh-corner as "Harsh Cornering".
        assertEquals(Arrays.asList("Harsh Cornering", "Vehicle Movement"), stored(true));
    }

    @Test
    public void alertServiceKeepsCachedAlertsAndStopsListeningWhenDone() throws Exception {
        List<Alerts> cached = new ArrayList<>();
        // A cached alert 90 minutes old, older than the service's start date, yet expected to stay
        // after a.
        cached.add(alert("cached", minutesAgo(90), 0));
        Storage.storeList(app, cached, "notification_list", null);
        record("a", "trip-start", 101, minutesAgo(50));
        runAlertServiceFromAnHourAgo();
        assertEquals(Arrays.asList("a", "cached"), stored(false));

        // The run is over: a later record is left to the next run or the alerts tab.
        record("b", "area", 101, minutesAgo(5));
        // One looper pass after the new record: if the service were still listening, "b" would now
        // be stored.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("a", "cached"), stored(false));
    }
}
