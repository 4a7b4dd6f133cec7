/*
 * Connects a StateAdapter.ViewHolder's tState field to the tCountry text view of an inflated row
 * and clears it again on unbind; the lookup is required, and a second unbind throws because target
 * is already null.
 */
package com.alvirix.apps.android.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvirix.apps.android.R;

public class StateAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StateAdapter.ViewHolder target;

  @UiThread
  public StateAdapter$ViewHolder_ViewBinding(StateAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tState = Utils.findRequiredViewAsType(source, R.id.tCountry, "field 'tState'", TextView.class);
  }

  @Override
  public void unbind() {
    StateAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tState = null;
  }
}
