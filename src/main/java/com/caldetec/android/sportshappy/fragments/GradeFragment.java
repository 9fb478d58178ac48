/*
 * Lists the user's classes in an expandable list with pull-down refresh. There is one group per
 * club, plus one trailing group holding every one-to-one class. loadClassList fetches the list,
 * and its callback rebuilds clubGroups and oneToOneClasses, notifies the adapter and expands every
 * group. A club whose show_campus is "1" shows campuses as children, each with a collapsible inner
 * list of class rows; other clubs show their classes directly. Tapping a class opens a student
 * detail screen for role 1 and a members screen otherwise.
 */
package com.caldetec.android.sportshappy.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.caldetec.android.sportshappy.GradeDetailForStudentActivity;
import com.caldetec.android.sportshappy.GradeGuysActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.utils.ActivityNavigator;
import com.caldetec.android.sportshappy.utils.AppUtils;
import com.caldetec.android.sportshappy.utils.ListViewItemBuilder;
import com.caldetec.android.sportshappy.utils.RequestBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ViewFinder;
import com.caldetec.android.sportshappy.utils.ViewFinderFactory;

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

@SuppressLint("InflateParams")
public class GradeFragment extends BaseFragment {
    private final static String TAG = "GradeFragment";

    private View rootView;
    private PullToRefreshExpandableListView adapterView;

    private BaseExpandableListAdapter adapter;

    /**
     * Club group maps holding name, logo, teachTime, show_campus and a classes list; campus-mode
     * clubs also hold campus and expand. Filled only by handleClassList.
     */
    private List<Map<String, Object>> clubGroups = new ArrayList<>();
    /**
     * Flat list of one-to-one class maps, which together form the single final group.
     */
    private List<Map<String, Object>> oneToOneClasses = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.grade, container, false);

        return rootView;
    }

    private void initViews() {
        adapterView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.grade_expandListView);
    }

    private void initAdapter() {
        // Only pull-down is enabled, which matches the empty pull-up handler below.
        adapterView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adapter = new BaseExpandableListAdapter() {
            @Override
            public int getGroupCount() {
                // Counts the clubs plus one extra group when any one-to-one class exists. For
                // example, 2 clubs and 3 one-to-one classes give 3 groups, with index 2 being the
                // one-to-one group.
                return clubGroups.size() + (oneToOneClasses.size() > 0 ? 1 : 0);
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // Group positions below clubGroups.size() are clubs, and the position past them is
                // the one-to-one group. The same test routes every adapter method.
                if (groupPosition < clubGroups.size()) {
                    // Every club map must carry show_campus, or this equals call throws.
                    if (clubGroups.get(groupPosition).get("show_campus").equals("1"))
                        return ((List) (clubGroups.get(groupPosition).get("campus"))).size();
                    return ((List) (clubGroups.get(groupPosition).get("classes"))).size();
                } else {
                    return oneToOneClasses.size();
                }
            }

            @Override
            public Object getGroup(int groupPosition) {
                if (groupPosition < clubGroups.size()) {
                    return clubGroups.get(groupPosition);
                } else {
                    // The one-to-one group has no map of its own, so the whole list stands in as
                    // its group object.
                    return oneToOneClasses;
                }
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                if (groupPosition < clubGroups.size()) {
                    if (clubGroups.get(groupPosition).get("show_campus").equals("1"))
                        return ((List) (clubGroups.get(groupPosition).get("campus"))).get(childPosition);
                    return ((List) (clubGroups.get(groupPosition).get("classes")))
                            .get(childPosition);
                } else {
                    return oneToOneClasses.get(childPosition);
                }
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                // Campus children have no id of their own, so their position is used. Club classes
                // use their id and one-to-one rows use classID. A non-numeric value makes
                // parseLong throw NumberFormatException.
                if (groupPosition < clubGroups.size()) {
                    if (clubGroups.get(groupPosition).get("show_campus").equals("1"))
                        return childPosition;
                    return Long.parseLong(((Map) ((List) (clubGroups.get(groupPosition).get("classes"))).get(childPosition)).
                            get("id")
                            .toString());
                } else {
                    AppLogger.log(TAG, "getChildID:" + oneToOneClasses.get(childPosition));
                    return Long.parseLong(oneToOneClasses.get(childPosition).get("classID").toString());
                }
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                     ViewGroup parent) {

                // Club groups and the one-to-one group are drawn with different item types; both
                // receive isExpanded for the group's expanded state.
                if (groupPosition < clubGroups.size()) {
                    return ListViewItemBuilder.getItemViewForType(getActivity(), convertView, clubGroups,
                            groupPosition, ListViewItemBuilder.TYPE_GRADE_GROUP_CLUB, isExpanded);
                } else {
                    return ListViewItemBuilder.getItemViewForType(getActivity(), convertView, oneToOneClasses,
                            groupPosition, ListViewItemBuilder.TYPE_GRADE_GROUP_OTO, isExpanded);
                }
            }

            @Override
            public View getChildView(int groupPosition, final int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {
                if (groupPosition < clubGroups.size()) {
                    // A recycled view may come from a one-to-one row, which lacks the club child
                    // layout. A view without that layout is therefore re-inflated.
                    if (convertView == null || convertView.findViewById(R.id.item_club_grade_child_classLayout) == null) {
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.item_club_grade_child, null);
                    }
                    ViewFinder f = ViewFinderFactory.create(convertView);
                    // 班级
                    View tab_classLayout = f.findView(convertView, R.id.item_club_grade_child_classLayout);
                    View tab_dividerView = f.findView(convertView, R.id.item_club_grade_child_dividerView);
                    TextView tab_nameView = (TextView) f.findView(convertView, R.id.item_club_grade_child_nameView);
                    TextView tab_descView = (TextView) f.findView(convertView, R.id.item_club_grade_child_descView);

                    // 校区
                    View tab_campusLayout = f.findView(convertView, R.id.item_club_grade_child_campusLayout);
                    TextView tab_campusName = (TextView) f.findView(convertView, R.id.item_club_grade_child_campusName);
                    final ImageView tab_arrow = (ImageView) f.findView(convertView, R.id.item_club_grade_child_arrow);
                    TextView tab_classNum = (TextView) f.findView(convertView, R.id.item_club_grade_child_classNum);
                    View tab = f.findView(convertView, R.id.item_club_grade_child_campusTab);
                    final LinearLayout classContainer = (LinearLayout) f.findView(convertView, R.id.item_club_grade_child_containerLayout);

                    Map<String, Object> clubBundle = clubGroups.get(groupPosition);

                    // Both the campus and class layouts live in the same item; one is shown and
                    // the other hidden according to the club's mode.
                    if (clubBundle.get("show_campus").equals("1")) {
                        final Map<String, Object> campus = ((List<Map<String, Object>>) clubBundle.get("campus")).get(childPosition);
                        tab_campusLayout.setVisibility(View.VISIBLE);
                        tab_classLayout.setVisibility(View.GONE);
                        tab_campusName.setText(campus.get("title").toString());
                        tab_classNum.setText("班级" + campus.get("shu").toString());

                        // Expansion is kept in the campus map rather than in the view, so a
                        // recycled or rebound row shows the same state.
                        boolean isExpanded = (boolean) campus.get("expand");

                        if (isExpanded) {
                            tab_arrow.setImageResource(R.drawable.arrow_down);
                            classContainer.setVisibility(View.VISIBLE);
                        } else {
                            tab_arrow.setImageResource(R.drawable.arrow_right);
                            classContainer.setVisibility(View.GONE);
                        }

                        // Class rows are rebuilt on every bind, so no stale rows from a recycled
                        // view remain.
                        classContainer.removeAllViews();
                        List<Map<String, Object>> classes = (List<Map<String, Object>>) campus.get("classes");
                        for (int i = 0; i < classes.size(); i++) {
                            classContainer.addView(ListViewItemBuilder.getItemViewForType(getActivity(), null, classes, i,
                                    ListViewItemBuilder.TYPE_GRADE_CHILD_CLUB, false));
                        }

                        // Tapping the campus tab toggles the row in place without asking the
                        // adapter to rebind.
                        tab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Container visibility follows the view's current state, while the
                                // arrow follows the stored flag read before it is flipped. The two
                                // agree because the bind above sets them together.
                                if (classContainer.getVisibility() == View.VISIBLE) {
                                    classContainer.setVisibility(View.GONE);
                                } else {
                                    classContainer.setVisibility(View.VISIBLE);
                                }

                                boolean isExpanded = (boolean) campus.get("expand");
                                campus.put("expand", !isExpanded);

                                if (isExpanded) {
                                    tab_arrow.setImageResource(R.drawable.arrow_right);
                                } else {
                                    tab_arrow.setImageResource(R.drawable.arrow_down);
                                }
                            }
                        });
                    } else {
                        tab_campusLayout.setVisibility(View.GONE);
                        tab_classLayout.setVisibility(View.VISIBLE);

                        List<Map<String, Object>> classes = (List<Map<String, Object>>) clubBundle.get("classes");
                        tab_nameView.setText(classes.get(childPosition).get("name").toString());
                        tab_descView.setText(String.format("教练　%s | 学员　%s",
                                classes.get(childPosition).get("coaches").toString(),
                                classes.get(childPosition).get("students").toString())
                        );
                        // The divider is hidden in direct class mode.
                        tab_dividerView.setVisibility(View.GONE);

                        // role must be a numeric string. Role 1 opens
                        // GradeDetailForStudentActivity with gradeID and gradeName. Any other role
                        // opens GradeGuysActivity with id, name and role, started through
                        // ActivityNavigator.
                        final int role = Integer.parseInt(classes.get(childPosition).get("role").toString());
                        final String id = classes.get(childPosition).get("id").toString();
                        final String name = classes.get(childPosition).get("name").toString();
                        tab_classLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (role == 1) {
                                    Intent intent = new Intent(getActivity(), GradeDetailForStudentActivity.class);
                                    intent.putExtra("gradeID", id);
                                    intent.putExtra("gradeName", name);
                                    getActivity().startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), GradeGuysActivity.class);
                                    intent.putExtra("id", id);
                                    intent.putExtra("name", name);
                                    intent.putExtra("role", role);
                                    ActivityNavigator.navigate(getActivity(), intent);
                                }
                            }
                        });

                    }
                    return convertView;
                } else {    // 一对一的课程列表
                    // One-to-one children go through a separate builder path with their own item
                    // type.
                    return ListViewItemBuilder.getItemView(getActivity(), convertView, oneToOneClasses,
                            childPosition, ListViewItemBuilder.TYPE_OTO_GRADE_CHILD);
                }
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }
        };

        // The adapter is set on the inner ExpandableListView, not on the pull-to-refresh wrapper.
        adapterView.getRefreshableView().setAdapter(adapter);
    }

    private void initListeners() {
        // Pull-down reloads the whole list; there is no paging here.
        adapterView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                loadClassList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

            }
        });
    }

    private void expandAllGroups() {
        // The count is read from the adapter after notifyDataSetChanged, so newly added groups are
        // expanded too.
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; ++i) {
            adapterView.getRefreshableView().expandGroup(i);
        }
    }

    private void loadClassList() {
        // ver is sent as "2", along with project from AppUtils.
        Map[] requestMaps = new Map[]{RequestBuilder.build(getContext(), "http://www.clubapp.example/clientapi/getClassList.php",
                new String[]{"os", "deviceID", "uid", "project", "ver"},
                new String[]{"1",
                        DeviceUtils.getDeviceId(getActivity()),
                        UserUtils.getUid(getActivity()),
                        AppUtils.getProject(getContext()),
                        "2"
                })};
        new HttpTask(getActivity(), new HttpCallback() {
            @Override
            public void onResult(String result, String jobTag) {
                // The refresh indicator is stopped first so it ends on every outcome.
                adapterView.onRefreshComplete();

                if (result == null) {
                    showMessage("由于网络原因，请求班级列表失败...");
                } else {
                    JSONObject jsonObject = JsonUtils.parse(result);

                    String returnCode = JsonUtils.getCode(jsonObject);
                    String message = JsonUtils.getMessage(jsonObject);

                    // Success means a return code of exactly 1; any other code shows the server's
                    // message. A non-numeric code would make parseInt throw.
                    if (Integer.parseInt(returnCode) != 1) {
                        showMessage(message);
                    } else {
                        handleClassList(jsonObject);
                    }
                }
            }

            private void showMessage(String message) {
                ToastUtils.show(getActivity(), message);
            }

            private void handleClassList(JSONObject jsonObject) {
                JSONObject data = JsonUtils.getData(jsonObject);
                JSONArray sportsData = JsonUtils.getArray(data, "normal");
                JSONArray oneToOneData = JsonUtils.getArray(data, "OneToOne");

                // With no classes of either kind, both lists are cleared so old rows disappear,
                // and the expansion step is skipped.
                if (sportsData.length() == 0 && oneToOneData.length() == 0) {
                    ToastUtils.show(getActivity(), "您还没加入任何班级");
                    clubGroups.clear();
                    oneToOneClasses.clear();
                    adapter.notifyDataSetChanged();
                    return;
                }

                clubGroups.clear();
                // Club-level fields. classKeys is shared by club classes and campus classes, so
                // both kinds of row carry the same fields.
                String[] keys = new String[]{"name", "logo", "teachTime", "show_campus"};
                String[] values;
                String[] classKeys = new String[]{"id", "name", "coaches", "students", "role", "teacherName", "teacherPhone", "left", "expireAt", "teachTime"};
                for (int i = 0; i < sportsData.length(); i++) {
                    values = JsonUtils.getStrings(sportsData, keys, i);
                    Map<String, Object> map = MapUtils.toMap(keys, (Object[]) values);
                    JSONArray classes = null;
                    try {
                        classes = sportsData.getJSONObject(i).getJSONArray("classes");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    List<Map<String, Object>> children = new ArrayList<>();
                    for (int j = 0; j < classes.length(); j++) {
                        values = JsonUtils.getStrings(classes, classKeys, j);
                        children.add(MapUtils.toMap(classKeys, (Object[]) values));
                    }
                    // Classes are stored even for campus-mode clubs, although their children are
                    // then taken from campus.
                    map.put("classes", children);

                    if (map.get("show_campus").equals("1")) {
                        JSONArray campus = null;
                        try {
                            campus = sportsData.getJSONObject(i).getJSONArray("campus");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        List<Map<String, Object>> campusList = new ArrayList<>();
                        String[] campusKeys = new String[]{"shu", "title"};
                        // Each campus map gets shu, title, its own classes and expand false, so
                        // every campus starts collapsed after each load.
                        for (int k = 0; k < campus.length(); k++) {
                            Map<String, Object> campusMap = MapUtils.toMap(campusKeys, (Object[]) JsonUtils.getStrings(campus, campusKeys, k));
                            JSONArray campusClasses = null;
                            try {
                                campusClasses = campus.getJSONObject(k).getJSONArray("classes");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            List<Map<String, Object>> classList = new ArrayList<>();
                            for (int p = 0; p < campusClasses.length(); p++) {
                                values = JsonUtils.getStrings(campusClasses, classKeys, p);
                                classList.add(MapUtils.toMap(classKeys, (Object[]) values));
                            }

                            AppLogger.log(TAG, "校区:" + campusMap.get("title") + "\n" + classList);

                            campusMap.put("classes", classList);
                            campusMap.put("expand", false);
                            campusList.add(campusMap);
                        }

                        map.put("campus", campusList);
                        map.put("expand", false);
                    }

                    clubGroups.add(map);
                }

                oneToOneClasses.clear();
                // One-to-one rows use their own key set; classID is the field getChildId reads.
                keys = new String[]{"classID", "avatar", "id", "name", "gender", "age", "phone", "left", "expireAt", "role"};

                for (int i = 0; i < oneToOneData.length(); i++) {
                    values = JsonUtils.getStrings(oneToOneData, keys, i);
                    Map<String, Object> map = MapUtils.toMap(keys, (Object[]) values);
                    oneToOneClasses.add(map);
                }
                AppLogger.log(TAG, "获取班级列表成功，总的条数：" + (clubGroups.size() + 1));
                AppLogger.log(TAG, "一对一的班级列表：" + oneToOneClasses);
                AppLogger.log(TAG, "俱乐部班级列表：" + clubGroups);

                // The adapter is notified before expanding so the list knows about the new groups.
                adapter.notifyDataSetChanged();
                expandAllGroups();
            }
        }, true, false, null, -1, false, false).execute(requestMaps);
    }

    @Override
    public void init() {
        // Order matters: initAdapter needs adapterView from initViews, and the listener must be
        // set before the delayed refresh fires.
        initViews();
        initAdapter();
        initListeners();
        // After 300 ms, setRefreshing(true) triggers the pull-down listener, which performs the
        // first loadClassList.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapterView.setRefreshing(true);
            }
        }, 300);
    }
}
