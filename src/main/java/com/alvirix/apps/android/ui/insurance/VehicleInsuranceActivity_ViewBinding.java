/*
 * Binds VehicleInsuranceActivity's recyclerView and lParent from its layout by ID and casts them
 * to their declared types. unbind nulls both fields and the stored activity, so a second unbind
 * throws.
 */
package com.alvirix.apps.android.ui.insurance;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvirix.apps.android.R;

public class VehicleInsuranceActivity_ViewBinding implements Unbinder {
  private VehicleInsuranceActivity target;

  public VehicleInsuranceActivity_ViewBinding(VehicleInsuranceActivity target) {
    // The decor view is the search root, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public VehicleInsuranceActivity_ViewBinding(VehicleInsuranceActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.lParent = Utils.findRequiredViewAsType(source, R.id.lParent, "field 'lParent'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    VehicleInsuranceActivity target = this.target;
    // target is nulled before the fields, so this check catches any repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.lParent = null;
  }
}
