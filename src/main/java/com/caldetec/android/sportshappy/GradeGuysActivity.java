/*
 * Lists a class's coaches and teachers and its students as the two groups of an expandable list,
 * reloaded by pull-to-refresh. onCreate first inflates the views and reads the class id, name and
 * role from the intent. It then builds an adapter over groups, seeded with two empty lists so both
 * groups exist before any data arrives, wires the listeners, and schedules the first refresh 500
 * ms later. Finally it registers on EventBus, and onDestroy unregisters. loadUsers' callback
 * rebuilds groups as coaches and then students, tags each row with classID, a role and the sendSMS
 * flag, and may reveal and rebind the SMS button. Tapping a row opens the coach page for group 0
 * and the student's class detail for group 1.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.caldetec.android.sportshappy.utils.ActivityNavigator;
import com.caldetec.android.sportshappy.utils.ClassDetailNavigator;
import com.caldetec.android.sportshappy.utils.CoachNavigator;
import com.caldetec.android.sportshappy.utils.ListViewItemBuilder;
import com.caldetec.android.sportshappy.utils.RequestBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import common.DeviceUtils;
import common.HttpCallback;
import common.HttpTask;
import common.JsonUtils;
import common.MapUtils;

import events.StudentEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 课程教师和学生列表
 */
@SuppressLint({"CutPasteId", "InflateParams"})
public class GradeGuysActivity extends BaseActivity {
    private View rootView;

    private ImageButton backButton;
    private TextView titleBar;
    private Button zoneButton;
    private View smsButton;
    private PullToRefreshExpandableListView listView;

    // Built in initAdapter; both doResponse and the avatar event handler call notifyDataSetChanged
    // on it after changing groups.
    private BaseExpandableListAdapter adapter; 
    // Index 0 holds coach/teacher rows and index 1 holds student rows. The adapter always reports
    // two groups, so this list must hold at least two entries whenever the list view asks for
    // children. initAdapter seeds two, and doResponse clears and re-adds both before it notifies.
    private List<List<Map<String, Object>>> groups = new ArrayList<List<Map<String, Object>>>();

    private String className;
    private String classId;
    private int role;	//1:代表学生，3:代表教师

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        readIntentExtras();
        // Needs titleBar from initViews and className from readIntentExtras, so both must run
        // first.
        initAdapter();
        bindListeners();
        startDelayedRefresh();
        // Registered only after the adapter exists, because the event handler calls
        // adapter.notifyDataSetChanged.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // With EventBus's default thread mode, this runs on the thread that posted the event. Only
    // student rows (group 1) are searched, and every row whose uid matches gets the new avatar
    // URL, so coach rows keep their old avatar.
    @Subscribe
    public void onStuAvatarChangeEvent(StudentEvents.AvatarChangeEvent event) {
        String avatarUrl = event.getAvatarUrl();
        String userID = event.getUserId();

        // Guards against a groups list that does not yet hold a students entry; the adapter is
        // notified only when rows may have changed.
        if (groups.size() > 1) {
            List<Map<String, Object>> gradeStudents = groups.get(1);
            for (Map<String, Object> student : gradeStudents) {
                if (student.get("uid").equals(userID)) {
                    student.put("avatar", avatarUrl);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    private void initViews() {
        rootView = getLayoutInflater().inflate(R.layout.grade_guys_list, null);
        backButton = (ImageButton) rootView.findViewById(R.id.grade_guys_list_backBtn);
        titleBar = (TextView) rootView.findViewById(R.id.grade_guys_list_titleBar);
        listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.grade_guys_list_listView);
        zoneButton = (Button) rootView.findViewById(R.id.grade_guys_zoneBtn);
        smsButton = rootView.findViewById(R.id.grade_guys_sms);
    }

    private void readIntentExtras() {
        classId = getIntent().getStringExtra("id");
        className = getIntent().getStringExtra("name");
        role = getIntent().getIntExtra("role", 0);
    }

    private void initAdapter() {
        titleBar.setText(className);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new BaseExpandableListAdapter() {
            @Override
            public int getGroupCount() {
                // Always two groups, coaches first and students second, matching the order
                // doResponse adds them.
                return 2;
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return groups.get(groupPosition).size();
            }

            @Override
            public Object getGroup(int groupPosition) {
                return null;
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return null;
            }

            @Override
            public long getGroupId(int groupPosition) {
                return 0;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return 0;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // Group headers are built from the position alone; no row data is passed.
                return ListViewItemBuilder.getItemView(GradeGuysActivity.this, convertView, null, groupPosition, ListViewItemBuilder.TYPE_USER_CATEGORY);
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                // A child row is drawn from the list of its own group, so the same TYPE_GRADE_GUY
                // layout serves coaches and students.
                return ListViewItemBuilder.getItemView(GradeGuysActivity.this, convertView, groups.get(groupPosition), childPosition, ListViewItemBuilder.TYPE_GRADE_GUY);
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }
        };
        // Two empty placeholders let getChildrenCount answer for both groups before the first
        // response.
        groups.add(new ArrayList<Map<String, Object>>());
        groups.add(new ArrayList<Map<String, Object>>());
        listView.getRefreshableView().setAdapter(adapter);
        // Both groups are expanded up front so their rows are visible without tapping the headers.
        listView.getRefreshableView().expandGroup(0);
        listView.getRefreshableView().expandGroup(1);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Mode PULL_FROM_START means only the pull-down callback fires; it reloads the whole list.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                loadUsers();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

            }
        });
        listView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group 0 opens the coach profile by uid. Any other group opens the student's
                // class detail using the uid and classID stored on the row, with false as the last
                // argument. Returning true marks the click as handled.
                if (groupPosition == 0) {
                    // 教练和老师简介页面
                    CoachNavigator.navigate(GradeGuysActivity.this, groups.get(groupPosition).get(childPosition).get("uid").toString());
                } else {
                    // 学生个人简介页面
                    ClassDetailNavigator.navigate(GradeGuysActivity.this, groups.get(groupPosition).get(childPosition).get("uid").toString(),
                                    groups.get(groupPosition).get(childPosition).get("classID").toString(),
                                    false);
                }

                return true;
            }
        });
        zoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GradeGuysActivity.this, GradeZoneActivity.class);
                intent.putExtra("gradeID", classId);
                intent.putExtra("gradeName",className);
                ActivityNavigator.navigate(GradeGuysActivity.this, intent);
            }
        });

        // Until a response with sendSMS true rebinds it, this view opens the same zone screen as
        // zoneButton.
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GradeGuysActivity.this, GradeZoneActivity.class);
                intent.putExtra("gradeID", classId);
                intent.putExtra("gradeName",className);
                ActivityNavigator.navigate(GradeGuysActivity.this, intent);
            }
        });
    }

    private void loadUsers() {
        new HttpTask(this, new HttpCallback() {
            @Override
            public void onResult(String result, String jobTag) {
                // Stopped first so the spinner ends whether the request failed, returned an error
                // code or succeeded.
                listView.onRefreshComplete();
                if (result == null) {
                    showToast("获取学员列表失败，请重试...");
                } else {
                    JSONObject jsonObject = JsonUtils.parse(result);
                    String code = JsonUtils.getCode(jsonObject);
                    String msg = JsonUtils.getMessage(jsonObject);
                    // Only code 1 counts as success; any other code shows the server's message.
                    if (Integer.parseInt(code) != 1) {
                        showToast(msg);
                    } else {
                        doResponse(jsonObject);
                    }
                }
            }

            private void showToast(String msg) {
                ToastUtils.show(getApplicationContext(), msg);
            }

            private void doResponse(JSONObject jsonObject) {
                // Cleared before parsing; the coach list and student list are added back below in
                // that order, keeping indexes 0 and 1.
                groups.clear();
                JSONObject data = JsonUtils.getData(jsonObject);
                final JSONArray coachArray = JsonUtils.getArray(data, "teacherAndCoach");
                final JSONArray studentArray = JsonUtils.getArray(data, "students");

                // Boolean.parseBoolean is true only for the text "true" in any letter case; any
                // other value, or none, gives false.
                boolean sendSms = Boolean.parseBoolean(JsonUtils.getString(data, "sendSMS"));
                // When false, the button's visibility and listener are left as they were, so a
                // value shown by an earlier response stays shown.
                if (sendSms) {
                    // show send sms button and bind event
                    smsButton.setVisibility(View.VISIBLE);
                    smsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener captures this response's arrays. For 2 coaches and 30
                            // students it sends one map with id, name, coaches 2 and students 30.
                            Map<String, Object> m = MapUtils.toMap(new String[]{"id", "name", "coaches", "students"},
                                    new Object[]{classId, className, coachArray.length(), studentArray.length()});
                            SendSMSActivity.start(GradeGuysActivity.this, Arrays.asList(m));
                        }
                    });
                }
                // One key set serves both coaches and students, so both row types carry the same
                // fields, read by index from each array.
                String[] userKeys = {"avatar", "uid", "name", "gender", "age", "phone", "left", "expireAt", "try", "label", "medal"};
                List<Map<String, Object>> coaches = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < coachArray.length(); i++) {
                    String[] values = JsonUtils.getStrings(coachArray, userKeys, i);
                    Map<String, Object> m = MapUtils.toMap(userKeys, (Object[]) values);
                    m.put("role", role);
                    m.put("classID", classId);
                    // This later put replaces the intent's role, so every coach row carries 3,
                    // just as every student row below ends with 1.
                    m.put("role",3);
                    m.put("sendSMS", sendSms);
                    coaches.add(m);
                }
                groups.add(coaches);

                List<Map<String, Object>> students = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < studentArray.length(); i++) {
                    String[] values = JsonUtils.getStrings(studentArray, userKeys, i);
                    Map<String, Object> m = MapUtils.toMap(userKeys, (Object[]) values);
                    m.put("role", role);
                    m.put("classID", classId);
                    m.put("role",1);
                    m.put("sendSMS", sendSms);
                    students.add(m);
                }
                groups.add(students);
                // Notifying after both groups are re-added means the adapter never sees fewer than
                // two groups here.
                adapter.notifyDataSetChanged();
            }
        }, true, false, null, -1, false, false).execute(RequestBuilder.build(this,
                "https://api.example/clientapi/getClassAllUsers.php",
                new String[]{"os", "deviceID", "uid", "classID"},
                new String[]{"1", DeviceUtils.getDeviceId(getApplicationContext()), UserUtils.getUid(getApplicationContext()), classId}));
    }

    // Same start-up trick as the detail screen: after 500 ms, setRefreshing triggers the pull-down
    // listener, and that runs loadUsers.
    private void startDelayedRefresh() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing();
            }
        }, 500L);
    }
}
