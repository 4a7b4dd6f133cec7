/*
 * Record that Logger writes to Firebase. Its public fields become the child values, and time holds
 * the moment of creation in milliseconds since the epoch.
 */
package com.alvirix.apps.android.utilities.logger;

public class LogItem {

    public String email;
    public String level;
    public String tag;
    public String message;
    public long time;

    public LogItem(String email, String level, String tag, String message) {
        this.email = email;
        this.tag = tag;
        this.message = message;
        this.level = level;
        this.time = System.currentTimeMillis();
    }
}
