/*
 * Fetches pending alerts for the signed-in user and caches them for the alerts list. For each
 * intent it asks the app's API for a custom token, signs into Firebase Authentication with it,
 * then reads the user's notifications from the Realtime Database starting at the intent's date.
 * Matching records become Alerts in the shared alerts list, newest first. That list is written
 * ahead of the previously cached alerts and announced by a local broadcast. Everything after
 * onHandleIntent runs in asynchronous callbacks, so onHandleIntent returns before any alert is
 * stored.
 */
package com.alvirix.apps.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.alvirix.apps.android.api.ApiCallback;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.services.FirebaseService;
import com.alvirix.apps.android.database.Data;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Alerts;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.FirebasePush;
import com.alvirix.apps.android.model.LoginResponse;
import com.alvirix.apps.android.utilities.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlertService extends IntentService {

    /**
     * Alerts collected in the current run, with the newest at index 0. It is reset for each intent
     * and read by both database listeners and by storeAlerts.
     */
    private List<Alerts> alerts;

    /**
     * Set in firebaseAuth before the token request is sent and read later in the sign-in callback,
     * so it must be assigned first.
     */
    private FirebaseAuth firebaseAuth;

    public AlertService() {
        super("AlertService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Comes from the intent extra named date and is passed through each callback until it
        // reaches firebaseDB.
        final String date = intent.getStringExtra("date");
        alerts = new ArrayList<>();

        firebaseAuth(date);
    }

    private void firebaseAuth(final String date) {

        // Success continues the chain with the returned token. An error is only logged, so the run
        // stops with nothing stored.
        ApiCallback.FirebaseAuth firebaseAuthCallback = new ApiCallback.FirebaseAuth() {
            @Override
            public void onSuccess(String token) {
                firebaseToken(token, date);
            }

            @Override
            public void onError(String message) {
                Log.d("Firebase", "auth: " + message);
            }
        };

        firebaseAuth = FirebaseAuth.getInstance();
        apiFirebaseAuth(firebaseAuthCallback);
    }

    private void apiFirebaseAuth(final ApiCallback.FirebaseAuth firebaseAuthCallback) {
        Call<LoginResponse> call;

        // enqueue sends the request off the calling thread; on Android the result comes back later
        // through the callback on the main thread.
        FirebaseService service = ApiClient.getRetrofit(this).create(FirebaseService.class);
        call = service.firebaseAuth();
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // A non-2xx response reports its HTTP status message as the error; a network
                // failure reports the exception's message.
                if (response.isSuccessful()) {
                    firebaseAuthCallback.onSuccess(response.body().getToken());
                } else {
                    firebaseAuthCallback.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                firebaseAuthCallback.onError(t.getMessage());
            }
        });
    }

    private void firebaseToken(final String token, final String date) {

        try {
            firebaseAuth.signInWithCustomToken(token).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    // Sign-in success is not checked directly. The query runs whenever a current
                    // user exists, so if sign-in failed, a user signed in earlier still passes
                    // this check.
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null) {
                        firebaseDB(user.getUid(), date);
                    }

                    // The token is stored under fcm_token whether or not sign-in succeeded. The
                    // messaging service writes its own token under the same key, so whichever
                    // writes last is kept.
                    Storage.storeString(getApplicationContext(), token, "fcm_token", null);
                    task.isSuccessful();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads users/uid/notifications under either the dev or the production root.
     */
    private void firebaseDB(String uid, String date) {

        String root = "";
        // Only the single compared URL selects the dev tree; any other app_mode value reads from
        // production.
        String appMode = Storage.restoreString(this, "app_mode", null);
        if (appMode.equals("https://carbon.api.vendor.example/"))
            root = "dev";
        else
            root = "production";

        // Records are ordered by their "time" child and begin at date. Only records whose time
        // sorts at or after date are delivered. Both listeners are removed once the initial load
        // has been stored.
        Query db = FirebaseDatabase.getInstance().getReference().child(root).child("users").child(uid).child("notifications").orderByChild("time").startAt(date);
        // The alerts cached before this run; every write stores this run's alerts in front of them.
        final List<Alerts> cached = Data.restoreAlerts(getApplicationContext());
        final ChildEventListener childListener = db.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                FirebasePush push = dataSnapshot.getValue(FirebasePush.class);
                if (push.getTime() != null) {
                    new SimpleDateFormat("yyyy-MM-dd").format(DateFormatter.stringToDate(null, push.getTime()));
                    // The node key becomes the alert's id.
                    push.setKey(dataSnapshot.getKey());

                    // Only these eight types become alerts. They are the same cases getTitle()
                    // handles, so added alerts always get a title.
                    if (push.getType().equals("trip-start") || push.getType().equals("checkpoint") ||
                            push.getType().equals("harsh-accelerate") || push.getType().equals("harsh-brake") ||
                            push.getType().equals("harsh-corner") || push.getType().equals("battery-cutoff") ||
                            push.getType().equals("area") || push.getType().equals("fuel-low")) {

                        // Duplicate check: the stored list is re-read for each record, and the
                        // push is dropped only when its time equals the timestamp of that list's
                        // first entry. For example, if the first entry is stamped T and pushes
                        // arrive at T and then U, the one at T is skipped and U is added.
                        List<Alerts> alertsList = Data.restoreAlerts(getApplicationContext());
                        if (alertsList == null || alertsList.size() == 0) {
                            // Inserting at index 0 reverses the query's ascending time order, so
                            // the list ends up newest first. getTimeUTC with false fills the date
                            // argument and with true fills the time argument.
                            alerts.add(0, alert(push.getType(), String.valueOf(push.getDevice_id()), push.getMessage(),
                                    DateFormatter.getTimeUTC(push.getTime(), false),
                                    DateFormatter.getTimeUTC(push.getTime(), true),
                                    push.getKey(), push.getTime()));
                        } else {
                            if (!alertsList.get(0).getTimestamp().equals(push.getTime())) {
                                alerts.add(0, alert(push.getType(), String.valueOf(push.getDevice_id()), push.getMessage(),
                                        DateFormatter.getTimeUTC(push.getTime(), false),
                                        DateFormatter.getTimeUTC(push.getTime(), true),
                                        push.getKey(), push.getTime()));
                            }
                        }

                        // Every 50 collected alerts, the new alerts plus the cached list is
                        // written and a refresh is broadcast. This fires at sizes 50, 100 and so
                        // on. It also fires at 0, when a record added nothing and alerts is still
                        // empty.
                        if (alerts.size() % 50 == 0) {
                            storeAlerts(cached);
                        }
                    }
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Value events for a query fire after its initial child events. This listener writes the
        // alerts collected in this run in front of the cached ones under "notification_list", and
        // then ends the run by removing both listeners.
        db.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Skipping an empty run means the cache is not rewritten and no broadcast is sent
                // when nothing new arrived.
                if (alerts.size() != 0) {
                    storeAlerts(cached);
                }

                db.removeEventListener(childListener);
                db.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Builds one alert. The title comes from the type, and the vehicle number and avatar come from
     * the stored vehicle for deviceId; each is null when no vehicle matches. The remaining
     * constructor arguments are left null.
     */
    private Alerts alert(String alertType, String deviceId, String message, String date, String time, String id, String timestamp) {
        return new Alerts(message, date, time, id, getTitle(alertType),
                getVehicleNumber(deviceId), alertType, deviceId, null, getAvatar(deviceId), timestamp, null, null);
    }

    /**
     * Writes this run's alerts under "notification_list" and asks the alerts tab to refresh. New
     * alerts come first, keeping the list newest first, followed by the alerts cached before this
     * run, so none is written twice.
     */
    private void storeAlerts(List<Alerts> cached) {
        // Copied so that appending the cached alerts does not grow alerts itself, which would
        // upset the every-50 count in onChildAdded.
        List<Alerts> mem = new ArrayList<>(alerts);
        if (cached != null) mem.addAll(cached);
        Storage.storeList(getApplicationContext(), mem, "notification_list", null);

        // Sent through LocalBroadcastManager, so only receivers inside this app that are
        // registered for refresh_notification_list receive it.
        Intent i = new Intent("refresh_notification_list");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
    }

    /**
     * Maps the eight alert types to display titles and returns null for any other type.
     */
    private String getTitle(String type) {
        String t = null;

        switch (type) {
            case "trip-start":
                t = "Vehicle Movement";
                break;
            case "checkpoint":
                t = "Checkpoint";
                break;
            case "harsh-accelerate":
                t = "Harsh Accelerate";
                break;
            case "harsh-brake":
                t = "Harsh Braking";
                break;
            case "harsh-corner":
                t = "Harsh Cornering";
                break;
            case "battery-cutoff":
                t = "Battery Cut-Off";
                break;
            case "area":
                t = "Area";
                break;
            case "fuel-low":
                t = "Fuel Low";
                break;
        }

        return t;
    }

    /**
     * Looks up the stored vehicle for deviceId and returns its number, or null if no vehicle is
     * found.
     */
    private String getVehicleNumber(String deviceId) {
        String number = null;
        Device device = VehicleDataSource.getVehicle(deviceId);
        if (device != null) {
            number = device.getVehicleNumber();
        }

        return number;
    }

    /**
     * Does the same lookup as getVehicleNumber, run again for each alert, and returns the avatar
     * or null.
     */
    private String getAvatar(String deviceId) {
        String avatar = null;
        Device device = VehicleDataSource.getVehicle(deviceId);
        if (device != null) {
            avatar = device.getAvatar();
        }

        return avatar;
    }
}
