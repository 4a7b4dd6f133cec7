/*
 * Binds the views and click handlers that RenewInsuranceActivity declares. The constructor looks
 * up each view by ID under the given root, casts it to its declared type and stores it in the
 * activity's field. The flood card, the windscreen card and the quotation button also get click
 * listeners that call the matching activity method. The clickable views are kept in this object so
 * that unbind can detach their listeners. unbind nulls every field and may run only once per
 * binding.
 */
package com.alvirix.apps.android.ui.insurance;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.alvirix.apps.android.R;

public class RenewInsuranceActivity_ViewBinding implements Unbinder {
  private RenewInsuranceActivity target;

  /**
   * Holds the flood card only so unbind can remove its listener; it is set to null after that.
   */
  private View cFloodView;

  private View cWindscreenView;

  private View bQuotationView;

  /**
   * Searches from the window's decor view, so the whole activity layout is in range; the content
   * view must already be set or the required-view lookups fail.
   */
  public RenewInsuranceActivity_ViewBinding(RenewInsuranceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RenewInsuranceActivity_ViewBinding(final RenewInsuranceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the ID is not under source; the description string is what that
    // error message names.
    view = Utils.findRequiredView(source, R.id.cFlood, "field 'cFlood' and method 'onFloodClick'");
    target.cFlood = Utils.castView(view, R.id.cFlood, "field 'cFlood'", CardView.class);
    cFloodView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap calls onFloodClick
    // once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFloodClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cWindscreen, "field 'cWindscreen' and method 'onWindscreenClick'");
    target.cWindscreen = Utils.castView(view, R.id.cWindscreen, "field 'cWindscreen'", CardView.class);
    cWindscreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWindscreenClick();
      }
    });
    // These views have no click handler, so lookup and cast happen in a single call.
    target.ivFlood = Utils.findRequiredViewAsType(source, R.id.ivFlood, "field 'ivFlood'", ImageView.class);
    target.ivWindscreen = Utils.findRequiredViewAsType(source, R.id.ivWindscreen, "field 'ivWindscreen'", ImageView.class);
    target.tvFlood = Utils.findRequiredViewAsType(source, R.id.tvFlood, "field 'tvFlood'", TextView.class);
    target.tvWindscreen = Utils.findRequiredViewAsType(source, R.id.tvWindscreen, "field 'tvWindscreen'", TextView.class);
    target.tiIcNumber = Utils.findRequiredViewAsType(source, R.id.tiIcNumber, "field 'tiIcNumber'", TextInputLayout.class);
    target.tiEmail = Utils.findRequiredViewAsType(source, R.id.tiEmail, "field 'tiEmail'", TextInputLayout.class);
    target.tiPlate = Utils.findRequiredViewAsType(source, R.id.tiPlate, "field 'tiPlate'", TextInputLayout.class);
    target.tiPostcode = Utils.findRequiredViewAsType(source, R.id.tiPostcode, "field 'tiPostcode'", TextInputLayout.class);
    target.etIcNumber = Utils.findRequiredViewAsType(source, R.id.etIcNumber, "field 'etIcNumber'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etPlate = Utils.findRequiredViewAsType(source, R.id.etPlate, "field 'etPlate'", EditText.class);
    target.etPostcode = Utils.findRequiredViewAsType(source, R.id.etPostcode, "field 'etPostcode'", EditText.class);
    target.pLoading = Utils.findRequiredViewAsType(source, R.id.pLoading, "field 'pLoading'", ProgressBar.class);
    // The quotation button gets only a listener and no activity field, so bQuotationView is the
    // sole reference kept to it.
    view = Utils.findRequiredView(source, R.id.bQuotation, "method 'onQuotationClick'");
    bQuotationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuotationClick();
      }
    });
  }

  @Override
  public void unbind() {
    RenewInsuranceActivity target = this.target;
    // target is nulled before the fields are cleared, so a second unbind reaches this check and
    // throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cFlood = null;
    target.cWindscreen = null;
    target.ivFlood = null;
    target.ivWindscreen = null;
    target.tvFlood = null;
    target.tvWindscreen = null;
    target.tiIcNumber = null;
    target.tiEmail = null;
    target.tiPlate = null;
    target.tiPostcode = null;
    target.etIcNumber = null;
    target.etEmail = null;
    target.etPlate = null;
    target.etPostcode = null;
    target.pLoading = null;

    // The anonymous listeners capture the activity, so they are removed here to keep these views
    // from holding on to it.
    cFloodView.setOnClickListener(null);
    cFloodView = null;
    cWindscreenView.setOnClickListener(null);
    cWindscreenView = null;
    bQuotationView.setOnClickListener(null);
    bQuotationView = null;
  }
}
