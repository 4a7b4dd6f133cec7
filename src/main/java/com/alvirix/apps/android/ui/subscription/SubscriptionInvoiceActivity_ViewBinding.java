/*
 * Connects layout views to the annotated fields of SubscriptionInvoiceActivity.
 * ButterKnife.bind(this) in its onCreate runs this class through the one-argument constructor.
 * Each lookup is required, so a missing id makes binding fail with the quoted field name in the
 * message. unbind nulls the fields once; a second call throws.
 */
package com.alvirix.apps.android.ui.subscription;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvirix.apps.android.R;

public class SubscriptionInvoiceActivity_ViewBinding implements Unbinder {
  private SubscriptionInvoiceActivity target;

  public SubscriptionInvoiceActivity_ViewBinding(SubscriptionInvoiceActivity target) {
    // The decor view is the window's whole view tree, so every id set by setContentView can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public SubscriptionInvoiceActivity_ViewBinding(SubscriptionInvoiceActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType also casts to the given class, failing with the field name if the
    // view has another type.
    target.tvRenewalFee = Utils.findRequiredViewAsType(source, R.id.tvRenewalFee, "field 'tvRenewalFee'", TextView.class);
    target.tvRenewalTaxPercent = Utils.findRequiredViewAsType(source, R.id.tvRenewalTaxPercent, "field 'tvRenewalTaxPercent'", TextView.class);
    target.tvRenewalTaxValue = Utils.findRequiredViewAsType(source, R.id.tvRenewalTaxValue, "field 'tvRenewalTaxValue'", TextView.class);
    target.tvRenewalTotal = Utils.findRequiredViewAsType(source, R.id.tvRenewalTotal, "field 'tvRenewalTotal'", TextView.class);
    target.rvData = Utils.findRequiredViewAsType(source, R.id.rvData, "field 'rvData'", RecyclerView.class);
    target.btnProceed = Utils.findRequiredViewAsType(source, R.id.btnProceed, "field 'btnProceed'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.pLoading = Utils.findRequiredViewAsType(source, R.id.pLoading, "field 'pLoading'", ProgressBar.class);
    // viewRoot and tvTitle are plain View fields, so they need no cast.
    target.viewRoot = Utils.findRequiredView(source, R.id.viewRoot, "field 'viewRoot'");
    target.tvTitle = Utils.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
  }

  @Override
  public void unbind() {
    SubscriptionInvoiceActivity target = this.target;
    // Clearing target first means a repeated unbind sees null and throws instead of nulling the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRenewalFee = null;
    target.tvRenewalTaxPercent = null;
    target.tvRenewalTaxValue = null;
    target.tvRenewalTotal = null;
    target.rvData = null;
    target.btnProceed = null;
    target.progressBar = null;
    target.pLoading = null;
    target.viewRoot = null;
    target.tvTitle = null;
  }
}
