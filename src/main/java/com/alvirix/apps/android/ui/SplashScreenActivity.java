/*
 * Shows the splash layout for about two seconds and then routes the user. A stored user token
 * leads to a socket token, profile and vehicle list request before the main screen opens; no token
 * opens the login screen. onCreate first copies push extras from the launch intent: a "vehicle" id
 * goes into a static field that is passed on to the main screen, and a "webview" type is saved to
 * storage for the main screen to open. A background thread does the waiting and then checks the
 * paused flag, which onPause sets while finishing, so leaving during the wait cancels the routing.
 */
package com.alvirix.apps.android.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.api.repositories.VehiclesRepository;
import com.alvirix.apps.android.api.services.AuthService;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.Error;
import com.alvirix.apps.android.model.LoginResponse;
import com.alvirix.apps.android.model.PushNotification;
import com.alvirix.apps.android.model.VehiclesResponse;
import com.alvirix.apps.android.ui.login.LoginActivity;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.logger.Logger;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends BaseActivity {

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    /**
     * Root layout used for snackbars from asynchronous callbacks; it is static, so it refers to
     * the most recently created splash screen.
     */
    private static FrameLayout lParent;
    /**
     * Set by onPause on the UI thread and read by the splash thread once its wait ends.
     */
    private boolean paused = false;
    /**
     * Vehicle id from a push extra. Being static, it outlives this instance until the server-data
     * callback clears it.
     */
    private static String vehicleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        lParent = findViewById(R.id.lParent);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Walks every extra; "vehicle" and "type" are the only keys acted on.
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                try {
                    // Logging sits in its own try, so a failure while formatting one extra does
                    // not stop the loop.
                    Log.d("push", String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (key.equals("vehicle")) {
                    vehicleId = value.toString();
                }

                // A "type" of "webview" saves a notification holding the type and the
                // "webview_url" extra; MainActivity's onResume opens it and clears it.
                if (key.equals("type") && value.toString().equals("webview")) {
                    PushNotification pushNotification = new PushNotification();
                    pushNotification.setType(bundle.getString("type"));
                    pushNotification.setUrl(bundle.getString("webview_url"));

                    Storage.storeObject(SplashScreenActivity.this, pushNotification, "push_notification");
                }
            }
        }

        nextPage();
    }

    private void nextPage() {
        // The wait runs on a plain thread so the UI thread stays free. The finally block also runs
        // after an interruption, so routing happens either way.
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (!paused) {
                        // Stored address data and the "vehicle_registration" and
                        // "user_registration" items are removed on every routing, before the token
                        // is checked.
                        Storage.clearStorage(SplashScreenActivity.this, "address");
                        Storage.clearStorageItem(SplashScreenActivity.this, "vehicle_registration", null);
                        Storage.clearStorageItem(SplashScreenActivity.this, "user_registration", null);

                        // Without a token, the login screen opens; with one, login has already
                        // enqueued the socket token request that leads on to the main screen.
                        // Neither path calls finish here; the onPause that follows the new screen
                        // ends this activity.
                        if (!login()) {
                            Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        };
        splashThread.start();
    }

    /**
     * Asks for write storage through Dexter and goes on to nextPage whether the permission is
     * granted or denied; each nextPage call starts a new waiting thread.
     */
    private void requestPermission() {
        Dexter.withContext(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        nextPage();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        nextPage();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {

                    }
                }).check();
    }

    /**
     * Empties the cache directory, then treats any stored user token as a login without checking
     * it with the server. Returns true once the socket token request has been enqueued.
     */
    private boolean login() {
        try {
            trimCache(SplashScreenActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String user_token = Storage.restoreString(this, "user_token", null);
        if (user_token != null) {
            Log.d("user_token", "Stored user token found");
            socketToken(this);
            return true;
        }
        return false;
    }

    /**
     * Trades the current session for a new access token. On success it stores the token and goes
     * on to profile and vehicles; an HTTP error opens login; a network failure only shows a toast,
     * leaving the splash on screen.
     */
    private void refreshToken(final Activity activity) {
        AuthService service = ApiClient.getRetrofit(activity).create(AuthService.class);

        service.refreshToken().enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                if (response.isSuccessful()) {
                    String userToken = response.body().getAccess_token();
                    Storage.storeString(activity, userToken, "user_token", null);

                    getProfile(TAG, lParent);
                    getVehicleList();
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(activity, R.string.error_no_internet, Toast.LENGTH_SHORT).show();
                Log.d("Refresh token", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Stores the socket token only when the server accepts the request, but goes on to profile and
     * vehicles in both cases. Only a network failure stops the flow, with a toast.
     */
    private void socketToken(final Activity activity) {
        AuthService service = ApiClient.getRetrofit(activity).create(AuthService.class);

        service.socketToken().enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                if (response.isSuccessful()) {
                    String socketToken = response.body().getToken();
                    Storage.storeString(activity, socketToken, "socket_token", null);
                }

                getProfile(TAG, lParent);
                getVehicleList();
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(activity, R.string.error_no_internet, Toast.LENGTH_SHORT).show();
                Log.d("Socket token", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Any pause ends the splash: the flag stops a pending thread from routing, and finish removes
     * this screen from the back stack.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        finish();
    }

    /**
     * Cached data is ignored. Only a server answer records the refresh time under
     * "last_update_vehicles" and opens the main screen with the pending vehicle id. On failure, a
     * 401 logs out, while any other error shows a snackbar and still opens the main screen.
     */
    private void getVehicleList() {
        new VehiclesRepository().getVehicles(this, new RepositoryResponse<VehiclesResponse>() {
            @Override
            public void onCacheData(VehiclesResponse data) {

            }

            @Override
            public void onServerData(VehiclesResponse data) {
                Storage.storeString(getApplicationContext(), DateFormatter.now(), "last_update_vehicles", null);
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                if (vehicleId != null) {
                    intent.putExtra("vehicles_id", vehicleId);
                    // Cleared after the hand-off, so a later launch without the extra does not
                    // reuse the static value.
                    vehicleId = null;
                }
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Error error) {
                showSnackbar(lParent, error.getMessage());
                Logger.e(TAG, "Failed to fetch vehicle list: " + error.getMessageForLog());

                if (error.getHttpCode() == 401) {
                    logoutWithoutUnsubscribe();
                } else {
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    if (vehicleId != null) {
                        intent.putExtra("vehicles_id", vehicleId);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Deletes the app's cache directory with all its contents; any exception is only printed.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth first: children are deleted before their directory, because a directory must be empty
     * to be deleted. The first child that fails stops the walk and returns false, leaving the
     * remaining files. For a directory a holding file b and directory c, which holds d, the order
     * is b, d, c, then a. A null or missing path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

}
