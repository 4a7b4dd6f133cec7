/*
 * Connects the activity's annotated view fields to the views in its layout and releases them
 * again. The one-argument constructor searches the activity's decor view, and the two-argument
 * constructor searches any root it is given and assigns every field in turn. unbind nulls those
 * same fields and the stored target, so it can succeed only once per binding object.
 */
package com.alvirix.apps.android.ui.subscription;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvirix.apps.android.R;

public class VehicleSubscriptionActivity_ViewBinding implements Unbinder {
  /**
   * The constructor sets this and unbind nulls it, so a null value marks the bindings as already
   * cleared.
   */
  private VehicleSubscriptionActivity target;

  public VehicleSubscriptionActivity_ViewBinding(VehicleSubscriptionActivity target) {
    // The decor view is the root of the window, so every id in the activity's content layout can
    // be found beneath it.
    this(target, target.getWindow().getDecorView());
  }

  public VehicleSubscriptionActivity_ViewBinding(VehicleSubscriptionActivity target,
      View source) {
    this.target = target;

    // Each lookup throws an exception that names the field when the id is missing or the view has
    // a different type, so a layout that drops one of these ids fails at bind time instead of on
    // first use.
    target.rvTerminated = Utils.findRequiredViewAsType(source, R.id.rvTerminated, "field 'rvTerminated'", RecyclerView.class);
    target.rvExpired = Utils.findRequiredViewAsType(source, R.id.rvExpired, "field 'rvExpired'", RecyclerView.class);
    target.rvExpiring = Utils.findRequiredViewAsType(source, R.id.rvExpiring, "field 'rvExpiring'", RecyclerView.class);
    target.rvActive = Utils.findRequiredViewAsType(source, R.id.rvActive, "field 'rvActive'", RecyclerView.class);
    target.tvTerminated = Utils.findRequiredViewAsType(source, R.id.tvTerminated, "field 'tvTerminated'", TextView.class);
    target.tvExpired = Utils.findRequiredViewAsType(source, R.id.tvExpired, "field 'tvExpired'", TextView.class);
    target.tvExpiring = Utils.findRequiredViewAsType(source, R.id.tvExpiring, "field 'tvExpiring'", TextView.class);
    target.tvActive = Utils.findRequiredViewAsType(source, R.id.tvActive, "field 'tvActive'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.btnTerminatedSelect = Utils.findRequiredViewAsType(source, R.id.btnTerminatedSelect, "field 'btnTerminatedSelect'", TextView.class);
    target.btnExpiredSelect = Utils.findRequiredViewAsType(source, R.id.btnExpiredSelect, "field 'btnExpiredSelect'", TextView.class);
    target.btnExpiringSelect = Utils.findRequiredViewAsType(source, R.id.btnExpiringSelect, "field 'btnExpiringSelect'", TextView.class);
    target.btnActiveSelect = Utils.findRequiredViewAsType(source, R.id.btnActiveSelect, "field 'btnActiveSelect'", TextView.class);
    // Plain View fields need no cast, so for these only the presence of the id is checked.
    target.viewActive = Utils.findRequiredView(source, R.id.viewActive, "field 'viewActive'");
    target.viewExpired = Utils.findRequiredView(source, R.id.viewExpired, "field 'viewExpired'");
    target.viewExpiring = Utils.findRequiredView(source, R.id.viewExpiring, "field 'viewExpiring'");
    target.viewTerminated = Utils.findRequiredView(source, R.id.viewTerminated, "field 'viewTerminated'");
    target.viewEmpty = Utils.findRequiredView(source, R.id.viewEmpty, "field 'viewEmpty'");
    target.btnQuotation = Utils.findRequiredViewAsType(source, R.id.btnQuotation, "field 'btnQuotation'", Button.class);
  }

  @Override
  public void unbind() {
    VehicleSubscriptionActivity target = this.target;
    // A second call finds no target left and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field drops the activity's references to the views, so the views can be freed
    // along with the layout.
    target.rvTerminated = null;
    target.rvExpired = null;
    target.rvExpiring = null;
    target.rvActive = null;
    target.tvTerminated = null;
    target.tvExpired = null;
    target.tvExpiring = null;
    target.tvActive = null;
    target.tvTitle = null;
    target.btnTerminatedSelect = null;
    target.btnExpiredSelect = null;
    target.btnExpiringSelect = null;
    target.btnActiveSelect = null;
    target.viewActive = null;
    target.viewExpired = null;
    target.viewExpiring = null;
    target.viewTerminated = null;
    target.viewEmpty = null;
    target.btnQuotation = null;
  }
}
