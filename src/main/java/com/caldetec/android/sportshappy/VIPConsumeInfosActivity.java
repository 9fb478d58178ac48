/*
 * Shows the current user's card consumption records as a paged list with pull-to-refresh and
 * load-more. onCreate binds the views and builds an adapter that reads straight from dataList. The
 * refresh and load-more listeners both call loadConsumeRecords, whose POST callback adds the new
 * page to dataList, advances pageNo and notifies the adapter. autoRefresh at the end of setup
 * triggers the first load, and pageNo plus dataList are the state shared between successive
 * requests.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.VIPConsumeInfoBean;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.EmptyViewHelper;
import com.caldetec.android.sportshappy.utils.HttpRequest;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class VIPConsumeInfosActivity extends BaseActivity {

    @BindView(R.id.vip_consume_infos_recyclerView)
    XRecyclerView recyclerView;
    @BindView(R.id.vip_consume_infos_refreshLayout)
    XSwipeRefreshLayout refreshLayout;

    private static final String TAG = "VIPConsumeInfosActivity";
    private BaseRecyclerAdapter<XViewHolder> adapter;
    /**
     * Next page number to request on load-more; a successful refresh leaves it at 2, and each
     * successful load-more moves it up by one.
     */
    private int pageNo = 1;
    /**
     * Backing list for the adapter: getItemCount and bindItemViewHolder read it by index, so it
     * must only be changed before notifyDataSetChanged is called.
     */
    private List<VIPConsumeInfoBean.DataBean> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_consume_infos);
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {

        initTitleBar();
        setTitleText("费用记录");
        showBackButton();

        recyclerView.setRefreshLayout(refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds no data of its own and reads dataList directly, so the list this
        // activity keeps is the single source of rows.
        adapter = new BaseRecyclerAdapter<XViewHolder>(this) {

            LayoutInflater inflater = getLayoutInflater();

            @Override
            public XViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createItemViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(XViewHolder holder, int position) {
                bindItemViewHolder(holder, position);
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            XViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.item_vip_card_consume_info, parent, false);
                return new XViewHolder(view);
            }

            void bindItemViewHolder(XViewHolder holder, int position) {
                // Each row shows name, type name, second, sign time and right message of the bean
                // at the same index in dataList.
                final VIPConsumeInfoBean.DataBean dataBean = dataList.get(position);
                holder.nameView.setText(dataBean.getName());
                holder.eventView.setText(dataBean.getTypename());
                holder.numView.setText(dataBean.getSecond());
                holder.timeView.setText(dataBean.getSignTime());
                holder.tipView.setText(dataBean.getRightMessage());
            }
        };
        recyclerView.setAdapter(adapter.getAdapter());
        recyclerView.setup();
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadConsumeRecords(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new XRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadConsumeRecords(false);
            }
        });

        // Starts the first load through the refresh path, so the initial request always asks for
        // page 1.
        recyclerView.autoRefresh();
    }

    @Override
    public View getContentView() {
        return null;
    }

    private void loadConsumeRecords(final boolean refresh) {

        String[] keys = {"uid", "pageSize", "pageNo"};
        // A refresh always sends page "1" whatever pageNo holds; a load-more sends the current
        // pageNo, with a fixed page size of 15.
        String[] values = {UserUtils.getUid(this), "15", (refresh ? "1" : (pageNo + ""))};

        HttpRequest.request(this, HttpRequest.METHOD_POST, "http://www.app-server.example/clientapi/postCardConsumRecord.php", TAG, VIPConsumeInfoBean.class, keys, values, new HttpRequest.RequestCallback<VIPConsumeInfoBean>() {

            Dialog dialog;

            @Override
            public void onStart() {
                dialog = showLoadingDialog(TAG);
            }

            @Override
            public void onFailure(String errorMsg) {
            }

            @Override
            public void onSuccess(VIPConsumeInfoBean responseBean) {
                if (responseBean.isOK()) {
                    if (refresh) {
                        // Trace: a refresh requests page 1, sets pageNo to 1 here, then the
                        // pageNo++ below makes it 2, so the next load-more asks for page 2.
                        // Clearing before adding drops the old rows, and resetting the load-more
                        // state lets paging resume after an earlier end of data.
                        pageNo = 1;
                        dataList.clear();
                        dataList.addAll(responseBean.getData());
                        recyclerView.setAllDataLoaded(false);
                        recyclerView.resetLoadMore();
                    } else {
                        dataList.addAll(responseBean.getData());
                    }
                    // A page shorter than 15 is taken as the last one. For example, a refresh that
                    // returns 7 rows marks all data loaded, so load-more stops firing. An empty
                    // list is never marked this way.
                    if (responseBean.getData().size() < 15) {
                        if (dataList.size() != 0) {
                            recyclerView.setAllDataLoaded(true);
                        }
                    }
                    // With no rows at all, the empty-state view is shown over the list instead.
                    if (dataList.size() == 0) {
                        EmptyViewHelper.showEmptyView(recyclerView, VIPConsumeInfosActivity.this);
                    }
                    adapter.getAdapter().notifyDataSetChanged();
                    // pageNo only advances after a response with isOK(), so a failed or rejected
                    // page is requested again on the next load-more.
                    pageNo++;
                } else {
                    showToast(responseBean.getMsg().getText());
                }
            }

            @Override
            public void onFinish() {
                // Runs after every request. It closes the dialog opened in onStart and ends
                // whichever indicator started the request, the refresh spinner or the load-more
                // footer.
                dialog.dismiss();
                if (refresh) {
                    recyclerView.finishRefresh();
                } else {
                    recyclerView.finishLoadMore();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    class XViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_vip_card_consume_info_nameView)
        TextView nameView;
        @BindView(R.id.item_vip_card_consume_info_eventView)
        TextView eventView;
        @BindView(R.id.item_vip_card_consume_info_numView)
        TextView numView;
        @BindView(R.id.item_vip_card_consume_info_timeView)
        TextView timeView;
        @BindView(R.id.item_vip_card_consume_info_tipView)
        TextView tipView;

        public XViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
