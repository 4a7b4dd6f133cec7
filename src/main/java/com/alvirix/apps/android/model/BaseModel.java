/*
 * Shared base that gives response models a message field with a getter only.
 */
package com.alvirix.apps.android.model;

public abstract class BaseModel {

    private String message;

    public String getMessage() {
        return message;
    }
}
