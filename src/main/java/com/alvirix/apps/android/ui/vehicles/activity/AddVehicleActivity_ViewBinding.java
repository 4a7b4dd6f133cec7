/*
 * Connects AddVehicleActivity's annotated fields and click handlers to the views of its layout,
 * and undoes those links in unbind. The constructor looks up every id in source, casts each view
 * into the matching activity field, and attaches debounced click listeners that call
 * onInsurerClick, onExpiryClick and onSubmit. The three views that carry listeners are also kept
 * here, so unbind can detach them after the activity's fields have been nulled. Each binding can
 * be unbound only once.
 */
package com.alvirix.apps.android.ui.vehicles.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.alvirix.apps.android.R;

public class AddVehicleActivity_ViewBinding implements Unbinder {
  private AddVehicleActivity target;

  /**
   * These three views are held only for unbind: the activity's fields are cleared first, so these
   * references are the remaining way to reach each listener.
   */
  private View etInsuredByView;

  private View etExpiryView;

  private View buttonSubmitView;

  @UiThread
  public AddVehicleActivity_ViewBinding(AddVehicleActivity target) {
    // Uses the window's decor view as the search root, so each id is found anywhere in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddVehicleActivity_ViewBinding(final AddVehicleActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from source or the view has another type, so
    // a layout lacking any of these views fails here, at bind time.
    target.etToken = Utils.findRequiredViewAsType(source, R.id.edit_text_token, "field 'etToken'", EditText.class);
    target.etPlate = Utils.findRequiredViewAsType(source, R.id.edit_text_plate, "field 'etPlate'", EditText.class);
    target.etCarMake = Utils.findRequiredViewAsType(source, R.id.edit_text_car_make, "field 'etCarMake'", EditText.class);
    target.etModel = Utils.findRequiredViewAsType(source, R.id.edit_text_model, "field 'etModel'", EditText.class);
    // This view is both a field and a click target. It is kept in etInsuredByView so unbind can
    // detach its listener.
    view = Utils.findRequiredView(source, R.id.edit_text_insured_by, "field 'etInsuredBy' and method 'onInsurerClick'");
    target.etInsuredBy = Utils.castView(view, R.id.edit_text_insured_by, "field 'etInsuredBy'", EditText.class);
    etInsuredByView = view;
    // The debouncing listener keeps quick repeated taps from calling the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInsurerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_text_expiry, "field 'etExpiry' and method 'onExpiryClick'");
    target.etExpiry = Utils.castView(view, R.id.edit_text_expiry, "field 'etExpiry'", EditText.class);
    etExpiryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpiryClick();
      }
    });
    target.tiToken = Utils.findRequiredViewAsType(source, R.id.text_input_token, "field 'tiToken'", TextInputLayout.class);
    target.tiPlate = Utils.findRequiredViewAsType(source, R.id.text_input_plate, "field 'tiPlate'", TextInputLayout.class);
    target.tiCarMake = Utils.findRequiredViewAsType(source, R.id.text_input_car_make, "field 'tiCarMake'", TextInputLayout.class);
    target.tiModel = Utils.findRequiredViewAsType(source, R.id.text_input_model, "field 'tiModel'", TextInputLayout.class);
    target.tiInsuredBy = Utils.findRequiredViewAsType(source, R.id.text_input_insured_by, "field 'tiInsuredBy'", TextInputLayout.class);
    target.tiExpiry = Utils.findRequiredViewAsType(source, R.id.text_input_expiry, "field 'tiExpiry'", TextInputLayout.class);
    target.lParent = Utils.findRequiredViewAsType(source, R.id.lParent, "field 'lParent'", LinearLayout.class);
    target.lToken = Utils.findRequiredViewAsType(source, R.id.lToken, "field 'lToken'", LinearLayout.class);
    target.pLoading = Utils.findRequiredViewAsType(source, R.id.pLoading, "field 'pLoading'", ProgressBar.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.button_add, "field 'btnAdd'", LinearLayout.class);
    // The submit button has no field; it is bound only for its click handler.
    view = Utils.findRequiredView(source, R.id.button_submit, "method 'onSubmit'");
    buttonSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddVehicleActivity target = this.target;
    // target also serves as the bound flag: nulling it first makes a second unbind throw instead
    // of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etToken = null;
    target.etPlate = null;
    target.etCarMake = null;
    target.etModel = null;
    target.etInsuredBy = null;
    target.etExpiry = null;
    target.tiToken = null;
    target.tiPlate = null;
    target.tiCarMake = null;
    target.tiModel = null;
    target.tiInsuredBy = null;
    target.tiExpiry = null;
    target.lParent = null;
    target.lToken = null;
    target.pLoading = null;
    target.btnAdd = null;

    // Listeners are removed so the views stop holding the activity through these anonymous
    // classes, which capture target.
    etInsuredByView.setOnClickListener(null);
    etInsuredByView = null;
    etExpiryView.setOnClickListener(null);
    etExpiryView = null;
    buttonSubmitView.setOnClickListener(null);
    buttonSubmitView = null;
  }
}
