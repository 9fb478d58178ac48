/*
 * Binds two required views, the consume-info list and its refresh layout, into a
 * VIPConsumeInfosActivity's fields by looking them up from a root view. unbind nulls both fields
 * and drops the target, so the activity stops holding those views. A second unbind throws.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;

public class VIPConsumeInfosActivity_ViewBinding implements Unbinder {
  private VIPConsumeInfosActivity target;

  @UiThread
  public VIPConsumeInfosActivity_ViewBinding(VIPConsumeInfosActivity target) {
    // The window's decor view is used as the search root, so the activity's content must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VIPConsumeInfosActivity_ViewBinding(VIPConsumeInfosActivity target, View source) {
    this.target = target;

    // This throws if either id is missing or is not the expected type. The quoted field name goes
    // into that error message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.vip_consume_infos_recyclerView, "field 'recyclerView'", XRecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.vip_consume_infos_refreshLayout, "field 'refreshLayout'", XSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VIPConsumeInfosActivity target = this.target;
    // target is cleared on the first call, so calling unbind again reaches this throw instead of
    // nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
