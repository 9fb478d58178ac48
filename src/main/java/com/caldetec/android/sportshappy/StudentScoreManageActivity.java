/*
 * Lists the goods that can be bought with points, shows the user's balance on a button, and links
 * to the rank list, the exchange history and each good's detail screen. A refresh posts the user
 * id. An OK response refills goods, puts the raw balance on rankBtn and parses it into
 * currentPoints. onActivityResult subtracts a returned "num" from currentPoints so the label
 * reflects a purchase without reloading. The adapter reads goods for both its count and its rows,
 * so the list only changes when followed by a notify.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.StudentScoreGood;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.EmptyViewHelper;
import com.caldetec.android.sportshappy.utils.HttpRequest;
import com.caldetec.android.sportshappy.utils.ImageLoader2;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class StudentScoreManageActivity extends BaseActivity {
    private static final String TAG = "StudentScoreManageActivity";

    @BindView(R.id.score_manage_rankView)
    Button rankBtn;
    @BindView(R.id.score_manage_history)
    Button historyBtn;
    @BindView(R.id.score_manage_recyclerView)
    XRecyclerView recyclerView;
    @BindView(R.id.score_manage_refreshLayout)
    XSwipeRefreshLayout refreshLayout;
    /**
     * This is the adapter's backing list. It is refilled in place, so the adapter's anonymous
     * methods always read the current goods.
     */
    private List<StudentScoreGood.DataBean.ShangpinliebiaoBean> goods = new ArrayList<>();
    private BaseRecyclerAdapter<GoodViewHolder> adapter;
    /**
     * Holds the last balance parsed from the server. It stays 0 until a load returns a numeric
     * value, and while it is 0 the local deduction in onActivityResult is skipped.
     */
    private int currentPoints = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_manage);
        // Binding must come before setupRecycler and setupListeners, which both use the bound
        // views.
        ButterKnife.bind(this);

        setupRecycler();
        setupListeners();

        initTitleBar();
        setTitleText("积分管理");
        recyclerView.autoRefresh();
    }

    private void setupRecycler() {
        recyclerView.setRefreshLayout(refreshLayout);
        recyclerView.setup();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A placeholder balance shown until the first successful load replaces it.
        rankBtn.setText("积分 --");
        adapter = new BaseRecyclerAdapter<GoodViewHolder>(this) {
            @Override
            public GoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new GoodViewHolder(getLayoutInflater().inflate(R.layout.item_good, parent, false));
            }

            @Override
            public void onBindViewHolder(GoodViewHolder holder, int position) {
                final StudentScoreGood.DataBean.ShangpinliebiaoBean item = goods.get(position);
                holder.nameView.setText(item.getName());
                holder.scoreView.setText("所需积分：" + item.getXupo());
                // duihuannum fills the counter, for example 12 gives "12人已兑换".
                holder.exchangeNumView.setText(String.format("%s人已兑换", item.getDuihuannum()));
                ImageLoader2.loadImage(StudentScoreManageActivity.this, holder.imgView, item.getImg());
                // A new listener is set on every bind because holders are recycled. Capturing the
                // final item ties each click to the row currently bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGoodDetail(item.getShangid());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return goods.size();
            }
        };
        recyclerView.setAdapter(adapter.getAdapter());
    }

    private void openGoodDetail(String shangid) {
        GoodDetailsActivity.start(this, shangid);
    }

    private void setupListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One listener serves both buttons and dispatches on the id of the clicked view.
                switch (v.getId()) {
                    case R.id.score_manage_rankView:
                        openRank();
                        break;

                    case R.id.score_manage_history:
                        openHistory();
                        break;
                }
            }
        };
        rankBtn.setOnClickListener(clickListener);
        historyBtn.setOnClickListener(clickListener);
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGoods();
            }
        });
    }

    private void loadGoods() {
        HttpRequest.request(this, HttpRequest.METHOD_POST, "http://www.sportsapp.example/clientapi/postgoodslist.php", TAG,
                StudentScoreGood.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)},
                new HttpRequest.RequestCallback<StudentScoreGood>() {

                    @Override
                    public void onStart() {
                        recyclerView.clearEmptyView();
                    }

                    @Override
                    public void onFailure(String errStr) {

                    }

                    @Override
                    public void onSuccess(StudentScoreGood response) {
                        if (response.isOK()) {
                            goods.clear();
                            // Only the shangpinliebiao part of data feeds the list; the balance is
                            // read separately below.
                            goods.addAll(response.getData().getShangpinliebiao());
                            adapter.getAdapter().notifyDataSetChanged();
                            // The label shows the server's text as-is, even when that text does
                            // not parse as a number.
                            rankBtn.setText("积分 " + response.getData().getPoints());
                            try {
                                // A non-numeric balance leaves currentPoints at its previous
                                // value, while the label still shows the raw text.
                                currentPoints = Integer.parseInt(response.getData().getPoints());
                            } catch (Exception e) {
                            }
                        } else {
                            showToast(response.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Checked on every finish, so the empty view appears only when no goods
                        // are held.
                        if (goods.isEmpty()) {
                            EmptyViewHelper.showEmptyView(recyclerView, StudentScoreManageActivity.this);
                        }
                        recyclerView.finishRefresh();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void openRank() {
        startActivity(new Intent(this, ScoreRankActivity.class));
    }

    private void openHistory() {
        startActivity(new Intent(this, StudentScoreExchangeRecordActivity.class));
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data is used. Its "num" extra holds the points that were
        // spent.
        if (resultCode == RESULT_OK && data != null) {
            String num = data.getStringExtra("num");
            // Skipped while the balance is still 0. For example, 120 with num "30" becomes 90, and
            // the label shows "积分 90". If num does not parse, the label is rewritten with the
            // unchanged balance.
            if (currentPoints != 0) {
                try {
                    currentPoints -= Integer.parseInt(num);
                } catch (Exception e) {
                }
                rankBtn.setText("积分 " + currentPoints);
            }
        }
    }

    class GoodViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_good_nameView)
        TextView nameView;
        @BindView(R.id.item_good_leftView)
        TextView exchangeNumView;
        @BindView(R.id.item_good_scoreView)
        TextView scoreView;
        @BindView(R.id.item_good_imgView)
        ImageView imgView;

        public GoodViewHolder(View itemView) {
            super(itemView);
            // Fills the row's views from the inflated item layout, so each recycled holder keeps
            // its own references.
            ButterKnife.bind(this, itemView);
        }
    }
}
