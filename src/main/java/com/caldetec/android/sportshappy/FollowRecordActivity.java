/*
 * Shows the follow-up records for the uid from UserUtils in one scrolling list with two sections:
 * entries from the last week, then older entries, each under its own title row. Pull-to-refresh
 * and load-more both call loadData. loadData posts the uid and paging values to the server and
 * merges the response into weekList and weekAgoList. The adapter works out the row count, each
 * row's type and each row's list index from the sizes of those two lists. So both lists must be
 * updated before notifyDataSetChanged runs. pageNo is shared across requests and advances after
 * each successful response.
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

import com.caldetec.android.sportshappy.entry.FollowRecord;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.EmptyViewHelper;
import com.caldetec.android.sportshappy.utils.HttpRequest;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/*
* 跟进记录
* */

public class FollowRecordActivity extends BaseActivity {

    @BindView(R.id.follow_record_refreshlayout)
    XSwipeRefreshLayout refreshLayout;

    @BindView(R.id.follow_record_recyclerView)
    XRecyclerView recyclerView;

    private static final String TAG = "FollowRecordActivity";
    /**
     * Entries for the "last week" section. This list is only filled from a refresh response.
     */
    private List<FollowRecord.DataBean.WeekBean> weekList = new ArrayList<>();
    /**
     * Entries for the "before last week" section. It is cleared on refresh and appended to on
     * every successful load.
     */
    private List<FollowRecord.DataBean.WeekBean> weekAgoList = new ArrayList<>();
    private BaseRecyclerAdapter<RecyclerView.ViewHolder> adapter;

    /**
     * Page number used by the next load-more request. After a refresh it is reset to 1 and then
     * incremented, so the next load-more asks for page 2.
     */
    private int pageNo = 1;
    /**
     * Page size sent with every request, refresh or load-more.
     */
    private int pageSize = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow_record);
        ButterKnife.bind(this);
        setTitleText("跟进记录");
        showBackButton();
        initRefreshAndLayout();
        initAdapter();
        initListeners();
        // Started only after initListeners, so the first refresh reaches loadData(true); nothing else
        // starts the first load.
        recyclerView.autoRefresh();
    }

    /**
     * The refresh layout is attached before setup is called, so setup runs with it already in
     * place.
     */
    private void initRefreshAndLayout() {
        recyclerView.setRefreshLayout(refreshLayout);
        recyclerView.setup();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initAdapter() {
        // Rows are laid out as position 0 = week title, 1..w = week entries, w+1 = older title,
        // then the older entries. With 2 week entries and 3 older ones, positions are 0 title, 1-2
        // week, 3 older title, 4-6 older entries.
        adapter = new BaseRecyclerAdapter<RecyclerView.ViewHolder>(this) {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                switch (viewType) {
                    case TYPE_TITLE:
                    case TYPE_TITLE_AGO:
                        return new TitleViewHolder(getLayoutInflater().inflate(R.layout.item_follow_record_title, parent, false));
                    case TYPE_CHILD:
                    case TYPE_CHILD_AGO:
                        return new ChildViewHolder(getLayoutInflater().inflate(R.layout.item_follow_record_child, parent, false));

                }
                // getItemViewType only ever returns the four types handled above.
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

                FollowRecord.DataBean.WeekBean data;
                switch (getItemViewType(position)) {
                    case TYPE_TITLE:
                        ((TitleViewHolder) holder).titleView.setText("近一周");
                        break;
                    case TYPE_TITLE_AGO:
                        ((TitleViewHolder) holder).titleView.setText("一周以前");
                        break;
                    case TYPE_CHILD:
                        // Subtracting 1 skips the week title row, so position 1 maps to weekList
                        // index 0.
                        data = weekList.get(position - 1);
                        ChildViewHolder weekHolder = (ChildViewHolder) holder;
                        weekHolder.nameView.setText(data.getName());
                        weekHolder.timeView.setText(data.getTime());
                        weekHolder.contentView.setText(data.getCon());
                        break;

                    case TYPE_CHILD_AGO:
                        // Subtracts both title rows and the week rows. With 2 week entries,
                        // position 4 gives 4 - 2 - 2 = index 0.
                        data = weekAgoList.get(position - 2 - weekList.size());
                        ChildViewHolder weekAgoHolder = (ChildViewHolder) holder;
                        weekAgoHolder.nameView.setText(data.getName());
                        weekAgoHolder.timeView.setText(data.getTime());
                        weekAgoHolder.contentView.setText(data.getCon());
                        break;
                }

            }

            @Override
            public int getItemCount() {
                // Both title rows are always counted, so the count is at least 2 even when both
                // lists are empty.
                return 1 + weekList.size() + 1 + weekAgoList.size();
            }

            @Override
            public int getItemViewType(int position) {

                if (position == 0) {
                    return TYPE_TITLE;
                }
                // Checked before the child range test, so with an empty weekList position 1 is the
                // older-entries title.
                if (position == weekList.size() + 1) {
                    return TYPE_TITLE_AGO;
                }
                if (position > 0 && position < weekList.size() + 1) {
                    return TYPE_CHILD;
                }
                // Every position after the second title row.
                return TYPE_CHILD_AGO;

            }
        };

        recyclerView.setAdapter(adapter.getAdapter());
    }

    private void initListeners() {
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull or autoRefresh restarts from the first page.
                loadData(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new XRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Scrolling to the end fetches the page in pageNo.
                loadData(false);
            }
        });
    }

    /**
     * refresh selects whether the result replaces the lists (true) or appends older entries
     * (false). The same flag decides which indicator is stopped in onFinish.
     */
    private void loadData(final boolean refresh) {

        // On refresh the pageNo parameter is sent as "1" regardless of the field. Otherwise the
        // current pageNo is sent.
        HttpRequest.request(this, HttpRequest.METHOD_POST,
                "http://www.clubapp.example/clientapi/getuidrecord.php",
                TAG,
                FollowRecord.class,
                new String[]{
                        "uid",
                        "pageNo",
                        "pageSize",
                },
                new String[]{
                        UserUtils.getUid(this),
                        refresh ? "1" : "" + pageNo,
                        "" + pageSize,
                }, new HttpRequest.RequestCallback<FollowRecord>() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSuccess(FollowRecord data) {

                        // A response that is not OK leaves both lists and pageNo unchanged and
                        // only shows the server's message.
                        if (data.isOK()) {
                            if (refresh) {
                                // On refresh, load-more is reset, paging restarts, and both lists
                                // are cleared so the new page replaces the old rows.
                                recyclerView.resetLoadMore();
                                pageNo = 1;
                                weekList.clear();
                                weekAgoList.clear();
                            }
                            // Runs after every successful load. A refresh leaves pageNo at 2; each
                            // load-more after that moves it one page further.
                            pageNo++;

                            // Week entries are only taken from a refresh response. Load-more
                            // responses extend only the older section.
                            if (refresh) {
                                weekList.addAll(data.getData().getWeek());
                            }
                            weekAgoList.addAll(data.getData().getWeekago());
                            adapter.getAdapter().notifyDataSetChanged();
                        } else {
                            showToast(data.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String err) {
                        // On a network failure the lists keep their previous contents.
                        showToast("加载数据失败，请检查网络后重试");
                    }

                    @Override
                    public void onStart() {
                        // Removes any empty view left from an earlier empty result before the new
                        // request runs.
                        recyclerView.clearEmptyView();
                    }

                    @Override
                    public void onFinish() {

                        // Stops whichever indicator this request started.
                        if (refresh) {
                            recyclerView.finishRefresh();
                        } else {
                            recyclerView.finishLoadMore();
                        }

                        // The empty view is shown only when both sections have no entries. The
                        // adapter still counts the two title rows.
                        if (weekAgoList.size() == 0 && weekList.size() == 0) {
                            EmptyViewHelper.showEmptyView(recyclerView, FollowRecordActivity.this);
                        }
                    }

                });
    }

    // 列表项类型
    public static final int TYPE_TITLE = 0;
    /**
     * Row type constants compared in onCreateViewHolder, onBindViewHolder and getItemViewType.
     */
    public static final int TYPE_CHILD = 1;
    public static final int TYPE_TITLE_AGO = 2;
    public static final int TYPE_CHILD_AGO = 3;

    /**
     * Used for both section titles. The text is set per type in onBindViewHolder.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_follow_record_title)
        TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Shared by week and older entries. Name, time and content are bound the same way for both.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_follow_record_child_nameView)
        TextView nameView;
        @BindView(R.id.item_follow_record_child_timeView)
        TextView timeView;
        @BindView(R.id.item_follow_record_child_contentView)
        TextView contentView;

        public ChildViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Returns null. The layout is supplied through setContentView in onCreate.
     */
    @Override
    public View getContentView() {
        return null;
    }
}
