/*
 * Lets the user write a post for a class zone, pick at least one video and optionally some images,
 * and publish them. A media chooser activity reports what was picked by broadcast. The receivers
 * copy images or extract video thumbnails into the cache directory and show them as removable
 * tiles in one horizontal row. On send, a token request comes first, then a chain of uploads one
 * file at a time, driven by a shared counter, where each completion callback starts the next file.
 * After the last upload succeeds, the collected keys and bucket are posted, and the returned ids
 * and video entries are handed back as the activity result.
 */
package com.caldetec.android.sportshappy;

import media.MediaChooserConfig;
import storage.StorageUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.learnncode.mediachooser.activity.HomeFragmentActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.caldetec.android.sportshappy.ui.LoadingDialog;
import com.caldetec.android.sportshappy.utils.FileUtils;
import com.caldetec.android.sportshappy.utils.ImageUtils;
import com.caldetec.android.sportshappy.utils.IndexCounter;
import com.caldetec.android.sportshappy.utils.RequestBuilder;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import common.AppLogger;
import common.DensityUtils;
import common.DeviceUtils;
import common.HttpCallback;
import common.HttpTask;
import common.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendVideoToZoneActivity extends BaseActivity {

	private static final String TAG = "SendVideoToZoneActivity";

	private View rootView;

	private EditText contentEdit;
	private ImageButton backButton;
	private ImageButton okButton;
	private TextView classNameView;
	private LinearLayout videoLayout;
	private ImageView videoUploadView;
	
	private BroadcastReceiver imageReceiver;
	private BroadcastReceiver videoReceiver;

	private String gradeId = null;

	/**
	 * Once showSelectedImages has run, this holds the cache copies rather than the picked
	 * originals, so the copies are what get uploaded.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	/**
	 * Holds the original video paths, not their thumbnails, because these are the files uploaded
	 * in sendPost.
	 */
	private List<String> videoPaths = new ArrayList<String>();
	
	/**
	 * Overwritten by every successful upload response, so the value from the last upload is the
	 * one posted.
	 */
	private String bucket = "";
	private List<String> uploadedImageKeys = new ArrayList<String>();
	private List<String> uploadedVideoKeys = new ArrayList<String>();
	/**
	 * Set once per send from the token response and reused for every later upload in the same
	 * chain.
	 */
	private String uploadToken;
	private UpCompletionHandler uploadHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run first, because loadGradeFromIntent and setListeners touch its views
		// and registerReceivers needs the receivers it creates.
		super.onCreate(savedInstanceState);
		initViews();
		loadGradeFromIntent();
		setListeners();
		registerReceivers();
	}

	@SuppressLint("InflateParams")
	private void initViews() {

		// Inflated without a parent and exposed through getContentView instead of setContentView.
		rootView = getLayoutInflater().inflate(R.layout.send_video_to_zone,
				null);
		contentEdit = (EditText) rootView
				.findViewById(R.id.new_post_contentView);
		contentEdit.requestFocus();
		
		backButton = (ImageButton) rootView.findViewById(R.id.new_post_backBtn);
		okButton = (ImageButton) rootView.findViewById(R.id.new_post_okBtn);
		classNameView = (TextView) rootView.findViewById(R.id.new_post_classNameView);
		videoLayout = (LinearLayout) rootView.findViewById(R.id.new_post_videoLayout);
		videoUploadView = (ImageView) rootView.findViewById(R.id.new_post_videoUpload);
		

		imageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The broadcast list replaces the previous selection instead of adding to it.
				imagePaths = intent.getStringArrayListExtra("list");
				showSelectedImages();
			}
		};

		videoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				videoPaths = intent.getStringArrayListExtra("list");
				showSelectedVideos();
			}
		};

	}

	@SuppressLint("InflateParams")
	private void showSelectedImages() {

		List<String> summaryPaths = new ArrayList<String>();

		// Each picked image is copied to a unique cache file named with the current time and the
		// loop index. A failed copy is skipped, so the list can come out shorter than the
		// selection.
		for (int i = 0; i < imagePaths.size(); i++) {
			File summaryFile = new File(StorageUtils.getCacheDirectory(getApplicationContext()),
					"summary_" + System.currentTimeMillis() + "_" + i);
			try {
				FileUtils.copyFile(new File(imagePaths.get(i)), summaryFile);
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			summaryPaths.add(summaryFile.getAbsolutePath());
		}
		
		// The list then points at the copies. The old image tiles are dropped next: with 2 videos
		// and 3 old images there are 7 children, so the removal starts at index 2 and takes 7 - 2
		// - 2 = 3 views, leaving the video tiles and the last two children.
		imagePaths.clear();
		imagePaths.addAll(summaryPaths);

		// 这一行依次是视频缩略图、图片缩略图、添加按钮和它后面的空白
		videoLayout.removeViews(videoPaths.size(), videoLayout.getChildCount() - 2 - videoPaths.size());
		for (int i = 0; i < imagePaths.size(); i++) {
			final String path = imagePaths.get(i);
			final View selectItemView = getLayoutInflater().inflate(R.layout.item_media_select, null);
			ImageView thumbnailView = (ImageView) selectItemView
					.findViewById(R.id.item_media_select_thumbnailView);
			ImageView delView = (ImageView) selectItemView
					.findViewById(R.id.item_media_select_delView);

			thumbnailView.setImageURI(Uri.fromFile(new File(path)));

			delView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					videoLayout.removeView(selectItemView);
					imagePaths.remove(path);
				}
			});

			// Inserting before the last two children keeps image tiles after the videos and ahead
			// of the add button and its spacer.
			videoLayout.addView(selectItemView, videoLayout.getChildCount() - 2, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

	}

	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter(
				"lNc_imageSelectedAction");
		// Both receivers require the chooser's permission, so only senders holding it can deliver
		// a selection.
		registerReceiver(imageReceiver, intentFilter, MediaChooserConfig.SELECTION_PERMISSION, null);
		intentFilter = new IntentFilter(
				"lNc_videoSelectedAction");
		registerReceiver(videoReceiver, intentFilter, MediaChooserConfig.SELECTION_PERMISSION, null);
	}

	private void unregisterReceivers() {
		unregisterReceiver(imageReceiver);
		unregisterReceiver(videoReceiver);
	}

	@SuppressLint("InflateParams")
	private void showSelectedVideos() {
		// Old video tiles sit at the front. With 7 children and 3 images, the removal takes 7 - 2
		// - 3 = 2 views from index 0, leaving the image tiles and the trailing pair.
		if (videoLayout.getChildCount() > 2) {
			videoLayout.removeViews(0, videoLayout.getChildCount() - 2 - imagePaths.size());
		}

		List<String> summaryPaths = new ArrayList<String>();
		for (int i = 0; i < videoPaths.size(); i++) {
			File summaryFile = new File(StorageUtils.getCacheDirectory(getApplicationContext()),
					"summary_" + System.currentTimeMillis() + "_" + i);
			// Each thumbnail is an 80dp square micro-kind frame saved to its own cache file. Only
			// that file is shown, while the original path stays in videoPaths.
			FileUtils.saveBitmap(summaryFile, ImageUtils.getVideoThumbnail(videoPaths
					.get(i), DensityUtils.dipToPx(getApplicationContext(), 80.0F),
					DensityUtils.dipToPx(getApplicationContext(), 80.0F),
					MediaStore.Images.Thumbnails.MICRO_KIND));
			summaryPaths.add(summaryFile.getAbsolutePath());
		}

		for (int i = 0; i < summaryPaths.size(); i++) {
			final String path = summaryPaths.get(i);
			final View selectItemView = getLayoutInflater().inflate(R.layout.item_media_select, null);
			ImageView thumbnailView = (ImageView) selectItemView
					.findViewById(R.id.item_media_select_thumbnailView);
			ImageView delView = (ImageView) selectItemView
					.findViewById(R.id.item_media_select_delView);

			thumbnailView.setImageURI(Uri.fromFile(new File(path)));
			
			// Deleting a tile removes the original video path, not the thumbnail path, so the
			// upload list stays in step with what is shown.
			final String videoPath = videoPaths.get(i);
			delView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					videoLayout.removeView(selectItemView);
					videoPaths.remove(videoPath);
				}
			});

			// Each tile is inserted at index 0, so videos end up in reverse order of selection,
			// always ahead of the image tiles.
			videoLayout.addView(selectItemView, 0, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void loadGradeFromIntent() {
		// If the extra is absent, gradeId stays null and sendPost refuses to send.
		gradeId = getIntent().getStringExtra("gradeID");
		classNameView.setText(getIntent().getStringExtra("gradeName"));
	}

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendPost();
			}
		});
		
		videoUploadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openMediaChooser();
			}
		});
	}
	
	private void openMediaChooser(){
		// Passes the current image count alongside the limit of 9, and the calls run in this order
		// before the chooser starts.
		MediaChooserConfig.setSelectedCount(imagePaths.size());
		MediaChooserConfig.setSelectionLimit(9);
		MediaChooserConfig.prepare();
		MediaChooserConfig.setVideoLimit(100);

		Intent intent = new Intent(SendVideoToZoneActivity.this,
				HomeFragmentActivity.class);
		startActivity(intent);
	}

	private void sendPost() {
		
		final String content = contentEdit.getText().toString().trim();
		
		// Text must be non-empty after trimming, a grade must be known, and at least one video is
		// required. Images are optional.
		if(StringUtils.isEmpty(content) || gradeId == null || videoPaths.size() == 0){
			ToastUtils.show(getApplicationContext(), "请补全全部信息之后再点击发送");
			return;
		}
		
		if(imagePaths.size() != 0 || videoPaths.size() != 0){
			
			AppLogger.log(TAG, "有图片/视频，需要进行上传...");
			AppLogger.log(TAG, "img:" + imagePaths + ",video:" + videoPaths);

			// 按上传文件顺序，上传一个文件+1
			final IndexCounter counter = new IndexCounter(0);
			// Keys from an earlier failed attempt are cleared so a retry does not send them twice.
			uploadedImageKeys.clear();
			uploadedVideoKeys.clear();

			final LoadingDialog dialog = new LoadingDialog(this);
			dialog.setCancelable(false);
			dialog.show();

			// Images come first and videos after. The counter indexes this list, and the
			// image/video split below depends on this order.
			final List<String> paths = new ArrayList<String>();
			paths.addAll(imagePaths);
			paths.addAll(videoPaths);
			
			final UploadManager manager = new UploadManager();
			uploadHandler = new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo resInfo,
						JSONObject json) {
					// An empty error string on the response counts as a successful upload.
					if (StringUtils.isEmpty(resInfo.error)) {

						bucket = JsonUtils.getString(json, "bucket");
						
						// With 2 images and 1 video, counter values 0 and 1 go to image keys and
						// value 2 goes to a video key.
						if (counter.getValue() < imagePaths.size()) {
							AppLogger.log(TAG, "上传成功的是图片，加入到uploadImgKey里边...");
							uploadedImageKeys.add(JsonUtils.getString(json,
									"key"));
						} else {
							AppLogger.log(TAG, "上传成功的是视频，加入到uploadVideoKey里边...");
							uploadedVideoKeys.add(JsonUtils.getString(json,
									"key"));
						}
						counter.increment();

						// The counter equals the list size only after every file has uploaded, and
						// only then is the post request made.
						if (counter.getValue() == paths.size()) {
							AppLogger.log(TAG, "上传完毕，请求发帖接口...");
							HttpTask httpTask = new HttpTask(SendVideoToZoneActivity.this, new HttpCallback() {
								
								@Override
								public void onResult(String content,
										String jobTag) {
									if(content == null){
										showError("发布失败...");
										return;
									}
									
									JSONObject json = JsonUtils.parse(content);
									String code = JsonUtils.getCode(json);
									String msg = JsonUtils.getMessage(json);
									// Any code other than 1 shows the server's message and leaves
									// the screen open.
									if(Integer.parseInt(code) != 1){
										showError(msg);
										return;
									}
									
									onSendSuccess(json);
								}

								private void onSendSuccess(JSONObject json) {
									dialog.dismiss();
									
									// Ids and video entries are paired by index, with the loop
									// length taken from the id array.
									JSONArray idArray = JsonUtils.getArray(JsonUtils.getData(json),"id");
									JSONArray videoArray = JsonUtils.getArray(JsonUtils.getData(json),"video");
									ArrayList<String> idList = new ArrayList<String>();
									ArrayList<String> videoList = new ArrayList<String>();
									for(int i = 0; i < idArray.length(); i++){
										idList.add(JsonUtils.getArrayItem(idArray, i));
										videoList.add(JsonUtils.getArrayItem(videoArray, i));
									}
									
									Intent intent = new Intent();
									intent.putStringArrayListExtra("id", idList);
									intent.putStringArrayListExtra("video", videoList);
									// Here content is the callback parameter, so the raw response
									// body is returned rather than the typed text.
									intent.putExtra("message", content);
									setResult(Activity.RESULT_OK, intent);
									
									ToastUtils.show(getApplicationContext(), "发布成功...");
									finish();
								}

								private void showError(String msg) {
									ToastUtils.show(getApplicationContext(), msg);
									dialog.dismiss();
								}
								
							}, true, false, null, -1, false, false);
							httpTask.execute(RequestBuilder.build(
									SendVideoToZoneActivity.this,
									"http://www.app.example/clientapi/postToZoneVideo.php", 
									new String[] { "os", "deviceID", "uid", "classID", "message", "videos" ,"bucket", "images" },
									new String[] { "1",
											DeviceUtils.getDeviceId(getApplicationContext()),
											UserUtils.getUid(getApplicationContext()), gradeId, content, joinVideoKeys(), bucket, joinImageKeys() }));
						} else {
							AppLogger.log(TAG, "还需要继续上传...");
							AppLogger.log(TAG, "上传文件：" + paths.get(counter.getValue()));
							// The next file reuses the token already received, so no new token is
							// requested between uploads.
							manager.put(paths.get(counter.getValue()),null, uploadToken.trim(), uploadHandler, null);
						}
					} else {
						// A failed upload ends the chain. Pressing send again clears the keys and
						// restarts from the first file with a new token.
						ToastUtils.show(getApplicationContext(),
								"上传文件过程中失败，请重试...");
						dialog.dismiss();
					}
					AppLogger.log(TAG, "key:" + key + ",resInfo:"
							+ resInfo.toString() + ",json:" + json);
				}
			};

			// No upload can start until this token request succeeds.
			HttpTask httpTask = new HttpTask(getApplicationContext(), new HttpCallback() {
				
				@Override
				public void onResult(String content, String jobTag) {
					if (content == null) {
						showError("上传文件失败，请重试...");
						return;
					}

					JSONObject json = JsonUtils.parse(content);
					String code = JsonUtils.getCode(json);
					if (Integer.parseInt(code) != 1) {
						showError("上传文件失败，请重试...");
						return;
					}

					onTokenReceived(JsonUtils.getString(json,"data"));
				}
				
				private void showError(String msg) {
					ToastUtils.show(getApplicationContext(), msg);
					dialog.dismiss();
				}

				private void onTokenReceived(String token) {
					uploadToken = token;
					// The counter is still 0 here, so the chain always begins with the first
					// image, or the first video when there are no images.
					manager.put(paths.get(counter.getValue()), null, token.trim(),
							uploadHandler, null);
				}
			}, true, false, null, -1, false, false);
			
			httpTask.execute(RequestBuilder.build(this,
					"https://www.app.example/clientapi/requestToken.php", new String[] { "os",
							"deviceID", "uid" }, new String[] { "1",
							DeviceUtils.getDeviceId(getApplicationContext()),
							UserUtils.getUid(getApplicationContext()) }));
		}
	}

	/**
	 * Joins keys with semicolons and drops the trailing one, so ["a","b"] gives "a;b" and an empty
	 * list gives an empty string.
	 */
	private String joinImageKeys() {
		StringBuilder keys = new StringBuilder();
		for (String key : uploadedImageKeys) {
			keys.append(key);
			keys.append(";");
		}
		if (keys.length() > 0) {
			keys.deleteCharAt(keys.length() - 1);
		}
		return keys.toString();
	}

	/**
	 * Same joining as joinImageKeys, applied to the video keys.
	 */
	private String joinVideoKeys() {
		StringBuilder keys = new StringBuilder();
		for (String key : uploadedVideoKeys) {
			keys.append(key);
			keys.append(";");
		}
		if (keys.length() > 0) {
			keys.deleteCharAt(keys.length() - 1);
		}
		return keys.toString();
	}
	
	@Override
	public View getContentView() {
		return rootView;
	}
	
	@Override
	protected void onDestroy() {
		// Both receivers were registered in onCreate, so they are unregistered here before the
		// activity is torn down.
		unregisterReceivers();
		super.onDestroy();
	}

}
