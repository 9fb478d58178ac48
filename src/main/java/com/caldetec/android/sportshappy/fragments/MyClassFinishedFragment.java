/*
 * Shows the signed-in user's finished courses as a paged pull-to-refresh list, requested with
 * isOver set to true. init creates the empty course list, attaches the adapter and the pull
 * listeners, then switches the list into refreshing, so the first page is requested through the
 * pull-down listener. loadCourses fills courseList from the server reply. The adapter, the click
 * handler and the EventBus image handler all read that same list. pageNo holds the next page to
 * ask for, and pull-up paging stays off until a first page has loaded.
 */
package com.caldetec.android.sportshappy.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldetec.android.sportshappy.MyClassDetailActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ActivityNavigator;
import com.caldetec.android.sportshappy.utils.ListViewItemBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.RequestBuilder;

import common.AppLogger;
import common.DeviceUtils;
import common.HttpCallback;
import common.HttpTask;
import common.JsonUtils;
import common.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的课程-已结束
 * */
@SuppressLint("InflateParams")
public class MyClassFinishedFragment extends BaseFragment {
	private static final String TAG = "MyClassFinishedListView";
	private View rootView;
	private PullToRefreshListView listView;
	private BaseAdapter adapter;
	private List<Map<String, Object>> courseList;
	/**
	 * Next page for a pull-up load; a successful load always leaves it one past the page just
	 * received.
	 */
	private int pageNo = 1;
	/**
	 * Rows per page, sent to the server as pageSize on every request.
	 */
	private int pageSize = 15;
	private boolean loaded = false;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.myclass_finished, container, false);
		return rootView;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration spans onCreate to onDestroy, so image-change events reach this fragment for
		// its whole lifetime, not only while its view is shown.
		EventBus.getDefault().register(this); // 注册接收器。。。
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this); // 解除注册接收器....
	}

	@Subscribe
	public void onClassImgUpdate(MyClassDetailActivity.CourseImgEvent event) {
		String courseID = event.getCourseId();
		String img = event.getImg();
		for (Map<String, Object> courseMap : courseList) {
			if (courseMap.get("courseID").equals(courseID)) {
				courseMap.put("img", img);
			}
		}
		adapter.notifyDataSetChanged();
	}



	/**
	 * 开始下拉刷新
	 * */
	private void showRefreshing() {
		// Puts the list into its refreshing state; because the refresh listener is already
		// attached, this is what starts the first loadCourses(true).
		listView.setRefreshing(true);
	}

	/**
	 * 初始化数据列表
	 */
	private void initList() {
		courseList = new ArrayList<Map<String, Object>>();
	}

	/**
	 * 初始化并设置Adapter
	 */
	private void initAdapter() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.myclass_finished_listView);
		// Only pull-down is allowed at first, since there is nothing to page past yet; loadCourses
		// switches the mode to BOTH after a successful load.
		listView.setMode(Mode.PULL_FROM_START);

		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return courseList.size();
			}

			@Override
			public long getItemId(int position) {
				// Ids and items are not used, because the click handler reads courseList directly
				// by position.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row is drawn by the shared builder in its finished-class style from the map
				// at position.
				return ListViewItemBuilder.getItemView(getActivity(), convertView, courseList, position, ListViewItemBuilder.TYPE_FINISHED_CLASS);
			}
		};

		listView.setAdapter(adapter);

	}

	/**
	 * 初始化事件监听器
	 */
	private void initListeners() {
		// 下拉监听
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadCourses(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadCourses(false);
			}
		});

		// 点击列表项监听
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), MyClassDetailActivity.class);
				// The position counts the list's header row, so the first course arrives as 1 and
				// is read from index 0.
				intent.putExtra("id", courseList.get(position - 1).get("courseID").toString());
				ActivityNavigator.navigate(getActivity(), intent);
			}
		});

	}

	/**
	 * 加载课程列表数据
	 */
	private void loadCourses(final boolean refresh) {
		// A refresh always requests page 1, otherwise the stored pageNo; isOver is sent as the
		// string true to ask for finished courses.
		Map params = RequestBuilder.build(getContext(), "http://www.courses-api.example/clientapi/getMyCourses.php", new String[] { "os", "deviceID", "uid", "pageSize", "pageNo", "isOver" },
				new String[] { "1", DeviceUtils.getDeviceId(getActivity()), UserUtils.getUid(getActivity()), String.valueOf(pageSize), refresh ? String.valueOf(1) : String.valueOf(pageNo), String.valueOf(true) });
		HttpTask task = new HttpTask(getActivity(), new HttpCallback() {

			@Override
			public void onResult(String result, String jobTag) {
				// The indicator stops on every reply, including a null one, which otherwise leaves
				// the list untouched.
				listView.onRefreshComplete();
				if (result != null) {
					AppLogger.log(TAG, "获取到的我的课程列表数据：" + result);
					JSONObject mainJson = JsonUtils.parse(result);
					String code = JsonUtils.getString(JsonUtils.getObject(mainJson, "msg"), "code");
					String codeText = JsonUtils.getString(JsonUtils.getObject(mainJson, "msg"), "text");
					// A code that is not an integer counts as 0 and falls to the default branch,
					// which toasts the server's text.
					switch (code.matches("-?\\d+") ? Integer.parseInt(code) : 0) {
					case -1:
						// -1 means no more rows; pageNo is left as it was, so the next pull-up
						// asks for the same page again.
						ToastUtils.show(getActivity(), R.string.no_more_data_tips);
						break;
					case 1:
						// Example: a refresh sets pageNo to 1 and the increment makes it 2, so the
						// next pull-up sends 2, and a success there moves it to 3.
						if (refresh) {
							courseList.clear();
							pageNo = 1;
						}
						pageNo++;
						JSONArray dataArray = JsonUtils.getArray(mainJson, "data");
						String[] dataKeys = new String[] { "courseID", "name", "time", "timeStamp", "place", "coachNum", "students", "isSummaryAdded", "img", "isSummaryEditable",
								"favoriteRate" };
						for (int index = 0; index < dataArray.length(); index++) {
							Map<String, Object> courseMap = MapUtils.toMap(dataKeys, (Object[]) JsonUtils.getStrings(dataArray, dataKeys, index));
							courseList.add(courseMap);
						}
						// 刷新数据列表
						adapter.notifyDataSetChanged();
						// After any successful load, pull-up paging is enabled alongside
						// pull-down.
						listView.setMode(Mode.BOTH);
						break;
					default:
						ToastUtils.show(getActivity(), codeText);
						break;
					}
				}
			}

		}, true, false, null, -1, false, false);
		task.execute(params);
	}

	@Override
	public void init() {
		// The order matters: the list must exist before the adapter counts it, the view must be
		// found before listeners attach, and listeners must be attached before refreshing starts.
		initList();
		initAdapter();// 初始化列表
		initListeners();
		showRefreshing();
	}
}
