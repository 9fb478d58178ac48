/*
 * Shows a paged grid of class-zone album photos, with pull-down refresh and pull-up load-more.
 * init must run after onCreateView because it reads rootView; it builds the adapter over albumList
 * and schedules an automatic first refresh. loadAlbum posts the page request, and its callback
 * fills albumList and advances pageNo. The host must be a GradeZoneActivity, which supplies the
 * class id and receives the postable flag. Photos can also be inserted at the top by
 * prependUploadedPhotos, and are removed when a delete screen returns RESULT_OK with their id.
 */
package com.caldetec.android.sportshappy.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.caldetec.android.sportshappy.GradeZoneActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ListViewItemBuilder;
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
import org.json.JSONObject;

/**
 * 班级空间相册
 */
@SuppressLint("InflateParams")
public class GradeAlbumFragment extends BaseFragment {
    private static final String TAG = "GradeZoneAlbumView";

    /**
     * Request code handed to the item builder for the delete screen; onActivityResult acts only on
     * this code.
     */
    private static final int REQUEST_DELETE = 0;

    private View rootView;
    private PullToRefreshGridView gridView;
    private BaseAdapter adapter;

    private JSONObject albumJson;
    /**
     * Row data shared with the adapter. Each map holds message, time, img and id, plus the flags
     * del and editable. Every change to it is followed by notifyDataSetChanged.
     */
    private List<Map<String, Object>> albumList = new ArrayList<>();
    /**
     * Last page loaded successfully. It changes only in the success callback, so a failed
     * load-more retries the same next page.
     */
    private int pageNo = 1;
    private int pageSize = 15;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.zone_album_view, container, false);

        return rootView;
    }

    private void initViews() {
        gridView = (PullToRefreshGridView) rootView.findViewById(R.id.active_listView);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return albumList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Row views come from ListViewItemBuilder, which receives this fragment, the
                // delete request code and the adapter so a row can start deletion and refresh the
                // grid.
                return ListViewItemBuilder.buildZoneImageItem(GradeAlbumFragment.this, getActivity(), REQUEST_DELETE, convertView, albumList, position, adapter);
            }
        };

        gridView.setAdapter(adapter);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadAlbum(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadAlbum(false);
            }
        });
    }

    private void loadAlbum(final boolean isRefresh) {
        // A refresh always asks for page 1, while load-more asks for pageNo + 1; after pages 1 and
        // 2 it asks for 3. The cast assumes the host activity is a GradeZoneActivity.
        Map[] requestMaps = new Map[]{RequestBuilder.build(getContext(), "https://www.clubapp.example/clientapi/getClassZoneAlbum.php", new String[]{"os", "deviceID", "uid",
                        "classID", "pageNo", "pageSize"},
                new String[]{"1", DeviceUtils.getDeviceId(getActivity()),
                        UserUtils.getUid(getActivity()), String.valueOf(((GradeZoneActivity) getActivity()).getGradeId()),
                        isRefresh ? "1" : String.valueOf(pageNo + 1), String.valueOf(pageSize)})};

        new HttpTask(getActivity(), new HttpCallback() {
            @Override
            public void onResult(String result, String jobTag) {
                // The pull indicator is stopped first so it ends on failure as well as on success.
                gridView.onRefreshComplete();
                if (result == null) {
                    showLoadError();
                } else {
                    JSONObject jsonObject = JsonUtils.parse(result);

                    if (JsonUtils.isOK(result)) {
                        handleAlbum(jsonObject);
                    } else {
                        showLoadError();
                    }
                }
            }

            private void showLoadError() {
                Toast.makeText(getActivity(), "获取空间相册失败", Toast.LENGTH_SHORT).show();
            }

            private void handleAlbum(JSONObject jsonObject) {
                // Only a refresh discards old rows; load-more appends after them.
                if (isRefresh) {
                    albumList.clear();
                }

                JSONObject data = JsonUtils.getData(jsonObject);

                // The server's isPostable flag sets both the activity's post permission and each
                // loaded row's editable flag.
                boolean isPostable = Boolean.parseBoolean(JsonUtils.getString(data, "isPostable"));
                ((GradeZoneActivity) getActivity()).setPostable(isPostable);

                JSONArray album = JsonUtils.getArray(data, "album");
                String[] keys = new String[]{"message", "time", "img", "id"};

                for (int i = 0; i < album.length(); i++) {
                    String[] values = JsonUtils.getStrings(album, keys, i);
                    Map<String, Object> map = MapUtils.toMap(keys, (Object[]) values);
                    // Rows from the server get del false; rows added by prependUploadedPhotos get
                    // true.
                    map.put("del", false);
                    map.put("editable", isPostable);
                    albumList.add(map);
                }

                adapter.notifyDataSetChanged();

                // The page counter is updated only after the data is shown: a refresh resets it to
                // 1 and load-more moves it forward by one.
                if (isRefresh) {
                    pageNo = 1;
                } else {
                    pageNo += 1;
                }
            }
        }, true, false, null, -1, false, false).execute(requestMaps);
    }

    /**
     * Each photo is inserted at index 0, so the order reverses: ids [a, b] end up as b, a,
     * followed by the older rows. urlList must have at least as many entries as idList. These rows
     * get no time key.
     */
    public void prependUploadedPhotos(List<String> idList, String message, List<String> urlList) {
        for (int i = 0; i < idList.size(); i++) {
            Map<String, Object> map = MapUtils.toMap(new String[]{"message", "img", "id", "editable"},
                    message, urlList.get(i), idList.get(i), true);
            map.put("del", true);
            albumList.add(0, map);  // 在开始位置添加
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DELETE && resultCode == Activity.RESULT_OK) {
            // The delete result carries the removed photo's id. The first row with a matching id
            // is removed; if none matches, the miss is only logged.
            String id = data.getStringExtra("id");
            AppLogger.log(TAG, "移除的id：" + id);

            int index = -1;
            for (int i = 0; i < albumList.size(); i++) {
                if (albumList.get(i).get("id").equals(id)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                albumList.remove(index);
                AppLogger.log(TAG, "移除" + index);
            } else AppLogger.log(TAG, "没找到哦");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void init() {
        initViews();
        // After 500 ms, setRefreshing(true) fires the pull-down listener, which runs the first
        // loadAlbum(true).
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridView.setRefreshing(true);
            }
        }, 500);
    }
}
