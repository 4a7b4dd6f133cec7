package com.alvirix.apps.android.utilities;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * App-wide Otto bus that hands activity results on to fragments.
 */
public class ActivityResultBus extends Bus {

    private static ActivityResultBus instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ActivityResultBus getInstance() {
        if (instance == null) {
            instance = new ActivityResultBus();
        }
        return instance;
    }

    /**
     * Posts later on the main thread, so fragments that register in onStart, which runs after
     * onActivityResult, still receive the event.
     */
    public void postQueue(final Object event) {
        handler.post(() -> post(event));
    }
}
