/*
 * Full-screen pager that shows images and videos passed in through the launching intent, with a
 * caption line and a share button. Pages are numbered images first, then videos, so page p below
 * the image count shows images[p] and each later page shows videos[p - image count]. Each page
 * view is built once and kept in the pager's own cache, so later visits reattach the same view
 * with its listeners and playback state. A per-position map records whether the user asked a video
 * to play, which lets the prepare and error callbacks choose between starting playback and showing
 * the play button. Leaving a page, a video ending, touching a video and pausing the activity all
 * go through pauseVideo, which stops playback and restores the overlays.
 */
package com.caldetec.android.sportshappy;

import storage.StorageUtils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.caldetec.android.sportshappy.ui.XViewPager;
import com.caldetec.android.sportshappy.utils.DialogUtils;
import com.caldetec.android.sportshappy.utils.FileUtils;
import com.caldetec.android.sportshappy.utils.ImageLoader2;
import com.caldetec.android.sportshappy.utils.MediaPathUtils;
import com.caldetec.android.sportshappy.utils.ShareUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;

import common.AppLogger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 媒体展示页面
 */

@SuppressLint("UseSparseArrays")
public class ZoneMediaShowAcltivity extends BaseActivity {

    /**
     * Image URLs. Their count fixes where video pages begin, and every index split between images
     * and videos is computed from it.
     */
    List<String> images;
    /**
     * Video URLs, shown on the pages after all images, read at index position minus the image
     * count.
     */
    List<String> videos;
    /**
     * Ids read by share() at the pager's current item, so the list needs an entry for each page
     * that can be shared.
     */
    List<String> ids;
    /**
     * Captions indexed by pager position. setupPager and onPageSelected read the entry for the
     * page shown, and share() reads the current item's entry, so the list must reach every page
     * index.
     */
    private List<String> descriptions;

    /**
     * Fixed ids given to the children of each video page's FrameLayout, so pauseVideo can find
     * them again with findViewById on the cached page view. They only need to differ from each
     * other within one page.
     */
    private static final int VIEW_VIDEO_ID = 1;
    private static final int VIEW_PLAY_BUTTON_ID = 2;
    private static final int VIEW_COVER_ID = 3;
    private static final int VIEW_PROGRESS_ID = 5;
    private static final int VIEW_THUMB_ID = 4;
    private static final String TAG = "MediaShowActvity";

    private View rootView;
    /**
     * Page to open first, from the intent's page extra.
     */
    private int initialPage;

    XViewPager viewPager;
    private TextView descView;
    /**
     * Page last treated as shown. pauseVideo runs on it before it changes and when the activity
     * pauses, so it must always point at the page whose video could be playing.
     */
    private int currentPosition = 0;
    private Dialog dialog;
    /**
     * Images plus videos; set in setupPager and returned as the adapter's page count.
     */
    int totalCount = 0;

    /**
     * Per video position, whether playback was requested. An entry is created as false when its
     * page is first built, set true by the first play button handler, and reset to false by
     * pauseVideo.
     */
    private Map<Integer, Boolean> playRequested = new HashMap<Integer, Boolean>();

    ImageButton settingButton;
    /**
     * From the intent's editable extra, false when the extra is absent.
     */
    boolean editable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: the views must exist before listeners are attached to them, and the
        // intent lists must be loaded before setupPager sizes the pager and reads the first
        // caption.
        initViews();
        loadIntentData();
        setupListeners();
        setupPager();
    }

    @SuppressLint({ "CutPasteId", "InflateParams" })
    private void initViews() {
        // Inflated without a parent. getContentView returns it, and this class never calls
        // setContentView itself.
        rootView = getLayoutInflater().inflate(R.layout.zone_media_show, null);
        viewPager = (XViewPager) rootView
                .findViewById(R.id.summary_media_show_viewPager);
        descView = (TextView) rootView
                .findViewById(R.id.summary_media_show_descView);
        settingButton = (ImageButton) rootView
                .findViewById(R.id.zone_media_show_settingBtn);

    }

    /**
     * Every list comes from a serializable extra. The image and video lists are dereferenced right
     * away for logging, so both extras have to be present.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        images = (List<String>) intent.getSerializableExtra("img");
        videos = (List<String>) intent.getSerializableExtra("video");

        ids = (List<String>) intent.getSerializableExtra("id");
        // Falls back to page 0 when the extra is missing.
        initialPage = intent.getIntExtra("page", 0);
        descriptions = (List<String>) intent.getSerializableExtra("desc");

        editable = intent.getBooleanExtra("editable", false);
        Log.v(TAG, videos.toString());
        AppLogger.log(TAG, images.toString());
    }

    /**
     * Sets up an adapter over the combined count and then moves to the initial page.
     */
    private void setupPager() {

        // Example: 3 images and 2 videos give 5 pages; pages 0 to 2 are images and pages 3 and 4
        // play videos[0] and videos[1].
        totalCount = images.size() + videos.size();
        // currentPosition is still 0 here, so the caption of page 0 is set before the pager moves
        // to initialPage.
        descView.setText(descriptions.get(currentPosition));

        viewPager.setAdapter(new PagerAdapter() {

            // Set to the page count each time notifyDataSetChanged runs.
            private int cachedCount = 0;

            @Override
            public int getCount() {
                return totalCount;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public void notifyDataSetChanged() {
                cachedCount = getCount();
                super.notifyDataSetChanged();
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // Only detaches the view. The pager's cache still holds it, so a later
                // instantiateItem for the same position reattaches it with its listeners and
                // state.
                container.removeView((View) object);
            }

            @SuppressWarnings("deprecation")
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // The page view itself is returned as the page key, which is what the identity
                // check in isViewFromObject expects.
                View view = null;
                // 检查索引是否可以从缓存中获取视图
                if (viewPager.hasCachedView(position)) {
                    //直接Attach
                    view = viewPager.getCachedView(position);
                } else if (position < images.size()) {
                    // 创建图像视图
                    final ImageView imageView = new ImageView(
                            getApplicationContext());
                    view = imageView;
                    // 按比例调整图像区域大小
                    imageView.setAdjustViewBounds(true);

                    // If the image has a valid preview URL, the preview is loaded first; the full
                    // image is then loaded into the same view either way.
                    if (ImageLoader2
                            .isValidPath(MediaPathUtils.getPreviewUrl(images
                                    .get(position))))
                    {
                        ImageLoader2
                                .loadImage(ZoneMediaShowAcltivity.this, imageView,
                                        MediaPathUtils.getPreviewUrl(images
                                                .get(position)));
                    }

                    // 加载图像
                    ImageLoader2.loadImage(ZoneMediaShowAcltivity.this, imageView, images.get(position));

                    // 缓存图片
                    viewPager.cacheView(position, imageView);

                    // 点击图片可保存到本地
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @SuppressLint("DefaultLocale") @Override
                        public void onClick(View v) {
                            // The save dialog is offered only when the image's preview URL is
                            // valid; otherwise a tap does nothing.
                            if (ImageLoader2
                                    .isValidPath(MediaPathUtils.getPreviewUrl(images
                                            .get(position).toString())))
                            {
                                // Kept in the field so the item listener below can dismiss it.
                                dialog = DialogUtils
                                        .showListDialog(ZoneMediaShowAcltivity.this,
                                                new String[]{
                                                        "保存到本地", "取消"},
                                                new AdapterView.OnItemClickListener() {

                                                    @SuppressWarnings("deprecation")
                                                    @Override
                                                    public void onItemClick(
                                                            AdapterView<?> parent,
                                                            View view,
                                                            int index, long id) {
                                                        dialog.dismiss();
                                                        // Index 0 is the save entry; any other entry only
                                                        // closes the dialog.
                                                        if (index == 0) {
                                                            // The target file is named by the current time in
                                                            // milliseconds with a .jpg suffix, inside the app's
                                                            // save directory.
                                                            File file = new File(
                                                                    StorageUtils
                                                                            .getSaveDirectory(getApplicationContext()),
                                                                    (System.currentTimeMillis() + ".jpg"));
                                                            // The bitmap comes from the image loader's disk
                                                            // cache when the full image URL is there, else from
                                                            // the first memory-cache bitmap for that URL. If
                                                            // neither cache holds it, nothing is written.
                                                            if (DiskCacheUtils
                                                                    .findInCache(
                                                                            images.get(position),
                                                                            ImageLoader
                                                                                    .getInstance()
                                                                                    .getDiskCache()) != null)
                                                            {
                                                                FileUtils
                                                                        .saveBitmap(file,
                                                                                BitmapFactory
                                                                                        .decodeFile(DiskCacheUtils
                                                                                                .findInCache(
                                                                                                        images.get(position),
                                                                                                        ImageLoader
                                                                                                                .getInstance()
                                                                                                                .getDiskCache())
                                                                                                .getAbsolutePath()));
                                                            } else {
                                                                if (MemoryCacheUtils
                                                                        .findCachedBitmapsForImageUri(
                                                                                images.get(position),
                                                                                ImageLoader
                                                                                        .getInstance()
                                                                                        .getMemoryCache())
                                                                        .size() != 0)
                                                                {
                                                                    FileUtils
                                                                            .saveBitmap(file,
                                                                                    MemoryCacheUtils
                                                                                            .findCachedBitmapsForImageUri(
                                                                                                    images.get(position),
                                                                                                    ImageLoader
                                                                                                            .getInstance()
                                                                                                            .getMemoryCache())
                                                                                            .get(0));
                                                                }
                                                            }
                                                            // The result is judged only by whether the target
                                                            // now exists as a file, so a missing cache entry
                                                            // ends in the failure toast.
                                                            ToastUtils
                                                                    .show(getApplicationContext(),
                                                                            file.isFile() ? "保存图片到：" + file : "保存图片失败");
                                                        }
                                                    }
                                                });
                                dialog.show();
                            }
                        }
                    });
                } else {
                    //存放当前视频的放置状态
                    if (playRequested.get(position) == null) {
                        // An existing entry is kept, so only a position seen for the first time
                        // starts as not requested.
                        playRequested.put(position, false);
                    }
                    // The video page stacks, from bottom to top, the VideoView, a dark thumb, the
                    // cover image, the progress bar and the play button, so the cover and thumb
                    // hide the player until playback starts.
                    FrameLayout frameLayout = new FrameLayout(
                            getApplicationContext());
                    frameLayout.setBackgroundResource(R.color.light_black);
                    frameLayout.setForegroundGravity(Gravity.CENTER);

                    //创建一个黑色背景图
                    final ImageView thumbView = new ImageView(
                            getApplicationContext());
                    thumbView.setImageResource(R.color.light_black);
                    thumbView.setId(VIEW_THUMB_ID);

                    //创建封面图
                    final ImageView coverView = new ImageView(
                            getApplicationContext());
                    coverView.setId(VIEW_COVER_ID);
                    //加载封面图
                    final ProgressBar progressBar = new ProgressBar(
                            ZoneMediaShowAcltivity.this);
                    progressBar.setId(VIEW_PROGRESS_ID);
                    // Progress stays hidden until a play request or a reload while a request is
                    // pending.
                    progressBar.setVisibility(View.GONE);


                    // The cover is loaded from the thumbnail URL built from the video URL at
                    // position minus the image count.
                    ImageLoader2.loadImage(ZoneMediaShowAcltivity.this, coverView,
                            MediaPathUtils
                                    .getVideoThumbnailUrl(videos
                                            .get(position
                                                    - images
                                                    .size())));
                    // 创建播放按钮
                    final ImageButton playButton = new ImageButton(
                            getApplicationContext());
                    playButton.setId(VIEW_PLAY_BUTTON_ID);
                    playButton.setImageResource(R.drawable.icon_play);
                    playButton.setBackgroundResource(R.color.transparent);

                    // This first handler only records the request and shows progress. Once the
                    // video is prepared, onPrepared replaces it with a handler that starts
                    // playback at once.
                    playButton
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 标记开始播放，显示加载进度
                                    playButton.setVisibility(View.GONE);
                                    progressBar
                                            .setVisibility(View.VISIBLE);
                                    playRequested.put(position, true);
                                }
                            });

                    // 创建一个视图对象
                    final VideoView videoView = new VideoView(
                            ZoneMediaShowAcltivity.this);
                    videoView.setId(VIEW_VIDEO_ID);

                    final String videoUri = videos.get(position
                            - images.size());
                    // A one-element array so the anonymous error listener can change it; it
                    // records that the single reload for this page has been used.
                    final boolean[] reloaded = new boolean[1];

                    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what,
                                               int extra) {
                            Log.v(TAG, "错误：" + what + ","
                                    + extra);
                            // On any error the cover and dark thumb are brought back over the
                            // player.
                            coverView.setVisibility(View.VISIBLE);
                            thumbView.setVisibility(View.VISIBLE);
                            // The video is reloaded once. A second error means it cannot be
                            // played: progress and the play button go and the user is told.
                            if (reloaded[0]) {
                                progressBar.setVisibility(View.GONE);
                                playButton.setVisibility(View.GONE);
                                ToastUtils.show(getApplicationContext(), "视频加载失败");
                                return true;
                            }
                            reloaded[0] = true;

                            // On the first error the page returns to its pre-play look: progress
                            // if play was already requested, so onPrepared of the reload starts
                            // playback, otherwise the play button.
                            if (playRequested.get(position)) {
                                progressBar.setVisibility(View.VISIBLE);
                            } else {
                                playButton.setVisibility(View.VISIBLE);
                            }
                            // Setting the URI again makes the VideoView prepare the video again,
                            // which ends in onPrepared or in another call here.
                            videoView.setVideoURI(Uri.parse(videoUri));
                            // Returning true tells MediaPlayer the error is handled, so the
                            // VideoView shows no error dialog of its own.
                            return true;
                        }
                    };
                    videoView.setOnErrorListener(errorListener);
                    videoView
                            .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    videoView.setVisibility(View.VISIBLE);
                                    playButton
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Log.v(TAG,
                                                            "进行播放...");
                                                    videoView
                                                            .setVisibility(View.VISIBLE);
                                                    videoView.start();
                                                    playButton
                                                            .setVisibility(View.GONE);
                                                    coverView
                                                            .setVisibility(View.GONE);
                                                    thumbView
                                                            .setVisibility(View.GONE);
                                                    progressBar
                                                            .setVisibility(View.GONE);
                                                }
                                            });
                                    // If play was tapped before preparation finished, playback
                                    // starts now and every overlay is hidden; otherwise the page
                                    // waits for a tap on the new handler.
                                    if (playRequested.get(position)) {
                                        videoView
                                                .setVisibility(View.VISIBLE);
                                        videoView.start();
                                        playButton
                                                .setVisibility(View.GONE);
                                        coverView
                                                .setVisibility(View.GONE);
                                        thumbView
                                                .setVisibility(View.GONE);
                                        progressBar
                                                .setVisibility(View.GONE);
                                    }

                                }
                            });

                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer arg0) {
                            // At the end the play button comes back and the request is cleared,
                            // but the cover is not shown again.
                            pauseVideo(false, position);
                        }
                    });

                    // 设置视频路径
                    videoView.setVideoURI(Uri.parse(videoUri));

                    // Any touch on the player pauses it and brings back the cover and play button.
                    videoView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            pauseVideo(true, position);
                            // Returning false leaves the touch event unconsumed so other handling
                            // still receives it.
                            return false;
                        }
                    });

                    // 添加视频播放器,居中显示
                    FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                            Gravity.CENTER);
                    // The player, thumb and cover fill the page; the progress bar and play button,
                    // added after them, wrap their content and sit centred on top.
                    frameLayout.addView(videoView, videoLayoutParams);
                    FrameLayout.LayoutParams thumbLayoutParams =
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    Gravity.CENTER);
                    frameLayout.addView(thumbView, thumbLayoutParams);
                    FrameLayout.LayoutParams coverLayoutParams =
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    Gravity.CENTER);
                    frameLayout.addView(coverView, coverLayoutParams);

                    // 添加进度条，居中显示
                    FrameLayout.LayoutParams progressBarLayoutParams =
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    Gravity.CENTER);
                    frameLayout.addView(progressBar, progressBarLayoutParams);

                    // 添加播放按钮，居中显示
                    FrameLayout.LayoutParams playButtonLayoutParams =
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    Gravity.CENTER);
                    frameLayout.addView(playButton, playButtonLayoutParams);

                    // 添加播框到Pager缓存中
                    viewPager.cacheView(position, frameLayout);
                    // The built page is cached under its position before being returned, so later
                    // calls take the cached branch.
                    view = frameLayout;
                }


                // Every branch ends here, cached or new. A cached view can be added again because
                // destroyItem detached it; addView rejects a child that still has a parent.
                container.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                return view;
            }

            @Override
            public boolean isViewFromObject(View pView, Object pObject) {
                // Pages are matched by identity because instantiateItem returns the view itself as
                // the key.
                return pView == pObject;
            }

            @Override
            public void restoreState(Parcelable arg0, ClassLoader arg1) {
            }

        });
        // false jumps to the initial page without a scroll animation.
        viewPager.setCurrentItem(initialPage, false);
    }

    /**
     * 暂停当前视频播放
     */
    private void pauseVideo(boolean showCover, int position) {

        // Does nothing for image positions. For a video position it finds the children by their
        // fixed ids on the cached page, pauses playback, shows the play button and hides progress;
        // showCover also brings back the cover and dark thumb. The play request is cleared even
        // when no cached view exists.
        try {
            AppLogger.log(TAG, "检查是否需要暂停视频播放...");
            if (position < images.size()) {
                AppLogger.log(TAG, "当前正处的界面不是视频界面，不做任何处理...");
            } else {
                AppLogger
                        .log(TAG,
                                "当前所处界面是视频，那么暂停视频播放，隐藏视频界面，展示播放按钮和视频缩略图");
                // 暂停视频播放，隐藏视频界面，展示播放按钮和视频缩略图
                View view = viewPager.getCachedView(position);
                if (view != null) {
                    VideoView videoView = (VideoView) view
                            .findViewById(VIEW_VIDEO_ID);
                    ImageButton playButton = (ImageButton) view
                            .findViewById(VIEW_PLAY_BUTTON_ID);
                    ImageView thumb = (ImageView) view
                            .findViewById(VIEW_THUMB_ID);
                    ProgressBar progressBar = (ProgressBar) view
                            .findViewById(VIEW_PROGRESS_ID);
                    ImageView coverView = (ImageView) view
                            .findViewById(VIEW_COVER_ID);
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    if (showCover) {
                        coverView.setVisibility(View.VISIBLE);
                        thumb.setVisibility(View.VISIBLE);
                    }

                }
                playRequested.put(position, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setupListeners() {

        // Page changes stop the video on the page being left, then move currentPosition and the
        // caption to the new page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Called before currentPosition is updated, so it is the outgoing page that is
                // paused.
                pauseVideo(true, currentPosition);
                // With one page or none there is nothing to move to, and the position stays 0.
                if (totalCount > 1) {
                    currentPosition = position;
                }
                // The caption always follows currentPosition, so descriptions must have an entry
                // for each page index.
                descView.setText(descriptions.get(currentPosition));
            }

            @Override
            public void onPageScrolled(int pArg0, float pArg1, int pArg2) {
            }

            @Override
            public void onPageScrollStateChanged(int pArg0) {
            }
        });

        // The setting button opens the share flow.
        settingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share();
            }
        });

    }

    final void share() {
        // The title and link kind depend only on whether any images exist: none means a video
        // share, otherwise an album share. The caption and id come from the pager's current item,
        // so both lists must cover that index.
        AppLogger.log(TAG, "do share stuff...");
        ShareUtils.share(ZoneMediaShowAcltivity.this,
                "班级精华" + (images.size() == 0 ? "视频" : "相册") + "分享：" + descriptions.get(viewPager.getCurrentItem()), //分享标题
                String.format(
                        images.size() == 0 ? "http://www.share-host.example/touch/ClassZoneVideo.php?id=%s" :
                                "http://www.share-host.example/touch/ClassZoneAlbum.php?id=%s",
                        ids.get(viewPager.getCurrentItem())), //分享链接
                rootView
        );
    }

    @Override
    public View getContentView() {
        // Returns the root inflated in initViews, which is also the view passed to ShareUtils.
        return rootView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing video on the current page and brings back its cover when the activity
        // leaves the foreground.
        pauseVideo(true, currentPosition);
    }
}
