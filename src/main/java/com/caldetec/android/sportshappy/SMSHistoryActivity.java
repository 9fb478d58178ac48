/*
 * Shows a paged list of SMS messages the user has sent, loaded from the server. onCreate inflates
 * and sets the layout, wires the list adapter and the listeners, then after 500 ms starts a
 * refresh. Pull-down calls loadHistory(true), which always asks for page 1 and replaces the
 * messages list; pull-up calls loadHistory(false), which asks for pageNo and appends. pageNo and
 * the messages list change only when a page arrives with code 1.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ListViewItemBuilder;
import com.caldetec.android.sportshappy.utils.RequestBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;

import common.DeviceUtils;
import common.HttpCallback;
import common.HttpTask;
import common.JsonUtils;
import common.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMSHistoryActivity extends BaseActivity {

    private static final String TAG = "SMSHistoryActivity";

    private View contentView;

    private PullToRefreshListView historyListView;
    private View backButton;
    private BaseAdapter historyAdapter;
    private List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();

    /**
     * The next page a pull-up asks for; a pull-down ignores it and sends "1".
     */
    private int pageNo = 1;
    /**
     * Fixed page size sent with every request.
     */
    private int pageSize = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
        setupListeners();
        startDelayedRefresh();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    private void startDelayedRefresh() {
        // loadHistory is called only from the refresh listeners, so this delayed setRefreshing is
        // what starts the first load.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                historyListView.setRefreshing(true);
            }
        }, 500);
    }

    private void setupViews() {
        contentView = getLayoutInflater().inflate(R.layout.sms_history, null, false);
        setContentView(contentView);

        historyListView = (PullToRefreshListView) contentView.findViewById(R.id.sms_history_listView);
        backButton = contentView.findViewById(R.id.sms_history_back);

        // Starts with pull-down only; pull-up is switched on after the first successful page
        // arrives.
        historyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        historyAdapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ListViewItemBuilder.getItemView(SMSHistoryActivity.this, convertView, messages, position, ListViewItemBuilder.TYPE_SMS_HISTORY);
            }

            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Object getItem(int position) {
                // Rows are built straight from messages by position, so item lookup and ids are
                // not used.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }
        };
        historyListView.setAdapter(historyAdapter);
    }

    private void setupListeners() {
        historyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadHistory(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadHistory(false);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadHistory(final boolean isPullFromStart) {
        new HttpTask(SMSHistoryActivity.this, new HttpCallback() {
            @Override
            public void onResult(String result, String jobTag) {
                // The indicator is stopped before the result is checked; a null result then leaves
                // the list untouched, with no message.
                historyListView.onRefreshComplete();

                if (result != null) {
                    JSONObject resultJson = JsonUtils.parse(result);
                    // Code and text are read from the nested "msg" object; parseInt throws if the
                    // code is missing or not numeric.
                    String errorCode = JsonUtils.getString(JsonUtils.getObject(resultJson, "msg"), "code");
                    String errorText = JsonUtils.getString(JsonUtils.getObject(resultJson, "msg"), "text");
                    switch (Integer.parseInt(errorCode)) {
                        // -1 means no more data: a toast is shown, and the list and pageNo stay
                        // unchanged.
                        case -1:
                            ToastUtils.show(SMSHistoryActivity.this, R.string.no_more_data_tips);
                            break;
                        case 1:
                            // Example: a pull-down fetches page 1 and sets pageNo to 2; each
                            // successful pull-up then requests pageNo and increments it, so
                            // requests go 1, 2, 3.
                            if (isPullFromStart) {
                                pageNo = 2;
                                messages.clear();
                            } else {
                                pageNo ++;
                            }
                            JSONArray dataArray = JsonUtils.getArray(resultJson, "data");
                            String[] keys = new String[] { "message", "time" };
                            for (int i = 0; i < dataArray.length(); i++) {
                                messages.add(MapUtils.toMap(keys, JsonUtils.getStrings(dataArray, keys, i)));
                            }
                            historyAdapter.notifyDataSetChanged();
                            // Enabling both directions here makes loading further pages possible
                            // once a first page exists.
                            historyListView.setMode(PullToRefreshBase.Mode.BOTH);
                            break;
                        default:
                            // Any other code shows the server's own message.
                            ToastUtils.show(SMSHistoryActivity.this, errorText);
                            break;
                    }
                }
            }
        }, true, false, null, -1, false, false).execute(RequestBuilder.build(
                SMSHistoryActivity.this,
                "https://api.host.example/clientapi/getSMSSendHistory.php",
                new String[] { "os", "deviceID", "uid", "pageSize", "pageNo" },
                new String[] { "1", DeviceUtils.getDeviceId(SMSHistoryActivity.this), UserUtils.getUid(SMSHistoryActivity.this), String.valueOf(pageSize), isPullFromStart ? String.valueOf("1") : String.valueOf(pageNo) }
        ));
    }

}
