/*
 * Finds the row's vehicle-number, plan-name and date text views and its root view in an inflated
 * item, stores them in a SummarySubscriptionAdapter.ViewHolder, and nulls those fields again on
 * unbind. Each lookup is required, so a layout missing any of the four ids fails at bind time.
 */
package com.alvirix.apps.android.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvirix.apps.android.R;

public class SummarySubscriptionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SummarySubscriptionAdapter.ViewHolder target;

  @UiThread
  public SummarySubscriptionAdapter$ViewHolder_ViewBinding(
      SummarySubscriptionAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvVehicleNo = Utils.findRequiredViewAsType(source, R.id.tvVehicleNo, "field 'tvVehicleNo'", TextView.class);
    target.tvPlanName = Utils.findRequiredViewAsType(source, R.id.tvPlanName, "field 'tvPlanName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.viewRoot = Utils.findRequiredView(source, R.id.viewRoot, "field 'viewRoot'");
  }

  @Override
  public void unbind() {
    SummarySubscriptionAdapter.ViewHolder target = this.target;
    // Clearing target first makes any second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVehicleNo = null;
    target.tvPlanName = null;
    target.tvDate = null;
    target.viewRoot = null;
  }
}
