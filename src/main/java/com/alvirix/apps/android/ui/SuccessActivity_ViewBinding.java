/*
 * Connects a SuccessActivity to its views: the constructor finds the description text view and the
 * button, then sends the button's clicks to onAwesomeClick through a debouncing listener, while
 * unbind undoes both and may run only once.
 */
package com.alvirix.apps.android.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvirix.apps.android.R;

public class SuccessActivity_ViewBinding implements Unbinder {
  private SuccessActivity target;

  private View bAwesome;

  /**
   * With no explicit source view, lookups search the window's decor view, so the activity's layout
   * must already be set or the required-view lookups fail.
   */
  public SuccessActivity_ViewBinding(SuccessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SuccessActivity_ViewBinding(SuccessActivity target, View source) {
    this.target = target;

    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.bAwesome, "method 'onAwesomeClick'");
    bAwesome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAwesomeClick();
      }
    });
  }

  @Override
  public void unbind() {
    SuccessActivity target = this.target;
    // A second unbind throws instead of clearing references that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDescription = null;

    bAwesome.setOnClickListener(null);
    bAwesome = null;
  }
}
