/*
 * Receives Firebase Cloud Messaging events. New registration tokens are saved to local storage,
 * and incoming messages may be shown as system notifications. A message's data payload sets the
 * type and url fields, and its notification payload then triggers showNotification, which reads
 * those fields, so the data step must run first. Only messages of type webview produce a
 * notification; tapping it opens the splash screen with the page url.
 */
package com.alvirix.apps.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.SplashScreenActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlvirixFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    /**
     * type and url live on the service instance, so a message with no data payload keeps the
     * values left by the previous message.
     */
    private String url;
    private String type;

    /**
     * Only saves the token under fcm_token. AlertService writes the same key, so whichever writes
     * last is kept.
     */
    private void sendRegistrationToServer(String token) {
        Storage.storeString(this, token, "fcm_token", null);
    }

    @Override
    public void onNewToken(String token) {
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message Data: " + remoteMessage.getData());
            Log.d(TAG, "Message Alert: " + remoteMessage.getData().get("alert"));
            // A missing key yields null, and showNotification then shows nothing for a missing
            // type.
            type = remoteMessage.getData().get("type");
            url = remoteMessage.getData().get("webview_url");
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d(TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            // Data-only messages have no notification payload and are never displayed. This call
            // runs after type and url were set above.
            showNotification(remoteMessage.getNotification());
        }
    }

    private void showAlert(RemoteMessage.Notification notification) {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = Uri.parse("android.resource://" + this.getPackageName() + "/raw/beep");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_place_white_24dp)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(getApplicationContext().getResources().getColor(R.color.colorPrimary))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(0, builder.build());
    }

    private void showNotification(RemoteMessage.Notification notification) {
        // Any other type, including a missing one, shows nothing.
        if (type != null && type.equals("webview")) {

            // The splash screen receives the type and the page url as extras.
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and finishes the
            // activities above it.
            Intent i = new Intent(this, SplashScreenActivity.class);
            i.putExtra("type", type);
            i.putExtra("webview_url", url);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once. The notification's id is its
            // request code, so each notification keeps its own page; FLAG_UPDATE_CURRENT gives a
            // notification that replaces another in the same second the newer page.
            int id = this.createID();
            PendingIntent pendingIntent = PendingIntent.getActivity(this, id, i,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The sound comes from the beep raw resource, addressed by its resource id.
            Uri defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.beep);

            // The message's channel id may be null; below Oreo the channel is ignored anyway.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notification.getChannelId())
                    .setSmallIcon(R.drawable.ic_place_white_24dp)
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setColor(getApplicationContext().getResources().getColor(R.color.colorPrimary))
                    .setContentIntent(pendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = getSystemService(NotificationManager.class);

                // Keeps the message's channel only if that channel already exists on the device;
                // otherwise it falls back to the app's own cnid channel.
                String channelId = null; // Create a channel for Oreo and higher devices
                if (notification.getChannelId() != null) {
                    if (notificationManager.getNotificationChannel(notification.getChannelId()) != null) {
                        channelId = notificationManager.getNotificationChannel(notification.getChannelId()).getId();
                    }
                }

                if (channelId == null) {
                    String appName = getString(R.string.app_name);
                    String channelName = "Alert";
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    // Recreating a channel whose id already exists does not change its importance
                    // or sound, so these settings take effect only the first time.
                    NotificationChannel notificationChannel = new NotificationChannel("cnid", channelName, importance);
                    notificationChannel.setDescription(appName);
                    notificationChannel.enableLights(true);
                    notificationChannel.enableVibration(true);
                    AudioAttributes attributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();

                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        notificationChannel.setSound(soundUri, attributes);
                    }

                    // From Oreo on, the channel decides the sound, so the beep set on the builder
                    // is not played on the cnid channel.
                    builder.setSound(soundUri);
                    builder.setChannelId("cnid");
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The id is also the PendingIntent's request code, and a later notification with the
            // same id replaces the one shown.
            notificationManager.notify(id, builder.build());
        }

    }

    /**
     * Builds an id from day of month, hour, minute and second. On the 7th at 14:05:09 the text is
     * 07140509, which parses as 7140509. The largest value, 31235959, fits in an int; ids repeat
     * each month and within the same second.
     */
    public int createID() {
        Date now = new Date();
        return Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
    }

}
