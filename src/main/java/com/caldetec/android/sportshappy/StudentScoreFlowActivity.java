/*
 * Shows a points ledger for one student, or for the current user, as a pull-to-refresh list. start
 * packs the student id and name into the Intent, and loadFlows reads the id back from that Intent
 * on every refresh and posts it along with the user id. Which person's ledger is shown is
 * therefore fixed by how the screen was launched. Each OK response replaces the flows list and
 * notifies the adapter, whose count and rows read the same list. When the request ends the spinner
 * stops, and an empty view is shown if no entries remain.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.StudentScoreFlow;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.EmptyViewHelper;
import com.caldetec.android.sportshappy.utils.HttpRequest;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class StudentScoreFlowActivity extends BaseActivity {
    private static final String TAG = "StudentScoreFlowActivity";

    @BindView(R.id.student_score_flow_recyclerView)
    XRecyclerView recyclerView;
    @BindView(R.id.student_score_flow_refreshLayout)
    XSwipeRefreshLayout refreshLayout;
    private BaseRecyclerAdapter<FlowViewHolder> adapter;
    /**
     * This is the adapter's backing list. It is refilled in place, so the adapter's anonymous
     * methods always read the current entries.
     */
    private List<StudentScoreFlow.DataBean> flows = new ArrayList<>();

    /**
     * 打开某个学员的积分流水（教练增减积分后查看）；不带学员时是自己的。
     */
    public static void start(Activity activity, String studentId, String studentName) {
        Intent intent = new Intent(activity, StudentScoreFlowActivity.class);
        // The extra keys come from ScoreHandleActivity, so both screens use the same names. A null
        // studentId is stored as-is and is read back as null in loadFlows.
        intent.putExtra(ScoreHandleActivity.EXTRA_STUDENT_ID, studentId);
        intent.putExtra(ScoreHandleActivity.EXTRA_STUDENT_NAME, studentName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_score_flow);
        initTitleBar();
        setTitleText("积分流水");
        // Binding must follow setContentView and come before setupRecycler, which uses the bound
        // views.
        ButterKnife.bind(this);

        setupRecycler();
        setupRefresh();
        // Triggered only after the adapter and the refresh listener exist.
        recyclerView.autoRefresh();
    }

    private void setupRecycler() {
        recyclerView.setRefreshLayout(refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter<FlowViewHolder>(this) {

            @Override
            public FlowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new FlowViewHolder(getLayoutInflater().inflate(R.layout.item_score_flow, parent, false));
            }

            @Override
            public void onBindViewHolder(FlowViewHolder holder, int position) {
                StudentScoreFlow.DataBean dataBean = flows.get(position);
                holder.timeView.setText(dataBean.getTime());
                holder.msgView.setText("备注内容：" + dataBean.getBeizhu());
                // An addtype of "1" is a credit shown with "+", and any other value is shown with
                // "-". For example, addtype "1" with poin "15" renders "+15", while addtype "2"
                // renders "-15". The sign is passed as the %s argument, and the amount is appended
                // to the format string.
                holder.numView.setText(String.format("%s" + dataBean.getPoin(), dataBean.getAddtype().equals("1") ? "+" : "-"));
                // The colour uses the same addtype test: blue for credits, red for everything
                // else.
                holder.numView.setTextColor(getResources().getColor(dataBean.getAddtype().equals("1") ? R.color.blue : R.color.red));
                holder.typeView.setText(dataBean.getPointstype());
            }

            @Override
            public int getItemCount() {
                return flows.size();
            }
        };
        recyclerView.setAdapter(adapter.getAdapter());
        recyclerView.setup();
    }

    private void setupRefresh() {
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFlows();
            }
        });
    }

    private void loadFlows() {
        // stuid is read from the launch Intent at request time rather than cached in a field.
        HttpRequest.request(this, HttpRequest.METHOD_POST, "http://www.sportsapp.example/clientapi/postpointaccount.php", TAG,
                StudentScoreFlow.class, new String[]{"uid", "stuid"}, new String[]{UserUtils.getUid(this), getIntent().getStringExtra(ScoreHandleActivity.EXTRA_STUDENT_ID)},
                new HttpRequest.RequestCallback<StudentScoreFlow>() {

                    @Override
                    public void onStart() {
                        // Clears any empty view from the last load so it does not sit over the new
                        // results.
                        recyclerView.clearEmptyView();
                    }

                    @Override
                    public void onFailure(String errStr) {

                    }

                    @Override
                    public void onSuccess(StudentScoreFlow response) {
                        if (response.isOK()) {
                            flows.clear();
                            // Replacing rather than appending keeps each refresh from duplicating
                            // entries.
                            flows.addAll(response.getData());
                            adapter.getAdapter().notifyDataSetChanged();
                        } else {
                            // On a response that is not OK, the old entries stay and only the
                            // server message is shown.
                            showToast(response.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFinish() {
                        recyclerView.finishRefresh();
                        // The empty view is shown only when nothing at all is held after the
                        // request ends.
                        if (flows.isEmpty()) {
                            EmptyViewHelper.showEmptyView(recyclerView, StudentScoreFlowActivity.this);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public View getContentView() {
        // The layout is set with setContentView, so this hook returns null.
        return null;
    }

    class FlowViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_score_flow_time)
        TextView timeView;
        @BindView(R.id.item_score_flow_msg)
        TextView msgView;
        @BindView(R.id.item_score_flow_type)
        TextView typeView;
        @BindView(R.id.item_score_flow_num)
        TextView numView;

        public FlowViewHolder(View itemView) {
            super(itemView);
            // Binds the row's TextViews from the inflated item view.
            ButterKnife.bind(this, itemView);
        }
    }
}
