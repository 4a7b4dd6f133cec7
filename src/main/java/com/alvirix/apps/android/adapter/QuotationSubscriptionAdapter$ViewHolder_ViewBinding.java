/*
 * Wires the expiry text, vehicle number, checkbox image and root view of a
 * QuotationSubscriptionAdapter row into its holder, and clears them on unbind. Each typed lookup
 * fails with the quoted field name if the layout lacks the id or the view has another type, while
 * viewRoot is looked up without a type check.
 */
package com.alvirix.apps.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvirix.apps.android.R;

public class QuotationSubscriptionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private QuotationSubscriptionAdapter.ViewHolder target;

  public QuotationSubscriptionAdapter$ViewHolder_ViewBinding(
      QuotationSubscriptionAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvExpired = Utils.findRequiredViewAsType(source, R.id.tvExpired, "field 'tvExpired'", TextView.class);
    target.tvVehicleNo = Utils.findRequiredViewAsType(source, R.id.tvVehicleNo, "field 'tvVehicleNo'", TextView.class);
    target.imgSelect = Utils.findRequiredViewAsType(source, R.id.imgSelect, "field 'imgSelect'", ImageView.class);
    target.viewRoot = Utils.findRequiredView(source, R.id.viewRoot, "field 'viewRoot'");
  }

  @Override
  public void unbind() {
    QuotationSubscriptionAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvExpired = null;
    target.tvVehicleNo = null;
    target.imgSelect = null;
    target.viewRoot = null;
  }
}
