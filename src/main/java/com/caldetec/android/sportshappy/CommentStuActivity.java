/*
 * Lets a coach write a comment on a student's lesson with a star rating and up to nine photos,
 * then submits it. start passes the student and course ids, which onCreate reads back. Photos come
 * back from a separate chooser screen as a broadcast; the receiver copies them into the cache,
 * shows thumbnails and clears any uploaded image keys. submitComment first uploads the photos when
 * the stored keys do not match the selection, then calls itself again to post the text, rating,
 * bucket and keys. On success it posts a CourseCommentEvent and finishes.
 */
package com.caldetec.android.sportshappy;

import storage.StorageUtils;

import media.MediaChooserConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.learnncode.mediachooser.activity.HomeFragmentActivity;
import com.caldetec.android.sportshappy.utils.FileUtils;
import com.caldetec.android.sportshappy.utils.ImageUploader;
import com.caldetec.android.sportshappy.utils.RequestBuilder;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import common.AppLogger;
import common.DeviceUtils;
import common.HttpCallback;
import common.HttpTask;
import common.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CommentStuActivity extends BaseActivity
{
    private static final String TAG = "CommentStuActivity";
    @BindView(R.id.comment_rootView)
    LinearLayout commentRootView;
    @BindView(R.id.comment_contentView)
    LinearLayout commentContentView;
    @BindView(R.id.comment_ratingBar)
    RatingBar    ratingBar;
    @BindView(R.id.comment_stu_imgView)
    ImageView    addImgView;
    @BindView(R.id.comment_stu_imgLayout)
    LinearLayout imgLayout;
    @BindView(R.id.comment_editText)
    EditText     commentView;

    private BroadcastReceiver imageReceiver;
    private List<String>      selectedImagePaths = new ArrayList<>();
    /**
     * Keys returned by the last successful upload; they are cleared whenever the selection
     * changes, which forces a new upload on the next submit.
     */
    private List<String>      uploadedImageKeys = new ArrayList<>();
    /**
     * Storage bucket reported by the uploader; it is sent as an empty string until an upload has
     * succeeded.
     */
    private String            bucket;
    private String stuId;
    private String courseId;

    private void initImageReceiver()
    {
        // Replaces the whole selection with the chooser's list rather than appending, matching
        // openImageChooser, which resets the chooser's selected count to zero.
        imageReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                selectedImagePaths = intent.getStringArrayListExtra("list");
                uploadedImageKeys.clear();
                AppLogger.log(TAG, "选择的图片:" + selectedImagePaths);
                showSelectedImages();
            }
        };
    }

    /**
     * Rebuilds the thumbnail strip from selectedImagePaths; the last two children of imgLayout are
     * left in place and only the views before them are removed.
     */
    private void showSelectedImages()
    {
        // 移除旧的，装入新的
        if (imgLayout.getChildCount() > 2)
        {
            imgLayout.removeViews(0, imgLayout.getChildCount() - 2);
        }
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < selectedImagePaths.size(); i++)
        {
            // Each image is copied into the app cache under a timestamped name that ends in its
            // index, so copies made in the same millisecond still get distinct names.
            File f = new File(StorageUtils.getCacheDirectory(getApplicationContext()), "feedback_" + System.currentTimeMillis() + "_" + i);
            try
            {
                FileUtils.copyFile(new File(selectedImagePaths.get(i)), f);
                paths.add(f.getAbsolutePath());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // The list now holds the cache copies, which are what gets displayed, uploaded and removed
        // from here on.
        selectedImagePaths.clear();
        selectedImagePaths.addAll(paths);
        // 加载图片，并设置删除监听器
        for (int i = selectedImagePaths.size() - 1; i >= 0; i--)
        {
            final String        path     = selectedImagePaths.get(i);
            final View          itemView = getLayoutInflater().inflate(R.layout.item_media_select, null);
            final ImageView     img  = (ImageView) itemView.findViewById(R.id.item_media_select_thumbnailView);
            final ImageView     del  = (ImageView) itemView.findViewById(R.id.item_media_select_delView);
            img.setImageURI(Uri.fromFile(new File(path)));
            del.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Deleting a thumbnail removes its view and path and clears the uploaded keys,
                    // so the remaining images are uploaded again on submit.
                    imgLayout.removeView(itemView);
                    selectedImagePaths.remove(path);
                    uploadedImageKeys.clear();
                }
            });
            img.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The viewer opens at the image's current index, looked up at click time
                    // because earlier deletions may have shifted it.
                    GalleryActivity.start(CommentStuActivity.this, getImagePathArray(),
                                          selectedImagePaths.indexOf(path));
                }
            });
            imgLayout.addView(itemView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                               ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private String[] getImagePathArray()
    {
        String[] images = new String[selectedImagePaths.size()];
        selectedImagePaths.toArray(images);
        return images;
    }

    private void registerImageReceiver()
    {
        // Only broadcasts with this action that come from a sender holding the chooser's selection
        // permission reach the receiver.
        IntentFilter filter = new IntentFilter("lNc_imageSelectedAction");
        registerReceiver(imageReceiver, filter, MediaChooserConfig.SELECTION_PERMISSION, null);
        uploadedImageKeys.clear();
    }

    private void unregisterImageReceiver()
    {
        unregisterReceiver(imageReceiver);
    }

    /**
     * The extra keys written here must match the ones onCreate reads.
     */
    public static void start(Activity a, String stuId, String id)
    {
        Intent intent = new Intent(a, CommentStuActivity.class);
        intent.putExtra("stuID", stuId);
        intent.putExtra("courseID", id);
        a.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_stu);
        ButterKnife.bind(this);

        Intent i = getIntent();
        stuId = i.getStringExtra("stuID");
        courseId = i.getStringExtra("courseID");

        setTitleText("写点评");
        setRightButton("完成", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitComment();
            }
        });
        showRightButton();
        showBackButton();

        // The receiver object has to exist before it is registered, so these two calls keep this
        // order; onDestroy unregisters it.
        initImageReceiver();
        registerImageReceiver();
        setupListeners();
    }

    private void openImageChooser()
    {
        // Resets the shared chooser settings so each session starts empty with a limit of nine
        // images.
        MediaChooserConfig.reset();
        MediaChooserConfig.setSelectionLimit(9);
        MediaChooserConfig.setSelectedCount(0);
        startActivity(new Intent(this, HomeFragmentActivity.class));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterImageReceiver();
    }

    /**
     * Validates, uploads if needed, then posts; the upload callback re-enters this method, and
     * once the stored key count matches the selection the retry reaches the posting branch.
     */
    private void submitComment()
    {
        // Text that is blank after trimming blocks submission entirely, even when images are
        // attached.
        if (StringUtils.isEmpty(commentView.getText().toString().trim()))
        {
            showToast("请填写内容之后再点击提交");
        }
        else if (selectedImagePaths.size() != 0 && selectedImagePaths.size() != uploadedImageKeys.size())
        {
            ImageUploader.upload(CommentStuActivity.this, getImageFiles(),
                            new ImageUploader.UploadCallback()
                            {
                                @Override
                                public void onSuccess(String bucket, List<String> imageKeys, Dialog loadingDialog)
                                {
                                    // Stores the bucket and keys before re-entering, so the second
                                    // pass sends them with the comment.
                                    CommentStuActivity.this.bucket = bucket;
                                    uploadedImageKeys = imageKeys;
                                    submitComment();
                                }

                                @Override
                                public void onFailure()
                                {
                                    showToast("由于上传图片失败，评论失败");
                                }
                            });
        }
        else
        {
            new HttpTask(this, new HttpCallback()
            {
                @Override
                public void onResult(String result, String jobTag)
                {
                    if (result == null)
                    {
                        showError("由于网络原因，评论失败");
                    }
                    else
                    {
                        // The reply's code is read as an integer; only 1 counts as success, and
                        // anything else shows the server message.
                        JSONObject json = JsonUtils.parse(result);
                        String     code = JsonUtils.getCode(json);
                        String     msg = JsonUtils.getMessage(json);
                        if(Integer.parseInt(code) != 1){
                            showError(msg);
                        } else {
                            showToast("评论成功");
                            // Notifies subscribers that this student and course now have a comment
                            // before the screen closes.
                            EventBus.getDefault().post(new CourseCommentEvent(stuId, courseId));
                            finish();
                        }
                    }
                }

                private void showError(String msg) {
                    showToast(msg);
                }
            }, true, true, null, R.string.normal_net_handle, false, false).execute(RequestBuilder
                                                                         .build(this,
                                                                            "http://api.example/clientapi/commentTryStudent.php",
                                                                            new String[]{"os", "deviceID",
                                                                                         "coachID", "studentID", "comment",
                                                                                         "star", "courseID", "bucket",
                                                                                         "imgs"},
                                                                            new String[]{"1",
                                                                                         DeviceUtils.getDeviceId(CommentStuActivity.this),
                                                                                         UserUtils.getUid(CommentStuActivity.this),
                                                                                         stuId,
                                                                                         commentView.getText().toString(),
                                                                                         String.valueOf((int) ratingBar.getRating()),
                                                                                         courseId, bucket == null ? "" : bucket,
                                                                                         joinImageKeys()}));

        }

    }

    /**
     * Joins the keys with semicolons, so three keys become "a;b;c" once the trailing separator is
     * removed; an empty or null list gives an empty string.
     */
    private String joinImageKeys()
    {
        if (uploadedImageKeys == null || uploadedImageKeys.size() == 0)
        {
            return "";
        }
        else
        {
            StringBuilder keys = new StringBuilder();
            for (int j = 0; j < uploadedImageKeys.size(); j++)
            {
                keys.append(uploadedImageKeys.get(j));
                keys.append(";");
            }
            keys.deleteCharAt(keys.length() - 1);
            return keys.toString();
        }
    }

    /**
     * Builds File handles from the cached copies, in selection order, for the uploader.
     */
    private File[] getImageFiles()
    {
        File[] files = new File[selectedImagePaths.size()];
        for (int i = 0; i < files.length; i++)
        {
            files[i] = new File(selectedImagePaths.get(i));
        }
        return files;
    }

    private void setupListeners()
    {
        addImgView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openImageChooser();
            }
        });
    }

    @Override
    public View getContentView()
    {
        return null;
    }

    /**
     * Event posted on the default bus after a successful submission, carrying the student and
     * course ids that were commented on.
     */
    public static class CourseCommentEvent
    {
        private String stuId;
        private String courseId;

        public CourseCommentEvent(String stuId, String courseId) {
            this.stuId = stuId;
            this.courseId = courseId;
        }

        public String getStuId() {
            return stuId;
        }

        public String getCourseId() {
            return courseId;
        }
    }
}
