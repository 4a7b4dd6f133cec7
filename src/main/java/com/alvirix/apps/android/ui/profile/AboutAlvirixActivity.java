/*
 * Shows an about screen with a map marker, a tappable contact email and phone number, and a
 * feedback button. Feedback first needs permission to write external storage. Once that is
 * granted, either on the tap or later in onRequestPermissionsResult, setFeedback has
 * generateAppLog write a text report under Constant.ALVIRIX_PATH and then offers that file as an
 * email attachment through a chooser. The report covers device, user, vehicle, notification topic
 * and stored log data. Topic lines come from getSubscribedTopics or getSubscribedTopicsSingleUser,
 * depending on how many vehicles are stored, and both turn setting names into channel strings
 * through getChannel.
 */
package com.alvirix.apps.android.ui.profile;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.database.Data;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.ProfileDataSource;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Alerts;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.NotificationSettings;
import com.alvirix.apps.android.model.Profile;
import com.alvirix.apps.android.model.VehicleSettings;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.utilities.Constant;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.Utils;
import com.alvirix.apps.android.utilities.logger.LocalLog;
import com.alvirix.apps.android.utilities.logger.LogDataSource;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class AboutAlvirixActivity extends BaseActivity {

    private static final String TAG = AboutAlvirixActivity.class.getSimpleName();

    /**
     * Root layout, used here only as the anchor for the snackbar shown when storage permission is
     * refused.
     */
    private RelativeLayout view;
    private TextView tvContactEmail, tvOfficeTel, tvVersion;
    private Button btnFeedback;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * resume the feedback flow.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_alvirix);
        super.initToolbar(getString(R.string.title_activity_about_alvirix));
        super.navigationToolbar();

        Utils.analytics(this, "view_About");

        initUI();
        setGoogleMap();
    }

    private void initUI() {
        view = findViewById(R.id.view);
        tvContactEmail = findViewById(R.id.tv_contact_email);
        tvOfficeTel = findViewById(R.id.tv_office);
        tvVersion = findViewById(R.id.tv_version);

        tvVersion.setText("App Version: Android v" + "2.5.3");

        btnFeedback = findViewById(R.id.button_feedback);
        btnFeedback.setOnClickListener(v -> {
            // The permission check runs on every tap, so the system dialog is offered until access
            // is granted. After a grant, the flow continues in onRequestPermissionsResult rather
            // than in this listener.
            int permission = ActivityCompat.checkSelfPermission(AboutAlvirixActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
            } else {
                setFeedback();
            }
        });
        tvContactEmail.setOnClickListener(v -> sendEmail());
        tvOfficeTel.setOnClickListener(v -> call());
    }

    private void setGoogleMap() {
        super.initGoogleMap();
        // getMapAsync hands over the map later through the callback, so the marker and camera are
        // set only once the map is ready. mapFragment is an inherited field, used here after
        // initGoogleMap.
        mapFragment.getMapAsync(mMap -> {
            // Add a marker at the office and move the camera
            LatLng latLng = new LatLng(3.1619086,101.6178434);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(17).build();
            mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.splash_marker)));
            // moveCamera applies the zoom 17 position at once, with no animation.
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        });
    }

    private void setFeedback() {
        Profile profile = ProfileDataSource.get();
        // The report name is built from the profile id: for example, id 42 makes the name end in
        // _user_42.txt. generateAppLog writes that name, and the same name is resolved again below
        // for the attachment.
        String path = "";
        if (profile != null)
            path = "alvirix_Android_user_" + profile.getId() + ".txt";

        generateAppLog(path);
        File file = new File(Constant.ALVIRIX_PATH, path);
        Uri attachment = Uri.fromFile(file);
        // From API 24 a file:// URI leaving the app throws FileUriExposedException unless the VM
        // policy leaves that check off.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The mailto selector limits the chooser to email apps, while the ACTION_SEND intent it is
        // attached to still carries the file stream.
        Intent mailtoIntent = new Intent(Intent.ACTION_SENDTO);
        mailtoIntent.setData(Uri.parse("mailto:"));

        Intent sendEmail = new Intent(Intent.ACTION_SEND);
        sendEmail.setSelector(mailtoIntent);
        // The feedback address goes in CC and the contact address in To.
        sendEmail.putExtra(Intent.EXTRA_CC, new String[]{getString(R.string.settings_feedback_email)});
        sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.settings_contact_email_value)});
        sendEmail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_feedback_subject) + " v2.5.3");
        sendEmail.putExtra(Intent.EXTRA_STREAM, attachment);

        // The catch turns the lack of any handling app into a short toast instead of a crash.
        try {
            startActivity(Intent.createChooser(sendEmail, getString(R.string.settings_send_feedback)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(AboutAlvirixActivity.this, R.string.error_no_email_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendEmail() {
        Intent sendEmail = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser toward email apps. Only the recipient is
        // filled in, with no subject, body or attachment.
        sendEmail.setType("message/rfc822");
        sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{ getString(R.string.settings_contact_email_value) });

        try {
            startActivity(Intent.createChooser(sendEmail, getString(R.string.settings_send_feedback)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(AboutAlvirixActivity.this, R.string.error_no_email_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void call() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The number dialed is whatever text the office TextView shows. ACTION_DIAL only opens the
        // dialer with it, so no call permission is involved.
        intent.setData(Uri.parse("tel:" + tvOfficeTel.getText()));
        startActivity(intent);
    }

    /**
     * Generate log file to store details such subscribed topics.
     */
    private void generateAppLog(String path) {
        // Any IOException, such as the file failing to open, is printed and swallowed here, so
        // setFeedback still goes on to attach the path.
        try {
            File directory = new File(Constant.ALVIRIX_PATH);
            // mkdirs also creates missing parent folders. Its result is ignored, so a failure
            // shows up only when the PrintWriter opens the file.
            if (!directory.exists()) {
                //noinspection ResultOfMethodCallIgnored
                directory.mkdirs();
            }

            File file = new File(directory, path);
            // A PrintWriter on a File truncates an earlier report of the same name, so each
            // feedback starts from a fresh file.
            PrintWriter print = new PrintWriter(file);

            writeToPrintWriter(print, "Alvirix App Version: Android v2.5.3");
            writeToPrintWriter(print, "Device: " + Build.MODEL);
            writeToPrintWriter(print, "Android Version: " + Build.VERSION.RELEASE);
            print.append(System.getProperty("line.separator"));

            Profile profile = ProfileDataSource.get();
            writeToPrintWriter(print, "User ID: " + profile.getId());
            writeToPrintWriter(print, "User Email: " + profile.getEmail());

            writeToPrintWriter(print, "Push Notification registered: " + Storage.restoreBoolean(this, "fcm_subscribe", null));

            boolean isPermissionEnable = NotificationManagerCompat.from(this).areNotificationsEnabled();
            writeToPrintWriter(print, "Notification permission enabled: " + isPermissionEnable);
            print.append(System.getProperty("line.separator"));
            writeToPrintWriter(print, "Firebase token: " + FirebaseInstanceId.getInstance().getToken());
            print.append(System.getProperty("line.separator"));
            writeToPrintWriter(print, "----------------------------------");
            writeToPrintWriter(print, "Vehicle last location info:");
            List<Device> devices = VehicleDataSource.getVehicleList();
            if (devices != null) {
                for (Device device : devices) {
                    // The inner try keeps one vehicle from ending the whole report when formatting
                    // its current position or time throws. That vehicle's line is written with
                    // null time and coordinates instead.
                    try {
                        writeToPrintWriter(print, device.getVehicleNumber() + " (" + device.getId() + ")" + ", time: " + DateFormatter.getDateUTC(device.getCurrent().getTrackedAt()) + ", coord: (" + device.getCurrent().getLatitude() + ", " + device.getCurrent().getLongitude() + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                        writeToPrintWriter(print, device.getVehicleNumber() + " (" + device.getId() + ")" + ", time: " + null + ", coord: (" + null + " , " + null + ")");
                    }
                }
            }

            List<Alerts> alerts = Data.restoreAlerts(this);
            // Only the first stored alert is reported, labelled as the last activity. A null or
            // empty list writes nothing here.
            if (alerts != null && alerts.size() > 0)
                writeToPrintWriter(print, "Last activity: " + alerts.get(0).getAlerts() + ", time: " + DateFormatter.getDateUTC(alerts.get(0).getTimestamp()));

            print.append(System.getProperty("line.separator"));
            writeToPrintWriter(print, "----------------------------------");
            writeToPrintWriter(print, "Subscribed topics:");

            // The mode defaults to production and becomes dev only when the stored app_mode equals
            // one specific server address. The chosen word prefixes every topic name written
            // below.
            String appMode = "production";
            String mode = Storage.restoreString(this, "app_mode", null);
            if ("https://carbon.api.example/".equals(mode)) appMode = "dev";

            // With more than one vehicle, one block is written per setting name, joined by
            // newlines. With exactly one vehicle, that vehicle's notification settings are used. A
            // null or empty list writes nothing under the heading.
            if (devices != null && devices.size() > 1) {
                String tripStartSettings = getSubscribedTopics(appMode, "When Trip Starts");
                String checkpointSettings = getSubscribedTopics(appMode, "Checkpoint");
                String areaSettings = getSubscribedTopics(appMode, "Area");
                String harshAccSettings = getSubscribedTopics(appMode, "Harsh Acceleration");
                String harshBrakeSettings = getSubscribedTopics(appMode, "Harsh Braking");
                String harshCorneringSettings = getSubscribedTopics(appMode, "Harsh Cornering");
                String batteryCutoffSettings = getSubscribedTopics(appMode, "Battery Cutoff");
                String driveMarkSettings = getSubscribedTopics(appMode, "DriveMark");
                String fuelLowSettings = getSubscribedTopics(appMode, "Fuel Low");

                writeToPrintWriter(print, tripStartSettings + "\n" + checkpointSettings + "\n" + areaSettings + "\n" + harshAccSettings + "\n" + harshBrakeSettings + "\n" + harshCorneringSettings + "\n" + batteryCutoffSettings + "\n" + driveMarkSettings + "\n" + fuelLowSettings + "\n");
            } else if (devices != null && !devices.isEmpty()) {
                String otherSettings = getSubscribedTopicsSingleUser(appMode, devices.get(0).getId());
                writeToPrintWriter(print, otherSettings);
            }

            writeToPrintWriter(print, "------------------App Logs-------------------");

            // get all logs from Log table
            ArrayList<LocalLog> logs = LogDataSource.all();
            // Each stored log entry becomes one line: timestamp, level and tag in brackets, then
            // the message. An empty table writes a single placeholder line.
            if (logs.size() > 0) {
                for (LocalLog log: logs) {
                    writeToPrintWriter(print, "[" + log.getCreatedAt() + "] [" + log.getLevel() + "] [" + log.getTag() + "] " + log.getMessage());
                }
            } else {
                writeToPrintWriter(print, "No logs.");
            }
            print.flush();
            // Closing releases the file, so the mail app reads a finished report.
            print.close();

            Log.d("App log", "created");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Display subscribed topics in multiple user mode.
     *
     * @param appMode app state mode either production or dev.
     * @param settingName subscription setting.
     * @return subscribed topics.
     */
    private String getSubscribedTopics(String appMode, String settingName) {
        // The first entry of the restored list is removed before the loop, so only later entries
        // can produce topics. For example, appMode dev with a selected entry of id 7 under
        // Checkpoint adds dev_device_7_checkpoint and a newline.
        List<VehicleSettings> settings = Data.restoreSettings(this, settingName);
        String result = "";
        if (settings != null) {
            settings.remove(0);
            for (VehicleSettings setting: settings) {
                if (setting.isSelected()) {
                    result = result + appMode + "_device_" + setting.getId() + "_" + getChannel(settingName) + "\n";
                }
            }
        }

        return result;
    }

    /**
     * Display subscribed topics in single user mode.
     *
     * @param appMode app state mode either production or dev.
     * @param deviceId vehicle's ID.
     * @return subscribed topics.
     */
    private String getSubscribedTopicsSingleUser(String appMode, String deviceId) {
        // Unlike the multi-vehicle form, every setting in the three groups is listed with no
        // isSelected check, and all use the given device id. For example, production, id 12 and
        // Harsh Braking give production_device_12_harsh-brake.
        List<NotificationSettings> movementSettings = Data.restoreNotificationSettings(this, "Movement");
        String result = "";
        if (movementSettings != null) {
            for (NotificationSettings setting: movementSettings) {
                result = result + appMode + "_device_" + deviceId + "_" + getChannel(setting.getName()) + "\n";
            }
        }

        // for Harsh Driving topics
        List<NotificationSettings> harshDrivingSettings = Data.restoreNotificationSettings(this, "Harsh Driving");
        if (harshDrivingSettings != null) {
            for (NotificationSettings setting: harshDrivingSettings) {
                result = result + appMode + "_device_" + deviceId + "_" + getChannel(setting.getName()) + "\n";
            }
        }

        // for other topics
        List<NotificationSettings> otherSettings = Data.restoreNotificationSettings(this, "Others");
        if (otherSettings != null) {
            for (NotificationSettings setting: otherSettings) {
                result = result + appMode + "_device_" + deviceId + "_" + getChannel(setting.getName()) + "\n";
            }
        }
        return result;
    }

    private static void writeToPrintWriter(PrintWriter printWriter, String log) {
        // Each call ends with the platform line separator. Strings passed in keep any \n breaks of
        // their own, as the joined topic blocks do.
        printWriter.write(log);
        printWriter.append(System.getProperty("line.separator"));
    }

    private String getChannel(String settingName) {
        String channel = "";
        // A name not matched here, including one with different case, leaves the channel empty, so
        // the topic ends in a bare underscore.
        switch (settingName) {
            case "When Trip Starts":
                channel = "trip-start";
                break;
            case "Checkpoint":
                channel = "checkpoint";
                break;
            case "Area":
                channel = "area";
                break;
            case "Harsh Acceleration":
                channel = "harsh-accelerate";
                break;
            case "Harsh Braking":
                channel = "harsh-brake";
                break;
            case "Harsh Cornering":
                channel = "harsh-corner";
                break;
            case "Battery Cutoff":
                channel = "battery-cutoff";
                break;
            case "DriveMark":
                channel = "trip-score";
                break;
            case "Fuel Low":
                channel = "fuel-low";
                break;
        }

        return channel;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request code is handled. A grant resumes setFeedback directly. A
        // refusal, or empty results from a cancelled dialog, shows a snackbar on the root layout.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setFeedback();
                } else {
                    showSnackbar(view, getString(R.string.permission_send_feedback));
                }
            }
        }
    }

}
