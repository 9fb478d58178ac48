/*
 * Shows the signed-in user's points exchange history as a pull-to-refresh list. onCreate inflates
 * the layout, binds the views, builds the adapter over the records list and attaches the refresh
 * listener, then starts a refresh that leads to loadRecords. loadRecords posts the user id and, on
 * an OK response, replaces the contents of records and notifies the adapter. The adapter reads
 * that same list for its item count and its rows, so records must only change together with a
 * notify. When the request finishes the spinner stops, and an empty view appears if no rows are
 * held.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.StudentScoreExchangeRecord;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.EmptyViewHelper;
import com.caldetec.android.sportshappy.utils.HttpRequest;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class StudentScoreExchangeRecordActivity extends BaseActivity {
    private static final String TAG = "StudentScoreExchangeRecordActivity";

    @BindView(R.id.student_score_exchange_recordrecyclerView)
    XRecyclerView recyclerView;
    @BindView(R.id.student_score_exchange_recordrefreshLayout)
    XSwipeRefreshLayout refreshLayout;
    private BaseRecyclerAdapter<ExchangeViewHolder> adapter;
    /**
     * This is the adapter's backing list. It is cleared and refilled in place rather than
     * reassigned, so the adapter's anonymous methods keep seeing the current data.
     */
    private List<StudentScoreExchangeRecord.DataBean> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_score_exchange_record);
        initTitleBar();
        setTitleText("兑换记录");
        // Binding must come after setContentView and before setupRecycler, because setupRecycler
        // uses the bound recyclerView and refreshLayout.
        ButterKnife.bind(this);
        setupRecycler();
        setupRefresh();
        // Started last, once the adapter and the refresh listener are both in place.
        recyclerView.autoRefresh();
    }

    private void setupRecycler() {
        recyclerView.setRefreshLayout(refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter<ExchangeViewHolder>(this) {

            @Override
            public ExchangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ExchangeViewHolder(getLayoutInflater().inflate(R.layout.item_student_score_exchange_record, parent, false));
            }

            @Override
            public void onBindViewHolder(ExchangeViewHolder holder, int position) {
                StudentScoreExchangeRecord.DataBean dataBean = records.get(position);
                holder.timeView.setText(dataBean.getTime());
                holder.nameView.setText(dataBean.getShangpinname());
                // The points are shown with a unit suffix, for example 50 becomes "50积分".
                holder.scoreView.setText(dataBean.getPoints() + "积分");
                holder.statusView.setText(statusText(dataBean.getStatus()));
            }

            @Override
            public int getItemCount() {
                return records.size();
            }
        };
        recyclerView.setAdapter(adapter.getAdapter());
        recyclerView.setup();
    }

    /**
     * Maps the server status code to a label. "0", "1" and "2" each get a fixed label, and any
     * other string falls through to the unknown-status label.
     */
    private String statusText(String status) {
        if (status.equals("0")) {
        return "处理中";
    }
        if (status.equals("1")) {
            return "已完成";
        }
        if (status.equals("2")) {
            return "已取消";
        }
        return "未知状态";
    }

    private void setupRefresh() {
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords();
            }
        });
    }

    private void loadRecords() {
        HttpRequest.request(this, HttpRequest.METHOD_POST, "http://www.sportsapp.example/clientapi/postduihuanjilu.php", TAG,
                StudentScoreExchangeRecord.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)},
                new HttpRequest.RequestCallback<StudentScoreExchangeRecord>() {

                    @Override
                    public void onStart() {
                        // Removes any empty view left from the previous load before the new
                        // request runs.
                        recyclerView.clearEmptyView();
                    }

                    @Override
                    public void onFailure(String errStr) {

                    }

                    @Override
                    public void onSuccess(StudentScoreExchangeRecord response) {
                        if (response.isOK()) {
                            records.clear();
                            // The whole list is replaced, so repeated refreshes cannot pile up
                            // duplicate rows.
                            records.addAll(response.getData());
                            adapter.getAdapter().notifyDataSetChanged();
                        } else {
                            // On a response that is not OK, the rows from the previous load stay
                            // in place and the server message is shown.
                            showToast(response.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFinish() {
                        recyclerView.finishRefresh();
                        // Checked on every finish, so the empty view appears only when no rows
                        // from this or an earlier load remain.
                        if (records.isEmpty()) {
                            EmptyViewHelper.showEmptyView(recyclerView, StudentScoreExchangeRecordActivity.this);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public View getContentView() {
        // The content is supplied through setContentView in onCreate, so this hook returns null.
        return null;
    }

    class ExchangeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_student_score_exchange_record_name)
        TextView nameView;
        @BindView(R.id.item_student_score_exchange_record_need)
        TextView scoreView;
        @BindView(R.id.item_student_score_exchange_record_time)
        TextView timeView;
        @BindView(R.id.item_student_score_exchange_record_statusView)
        TextView statusView;

        public ExchangeViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated TextViews from the inflated row view, so each recycled holder
            // keeps its own references.
            ButterKnife.bind(this, itemView);
        }
    }
}
