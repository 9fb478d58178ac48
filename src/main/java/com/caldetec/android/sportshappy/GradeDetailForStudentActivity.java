/*
 * Shows one class from a student's side: it loads the class details from the server, then shows
 * teacher rows that dial a number when tapped, plus three lists that size to fit inside a scroll
 * view. onCreate reads the class id and name from the launching intent, inflates and wires the
 * views, and 500 ms later puts the pull-to-refresh view into its refreshing state, which runs the
 * same pull-down listener a user pull does. That listener calls refreshData. Its callback stops
 * the spinner, shows a toast on failure or on a non-1 code, and otherwise passes the response to
 * renderDetails. renderDetails refills the shared item lists and gives each list a new adapter.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldetec.android.sportshappy.ui.ScrollFitListView;
import com.caldetec.android.sportshappy.utils.GradeZoneNavigator;
import com.caldetec.android.sportshappy.utils.ListViewItemBuilder;
import com.caldetec.android.sportshappy.utils.ImageLoader2;
import com.caldetec.android.sportshappy.utils.RequestBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import common.AppLogger;
import common.DeviceUtils;
import common.HttpCallback;
import common.HttpTask;
import common.JsonUtils;
import common.MapUtils;
import common.DialerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * InflateParams is suppressed because layouts are inflated with a null parent; the root is handed
 * to the base class through getContentView instead of being attached here.
 */
@SuppressLint({"CutPasteId", "InflateParams"})
public class GradeDetailForStudentActivity extends BaseActivity {
    private static final String TAG = "GradeDetailForStudentActivity";
    // Inflated once in initViews and returned by getContentView; renderDetails also looks up the
    // teacher container in it on every response.
    private View rootView;

    private ImageButton backButton;
    private Button zoneButton;
    private TextView titleView;
    private PullToRefreshScrollView refreshView;
    private ScrollFitListView classListView;
    private ScrollFitListView buyListView;
    private ScrollFitListView classHourListView;


    private String gradeId;
    private String gradeName;

    // These three lists belong to the activity and are read live by the adapters created in
    // renderDetails. Each response clears and refills them in place, so the adapters always see
    // the current rows.
    private List<Map<String, Object>> categoryItems = new ArrayList<>();
    private List<Map<String, Object>> buyItems = new ArrayList<>();
    private List<Map<String, Object>> classHourItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initViews, which puts gradeName into the title; in the other
        // order the title would be set from null.
        readIntentExtras();
        initViews();
        bindListeners();
        // The 500 ms delay gives the layout time to appear before the refresh starts.
        // setRefreshing triggers the pull-down listener, which is the only route to refreshData
        // besides a user pull.
        this.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.setRefreshing();
            }
        }, 500L);
    }


    private void initViews() {
        rootView = getLayoutInflater().inflate(R.layout.grade_detail_student, null);
        backButton = (ImageButton) rootView.findViewById(R.id.grade_detail_student_backBtn);
        zoneButton = (Button) rootView.findViewById(R.id.grade_detail_student_zoneBtn);
        titleView = (TextView) rootView.findViewById(R.id.grade_detail_student_titleView);
        classListView = (ScrollFitListView) rootView.findViewById(R.id.grade_detail_student_classListView);
        buyListView = (ScrollFitListView) rootView.findViewById(R.id.grade_detail_student_buyListView);
        classHourListView = (ScrollFitListView) rootView.findViewById(R.id.grade_detail_student_classListView2);
        titleView.setText(gradeName);

        refreshView = (PullToRefreshScrollView) rootView.findViewById(R.id.grade_detail_student_scrollView);
        // Only pulling down from the top is enabled, so onPullUpToRefresh below is never called
        // and is left empty.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        zoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GradeZoneNavigator.open(GradeDetailForStudentActivity.this, gradeId, gradeName, 0);
            }
        });
        this.refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                GradeDetailForStudentActivity.this.refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
    }

    // Sends classID (the gradeId extra), the current user's uid, a fixed os value and the device
    // id; the response is handled in the callback below.
    private void refreshData() {
        AppLogger.log(TAG, "doRefresh");
        new HttpTask(this, new HttpCallback() {
            @Override
            public void onResult(String output, String jobTag) {
                // Done first so the spinner stops on every path: failure, an error code, or
                // success.
                refreshView.onRefreshComplete();
                // A null output means the request produced no body, so a fixed message is shown
                // instead of the server's.
                if (output == null) {
                    showToast("获取用户信息失败...");
                } else {
                    JSONObject response = JsonUtils.parse(output);
                    String code = JsonUtils.getCode(response);
                    String msg = JsonUtils.getMessage(response);
                    // Only code 1 counts as success; any other code shows the message the server
                    // sent.
                    if (Integer.parseInt(code) != 1) {
                        showToast(msg);
                    } else {
                        doResponse(response);
                    }
                }
            }

            private void showToast(String msg) {
                ToastUtils.show(GradeDetailForStudentActivity.this, msg);
            }

            // Any exception during rendering is printed and swallowed. Rendering then stops at the
            // failing step, and the steps before it, such as clearing the teacher rows, remain in
            // effect.
            private void doResponse(JSONObject response) {
                try {
                    renderDetails(response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, true, false, null, -1, false, false).execute(RequestBuilder.build(this,
                "http://api.example/clientapi/getClassDetailsForStudent.php",
                new String[]{"classID", "uid", "os", "deviceID"},
                new String[]{gradeId, UserUtils.getUid(GradeDetailForStudentActivity.this), "1", DeviceUtils.getDeviceId(GradeDetailForStudentActivity.this)}));
    }

    // This rebuilds the teacher rows and the three lists from the response data. The teacher rows
    // and the three lists are always replaced, so an empty array empties its list.
    private void renderDetails(JSONObject response) {

        JSONObject data = JsonUtils.getData(response);

        JSONArray coachAndTech = JsonUtils.getArray(data, "coachAndTech");
        LinearLayout teachContainer = (LinearLayout) rootView.findViewById(R.id.grade_detail_student_teachContainer);
        // Without this, each refresh would add another copy of every teacher row.
        teachContainer.removeAllViews();
        // One LayoutParams object is shared by every teacher row, giving each a 5-pixel margin
        // above and below.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = 5;
        lp.topMargin = 5;
        for (int i = 0; i < coachAndTech.length(); i++) {
            String[] teacherKeys = {"avatar", "name", "phone"};
            // For row i, this reads avatar, name and phone in the order of teacherKeys; the map
            // below pairs each key with its value.
            String[] teacherValues = JsonUtils.getStrings(coachAndTech, teacherKeys, i);
            Map<String, String> map = MapUtils.toStringMap(teacherKeys, teacherValues);

            View item = getLayoutInflater().inflate(R.layout.item_grade_detail_teacher, null);
            View callLayout = item.findViewById(R.id.grade_detail_student_callLayout);
            ImageView avatarView = (ImageView) item.findViewById(R.id.grade_detail_student_avatarView);
            TextView nickNameView = (TextView) item.findViewById(R.id.grade_detail_student_nickNameView);
            // Final so the click listener can capture it; the number dialled is whatever text the
            // view holds when tapped.
            final TextView phoneView = (TextView) item.findViewById(R.id.grade_detail_student_phoneView);

            ImageLoader2.loadImage(this, avatarView, map.get("avatar"));
            nickNameView.setText(map.get("name"));
            phoneView.setText(map.get("phone"));
            callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialerUtils.dial(GradeDetailForStudentActivity.this.getApplicationContext(), phoneView.getText().toString());
                }
            });
            teachContainer.addView(item, lp);
        }

        JSONArray category = JsonUtils.getArray(data, "category");
        categoryItems.clear();
        // With zero entries nothing is added, so categoryItems stays empty after the clear and its
        // list shows no rows.
        if (category.length() > 0) {
            String categoryKeys[] = {"category", "left", "expireAt", "leftMoney", "passed"};
            for (int i = 0; i < category.length(); i++) {
                String[] categoryValues = JsonUtils.getStrings(category, categoryKeys, i);
                Map<String, Object> m = MapUtils.toMap(categoryKeys, (Object[])categoryValues);
                categoryItems.add(m);
            }
        }

        JSONArray buyCategory = JsonUtils.getArray(data, "buy_category");
        buyItems.clear();
        if (buyCategory.length() > 0) {
            String buyKeys[] = {"name", "intime", "left", "expireAt", "fee", "recharge"};
            for (int i = 0; i < buyCategory.length(); i++) {
                String[] buyValues = JsonUtils.getStrings(buyCategory, buyKeys, i);
                Map<String, Object> m = MapUtils.toMap(buyKeys, (Object[])buyValues);
                buyItems.add(m);

            }
        }

        JSONArray classHour = JsonUtils.getArray(data, "class_hour");
        classHourItems.clear();
        if (classHour.length() > 0) {
            String classHourKeys[] = {"name", "time", "address"};
            for (int i = 0; i < classHour.length(); i++) {
                String[] classHourValues = JsonUtils.getStrings(classHour, classHourKeys, i);
                Map<String, Object> m = MapUtils.toMap(classHourKeys, (Object[])classHourValues);
                classHourItems.add(m);
            }
        }


        // Each response installs a new adapter rather than notifying the old one. buyItems is
        // drawn with TYPE_BUY, categoryItems with TYPE_CLASS_RECORD and classHourItems with
        // TYPE_CLASS_LOG.
        buyListView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ListViewItemBuilder.getItemView(GradeDetailForStudentActivity.this, convertView, buyItems, position, ListViewItemBuilder.TYPE_BUY);
            }
            @Override
            public Object getItem(int position) {
                return buyItems.get(position);
            }
            @Override
            public long getItemId(int position) {
                return 0;
            }
            @Override
            public int getCount() {
                return buyItems.size();
            }
        });

        // classListView shows the category array, while classHourListView, the layout's second
        // class list, shows class_hour.
        classListView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ListViewItemBuilder.getItemView(GradeDetailForStudentActivity.this, convertView, categoryItems, position, ListViewItemBuilder.TYPE_CLASS_RECORD);
            }
            @Override
            public Object getItem(int position) {
                return categoryItems.get(position);
            }
            @Override
            public long getItemId(int position) {
                return 0;
            }
            @Override
            public int getCount() {
                return categoryItems.size();
            }
        });

        classHourListView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ListViewItemBuilder.getItemView(GradeDetailForStudentActivity.this, convertView, classHourItems, position, ListViewItemBuilder.TYPE_CLASS_LOG);
            }

            @Override
            public Object getItem(int position) {
                return classHourItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }
            @Override
            public int getCount() {
                return classHourItems.size();
            }
        });
    }


    private void readIntentExtras() {
        // Both extras are null if the caller did not supply them; gradeId is later sent as classID
        // and gradeName becomes the title.
        gradeId = getIntent().getStringExtra("gradeID");
        gradeName = getIntent().getStringExtra("gradeName");
    }

    // Returns the view inflated in initViews, so it stays null until initViews has run in
    // onCreate.
    @Override
    public View getContentView() {
        return rootView;
    }
}
