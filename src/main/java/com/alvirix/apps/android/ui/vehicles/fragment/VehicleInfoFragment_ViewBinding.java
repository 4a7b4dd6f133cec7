/*
 * Wires VehicleInfoFragment's view fields and click handlers to the inflated layout. The
 * constructor looks up each field by id in the source view and casts it to the field's type;
 * findRequiredView and castView throw when an id is missing or the view has another type. Each of
 * the five clickable views gets a debounced listener that calls onInsurerClick, onExpiryClick,
 * choosePicture (for both avatar views) or saveProfile. These views are kept in fields so unbind
 * can detach their listeners. unbind clears the target's fields and the listeners once; a second
 * call throws IllegalStateException.
 */
package com.alvirix.apps.android.ui.vehicles.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.alvirix.apps.android.R;

public class VehicleInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private VehicleInfoFragment target;

  /**
   * These views are kept only so unbind can remove their click listeners.
   */
  private View etInsuredView;
  private View etExpiryView;
  private View ivAvatarView;
  private View ivAvatarAddView;
  private View btnSaveView;

  public VehicleInfoFragment_ViewBinding(final VehicleInfoFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: it is looked up once, cast into the target field and given a
    // listener.
    View view;
    target.tiPlate = Utils.findRequiredViewAsType(source, R.id.tiPlate, "field 'tiPlate'", TextInputLayout.class);
    target.tiDescription = Utils.findRequiredViewAsType(source, R.id.tiDescription, "field 'tiDescription'", TextInputLayout.class);
    target.tiMaker = Utils.findRequiredViewAsType(source, R.id.tiMaker, "field 'tiMaker'", TextInputLayout.class);
    target.tiModel = Utils.findRequiredViewAsType(source, R.id.tiModel, "field 'tiModel'", TextInputLayout.class);
    target.tiInsured = Utils.findRequiredViewAsType(source, R.id.tiInsured, "field 'tiInsured'", TextInputLayout.class);
    target.tiExpiry = Utils.findRequiredViewAsType(source, R.id.tiExpiry, "field 'tiExpiry'", TextInputLayout.class);
    target.etPlate = Utils.findRequiredViewAsType(source, R.id.etPlate, "field 'etPlate'", EditText.class);
    target.etDescription = Utils.findRequiredViewAsType(source, R.id.etDescription, "field 'etDescription'", EditText.class);
    target.etMaker = Utils.findRequiredViewAsType(source, R.id.etMaker, "field 'etMaker'", EditText.class);
    target.etModel = Utils.findRequiredViewAsType(source, R.id.etModel, "field 'etModel'", EditText.class);
    view = Utils.findRequiredView(source, R.id.etInsured, "field 'etInsured' and method 'onInsurerClick'");
    target.etInsured = Utils.castView(view, R.id.etInsured, "field 'etInsured'", EditText.class);
    etInsuredView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable has run on the main
    // thread, so a rapid double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInsurerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.etExpiry, "field 'etExpiry' and method 'onExpiryClick'");
    target.etExpiry = Utils.castView(view, R.id.etExpiry, "field 'etExpiry'", EditText.class);
    etExpiryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpiryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'choosePicture'");
    target.ivAvatar = Utils.castView(view, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    ivAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choosePicture();
      }
    });
    // Both avatar views call the same choosePicture handler.
    view = Utils.findRequiredView(source, R.id.iv_avatar_add, "field 'ivAvatarAdd' and method 'choosePicture'");
    target.ivAvatarAdd = Utils.castView(view, R.id.iv_avatar_add, "field 'ivAvatarAdd'", FrameLayout.class);
    ivAvatarAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choosePicture();
      }
    });
    target.view = Utils.findRequiredViewAsType(source, R.id.view, "field 'view'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'saveProfile'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveProfile();
      }
    });
    target.pLoading = Utils.findRequiredViewAsType(source, R.id.pLoading, "field 'pLoading'", ProgressBar.class);
    target.pLoadingSave = Utils.findRequiredViewAsType(source, R.id.pLoadingSave, "field 'pLoadingSave'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    VehicleInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so the check above fails on any later call.
    this.target = null;

    target.tiPlate = null;
    target.tiDescription = null;
    target.tiMaker = null;
    target.tiModel = null;
    target.tiInsured = null;
    target.tiExpiry = null;
    target.etPlate = null;
    target.etDescription = null;
    target.etMaker = null;
    target.etModel = null;
    target.etInsured = null;
    target.etExpiry = null;
    target.ivAvatar = null;
    target.ivAvatarAdd = null;
    target.view = null;
    target.btnSave = null;
    target.pLoading = null;
    target.pLoadingSave = null;

    // Removing the listeners drops their references to target, so the released views no longer
    // reach the fragment.
    etInsuredView.setOnClickListener(null);
    etInsuredView = null;
    etExpiryView.setOnClickListener(null);
    etExpiryView = null;
    ivAvatarView.setOnClickListener(null);
    ivAvatarView = null;
    ivAvatarAddView.setOnClickListener(null);
    ivAvatarAddView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
  }
}
