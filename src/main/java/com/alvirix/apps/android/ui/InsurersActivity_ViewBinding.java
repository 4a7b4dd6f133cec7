/*
 * Looks up the RecyclerView and the LinearLayout of InsurersActivity by id and assigns them to its
 * @BindView fields, and clears both fields when unbound.
 */
package com.alvirix.apps.android.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvirix.apps.android.R;

public class InsurersActivity_ViewBinding implements Unbinder {
  private InsurersActivity target;

  public InsurersActivity_ViewBinding(InsurersActivity target) {
    // With no root view given, both lookups search the activity's window decor view.
    this(target, target.getWindow().getDecorView());
  }

  public InsurersActivity_ViewBinding(InsurersActivity target, View source) {
    this.target = target;

    // Each lookup checks that the id exists and has the given type; a missing or mismatched view
    // fails with an exception naming the field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.lParent = Utils.findRequiredViewAsType(source, R.id.lParent, "field 'lParent'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    InsurersActivity target = this.target;
    // A second unbind throws, because the first one has already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.lParent = null;
  }
}
