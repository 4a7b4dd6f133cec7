package com.alvirix.apps.android.model;

/**
 * A vehicle group of the profile. devices is the number of vehicles in it; selected is kept by the
 * vehicle-type filter only.
 */
public class Fleet {

    private int id;

    private String name;

    private int devices;

    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDevices() {
        return devices;
    }

    public void setDevices(int devices) {
        this.devices = devices;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
