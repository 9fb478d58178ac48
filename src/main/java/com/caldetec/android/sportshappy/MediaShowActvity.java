/*
 * Shows a full-screen pager of images followed by videos, which arrive in the Intent as lists of
 * maps under "img" and "video", together with a start page. onCreate inflates the layout, reads
 * the extras, attaches the page listener and then builds the adapter, so the lists, pageCount and
 * the dots all exist before any page is selected. A position below the image count is an image
 * read from "original". A later position indexes the video list at position minus the image count
 * and reads "video". Each built page is handed to the XViewPager cache, and pauseVideoAt finds a
 * video page's children again through the fixed ids set here. The playRequested map, keyed by
 * position, carries a play tap forward until the player is prepared, and currentPage tracks the
 * selected page for the dots and for pausing.
 */
package com.caldetec.android.sportshappy;

import storage.StorageUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.caldetec.android.sportshappy.ui.XViewPager;
import com.caldetec.android.sportshappy.utils.ImageLoader2;
import com.caldetec.android.sportshappy.utils.MediaPathUtils;
import com.caldetec.android.sportshappy.utils.DialogUtils;
import com.caldetec.android.sportshappy.utils.FileUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;

import common.AppLogger;
import common.DensityUtils;
import common.MapUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The suppression covers playRequested, a HashMap with Integer keys. Its get returns null for a
 * position never seeded, which is why instantiateItem puts false in before any listener unboxes
 * the value.
 */
@SuppressLint("UseSparseArrays")
public class MediaShowActvity extends BaseActivity
{
    /**
     * Ids given to the child views of each video page so pauseVideoAt can find them with
     * findViewById inside that page's FrameLayout. They only need to be distinct within one page,
     * not across the activity.
     */
    private static final int VIDEO_VIEW_ID = 1;
    private static final int PLAY_BUTTON_ID = 2;
    private static final int THUMBNAIL_ID = 3;
    private static final int LOADING_ID = 5;
    private static final int COVER_ID = 4;
    private static final String LOG_TAG = "MediaShowActvity";

    /**
     * Inflated once in initViews and returned by getContentView. It is not installed with
     * setContentView here.
     */
    private View rootView;
    // 轮播图控件
    private XViewPager viewPager;

    /**
     * One indicator per page, created only when pageCount is above one. Otherwise dots stays null,
     * and onPageSelected never indexes it in that case.
     */
    private LinearLayout dotsLayout;
    private ImageView[] dots;

    /**
     * Position p is an image when p < imageList.size(), and otherwise it is video p -
     * imageList.size(). For example, 3 images and 2 videos give image pages 0 to 2 and pages 3 and
     * 4 for videos 0 and 1.
     */
    private List<Map<String, Object>> imageList;
    private List<Map<String, Object>> videoList;
    private int initialPage;

    /**
     * Index of the selected page, written only in onPageSelected and only when there is more than
     * one page. With a single page it stays 0, the only valid index.
     */
    private int currentPage = 0;
    /**
     * Images plus videos. It is set in setupPager before createDots and getCount read it.
     */
    private int pageCount = 0;

    // 记录是否点击了播放按钮，缺省值为false
    private Map<Integer, Boolean> playRequested = new HashMap<Integer, Boolean>();

    /**
     * Kept in a field because the item listener is created before showListDialog returns the
     * dialog it has to dismiss.
     */
    private Dialog actionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Order matters here. initViews must come first because the later steps use viewPager and
        // dotsLayout. readIntentExtras must precede setupPager, which sizes the pager from both
        // lists.
        initViews();
        readIntentExtras();
        setupPageListener();
        setupPager();
    }

    /**
     * 初始化界面
     */
    @SuppressLint({ "CutPasteId", "InflateParams" })
    private void initViews()
    {
        // 加载布局视图
        rootView = getLayoutInflater().inflate(R.layout.summary_media_show, null);

        // Looked up on the inflated rootView rather than the activity, since the layout has not
        // been installed as the content view at this point.
        viewPager = (XViewPager) rootView.findViewById(R.id.summary_media_show_viewPager);
        dotsLayout = (LinearLayout) rootView.findViewById(R.id.summary_media_show_dotsLayout);
    }

    /**
     * 启动方法
     * 
     * @param activity 发起该消息的Activity
     * @param imgList 要展示的图片
     * @param initialPage 初始位置
     */
    public static void start(Activity activity, List<String> imgList, int initialPage)
    {
        // 跳转意图
        Intent intent = new Intent(activity, MediaShowActvity.class);
        // Each path is wrapped by MapUtils.toMap under the single key "original", the key
        // instantiateItem reads. For example, ["a.jpg", "b.jpg"] becomes two maps, one holding
        // a.jpg and one holding b.jpg.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String img : imgList)
        {
            list.add(MapUtils.toMap(new String[] { "original" }, new Object[] { img }));
        }
        // 装载数据
        intent.putExtra("img", (Serializable) list);
        // An empty video list is still sent because readIntentExtras and setupPager call methods
        // on it. This entry point therefore only ever produces image pages.
        intent.putExtra("video", new ArrayList<Map<String, Object>>());
        // 初始位置
        intent.putExtra("page", initialPage);
        activity.startActivity(intent);
    }

    /**
     * 获取跳转携带过来的变量
     */
    @SuppressWarnings("unchecked")
    private void readIntentExtras()
    {
        // 获取跳转携带数据
        Intent intent = getIntent();
        // If "img" or "video" were missing, these fields would be null and the toString calls
        // below would throw, so every caller must supply both. "page" defaults to 0 when absent.
        imageList = (List<Map<String, Object>>) intent.getSerializableExtra("img");
        videoList = (List<Map<String, Object>>) intent.getSerializableExtra("video");
        initialPage = intent.getIntExtra("page", 0);
        Log.v(LOG_TAG, videoList.toString());
        AppLogger.log(LOG_TAG, imageList.toString());
    }

    /**
     * 依据viewPager中图的个数创建dot点
     */
    private void createDots()
    {
        // 如果只有一个元素，那么没必要显示小白点
        if (pageCount > 1)
        {
            // Adds pageCount dots to dotsLayout. Each dot is 10dp square with 5px padding and
            // starts white.
            dots = new ImageView[pageCount];
            // 根据item个数动态添加dot
            for (int i = 0; i < dots.length; i++)
            {
                dots[i] = new ImageView(getApplicationContext());
                dots[i].setImageResource(R.drawable.xml_dot_white);
                dots[i].setPadding(5, 5, 5, 5);
                dotsLayout.addView(dots[i], new LayoutParams(DensityUtils.dipToPx(this, 10.0F), DensityUtils.dipToPx(this, 10.0F)));
            }
            // currentPage is still 0 when this runs from onCreate, so the first dot starts
            // highlighted.
            dots[currentPage].setImageResource(R.drawable.xml_dot_blue);
        }
        dotsLayout.setGravity(Gravity.CENTER);
    }

    /**
     * 给viewPager绑定适配器
     */
    private void setupPager()
    {
        // With both lists empty, this gives zero pages, no dots and an empty pager.
        pageCount = imageList.size() + videoList.size();
        createDots();
        viewPager.setAdapter(new PagerAdapter()
        {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                // Only detaches the page from the container. Nothing here clears the entry made by
                // cacheView, so a later instantiateItem for this position can re-add the same
                // instance.
                container.removeView((View) object);
            }

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public Object instantiateItem(ViewGroup container, final int position)
            {
                View view = null;
                // 检查位置position的View是否被加载过
                if (viewPager.hasCachedView(position))
                {
                    view = viewPager.getCachedView(position);
                } else if (position < imageList.size())
                {
                    // 如果是图片，则加载到图片布局中
                    view = new ImageView(getApplicationContext());
                    ImageView imageView = (ImageView) view;
                    imageView.setAdjustViewBounds(true);
                    // When the preview URL derived from the original passes isValidPath, the
                    // preview is requested first and the original second, both into the same
                    // ImageView. Otherwise only the original is requested.
                    if (ImageLoader2.isValidPath(MediaPathUtils.getPreviewUrl(imageList.get(position).get("original").toString())))
                    {
                        ImageLoader2.loadImage(MediaShowActvity.this, imageView, MediaPathUtils.getPreviewUrl(imageList
                                .get(position).get("original").toString()));
                    }
                    ImageLoader2.loadImage(MediaShowActvity.this, imageView, imageList.get(position).get("original")
                            .toString());
                    // 将该位置的视图加入已加载列表
                    viewPager.cacheView(position, view);
                    // 为view设置点击监听
                    view.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The save dialog is offered only for images that pass the same
                            // preview-URL check. Taps on other images do nothing.
                            if (ImageLoader2.isValidPath(MediaPathUtils.getPreviewUrl(imageList.get(
                                    position).get("original").toString())))
                            {
                                // Item 0 saves. Item 1 only dismisses the dialog, since the switch
                                // has no case for it.
                                actionDialog = DialogUtils.showListDialog(MediaShowActvity.this, new String[] { "保存到本地", "取消" },
                                        new OnItemClickListener()
                                        {
                                            @Override
                                            public void onItemClick(AdapterView<?> arg0, View arg1, int which,
                                                    long arg3)
                                            {
                                                actionDialog.dismiss();
                                                switch (which)
                                                {
                                                // The file name is System.currentTimeMillis() plus
                                                // ".jpg" in the StorageUtils save directory, so
                                                // saves made in different milliseconds do not
                                                // overwrite each other.
                                                case 0:
                                                    // 将图片保存到本地
                                                    File selectedFile = new File(StorageUtils
                                                            .getSaveDirectory(getApplicationContext()), System
                                                            .currentTimeMillis()
                                                            + ".jpg");
                                                    // Nothing is downloaded again. The disk-cache file
                                                    // for the original URL is decoded first. Failing
                                                    // that, the first bitmap the memory cache holds for
                                                    // that URI is used. If neither cache has it, nothing
                                                    // is written.
                                                    if (DiskCacheUtils.findInCache(
                                                            imageList.get(position).get("original")
                                                                    .toString(),
                                                            ImageLoader.getInstance().getDiskCache()) != null)
                                                    {
                                                        Bitmap bitmap = BitmapFactory
                                                                .decodeFile(DiskCacheUtils
                                                                        .findInCache(
                                                                                imageList
                                                                                        .get(position)
                                                                                        .get("original")
                                                                                        .toString(),
                                                                                ImageLoader
                                                                                        .getInstance()
                                                                                        .getDiskCache())
                                                                        .getAbsolutePath());
                                                        FileUtils.saveBitmap(selectedFile, bitmap);
                                                    } else if (MemoryCacheUtils.findCachedBitmapsForImageUri(
                                                            imageList.get(position).get("original")
                                                                    .toString(),
                                                            ImageLoader.getInstance().getMemoryCache()).size() != 0)
                                                    {
                                                        Bitmap bitmap = MemoryCacheUtils
                                                                .findCachedBitmapsForImageUri(
                                                                        imageList
                                                                                .get(position)
                                                                                .get("original")
                                                                                .toString(),
                                                                        ImageLoader.getInstance()
                                                                                .getMemoryCache())
                                                                .get(0);
                                                        FileUtils.saveBitmap(selectedFile, bitmap);
                                                    }
                                                    // Success is judged only by whether the target file
                                                    // exists afterwards. When neither cache held the
                                                    // image, the failure toast is shown.
                                                    ToastUtils.show(getApplicationContext(), selectedFile.isFile() ? "保存图片到："
                                                            + selectedFile : "保存图片失败");
                                                    break;
                                                }
                                            }
                                        });
                                actionDialog.show();
                            }
                        }
                    });
                } else
                {
                    // Seeds false for a new video position so that unboxing
                    // playRequested.get(position) in the error and prepared listeners never meets
                    // null.
                    if (playRequested.get(position) == null)
                    {
                        playRequested.put(position, false);
                    }
                    // 如果是视频，那么需要加入到视频显示布局中
                    FrameLayout flayout = new FrameLayout(getApplicationContext());
                    // Layers are stacked bottom to top in the order added below: video, cover,
                    // thumbnail, spinner, play button.
                    flayout.setBackgroundResource(R.color.light_black);
                    flayout.setForegroundGravity(Gravity.CENTER);
                    // 创建播放控制按钮
                    final ImageButton playButton = new ImageButton(getApplicationContext());
                    playButton.setId(PLAY_BUTTON_ID);
                    playButton.setImageResource(R.drawable.icon_play);
                    playButton.setBackgroundResource(R.color.transparent);
                    // 视频封面
                    final ImageView cover = new ImageView(getApplicationContext());
                    // A solid light-black image above the player surface. It hides the player
                    // until playback starts and is shown again on error or on a
                    // thumbnail-restoring pause.
                    cover.setImageResource(R.color.light_black);
                    cover.setId(COVER_ID);
                    // 视频缩略图
                    final ImageView thumbnail = new ImageView(getApplicationContext());
                    thumbnail.setId(THUMBNAIL_ID);
                    // 加载图标
                    final ProgressBar loading = new ProgressBar(MediaShowActvity.this);
                    loading.setId(LOADING_ID);
                    // Hidden until play is tapped before the player is ready, or until an error
                    // retry follows such a tap.
                    loading.setVisibility(View.GONE);
                    // 加载视频缩略图
                    Log.v(LOG_TAG, "展示的视频缩略图：" + videoList.get(position - imageList.size()).get("thumbnail").toString());
                    ImageLoader2.loadImage(MediaShowActvity.this, thumbnail, MediaPathUtils
                            .getVideoThumbnailUrl(videoList.get(position - imageList.size()).get("video").toString()));
                    // 为按钮添加监听
                    playButton.setOnClickListener(new OnClickListener()
                    {
                        // This first listener only records the tap, because the player may still
                        // be preparing. onPrepared later replaces it with a listener that starts
                        // playback directly.
                        @Override
                        public void onClick(View v)
                        {
                            // 1. 加载等待图标，隐藏播放按钮
                            playButton.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                            // 2. 记录已点击播放，准备好后开始播放
                            playRequested.put(position, true);
                        }
                    });
                    // 创建播放器
                    final VideoView videoView = new VideoView(MediaShowActvity.this);
                    videoView.setId(VIDEO_VIEW_ID);
                    // 视频真实路径
                    final String videoUrl = videoList.get(position - imageList.size()).get("video").toString();
                    // A one-element array lets the anonymous error listener change the flag. It
                    // belongs to this page's views and is never reset, so a page gets one reload
                    // in its lifetime, including after being reused from the cache.
                    final boolean[] reloaded = new boolean[1];
                    // 发生错误时恢复缩略图并重新加载视频
                    videoView.setOnErrorListener(new OnErrorListener()
                    {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra)
                        {
                            Log.v(LOG_TAG, "错误：" + what + "," + extra);
                            // 如果视频播放错误，那么需要加载图片
                            thumbnail.setVisibility(View.VISIBLE);
                            cover.setVisibility(View.VISIBLE);
                            // The video is reloaded once. A second error means it cannot be played:
                            // the spinner and the play button go and the user is told.
                            if (reloaded[0])
                            {
                                loading.setVisibility(View.GONE);
                                playButton.setVisibility(View.GONE);
                                ToastUtils.show(getApplicationContext(), "视频加载失败");
                                return true;
                            }
                            // The retry is marked as used before the URI is reissued, so the next
                            // error for this page takes the give-up branch above.
                            reloaded[0] = true;
                            // 依据之前是否点击播放显示播放按钮或者加载图标
                            if (playRequested.get(position))
                            {
                                loading.setVisibility(View.VISIBLE);
                            } else
                            {
                                playButton.setVisibility(View.VISIBLE);
                            }
                            // Requests the same URI again. That attempt ends in onPrepared or
                            // onError like the first.
                            videoView.setVideoURI(Uri.parse(videoUrl));
                            // Returning true tells MediaPlayer the error was handled, so the
                            // OnCompletionListener is not called for it.
                            return true;
                        }
                    });
                    // 准备好后由播放按钮直接开始播放
                    videoView.setOnPreparedListener(new OnPreparedListener()
                    {
                        @Override
                        public void onPrepared(MediaPlayer mp)
                        {
                            // Runs for the first preparation and again after an error reload,
                            // replacing the play button's listener each time.
                            videoView.setVisibility(View.VISIBLE);
                            playButton.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    Log.v(LOG_TAG, "进行播放...");
                                    videoView.setVisibility(View.VISIBLE);
                                    videoView.start();
                                    playButton.setVisibility(View.GONE);
                                    thumbnail.setVisibility(View.GONE);
                                    cover.setVisibility(View.GONE);
                                    loading.setVisibility(View.GONE);
                                }
                            });
                            // 如果之前已点击播放，那么准备好后直接播放
                            if (playRequested.get(position))
                            {
                                // A tap recorded while preparing starts playback as soon as the
                                // player is ready, hiding every overlay. Without a recorded tap,
                                // the player waits for the replaced button listener.
                                videoView.setVisibility(View.VISIBLE);
                                videoView.start();
                                playButton.setVisibility(View.GONE);
                                thumbnail.setVisibility(View.GONE);
                                cover.setVisibility(View.GONE);
                                loading.setVisibility(View.GONE);
                            }
                        }
                    });
                    // 视频播放完毕后暂停并显示播放按钮
                    videoView.setOnCompletionListener(new OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer)
                        {
                            // Passing false keeps the thumbnail and cover hidden, so the last
                            // frame stays visible under the play button. The call also clears the
                            // play request for this page.
                            pauseVideoAt(false, position);
                        }
                    });
                    // 需要等待准备好后才可以播放
                    videoView.setVideoURI(Uri.parse(videoUrl));
                    // 创建点击监听，用于将视频暂停
                    videoView.setOnTouchListener(new OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            // Fires for every touch event, not just a completed tap, and each one
                            // pauses the video and restores the thumbnail. Returning false leaves
                            // the event unconsumed.
                            pauseVideoAt(true, position);
                            return false;
                        }
                    });
                    // The later layers cover the video until playback hides them. The play button,
                    // added last, sits on top and receives taps.
                    flayout.addView(videoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    flayout.addView(cover, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    flayout.addView(thumbnail, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    flayout.addView(loading, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    flayout.addView(playButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    // 将该位置的视图加入已加载列表
                    viewPager.cacheView(position, flayout);
                    // The frame is both cached and returned, so pauseVideoAt later finds the same
                    // child views that these listeners update.
                    view = flayout;
                }
                // 加载viewPager中对应位置的视图
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // The returned view is the key object that isViewFromObject compares by identity.
                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                return view == object;
            }

            @Override
            public int getCount()
            {
                // Read by the pager as the page count, fixed once setupPager has run.
                return pageCount;
            }
        });
        // Passing false jumps straight to the start page without scrolling through the pages
        // before it.
        viewPager.setCurrentItem(initialPage, false);
    }

    /**
     * 在页面切换或离开时，尝试暂停正在播放的视频
     * 
     * @param showThumbnail true：暂停并显示缩略图；false：仅暂停，不显示缩略图
     * @param page 要暂停位置的View
     */
    private void pauseVideoAt(boolean showThumbnail, int page)
    {
        AppLogger.log(LOG_TAG, "检查是否需要暂停视频播放...");
        // An image page has no player, so it returns early and does not write playRequested.
        if (page < imageList.size())
        {
            AppLogger.log(LOG_TAG, "当前正处的界面不是视频界面，不做任何处理...");
            return;
        }
        AppLogger.log(LOG_TAG, "当前所处界面是视频，那么暂停视频播放，隐藏视频界面，展示播放按钮和视频缩略图");
        // 如果当前页是视频，那么暂停播放
        View layout = viewPager.getCachedView(page);
        // The view is null when the pager has not built this page. In that case only the play
        // request is cleared. Clearing the request also means a preparation that finishes later
        // will not start this video on its own.
        if (layout != null)
        {
            VideoView videoView = (VideoView) layout.findViewById(VIDEO_VIEW_ID);
            ImageButton playButton = (ImageButton) layout.findViewById(PLAY_BUTTON_ID);
            ImageView cover = (ImageView) layout.findViewById(COVER_ID);
            ProgressBar loading = (ProgressBar) layout.findViewById(LOADING_ID);
            ImageView thumbnail = (ImageView) layout.findViewById(THUMBNAIL_ID);
            // showThumbnail true also restores the thumbnail and cover, which is used on page change
            // and onPause. false leaves the current frame showing.
            videoView.pause();
            // The play button returns and the spinner goes in both modes, including when a tap was
            // still waiting for preparation.
            playButton.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            if (showThumbnail)
            {
                thumbnail.setVisibility(View.VISIBLE);
                cover.setVisibility(View.VISIBLE);
            }
        }
        // 去除该展示标志
        playRequested.put(page, false);
    }

    /**
     * onPageSelected pauses the page being left while currentPage still names it. Only then does
     * it move the highlight and overwrite currentPage, so the order of these steps must stay.
     */
    private void setupPageListener()
    {
        // viewPager选择项改变监听
        viewPager.setOnPageChangeListener(new OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // 将之前播放的视频停止
                pauseVideoAt(true, currentPage);

                // 如果只有一个元素，那么不需要改变点的状态
                if (pageCount > 1)
                {
                    // 先将之前选中的修改成未选中
                    dots[currentPage].setImageResource(R.drawable.xml_dot_white);
                    // 修改当前为选中的点
                    currentPage = position;
                    // With one page the dots are absent and position can only be 0, so skipping
                    // this branch leaves currentPage correct.
                    dots[currentPage].setImageResource(R.drawable.xml_dot_blue);
                }
            }

            // Scroll progress and state changes are not used; only the final selection matters.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });
    }

    @Override
    public View getContentView()
    {
        // The view built in initViews, returned instead of a layout set in onCreate.
        return rootView;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Leaving the activity pauses the video on the selected page and brings back its thumbnail
        // and cover. An image page is left untouched.
        pauseVideoAt(true, currentPage);
    }
}
