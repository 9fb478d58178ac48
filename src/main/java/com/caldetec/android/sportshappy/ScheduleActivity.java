/*
 * Shows two course lists as tabs: unfinished courses first, finished ones second. Both fragments
 * are added to one container at creation and then toggled with show and hide, so each keeps its
 * scroll position and data while hidden. tabs[i] always selects pages[i].
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.caldetec.android.sportshappy.fragments.MyClassFinishedFragment;
import com.caldetec.android.sportshappy.fragments.MyClassListFragment;

/**
 * 我的课程：未结束、已结束两个标签页。
 */
public class ScheduleActivity extends BaseActivity {
	/**
	 * pages and tabs are parallel arrays of exactly two entries. showPage computes the other page
	 * as 1 - page, which only holds for two.
	 */
	private final Fragment[] pages = {new MyClassListFragment(), new MyClassFinishedFragment()};
	private final int[] tabs = {R.id.schedule_tab_upcoming, R.id.schedule_tab_finished};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);
		setTitleText(getString(R.string.start_schedule));
		showBackButton();
		// commitNow attaches both fragments synchronously, so the show/hide transaction in
		// showPage(0) below finds them already added.
		getSupportFragmentManager().beginTransaction().add(R.id.schedule_container, pages[0])
				.add(R.id.schedule_container, pages[1]).commitNow();
		for (int i = 0; i < tabs.length; i++) {
			// This is a final copy of the loop index, so each listener keeps its own page number.
			final int page = i;
			findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPage(page);
				}
			});
		}
		showPage(0);
	}

	private void showPage(int page) {
		for (int i = 0; i < tabs.length; i++) {
			findViewById(tabs[i]).setSelected(i == page);
		}
		// For example, page 1 shows pages[1] and hides pages[1 - 1] = pages[0]. The tab selection
		// above is updated in the same pass.
		getSupportFragmentManager().beginTransaction().show(pages[page]).hide(pages[1 - page]).commitNow();
	}

	@Override
	public View getContentView() {
		return null;
	}
}
