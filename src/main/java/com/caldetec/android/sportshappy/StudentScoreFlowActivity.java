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
    private List<StudentScoreFlow.DataBean> flows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_score_flow);
        initTitleBar();
        setTitleText("积分流水");
        ButterKnife.bind(this);

        setupRecycler();
        setupRefresh();
        recyclerView.startRefresh();
    }

    private void setupRecycler() {
        recyclerView.setRefreshLayout(refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter<FlowViewHolder>(this) {

            @Override
            public FlowViewHolder createViewHolder(ViewGroup parent, int viewType) {
                return new FlowViewHolder(getLayoutInflater().inflate(R.layout.item_score_flow, parent, false));
            }

            @Override
            public void bindViewHolder(FlowViewHolder holder, int position) {
                StudentScoreFlow.DataBean dataBean = flows.get(position);
                holder.timeView.setText(dataBean.getTime());
                holder.msgView.setText("备注内容：" + dataBean.getBeizhu());
                holder.numView.setText(String.format("%s" + dataBean.getPoin(), dataBean.getAddtype().equals("1") ? "+" : "-"));
                holder.numView.setTextColor(getResources().getColor(dataBean.getAddtype().equals("1") ? R.color.blue : R.color.red));
                holder.typeView.setText(dataBean.getPointstype());
            }

            @Override
            public int getItemCount() {
                return flows.size();
            }
        };
        recyclerView.setAdapter(adapter.getAdapter());
        recyclerView.prepare();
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
        HttpRequest.request(this, 1, "http://www.sportsapp.example/clientapi/postpointaccount.php", TAG,
                StudentScoreFlow.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)},
                new HttpRequest.RequestCallback<StudentScoreFlow>() {

                    @Override
                    public void onStart() {
                        recyclerView.hideEmptyView();
                    }

                    @Override
                    public void onError(String errStr) {

                    }

                    @Override
                    public void onResponse(StudentScoreFlow response) {
                        if (response.isOK()) {
                            flows.clear();
                            flows.addAll(response.getData());
                            adapter.getAdapter().notifyDataSetChanged();
                        } else {
                            showToast(response.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFinish() {
                        recyclerView.stopRefresh();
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
    public View getLoadingView() {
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
            ButterKnife.bind(this, itemView);
        }
    }
}
