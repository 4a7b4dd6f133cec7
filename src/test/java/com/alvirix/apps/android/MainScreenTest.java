/*
 * Robolectric tests of MainActivity once a session exists. Each test gets a fresh StubServer and
 * signs in through it, then builds SplashScreenActivity or MainActivity. The tests check the tabs,
 * the profile badge, the notification channel, dynamic-link and push routing, logout, and the
 * vehicle list after recreation. Started activities are read through nextStarted, which drains
 * Robolectric's queue and skips intents that do not match. Storage, VehicleDataSource and
 * FirebaseAuth are global state shared with the screens, and the logout test checks that each one
 * is cleared.
 */
package com.alvirix.apps.android;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.SplashScreenActivity;
import com.alvirix.apps.android.ui.login.LoginActivity;
import com.alvirix.apps.android.ui.profile.ProfileFragment;
import com.alvirix.apps.android.ui.subscription.VehicleSubscriptionActivity;
import com.alvirix.apps.android.ui.vehicles.fragment.VehiclesFragment;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** J4 main screen, the push launch that reaches it (J1) and sign-out from its profile tab (J3). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StubServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mainScreenShowsTabsBadgeChannelAndFollowsRenewalLink() throws Exception {
        server.signIn(app, "hafiz@example.com", "secret456");
        Intent link = new Intent(app, MainActivity.class);
        // Packs a Firebase Dynamic Link into the intent under the extra key the Dynamic Links
        // library reads, so MainActivity sees a launch from the renewal link.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null,
                "https://fleet.example/renewal", 0, 0, new Bundle(), null), link, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();

        TabLayout tabs = main.findViewById(R.id.tabs);
        // Order matters: tab i must carry the i-th title, in a custom view that holds both a title
        // and an icon.
        int[] titles = {R.string.title_fragment_track, R.string.title_fragment_vehicles,
                R.string.title_fragment_alerts, R.string.title_fragment_profile};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            assertEquals(main.getString(titles[i]), ((TextView) tab.findViewById(R.id.tab_title)).getText().toString());
            assertNotNull(((ImageView) tab.findViewById(R.id.tab_icon)).getDrawable());
        }
        // Name, mobile, gender and country of seven fields.
        TextView badge = main.findViewById(R.id.tUserProgress);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // 4 of 7 fields is about 57.1%, shown as the whole percent "57%".
        assertEquals("57%", badge.getText().toString());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel "cnid" must exist and play the raw beep resource through an android.resource URI
        // built from the package name and the resource id.
        assertEquals(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + app.getPackageName() + "/" + R.raw.beep),
                notifications.getNotificationChannel("cnid").getSound());

        // Following the renewal link must start VehicleSubscriptionActivity; intents started for
        // anything else are skipped.
        nextStarted(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(VehicleSubscriptionActivity.class.getName()));
    }

    @Test
    public void pushLaunchHandsOnVehicleAndOpensWebviewOnce() throws Exception {
        server.signIn(app, "aina@example.com", "secret123");
        String url = server.url + "news/1";
        Intent push = new Intent(app, SplashScreenActivity.class)
                .putExtra("vehicle", "102").putExtra("type", "webview").putExtra("webview_url", url);
        Robolectric.buildActivity(SplashScreenActivity.class, push).setup();
        // The first start that names a component must be MainActivity, with the vehicle id passed
        // on under "vehicles_id".
        Intent next = nextStarted(intent -> intent.getComponent() != null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("vehicles_id"));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // MainActivity opens the page with ACTION_VIEW and stores the pushed vehicle as the
        // current one.
        assertEquals(url, nextStarted(intent -> Intent.ACTION_VIEW.equals(intent.getAction())).getDataString());
        assertEquals("102", Storage.restoreString(app, "current_vehicles_id", null));

        // Pausing and resuming must not open the page again: every remaining started intent is
        // drained, and none may be a VIEW.
        main.pause().resume();
        Intent again;
        while ((again = shadowOf(app).getNextStartedActivity()) != null) {
            assertTrue(!Intent.ACTION_VIEW.equals(again.getAction()));
        }
    }

    @Test
    public void logoutFromProfileTabClearsSessionAndShowsSignIn() throws Exception {
        server.signIn(app, "aina@example.com", "secret123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The alerts tab signs in to Firebase with the server's custom token.
        StubServer.waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        // Four vehicles are in the local table before logout, so the zero after it shows the table
        // was emptied rather than never filled.
        assertEquals(4, VehicleDataSource.getVehicleList().size());

        Toolbar toolbar = null;
        // The profile fragment is found by type. If none is attached, toolbar stays null and the
        // performIdentifierAction call throws.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                toolbar = fragment.getView().findViewById(R.id.toolbar);
            }
        }
        // Fires the logout menu item directly, as a tap on it would.
        toolbar.getMenu().performIdentifierAction(R.id.action_logout, 0);

        nextStarted(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(LoginActivity.class.getName()));
        // After logout, LoginActivity has started and this activity is finishing; the token, the
        // vehicle table and the Firebase user are all cleared.
        assertTrue(main.isFinishing());
        assertNull(Storage.restoreString(app, "user_token", null));
        assertEquals(0, VehicleDataSource.getVehicleList().size());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void vehiclesTabAfterRotationReloadsTheRestoredList() throws Exception {
        server.signIn(app, "aina@example.com", "secret123");
        // Offline from here, so no late answer of the map's vehicle request stores the old plate again.
        server.stop();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate destroys and rebuilds the activity as a rotation does, so the fragments come
        // back from saved state and the tab found below is the restored one.
        controller.recreate();
        MainActivity main = controller.get();
        VehiclesFragment tab = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VehiclesFragment) {
                tab = (VehiclesFragment) fragment;
            }
        }
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // Runs posted main-looper work over one second of virtual time, so the restored list can
        // bind its rows.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        StubServer.waitFor(() -> Views.rowShowing(list, R.id.text_view_plate, "VBA 5678") != null);

        // A plate stored while another tab is shown is in the list once the vehicles tab is selected.
        Device stored = VehicleDataSource.getVehicle("102");
        // Changed only in the local table; the server is already stopped, so nothing overwrites
        // it.
        stored.setVehicleNumber("VBA 5679");
        VehicleDataSource.update(stored);
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Checked once after idling: selecting the tab must make it read the table again.
        assertNotNull(Views.rowShowing(list, R.id.text_view_plate, "VBA 5679"));
    }

    /** Waits for a started activity that matches, passing over others (such as permission requests). */
    private Intent nextStarted(Predicate<Intent> wanted) throws Exception {
        // A one-element array lets the lambda hand the match out, since a lambda cannot assign a
        // local variable.
        Intent[] found = new Intent[1];
        StubServer.waitFor(() -> {
            Intent intent;
            // Non-matching intents are consumed and lost. The loop stops at the first match, so
            // later intents stay queued for the next call.
            while (found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (wanted.test(intent)) {
                    found[0] = intent;
                }
            }
            // Returning false lets waitFor poll again and pick up intents started in the meantime.
            return found[0] != null;
        });
        return found[0];
    }
}
