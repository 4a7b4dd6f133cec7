package com.alvirix.apps.android.model;

import android.graphics.Bitmap;

/**
 * One entry of the profile tab's settings list. id tells the adapter which screen to open.
 */
public class Settings {

    private String name;

    private String description;

    private String id;

    private Bitmap image;

    public Settings(String name, String description, String id, Bitmap image) {
        this.name = name;
        this.description = description;
        this.id = id;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public Bitmap getImage() {
        return image;
    }
}
