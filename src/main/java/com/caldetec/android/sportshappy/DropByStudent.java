/*
 * Records a phase entry for the student whose id arrives in the "uid" extra, in one of two modes:
 * notice (type 0, text only) or summary (type 1, text plus up to nine images). Images are picked
 * in HomeFragmentActivity and come back by broadcast; refreshImages copies each one into the cache
 * directory and rebuilds the thumbnail row. On commit, summary mode first asks for an upload
 * token, then uploads the copies one by one through a handler that chains itself, and joins the
 * returned keys with semicolons. Both modes end in submitPhase, which posts the text, type and key
 * string; onDestroy cancels TAG requests and unregisters the receiver.
 */
package com.caldetec.android.sportshappy;

import storage.StorageUtils;

import media.MediaChooserConfig;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.learnncode.mediachooser.activity.HomeFragmentActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.QNToken;
import com.caldetec.android.sportshappy.utils.FileUtils;
import com.caldetec.android.sportshappy.utils.HttpRequest;
import com.caldetec.android.sportshappy.utils.IndexCounter;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import common.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class DropByStudent extends BaseActivity {

	private static final String TAG = "DropByStudent";

	/**
	 * These values are sent as the "type" field in submitPhase.
	 */
	public static final int MODE_NOTICE = 0;
	private static final int MODE_SUMMARY = 1;

	private View dropbyView;

	private ImageButton backButton;
	private Button commitButton;
	private TextView tipsView;
	private View noticeModeView;
	private View summaryModeView;

	private View imageUploadView;
	private ViewGroup imageLayout;
	private EditText contentEdit;

	private String studentId;

	/**
	 * Starts in notice mode, matching noticeModeView being selected in initViews.
	 */
	private int phaseType = MODE_NOTICE;

	private BroadcastReceiver imageReceiver;
	/**
	 * Paths of the cached image copies now shown; each broadcast replaces this list, and delete
	 * taps remove entries from it.
	 */
	private List<String> imagePaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		studentId = this.getIntent().getStringExtra("uid");
		// initViews creates imageReceiver, so it must run before initReceiver registers it.
		initViews();
		bindListeners();
		initReceiver();
	}

	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"lNc_imageSelectedAction");
		// Only broadcasts from senders that hold SELECTION_PERMISSION reach the receiver.
		this.registerReceiver(imageReceiver, intentFilter, MediaChooserConfig.SELECTION_PERMISSION, null);
	}

	private void initViews() {

		// Inflated without a parent; getContentView returns this view.
		dropbyView = getLayoutInflater().inflate(R.layout.dropby, null);

		backButton = (ImageButton) dropbyView.findViewById(R.id.dropby_back);
		commitButton = (Button) dropbyView.findViewById(R.id.dropby_commit);
		tipsView = (TextView) dropbyView.findViewById(R.id.dropby_tips);

		summaryModeView = dropbyView.findViewById(R.id.dropby_summary);
		noticeModeView = dropbyView.findViewById(R.id.dropby_dropby);

		imageLayout = (ViewGroup) dropbyView
				.findViewById(R.id.dropby_uploadImgLayout);
		imageUploadView = dropbyView.findViewById(R.id.dropby_imgUpload);
		contentEdit = (EditText) dropbyView.findViewById(R.id.dropby_edit);

		noticeModeView.setSelected(true);

		imageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The chooser sends the picked paths in the "list" extra, and they replace any
				// earlier selection.
				imagePaths = intent.getStringArrayListExtra("list");
				refreshImages();
			}
		};

	}

	/**
	 * The last two children of imageLayout are fixed views, and every child before them is a
	 * thumbnail. Each selected file is copied into the cache directory as dropby_<millis>_<index>,
	 * and a file that fails to copy is left out. Each new thumbnail is inserted at index 0, so the
	 * row shows the paths in reverse order and the two fixed views stay at the end.
	 */
	private void refreshImages() {

		if (imageLayout.getChildCount() > 2) {
			// Example: three thumbnails plus the two fixed views make five children, so
			// removeViews(0, 3) leaves only the fixed pair.
			imageLayout.removeViews(0, imageLayout.getChildCount() - 2);
		}

		List<String> subPaths = new ArrayList<String>();
		for (int i = 0; i < imagePaths.size(); i++) {
			String filePath = imagePaths.get(i);
			File orgFile = new File(filePath);
			File dstFile = new File(StorageUtils
					.getCacheDirectory(getApplicationContext()),
					"dropby_" + System.currentTimeMillis() + "_" + i);
			try {
				FileUtils.copyFile(orgFile, dstFile);
				subPaths.add(dstFile.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Refills the broadcast's own list with the copy paths, so later uploads read the copies
		// and not the originals.
		imagePaths.clear();
		imagePaths.addAll(subPaths);

		for (int i = 0; i < imagePaths.size(); i++) {

			final String path = imagePaths.get(i);
			final View itemView = getLayoutInflater().inflate(
					R.layout.item_media_select, null);
			ImageView imageView = (ImageView) itemView
					.findViewById(R.id.item_media_select_thumbnailView);
			ImageView delView = (ImageView) itemView
					.findViewById(R.id.item_media_select_delView);
			imageView.setImageURI(Uri.fromFile(new File(path)));

			delView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageLayout.removeView(itemView);
					// Removes by value, so the upload list and the visible row stay in step after
					// a delete.
					imagePaths.remove(path);
				}
			});
			imageLayout.addView(itemView, 0, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void bindListeners() {

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		noticeModeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeModeView.setSelected(true);
				summaryModeView.setSelected(false);
				// Hiding the row leaves imagePaths untouched, but notice mode submits without
				// images.
				imageLayout.setVisibility(View.GONE);
				phaseType = MODE_NOTICE;
				tipsView.setText("*不会发送通知到学员端");
			}
		});

		summaryModeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeModeView.setSelected(false);
				summaryModeView.setSelected(true);
				imageLayout.setVisibility(View.VISIBLE);
				phaseType = MODE_SUMMARY;
				tipsView.setText("*阶段总结会发送通知到学员端");
			}
		});

		imageUploadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each time the chooser opens, its selection resets to zero with a limit of nine
				// images; the result arrives through imageReceiver.
				MediaChooserConfig.setSelectedCount(0);
				MediaChooserConfig.setSelectionLimit(9);
				MediaChooserConfig.showImagesOnly();

				startActivity(new Intent(DropByStudent.this,
						HomeFragmentActivity.class));

			}
		});

		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank text blocks both modes; summary mode with no images still submits, through
				// the early branch of uploadImagesAndSubmit.
				if (contentEdit.getText().toString().trim().equals("")) {
					showToast("请输入内容再点击提交");
				} else if (phaseType == MODE_SUMMARY) {
					uploadImagesAndSubmit();
				} else {
					submitWithoutImages();
				}
			}
		});
	}

	private void submitWithoutImages() {
		Dialog waittingDialog = showLoadingDialog(TAG, true, true);
		submitPhase(waittingDialog, "");
	}

	private void uploadImagesAndSubmit() {
		// With nothing to upload, the images field is sent empty, the same as in notice mode.
		if (imagePaths.size() == 0) {
			Dialog waittingDialog = showLoadingDialog(TAG, true, true);
			submitPhase(waittingDialog, "");
			return;
		}

		// Every failure path below dismisses this dialog itself; on success, submitPhase's
		// onFinish dismisses it.
		final Dialog dialog = showLoadingDialog(TAG, false, false);

		String url = "https://www.app.example/clientapi/requestToken.php";
		String[] keys = new String[] { "uid" };
		String[] vals = new String[] { UserUtils.getUid(DropByStudent.this) };
		HttpRequest.RequestCallback<QNToken> callback = new HttpRequest.RequestCallback<QNToken>() {
			@Override
			public void onSuccess(QNToken token) {

				if (token.isOK()) {

					final String uploadToken = token.getData();
					// Counts finished uploads and also serves as the index of the next file to
					// send.
					final IndexCounter counter = new IndexCounter(0);
					final UploadManager uploadManager = new UploadManager();
					final List<String> uploadedKeys = new ArrayList<String>();

					// The handler passes itself to the next put, so uploads run one at a time in
					// list order. Example with two images: the first finishes and the counter
					// becomes 1, which is not 2, so imagePaths.get(1) is sent; the second finishes
					// at 2, and submitPhase gets "k1;k2".
					final UpCompletionHandler handler = new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info,
								JSONObject response) {
							if (StringUtils.isEmpty(info.error)) {
								JsonUtils.getString(response, "bucket");
								// The key returned for the file is what gets submitted, not its
								// local path.
								String fileKey = JsonUtils.getString(response, "key");
								uploadedKeys.add(fileKey);
								counter.increment();
								// 上传完所有的图片
								if (counter.getValue() == imagePaths
										.size()) {
									submitPhase(dialog,
											joinImageKeys(uploadedKeys));
								} else {
									// 传下一张图片
									String nextFilePath = imagePaths
											.get(counter.getValue());
									// No key is passed; the stored key is read back from the
									// response in complete().
									uploadManager.put(nextFilePath,
											null, uploadToken.trim(), this,
											null);
								}
							} else {
								// Any failed upload ends the chain, and keys already uploaded are
								// not submitted.
								ToastUtils.show(
										getApplicationContext(),
										"上传文件过程中失败，请重试...");
								dialog.dismiss();
							}
						}
					};
					// 传第一张图片
					uploadManager.put(imagePaths.get(0), null,
							uploadToken.trim(), handler, null);

				} else {
					showToast("上传图片失败，请检查网络后重试");
					dialog.dismiss();
				}

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(String errMsg) {
				dialog.dismiss();
				showToast("上传图片失败，请检查网络后重试");
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		};
		HttpRequest.request(this, HttpRequest.METHOD_POST, url, TAG,
				QNToken.class, keys, vals, callback);
	}

	/**
	 * Joins the keys with ";" and removes the trailing separator, so [a, b] gives "a;b". The list
	 * must not be empty, which holds because the only caller runs after at least one upload has
	 * succeeded.
	 */
	private String joinImageKeys(List<String> list) {
		StringBuffer buffer = new StringBuffer();
		for (String key : list) {
			buffer.append(key);
			buffer.append(";");
		}
		buffer.deleteCharAt(buffer.length() - 1);
		return buffer.toString();
	}

	/**
	 * Posts the phase entry; images is either the joined key string or empty, bucket is always
	 * sent empty, and type is the mode number as text.
	 */
	private void submitPhase(final Dialog waittingDialog, String images) {
		String url = "http://www.app.example/clientapi/addStudentPhaseinfo.php";
		String[] keys = new String[] { "bucket", "uid", "imgs", "studentID",
				"type", "msg" };
		String[] vals = new String[] { "", UserUtils.getUid(this), images,
				studentId, phaseType + "", contentEdit.getText().toString().trim() };
		HttpRequest.RequestCallback<BaseBean> callback = new HttpRequest.RequestCallback<BaseBean>() {
			@Override
			public void onSuccess(BaseBean bean) {
				if (bean.isOK()) {
					showToast("提交成功");
					// On success the screen closes, and the text, image list and thumbnails are
					// reset as well.
					finish();
					contentEdit.setText("");
					imagePaths.clear();
					if (imageLayout.getChildCount() > 2) {
						imageLayout.removeViews(0,
								imageLayout.getChildCount() - 2);
					}
				} else {
					showToast("提交失败");
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(String errMsg) {
				showToast("提交失败");
			}

			@Override
			public void onFinish() {
				// Dismisses whichever dialog the caller opened, whether the request succeeded or
				// not.
				waittingDialog.dismiss();
			}

			@Override
			public void onCancel() {
			}
		};
		HttpRequest.request(this, HttpRequest.METHOD_POST, url, TAG,
				BaseBean.class, keys, vals, callback);
	}

	private void unregisterImageReceiver() {
		this.unregisterReceiver(imageReceiver);
	}

	@Override
	protected void onDestroy() {
		// Stops pending token and submit requests and unregisters the receiver registered in
		// onCreate.
		super.onDestroy();
		HttpRequest.cancelRequests(this, TAG);
		unregisterImageReceiver();
	}

	@Override
	public View getContentView() {
		// Supplies the view inflated in initViews; onCreate itself never calls setContentView.
		return dropbyView;
	}
}
