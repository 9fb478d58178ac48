/*
 * Shows the summaries of one course in a pull-to-refresh list. init reads the course JSON from the
 * fragment argument json, takes courseID from its data object, and first shows the summary array
 * already inside that JSON. Pulling down asks the server for a fresh summary list that replaces
 * it. Both paths go through parseSummaries, which rebuilds summaryList, the list the adapter
 * reads. init relies on onCreateView having run, since it uses listView.
 */
package com.caldetec.android.sportshappy.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.utils.EmptyViewHelper;
import com.caldetec.android.sportshappy.utils.ListViewItemBuilder;
import com.caldetec.android.sportshappy.utils.UserUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyClassSummaryFragment extends BaseFragment {
	private static final String TAG = "MyClassSummaryView";
	private View rootView;

	private PullToRefreshListView listView;
	private BaseAdapter adapter;
	/**
	 * Raw course JSON from the json argument; loadSummaries reads it again for the courseID it
	 * sends.
	 */
	private String courseJson;
	/**
	 * courseID from the data object of courseJson, stamped onto every summary row.
	 */
	private String courseId;
	private List<Map<String, Object>> summaryList;

	public MyClassSummaryFragment() {
		// Created here so the list exists before any adapter or parse touches it.
		summaryList = new ArrayList<Map<String, Object>>();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_class_details_summary, container, false);

		listView = (PullToRefreshListView) rootView.findViewById(R.id.my_class_details_summary_summaryListView);
		listView.setMode(Mode.PULL_FROM_START);
		// The empty view is shown while summaryList has no rows, such as when the course has no
		// summaries yet.
		listView.setEmptyView(EmptyViewHelper.create(getActivity(), listView, R.drawable.icon_techplan_empty, "还没有总结哟"));

		return rootView;
	}

	private void initAdapter() {
		// The data object of the course JSON; its summary array gives the first rows shown.
		JSONObject courseObj = JsonUtils.getObject(JsonUtils.parse(courseJson), "data");
		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return summaryList.size();
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return summaryList.get(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return ListViewItemBuilder.getItemView(getActivity(), convertView, summaryList, position, ListViewItemBuilder.TYPE_SUMMARY);
			}
		};

		// The adapter must be in place before parseSummaries runs, since that ends by notifying
		// it.
		listView.setAdapter(adapter);

		// 第一阶段读取现有数据
		parseSummaries(JsonUtils.getArray(courseObj, "summary"));

	}

	/**
	 * 处理课程总结数据
	 * 
	 * @param summaries
	 */
	private void parseSummaries(JSONArray summaries) {

		AppLogger.log(TAG, "处理课程总结数据:" + summaries);
		// Clearing first makes each call replace the whole list rather than append, so a refresh
		// never duplicates rows.
		summaryList.clear();

		String[] summaryKeys = { "uid", "name", "message" };

		for (int index = 0; index < summaries.length(); index++) {
			// Each summary starts as a map of uid, name and message read as strings, then gains
			// imgs, videos and courseID.
			Map<String, Object> summaryMap = MapUtils.toMap(summaryKeys, (Object[]) JsonUtils.getStrings(summaries, summaryKeys, index));

			List<Map<String, Object>> imgsList = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> videosList = new ArrayList<Map<String, Object>>();

			JSONArray imgsArray = null;
			JSONArray videosArray = null;
			// If the element at index cannot be read as an object, the exception is printed and
			// the array stays null.
			try {
				imgsArray = JsonUtils.getArray(summaries.getJSONObject(index), "summaryImgs");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				videosArray = JsonUtils.getArray(summaries.getJSONObject(index), "videos");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String[] imgsKeys = { "thumbnail", "original" };
			for (int i = 0; i < imgsArray.length(); i++) {
				Map<String, Object> imgsMap = MapUtils.toMap(imgsKeys, (Object[]) JsonUtils.getStrings(imgsArray, imgsKeys, i));
				imgsList.add(imgsMap);
			}

			String[] videosKeys = { "thumbnail", "video" };
			for (int i = 0; i < videosArray.length(); i++) {
				Map<String, Object> videosMap = MapUtils.toMap(videosKeys, (Object[]) JsonUtils.getStrings(videosArray, videosKeys, i));
				videosList.add(videosMap);
			}

			// Images are stored under imgs as maps keyed thumbnail and original, videos under
			// videos as maps keyed thumbnail and video.
			summaryMap.put("imgs", imgsList);
			summaryMap.put("videos", videosList);
			summaryMap.put("courseID", courseId);

			summaryList.add(summaryMap);

		}
		AppLogger.log(TAG, "处理之后的总结数据为：" + summaryList.size());
		// The first call comes from initAdapter, after setAdapter, so the adapter is never null
		// here.
		adapter.notifyDataSetChanged();
	}

	private void initListeners() {
		/**
		 * 刷新列表时加载课程总结
		 */
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadSummaries();
			}
		});

	}

	/**
	 * 加载课程总结数据
	 */
	private void loadSummaries() {
		// courseID is parsed again from the data object of courseJson, the same value held in
		// courseId.
		Map params = RequestBuilder.build(getContext(), "http://www.courses-api.example/clientapi/getCourseSummary.php", new String[] { "os", "deviceID", "uid", "courseID" },
				new String[] { "1", DeviceUtils.getDeviceId(getActivity()), UserUtils.getUid(getActivity()), JsonUtils.getString(JsonUtils.getData(JsonUtils.parse(courseJson)), "courseID") });
		HttpTask task = new HttpTask(getActivity(), new HttpCallback() {
			@Override
			public void onResult(String result, String jobTag) {
				// The indicator stops before the reply is examined, so it ends on failure too.
				listView.onRefreshComplete();
				if (result == null) {
					handleFailure();
				} else {
					JSONObject mainJson = JsonUtils.parse(result);
					// A null reply or any code other than 1 goes to handleFailure, which does
					// nothing, so the rows on screen stay as they were.
					int code = Integer.parseInt(JsonUtils.getCode(mainJson));
					if (code != 1) {
						handleFailure();
					} else {
						// 加载课程总结数据
						parseSummaries(JsonUtils.getDataArray(mainJson));
					}
				}
			}

			private void handleFailure() {

			}
		}, true, false, null, -1, false, false);
		task.execute(params);
	}

	/**
	 * Public, so code outside this fragment can end the refresh indicator.
	 */
	public void stopRefresh() {
		listView.onRefreshComplete();
	}

	@Override
	public void init() {
		// The arguments must hold a json string; courseId is taken before initAdapter so that
		// every row parsed there carries it.
		courseJson = getArguments().getString("json");
		courseId = JsonUtils.getString(JsonUtils.getData(JsonUtils.parse(courseJson)), "courseID");
		initAdapter();
		initListeners();
	}
}
