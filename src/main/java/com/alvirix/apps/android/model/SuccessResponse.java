/*
 * Wraps the boolean success flag, which Gson maps from the JSON key success.
 */
package com.alvirix.apps.android.model;

import com.google.gson.annotations.SerializedName;

public class SuccessResponse {

    @SerializedName("success")
    private boolean success;

    public SuccessResponse(boolean success){
        this.success = success;

    }

    public boolean isSuccess() {
        return success;
    }
}
