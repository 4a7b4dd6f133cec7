/*
 * Attaches the four views of a PolicyAdapter row to its holder fields and detaches them again.
 * ButterKnife.bind in the holder's constructor reaches this class, whose constructor looks up each
 * view by id and type; unbind later clears the fields.
 */
package com.alvirix.apps.android.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvirix.apps.android.R;

public class PolicyAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PolicyAdapter.ViewHolder target;

  public PolicyAdapter$ViewHolder_ViewBinding(PolicyAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.bChoose = Utils.findRequiredViewAsType(source, R.id.bChoose, "field 'bChoose'", Button.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    PolicyAdapter.ViewHolder target = this.target;
    // Unbinding twice is rejected, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPrice = null;
    target.tvName = null;
    target.bChoose = null;
    target.ivLogo = null;
  }
}
