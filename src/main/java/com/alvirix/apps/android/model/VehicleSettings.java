package com.alvirix.apps.android.model;

/**
 * Whether one vehicle's alerts of a type are on. Stored under the same key that
 * Data.restoreNotificationSettings reads, so name and selected keep NotificationSettings' names.
 */
public class VehicleSettings {

    private String name;

    private String id;

    private boolean selected;

    public VehicleSettings(String name, String id, boolean selected) {
        this.name = name;
        this.id = id;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
