package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for Firebase Auth (not served): signs in, in memory, as the user that a custom token
 * names; the user stays signed in for as long as the running application lives (a new process, or
 * a new Robolectric test, starts signed out). Token format (what the server stand-in's
 * firebase/token hands out): either the uid itself, or, when it contains a '.', a JWT-like
 * "header.payload.signature" whose payload is Base64url JSON with a "uid" claim. The signature is
 * not checked. A token that names no uid fails the task and leaves the current user as it was.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private Application application;
    private volatile FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        Application current = ActivityThread.currentApplication();
        if (instance == null || instance.application != current) {
            instance = new FirebaseAuth();
            instance.application = current;
        }
        return instance;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        String uid = token;
        if (token.contains(".")) {
            try {
                String payload = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
                uid = new JSONObject(payload).getString("uid");
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException | JSONException e) {
                return Tasks.forException(new IllegalArgumentException("Invalid custom token", e));
            }
        }
        if (uid.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Invalid custom token"));
        }
        currentUser = new FirebaseUser(uid);
        return Tasks.forResult(new AuthResult() {
        });
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Only declared by the app as a field type; nothing is registered. */
    public interface AuthStateListener {
    }
}
