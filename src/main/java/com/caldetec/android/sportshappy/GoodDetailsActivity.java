/*
 * Shows one goods item's details, with its exchange records in a list below. The goods id arrives
 * in the KEY_GOOD_ID extra set by start(). autoRefresh in onCreate and every pull call loadData,
 * which posts the uid and goods id. An OK response replaces exchangeList, notifies the adapter,
 * and fills the header views through bindDetails. After each request the empty view appears if
 * there are no exchange records.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.GoodDetails;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.EmptyViewHelper;
import com.caldetec.android.sportshappy.utils.HttpRequest;
import com.caldetec.android.sportshappy.utils.ImageLoader2;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/*
* 商品详情Activity
* */

public class GoodDetailsActivity extends BaseActivity {

    @BindView(R.id.good_details_refreshLayout)
    XSwipeRefreshLayout refreshLayout;

    @BindView(R.id.good_details_recyclerView)
    XRecyclerView recyclerView;

    @BindView(R.id.good_details_imgView)
    ImageView imgView;

    @BindView(R.id.good_details_nameView)
    TextView nameView;

    @BindView(R.id.good_details_scoreView)
    TextView scoreView;

    @BindView(R.id.good_details_moneyView)
    TextView moneyView;

    @BindView(R.id.good_details_unfishedView)
    TextView unfishedView;

    private static final String TAG = "GoodDetailsActivity";
    /**
     * Extra key shared by start() and readGoodId.
     */
    public static final String KEY_GOOD_ID = "KEY_GOOD_ID";
    private String goodId;

    private BaseRecyclerAdapter<GoodViewHolder> adapter;
    /**
     * Exchange records shown in the list. The list is replaced as a whole on each OK response.
     */
    private List<GoodDetails.DataBean.DuihuanlistBean> exchangeList = new ArrayList<GoodDetails.DataBean.DuihuanlistBean>();

    public static void start(Activity a, String goodId) {
        Intent intent = new Intent(a, GoodDetailsActivity.class);
        intent.putExtra(KEY_GOOD_ID, goodId);
        a.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.good_details);
        ButterKnife.bind(this);
        readGoodId();
        showBackButton();
        setTitleText("商品详情");
        initAdapter();
        initListeners();
        recyclerView.autoRefresh();
    }

    private void readGoodId() {
        goodId = getIntent().getStringExtra(KEY_GOOD_ID);
    }

    private void initAdapter() {
        // The refresh layout and layout manager are set before setup.
        recyclerView.setRefreshLayout(refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setup();

        adapter = new BaseRecyclerAdapter<GoodViewHolder>(this) {
            @Override
            public GoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new GoodViewHolder(getLayoutInflater().inflate(R.layout.item_good_exchange, parent, false));
            }

            @Override
            public void onBindViewHolder(GoodViewHolder holder, int position) {

                GoodDetails.DataBean.DuihuanlistBean data = exchangeList.get(position);
                // The row number is 1-based, so the first record shows "1".
                holder.positionView.setText((position + 1) + "");
                holder.nameView.setText(data.getName());
                holder.timeView.setText(data.getTime());
                holder.statusView.setText(data.getStatus());
            }

            @Override
            public int getItemCount() {
                return exchangeList.size();
            }
        };
        recyclerView.setAdapter(adapter.getAdapter());
    }

    private void initListeners() {
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    private void loadData() {

        HttpRequest.request(this, HttpRequest.METHOD_POST,
                "http://www.clubapp.example/clientapi/postgoodsxiangqing.php",
                TAG,
                GoodDetails.class,
                new String[]{
                        "uid",
                        "shangid",
                },
                new String[]{
                        UserUtils.getUid(this),
                        goodId,
                }, new HttpRequest.RequestCallback<GoodDetails>() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSuccess(GoodDetails data) {

                        // A response that is not OK changes neither the list nor the header and
                        // shows no message.
                        if (data.isOK()) {

                            exchangeList.clear();
                            exchangeList.addAll(data.getData().getDuihuanlist());
                            adapter.getAdapter().notifyDataSetChanged();
                            // The header is filled after the list, from the same response.
                            bindDetails(data);
                        }
                    }

                    @Override
                    public void onFailure(String err) {

                    }

                    @Override
                    public void onStart() {
                        recyclerView.clearEmptyView();
                    }

                    @Override
                    public void onFinish() {

                        // The empty view depends only on exchange records, so a goods item with
                        // details but no exchanges still shows it.
                        if (exchangeList.isEmpty()) {
                            EmptyViewHelper.showEmptyView(recyclerView, GoodDetailsActivity.this);
                        }
                        recyclerView.finishRefresh();
                    }
                });
    }

    private void bindDetails(GoodDetails data) {

        ImageLoader2.loadImage(this, imgView, data.getData().getImg());
        nameView.setText(data.getData().getShangname());
        scoreView.setText(data.getData().getXupoints());
        // Shows the price with a "¥" prefix, drawn with a strike-through line.
        moneyView.setText("¥" + data.getData().getPrice());
        moneyView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Labels the count of unfinished orders returned by the server.
        unfishedView.setText("未完成订单：" + data.getData().getWeilistnum());
    }

    @Override
    public View getContentView() {
        return null;
    }

    /**
     * Holds the position, name, time and status views for one exchange row, bound in
     * onBindViewHolder.
     */
    class GoodViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_good_exchange_positionView)
        TextView positionView;

        @BindView(R.id.item_good_exchange_name)
        TextView nameView;

        @BindView(R.id.item_good_exchange_time)
        TextView timeView;

        @BindView(R.id.item_good_exchange_status)
        TextView statusView;

        public GoodViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
