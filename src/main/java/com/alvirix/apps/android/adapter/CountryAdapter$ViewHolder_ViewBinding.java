/*
 * Connects a CountryAdapter.ViewHolder to its row view by looking up four TextViews by id and
 * assigning them to the holder's fields, then clears them on unbind. unbind may run only once,
 * because it nulls the target and a second call throws.
 */
package com.alvirix.apps.android.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvirix.apps.android.R;

public class CountryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CountryAdapter.ViewHolder target;

  public CountryAdapter$ViewHolder_ViewBinding(CountryAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup requires a view with this id and type to exist; the string names the field in
    // the error raised otherwise.
    target.tCountry = Utils.findRequiredViewAsType(source, R.id.tCountry, "field 'tCountry'", TextView.class);
    target.tCode = Utils.findRequiredViewAsType(source, R.id.tCode, "field 'tCode'", TextView.class);
    target.tFlag = Utils.findRequiredViewAsType(source, R.id.tFlag, "field 'tFlag'", TextView.class);
    target.tFlag2 = Utils.findRequiredViewAsType(source, R.id.tFlag2, "field 'tFlag2'", TextView.class);
  }

  @Override
  public void unbind() {
    CountryAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing fields is what makes any later unbind hit the exception
    // above.
    this.target = null;

    target.tCountry = null;
    target.tCode = null;
    target.tFlag = null;
    target.tFlag2 = null;
  }
}
