/*
 * Covers two paths: the notification settings screens, which after sign-in subscribe and
 * unsubscribe Firebase Messaging topics named mode prefix, device id and alert channel, and the
 * messaging service, which stores new tokens and turns incoming push messages into notifications.
 * Topic changes are checked by polling the messaging client's stored topic set until it holds or
 * lacks a name. Push tests build RemoteMessages themselves, pass them straight to the service and
 * inspect what the shadow NotificationManager shows; they never sign in.
 */
package com.alvirix.apps.android.alerts;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.StubServer;
import com.alvirix.apps.android.Views;
import com.alvirix.apps.android.database.Data;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.NotificationSettings;
import com.alvirix.apps.android.model.VehicleSettings;
import com.alvirix.apps.android.service.AlvirixFirebaseMessagingService;
import com.alvirix.apps.android.ui.SplashScreenActivity;
import com.alvirix.apps.android.ui.alerts.NotificationDetailsActivity;
import com.alvirix.apps.android.ui.alerts.NotificationSettingsActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 notification settings per alert type and vehicle; J21 push messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Only the settings tests sign in, choosing their own user; the push tests need no
        // account.
        server = new StubServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The topics the messaging client holds subscriptions to, kept in its preferences. */
    private void awaitTopic(String topic, boolean subscribed) throws Exception {
        // Polls the "topics" set the messaging client keeps in its preferences until membership
        // matches subscribed, so the same check serves subscribing and unsubscribing.
        StubServer.waitFor(() -> app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
                .getStringSet("topics", new HashSet<>()).contains(topic) == subscribed);
    }

    private static View row(RecyclerView list, String name) {
        // The row whose tv_alerts text equals name, or null if none shows it.
        return Views.rowShowing(list, R.id.tv_alerts, name);
    }

    @Test
    public void typeDetailsToggleOneVehicleThenAll() throws Exception {
        server.signIn(app, "aina@example.com", "secret123");
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        // Tapping an alert type opens its details screen with the type's channel as an extra.
        row(settings.findViewById(R.id.rv_movement), "When Trip Starts").performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("trip-start", open.getStringExtra("alerts_channel"));

        NotificationDetailsActivity details = Robolectric.buildActivity(NotificationDetailsActivity.class, open).setup().get();
        RecyclerView list = details.findViewById(R.id.recyclerView);
        // The first row of the vehicle list is the "All Vehicles" switch.
        assertEquals("All Vehicles", ((TextView) list.getChildAt(0).findViewById(R.id.tv_alerts)).getText().toString());
        // Tapping one vehicle subscribes only that device: the topic joins the mode prefix, device
        // 102 and the channel, and stored settings mark only vehicle 102 as selected.
        row(list, "VBA 5678").performClick();
        awaitTopic("production_device_102_trip-start", true);
        List<String> selected = new ArrayList<>();
        for (VehicleSettings vehicle : Data.restoreSettings(app, "When Trip Starts")) {
            if (vehicle.isSelected()) selected.add(vehicle.getId());
        }
        assertEquals(Arrays.asList("102"), selected);

        // Tapping "All Vehicles" selects every vehicle; the topic for 104 is awaited as a sign
        // that the other devices have been subscribed too.
        list.getChildAt(0).performClick();
        awaitTopic("production_device_104_trip-start", true);
        for (VehicleSettings vehicle : Data.restoreSettings(app, "When Trip Starts")) {
            assertTrue(vehicle.getName(), vehicle.isSelected());
        }
    }

    @Test
    public void oneVehicleToggleUsesTheModePrefixOfTheStoredBaseUrl() throws Exception {
        server.signIn(app, "hafiz@example.com", "secret456");
        // The stored base URL now gives the prefix "dev", and the client is already subscribed to
        // the dev topic, so the first tap unsubscribes it.
        Storage.storeString(app, "https://dev-api.fleet.example/", "app_mode", null);
        FirebaseMessaging.getInstance().subscribeToTopic("dev_device_104_checkpoint");
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        View checkpoint = row(settings.findViewById(R.id.rv_movement), "Checkpoint");
        checkpoint.performClick();
        awaitTopic("dev_device_104_checkpoint", false);
        // Entry 1 of the stored Movement settings is the Checkpoint type, now switched off.
        assertEquals(Boolean.FALSE, Data.restoreNotificationSettings(app, "Movement").get(1).getSelected());

        // Pointing the app back at the server switches the prefix to "production", so the next tap
        // subscribes the production topic and turns the setting back on.
        server.pointAppAt(app);
        checkpoint.performClick();
        awaitTopic("production_device_104_checkpoint", true);
        NotificationSettings stored = Data.restoreNotificationSettings(app, "Movement").get(1);
        assertEquals("checkpoint", stored.getChannel());
        assertEquals(Boolean.TRUE, stored.getSelected());
    }

    private static RemoteMessage message(String type, boolean notification) {
        // Default web page for pushes that do not name their own.
        return message(type, notification, "http://127.0.0.1/promo");
    }

    private static RemoteMessage message(String type, boolean notification, String url) {
        // Every message carries its type and web page as data entries.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("type", type).addData("webview_url", url);
        if (notification) {
            // The gcm.n.* entries give the message a notification part with title and body;
            // without them the service is expected to show nothing.
            builder.addData("gcm.n.e", "1").addData("gcm.n.title", "Renew now").addData("gcm.n.body", "Your plan ends soon");
        }
        return builder.build();
    }

    @Test
    public void newTokenIsStoredAndWebviewMessageNotifiesOnTheAlertChannel() {
        AlvirixFirebaseMessagingService service = Robolectric.buildService(AlvirixFirebaseMessagingService.class).create().get();
        // Each new messaging token is stored under fcm_token.
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", Storage.restoreString(app, "fcm_token", null));

        service.onMessageReceived(message("webview", true));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // Shown on the "cnid" channel with the push's title.
        assertEquals("cnid", shown.get(0).getChannelId());
        assertEquals("Renew now", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The tap opens SplashScreenActivity with the push's type and web page as extras.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("webview", open.getStringExtra("type"));
        assertEquals("http://127.0.0.1/promo", open.getStringExtra("webview_url"));
    }

    @Test
    public void eachWebPushOpensItsOwnPage() throws Exception {
        AlvirixFirebaseMessagingService service = Robolectric.buildService(AlvirixFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message("webview", true, "http://127.0.0.1/promo"));
        // a notification's id counts seconds: the next push comes a second later
        Thread.sleep(1000);
        service.onMessageReceived(message("webview", true, "http://127.0.0.1/sale"));
        Set<String> opened = new HashSet<>();
        for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            opened.add(shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("webview_url"));
        }
        // Compared as a set because the order of shown notifications is not relied upon.
        assertEquals(new HashSet<>(Arrays.asList("http://127.0.0.1/promo", "http://127.0.0.1/sale")), opened);
    }

    @Test
    public void otherMessagesShowNothing() {
        AlvirixFirebaseMessagingService service = Robolectric.buildService(AlvirixFirebaseMessagingService.class).create().get();
        // A non-webview type, and a webview push without a notification part, both leave the
        // notification list empty.
        service.onMessageReceived(message("trip-start", true));
        service.onMessageReceived(message("webview", false));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }
}
