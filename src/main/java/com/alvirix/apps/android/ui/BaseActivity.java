/*
 * Shared activity plumbing that subclasses build on: they call initToolbar and then
 * navigationToolbar in onCreate, call setMapStyle once a map is ready, and show messages through
 * the snackbar helpers. The toolbar and mapFragment fields are the state these helpers share with
 * subclasses. Logout runs as a chain: logout unsubscribes each stored vehicle's push topics, then
 * finishLogout deletes the Firebase installation on a background thread while it signs out, clears
 * storage and opens the login screen. getProfile takes the same storage-clearing path, without
 * unsubscribing, when the profile request fails with 401 or 429.
 */
package com.alvirix.apps.android.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.repositories.ProfileRepository;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.BaseDataSource;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.Error;
import com.alvirix.apps.android.model.Profile;
import com.alvirix.apps.android.ui.login.LoginActivity;
import com.alvirix.apps.android.utilities.logger.Logger;

import java.util.List;

/**
 * Base for all activities: toolbar, map style, snackbars and logout
 */

public class BaseActivity extends AppCompatActivity {

    /**
     * Set by either initToolbar variant; navigationToolbar and subclasses such as CountryActivity
     * read it, so it stays null until initToolbar has run.
     */
    public Toolbar toolbar;
    /**
     * Filled only by initGoogleMap, from the fragment with id map in the current layout; it is
     * null if that layout has no such fragment.
     */
    protected SupportMapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.init();
    }

    // Initiate toolbar as the support action bar and call it in onCreate()
    public void initToolbar(String title) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        // Only this variant makes the toolbar the action bar, so activity options-menu callbacks
        // apply to it; the two-argument variant leaves the menu on the toolbar itself.
        setSupportActionBar(toolbar);
    }

    //Initiate toolbar with custom menu for each activity and call it in onCreate()
    public void initToolbar(String title, int menu) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        // The menu is inflated straight into the toolbar, so callers reach its items through
        // toolbar.getMenu(), as CountryActivity's search setup does.
        toolbar.inflateMenu(menu);
    }

    //Show navigation function in toolbar
    public void navigationToolbar() {
        // Uses the toolbar field, so initToolbar must be called first or this line throws.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initGoogleMap() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    }

    public void setMapStyle(GoogleMap map) {
        // The stored int is either GoogleMap.MAP_TYPE_HYBRID or a raw style resource id; a zero
        // value means no choice was made.
        int style = Storage.restoreInt(this, "map_style_", null);
        if (style != 0) {
            setStyle(style, map);
        } else {
            // A zero value falls back to the bundled style_fresh JSON style.
            setStyle(R.raw.style_fresh, map);
        }
    }

    private void setStyle(int style, GoogleMap map) {
        // A stored value equal to the hybrid map-type constant selects satellite imagery, where a
        // JSON style does not apply; any other value is treated as a raw resource id.
        if (style == GoogleMap.MAP_TYPE_HYBRID) {
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            try {
                // If the id names no raw resource, the exception is printed and the map keeps the
                // normal type with its default styling.
                map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, style));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    //Show a snackbar with the given message if the view exists
    public static void showSnackbar(View view, String message) {
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }

    public void showSnackbarError(View view, String message) {
        // Unlike showSnackbar there is no null check on the view, so callers must pass an attached
        // view.
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        // The background is tinted with the required_field colour to mark the message as an error.
        snackbarView.setBackgroundColor(getResources().getColor(R.color.required_field));
        snackbar.show();
    }

    /**
     * Only the failure path acts; cached and server profile data are ignored here, so this call
     * works as a session check.
     */
    public void getProfile(final String TAG, final View view) {
        ProfileRepository repo = new ProfileRepository();
        repo.getProfile(this, new RepositoryResponse<Profile>() {
            @Override
            public void onCacheData(Profile response) {

            }

            @Override
            public void onServerData(Profile response) {

            }

            @Override
            public void onFailure(Error error) {
                showSnackbar(view, error.getMessage());
                Logger.e(TAG, "Failed to fetch profile: " + error.getMessageForLog());
                // 401 (unauthorised) and 429 (too many requests) end the session at once; topic
                // unsubscription is skipped on this path.
                if (error.getHttpCode() == 401 || error.getHttpCode() == 429) {
                    logoutWithoutUnsubscribe();
                }
            }
        });
    }

    /**
     * httpStatus is stored on the Error object, but only the message reaches the user.
     */
    public void setResponseError(View view, int httpStatus, String message) {
        Error responseError = new Error();
        responseError.setHttpCode(httpStatus);
        responseError.setMessage(message);
        showSnackbar(view, responseError.getMessage());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so database access must not rely on the data source staying open
        // while the activity is in the background.
        BaseDataSource.close();
    }

    public void logout() {
        // Both callbacks continue to finishLogout, so a failed unsubscribe never blocks logout.
        unsubscribeFCM(new FirebaseUnsubscribe() {
            @Override
            public void onSuccess() {
                Log.d("logout", "unsubscribe success");
                finishLogout();
            }

            @Override
            public void onFailure() {
                Log.d("logout", "unsubscribe failed");
                finishLogout();
            }
        });
    }

    /**
     * Clears local data and goes to the login screen, but leaves Firebase topics and sign-in
     * untouched.
     */
    public void logoutWithoutUnsubscribe() {
        clearStorage();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void finishLogout() {
        // Tasks.await blocks its thread and may not run on the main thread, so the installation
        // delete runs on its own thread.
        Thread userTokenThread = new Thread(() -> {
            try {
                Tasks.await(FirebaseInstallations.getInstance().delete());
                Log.d("logout", "FCM deleteInstanceId success");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("logout", "FCM deleteInstanceId failed");
                // The failure is recorded under alerts_failed so that other code can see the
                // installation was not deleted.
                Storage.storeBoolean(this, true, "alerts_failed", null);
            }
        });
        userTokenThread.start();
        // These steps run at once on the main thread without waiting for the background delete to
        // finish.
        FirebaseAuth.getInstance().signOut();
        clearStorage();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Unsubscribe all vehicle registered in firebase subscription
     */
    private void unsubscribeFCM(FirebaseUnsubscribe firebaseUnsubscribe) {
        List<Device> listVehicles;
        listVehicles = VehicleDataSource.getVehicleList();
        // A null vehicle list counts as failure; an empty list still reports success, with nothing
        // unsubscribed.
        if (listVehicles != null) {
            String apiMode = Storage.restoreString(this, "app_mode", null);
            for (Device vehicle : listVehicles) {
                String environment;
                // The stored app_mode value picks the topic prefix: one fixed base URL maps to
                // dev, and every other value maps to production.
                if (apiMode.equals("https://carbon.api.example/")) {
                    environment = "dev";
                } else {
                    environment = "production";
                }
                // Each vehicle has nine topics named environment_device_id_event; for example
                // vehicle id 12 in production gives production_device_12_trip-start. The calls are
                // started without waiting for their results.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(environment + "_device_" + vehicle.getId() + "_trip-start");
                FirebaseMessaging.getInstance().unsubscribeFromTopic(environment + "_device_" + vehicle.getId() + "_checkpoint");
                FirebaseMessaging.getInstance().unsubscribeFromTopic(environment + "_device_" + vehicle.getId() + "_harsh-accelerate");
                FirebaseMessaging.getInstance().unsubscribeFromTopic(environment + "_device_" + vehicle.getId() + "_harsh-brake");
                FirebaseMessaging.getInstance().unsubscribeFromTopic(environment + "_device_" + vehicle.getId() + "_harsh-corner");
                FirebaseMessaging.getInstance().unsubscribeFromTopic(environment + "_device_" + vehicle.getId() + "_battery-cutoff");
                FirebaseMessaging.getInstance().unsubscribeFromTopic(environment + "_device_" + vehicle.getId() + "_area");
                FirebaseMessaging.getInstance().unsubscribeFromTopic(environment + "_device_" + vehicle.getId() + "_trip-score");
                FirebaseMessaging.getInstance().unsubscribeFromTopic(environment + "_device_" + vehicle.getId() + "_fuel-low");
            }
            // Reported right after all unsubscribe calls have been issued, not after they
            // complete.
            firebaseUnsubscribe.onSuccess();
        } else {
            firebaseUnsubscribe.onFailure();
        }
    }

    /**
     * Clear all stored data on Shared Preferences
     * Truncate all local database tables
     */
    private void clearStorage() {
        // Only these named keys are removed from the default store, while the whole alerts store
        // is cleared.
        Storage.clearStorageItem(this, "user_token", null);
        Storage.clearStorageItem(this, "notification_list", null);
        Storage.clearStorageItem(this, "current_vehicles_id", null);
        Storage.clearStorageItem(this, "fcm_subscribe", null);
        Storage.clearStorage(this, "alerts");
        // Empties every local table, so the next user starts with no cached vehicles or other
        // data.
        BaseDataSource.truncateAll();
    }

    //Firebase unsubscribe callback method
    public interface FirebaseUnsubscribe {
        public void onSuccess();

        public void onFailure();
    }

}
