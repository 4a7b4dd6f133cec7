/*
 * Binds the six views of the subscription error screen into the activity's fields and clears them
 * again on unbind. The constructor finds each id under the given root, casting where the field has
 * a concrete widget type, and unbind nulls the same fields, throwing on a second call.
 */
package com.alvirix.apps.android.ui.subscription;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvirix.apps.android.R;

public class SubscriptionErrorActivity_ViewBinding implements Unbinder {
    private SubscriptionErrorActivity target;

    public SubscriptionErrorActivity_ViewBinding(SubscriptionErrorActivity target) {
        // Uses the window's decor view as the root, so the content view must already be set for
        // these required lookups.
        this(target, target.getWindow().getDecorView());
    }

    public SubscriptionErrorActivity_ViewBinding(SubscriptionErrorActivity target, View source) {
        this.target = target;

        target.rvTerminated = Utils.findRequiredViewAsType(source, R.id.rvTerminated, "field 'rvTerminated'", RecyclerView.class);
        target.rvNoPackage = Utils.findRequiredViewAsType(source, R.id.rvNoPackage, "field 'rvNoPackage'", RecyclerView.class);
        // The two section containers are bound as plain View, so no cast is checked and any view
        // type works.
        target.viewNoPackage = Utils.findRequiredView(source, R.id.viewNoPackage, "field 'viewNoPackage'");
        target.viewTerminated = Utils.findRequiredView(source, R.id.viewTerminated, "field 'viewTerminated'");
        target.btnProceed = Utils.findRequiredViewAsType(source, R.id.btnProceed, "field 'btnProceed'", Button.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        // A second call finds target already null and throws IllegalStateException.
        SubscriptionErrorActivity activity = target;

        if (activity == null)
            throw new IllegalStateException("Bindings already cleared.");

        target = null;

        activity.rvTerminated = null;
        activity.rvNoPackage = null;
        activity.viewNoPackage = null;
        activity.viewTerminated = null;
        activity.btnProceed = null;
        activity.progressBar = null;
    }
}
