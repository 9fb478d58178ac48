/*
 * Finds the five MoreActivity view fields by id in a given root view and assigns them. unbind sets
 * all five back to null. The one-argument constructor uses the window's decor view as the root, so
 * it can only run after the activity's layout is set.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MoreActivity_ViewBinding implements Unbinder {
	private MoreActivity target;

	@UiThread
	public MoreActivity_ViewBinding(MoreActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public MoreActivity_ViewBinding(MoreActivity target, View source) {
		this.target = target;

		// The required lookups throw if a view is missing or has the wrong type, so every id must
		// exist in the bound layout.
		target.sign = Utils.findRequiredViewAsType(source, R.id.more_sign, "field 'sign'", LinearLayout.class);
		target.upgrade = Utils.findRequiredViewAsType(source, R.id.more_upgrade, "field 'upgrade'", LinearLayout.class);
		target.upgradeUnder = Utils.findRequiredViewAsType(source, R.id.more_upgrade_under, "field 'upgradeUnder'", LinearLayout.class);
		target.setting = Utils.findRequiredView(source, R.id.more_setting, "field 'setting'");
		target.statisticView = Utils.findRequiredView(source, R.id.manager_me_statistic, "field 'statisticView'");
	}

	@Override
	@CallSuper
	public void unbind() {
		MoreActivity target = this.target;
		// target is cleared on the first unbind, so a second call throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.sign = null;
		target.upgrade = null;
		target.upgradeUnder = null;
		target.setting = null;
		target.statisticView = null;
	}
}
