/*
 * Student home screen: on start it binds its views, asks the server for the unread notice count,
 * picks a random header background and, after 500 ms, triggers the pull-to-refresh, whose listener
 * requests the user profile. A successful profile response fills the shared userInfo map and the
 * header views. It then wires one click listener that sends each view id to another screen, the QR
 * dialog or the account-switch dialog. A separate mapped-accounts request decides whether the
 * switch icon shows. Picking another account in the switch dialog stores the new uid and restarts
 * this activity, and results from the profile editor and notice screen return through
 * onActivityResult.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.WriterException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.MapUserInfo;
import com.caldetec.android.sportshappy.utils.ActivityNavigator;
import com.caldetec.android.sportshappy.utils.ImageLoader2;
import com.caldetec.android.sportshappy.utils.QrCodeUtils;
import com.caldetec.android.sportshappy.utils.RequestBuilder;
import com.caldetec.android.sportshappy.utils.ScreenshotUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ViewFinder;
import com.caldetec.android.sportshappy.utils.ViewFinderFactory;
import com.caldetec.android.sportshappy.utils.HttpRequest;

import common.HttpCallback;
import common.HttpTask;
import common.RandomUtils;
import common.ResourceHelper;
import common.JsonUtils;
import common.AppLogger;
import common.MapUtils;
import common.DeviceUtils;

import storage.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentLauncherActivity extends BaseActivity {
	/**
	 * Request code for the profile editor; a RESULT_OK result with it re-triggers the refresh so
	 * the header shows the edited data.
	 */
	public static final int REQUEST_USER_INFO_EDIT = 0;
	/**
	 * Request code for the notice screen opened from the alert area; a RESULT_OK result with it
	 * hides the red dot and zeroes newsCount.
	 */
	public static final int REQUEST_NOTIFY = 1;
	@BindView(R.id.student_me_scrollView)
	PullToRefreshScrollView scrollView;
	@BindView(R.id.student_me_mapUser)
	View changeuserView;
	@BindView(R.id.student_me_qr)
	ImageView qrView;
	@BindView(R.id.student_me_avatar)
	ImageView avatarView;
	@BindView(R.id.student_me_shecule)
	LinearLayout scheduleLayout;
	@BindView(R.id.student_me_class)
	LinearLayout classLayout;
	@BindView(R.id.student_me_dynamic)
	LinearLayout dynamicLayout;
	@BindView(R.id.student_me_score)
	LinearLayout scoreLayout;
	@BindView(R.id.student_me_announcement)
	LinearLayout announcementLayout;
	@BindView(R.id.student_me_name)
	TextView nameView;
	@BindView(R.id.student_me_desc)
	TextView descView;
	@BindView(R.id.student_me_sports)
	TextView sportsView;
    @BindView(R.id.launcher_red_dot)
	TextView redDotView;
	@BindView(R.id.launcher_alert)
	LinearLayout alertLayout;
	@BindView(R.id.student_me_genderView)
	ImageView genderView;
	@BindView(R.id.student_me_shop)
	LinearLayout shopLayout;
	@BindView(R.id.student_me_bg)
	FrameLayout bgLayout;
	@BindView(R.id.more_more)
	LinearLayout moreLayout;
	@BindView(R.id.more_comment)
	LinearLayout moreComment;
	@BindView(R.id.more_vip)
	LinearLayout moreVip;

	private static final String TAG = "StudentLauncherActivity";
	/**
	 * Profile fields copied from the last successful response, plus a "sports" list; null until
	 * the first load succeeds, and handed to the editor as a Serializable map.
	 */
	private Map<String, Object> userInfo;
    /**
     * Unread notice count from the last checkNews response; the red dot shows it only when it is
     * above zero.
     */
    private int newsCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_me3);
		ButterKnife.bind(this);
		setupRefresh();
        refreshNewsCount();
		setRandomBackground();

        // 延迟触发下拉刷新，加载用户信息
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Setting refresh runs the listener installed by setupRefresh, so the first
                // profile load takes the same path as a manual pull.
                scrollView.setRefreshing();
            }
        }, 500);
	}

	/**
	 *  随机显示一张背景图。
	 */
	private void setRandomBackground() {
		String[] bgs = XApplication.getTabHeadImgs(getApplicationContext());
		// The chosen entry is a drawable name, resolved to a resource id by name before it is set
		// as the header background.
		bgLayout.setBackgroundResource(ResourceHelper.getDrawableId(this, bgs[RandomUtils.nextInt(0, bgs.length-1)]));
	}

	@Override
	protected void onResume() {
		super.onResume();
        // onResume also follows onCreate, so on first start the count is requested twice; after
        // that it is requested again on each return to this screen.
        refreshNewsCount();
	}

	private void setupRefresh() {
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Every pull, by hand or from setRefreshing, reloads the profile and also
				// re-checks the mapped accounts.
				loadUserInfo();
			}
		});
	}

	private void loadUserInfo() {
		new HttpTask(this, new HttpCallback() {

			@Override
			public void onResult(String result, String jobTag) {
				// The spinner is stopped before the result is inspected, so a null result or an
				// error code still ends the refresh.
				scrollView.onRefreshComplete();
				if(result == null) {
					showToast("获取用户信息失败...");
				} else {
					JSONObject json = JsonUtils.parse(result);
					String msg = JsonUtils.getMessage(json);
					// The code is parsed as an int; only 1 counts as success, and any other value
					// shows the server message as a toast.
					int errno = Integer.parseInt(JsonUtils.getCode(json));
					if(errno != 1) {
						showToast(msg);
					} else {
						applyUserInfo(json);
						// The background is picked again on every successful reload, so each pull
						// can change the header image.
						setRandomBackground();
					}
				}
			}

			private void showToast(String msg) {
				ToastUtils.show(StudentLauncherActivity.this, msg);
			}

			private void applyUserInfo(JSONObject json) {
				/* 绑定基本数据 */
				bindUserInfo(json);
			}

		}, true, false, null, -1, false, false).execute(RequestBuilder.build(this, "http://www.app-server.example/clientapi/getUserInfo.php",
				new String[] { "uid" },
				new String[] { UserUtils.getUid(this) }));

		//获取绑定账号
        updateChangeUserVisibility();
	}

	/**
	 * 绑定账号切换的显隐逻辑。
	 */
	private void updateChangeUserVisibility(){
		HttpRequest.request(this, HttpRequest.METHOD_POST, "http://www.app-server.example/clientapi/getMappedUserInfos.php", TAG, MapUserInfo.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)}, new HttpRequest.RequestCallback<MapUserInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(MapUserInfo mapUserInfo) {
                if (mapUserInfo.isOK()) {
                    // One entry still hides the icon, so it shows only with 2 or more entries; a
                    // non-OK response or a failure leaves the visibility as it was.
                    if (mapUserInfo.getData() == null || mapUserInfo.getData().size() <= 1) {//如果没有绑定其他账号，不显示图标
                        changeuserView.setVisibility(View.GONE);
                    } else {
                        changeuserView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
            }
        });
	}
	
	private void bindUserInfo(JSONObject json) {
		JSONObject data = JsonUtils.getData(json);

		String[] keys = new String[] { "name", "teachTime", "classNum", "avatar", "career", "addr", "gender", "city", "signature" };

		// userInfo is rebuilt on each call, one string per key in the order of keys, so the editor
		// always receives the latest response's fields.
		userInfo = MapUtils.toMap(keys, JsonUtils.getStrings(data, keys));

		JSONArray sports = JsonUtils.getArray(data, "sports");
		List<String> sportsList = new ArrayList<String>();
		// A missing sports array gives an empty list; an element that fails to read is printed and
		// skipped, so the list can be shorter than the array.
		if(sports != null) {
			for(int i = 0; i < sports.length(); i++) {
				try {
					sportsList.add(sports.get(i).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		userInfo.put("sports", sportsList);

		/* 绑定详细数据 */
		String name = JsonUtils.getString(data, "name");
		String avatar = JsonUtils.getString(data, "avatar");
		String signature = JsonUtils.getString(data, "signature");
		String gender = JsonUtils.getString(data, "gender");

		nameView.setText(name);
		descView.setText(signature);

		genderView.setImageResource(gender.equals("male") ? R.drawable.icon_male : R.drawable.icon_femal);

		// Joins the sports with "、" and then deletes the last character, the trailing separator;
		// e.g. [a, b] becomes "a、b", and an empty array leaves an empty string.
		StringBuilder sb = new StringBuilder();
		if(sports != null) {
			for (int i = 0; i < sports.length(); i++) {
				try {
					sb.append(sports.get(i));
					sb.append("、");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if(sb.length() > 0) sb.deleteCharAt(sb.length()-1);

		sportsView.setText(sb.toString());

		ImageLoader2.loadImage(this, avatarView, avatar);

		// One listener serves every clickable view and dispatches by view id; it is attached only
		// here, after a successful load, so nothing responds to taps before the first profile
		// arrives.
		View.OnClickListener l = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					switch(v.getId()) {
						case R.id.student_me_avatar: openUserInfoEdit(); break;
						case R.id.student_me_qr: showQrCodeDialog(); break;
						case R.id.student_me_shecule: openSchedule(); break;
						case R.id.student_me_class: openClass(); break;
						case R.id.student_me_dynamic: openPost(); break;
						case R.id.student_me_score:openScoreManage();break;
						case R.id.student_me_announcement: openNotify(); break;
						case R.id.student_me_shop: openShop();break;
						case R.id.launcher_alert: openNotifyForResult(); break;
						case R.id.student_me_mapUser: showAccountSwitchDialog(); break;
						case R.id.more_more:openStudentMore();break;
						case R.id.more_comment:openCommentAndSummary();break;
						case R.id.more_vip:openVIPCard();break;
						default: break;
					}
				}};

		avatarView.setOnClickListener(l);
		qrView.setOnClickListener(l);
		scheduleLayout.setOnClickListener(l);
		classLayout.setOnClickListener(l);
		dynamicLayout.setOnClickListener(l);
		scoreLayout.setOnClickListener(l);
		announcementLayout.setOnClickListener(l);
		alertLayout.setOnClickListener(l);
		changeuserView.setOnClickListener(l);
		shopLayout.setOnClickListener(l);
		moreLayout.setOnClickListener(l);
		moreComment.setOnClickListener(l);
		moreVip.setOnClickListener(l);
	}

	private void openCommentAndSummary() {
		Intent intent = new Intent(this, CommentAndSummaryActivity.class);
		startActivity(intent);
	}

	private void openSettings() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	private void openMyExam() {
		Intent intent = new Intent(this, MyExamActivity.class);
		startActivity(intent);
	}

	private void openNotify() {
		Intent intent = new Intent(this, NotifyActivity.class);
		startActivity(intent);
	}

	private void openWebSite() {
		Intent intent = new Intent(this, WebSiteActivity.class);
		startActivity(intent);
	}

	private void openShop() {
		Intent intent = new Intent(this, ShopActivity.class);
		startActivity(intent);
	}


	/**
	 * Fetches the mapped accounts again under a loading dialog that onFinish closes, then lists
	 * them in a grid dialog; an empty list only shows a toast, and a non-OK response shows the
	 * server message.
	 */
	private void showAccountSwitchDialog() {
		HttpRequest.request(this, HttpRequest.METHOD_POST, "http://www.app-server.example/clientapi/getMappedUserInfos.php", TAG, MapUserInfo.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)}, new HttpRequest.RequestCallback<MapUserInfo>() {

			Dialog loadingDialog;
			@Override
			public void onStart() {
				     loadingDialog = showLoadingDialog(TAG, true, true);
				}

			@Override
			public void onSuccess(MapUserInfo mapUserInfo) {
				if (mapUserInfo.isOK()) {
					if (mapUserInfo.getData() == null || mapUserInfo.getData().size() == 0) {
						ToastUtils.show(StudentLauncherActivity.this, "您没有绑定其他账号");
						return;
					}
					final List<MapUserInfo.DataBean> users = mapUserInfo.getData();
					final Dialog dialog = new Dialog(StudentLauncherActivity.this, R.style.custom_window_dialog);
					View view = getLayoutInflater().inflate(R.layout.map_user_info_show, null);

					GridView changeUserView = (GridView) view.findViewById(R.id.map_user_info_show_grdiView);
					// The adapter reads the final users list captured from this response; rows are
					// recycled, and their child views are looked up again through ViewFinder on
					// each call.
					changeUserView.setAdapter(new BaseAdapter() {
						private LayoutInflater inflater = getLayoutInflater();

						@Override
						public int getCount() {
							return users.size();
						}

						@Override
						public Object getItem(int i) {
							return users.get(i);
						}

						@Override
						public long getItemId(int i) {
							return i;
						}

						@Override
						public View getView(int i, View view, ViewGroup viewGroup) {
							if (view == null) {
								view = inflater.inflate(R.layout.item_map_user, viewGroup, false);
							}
							final ViewFinder vf = ViewFinderFactory.create(view);
							TextView nameView = (TextView) vf.findView(view, R.id.item_map_user_nameView);
							ImageView avatarView = (ImageView) vf.findView(view, R.id.item_map_user_avatarView);
							// The entry whose uid equals the stored current uid gets the blue dot
							// background, and every other entry gets dark gray.
							if (UserUtils.getUid(StudentLauncherActivity.this).equals(users.get(i).getUid())) {
								avatarView.setBackgroundResource(R.drawable.xml_dot_blue);
							} else {
								avatarView.setBackgroundResource(R.drawable.xml_dot_dark_gray);
							}
							nameView.setText(users.get(i).getName());
							ImageLoader2.loadImage(StudentLauncherActivity.this, avatarView, users.get(i).getAvatar());
							return view;
						}
					});
					changeUserView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
							final String uid = users.get(i).getUid();
							// Sends both the current uid and the chosen one; the stored uid is
							// replaced only after the server confirms the switch.
							HttpRequest.request(StudentLauncherActivity.this, HttpRequest.METHOD_POST, "http://www.app-server.example/clientapi/changeUserAndClub.php", TAG, BaseBean.class, new String[]{"uid", "toID"}, new String[]{UserUtils.getUid(StudentLauncherActivity.this), uid}, new HttpRequest.RequestCallback<BaseBean>() {

								Dialog switchDialog;

								@Override
								public void onStart() {
									switchDialog = showLoadingDialog(TAG, true, true);
								}

								@Override
								public void onSuccess(BaseBean baseBean) {
									if (baseBean.isOK()) {
										dialog.dismiss();
										ToastUtils.show(StudentLauncherActivity.this, "切换账号成功");
										UserUtils.setUid(StudentLauncherActivity.this, uid);
										// A fresh instance of this activity is started and this
										// one finished, so every view and request reloads for the
										// new uid.
										Intent intent = new Intent(StudentLauncherActivity.this, StudentLauncherActivity.class);
										startActivity(intent);
										finish();
									} else {
										// On a rejected switch the grid dialog stays open, so
										// another entry can be tried.
										ToastUtils.show(StudentLauncherActivity.this, baseBean.getMsg().getText());
									}
								}

								@Override
								public void onFailure(String error) {
									ToastUtils.show(StudentLauncherActivity.this, "切换账号失败，请重试");
								}

								@Override
								public void onCancel() {

								}

								@Override
								public void onFinish() {
									// Runs after success and failure alike, so the switching
									// dialog always closes once the request ends.
									switchDialog.dismiss();
								}
							});
						}
					});
					dialog.setContentView(view);
					dialog.show();
					return;
				}
				ToastUtils.show(StudentLauncherActivity.this, mapUserInfo.getMsg().getText());


			}

			@Override
			public void onFailure(String error) {
				ToastUtils.show(StudentLauncherActivity.this, "获取绑定账号失败，请重试");
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onFinish() {
				loadingDialog.dismiss();
			}
		});
	}

	private void refreshNewsCount() {
				// Asks for the unread count for this device and uid; a null result is only logged,
				// and a code other than "1" is ignored, leaving the dot as it was.
				new HttpTask(getApplicationContext(), new HttpCallback() {
					@Override
						public void onResult(String result, String jobTag) {
							if(result == null) {
                                AppLogger.log(TAG, "检查通知更新列表失败...");
							} else {
								JSONObject json = JsonUtils.parse(result);

								String errno = JsonUtils.getCode(json);
								if(errno.equals("1")) {
									// 获取成功
									JSONObject data = JsonUtils.getData(json);
									// The news field must be an integer string; e.g. "3" shows 3
									// on the red dot and "0" hides it.
									newsCount = Integer.parseInt(JsonUtils.getString(data, "news"));
									// 为0时隐藏红点
									if(newsCount > 0) {
										redDotView.setText(newsCount + "");
										redDotView.setVisibility(View.VISIBLE);
									}else {
										redDotView.setVisibility(View.GONE);
									}
								}
							}
						}
							}, true, false, null, -1, false, false).execute(
				RequestBuilder.build(this, "http://www.app-server.example/clientapi/checkNews.php",
								new String[] { "os", "deviceID", "uid", "apiversion" },
								new String[] { "1", DeviceUtils.getDeviceId(getApplicationContext()), UserUtils.getUid(this), "2" }));
	}

	private void openUserInfoEdit() {
		Intent intent = new Intent(this, UInfoEditActivity.class);
		// Reached only through the listener attached in bindUserInfo, so userInfo has been filled
		// by a successful load before it is passed.
		intent.putExtra("info", (Serializable) userInfo);
		ActivityNavigator.startForResult(this, intent, REQUEST_USER_INFO_EDIT);
	}

	private void openSchedule() {
		Intent intent = new Intent(this, ScheduleActivity.class);
		startActivity(intent);
	}

	private void openClass() {
		Intent intent = new Intent(this, ClassActivity.class);
		startActivity(intent);
	}

	private void openPost() {
		Intent intent = new Intent(this, PostActivity.class);
		startActivity(intent);
	}

	private void openCommentAndSummaryAlt() {
		Intent intent = new Intent(this, CommentAndSummaryActivity.class);
		startActivity(intent);
	}

	private void openVIPCard() {
		Intent intent = new Intent(this, VIPCardActivity.class);
		startActivity(intent);
	}

	private void openSmallVideo() {
		Intent intent = new Intent(this, SmallVideoActivity.class);
		startActivity(intent);
	}

	private void openStudentMore() {
		Intent intent = new Intent(this, StudentMoreActivity.class);
		startActivity(intent);
	}

	private void openNotifyForResult() {
		ActivityNavigator.startForResult(this, new Intent(getApplicationContext(), NotifyActivity.class), REQUEST_NOTIFY);
	}

	private void showQrCodeDialog() {
		final View view = getLayoutInflater().inflate(R.layout.qr_code_dialog, null);

		TextView nameView = (TextView) view.findViewById(R.id.qr_code_dialog_nameView);
		ImageView avatarView = (ImageView) view.findViewById(R.id.qr_code_dialog_avatarView);
		ImageView qrCodeView = (ImageView) view.findViewById(R.id.qr_code_dialog_arView);

		// The dialog is still built without profile data; name and avatar are filled only after a
		// profile has loaded.
		if(userInfo != null) {
			nameView.setText(userInfo.get("name").toString());
			ImageLoader2.loadImage(this, avatarView, userInfo.get("avatar").toString());
		}

		try {
			// The content from UserUtils is rendered at size 500; an encoding error is printed and
			// leaves the QR image empty.
			Bitmap bitmap = QrCodeUtils.createQrCode(UserUtils.getQrContent(this), 500);
			qrCodeView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		qrCodeView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Long-press saves a capture of the whole dialog view, not just the code,
					// under a name made from the current time in milliseconds, so repeated saves
					// get different files.
					String path = System.currentTimeMillis() + ".jpg";
					File file = new File(StorageUtils.getSaveDirectory(StudentLauncherActivity.this), path);
					view.buildDrawingCache();
					ScreenshotUtils.save(view, file.getAbsolutePath());
					ToastUtils.show(StudentLauncherActivity.this, "已存储到手机：" + file.toString());
					return true;
				}
			});

		Dialog dialog = new Dialog(this, R.style.custom_window_dialog);
		dialog.setContentView(view);
		dialog.show();
	}

	private void openScoreManage() {
		Intent intent = new Intent(this, StudentScoreManageActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The two checks are independent; each acts only on RESULT_OK for its own request code.
		if(requestCode == REQUEST_USER_INFO_EDIT && resultCode == RESULT_OK) {
			scrollView.setRefreshing();
		}

		if(requestCode == REQUEST_NOTIFY && resultCode == RESULT_OK) {
			redDotView.setVisibility(View.GONE);
			newsCount = 0;
		}
	}

	@Override
	public View getContentView() {
		// Returns null; the layout is set directly with setContentView in onCreate.
		return null;
	}
}
