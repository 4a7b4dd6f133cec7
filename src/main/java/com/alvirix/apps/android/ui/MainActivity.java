/*
 * Hosts the main screen, a four-tab pager with track, vehicles, alerts and profile pages, and a
 * TabLayout linked to it that shows a custom icon-and-title view for each tab. onCreate tags crash
 * reports with the stored profile and fetches the messaging token when none is cached. It also
 * asks for storage permission, registers the alert notification channel and checks the launch
 * intent for a dynamic link that opens the subscription renewal screen. Each onResume opens any
 * webview push notification left in storage. Results from started activities go to a shared event
 * bus before this class reacts to a few request codes.
 */
package com.alvirix.apps.android.ui;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.ProfileDataSource;
import com.alvirix.apps.android.model.NotificationSettings;
import com.alvirix.apps.android.model.Profile;
import com.alvirix.apps.android.model.PushNotification;
import com.alvirix.apps.android.ui.alerts.AlertsFragment;
import com.alvirix.apps.android.ui.profile.ProfileFragment;
import com.alvirix.apps.android.ui.subscription.VehicleSubscriptionActivity;
import com.alvirix.apps.android.ui.track.TrackFragment;
import com.alvirix.apps.android.ui.vehicles.fragment.VehiclesFragment;
import com.alvirix.apps.android.utilities.ActivityResultBus;
import com.alvirix.apps.android.utilities.ActivityResultEvent;
import com.alvirix.apps.android.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Holds the "vehicles_id" extra of the launching intent when one was passed; otherwise it
     * stays null.
     */
    public String currentID ;
    NotificationManager notificationManager;
    /**
     * Filled by createNotificationChannels; its first entry supplies the id and name of the
     * channel registered with the system.
     */
    List<NotificationSettings> notifications = new ArrayList<>();
    /**
     * Request code for the storage permission; onActivityResult restarts this activity when a
     * result arrives with this code.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION = 220;
    /**
     * Request code for the overlay settings screen; returning from it without the permission ends
     * this activity.
     */
    private static final int DRAW_OVER_OTHER_APP_PERMISSION = 123;
    /**
     * One vehicles page instance shared by the pager adapter (position 1) and the page-change
     * listener, so both act on the same object.
     */
    private Fragment vehicleFragment;
    /**
     * Shows the profile completion text; hidden once it reads "100%".
     */
    private TextView tvProfileProgress;
    /**
     * Static copy of the package name, reassigned on every onCreate.
     */
    public static String PACKAGE_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so a crash while inflating the layout is already tagged with
        // the profile.
        setCrashlytics();
        setContentView(R.layout.activity_main);

        // The screen stays on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PACKAGE_NAME = getPackageName();

        // The messaging token is fetched only when nothing is cached under "fcm_token". The
        // success callback stores it under that key, so later launches take the first branch. A
        // failed fetch stores nothing, so the next onCreate tries again.
        String token = Storage.restoreString(this, "fcm_token", null);
        if (token != null) {
            Log.d("Firebase token", "Stored token found");
        } else {
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String token) {
                            // Stores through the application context, because the callback can
                            // arrive after this activity has gone.
                            Storage.storeString(getApplicationContext(), token, "fcm_token", null);
                        }
                    });
        }

        String vehicle_id = getIntent().getStringExtra("vehicles_id");
        if(vehicle_id!=null){
            currentID = vehicle_id;
        }

        // After a recreation the pager restores its pages from the fragment manager under its own
        // tag and does not ask getItem again, so the vehicles page restored there is the one kept.
        vehicleFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":1");
        // On a first start there is no tagged fragment yet, so a new vehicles page is made with
        // argument 1, its tab position.
        if (vehicleFragment == null) vehicleFragment = VehiclesFragment.newInstance(1);

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        if (viewPager != null) {
            viewPager.setAdapter(mSectionsPagerAdapter);
            // With four pages, a limit of 3 keeps every page alive once created, because no page
            // is more than three positions from another.
            viewPager.setOffscreenPageLimit(3);
        }

        tabLayout = findViewById(R.id.tabs);
        if (tabLayout != null) {
            // setupWithViewPager builds one tab per adapter page, titled from getPageTitle.
            // setIcon then replaces each tab's view and expects exactly four tabs to exist.
            tabLayout.setupWithViewPager(viewPager);
            setIcon();
        }

        // Selecting tab 1 calls the shared vehicles fragment's onResume directly. Because all
        // pages stay alive, a tab switch alone would not resume it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    if (vehicleFragment != null) {
                        vehicleFragment.onResume();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tvProfileProgress = findViewById(R.id.tUserProgress);
        setProgress();
        // The check returns false below Android M, but the request method does nothing there, so
        // only M and later actually ask.
        boolean check = checkPermissionForReadExternalStorage();
        if (!check) requestPermissionForReadExternalStorage();

        createNotificationChannels();

        // Reads a dynamic link attached to the launch intent; a URL containing "renewal" anywhere
        // opens the subscription screen on top. A null result means no link was attached, and
        // failures are ignored. Passing this activity scopes both listeners to it, so they are
        // dropped once it stops.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            String url = deepLink.toString();
                            if (url.contains("renewal")) {
                                Intent intent = new Intent(getApplicationContext(), VehicleSubscriptionActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
    }

    /**
     * Builds one high-importance alert channel with lights, vibration and the bundled beep played
     * with alarm usage, and registers it only on Android O and later, where channels exist.
     * Creating a channel again with the same id does not change the sound or vibration it already
     * has.
     */
    private void createNotificationChannels() {
        // Initialize notification manager
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Alert sound bundled as a raw resource
        Uri sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + getApplicationContext().getPackageName() + "/" + R.raw.beep);
        // Stays null below Lollipop; it is only read inside the Android O branch, where it is
        // always set.
        AudioAttributes audioAttribute = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioAttribute = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
        }
        // Create notification channels
        notifications.add(new NotificationSettings("Alert", "Alert", "cnid", null));

        // Create Android O notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Index 0 reads back the entry added just above.
            NotificationChannel channel = new NotificationChannel(
                    notifications.get(0).getChannel(),
                    notifications.get(0).getName(),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(true);
            // The values alternate wait and vibrate times in milliseconds, starting with a 100 ms
            // wait; the whole pattern lasts 2800 ms.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            // Register notification channel
            if (Build.VERSION.SDK_INT >= 21)
                channel.setSound(sound, audioAttribute);
            // getSystemService can return null, so registration is skipped in that case rather
            // than throwing.
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Shows the runtime request for write storage on Android M and later. Earlier versions grant
     * permissions at install, so nothing is asked there.
     */
    public void requestPermissionForReadExternalStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION);
        }
    }

    /**
     * True only on Android M or later with read storage granted; older versions always get false.
     */
    public boolean checkPermissionForReadExternalStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Opens the system overlay settings for this package when drawing over other apps is not yet
     * allowed. The outcome returns to onActivityResult under DRAW_OVER_OTHER_APP_PERMISSION.
     */
    private void askForSystemOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(MainActivity.this)) {
                //If the draw over permission is not available open the settings screen
                //to grant the permission.
                final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, DRAW_OVER_OTHER_APP_PERMISSION);
            }
        }
    }

    private void setCrashlytics() {
        // With no stored profile, tagging is skipped; otherwise the profile id is used both as the
        // user id and as the "ID" key.
        Profile profile = ProfileDataSource.get();
        if (profile != null) {
            FirebaseCrashlytics.getInstance().setUserId(profile.getId());
            FirebaseCrashlytics.getInstance().setCustomKey("ID", profile.getId());
            FirebaseCrashlytics.getInstance().setCustomKey("Name", profile.getFullName());
            FirebaseCrashlytics.getInstance().setCustomKey("Email", profile.getEmail());
        }
    }

    /**
     * getTabAt returns null for a missing index, so the adapter's count of 4 must stay in step
     * with the four indices set here.
     */
    private void setIcon() {
        tabLayout.getTabAt(0).setCustomView(setTabItem(getString(R.string.title_fragment_track), R.drawable.menu_track_active));
        tabLayout.getTabAt(1).setCustomView(setTabItem(getString(R.string.title_fragment_vehicles), R.drawable.menu_vehicles_active));
        tabLayout.getTabAt(2).setCustomView(setTabItem(getString(R.string.title_fragment_alerts), R.drawable.menu_alerts_black));
        tabLayout.getTabAt(3).setCustomView(setTabItem(getString(R.string.title_fragment_profile), R.drawable.menu_profile_black));
    }

    private void setProgress() {
        // Utils.profileProgress returns a percentage string. Only the exact text "100%" hides the
        // label; any other value, e.g. "60%", is shown as it is.
        String progress = Utils.profileProgress(MainActivity.this);

        if (progress.equals("100%")) {
            tvProfileProgress.setVisibility(View.GONE);
        } else {
            tvProfileProgress.setVisibility(View.VISIBLE);
            tvProfileProgress.setText(progress);
        }
    }

    /**
     * Consumes the notification that the splash screen saved. A "webview" type opens its URL in a
     * Custom Tab, and the stored item is then cleared whatever its type, so each notification is
     * handled once.
     */
    private void checkForPushNotification() {
        PushNotification pushNotification = (PushNotification) Storage.restoreObject(this, PushNotification.class, "push_notification");

        if (pushNotification != null) {
            if (pushNotification.getType() != null && pushNotification.getType().equals("webview")) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // Adds the default share item to the tab's menu and shows the page title in its
                // toolbar.
                builder.addDefaultShareMenuItem();
                builder.setShowTitle(true);
                CustomTabsIntent customTabsIntent = builder.build();

                customTabsIntent.launchUrl(this, Uri.parse(pushNotification.getUrl()));
            }

            Storage.clearStorageItem(this, "push_notification", null);
        }
    }

    private View setTabItem(String title, int drawable) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the TabLayout attaches the view itself; as a result,
        // the layout params of the XML root are not applied.
        View v = inflater.inflate(R.layout.custom_tab, null);
        TextView txtTitle = v.findViewById(R.id.tab_title);
        txtTitle.setText(title);
        ImageView imgIcon = v.findViewById(R.id.tab_icon);
        imgIcon.setImageDrawable(getResources().getDrawable(drawable));
        return v;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a notification stored while this screen was in the background
        // is handled on return.
        checkForPushNotification();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final ActivityResultEvent rxActivityResult = new ActivityResultEvent(requestCode, resultCode, data);
        // Every result is posted to the shared bus queue, whatever its code, before this activity
        // checks its own codes below.
        ActivityResultBus.getInstance().postQueue(rxActivityResult);

        // A result for request code 4 recomputes the profile progress label.
        if (requestCode == 4) {
            setProgress();
        }

        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION) {
            // Restarts this screen by launching its own intent again and finishing the current
            // instance.
            startActivity(getIntent());
            finish();
        }

        if (requestCode == DRAW_OVER_OTHER_APP_PERMISSION) {
            //Check if the permission is granted or not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                errorToast();
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void errorToast() {
        Toast.makeText(this, "Draw over other app permission not available. Can't start the application without the permission.", Toast.LENGTH_LONG).show();
    }

    /**
     * Maps the four tab positions to pages. FragmentPagerAdapter calls getItem only when the
     * fragment manager holds no fragment for that position, so the analytics events fire when a
     * page is created, not each time it is shown.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        private SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    Utils.analytics(MainActivity.this, "view_Main_Map");
                    return TrackFragment.newInstance(position);
                case 1:
                    // Returns the activity's shared instance instead of a new one, so the
                    // page-change listener resumes the object the pager actually shows.
                    return vehicleFragment;
                case 2:
                    Utils.analytics(MainActivity.this, "view_Activity");
                    return AlertsFragment.newInstance(position);
                case 3:
                    return ProfileFragment.newInstance(position);
                default:
                    return null;
            }
        }

        /**
         * Must match the cases in getItem and getPageTitle and the tabs filled by setIcon; any
         * extra position would return null from them.
         */
        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // setupWithViewPager reads these titles before setIcon replaces each tab with its own
            // view.
            switch (position) {
                case 0:
                    return getString(R.string.title_fragment_track);
                case 1:
                    return getString(R.string.title_fragment_vehicles);
                case 2:
                    return getString(R.string.title_fragment_alerts);
                case 3:
                    return getString(R.string.title_fragment_profile);
            }
            return null;
        }
    }
}
