/*
 * Static logger with two destinations: every call writes to logcat and to the local log table
 * through LogDataSource. d, i, w and e also push a LogItem to the Firebase "_logs" node, while the
 * f-prefixed methods stay local only. init must run before d, i, w or e is called. setUserEmail
 * sets the address attached to later remote entries.
 */
package com.alvirix.apps.android.utilities.logger;

import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class Logger {

    private static final String TAG = Logger.class.getSimpleName();

    private static final String LEVEL_DEBUG   = "debug";
    private static final String LEVEL_INFO    = "info";
    private static final String LEVEL_WARN    = "warn";
    private static final String LEVEL_ERROR   = "error";

    /**
     * Stays null until init runs, and add dereferences it, so remote logging before init throws
     * NullPointerException.
     */
    private static DatabaseReference mDatabase;
    /**
     * Used by every later remote entry; it is null until setUserEmail is called.
     */
    private static String userEmail;

    private static ArrayList<LogItem> logs = new ArrayList<>();

    public static void init() {
        // A repeated init keeps the first reference.
        if(mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance().getReference().child("_logs");
        }
    }

    public static void setUserEmail(String _userEmail) {
        userEmail = _userEmail;
    }

    public static void d(String tag, String message) {
        add(LEVEL_DEBUG, tag, message);
    }

    public static void i(String tag, String message) {
        add(LEVEL_INFO, tag, message);
    }

    public static void w(String tag, String message) {
        add(LEVEL_WARN, tag, message);
    }

    public static void e(String tag, String message) {
        add(LEVEL_ERROR, tag, message);
    }

    public static void e(String tag, Exception ex) {
        // The full stack trace text, including causes, becomes the message.
        StringWriter errors = new StringWriter();
        ex.printStackTrace(new PrintWriter(errors));

        add(LEVEL_ERROR, tag, errors.toString());
    }

    public static void fd(String tag, String message) {
        addOffline(LEVEL_DEBUG, tag, message);
    }

    public static void fi(String tag, String message) {
        addOffline(LEVEL_INFO, tag, message);
    }

    public static void fw(String tag, String message) {
        addOffline(LEVEL_WARN, tag, message);
    }

    public static void fe(String tag, String message) {
        addOffline(LEVEL_ERROR, tag, message);
    }

    private static void add(String level, String tag, String message) {

        // The local copy is written first, so it exists even if the remote push throws.
        addOffline(level, tag, message);

        // push() creates a new unique child key, so remote entries never overwrite each other.
        String key = mDatabase.push().getKey();

        LogItem log = new LogItem(userEmail, level, tag, message);

        mDatabase.child(key).setValue(log);
    }

    private static void addOffline(String level, String tag, String message) {
        // Every level goes to logcat at debug priority; the level is kept only in the stored row.
        Log.d(tag, message);

        LogDataSource.create(new LocalLog(level, tag, message));
    }

}
