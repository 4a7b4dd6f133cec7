/*
 * Binds the single title TextView of an InsurerAdapter.ViewHolder from its row view by id and
 * releases it on unbind. A second unbind throws IllegalStateException, because the first one nulls
 * the target.
 */
package com.alvirix.apps.android.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvirix.apps.android.R;

public class InsurerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private InsurerAdapter.ViewHolder target;

  public InsurerAdapter$ViewHolder_ViewBinding(InsurerAdapter.ViewHolder target, View source) {
    this.target = target;

    // Requires a TextView with this id; the string names the field in the error otherwise.
    target.tTitle = Utils.findRequiredViewAsType(source, R.id.tTitle, "field 'tTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    InsurerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tTitle = null;
  }
}
