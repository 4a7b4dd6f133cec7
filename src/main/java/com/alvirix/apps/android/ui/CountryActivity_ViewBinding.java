/*
 * Looks up each @BindView field of CountryActivity in a view tree and assigns it, and clears the
 * field again when unbound.
 */
package com.alvirix.apps.android.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvirix.apps.android.R;

public class CountryActivity_ViewBinding implements Unbinder {
  private CountryActivity target;

  public CountryActivity_ViewBinding(CountryActivity target) {
    // With no root view given, lookups search the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  public CountryActivity_ViewBinding(CountryActivity target, View source) {
    this.target = target;

    // The view is looked up by id and cast to RecyclerView; a missing view makes binding fail with
    // an exception that names the field.
    target.rCountry = Utils.findRequiredViewAsType(source, R.id.rCountry, "field 'rCountry'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CountryActivity target = this.target;
    // Unbinding twice throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rCountry = null;
  }
}
