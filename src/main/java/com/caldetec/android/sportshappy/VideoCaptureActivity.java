/*
 * Records a short video while the user holds down the bottom panel over a camera preview, then
 * returns the saved file path to the caller. onCreate sets up the SDK cache path, colours and
 * views, and onResume creates or re-prepares the recorder. The touch listener calls startRecording
 * and stopRecording, which share the recording flag, mediaObject and a Handler. The Handler
 * redraws progress every 30 ms and posts MSG_STOP to end recording once MAX_DURATION is reached.
 * The next button starts encoding, and onRecordComplete asks whether to keep the file. It then
 * either finishes with RESULT_OK and a "video" extra, or discards the file through mediaObject.o()
 * and finishes.
 */
package com.caldetec.android.sportshappy;

import storage.StorageUtils;

import videoengine.DefaultVideoRecorder;
import videoengine.EncodeCallback;
import videoengine.ProgressCallback;
import videoengine.RecorderCallback;
import videoengine.SystemVideoRecorder;
import videoengine.VideoRecorder;
import videoengine.VideoSdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import util.ApplicationUtil;
import util.FileHelper;
import com.caldetec.android.sportshappy.utils.StringUtils;

import common.AppLogger;

import com.caldetec.android.sportshappy.utils.ConfirmDialogUtils;
import com.yixia.camera.demo.ui.record.views.ProgressView;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.model.MediaObject;

import java.io.File;

public class VideoCaptureActivity extends BaseActivity implements RecorderCallback, EncodeCallback, ProgressCallback, View.OnClickListener {

    private static final String TAG = "VideoCaptureActivity";

    private static final int MSG_PROGRESS = 0;
    private static final int MSG_STOP = 1;
    private static final int MSG_RESERVED = 2;
    /**
     * Upper bound in milliseconds. It is passed to progressView and used to compute the delay of
     * the automatic MSG_STOP.
     */
    public static final int MAX_DURATION = 10000;

    /**
     * Below this value of mediaObject.i(), refreshState keeps the next button hidden.
     */
    public static final int MIN_DURATION = 3000;

    /**
     * 闪光灯复选框
     */
    private CheckBox ledCheckBox;
    /**
     * 对焦视图
     */
    private ImageView focusView;
    /**
     * 进度视图
     */
    private ProgressView progressView;
    /**
     * 删除按钮
     */
    private CheckedTextView deleteButton;
    /**
     * 控制按钮
     */
    private TextView controllerView;
    /**
     * 底部视图
     */
    private RelativeLayout bottomLayout;
    /**
     * 图形预览视图
     */
    private SurfaceView previewView;
    /**
     * 下一步按钮
     */
    private ImageButton nextButton;

    private int normalBgColor;

    private int pressBgColor;

    /**
     * 录制对象
     */
    private VideoRecorder recorder;

    /**
     * 合成对象
     */
    private MediaObject mediaObject;

    /**
     * Set by startRecording and cleared by stopRecording. The MSG_PROGRESS loop reschedules itself
     * only while this is true, and ACTION_UP only stops recording when it is set.
     */
    private volatile boolean recording;

    /**
     * Read in onPause to skip releasing the recorder, and reset to false there after each pause.
     */
    private volatile boolean paused;

    /**
     * 进度显示
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole capture session so it does not dim during a long
        // press.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 初始化SDK
        initSdk();
        // 颜色
        initColors();
        // 预览
        initViews();
        previewView.setOnTouchListener(null);
    }

    @Override
    public View getContentView() {
        return null;
    }

    /**
     * 录制进度更新
     */
    @Override
    public void onProgressChanged(int duration) {
        Log.v("asd", "" + duration);
    }

    /**
     * 录制完成回调
     */
    @Override
    public void onRecordComplete() {
        // Closes the progress dialog opened through showLoading before asking whether to keep the
        // recording.
        hideProgress();

        ConfirmDialogUtils.show(this, "拍摄完毕，保存该视频？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, mediaObject.j + "/" + videoName + ".mp4");
                // The file path is mediaObject.j, a slash, then the videoName chosen in
                // createRecorder, plus ".mp4". The media scanner broadcast makes the new file
                // visible to other apps before the path is returned as the "video" extra.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mediaObject.j + "/" + videoName + ".mp4"))));
                Intent intent = new Intent();
                intent.putExtra("video", (new File(mediaObject.j + "/" + videoName + ".mp4")).toString());
                setResult(RESULT_OK, intent);
                 finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining calls mediaObject.o() and finishes without setting a result, so the
                // caller receives RESULT_CANCELED by default.
                mediaObject.o();
                finish();
            }
        });

    }

    /**
     * 视频转码失败
     */
    @Override
    public void onTranscodeFailed() {
        hideProgress();
        Toast.makeText(this, R.string.record_video_transcoding_faild, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStatusChanged(int position, int result) {
    }

    @Override
    public void onFailure(int statusCode, String errorInfo) {
    }

    @Override
    public void onCancel() {
    }

    /**
     * 初始化SDK
     */
    @SuppressLint("SdCardPath")
    private void initSdk() {
        VideoSdk.setDebugMode(true);
        // The cache path must be set before initialize and before createRecorder, which builds the
        // recording location from VideoSdk.getCachePath().
        VideoSdk.setCachePath(StorageUtils.getStoragePath(getApplicationContext()));
        VideoSdk.initialize(this);
    }

    /**
     * 颜色
     */
    @SuppressWarnings("deprecation")
    private void initColors() {
        normalBgColor = getResources().getColor(R.color.camera_bottom_bg);
        pressBgColor = getResources().getColor(R.color.camera_bottom_press_bg);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setContentView(R.layout.activity_media_recorder);
        previewView = (SurfaceView) findViewById(R.id.record_preview);
        previewView.setOnTouchListener(null);
        nextButton = (ImageButton) findViewById(R.id.title_next);
        focusView = (ImageView) findViewById(R.id.record_focusing);
        progressView = (ProgressView) findViewById(R.id.record_progress);
        deleteButton = (CheckedTextView) findViewById(R.id.record_delete);
        controllerView = (TextView) findViewById(R.id.record_controller);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        ledCheckBox = (CheckBox) findViewById(R.id.record_camera_led);

        nextButton.setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        bottomLayout.setOnTouchListener(touchListener);
        if (ApplicationUtil.hasCameraFlash(this.getPackageManager())) {
            ledCheckBox.setOnClickListener(this);
        } else {
            ledCheckBox.setVisibility(View.GONE);
        }

        // Failing to load the focus drawable only logs the OutOfMemoryError; the screen still
        // opens without the focus image.
        try {
            focusView.setImageResource(R.drawable.video_focus);
        } catch (OutOfMemoryError e) {
            AppLogger.logException(e);
        }

        progressView.setMaxDuration(MAX_DURATION);
        adjustPreviewSize();
    }

    /**
     * 调整预览尺寸
     */
    private void adjustPreviewSize() {

        // 获取屏幕的宽度
        int width = ApplicationUtil.getScreenWidth(this);
        // 设置高度
        int height = width * 4 / 3;

        // 底部视图的上边距设为屏幕宽度
        ((RelativeLayout.LayoutParams) bottomLayout.getLayoutParams()).topMargin = width;

        // 重新设置SurfaceView的高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        previewView.setLayoutParams(layoutParams);
    }

    private String videoName = null;

    /**
     * 创建视频录制
     */
    private void createRecorder() {
        recorder = new DefaultVideoRecorder();
        recorder.setEncodeCallback(VideoCaptureActivity.this);
        recorder.setRecorderCallback(VideoCaptureActivity.this);
        // Creates the cache directory if missing, so the media object path built below points into
        // an existing folder.
        File cacheDir = new File(VideoSdk.getCachePath());
        if (!FileHelper.exists(cacheDir.getPath())) {
            cacheDir.mkdirs();
        }

        // The current time in milliseconds serves both as the media object key and as videoName,
        // so onRecordComplete can rebuild the same file name.
        String key = String.valueOf(System.currentTimeMillis());
        videoName = key;
        mediaObject = recorder.createMediaObject(key, VideoSdk.getCachePath() + key);
        recorder.setSurfaceHolder(previewView.getHolder());
        recorder.prepare();
    }

    /**
     * 重新开始
     */
    @Override
    public void onResume() {
        super.onResume();

        // The filter parser is switched off and then on again on every resume.
        UtilityAdapter.setFilterParserActive(false);

        UtilityAdapter.setFilterParserActive(true);

        // The first resume builds a new recorder. Later resumes reuse it, re-prepare the preview,
        // reset the flash checkbox and redraw progress from the existing mediaObject, so earlier
        // segments are kept.
        if (recorder == null) {
            createRecorder();
        } else {

            ledCheckBox.setChecked(false);
            recorder.prepare();
            progressView.setData(mediaObject);
        }
    }

    /**
     * 暂停录制
     */
    @Override
    public void onPause() {
        super.onPause();

        // Any recording in progress is stopped before the activity leaves the foreground, which
        // also cancels a pending MSG_STOP.
        stopRecording();
        UtilityAdapter.setFilterParserActive(false);
        if (!paused) {
            // 释放录制资源
            if (recorder != null) {
                recorder.release();
            }
        }

        paused = false;
    }

    /**
     * 开始录制
     */
    private void startRecording() {
        if (recorder != null) {
            // A null from startRecord aborts before the recording flag, colours or timers change,
            // so a failed start leaves the screen idle.
            if (recorder.startRecord() == null) {
                return;
            }

            boolean isSystemRecorder = recorder instanceof SystemVideoRecorder;

            progressView.setData(mediaObject);
        }

        recording = true;

        bottomLayout.setBackgroundColor(pressBgColor);
        if (handler != null) {
            handler.removeMessages(MSG_PROGRESS);
            handler.sendEmptyMessage(MSG_PROGRESS);
            handler.removeMessages(MSG_STOP);
            // Schedules the automatic stop for the time still left. For example, if
            // mediaObject.i() returns 4000, MSG_STOP arrives after 10000 - 4000 = 6000 ms. Earlier
            // copies of both messages are removed first so only one timer and one redraw loop run.
            handler.sendEmptyMessageDelayed(MSG_STOP, MAX_DURATION - mediaObject.i());
        }

        // While recording, the delete button is hidden and the flash checkbox is disabled;
        // stopRecording restores both.
        deleteButton.setVisibility(View.GONE);
        ledCheckBox.setEnabled(false);
    }

    @Override
    public void onBackPressed() {

        // 判断当前是否需要执行删除按钮
        if (deleteButton != null && deleteButton.isChecked()) {
            clearDeleteMark();
            return;
        }

        // If mediaObject.i() is above 1, leaving needs confirmation. Only the negative button
        // discards through o() and finishes with RESULT_CANCELED; the positive button has no
        // listener and just closes the dialog.
        if (mediaObject != null && mediaObject.i() > 1) {
            new AlertDialog.Builder(VideoCaptureActivity.this).setTitle(R.string.hint).setMessage(R.string.record_camera_exit_dialog_message).setNegativeButton(R.string.record_camera_cancel_dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mediaObject.o();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }).setPositiveButton(R.string.record_camera_cancel_dialog_no, null).setCancelable(false).show();
        } else {
            if (mediaObject != null) {
                mediaObject.o();
            }
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void stopRecording() {
        recording = false;
        bottomLayout.setBackgroundColor(normalBgColor);

        if (recorder != null) {
            recorder.stopRecord();
        }

        deleteButton.setVisibility(View.VISIBLE);
        ledCheckBox.setEnabled(true);

        // Removes the pending automatic stop so it cannot fire after a manual stop. The handler is
        // used without a null check here.
        handler.removeMessages(MSG_STOP);

        // 检测当前的分段是否已经录制完成，如果录制完成需要相应的切换状态
        refreshState();
    }

    /**
     * Shared click handler for back, next, flash and delete. Any click first cancels the pending
     * automatic stop.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (handler.hasMessages(MSG_STOP)) {
            handler.removeMessages(MSG_STOP);
        }

        // 判断是否删除
        if (id != R.id.record_delete && mediaObject != null) {
            MediaObject.MediaPart part = mediaObject.m();
            if (part != null && part.r) {
                part.r = false;
                deleteButton.setChecked(false);
                if (progressView != null) {
                    progressView.invalidate();
                }
            }
        }

        switch (id) {
            case R.id.title_back:
                onBackPressed();
                break;

            case R.id.title_next:
                // This is also the path taken by MSG_STOP and by ACTION_UP at the limit; both call
                // performClick on this button.
                recorder.startEncoding();
                break;

            case R.id.record_camera_led:
                // Flash toggling is ignored when the recorder reports the front camera.
                if (recorder != null && recorder.isFrontCamera()) {
                    return;
                }
                if (recorder != null) {
                    recorder.toggleFlashMode();
                }
                break;

            case R.id.record_delete:
                if (mediaObject == null) {
                    return;
                }
                MediaObject.MediaPart part = mediaObject.m();
                if (part != null) {
                    // First click on an unmarked part sets part.r and checks the button. A second
                    // click, with r already set, clears it and removes the last part through
                    // deleteLastPart. refreshState then updates the button visibility for the new
                    // value of mediaObject.i().
                    if (part.r) {
                        part.r = false;
                        deleteLastPart();
                        deleteButton.setChecked(false);
                    } else {
                        part.r = true;
                        deleteButton.setChecked(true);
                    }
                }
                if (progressView != null) {
                    progressView.invalidate();
                }

                refreshState();
                break;
        }
    }

    /**
     * 删除最后一段视频
     *
     * @return 是否删除成功
     */
    public boolean deleteLastPart() {

        // Takes the last entry of mediaObject.n and passes it to a(part, true). It then sets m to
        // the new last entry, or null once the list is empty. It returns false, changing nothing,
        // when there is no media object, no list or no entries.
        if (mediaObject != null && mediaObject.n != null) {
            int size = mediaObject.n.size();
            if (size > 0) {
                MediaObject.MediaPart part = mediaObject.n.get(size - 1);
                mediaObject.a(part, true);
                if (mediaObject.n.size() > 0) {
                    mediaObject.m = mediaObject.n.get(mediaObject.n.size() - 1);
                } else {
                    mediaObject.m = null;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 清除删除的标记
     *
     * @return 是否有效 true表示有效
     */
    private boolean clearDeleteMark() {
        // Returns true only when a mark was actually removed. The touch listener uses that result
        // to swallow a press instead of starting to record.
        if (mediaObject != null) {
            MediaObject.MediaPart part = mediaObject.m();
            if (part != null && part.r) {
                part.r = false;
                deleteButton.setChecked(false);
                if (progressView != null) {
                    progressView.invalidate();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 检测是否已经达到最短录制要求
     */
    private int refreshState() {
        int duration = 0;
        if (!isFinishing() && mediaObject != null) {
            duration = mediaObject.i();
            // 如果小于最小分段
            if (duration < MIN_DURATION) {
                if (duration == 0) {
                    deleteButton.setVisibility(View.GONE);
                }
                // 隐藏下一步
                if (nextButton.getVisibility() != View.INVISIBLE) {
                    nextButton.setVisibility(View.INVISIBLE);
                }
            } else {
                // 显示下一步
                if (nextButton.getVisibility() != View.VISIBLE) {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        }
        return duration;
    }

    /**
     * Runs on the main thread. MSG_PROGRESS redraws the progress bar and repeats every 30 ms while
     * recording is true. MSG_STOP ends recording at the limit and starts encoding through the next
     * button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_PROGRESS:
                    if (recorder == null || isFinishing()) {
                        break;
                    }
                    if (progressView != null) {
                        progressView.invalidate();
                    }

                    if (recording) {
                        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 30);
                    }
                    break;

                case MSG_STOP:
                    stopRecording();
                    nextButton.performClick();
                    break;
            }
        }
    };

    /**
     * 录制监听
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (recorder == null) {
                return false;
            }

            // Returning true, including on ACTION_DOWN, is what makes the panel keep receiving the
            // matching ACTION_UP. A press is ignored once mediaObject.i() has reached
            // MAX_DURATION, or when it only cleared a delete mark.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    if (mediaObject.i() >= MAX_DURATION) {
                        return true;
                    }

                    if (clearDeleteMark()) {
                        return true;
                    }

                    startRecording();
                }
                break;

                case MotionEvent.ACTION_UP: {
                    if (recording) {
                        stopRecording();

                        // Releasing exactly at or past the limit goes straight to encoding, as
                        // MSG_STOP would.
                        if (mediaObject.i() >= MAX_DURATION) {
                            nextButton.performClick();
                        }
                    }
                }
                break;
            }
            return true;
        }
    };

    /**
     * Show a progress with a specific message.
     *
     * @param title   the title of progress
     * @param message the message of progress
     */
    public ProgressDialog showProgress(final String title, final String message) {
        return showProgressDialog(title, message, -1);
    }

    /**
     * Show a progress dialog with a specific message.
     *
     * @param title   the title of progress
     * @param message the message of progress
     * @param style   the theme id of progress
     * @return the progress dialog instance
     */
    public ProgressDialog showProgressDialog(final String title, final String message, final int style) {
        // The dialog is created once and reused. A style above 0 selects that theme, while the -1
        // from showProgress keeps the default. The title is only replaced when non-empty, and the
        // message is always set.
        if (progressDialog == null) {
            if (style > 0) {
                progressDialog = new ProgressDialog(this, style);
            } else {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
        }
        if (!StringUtils.isEmpty(title)) {
            progressDialog.setTitle(title);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * 隐藏正在处理的进度
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideProgress();
        // Nulling the dialog after dismissing it makes the next showProgressDialog build a new one
        // for this activity.
        progressDialog = null;
    }

    @Override
    public void showLoading() {
        showProgress("", getString(R.string.record_camera_progress_message));
    }
}
