package com.alvirix.apps.android;

import android.content.Context;

import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.repositories.ProfileRepository;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.api.repositories.VehiclesRepository;
import com.alvirix.apps.android.api.services.AuthService;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.Error;
import com.alvirix.apps.android.model.LoginRequest;
import com.alvirix.apps.android.model.Profile;
import com.alvirix.apps.android.model.VehiclesResponse;

import com.alvirix.apps.android.database.dataSource.BaseDataSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the stand-in server (stubs/server) on a free loopback port with fresh state, or uses the
 * one named by -Dserver.url, and points the app at it through its settings.
 */
public class StubServer {

    private Process process;
    public final String url;

    public StubServer(String... extraArgs) throws Exception {
        // A fresh start in the shared test JVM: the tables (SQLiteHelper is a static singleton) are
        // emptied and Firebase's app, kept in a static, is dropped, as is Snackbar's queue (a static
        // too, whose message of an ended test would hold back the next) and ApiClient's Retrofit
        // (it reads the token of the application it was built with); then the providers that
        // start libraries as the app starts, which Robolectric leaves out.
        BaseDataSource.truncateAll();
        ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", null);
        FirebaseApp.clearInstancesForTest();
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.alvirix.apps.android.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.alvirix.apps.android.com.squareup.picasso");
        String given = System.getProperty("server.url");
        if (given != null && !given.isEmpty()) {
            url = given.endsWith("/") ? given : given + "/";
            return;
        }
        String[] command = new String[4 + extraArgs.length];
        command[0] = "node";
        command[1] = "stubs/server/server.js";
        command[2] = "--port";
        command[3] = "0";
        System.arraycopy(extraArgs, 0, command, 4, extraArgs.length);
        process = new ProcessBuilder(command).directory(new File(System.getProperty("user.dir")))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        String port = null;
        while ((line = out.readLine()) != null) {
            if (line.startsWith("listening ")) {
                port = line.substring("listening ".length()).trim();
                break;
            }
        }
        if (port == null) {
            throw new IllegalStateException("stand-in server did not start");
        }
        url = "http://127.0.0.1:" + port + "/";
    }

    /** Stores the settings that point the app at this server. */
    public void pointAppAt(Context context) {
        Storage.storeString(context, url, "app_mode", null);
        Storage.storeString(context, url.substring(0, url.length() - 1), "live_update", null);
    }

    /**
     * Signs in through the app's AuthService as the given user of the data file and stores the
     * token and socket token as the sign-in path does; then loads profile and vehicles through the
     * app's repositories, which store them.
     */
    public void signIn(Context context, String email, String password) throws Exception {
        pointAppAt(context);
        AuthService auth = ApiClient.getRetrofit(context).create(AuthService.class);
        String token = auth.login(new LoginRequest(context, email, password)).execute().body().getAccess_token();
        Storage.storeString(context, token, "user_token", null);
        Storage.storeString(context, auth.socketToken().execute().body().getToken(), "socket_token", null);
        boolean[] done = new boolean[2];
        new ProfileRepository().getProfile(context, new RepositoryResponse<Profile>() {
            @Override public void onCacheData(Profile data) { }
            @Override public void onServerData(Profile data) { done[0] = true; }
            @Override public void onFailure(Error error) { done[0] = true; }
        });
        new VehiclesRepository().getVehicles(context, new RepositoryResponse<VehiclesResponse>() {
            @Override public void onCacheData(VehiclesResponse data) { }
            @Override public void onServerData(VehiclesResponse data) { done[1] = true; }
            @Override public void onFailure(Error error) { done[1] = true; }
        });
        waitFor(() -> done[0] && done[1]);
    }

    /** Ends the server and waits for it to exit, so its port refuses connections from then on. */
    public void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in time");
    }
}
