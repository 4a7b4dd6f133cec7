/*
 * Holds the three arguments of one onActivityResult call unchanged. A subscriber on
 * ActivityResultBus can match requestCode against its own request, then read resultCode and data.
 */
package com.alvirix.apps.android.utilities;

import android.content.Intent;

/**
 * One onActivityResult call, carried over ActivityResultBus to the fragments.
 */
public class ActivityResultEvent {

    private int requestCode;
    private int resultCode;
    /**
     * May be null, because onActivityResult is called without data when the result carried none.
     */
    private Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
