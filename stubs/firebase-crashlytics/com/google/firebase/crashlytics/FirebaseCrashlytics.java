package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics, a crash-reporting service that cannot be reached here: it
 * keeps the user id and custom keys the app sets in memory instead of attaching them to reports.
 */
public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private final Map<String, String> keys = new HashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String id) {
        keys.put("userId", id);
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value);
    }
}
