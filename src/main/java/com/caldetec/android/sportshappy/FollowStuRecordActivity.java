/*
 * Shows the follow-up records for one student, identified by the uid passed to start(). Shortly
 * after onCreate the list is put into its refreshing state; a pull-down calls loadData, whose OK
 * response replaces recordList entirely. The BaseAdapter renders each record with name, time,
 * status, content and a three-by-three grid of image slots. Only images actually present are made
 * visible, and tapping one opens MediaShowActvity with all of that record's image URLs and the
 * tapped index. The shared ImageScrollListener decides whether images load during binding.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldetec.android.sportshappy.entry.DropByRecord;
import com.caldetec.android.sportshappy.utils.HttpRequest;
import com.caldetec.android.sportshappy.utils.ImageLoader2;
import com.caldetec.android.sportshappy.utils.ImageScrollListener;
import com.caldetec.android.sportshappy.utils.EmptyViewHelper;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ViewFinder;
import com.caldetec.android.sportshappy.utils.ViewFinderFactory;

import common.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/*
* 跟进记录--学生
* */

public class FollowStuRecordActivity extends BaseActivity {

    @BindView(R.id.follow_stu_record_listView)
    PullToRefreshListView recordListView;

    private static final String TAG = "FollowStuRecordActivity";

    private List<DropByRecord.DataBean> recordList = new ArrayList<>();
    private BaseAdapter adapter;
    private ImageScrollListener scrollListener;
    private String studentUid;

    /**
     * The student uid is stored under "uid" and read back by readIntentExtras into studentUid.
     * studentUid is later sent as "studentid".
     */
    public static void start(Activity a, String uid) {
        Intent intent = new Intent(a, FollowStuRecordActivity.class);
        intent.putExtra("uid", uid);
        a.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow_stu_record);
        ButterKnife.bind(this);
        setTitleText("跟进记录");
        showBackButton();
        hideRightButton();
        readIntentExtras();
        initEmptyView();
        initAdapter();
        initListeners();
        // Setting the refreshing state is deferred by 300 ms through the activity's handler rather
        // than done directly in onCreate.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recordListView.setRefreshing(true);
            }
        }, 300);
    }

    private void readIntentExtras() {
        studentUid = getIntent().getStringExtra("uid");
    }

    private void initListeners() {
        recordListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }

            // The pull-up callback does nothing. initAdapter sets the mode to pull from the start
            // only.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    private void loadData() {

        HttpRequest.request(this, HttpRequest.METHOD_POST,
                "http://www.clubapp.example/clientapi/postgenjinjilunew.php",
                TAG,
                DropByRecord.class,
                new String[]{
                        "uid",
                        "studentid",
                },
                new String[]{
                        UserUtils.getUid(this),
                        studentUid,
                }, new HttpRequest.RequestCallback<DropByRecord>() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSuccess(DropByRecord data) {

                        // A response that is not OK leaves the list as it was and shows no
                        // message.
                        if (data.isOK()) {
                            // The list is cleared before adding, so each load fully replaces the
                            // previous records.
                            recordList.clear();
                            recordList.addAll(data.getData());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String err) {
                        showToast("加载数据失败，请检查网络后重试");
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {
                        // Ends the pull-to-refresh animation started by the pull or by the delayed
                        // setRefreshing call.
                        recordListView.onRefreshComplete();
                    }
                });
    }

    private void initEmptyView() {
        // The empty view is attached to the inner ListView returned by getRefreshableView, not to
        // the pull-to-refresh wrapper.
        EmptyViewHelper.setEmptyView(recordListView.getRefreshableView(), this);
    }

    private void initAdapter() {
        // The same listener instance is registered for scrolling and queried in getView, so image
        // loading can be skipped while the list scrolls.
        scrollListener = ImageScrollListener.getInstance();
        recordListView.setOnScrollListener(scrollListener);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return recordList.size();
            }

            @Override
            public Object getItem(int position) {
                // getItem returns null and getItemId returns 0. getView reads recordList directly
                // by position instead.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A recycled row keeps the state of its previous record. The image block below is
                // therefore reset before it is filled.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_dropby_record, parent, false);
                }

                ViewFinder finder = ViewFinderFactory.create(convertView);
                TextView nameView = finder.findView(convertView, R.id.item_dropby_record_nameView);
                TextView timeView = finder.findView(convertView, R.id.item_dropby_record_timeView);
                TextView statusView = finder.findView(convertView, R.id.item_dropby_record_statusView);
                TextView contentView = finder.findView(convertView, R.id.item_dropby_record_contentView);
                View imgLayout = finder.findView(convertView, R.id.item_dropby_record_imgLayout);
                View[] imgLayoutViews = new View[3];
                ImageView[] imgViews = new ImageView[9];

                for (int i = 0, length = imgViews.length; i < length; i++) {
                    // Builds each id name from the row (i / 3) and column (i % 3). For i = 5 this
                    // gives "item_dropby_record_img" + 1 + 2, i.e. "item_dropby_record_img12".
                    imgViews[i] = finder.findView(convertView, ResourceHelper.getId(FollowStuRecordActivity.this,
                            "item_dropby_record_img" + i / 3 + i % 3));
                }
                for (int i = 0, length = imgLayoutViews.length; i < length; i++) {
                    // Since i is below 3, i % 3 equals i, which yields
                    // item_dropby_record_imgLayout0 to imgLayout2.
                    imgLayoutViews[i] = finder.findView(convertView, ResourceHelper.getId(FollowStuRecordActivity.this,
                            "item_dropby_record_imgLayout" + i % 3));
                }

                final DropByRecord.DataBean item = recordList.get(position);
                nameView.setText(item.getName());
                timeView.setText(item.getTime());
                statusView.setText(item.getStatus());
                contentView.setText(item.getContent());

                // A record with no images hides the whole image block.
                if (item.getImages().size() == 0) {
                    imgLayout.setVisibility(View.GONE);
                } else {
                    imgLayout.setVisibility(View.VISIBLE);
                    // Hides every row and slot and removes old click listeners, so nothing from a
                    // recycled row's previous record remains visible or clickable.
                    for (View v : imgLayoutViews) v.setVisibility(View.GONE);
                    for (ImageView imgView : imgViews) {
                        // Slots are set INVISIBLE, not GONE, so a partly filled row keeps its
                        // three-column spacing.
                        imgView.setVisibility(View.INVISIBLE);
                        imgView.setOnClickListener(null);
                    }

                    int imgLength = item.getImages().size();
                    // Shows (imgLength - 1) / 3 + 1 rows. With 4 images, (4 - 1) / 3 = 1, so rows
                    // 0 and 1 are shown; with 3 images only row 0 is shown.
                    for (int i = 0; i <= (imgLength - 1) / 3; i++) {
                        imgLayoutViews[i].setVisibility(View.VISIBLE);
                    }

                    for (int i = 0; i < imgLength; i++) {
                        imgViews[i].setVisibility(View.VISIBLE);
                        // During a scroll the slot becomes visible but its image is not requested
                        // here.
                        if (!scrollListener.isScrolling()) {
                            ImageLoader2.loadImage(FollowStuRecordActivity.this, imgViews[i],
                                    item.getImages().get(i).getOriginal());
                        }
                        // Copies i into a final variable so the click listener opens the viewer at
                        // this image.
                        final int imageIndex = i;
                        imgViews[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The URL list is built at click time from the record's images, in
                                // their original order.
                                List<String> mediaList = new ArrayList<>();
                                for (DropByRecord.DataBean.ImagesBean imagesBean : item.getImages()) {
                                    mediaList.add(imagesBean.getOriginal());
                                }
                                MediaShowActvity.start(FollowStuRecordActivity.this, mediaList, imageIndex);
                            }
                        });
                    }
                }

                return convertView;
            }
        };

        recordListView.setAdapter(adapter);
        // Only pulling from the top is enabled, which matches the empty pull-up callback.
        recordListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public View getContentView() {
        return null;
    }
}
