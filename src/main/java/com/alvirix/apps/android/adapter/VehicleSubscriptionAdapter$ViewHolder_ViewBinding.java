/*
 * Connects the fields of VehicleSubscriptionAdapter.ViewHolder to the views in a row by id, and
 * clears them again on unbind.
 */
package com.alvirix.apps.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvirix.apps.android.R;

public class VehicleSubscriptionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VehicleSubscriptionAdapter.ViewHolder target;

  public VehicleSubscriptionAdapter$ViewHolder_ViewBinding(VehicleSubscriptionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the view is missing or of another type,
    // so a layout without one of these ids stops binding at once.
    target.tvNoPlan = Utils.findRequiredViewAsType(source, R.id.tvNoPlan, "field 'tvNoPlan'", TextView.class);
    target.tvReseller = Utils.findRequiredViewAsType(source, R.id.tvReseller, "field 'tvReseller'", TextView.class);
    target.tvVehicleNo = Utils.findRequiredViewAsType(source, R.id.tvVehicleNo, "field 'tvVehicleNo'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    target.imgSelect = Utils.findRequiredViewAsType(source, R.id.imgSelect, "field 'imgSelect'", ImageView.class);
    // The root only has to exist, so any View type is accepted.
    target.viewRoot = Utils.findRequiredView(source, R.id.viewRoot, "field 'viewRoot'");
  }

  @Override
  public void unbind() {
    VehicleSubscriptionAdapter.ViewHolder target = this.target;
    // A second unbind throws. Otherwise the target is dropped first, then each view field is set
    // to null so the holder keeps no views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNoPlan = null;
    target.tvReseller = null;
    target.tvVehicleNo = null;
    target.tvDescription = null;
    target.imgSelect = null;
    target.viewRoot = null;
  }
}
