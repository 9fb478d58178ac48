/*
 * Lets the user pick one or more classes, grouped under grades, from a list fetched from the
 * server, and hands the picks back to the calling screen. onCreate builds the views, the
 * expandable adapter and the listeners, then half a second later starts a pull-down refresh, whose
 * listener calls requestClassList. The response is parsed into the shared grades list, where each
 * grade map holds a "classes" list of class maps carrying a Boolean "select" flag. Tapping a class
 * flips that flag in place, and the OK button gathers every flagged class and returns them with
 * RESULT_OK. The adapter, the click listener and confirmSelection all read the same grades list.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.caldetec.android.sportshappy.utils.ListViewItemBuilder;
import com.caldetec.android.sportshappy.utils.RequestBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import common.AppLogger;
import common.DeviceUtils;
import common.HttpCallback;
import common.HttpTask;
import common.JsonUtils;
import common.MapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSClassSelectActivity extends BaseActivity {

    private static final String TAG = "SMSClassSelectActivity";

    private View contentView;
    private View okButton;
    private View backButton;

    private PullToRefreshExpandableListView classListView;
    private BaseExpandableListAdapter classAdapter;
    /**
     * Each grade map must hold a "classes" key with a List of class maps; the adapter and the
     * listeners cast it without checks.
     */
    private List<Map<String, Object>> grades = new ArrayList<Map<String, Object>>();

    /**
     * Rebuilt on each OK press and holds the same class map objects that live in grades.
     */
    private List<Map<String, Object>> selectedClasses = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupAdapter();
        setupListeners();

        // requestClassList is reached only through the pull-down listener, so this programmatic
        // refresh is what starts the first load.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                classListView.setRefreshing();
            }
        }, 500);
    }

    private void initViews() {
        // Inflated without a parent and returned from getContentView.
        contentView = getLayoutInflater().inflate(R.layout.select_sms_grade, null, false);
        okButton = contentView.findViewById(R.id.select_sms_grade_ok);
        classListView = (PullToRefreshExpandableListView) contentView.findViewById(R.id.select_sms_grade_expListView);
        backButton = contentView.findViewById(R.id.select_sms_grade_back);
    }

    private void setupAdapter() {
        // Only pull-down is enabled, which is why the pull-up callback below can stay empty.
        classListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        classAdapter = new BaseExpandableListAdapter() {
            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                return ListViewItemBuilder.getItemViewForType(SMSClassSelectActivity.this, convertView, grades, groupPosition, ListViewItemBuilder.TYPE_GRADE_GROUP_CLUB, isExpanded);
            }

            @Override
            public int getGroupCount() {
                return grades.size();
            }

            @Override
            public Object getGroup(int groupPosition) {
                return grades.get(groupPosition);
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // Group and child counts come straight from the parsed data, so they change only
                // when grades is rebuilt and notifyDataSetChanged is called.
                return ((List<Map<String, Object>>)grades.get(groupPosition).get("classes")).size();
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                return ListViewItemBuilder.getItemViewForType(SMSClassSelectActivity.this, convertView, ((List<Map<String, Object>>)grades.get(groupPosition).get("classes")), childPosition, ListViewItemBuilder.TYPE_SMS_GRADE, isLastChild);
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                // The server's "id" string is parsed as a long, so a non-numeric id throws
                // NumberFormatException here.
                return Long.parseLong(((List<Map<String, Object>>)grades.get(groupPosition).get("classes")).get(childPosition).get("id").toString());
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return ((List<Map<String, Object>>)grades.get(groupPosition).get("classes")).get(childPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                // Group ids are just positions; because hasStableIds returns false, the list does
                // not rely on them across refreshes.
                return groupPosition;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }
        };
        classListView.getRefreshableView().setAdapter(classAdapter);
    }

    private void setupListeners() {
        classListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                requestClassList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

            }
        });
        classListView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The class map is taken from grades itself, so the toggle below changes the
                // shared data that confirmSelection later reads.
                Map<String, Object> classInfo = ((List<Map<String, Object>>)grades.get(groupPosition).get("classes")).get(childPosition);
                // "select" is set to false for every class during parsing, so the Boolean cast and
                // unboxing always find a value; for example, false becomes true on the first tap
                // and false again on the second.
                classInfo.put("select", !((Boolean)classInfo.get("select")));
                classAdapter.notifyDataSetChanged();
                // Returning true marks the click as handled.
                return true;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
    }

    private void confirmSelection() {
        // Clearing first keeps repeated OK presses from adding the same class twice.
        selectedClasses.clear();
        for (int i = 0; i < grades.size(); i++) {
            List<Map<String, Object>> classes = (List<Map<String, Object>>) grades.get(i).get("classes");
            for (Map<String, Object> cls : classes) {
                if ((Boolean) cls.get("select")) {
                    selectedClasses.add(cls);
                }
            }
        }
        // With nothing ticked, a toast asks the user to pick at least one class and the screen
        // stays open.
        if (selectedClasses.size() == 0) {
            ToastUtils.show(SMSClassSelectActivity.this, "请至少选择一个班级之后再点击确定");
        } else {
            Intent resultIntent = new Intent();
            // The caller reads the chosen class maps, with every parsed key, from the "select"
            // extra.
            resultIntent.putExtra("select", (Serializable) selectedClasses);
            setResult(RESULT_OK, resultIntent);
            finish();
        }


    }

    private void expandAllGroups() {
        // Uses the adapter's count, so it has to run after notifyDataSetChanged; every grade then
        // opens with its classes visible.
        int count = classAdapter.getGroupCount();
        for (int position = 0; position < count; position++) {
            classListView.getRefreshableView().expandGroup(position);
        }
    }

    private void requestClassList() {
        new HttpTask(SMSClassSelectActivity.this, new HttpCallback() {
            @Override
            public void onResult(String result, String jobTag) {
                // The refresh indicator is stopped before any checks, so it ends on every outcome,
                // including a network failure.
                classListView.onRefreshComplete();
                // A null result is treated as a failed request.
                if (result == null) {
                    showToast("由于网络原因，请求班级列表失败...");
                } else {
                    JSONObject resultJson = JsonUtils.parse(result);
                    String errorCode = JsonUtils.getCode(resultJson);
                    String errorText = JsonUtils.getMessage(resultJson);

                    // Code 1 means success; any other code shows the server's message instead.
                    // Integer.parseInt throws if the code is missing or not numeric.
                    if (Integer.parseInt(errorCode) != 1) {
                        showToast(errorText);
                    } else {
                        parseClasses(resultJson);
                    }
                }
            }

            private void showToast(String text) {
                ToastUtils.show(SMSClassSelectActivity.this, text);
            }

            private void parseClasses(JSONObject jsonObject) {
                JSONObject data = JsonUtils.getData(jsonObject);
                // Only the "normal" array is used; the value read for "OneToOne" is discarded.
                JSONArray normals = JsonUtils.getArray(data, "normal");
                JsonUtils.getArray(data, "OneToOne");

                // With no groups, grades is left as it was, so a list from an earlier refresh
                // stays on screen.
                if (normals.length() == 0) {
                    ToastUtils.show(SMSClassSelectActivity.this, "您还没加入任何班级");
                } else {
                    // Cleared only once new groups are known to exist, so a refresh replaces the
                    // old grades instead of appending to them.
                    grades.clear();
                    String[] keys = {"name", "logo", "teachTime"};
                    for (int j = 0; j < normals.length(); j++) {
                        Map<String, Object> grade = MapUtils.toMap(keys, JsonUtils.getStrings(normals, keys, j));
                        JSONArray classJsonArray = null;
                        try {
                            classJsonArray = normals.getJSONObject(j).getJSONArray("classes");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // These fields are copied as strings into each class map and reach the
                        // caller unchanged.
                        String[] classKeys = new String[]{"id", "name", "coaches", "students", "role", "teacherName", "teacherPhone", "left", "expireAt", "teachTime"};
                        List<Map<String, Object>> classList = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < classJsonArray.length(); i++) {
                            Map<String, Object> classInfo = MapUtils.toMap(classKeys, JsonUtils.getStrings(classJsonArray, classKeys, i));
                            // Every class starts unselected, so a refresh drops any earlier picks.
                            classInfo.put("select", false);
                            classList.add(classInfo);
                        }
                        grade.put("classes", classList);
                        grades.add(grade);
                    }
                    AppLogger.log(TAG, "获取班级列表成功，总的条数：" + grades.size());
                    // The adapter is notified before expandAllGroups so that its group count
                    // matches the new grades.
                    classAdapter.notifyDataSetChanged();
                    expandAllGroups();
                }

            }

        }, true, false, null, -1, false, false).execute(RequestBuilder.build(
                SMSClassSelectActivity.this,
                "https://api.host.example/clientapi/getClassList.php",
                new String[] {"os", "deviceID", "uid"},
                new String[] {"1", DeviceUtils.getDeviceId(SMSClassSelectActivity.this), UserUtils.getUid(SMSClassSelectActivity.this)}
        ));
    }

    /**
     * Returns the view inflated in initViews; it is null until initViews has run.
     */
    @Override
    public View getContentView() {
        return contentView;
    }

}
