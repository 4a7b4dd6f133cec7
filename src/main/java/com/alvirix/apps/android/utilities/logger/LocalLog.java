package com.alvirix.apps.android.utilities.logger;

import com.alvirix.apps.android.utilities.DateFormatter;

/**
 * One row of the local "logs" table, written by Logger and read back by LogDataSource.
 */
public class LocalLog {

    private int id;
    /**
     * The creation time in milliseconds; LogDataSource prunes rows by it.
     */
    private long uuid;
    private String level;
    private String tag;
    private String message;
    private String createdAt;

    public LocalLog() {
    }

    /**
     * Stamps the entry with the current time, as uuid and as createdAt (DateFormatter.now()).
     */
    public LocalLog(String level, String tag, String message) {
        this.uuid = System.currentTimeMillis();
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.createdAt = DateFormatter.now();
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
