/*
 * Shows the signed-in user's lesson feedback as one scrolling list that mixes coach comments and
 * stage summaries. onCreate wires the recycler view to its swipe layout, installs an adapter and a
 * refresh listener, then triggers an automatic refresh. Each refresh calls loadData, which posts
 * the user id and, on success, refills the shared items list with all comments followed by all
 * summaries before notifying the adapter. The adapter picks a row type from the runtime class of
 * each item and binds a text block plus an image grid of up to three rows of three. Any pending
 * request tagged with this screen is cancelled in onDestroy.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.CommentAndSummary;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.EmptyViewHelper;
import com.caldetec.android.sportshappy.utils.HttpRequest;
import com.caldetec.android.sportshappy.utils.ImageLoader2;
import com.caldetec.android.sportshappy.utils.UserUtils;

import common.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class CommentAndSummaryActivity extends BaseActivity
{
    /**
     * Used as the request tag in loadData; onDestroy cancels by the same literal string, so the
     * two must stay identical.
     */
    private static final String TAG = "CommentAndSummaryActivity";
    @BindView(R.id.comment_and_summary_recyclerView)
    XRecyclerView recyclerView;
    @BindView(R.id.comment_and_summary_refreshLayout)
    XSwipeRefreshLayout refreshLayout;
    /**
     * Backing list shared by the adapter and the network callback; it holds comment and summary
     * beans side by side, which is why it is typed as Object.
     */
    private List<Object> items   = new ArrayList<>();
    private BaseRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_and_summary);
        // Binding must happen before any helper below, since they all dereference the injected
        // views.
        ButterKnife.bind(this);

        setTitleText("上课点评");
        showBackButton();

        // The recycler view must have its refresh layout and adapter before autoRefresh runs, or
        // the first load would have nothing to drive or display.
        initRecyclerView();
        setupAdapter();
        setupRefreshListener();

        // Starts the first load through the same refresh path as a user swipe, so the spinner and
        // empty view behave the same both times.
        recyclerView.autoRefresh();
    }

    private void initRecyclerView()
    {
        // Links the swipe layout first so that setup, and later autoRefresh and finishRefresh, can
        // control the spinner.
        recyclerView.setRefreshLayout(refreshLayout);
        recyclerView.setup();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setupAdapter()
    {
        // Anonymous adapter that closes over items; every count, type and bind call reads that
        // list directly, so it must only change before notifyDataSetChanged.
        adapter = new BaseRecyclerAdapter(this)
        {
            public static final int TYPE_COMMENT = 1;
            public static final int TYPE_SUMMARY = 0;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                // Stays null for any view type other than the two constants; getItemViewType only
                // ever returns one of them.
                RecyclerView.ViewHolder h = null;
                switch (viewType)
                {
                    case TYPE_SUMMARY:
                        h = new SummaryViewHolder(getLayoutInflater().inflate(R.layout.item_comment_and_summary, parent, false));
                        break;
                    case TYPE_COMMENT:
                        h = new CommentViewHolder(getLayoutInflater().inflate(R.layout.item_teach_comment, parent, false));
                        break;
                }
                return h;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
            {
                // The item is cast below according to the type from getItemViewType, which keeps
                // the bean class and the holder class in step.
                final Object  item = items.get(position);
                final int     type = getItemViewType(position);
                switch (type)
                {
                    case TYPE_COMMENT:
                        final CommentViewHolder commentViewHolder = ((CommentViewHolder) holder);
                        final CommentAndSummary.DataBean.DianpingBean comment = ((CommentAndSummary.DataBean.DianpingBean) item);
                        commentViewHolder.timeView.setText(comment.getTime());
                        commentViewHolder.contentView.setText(comment.getCon());
                        commentViewHolder.statusView.setText("教练点评");
                        // The star count arrives as a string; anything that is not a whole number
                        // leaves the bar at zero rather than failing the bind.
                        try
                        {
                            commentViewHolder.ratingBar.setRating(Integer.parseInt(comment.getNum()));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            commentViewHolder.ratingBar.setRating(0);
                        }
                        // With no images the whole grid is collapsed so the row shrinks to its
                        // text.
                        if (comment.getImages().size() == 0)
                        {
                            commentViewHolder.imgLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            commentViewHolder.imgLayout.setVisibility(View.VISIBLE);
                            // Holders are recycled, so every row and cell is first reset, hiding
                            // them and dropping old click listeners, before only the cells this
                            // item needs are shown again.
                            for (int i = 0; i < commentViewHolder.imageLayouts.length; i++)
                            {
                                commentViewHolder.imageLayouts[i].setVisibility(View.GONE);
                            }
                            for (int i = 0; i < commentViewHolder.imageViews.length; i++)
                            {
                                // INVISIBLE rather than GONE keeps unused cells taking space, so a
                                // partly filled row keeps its three-column spacing.
                                commentViewHolder.imageViews[i].setVisibility(View.INVISIBLE);
                                commentViewHolder.imageViews[i].setOnClickListener(null);
                            }
                            int length = comment.getImages().size();
                            // Shows rows 0 through (length - 1) / 3; for 4 images that is (4 - 1)
                            // / 3 = 1, so rows 0 and 1 are visible and cells 0 to 3 are filled.
                            for (int i = 0; i <= (length - 1) / 3; i++)
                            {
                                commentViewHolder.imageLayouts[i].setVisibility(View.VISIBLE);
                            }
                            for (int i = 0; i < length; i++)
                            {
                                commentViewHolder.imageViews[i].setVisibility(View.VISIBLE);
                                ImageLoader2.loadImage(CommentAndSummaryActivity.this, commentViewHolder.imageViews[i],
                                               comment.getImages().get(i).getOriginal());
                                // Copies the loop index into a final local so each click listener
                                // keeps its own position.
                                final int index = i;
                                commentViewHolder.imageViews[i].setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Builds the full list of original image URLs on each
                                        // click and opens the viewer at the tapped position, so
                                        // the user can page through all of this comment's images.
                                        List<String> list = new ArrayList<String>();
                                        for(CommentAndSummary.DataBean.DianpingBean.ImagesBean imagesBean : comment.getImages())
                                        {
                                            list.add(imagesBean.getOriginal());
                                        }
                                        MediaShowActvity.start(CommentAndSummaryActivity.this, list,index);
                                    }
                                });
                            }
                        }
                        break;
                    case TYPE_SUMMARY:
                        final SummaryViewHolder summaryViewHolder = ((SummaryViewHolder) holder);
                        final CommentAndSummary.DataBean.ZongjieBean zongjie = ((CommentAndSummary.DataBean.ZongjieBean) item);
                        summaryViewHolder.timeView.setText(zongjie.getTime());
                        summaryViewHolder.contentView.setText(zongjie.getCon());
                        summaryViewHolder.statusView.setText("阶段总结");
                        // Same grid logic as the comment branch above, applied to the summary
                        // holder and summary images.
                        if (zongjie.getImages().size() == 0)
                        {
                            summaryViewHolder.imgLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            summaryViewHolder.imgLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < summaryViewHolder.imageLayouts.length; i++)
                            {
                                summaryViewHolder.imageLayouts[i].setVisibility(View.GONE);
                            }
                            for (int i = 0; i < summaryViewHolder.imageViews.length; i++)
                            {
                                summaryViewHolder.imageViews[i].setVisibility(View.INVISIBLE);
                                summaryViewHolder.imageViews[i].setOnClickListener(null);
                            }
                            int length = zongjie.getImages().size();
                            for (int i = 0; i <= (length - 1) / 3; i++)
                            {
                                summaryViewHolder.imageLayouts[i].setVisibility(View.VISIBLE);
                            }
                            for (int i = 0; i < length; i++)
                            {
                                summaryViewHolder.imageViews[i].setVisibility(View.VISIBLE);
                                ImageLoader2.loadImage(CommentAndSummaryActivity.this, summaryViewHolder.imageViews[i],
                                               zongjie.getImages().get(i).getOriginal());
                                final int index = i;
                                summaryViewHolder.imageViews[i].setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        List<String> list = new ArrayList<String>();
                                        for(CommentAndSummary.DataBean.ZongjieBean.ImagesBean imagesBean : zongjie.getImages()){
                                            list.add(imagesBean.getOriginal());
                                        }
                                        MediaShowActvity.start(CommentAndSummaryActivity.this,list, index);
                                    }
                                });
                            }
                        }
                        break;
                }
            }

            @Override
            public int getItemCount()
            {
                return items.size();
            }

            // Any item that is not a comment bean is treated as a summary, so only these two bean
            // types may be put into items.
            @Override
            public int getItemViewType(int position)
            {
                Object o = items.get(position);
                if (o instanceof CommentAndSummary.DataBean.DianpingBean)
                {
                    return TYPE_COMMENT;
                }
                else
                {
                    return TYPE_SUMMARY;
                }
            }
        };
        // The recycler view receives the adapter's inner adapter, and that same object is notified
        // after each load.
        recyclerView.setAdapter(adapter.getAdapter());
    }

    private void setupRefreshListener()
    {
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadData();
            }
        });
    }

    /**
     * Posts the current user's id and fills the list from the response; the callbacks run start,
     * then success or failure, then finish.
     */
    private void loadData()
    {
        HttpRequest.request(this, HttpRequest.METHOD_POST, "http://api.example/clientapi/postdianpingandzongjie.php", TAG,
                      CommentAndSummary.class, new String[]{"uid"}, new String[]{UserUtils.getUid(CommentAndSummaryActivity.this)},
                      new HttpRequest.RequestCallback<CommentAndSummary>()
                      {
                          @Override
                          public void onCancel()
                          {

                          }

                          @Override
                          public void onSuccess(CommentAndSummary result)
                          {
                              if (result.isOK())
                              {
                                  // The list is cleared only on a successful response, so a failed
                                  // or rejected refresh keeps the previously shown items.
                                  items.clear();
                                  // Comments are added before summaries, so all comments appear
                                  // above all summaries regardless of their times.
                                  items.addAll(result.getData().getDianping());
                                  items.addAll(result.getData().getZongjie());
                                  adapter.getAdapter().notifyDataSetChanged();
                              }
                              else
                              {
                                  // A response that is not OK leaves the list untouched and only
                                  // shows the server's message.
                                  showToast(result.getMsg().getText());
                              }
                          }

                          @Override
                          public void onFinish()
                          {
                              // The empty view is decided after success or failure has run, so it
                              // reflects the final list contents; it is shown when the list ends
                              // up empty.
                              if (items.size() == 0)
                              {
                                  EmptyViewHelper.showEmptyView(recyclerView, CommentAndSummaryActivity.this);
                              }
                              // Always stops the refresh spinner, whatever the outcome.
                              recyclerView.finishRefresh();
                          }

                          @Override
                          public void onStart()
                          {
                              // Clears any empty view left from a previous load before the new
                              // request runs.
                              recyclerView.clearEmptyView();
                          }

                          @Override
                          public void onFailure(String error)
                          {
                              showToast(error);
                          }
                      });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        HttpRequest.cancelRequests(this, "CommentAndSummaryActivity");
    }

    @Override
    public View getContentView()
    {
        return null;
    }

    /**
     * Holder for a coach comment row; the star bar is the only view it has that the summary holder
     * lacks.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.item_teach_comment_timeView)
        TextView    timeView;
        @BindView(R.id.item_teach_comment_contentView)
        TextView    contentView;
        @BindView(R.id.item_teach_comment_statusView)
        TextView    statusView;
        @BindView(R.id.item_teach_comment_ratingBar)
        RatingBar   ratingBar;
        /**
         * Nine cells in three rows of three, filled in row-major order by the constructor.
         */
        ImageView[] imageViews = new ImageView[9];
        View        imgLayout;
        View[]      imageLayouts = new View[3];

        public CommentViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
            imgLayout = itemView.findViewById(R.id.item_comment_and_summary_imgLayout);
            for (int i = 0; i < imageViews.length; i++)
            {
                // The id name is built from row and column, i / 3 then i % 3; for i = 4 that is
                // row 1, column 1, giving the suffix "11".
                imageViews[i] = ((ImageView) itemView.findViewById(
                        ResourceHelper.getId(CommentAndSummaryActivity.this, "item_comment_and_summary_img" + i / 3 +
                                i % 3)));
            }
            for (int i = 0; i < imageLayouts.length; i++)
            {
                // One wrapper per grid row; since i stays below 3, i % 3 is just the row index 0
                // to 2.
                imageLayouts[i] = itemView.findViewById(
                        ResourceHelper.getId(CommentAndSummaryActivity.this, "item_comment_and_summary_imgLayout" +
                                i % 3));
            }
        }
    }

    /**
     * Holder for a stage summary row; it uses the same image grid ids as the comment holder but
     * has no rating bar.
     */
    class SummaryViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.item_comment_and_summary_timeView)
        TextView    timeView;
        @BindView(R.id.item_comment_and_summary_contentView)
        TextView    contentView;
        @BindView(R.id.item_comment_and_summary_statusView)
        TextView    statusView;
        ImageView[] imageViews = new ImageView[9];
        View        imgLayout;
        View[]      imageLayouts = new View[3];

        public SummaryViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
            imgLayout = itemView.findViewById(R.id.item_comment_and_summary_imgLayout);
            for (int i = 0; i < imageViews.length; i++)
            {
                imageViews[i] = ((ImageView) itemView.findViewById(
                        ResourceHelper.getId(CommentAndSummaryActivity.this, "item_comment_and_summary_img" + i / 3 +
                                i % 3)));
            }
            for (int i = 0; i < imageLayouts.length; i++)
            {
                imageLayouts[i] = itemView.findViewById(
                        ResourceHelper.getId(CommentAndSummaryActivity.this, "item_comment_and_summary_imgLayout" +
                                i % 3));
            }
        }
    }

}
