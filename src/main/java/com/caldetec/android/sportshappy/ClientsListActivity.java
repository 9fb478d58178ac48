/*
 * Shows three ViewPager pages, one CrmClientsFragment per client type, and keeps the tab views in
 * step with the pager in both directions. The batch buttons post EventTypeEvent or ActionTypeEvent
 * on the default EventBus for whatever subscribers are registered. This activity also subscribes
 * to EventTypeEvent to swap the mode bar for the action bar, and every tab switch puts the mode
 * bar back.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.caldetec.android.sportshappy.fragments.CrmClientsFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/** CRM clients: one tab per client type, and the batch actions (SMS, trial class) on the shown tab. */
public class ClientsListActivity extends BaseActivity {

    public enum EventType {EVENT_NONE, EVENT_SMS, EVENT_TRY}

    /**
     * Posted by the cancel, select-all and do-it buttons in the action bar.
     */
    public enum ActionType {ACTION_CANCEL, ACTION_DOIT, ACTION_SELECTALL}

    /** The batch action chosen; the shown tab shows check boxes unless it is EVENT_NONE. */
    public static class EventTypeEvent {
        private final EventType eventType;

        public EventTypeEvent(EventType eventType) {
            this.eventType = eventType;
        }

        public EventType getEventType() {
            return eventType;
        }
    }

    /**
     * Carries one ActionType to subscribers; this activity posts it but does not subscribe to it.
     */
    public static class ActionTypeEvent {
        private final ActionType action;

        public ActionTypeEvent(ActionType action) {
            this.action = action;
        }

        public ActionType getAction() {
            return action;
        }
    }

    /**
     * Page order: pager position i and tabs[i] both map to TYPES[i], so tabs must list its views
     * in the same order.
     */
    private static final int[] TYPES = {CrmClientsFragment.TYPE_FOLLOW, CrmClientsFragment.TYPE_FORMAL, CrmClientsFragment.TYPE_LOSS};

    private ViewPager pager;
    private View[] tabs;
    private View modeBar;
    private View actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clients_list);
        setTitleText("客户管理");
        showBackButton();
        modeBar = findViewById(R.id.clients_list_modeBar);
        actionBar = findViewById(R.id.clients_list_actionBar);
        tabs = new View[]{findViewById(R.id.clients_list_tabFollow), findViewById(R.id.clients_list_tabFormal),
                findViewById(R.id.clients_list_tabLoss)};
        pager = (ViewPager) findViewById(R.id.clients_list_pager);
        // all tabs stay created: a tab's init (EventBus registration, first load) runs once
        pager.setOffscreenPageLimit(TYPES.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when the fragment manager has no fragment
                // for the position yet, so newInstance runs about once per page.
                return CrmClientsFragment.newInstance(TYPES[position]);
            }

            @Override
            public int getCount() {
                return TYPES.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes and tab taps both end here, because setCurrentItem fires onPageSelected
                // whenever the page changes.
                selectTab(position);
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current tab changes no page, so selectTab does not run.
                    pager.setCurrentItem(position);
                }
            });
        }
        // onPageSelected does not fire for the initial page, so tab 0 is marked here.
        selectTab(0);
        bindBatchControls();
        // Registered last, after the bars exist, because onEventTypeChanged touches them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep the destroyed
        // activity and keep calling it.
        EventBus.getDefault().unregister(this);
    }

    /** The bar follows the batch mode: the actions while a batch is chosen, the batch buttons once the tab leaves it. */
    @Subscribe
    public void onEventTypeChanged(EventTypeEvent event) {
        // The activity's own SMS and trial buttons come back through here, because it is
        // registered for the events it posts.
        showActions(event.getEventType() != EventType.EVENT_NONE);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
        // Switching tabs resets only this activity's bars; no EventTypeEvent is posted.
        showActions(false);
    }

    private void bindBatchControls() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all five buttons and dispatches on view id: two choose a
                // batch mode, and the other three post an ActionTypeEvent.
                switch (v.getId()) {
                    case R.id.clients_list_sms:
                        EventBus.getDefault().post(new EventTypeEvent(EventType.EVENT_SMS));
                        break;
                    case R.id.clients_list_try:
                        EventBus.getDefault().post(new EventTypeEvent(EventType.EVENT_TRY));
                        break;
                    case R.id.clients_list_cancel:
                        EventBus.getDefault().post(new ActionTypeEvent(ActionType.ACTION_CANCEL));
                        break;
                    case R.id.clients_list_selectAll:
                        EventBus.getDefault().post(new ActionTypeEvent(ActionType.ACTION_SELECTALL));
                        break;
                    case R.id.clients_list_doit:
                        EventBus.getDefault().post(new ActionTypeEvent(ActionType.ACTION_DOIT));
                        break;
                }
            }
        };
        // These ids must match the switch cases above; an id missing from either list leaves its
        // button without an action.
        for (int id : new int[]{R.id.clients_list_sms, R.id.clients_list_try, R.id.clients_list_cancel,
                R.id.clients_list_selectAll, R.id.clients_list_doit}) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    private void showActions(boolean show) {
        // The two bars are exclusive: exactly one is visible at a time.
        modeBar.setVisibility(show ? View.GONE : View.VISIBLE);
        actionBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getContentView() {
        return null;
    }
}
