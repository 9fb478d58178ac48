/*
 * Binds the five TextViews of a consume-record row holder to the views with matching IDs in the
 * inflated item layout, and clears them again on unbind. The constructor is reached through
 * ButterKnife.bind(this, itemView) in XViewHolder. Each lookup is required, so a layout missing
 * one of these IDs fails at bind time instead of leaving a null field.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VIPConsumeInfosActivity$XViewHolder_ViewBinding implements Unbinder {
  private VIPConsumeInfosActivity.XViewHolder target;

  @UiThread
  public VIPConsumeInfosActivity$XViewHolder_ViewBinding(VIPConsumeInfosActivity.XViewHolder target,
      View source) {
    this.target = target;

    target.nameView = Utils.findRequiredViewAsType(source, R.id.item_vip_card_consume_info_nameView, "field 'nameView'", TextView.class);
    target.eventView = Utils.findRequiredViewAsType(source, R.id.item_vip_card_consume_info_eventView, "field 'eventView'", TextView.class);
    target.numView = Utils.findRequiredViewAsType(source, R.id.item_vip_card_consume_info_numView, "field 'numView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.item_vip_card_consume_info_timeView, "field 'timeView'", TextView.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.item_vip_card_consume_info_tipView, "field 'tipView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VIPConsumeInfosActivity.XViewHolder target = this.target;
    // The target is cleared before the fields are nulled, so a second unbind() reaches this check
    // and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.eventView = null;
    target.numView = null;
    target.timeView = null;
    target.tipView = null;
  }
}
