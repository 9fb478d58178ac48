/*
 * Lets the user look up students by typing: every text change and every pull-to-refresh runs
 * search(). search() trims the query; a blank query empties the list and shows the empty view, and
 * any other query is posted with the current user's uid. Results go into dataList, the one list
 * that the adapter's count and bind methods read, so every change to it is followed by
 * notifyDataSetChanged. All requests carry TAG, so a new search cancels the one still in flight
 * and onDestroy cancels whatever is left. Tapping a row opens the client info screen for that
 * row's id.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.CrmSearchResult;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.EmptyViewHelper;
import com.caldetec.android.sportshappy.utils.HttpRequest;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class CrmSearchStuActivity extends BaseActivity {

    /**
     * Tag attached to every request here; cancelRequests uses it to drop an older search and
     * anything still pending at destroy.
     */
    private static final String TAG = "CrmSearchStuActivity";

    @BindView(R.id.crm_search_refreshLayout)
    XSwipeRefreshLayout refreshLayout;
    @BindView(R.id.crm_search_recyclerView)
    XRecyclerView recyclerView;
    @BindView(R.id.crm_search_editText)
    EditText editText;

    private BaseRecyclerAdapter<SearchResultViewHolder> adapter;
    /**
     * The adapter reads this list directly, so search() changes its contents in place rather than
     * assigning a new list.
     */
    private List<CrmSearchResult.DataBean> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must follow setContentView so the bound fields exist, and initAdapter
        // must run before initListeners because search() uses adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_search);
        ButterKnife.bind(this);

        setTitleText("搜索学员");
        showBackButton();

        initRecyclerView();
        initAdapter();

        initListeners();
    }

    private void initRecyclerView() {
        // The refresh layout is attached before setup() is called, and the layout manager is set
        // before initAdapter attaches the adapter.
        recyclerView.setRefreshLayout(refreshLayout);
        recyclerView.setup();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initAdapter() {
        adapter = new BaseRecyclerAdapter<SearchResultViewHolder>(this) {

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new SearchResultViewHolder(getLayoutInflater().inflate(R.layout.item_crm_search_result,
                        parent, false));
            }

            @Override
            public void onBindViewHolder(SearchResultViewHolder holder, int position) {
                // item is final so the click listener captures this row's bean; a recycled holder
                // gets a fresh listener on every bind.
                final CrmSearchResult.DataBean item = dataList.get(position);
                holder.nameView.setText(item.getName());
                holder.letterView.setText(item.getLetter());
                holder.levelView.setText(item.getStatus());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrmClientInfoActivity.start(CrmSearchStuActivity.this, item.getId());
                    }
                });

            }
        };
        // The RecyclerView gets the adapter returned by getAdapter(), the same object that
        // search() later notifies.
        recyclerView.setAdapter(adapter.getAdapter());
    }

    private void initListeners() {
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                search();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One search per edit; the cancel at the start of each request keeps only the
                // newest query alive.
                search();
            }
        });
    }

    /**
     * Example: "  " trims to an empty key, so the list is emptied and the empty view shown without
     * any request; "li" is posted with the uid.
     */
    private void search() {
        String key = editText.getText().toString().trim();
        if (key.equals("")) {
            dataList.clear();
            adapter.getAdapter().notifyDataSetChanged();
            recyclerView.clearEmptyView();
            EmptyViewHelper.showEmptyView(recyclerView, this);
            // This path also ends the refresh, so a pull with a blank box does not stay
            // refreshing.
            recyclerView.finishRefresh();
            return;
        }
        recyclerView.finishRefresh();
        // Drops any earlier search still running, so only results for the latest key reach
        // dataList.
        HttpRequest.cancelRequests(this, TAG);
        HttpRequest.request(this, HttpRequest.METHOD_POST,
                "http://www.app.example/clientapi/postsearchcrmstudent.php",
                TAG,
                CrmSearchResult.class,
                new String[]{"uid", "name"},
                new String[]{UserUtils.getUid(this), key},
                new HttpRequest.RequestCallback<CrmSearchResult>() {
                    @Override
                    public void onStart() {
                        recyclerView.clearEmptyView();
                        // The list is emptied here without a notify; the adapter sees the change
                        // at the notify in onSuccess.
                        dataList.clear();
                    }

                    @Override
                    public void onSuccess(CrmSearchResult result) {
                        // When the result is not OK, the list stays empty from onStart, and the
                        // adapter is still notified.
                        if (result.isOK()) {
                            dataList.clear();
                            dataList.addAll(result.getData());
                        }
                        adapter.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {
                        // An empty list here, from a not-OK result or no matches, brings up the
                        // empty view.
                        if (dataList.size() == 0) {
                            EmptyViewHelper.showEmptyView(recyclerView, CrmSearchStuActivity.this);
                        }
                        recyclerView.finishRefresh();
                    }

                    @Override
                    public void onFailure(String errMsg) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpRequest.cancelRequests(this, TAG);
    }

    @Override
    public View getContentView() {
        // Returns null; the screen's layout comes from setContentView in onCreate.
        return null;
    }

    /**
     * Holds one result row's letter, name and status views, bound by ButterKnife against that
     * row's view.
     */
    class SearchResultViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_crm_search_result_letterView)
        TextView letterView;
        @BindView(R.id.item_crm_search_result_nameView)
        TextView nameView;
        @BindView(R.id.item_crm_search_result_levelView)
        TextView levelView;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
