/*
 * Binds SelectPolicyActivity's recyclerView from its layout and nulls it again on unbind; a second
 * unbind throws.
 */
package com.alvirix.apps.android.ui.insurance;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvirix.apps.android.R;

public class SelectPolicyActivity_ViewBinding implements Unbinder {
  private SelectPolicyActivity target;

  public SelectPolicyActivity_ViewBinding(SelectPolicyActivity target) {
    // The decor view is the search root, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SelectPolicyActivity_ViewBinding(SelectPolicyActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectPolicyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
