/*
 * Robolectric tests cover the media screens: the image and video viewer, the class zone viewer
 * with sharing, and the gallery that mixes local files and URLs. They also cover the class zone
 * album with refresh, posting and ownership, posting videos and images to a zone, video capture in
 * parts, and the video engine's effects, music, encoding and theme archives. Helpers build a zone
 * album once its first 15 tiles arrive, open a tile into a viewer intent, send touches and advance
 * the main looper clock, so timed behaviour such as recording runs in virtual time. The engine
 * test collects every callback in one Events listener and reads the settings the engine logs to
 * check what each call set up.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import app.videoengine.AssetDownloadListener;
import app.videoengine.DataLoadListener;
import app.videoengine.EncodeListener;
import app.videoengine.PreviewListener;
import app.videoengine.ThemeDownloadListener;
import app.videoengine.VideoProcessEngine;

import com.caldetec.android.sportshappy.ui.XViewPager;
import com.caldetec.android.sportshappy.utils.MediaPathUtils;
import com.caldetec.android.sportshappy.utils.MediaPreviewLauncher;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.yixia.weibo.sdk.model.StoreMvData;
import com.yixia.weibo.sdk.model.VideoEffectModel;
import com.yixia.weibo.sdk.model.VideoFunctions;
import com.yixia.weibo.sdk.model.VideoMusicModel;

import common.MapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Media viewers, gallery, class zone album and video post, video capture and the video engine. */
public class MediaTest extends AppTestBase {

    /**
     * Application context shared by every intent, file and package call in these tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A bare Activity used only as the context that starts the gallery, so the intent it starts
     * can be read from its shadow.
     */
    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sends a single-pointer event at (10, 10) whose down time and event time are both now; an
     * ACTION_DOWN then an ACTION_UP on the record bar brackets one recorded part.
     */
    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /**
     * Advances the main looper's clock by the given time and runs whatever falls due; idle(2000)
     * lets a recording run for two seconds.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Class 1's zone, once its album shows the first page. */
    private GradeZoneActivity album() {
        // Waits both for 15 tiles and for the refresh to end, so later pulls start from a settled
        // grid.
        Intent intent = new Intent(app, GradeZoneActivity.class).putExtra("gradeID", "1").putExtra("gradeName", "一班");
        GradeZoneActivity zone = Robolectric.buildActivity(GradeZoneActivity.class, intent).setup().get();
        PullToRefreshGridView grid = zone.findViewById(R.id.active_listView);
        waitFor(() -> grid.getRefreshableView().getCount() == 15 && !grid.isRefreshing());
        return zone;
    }

    /**
     * Builds the tile view from the adapter instead of using an on-screen child, so a tile far
     * down the grid, such as position 16, can be tapped without scrolling.
     */
    private static Intent openTile(GridView tiles, int position) {
        tiles.getAdapter().getView(position, null, tiles).findViewById(R.id.item_zone_media_imgView).performClick();
        return started(ZoneMediaShowAcltivity.class);
    }

    @Test
    public void mediaViewerShowsPagesSavesAnImageAndPlaysAVideo() throws Exception {
        // Two images and one video make three pages and three dots; page 1 is the second image,
        // and its dot is the blue one.
        String image = server.fileUrl("album2.png");
        List<Map<String, Object>> images = new ArrayList<>();
        images.add(MapUtils.toMap(new String[]{"original"}, server.fileUrl("album1.png")));
        images.add(MapUtils.toMap(new String[]{"original"}, image));
        ArrayList<Map<String, Object>> videos = new ArrayList<>();
        videos.add(MapUtils.toMap(new String[]{"video", "thumbnail"}, server.fileUrl("clip.mp4"), server.fileUrl("album1.png")));
        Intent intent = new Intent(app, MediaShowActvity.class).putExtra("img", (ArrayList<Map<String, Object>>) images)
                .putExtra("video", videos).putExtra("page", 1);
        MediaShowActvity activity = Robolectric.buildActivity(MediaShowActvity.class, intent).setup().get();
        XViewPager pager = activity.findViewById(R.id.summary_media_show_viewPager);
        LinearLayout dots = activity.findViewById(R.id.summary_media_show_dotsLayout);
        assertEquals(3, dots.getChildCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.xml_dot_blue, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

        waitFor(() -> DiskCacheUtils.findInCache(image, ImageLoader.getInstance().getDiskCache()) != null);
        // Tapping the image page opens a dialog whose row 0 saves the image; the toast names a
        // .jpg file in the public Pictures folder, and its first bytes 0xFF 0xD8 are the JPEG
        // start marker, so the PNG source is written out as JPEG.
        pager.getCachedView(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存图片到：" + pictures));
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("保存图片到：".length()));
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        assertTrue(saved.getName().endsWith(".jpg") && (jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8);

        // Page 2 is the video, and its views are found by the numeric ids 1, 2 and 4; clicking
        // view 2 and firing the prepared callback starts playback and hides view 4, and a touch
        // then pauses it and shows views 4 and 2 again.
        pager.setCurrentItem(2, false);
        View page = pager.getCachedView(2);
        VideoView video = page.findViewById(1);
        page.findViewById(2).performClick();
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(View.GONE, page.findViewById(4).getVisibility());
        touch(video, MotionEvent.ACTION_DOWN);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        assertEquals(View.VISIBLE, page.findViewById(4).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(2).getVisibility());
        // a video that fails again after its one reload is not loaded once more: the user is told
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals("视频加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zoneMediaViewerShowsDescriptionsAndSharesTheCurrentItem() {
        // Tile 1 opens on "训练照片 16" and page 0 shows "训练照片 17", so the album lists the higher
        // number first and the description follows the current page.
        GradeZoneActivity zone = album();
        GridView tiles = ((PullToRefreshGridView) zone.findViewById(R.id.active_listView)).getRefreshableView();
        ZoneMediaShowAcltivity activity = Robolectric.buildActivity(ZoneMediaShowAcltivity.class, openTile(tiles, 1)).setup().get();
        TextView descView = activity.findViewById(R.id.summary_media_show_descView);
        assertEquals("训练照片 16", descView.getText().toString());
        ((XViewPager) activity.findViewById(R.id.summary_media_show_viewPager)).setCurrentItem(0, false);
        assertEquals("训练照片 17", descView.getText().toString());

        // The settings button starts a chooser whose EXTRA_INTENT is the share intent; its text
        // joins a prefix, the current item's description, and a link carrying that item's id, 17
        // here.
        activity.findViewById(R.id.zone_media_show_settingBtn).performClick();
        Intent share = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("班级精华相册分享：训练照片 17 http://www.share-host.example/touch/ClassZoneAlbum.php?id=17",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // A single-video viewer is launched straight from the zone; its share text uses the
        // description 投篮 and the id 5 passed in the lists, with the video prefix and link instead
        // of the album ones.
        MediaPreviewLauncher.launch(null, zone, 0, null, Arrays.asList(server.fileUrl("clip.mp4")), Arrays.asList("投篮"), 0, Arrays.asList("5"), false);
        ZoneMediaShowAcltivity video = Robolectric.buildActivity(ZoneMediaShowAcltivity.class, started(ZoneMediaShowAcltivity.class)).setup().get();
        video.findViewById(R.id.zone_media_show_settingBtn).performClick();
        assertEquals("班级精华视频分享：投篮 http://www.share-host.example/touch/ClassZoneVideo.php?id=5",
                nextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // play pressed on a video that fails again after its one reload: the progress stops
        View page = ((XViewPager) video.findViewById(R.id.summary_media_show_viewPager)).getCachedView(0);
        page.findViewById(2).performClick();
        VideoView player = page.findViewById(1);
        // After the first error, view 5 stays visible while the video reloads; the second error
        // hides it.
        shadowOf(player).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.VISIBLE, page.findViewById(5).getVisibility());
        shadowOf(player).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.GONE, page.findViewById(5).getVisibility());
    }

    @Test
    public void galleryCountsPagesSwipesAndCloses() throws Exception {
        // A local copy of album1.png lets the gallery mix file paths with server URLs; start index
        // 1 shows as "2" of "4" because the counter is 1-based.
        File local = new File(app.getCacheDir(), "local.png");
        Files.copy(new File("stubs/server/files/album1.png").toPath(), local.toPath());
        Activity host = host();
        GalleryActivity.start(host, new String[]{local.getPath(), server.fileUrl("album2.png"), local.getPath(),
                server.fileUrl("album1.png")}, 1);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView current = activity.findViewById(R.id.currentView);
        XViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals("2", current.getText().toString());
        assertEquals("4", ((TextView) activity.findViewById(R.id.totalView)).getText().toString());
        // At this point the pager has created three pages, and all three must have drawables,
        // local and remote alike.
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null && ((ImageView) pager.getChildAt(1)).getDrawable() != null
                && ((ImageView) pager.getChildAt(2)).getDrawable() != null);

        // Jumping straight to index 3, with no swipe animation, updates the counter to "4".
        pager.setCurrentItem(3, false);
        assertEquals("4", current.getText().toString());
        activity.findViewById(R.id.closeBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void classZoneAlbumPagesPostsAndOpensTheViewer() {
        GradeZoneActivity zone = album();
        PullToRefreshGridView grid = zone.findViewById(R.id.active_listView);
        GridView tiles = grid.getRefreshableView();
        TextView post = zone.findViewById(R.id.base_right_button);
        // The post button shows for the test's default user, and after layout each tile is 100 dp
        // tall in pixels, e.g. 200 at a density of 2.
        assertEquals(View.VISIBLE, post.getVisibility());
        waitFor(() -> ((ImageView) tiles.getChildAt(0).findViewById(R.id.item_zone_media_imgView)).getDrawable() != null);
        idle(100);
        assertEquals(Math.round(100 * zone.getResources().getDisplayMetrics().density), tiles.getChildAt(0).getHeight());

        // One pull grows the grid to 17 tiles, and tile 16 then opens the viewer at page 16 with
        // description "训练照片 1"; the other pull brings the grid back to the first 15.
        pull(grid, true);
        waitFor(() -> tiles.getCount() == 17 && !grid.isRefreshing());
        Intent viewer = openTile(tiles, 16);
        assertEquals(16, viewer.getIntExtra("page", -1));
        assertEquals("训练照片 1", ((List) viewer.getSerializableExtra("desc")).get(16));
        pull(grid, false);
        waitFor(() -> tiles.getCount() == 15 && !grid.isRefreshing());

        // Posting starts a screen with gradeID "1"; its OK result, carrying one id, one video URL
        // and a message, is placed at the front with no reload, so 15 tiles become 16 and tile 0
        // shows its delete button and the posted message.
        post.performClick();
        Intent sent = shadowOf(zone).getNextStartedActivity();
        assertEquals("1", sent.getStringExtra("gradeID"));
        Intent posted = new Intent().putStringArrayListExtra("id", new ArrayList<>(Arrays.asList("30")))
                .putStringArrayListExtra("video", new ArrayList<>(Arrays.asList(server.fileUrl("v.mp4")))).putExtra("message", "新视频");
        shadowOf(zone).receiveResult(sent, Activity.RESULT_OK, posted);
        assertEquals(16, tiles.getCount());
        assertEquals(View.VISIBLE, tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.item_zone_media_del).getVisibility());
        assertEquals("新视频", ((List) openTile(tiles, 0).getSerializableExtra("desc")).get(0));

        // After the stored uid is changed to "2", a freshly built zone hides the post button.
        UserUtils.setUid(app, "2");
        assertEquals(View.GONE, album().findViewById(R.id.base_right_button).getVisibility());
    }

    @Test
    public void postsVideosAndImagesToTheClassZone() throws Exception {
        Intent intent = new Intent(app, SendVideoToZoneActivity.class).putExtra("gradeID", "1").putExtra("gradeName", "一班");
        SendVideoToZoneActivity activity = Robolectric.buildActivity(SendVideoToZoneActivity.class, intent).setup().get();
        // The class name comes from the gradeName extra; content without any video is refused with
        // the incomplete-information toast.
        assertEquals("一班", ((TextView) activity.findViewById(R.id.new_post_classNameView)).getText().toString());
        ((EditText) activity.findViewById(R.id.new_post_contentView)).setText("训练视频");
        activity.findViewById(R.id.new_post_okBtn).performClick();
        assertEquals("请补全全部信息之后再点击发送", ShadowToast.getTextOfLatestToast());
        // a selection broadcast sent by another app is not taken
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("lNc_videoSelectedAction")
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(server.fileUrl("clip.mp4")))));
        idle(100);
        // After the foreign broadcast and a 100 ms idle, the layout still holds its 2 children, so
        // nothing was added.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.new_post_videoLayout)).getChildCount());

        // Picking a video and an image adds two thumbnails; clearing the content must then bring
        // back the same toast, and ShadowToast.reset makes sure the toast read is the one from
        // this click.
        activity.findViewById(R.id.new_post_videoUpload).performClick();
        pickInChooser("clip.mp4", "photo.png");
        assertThumbnails(activity.findViewById(R.id.new_post_videoLayout), 2, activity.findViewById(R.id.new_post_videoUpload));
        ((EditText) activity.findViewById(R.id.new_post_contentView)).setText("");
        ShadowToast.reset();
        activity.findViewById(R.id.new_post_okBtn).performClick();
        assertEquals("请补全全部信息之后再点击发送", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.new_post_contentView)).setText("训练视频");
        // A complete post finishes with RESULT_OK; the result holds the message, a single id and a
        // video URL under the server's /files/ path, while the store gains two zoneAlbum entries
        // with that message.
        activity.findViewById(R.id.new_post_okBtn).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("训练视频", result.getStringExtra("message"));
        List<String> ids = result.getStringArrayListExtra("id");
        assertEquals(1, ids.size());
        assertTrue(result.getStringArrayListExtra("video").get(0).startsWith(server.baseUrl() + "/files/"));
        assertEquals(2, server.store().findAll("zoneAlbum", "message", "训练视频").size());

        // the album then lists the posted video under the id the post returned, with its cover
        Intent viewer = openTile(((PullToRefreshGridView) album().findViewById(R.id.active_listView)).getRefreshableView(), 0);
        // The posted item is found by its returned id rather than a fixed position, and its cover
        // URL is derived from the video URL by MediaPathUtils.getVideoThumbnailUrl.
        int at = ((List<?>) viewer.getSerializableExtra("id")).indexOf(ids.get(0));
        assertEquals("训练视频", ((List<?>) viewer.getSerializableExtra("desc")).get(at));
        assertEquals(MediaPathUtils.getVideoThumbnailUrl(result.getStringArrayListExtra("video").get(0)),
                ((List<?>) viewer.getSerializableExtra("img")).get(at));
    }

    @Test
    public void recordsPartsDeletesOneAndReturnsTheVideo() {
        VideoCaptureActivity activity = Robolectric.buildActivity(VideoCaptureActivity.class).setup().get();
        View bottom = activity.findViewById(R.id.bottom_layout);
        View next = activity.findViewById(R.id.title_next);
        View delete = activity.findViewById(R.id.record_delete);
        // Each pass holds the record bar down for two virtual seconds, so two parts are recorded
        // and next appears.
        for (int part = 0; part < 2; part++) {
            touch(bottom, MotionEvent.ACTION_DOWN);
            idle(2000);
            touch(bottom, MotionEvent.ACTION_UP);
        }
        assertEquals(View.VISIBLE, next.getVisibility());
        // The first delete click leaves next visible; only after the second click does next become
        // INVISIBLE.
        delete.performClick();
        assertEquals(View.VISIBLE, next.getVisibility());
        delete.performClick();
        assertEquals(View.INVISIBLE, next.getVisibility());

        // Back shows the exit confirmation; after its positive button is pressed and the looper is
        // idled, the activity is still running.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.record_camera_exit_dialog_message), shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // One more two-second part, then next; the wait skips the old exit dialog and any
        // ProgressDialog, which is also an AlertDialog, until the save question appears.
        touch(bottom, MotionEvent.ACTION_DOWN);
        idle(2000);
        touch(bottom, MotionEvent.ACTION_UP);
        next.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != exit && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拍摄完毕，保存该视频？", shadowOf(confirm).getMessage().toString());
        // Confirming sets RESULT_OK, with the path of an existing .mp4 file in the video extra.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File video = new File(shadowOf(activity).getResultIntent().getStringExtra("video"));
        assertTrue(video.getName().endsWith(".mp4") && video.isFile());
    }

    /** Listener of every engine callback, recording what reached it. */
    private static class Events implements PreviewListener, DataLoadListener, EncodeListener, ThemeDownloadListener {
        /**
         * A failed code of 0 means no failure yet, since the engine test waits for a non-zero
         * code; completed counts every onComplete, so successive effect changes can be awaited as
         * 1, then 2.
         */
        int completed;
        int failed;
        boolean prepared;
        boolean musicLoaded;
        VideoEffectModel downloaded;

        public void onStop() {
        }

        public void onComplete() {
            completed++;
        }

        public void onInfo(int value) {
        }

        public void onStoreMvLoaded(StoreMvData data) {
        }

        public void onMusicLoaded(ArrayList list) {
            musicLoaded = true;
        }

        public void onPrepared() {
            prepared = true;
        }

        public void onFailed(int code) {
            failed = code;
        }

        public void onSuccess() {
        }

        public void onDownloaded(VideoEffectModel model) {
            downloaded = model;
        }
    }

    /**
     * Returns the newest message logged under the engine's settings tag; it throws if nothing has
     * been logged, so it is read only after a completion has been awaited.
     */
    private static String lastSettings() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("miaopai");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void engineSetsUpPreviewsEncodesDownloadsAndDeletes() throws Exception {
        // A fake holder hands the engine a Surface built over a SurfaceTexture, and the same
        // holder is later passed to surfaceCreated.
        Surface surface = new Surface(new SurfaceTexture(0));
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // The input is a small text file; after prepareFilter the output file holds exactly these
        // bytes, which a later assertion compares.
        File input = new File(app.getCacheDir(), "input.mp4");
        Files.write(input.toPath(), "source video".getBytes());
        VideoProcessEngine engine = VideoProcessEngine.createRecorderWithContext(input.getPath(), holder, app);
        Events events = new Events();
        VideoFunctions groups = engine.initEngine(app, events);
        assertEquals(2, groups.groupList.get(0).effects.size());
        assertEquals(3, groups.groupList.get(1).effects.size());

        // The effect is chosen before the surface is reported created, and its first completion is
        // awaited only after both; the logged settings then carry the filter path under the
        // engine's asset dir.
        engine.applyEffectByType(5, 502, events);
        engine.surfaceCreated(holder);
        waitFor(() -> events.completed == 1);
        assertTrue(lastSettings().contains("filterpath=" + new File(engine.getAssetDir(), "MusicVideoAssets/Sport")));
        engine.applyEffectByType(11, 1102, events);
        waitFor(() -> events.completed == 2);
        assertTrue(lastSettings().contains("FilterAssets/Warm; "));

        // Setting the online listener loads the music list; music 801 must be downloaded before
        // findMusicById and applyMusicById, whose settings concatenate that music's path.
        engine.setOnlineListener(events);
        waitFor(() -> events.musicLoaded);
        boolean[] musicDownloaded = new boolean[1];
        engine.downloadMusicForId(801, new AssetDownloadListener() {
            public void onFailed(int code) {
            }

            public void onSuccess() {
                musicDownloaded[0] = true;
            }

            public void onDownloaded(VideoEffectModel model) {
            }
        });
        waitFor(() -> musicDownloaded[0]);
        VideoMusicModel drum = engine.findMusicById(801);
        engine.applyMusicById(801, events);
        assertTrue(lastSettings().contains("sourcemusic=-i \"concat:" + drum.musicPath + "|"));
        // A fresh listener keeps the completion of applyMusicWithCallback apart from the counts
        // already held by events.
        Events fresh = new Events();
        engine.applyMusicWithCallback(drum, fresh, title -> { });
        waitFor(() -> fresh.completed > 0);

        File output = new File(app.getCacheDir(), "output.mp4");
        // setOutputParams with 5000 yields length=5.00 in the settings, milliseconds written as
        // seconds to two decimals, and the output path appears quoted; the output then holds the
        // input's bytes.
        engine.setOutputParams(output.getPath(), 1200, 5000);
        engine.prepareFilter(output.getPath(), events);
        waitFor(() -> events.prepared);
        assertTrue(lastSettings().contains("length=5.00; ") && lastSettings().contains("outputv=\"" + output + "\""));
        assertEquals("source video", new String(Files.readAllBytes(output.toPath())));

        // The theme archive is unpacked into a theme folder holding wave.mp3, its effect 701
        // becomes findable with title 海浪, and the downloaded .zip is removed.
        engine.downloadTheme(server.fileUrl("beach.zip"), events);
        waitFor(() -> events.downloaded != null);
        assertEquals("海浪", engine.findEffectById(701).musicTitle);
        assertTrue(new File(events.downloaded.themeFolder, "wave.mp3").isFile());
        assertFalse(new File(events.downloaded.themeFolder + ".zip").exists());
        // an archive whose folder holds no effect is removed and reported as failed
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Only broken/readme.txt goes into the archive, and the upload must answer 200 before the
        // download is tried; the check looks for the broken folder beside the beach theme's
        // folder.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("broken/readme.txt"));
        }
        HttpURLConnection upload = (HttpURLConnection) new URL(server.baseUrl() + "/upload?key=broken.zip").openConnection();
        upload.setDoOutput(true);
        upload.getOutputStream().write(zip.toByteArray());
        assertEquals(200, upload.getResponseCode());
        engine.downloadTheme(server.fileUrl("broken.zip"), events);
        waitFor(() -> events.failed != 0);
        assertFalse(new File(new File(events.downloaded.themeFolder).getParent(), "broken").exists());

        // deleteMusic returns true and removes the downloaded music's whole theme folder.
        assertTrue(new File(drum.themeFolder).isDirectory());
        assertTrue(engine.deleteMusic(drum));
        assertFalse(new File(drum.themeFolder).exists());
    }
}
