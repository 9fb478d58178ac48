/*
 * Turns rows of a List of String-keyed maps into Android list row views for dozens of screens. A
 * caller passes an integer type code to one of three dispatchers (getItemView, getActiveItemView
 * or getItemViewForType), which picks a private builder; two more public builders serve zone media
 * cells directly. Each builder reuses the view it is given or inflates its own layout, finds
 * children through a ViewFinder, copies map values into them and attaches listeners. Listeners
 * write state back into the same row map and, when an adapter is supplied, call
 * notifyDataSetChanged so the next bind redraws from that map. Several listeners start HttpTask
 * requests whose callbacks treat a JSON code of "1" as success.
 */
package com.caldetec.android.sportshappy.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.CommentStuActivity;
import com.caldetec.android.sportshappy.GradeDetailForStudentActivity;
import com.caldetec.android.sportshappy.GradeGuysActivity;
import com.caldetec.android.sportshappy.MediaShowActvity;
import com.caldetec.android.sportshappy.MyClassDetailActivity;
import com.caldetec.android.sportshappy.PostDetailsActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.SignActivity;
import com.caldetec.android.sportshappy.StudentInfoActivity;
import com.caldetec.android.sportshappy.SummaryActivity;
import com.caldetec.android.sportshappy.fragments.NotifyTypeNames;

import common.AppLogger;
import common.ColorUtils;
import common.DateUtils;
import common.DeviceUtils;
import common.DialerUtils;
import common.HttpCallback;
import common.HttpTask;
import common.JsonUtils;
import common.ResourceHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every builder inflates with a null parent, so the lint check about inflate parameters is
 * silenced for the whole class. One consequence of the null parent is that the inflater does not
 * apply the layout_width and layout_height declared on a row layout's root element.
 */
@SuppressLint("InflateParams")
public class ListViewItemBuilder {

    /**
     * Tag used by the AppLogger.log calls in the group-select and search rows.
     */
    private static final String TAG = "ListViewItemBuilder";

    /**
     * These are the type codes that adapters pass to the dispatchers below. Each code is handled
     * by at most one dispatcher's switch, so an adapter must call the dispatcher whose switch
     * lists its code. Any other pairing falls to a default branch that returns the passed view
     * untouched. The codes are plain ints, so adding a row type means choosing a number not
     * already taken and adding a case to the right switch.
     */
    public static final int TYPE_MY_CLASS = 0;
    public static final int TYPE_FINISHED_CLASS = 1;
    public static final int TYPE_CLUB_CLASS = 2;
    public static final int TYPE_COMMENT = 3;
    public static final int TYPE_STUDENT = 4;
    public static final int TYPE_SIGN_STUDENT = 5;
    public static final int TYPE_GRADE_GROUP_CLUB = 6;
    public static final int TYPE_GRADE_GROUP_OTO = 7;
    public static final int TYPE_GRADE_CHILD_CLUB = 8;
    public static final int TYPE_OTO_GRADE_CHILD = 9;
    public static final int TYPE_GRADE_GUY = 10;
    public static final int TYPE_SUMMARY = 11;
    public static final int TYPE_ACTIVE = 12;
    public static final int TYPE_POST_COMMENT = 13;
    public static final int TYPE_NOTIFY = 14;
    public static final int TYPE_HISTORY_NOTIFY = 15;
    public static final int TYPE_READ_UNREAD_USER = 16;
    public static final int TYPE_GROUP_SELECT = 17;
    public static final int TYPE_NOTIFY_SELECT = 18;
    public static final int TYPE_HISTORY_SEARCH = 19;
    public static final int TYPE_SEARCH = 20;
    public static final int TYPE_CITY_SELECT = 21;
    public static final int TYPE_SPORT_SELECT = 22;
    public static final int TYPE_BUY = 23;
    public static final int TYPE_CLASS_RECORD = 24;
    public static final int TYPE_CLASS_LOG = 25;
    public static final int TYPE_SELECT_TOTAL = 26;
    public static final int TYPE_SELECT_COACH = 27;
    public static final int TYPE_CLASS_RECORD2 = 28;
    public static final int TYPE_USER_CATEGORY = 29;
    public static final int TYPE_SMS_GRADE = 30;
    public static final int TYPE_SMS_HISTORY = 31;
    public static final int TYPE_SIGN_STUDENT_ALL = 32;

    /**
     * Routes the simple row types, whose builders need only the activity, the recycled view, the
     * data list and a position. A code not listed here, including codes that belong to
     * getItemViewForType or getActiveItemView, returns the passed itemView as is. That view may be
     * null when the list had nothing to recycle.
     */
    public static View getItemView(final Activity activity, View itemView, List<Map<String, Object>> listData, final int pos, int type) {
        switch (type) {
            case TYPE_MY_CLASS:
                itemView = buildMyClassItem(activity, itemView, listData, pos);
                break;

            case TYPE_FINISHED_CLASS:
                itemView = buildFinishedClassItem(activity, itemView, listData, pos);
                break;

            case TYPE_CLUB_CLASS:
                itemView = buildClubClassItem(activity, itemView, listData, pos);
                break;

            case TYPE_COMMENT:
                itemView = buildCommentItem(activity, itemView, listData, pos);
                break;

            case TYPE_STUDENT:
                itemView = buildStudentItem(activity, itemView, listData, pos);
                break;

            case TYPE_OTO_GRADE_CHILD:
                itemView = buildOtoGradeChildItem(activity, itemView, listData, pos);
                break;

            case TYPE_GRADE_GUY:
                itemView = buildGradeGuyItem(activity, itemView, listData, pos);
                break;

            case TYPE_SUMMARY:
                itemView = buildSummaryItem(activity, itemView, listData, pos);
                break;

            case TYPE_POST_COMMENT:
                itemView = buildPostCommentItem(activity, itemView, listData, pos);
                break;

            case TYPE_HISTORY_NOTIFY:
                itemView = buildHistoryNotifyItem(activity, itemView, listData, pos);
                break;

            case TYPE_READ_UNREAD_USER:
                itemView = buildReadUnreadItem(activity, itemView, listData, pos);
                break;

            case TYPE_HISTORY_SEARCH:
                itemView = buildHistorySearchItem(activity, itemView, listData, pos);
                break;

            case TYPE_BUY:
                itemView = buildBuyItem(activity, itemView, listData, pos);
                break;

            case TYPE_CLASS_RECORD:
                itemView = buildClassRecordItem(activity, itemView, listData, pos);
                break;

            case TYPE_CLASS_LOG:
                itemView = buildClassLogItem(activity, itemView, listData, pos);
                break;
            case TYPE_CLASS_RECORD2:
                itemView = buildClassRecord2Item(activity, itemView, listData, pos);
                break;
            case TYPE_USER_CATEGORY:
                itemView = buildUserCategoryItem(activity, itemView, listData, pos);
                break;
            case TYPE_SMS_HISTORY:
                itemView = buildSmsHistoryItem(activity, itemView, listData, pos);
                break;
            default:
                break;
        }

        return itemView;
    }

    /**
     * Feed rows come through here because they need extra inputs. activeItemType picks between the
     * text-only and media layouts, the scroll listener lets image loading be skipped while the
     * list is moving, and listAdapter is refreshed after a post is deleted. Only TYPE_ACTIVE is
     * handled; every other code returns itemView unchanged.
     */
    public static View getActiveItemView(final Activity activity, View itemView, List<Map<String, Object>> listData, final int pos, int type, int activeItemType,
            ImageScrollListener imgScrollListener, Object listAdapter) {
        switch (type) {
            case TYPE_ACTIVE:
                itemView = buildActiveItem(activity, itemView, activeItemType, listData, pos, imgScrollListener, listAdapter);
                break;

            default:
                break;
        }

        return itemView;
    }

    /**
     * 根据type判断适配器类型
     */
    public static View getItemViewForType(final Activity activity, View itemView, List<Map<String, Object>> listData, final int pos, int type, Object extra) {
        // The extra argument changes meaning per case and is cast without checks. It is a Boolean
        // for the grade and SMS grade rows, a SignActivity.SignState for the two sign-in rows, a
        // BaseAdapter for notifications, a Map of named parameters for the group, member and
        // search rows, an object compared with city names for cities, and a List of selected maps
        // for sports. The wrong kind throws ClassCastException, and a null Boolean throws
        // NullPointerException when unboxed into the builder's boolean parameter.
        switch (type) {
            case TYPE_NOTIFY:
                itemView = buildNotifyItem(activity, itemView, listData, pos, extra);
                break;
            case TYPE_SMS_GRADE://短信通知班级列表
                itemView = buildSmsGradeItem(activity, itemView, listData, pos, (Boolean) extra);
                break;
            case TYPE_SIGN_STUDENT_ALL:// 签到学员精简适配器
                itemView = buildSignStudentCompactItem(activity, itemView, listData, pos, (SignActivity.SignState) extra);
                break;
            case TYPE_SIGN_STUDENT:// 签到学员适配器
                itemView = buildSignStudentItem(activity, itemView, listData, pos, (SignActivity.SignState) extra);
                break;
            case TYPE_GRADE_GROUP_CLUB:// 集体课分组适配器
                itemView = buildClubGradeGroupItem(activity, itemView, listData, pos, (Boolean) extra);
                break;
            case TYPE_GRADE_GROUP_OTO:// 一对一分组适配器
                itemView = buildOtoGradeGroupItem(activity, itemView, listData, pos, (Boolean) extra);
                break;
            case TYPE_GRADE_CHILD_CLUB:// 集体小班适配器
                itemView = buildClubGradeChildItem(activity, itemView, listData, pos, (Boolean) extra);
                break;
            case TYPE_GROUP_SELECT:
                itemView = buildGroupNotifySelectItem(activity, itemView, listData, pos, extra);
                break;
            case TYPE_NOTIFY_SELECT:
                itemView = buildNotifySelectItem(activity, itemView, listData, pos, extra);
                break;
            case TYPE_SEARCH:
                itemView = buildSearchItem(activity, itemView, listData, pos, extra);
                break;
            case TYPE_CITY_SELECT:
                itemView = buildCitySelectItem(activity, itemView, listData, pos, extra);
                break;
            case TYPE_SPORT_SELECT:
                itemView = buildSportSelectItem(activity, itemView, listData, pos, extra);
                break;
            default:
                break;
        }

        return itemView;
    }

    /**
     * 我的课程item视图
     */
    private static View buildMyClassItem(Activity activity, View itemView, List<Map<String, Object>> listData, final int pos) {
        // Most builders share this recycling contract. A non-null itemView is assumed to be a row
        // built earlier from the same layout, so only a null view is inflated. Every visible field
        // must then be rewritten below, or the previous row's data stays on screen.
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_myclass, null);
        }

        Map<String, Object> item = listData.get(pos);
        // Child lookups go through a ViewFinder created for this row and its findView(root, id)
        // call; every builder in the class follows the same pattern.
        ViewFinder vf = ViewFinderFactory.create(itemView);
        // 背景
        ImageView iconView = (ImageView) vf.findView(itemView, R.id.item_myclass_iconView);
        // "img" is cast to String, so the map must hold the URL as a String; any other type throws
        // ClassCastException before loading starts.
        ImageLoader2.loadImage(activity, iconView, (String) item.get("img"));

        // 课程名称
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_myclass_nameView);

        // 课程时间
        TextView timeView = (TextView) vf.findView(itemView, R.id.item_myclass_timeView);

        // 课程地点
        TextView placeView = (TextView) vf.findView(itemView, R.id.item_myclass_placeView);

        // 教练数&学生数
        TextView numView = (TextView) vf.findView(itemView, R.id.item_myclass_numView);

        // 角标
        ImageView cornerView = (ImageView) vf.findView(itemView, R.id.item_myclass_cornerIndicator);
        // These casts require name, place and time to be CharSequence values such as String. A
        // number stored under one of these keys throws ClassCastException, while a missing key
        // gives null and the TextView shows empty text.
        nameView.setText((CharSequence) item.get("name"));
        placeView.setText((CharSequence) item.get("place"));
        timeView.setText((CharSequence) item.get("time"));
        // String.format with %s calls toString on each value, so coachNum and students may be
        // numbers or strings; a missing key prints the word null.
        numView.setText(String.format("教练 %s | 学员 %s", item.get("coachNum"), item.get("students")));

        // 按日期显示角标
        cornerView.setVisibility(View.GONE);
        // The badge was hidden just above so that a recycled row from a "today" class does not
        // keep its badge. The three checks compare "day" with the Chinese words for today,
        // tomorrow and the day after tomorrow, and each match shows its own drawable. Any other
        // value leaves the badge hidden, and a missing "day" key throws NullPointerException here.
        if (item.get("day").equals("今天")) {
            cornerView.setVisibility(View.VISIBLE);
            cornerView.setImageResource(R.drawable.icon_class_today);
        }
        if (item.get("day").equals("明天")) {
            cornerView.setVisibility(View.VISIBLE);
            cornerView.setImageResource(R.drawable.icon_class_tomorrow);
        }

        if (item.get("day").equals("后天")) {
            cornerView.setVisibility(View.VISIBLE);
            cornerView.setImageResource(R.drawable.icon_class_dat);
        }

        return itemView;
    }

    /**
     * 短信历史item
     */
    private static View buildSmsHistoryItem(Activity activity, View itemView, List<Map<String, Object>> listData, final int pos) {
        // Plain two-field row. "message" and "time" must be CharSequence values, and no listeners
        // are attached, so taps are left to the list itself.
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_sms_history, null);
        }

        Map<String, Object> item = listData.get(pos);
        ViewFinder vf = ViewFinderFactory.create(itemView);
        TextView contentView = (TextView) vf.findView(itemView, R.id.item_sms_history_content);
        TextView timeView = (TextView) vf.findView(itemView, R.id.item_sms_history_time);
        contentView.setText((CharSequence) item.get("message"));
        timeView.setText((CharSequence) item.get("time"));
        return itemView;
    }

    /**
     * 俱乐部页面班级item
     */
    private static View buildClubClassItem(Activity activity, View itemView, List<Map<String, Object>> listData, final int pos) {
        // Uses the same item_myclass_* ids as the my-class row inside a different layout, without
        // the coach/student counts and the date badge. Any change to that layout must keep those
        // ids.
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_club_class, null);
        }
        Map<String, Object> item = listData.get(pos);

        ViewFinder vf = ViewFinderFactory.create(itemView);
        // 班级背景
        ImageView iconView = (ImageView) vf.findView(itemView, R.id.item_myclass_iconView);
        ImageLoader2.loadImage(activity, iconView, (String) item.get("img"));

        // 课程名称
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_myclass_nameView);

        // 课程时间
        TextView timeView = (TextView) vf.findView(itemView, R.id.item_myclass_timeView);

        // 课程地点
        TextView placeView = (TextView) vf.findView(itemView, R.id.item_myclass_placeView);

        nameView.setText((CharSequence) item.get("name"));
        placeView.setText((CharSequence) item.get("place"));
        timeView.setText((CharSequence) item.get("time"));
        return itemView;
    }

    /**
     * 结课课程item
     */
    @SuppressLint("InflateParams")
    private static View buildFinishedClassItem(final Activity activity, View itemView, final List<Map<String, Object>> listData, final int pos) {
        // Finished-class row. It fills name, place and time, shows the good-rating percentage, and
        // exposes a summary button that opens SummaryActivity for the row's courseID.
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_finished_class, null);
        }

        Map<String, Object> item = listData.get(pos);
        ViewFinder vf = ViewFinderFactory.create(itemView);
        // 课程名
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_finished_class_nameView);
        // 课程时间
        TextView timeView = (TextView) vf.findView(itemView, R.id.item_finished_class_timeView);

        // 课程地点
        TextView placeView = (TextView) vf.findView(itemView, R.id.item_finished_class_placeView);

        // 好评率
        TextView goodRateView = (TextView) vf.findView(itemView, R.id.item_finished_class_goodRateView);
        // 课程总结
        Button button = (Button) vf.findView(itemView, R.id.item_finished_class_summaryBtn);
        nameView.setText((CharSequence) item.get("name"));
        placeView.setText((CharSequence) item.get("place"));
        timeView.setText((CharSequence) item.get("time"));
        // An empty favoriteRate is displayed as 100%: "" shows 好评率：100% and "92%" shows 好评率：92%.
        // The value is read through toString, so a missing key throws NullPointerException.
        goodRateView.setText("好评率：" + (item.get("favoriteRate").toString().equals("") ? "100%" : item.get("favoriteRate").toString()));

        // Boolean.parseBoolean accepts "true" in any letter case and returns false for everything
        // else. A Boolean true or the string "TRUE" shows the button, while "1" or "yes" hides it.
        if (Boolean.parseBoolean(item.get("isSummaryEditable").toString())) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }

        // The listener looks the row up again at click time through listData.get(pos). It
        // therefore uses whichever map sits at pos when tapped, which is not necessarily the map
        // used to bind.
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(activity, SummaryActivity.class);
                intent.putExtra("courseID", listData.get(pos).get("courseID").toString());
                ActivityNavigator.navigate(activity, intent);
            }
        });

        return itemView;
    }

    /**
     * 评论列表的item
     */
    @SuppressLint("InflateParams")
    private static View buildCommentItem(Activity activity, View itemView, List<Map<String, Object>> listData, final int pos) {
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_comment, null);
        }

        Map<String, Object> item = listData.get(pos);
        ViewFinder vf = ViewFinderFactory.create(itemView);
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_comment_nameView);
        TextView commentView = (TextView) vf.findView(itemView, R.id.item_comment_commentView);
        RatingBar ratingBar = (RatingBar) vf.findView(itemView, R.id.item_comment_ratingBar);

        nameView.setText((CharSequence) item.get("studentName"));
        commentView.setText((CharSequence) item.get("message"));
        // "rank" must be a String holding a decimal number; for example "4.5" gives four and a
        // half stars. A Number value throws ClassCastException, and null or "" throws from
        // Float.parseFloat.
        ratingBar.setRating(Float.parseFloat((String) item.get("rank")));
        return itemView;
    }

    /**
     * 学员item
     */
    @SuppressLint("InflateParams")
    private static View buildStudentItem(final Activity activity, View itemView, final List<Map<String, Object>> listData, final int pos) {
        // Student picker row. It shows avatar, name and sign-in status, and stores the user's tick
        // under "select" in the row map.
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_student, null);
        }

        final Map<String, Object> item = listData.get(pos);
        ViewFinder vf = ViewFinderFactory.create(itemView);
        // 姓名
        TextView nickNameView = (TextView) vf.findView(itemView, R.id.item_student_nickNameView);

        // 课时
        TextView noClassRemain = (TextView) vf.findView(itemView, R.id.item_student_noClassRemain);
        // 选中
        View checkBoxlayout = vf.findView(itemView, R.id.item_student_checkBoxLayout);
        final CheckBox checkBox = (CheckBox) vf.findView(itemView, R.id.item_student_checkBox);

        // 头像
        ImageView avatarView = (ImageView) vf.findView(itemView, R.id.item_student_avatarView);

        // 状态
        TextView isSign = (TextView) vf.findView(itemView, R.id.item_student_isSign);

        // 折叠
        vf.findView(itemView, R.id.item_student_fold).setVisibility(View.GONE);

        // This variant hides both the fold arrow and the remaining-class count that the sign-in
        // variants show.
        noClassRemain.setVisibility(View.GONE);

        // 加载头像
        ImageLoader2.loadImage(activity, avatarView, item.get("avatar").toString());

        nickNameView.setText(item.get("name").toString());
        // The old listener is removed before the box state is restored. On a recycled view it
        // still points at the previous row's map, and setChecked would otherwise write this row's
        // state into that map. A signed-in student gets a forced tick and the 已签到 (signed in)
        // label; otherwise the box reflects "select".
        checkBox.setOnCheckedChangeListener(null);
        // 是否已签到
        if (Boolean.parseBoolean(item.get("isSign").toString())) {
            isSign.setVisibility(View.VISIBLE);
            isSign.setText("已签到");
            checkBox.setChecked(true);
        } else {
            isSign.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            if (Boolean.parseBoolean(item.get("select").toString())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        // This listener is attached only after the state is restored, so only user changes reach
        // the map. The value is stored as a Boolean, while reads go through toString and
        // parseBoolean, so the map may start with either a String or a Boolean.
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.put("select", isChecked);
            }
        });

        // Tapping anywhere in the surrounding layout flips the box. That runs the listener above
        // and updates "select" exactly as tapping the box itself does.
        checkBoxlayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        return itemView;
    }

    /**
     * Full sign-in row: avatar, index letter, gender, age, remaining balance, and a fold-out strip
     * with leave, absence and comment buttons. Leave and absence taps change only "isAskForLeave"
     * and "isAbsence" in the row map and the labels; this method sends no request for them.
     */
    @SuppressLint("InflateParams")
    private static View buildSignStudentItem(final Activity activity, View itemView, List<Map<String, Object>> listData, final int pos, SignActivity.SignState signState) {
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_student, null);
        }
        // 布局
        View rootLayout = itemView.findViewById(R.id.item_student_rootLayuot);
        // 拼音头
        TextView letterView = (TextView) itemView.findViewById(R.id.item_student_letter);
        final Map<String, Object> item = listData.get(pos);
        // isLimit falls back to -1 when the key is missing (NullPointerException) or is not an
        // integer (NumberFormatException). Both exceptions are caught and printed.
        int isLimit = -1;
        try {
            isLimit = Integer.parseInt(item.get("isLimit").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int limit = isLimit;
        ViewFinder vf = ViewFinderFactory.create(itemView);
        // 姓名
        TextView nickNameView = (TextView) vf.findView(itemView, R.id.item_student_nickNameView);
        // 假
        final TextView isAFL = (TextView) vf.findView(itemView, R.id.item_student_isAFL);
        TextView isSign = (TextView) vf.findView(itemView, R.id.item_student_isSign);// 签到状态
        //签到
        final CheckBox checkBox = (CheckBox) vf.findView(itemView, R.id.item_student_checkBox);
        // 选中
        View checkBoxlayout = vf.findView(itemView, R.id.item_student_checkBoxLayout);
        // 头像
        ImageView avatarView = (ImageView) vf.findView(itemView, R.id.item_student_avatarView);
        // 性别
        ImageView genderView = (ImageView) vf.findView(itemView, R.id.item_student_genderView);
        // 折叠
        ImageView foldView = (ImageView) vf.findView(itemView, R.id.item_student_fold);
        // 年龄
        TextView ageView = (TextView) vf.findView(itemView, R.id.item_student_ageView);
        // 课程余额
        TextView leftView = (TextView) vf.findView(itemView, R.id.item_student_noClassRemain);
        // 按钮部分
        final View btnLayout = vf.findView(itemView, R.id.item_student_btnLayout);
        // 已点评按钮
        View cmLayout = vf.findView(itemView, R.id.item_student_iscomment);
        // 体验课
        View tryLayout = vf.findView(itemView, R.id.item_student_try);
        // 代请假
        final TextView alfBtn = (TextView) vf.findView(itemView, R.id.item_student_alfBtn);
        // 缺勤
        final TextView escapeBtn = (TextView) vf.findView(itemView, R.id.item_student_escapeBtn);
        // 点评按钮
        final TextView cmBtn = (TextView) vf.findView(itemView, R.id.item_student_commentBtn);

        // The strip is hidden at once and shown again further down only when "isOpen" is true.
        btnLayout.setVisibility(View.GONE);
        // 加载头像
        ImageLoader2.loadImage(activity, avatarView, item.get("avatar").toString());
        // 加载姓名
        nickNameView.setText(item.get("name").toString());
        letterView.setVisibility(View.VISIBLE);
        // Builds the index letter. The first character of the name is passed to
        // PhoneUtils.toPinyin, and the first character of the result is uppercased; if toPinyin
        // returned "zhang", the letter would be "Z". An empty name throws
        // StringIndexOutOfBoundsException from substring.
        letterView.setText(PhoneUtils.toPinyin(activity, item.get("name").toString().substring(0, 1)).substring(0, 1).toUpperCase());
        // As in the picker row, the old listener is detached first. Unlike there, the new listener
        // is attached before the sign-in state is restored further down.
        checkBox.setOnCheckedChangeListener(null);
        //查看简单个人信息
        avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the avatar opens StudentInfoActivity with this row's courseID, the
                // student id and a false flag.
                StudentInfoActivity.start(activity, item.get("courseID").toString(), item.get("id").toString(), false);
            }
        });
        // 加载性别
        if (item.get("gender").toString().equals("male")) {
            // Only the exact string "male" picks the male icon; anything else, including an empty
            // value, shows the female one.
            genderView.setImageResource(R.drawable.icon_mail);
        } else {
            genderView.setImageResource(R.drawable.icon_femail);
        }
        // 加载年龄
        ageView.setText(item.get("age").toString());

        // 已请假|| 已缺勤 || 代请假按钮状态
        if (Boolean.parseBoolean(item.get("isAskForLeave").toString())) {
            // The leave state sets the label and the leave button's wording. The button stays
            // enabled in both cases so it can toggle either way.
            isAFL.setVisibility(View.VISIBLE);
            isAFL.setText("已请假");
            alfBtn.setText("取消请假");
            alfBtn.setEnabled(true);
        } else {
            isAFL.setVisibility(View.GONE);
            alfBtn.setText("代请假");
            alfBtn.setEnabled(true);
        }

        //缺勤状态按钮
        if (Boolean.parseBoolean(item.get("isAbsence").toString())) {
            // This block runs after the leave block and may overwrite it. With isAskForLeave and
            // isAbsence both true, the label ends as 已缺勤 (absent). With isAbsence false, the label
            // is hidden even when leave is true. The try-class block below shows the leave label
            // again for non-trial students, so the final label depends on this order.
            isAFL.setVisibility(View.VISIBLE);
            isAFL.setText("已缺勤");
            escapeBtn.setText("取消缺勤");
            escapeBtn.setEnabled(true);
        } else {
            escapeBtn.setText("缺勤");
            escapeBtn.setEnabled(true);
            if (!Boolean.parseBoolean(item.get("isAbsence").toString())) {
                isAFL.setVisibility(View.GONE);
            }
        }

        // A tap flips "isAskForLeave" in the map (stored as a Boolean) and redraws the label and
        // button text to match. It does not change "isAbsence", so the two flags can both end up
        // true.
        alfBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean askForLeave = !Boolean.parseBoolean(item.get("isAskForLeave").toString());
                item.put("isAskForLeave", askForLeave);
                if (askForLeave) {
                    isAFL.setVisibility(View.VISIBLE);
                    isAFL.setText("已请假");
                    alfBtn.setText("取消请假");
                } else {
                    isAFL.setVisibility(View.GONE);
                    alfBtn.setText("代请假");
                }
            }
        });

        //设置缺勤按钮事件
        escapeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle pattern for "isAbsence". The new value comes from the map's current
                // value: "false" becomes true and the label reads 已缺勤.
                boolean absence = !Boolean.parseBoolean(item.get("isAbsence").toString());
                item.put("isAbsence", absence);
                if (absence) {
                    isAFL.setVisibility(View.VISIBLE);
                    isAFL.setText("已缺勤");
                    escapeBtn.setText("取消缺勤");
                } else {
                    isAFL.setVisibility(View.GONE);
                    escapeBtn.setText("缺勤");
                }
            }
        });

        // The comment button works only for students not yet commented on. Otherwise it is
        // disabled and reads 已点评 (commented), so any listener left from an earlier bind does not
        // run.
        if (!Boolean.parseBoolean(item.get("isComment").toString())) {
            cmLayout.setVisibility(View.GONE);
            cmBtn.setText("点评");
            cmBtn.setEnabled(true);

            // Opens CommentStuActivity with the student id first and the courseID second, the
            // reverse of the StudentInfoActivity call above.
            cmBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    CommentStuActivity.start(activity, item.get("id").toString(), item.get("courseID").toString());
                }
            });
        } else {
            cmLayout.setVisibility(View.VISIBLE);
            cmBtn.setText("已点评");
            cmBtn.setEnabled(false);
        }

        // 加载体验课
        if (!Boolean.parseBoolean(item.get("try").toString())) {
            // Regular students get the leave button, and the leave label comes back if
            // "isAskForLeave" is true. Trial students get the trial marker and neither the leave
            // button nor the leave/absence label.
            tryLayout.setVisibility(View.GONE);
            alfBtn.setVisibility(View.VISIBLE);
            if (Boolean.parseBoolean(item.get("isAskForLeave").toString())) {
                isAFL.setText("已请假");
                isAFL.setVisibility(View.VISIBLE);
            }
        } else {
            tryLayout.setVisibility(View.VISIBLE);
            isAFL.setVisibility(View.GONE);
            alfBtn.setVisibility(View.GONE);
        }

        // This listener is attached before the sign-in state is restored below, so those
        // setChecked calls run it too. A signed-in student's map gets "select" set to true, and an
        // unsigned student's own "select" value is written back as a Boolean.
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.put("select", isChecked);
            }
        });

        checkBoxlayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        //设置签到情况
        if (Boolean.parseBoolean(item.get("isSign").toString())) {
            isSign.setVisibility(View.VISIBLE);
            isSign.setText("已签到");
            checkBox.setChecked(true);
        } else {
            isSign.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            if (Boolean.parseBoolean(item.get("select").toString())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        //课程余额不足时标红
        if (!item.get("left").toString().trim().equals("剩余0次") && !item.get("left").toString().trim().contains("-")) {
            // The balance turns red when its trimmed text is exactly 剩余0次 (zero left) or contains
            // a minus sign, such as 剩余-2次; 剩余3次 stays black. The text itself is shown untrimmed.
            leftView.setTextColor(Color.BLACK);
        } else {
            leftView.setTextColor(Color.RED);
        }
        leftView.setText(item.get("left").toString());
        leftView.setVisibility(View.VISIBLE);
        //要设置成true才会出现按钮
        final boolean isOpen = (Boolean) item.get("isOpen");
        // "isOpen" is unboxed straight from the map, so it must be a Boolean. A String value
        // throws ClassCastException, and a missing key throws NullPointerException. True shows the
        // button strip.
        if (isOpen) {
            btnLayout.setVisibility(View.VISIBLE);
        } else {
            btnLayout.setVisibility(View.GONE);
        }

        // The arrow flips "isOpen" in the map and toggles the strip's current visibility. Both
        // start from the same value at bind time, so they stay in step until something else
        // changes one of them.
        foldView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                item.put("isOpen", !(Boolean) item.get("isOpen"));
                btnLayout.setVisibility((btnLayout.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);

            }
        });

        return itemView;
    }

    /**
     * Compact sign-in row on the same item_student layout. It has no leave button, hides the
     * absence button and shows leave only as a label. Comment, selection, balance and fold behave
     * as in the full row.
     */
    @SuppressLint("InflateParams")
    private static View buildSignStudentCompactItem(final Activity activity, View itemView, List<Map<String, Object>> listData, final int pos, SignActivity.SignState signState) {

        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_student, null);
        }
        // 拼音头
        TextView letterView = (TextView) itemView.findViewById(R.id.item_student_letter);
        final Map<String, Object> item = listData.get(pos);
        try {
            Integer.parseInt(item.get("isLimit").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViewFinder vf = ViewFinderFactory.create(itemView);
        // 姓名
        TextView nickNameView = (TextView) vf.findView(itemView, R.id.item_student_nickNameView);
        // 假
        TextView isAFL = (TextView) vf.findView(itemView, R.id.item_student_isAFL);
        // 缺勤
        TextView escapeBtn = (TextView) vf.findView(itemView, R.id.item_student_escapeBtn);
        TextView attendancedStatusView = (TextView) vf.findView(itemView, R.id.item_student_isSign);
        // 选中
        final CheckBox checkBox = (CheckBox) vf.findView(itemView, R.id.item_student_checkBox);
        View checkBoxlayout = vf.findView(itemView, R.id.item_student_checkBoxLayout);
        // 头像
        ImageView avatarView = (ImageView) vf.findView(itemView, R.id.item_student_avatarView);
        // 性别
        ImageView genderView = (ImageView) vf.findView(itemView, R.id.item_student_genderView);
        // 折叠
        ImageView foldView = (ImageView) vf.findView(itemView, R.id.item_student_fold);
        // 年龄
        TextView ageView = (TextView) vf.findView(itemView, R.id.item_student_ageView);
        // 课程余额
        TextView leftView = (TextView) vf.findView(itemView, R.id.item_student_noClassRemain);
        // 按钮部分
        final View btnLayout = vf.findView(itemView, R.id.item_student_btnLayout);
        // 已点评按钮
        View cmLayout = vf.findView(itemView, R.id.item_student_iscomment);
        // 体验课
        vf.findView(itemView, R.id.item_student_try);
        // 代请假
        vf.findView(itemView, R.id.item_student_alfBtn).setVisibility(View.GONE);
        // 点评按钮
        final TextView cmBtn = (TextView) vf.findView(itemView, R.id.item_student_commentBtn);
        btnLayout.setVisibility(View.GONE);
        // 加载头像
        ImageLoader2.loadImage(activity, avatarView, item.get("avatar").toString());
        // 加载姓名
        nickNameView.setText(item.get("name").toString());
        letterView.setVisibility(View.VISIBLE);
        letterView.setText(PhoneUtils.toPinyin(activity, item.get("name").toString().substring(0, 1)).substring(0, 1).toUpperCase());
        checkBox.setOnCheckedChangeListener(null);
        //查看简单个人信息
        avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StudentInfoActivity.start(activity, item.get("courseID").toString(), item.get("id").toString(), false);

            }
        });
        // 加载性别
        if (item.get("gender").toString().equals("male")) {
            genderView.setImageResource(R.drawable.icon_mail);
        } else {
            genderView.setImageResource(R.drawable.icon_femail);
        }
        // 加载年龄
        ageView.setText(item.get("age").toString());

        // 设置请假状态
        if (Boolean.parseBoolean(item.get("isAskForLeave").toString())) {
            // Leave is only displayed here; this variant has no button to change it.
            isAFL.setVisibility(View.VISIBLE);
            isAFL.setText("已请假");
        } else {
            isAFL.setVisibility(View.GONE);
        }

        if (!Boolean.parseBoolean(item.get("isComment").toString())) {
            cmLayout.setVisibility(View.GONE);
            cmBtn.setText("点评");
            cmBtn.setEnabled(true);

            cmBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    CommentStuActivity.start(activity, item.get("id").toString(), item.get("courseID").toString());
                }
            });

        } else {
            cmLayout.setVisibility(View.VISIBLE);
            cmBtn.setText("已点评");
            cmBtn.setEnabled(false);
        }

        // Absence cannot be set from the compact row.
        escapeBtn.setVisibility(View.GONE);

        // As in the full row, this listener is live before the restore below, so binding a
        // signed-in student sets their "select" to true.
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.put("select", isChecked);
            }
        });

        checkBoxlayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        if (Boolean.parseBoolean(item.get("isSign").toString())) {
            attendancedStatusView.setVisibility(View.VISIBLE);
            attendancedStatusView.setText("已签到");
            checkBox.setChecked(true);
        } else {
            attendancedStatusView.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            if (Boolean.parseBoolean(item.get("select").toString())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        //课程余额不足时标红
        if (!item.get("left").toString().trim().equals("剩余0次") && !item.get("left").toString().trim().contains("-")) {
            // Same red rule as the full row: exactly 剩余0次, or any text containing "-".
            leftView.setTextColor(Color.BLACK);
        } else {
            leftView.setTextColor(Color.RED);
        }
        leftView.setText(item.get("left").toString());
        leftView.setVisibility(View.VISIBLE);

        //要设置成true才会出现按钮
        final boolean isOpen = (Boolean) item.get("isOpen");
        if (isOpen) {
            btnLayout.setVisibility(View.VISIBLE);
        } else {
            btnLayout.setVisibility(View.GONE);
        }

        foldView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                item.put("isOpen", !(Boolean) item.get("isOpen"));
                btnLayout.setVisibility((btnLayout.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);

            }
        });

        return itemView;
    }

    /**
     * 集体课分组item
     */
    private static View buildClubGradeGroupItem(Activity activity, View itemView, List<Map<String, Object>> listData, final int pos, boolean isExpand) {
        // Group header for collective classes. The recycled view is ignored and a new
        // item_club_grade_group is inflated on every call. No field can leak from another row, at
        // the cost of one inflation per bind.
        LayoutInflater inflater = activity.getLayoutInflater();
        itemView = inflater.inflate(R.layout.item_club_grade_group, null);

        Map<String, Object> item = listData.get(pos);
        ViewFinder vf = ViewFinderFactory.create(itemView);
        // 俱乐部名称
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_club_grade_group_nameView);
        // 授课时
        TextView teachTime = (TextView) vf.findView(itemView, R.id.item_club_grade_group_teachTimeView);
        // 标志
        ImageView avatarView = (ImageView) vf.findView(itemView, R.id.item_club_grade_group_logoView);
        ImageLoader2.loadImage(activity, avatarView, item.get("logo").toString());
        nameView.setText(item.get("name").toString());

        ImageView dividerView = (ImageView) vf.findView(itemView, R.id.item_club_grade_group_divider);
        // "classes" is expected to be a List. If it is missing or of another type, the exception
        // is printed and the count stays 0, which keeps the divider visible.
        int childCount = 0;
        try {
            childCount = ((List<Map<String, Object>>) listData.get(pos).get("classes")).size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 授课时
        if (!StringUtils.isEmpty(item.get("teachTime").toString())) {
            // The taught-hours line appears only when StringUtils.isEmpty finds "teachTime"
            // non-empty; for example "12" shows 已授课时：12. toString is called first, so a missing
            // key throws NullPointerException.
            teachTime.setText("已授课时：" + item.get("teachTime").toString());
            teachTime.setVisibility(View.VISIBLE);
        } else {
            teachTime.setVisibility(View.GONE);
        }

        // The header divider is hidden only when the group is expanded and has at least one class,
        // letting the children's own divider end the block. Collapsed groups and expanded empty
        // groups keep it.
        if (isExpand && (childCount != 0)) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }

        return itemView;
    }

    /**
     * 一对一分组item
     */
    private static View buildOtoGradeGroupItem(Activity activity, View itemView, List<Map<String, Object>> listData, final int pos, boolean isExpand) {
        // Returns the freshly inflated one-to-one group layout as is; no row data is bound into
        // it.
        LayoutInflater inflater = activity.getLayoutInflater();
        itemView = inflater.inflate(R.layout.item_oto_grade_group, null);

        return itemView;
    }

    /**
     * 集体小班部分item
     */
    private static View buildClubGradeChildItem(final Activity activity, View itemView, final List<Map<String, Object>> listData, final int pos, boolean isLastChild) {
        // Child row under a club group. isLastChild shows the divider so the last class closes its
        // group; all other children hide it.
        LayoutInflater inflater = activity.getLayoutInflater();
        itemView = inflater.inflate(R.layout.item_club_grade_child, null);

        ViewFinder vf = ViewFinderFactory.create(itemView);
        // 分割线
        View dividerView = vf.findView(itemView, R.id.item_club_grade_child_dividerView);
        // 班级名称
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_club_grade_child_nameView);
        // 班级描述
        TextView descView = (TextView) vf.findView(itemView, R.id.item_club_grade_child_descView);

        nameView.setText(listData.get(pos).get("name").toString());
        // The description is formatted from the "coaches" and "students" values with toString, so
        // any value type works, but a missing key throws NullPointerException.
        descView.setText(String.format("教练　%s | 学员　%s", listData.get(pos).get("coaches").toString(), listData.get(pos).get("students").toString()));

        if (isLastChild) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
        // role, id and name are read at bind time, so a non-numeric "role" throws
        // NumberFormatException while the row is being built, not when it is tapped. Role 1 opens
        // GradeDetailForStudentActivity with gradeID and gradeName. Any other role opens
        // GradeGuysActivity with id, name and role.
        final int role = Integer.parseInt(listData.get(pos).get("role").toString());
        final String gradeId = listData.get(pos).get("id").toString();
        final String gradeName = listData.get(pos).get("name").toString();
        itemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (role == 1) {
                    Intent intent = new Intent(activity, GradeDetailForStudentActivity.class);
                    intent.putExtra("gradeID", gradeId);
                    intent.putExtra("gradeName", gradeName);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, GradeGuysActivity.class);
                    intent.putExtra("id", gradeId);
                    intent.putExtra("name", gradeName);
                    intent.putExtra("role", role);
                    ActivityNavigator.navigate(activity, intent);
                }
            }
        });
        return itemView;
    }

    /**
     * 短信通知班级页面班级item
     */
    private static View buildSmsGradeItem(final Activity activity, View itemView, final List<Map<String, Object>> listData, final int pos, boolean isLastChild) {
        // SMS grade row: like the club child row, but with a checkbox. The box is only set from
        // "select" here; this method attaches no listener to it, so taps are not written to the
        // map by this code.
        LayoutInflater inflater = activity.getLayoutInflater();
        itemView = inflater.inflate(R.layout.item_sms_grade, null);

        ViewFinder vf = ViewFinderFactory.create(itemView);
        // 分割线
        View dividerView = vf.findView(itemView, R.id.item_sms_grade_divider);
        // 班级名称
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_sms_grade_name);
        // 班级描述
        TextView descView = (TextView) vf.findView(itemView, R.id.item_sms_grade_desc);
        final CheckBox checkbox = (CheckBox) vf.findView(itemView, R.id.item_sms_grade_checkbox);

        // "select" must be a Boolean object. A String throws ClassCastException, and a missing key
        // throws NullPointerException when unboxed.
        checkbox.setChecked((Boolean) listData.get(pos).get("select"));

        nameView.setText(listData.get(pos).get("name").toString());
        descView.setText(String.format("教练　%s | 学员　%s", listData.get(pos).get("coaches").toString(), listData.get(pos).get("students").toString()));

        if (isLastChild) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }

        return itemView;
    }

    /**
     * 一对一小班item
     */
    private static View buildOtoGradeChildItem(final Activity activity, View itemView, final List<Map<String, Object>> listData, final int pos) {
        // One-to-one child row: a student with avatar, gender, age, remaining classes or expiry
        // date, and a call button.
        LayoutInflater inflater = activity.getLayoutInflater();
        itemView = inflater.inflate(R.layout.item_oto_grade_child, null);

        ViewFinder vf = ViewFinderFactory.create(itemView);
        // 学员头像
        ImageView avatarView = (ImageView) vf.findView(itemView, R.id.item_oto_grade_child_avatarView);
        // 学员名称
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_oto_grade_child_nameView);
        // 学员性别
        ImageView genderView = (ImageView) vf.findView(itemView, R.id.item_oto_grade_child_genderView);
        // 年龄
        TextView ageView = (TextView) vf.findView(itemView, R.id.item_oto_grade_child_ageView);
        // 剩余课时
        TextView leftTimeView = (TextView) vf.findView(itemView, R.id.item_oto_grade_child_leftTimeView);
        // 电话
        TextView phoneView = (TextView) vf.findView(itemView, R.id.item_oto_grade_child_phoneView);
        View callLayout = vf.findView(itemView, R.id.item_oto_grade_child_callLayout);

        final Map<String, Object> item = listData.get(pos);
        ImageLoader2.loadImage(activity, avatarView, item.get("avatar").toString());
        nameView.setText(item.get("name").toString());
        if (item.get("gender").toString().equals("male")) {
            genderView.setImageResource(R.drawable.icon_mail);
        } else {
            genderView.setImageResource(R.drawable.icon_femail);
        }
        ageView.setText(item.get("age").toString() + "岁");
        // An empty "left" switches the field to the expiry date: "expireAt" is parsed as a long
        // and formatted by DateUtils.formatDate. The parse is not guarded, so a non-numeric
        // expireAt fails the whole bind.
        if (StringUtils.isEmpty(item.get("left").toString())) {// 没有剩余课时则显示到期时间
            leftTimeView.setText("到期时间:" + DateUtils.formatDate(Long.parseLong(item.get("expireAt").toString())));
        } else {
            leftTimeView.setText("剩余课时:" + item.get("left").toString());
        }
        phoneView.setText(item.get("phone").toString());
        callLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The phone is read from the map at tap time and dialled through DialerUtils; this
                // row does not check it for emptiness first.
                DialerUtils.dial(activity, item.get("phone").toString());
            }
        });
        avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the avatar goes to ClassDetailNavigator with the row's "id", its
                // "classID" and a false flag.
                ClassDetailNavigator.navigate(activity, item.get("id").toString(), item.get("classID").toString(), false);
            }
        });
        return itemView;
    }

    /**
     * 班级成员item
     */
    private static View buildGradeGuyItem(final Activity activity, View itemView, final List<Map<String, Object>> listData, final int pos) {
        // Class member row for both students and coaches, told apart by "role". Role 1 gets the
        // medal and student navigation; other roles go to the coach page.
        LayoutInflater inflater = activity.getLayoutInflater();
        itemView = inflater.inflate(R.layout.item_grade_guy, null);

        ViewFinder vf = ViewFinderFactory.create(itemView);
        // 学员头像
        ImageView avatarView = (ImageView) vf.findView(itemView, R.id.item_grade_guy_avatarView);
        // 学员名称
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_grade_guy_nameView);
        // 学员性别
        ImageView genderView = (ImageView) vf.findView(itemView, R.id.item_grade_guy_genderView);
        // 年龄
        TextView ageView = (TextView) vf.findView(itemView, R.id.item_grade_guy_ageView);
        // 剩余课时
        TextView leftTimeView = (TextView) vf.findView(itemView, R.id.item_grade_guy_leftTimeView);
        // 电话
        TextView phoneView = (TextView) vf.findView(itemView, R.id.item_grade_guy_phoneView);
        View callLayout = vf.findView(itemView, R.id.item_grade_guy_callLayout);
        // 体验课程
        View tryView = vf.findView(itemView, R.id.item_grade_guy_try);

        // 徽章信息
        ImageView medalViiew = (ImageView) vf.findView(itemView, R.id.item_grade_guy_medalView);
        TextView medalName = (TextView) vf.findView(itemView, R.id.item_grade_guy_medalName);

        final Map<String, Object> item = listData.get(pos);
        // 如果是体验课
        if (Boolean.parseBoolean(item.get("try").toString())) {
            // The trial marker follows "try"; with parseBoolean, only "true" in any letter case
            // shows it.
            tryView.setVisibility(View.VISIBLE);
        } else {
            tryView.setVisibility(View.GONE);
        }

        // 显示奖章
        if (!item.get("label").equals("") && Integer.parseInt(item.get("role").toString()) == 1) {
            // The medal shows only when "label" is non-empty and role parses to 1. Role 2 with a
            // label, or role 1 with "", hides both medal views. "label" is compared with equals
            // directly, so a missing key throws NullPointerException.
            medalName.setText(item.get("label").toString());
            medalViiew.setVisibility(View.VISIBLE);
            medalName.setVisibility(View.VISIBLE);
        } else {
            medalName.setVisibility(View.GONE);
            medalViiew.setVisibility(View.GONE);
        }
        ImageLoader2.loadImage(activity, avatarView, item.get("avatar").toString());
        nameView.setText(item.get("name").toString());
        if (item.get("gender").toString().equals("male")) {
            genderView.setImageResource(R.drawable.icon_mail);
        } else {
            genderView.setImageResource(R.drawable.icon_femail);
        }
        ageView.setText(item.get("age").toString() + "岁");
        // Unlike the one-to-one row, this block is guarded. A bad "expireAt" prints the exception
        // and leaves the field with the freshly inflated layout's own text.
        try {
            if (StringUtils.isEmpty(item.get("left").toString())) {// 没有剩余课时则显示到期时间
                leftTimeView.setText("到期时间:" + DateUtils.formatDate(Long.parseLong(item.get("expireAt").toString())));
            } else {
                leftTimeView.setText("剩余课时:" + item.get("left").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        phoneView.setText(item.get("phone").toString());
        callLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dials only when the phone text is non-empty.
                if (!StringUtils.isEmpty(item.get("phone").toString()) && !StringUtils.isEmpty(item.get("phone").toString())) {
                    DialerUtils.dial(activity, item.get("phone").toString());
                }
            }
        });
        avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Here "role" is cast to Integer at tap time, whereas the medal check above
                // accepts any value whose toString parses. A role stored as the String "1"
                // therefore binds fine but throws ClassCastException when the avatar is tapped.
                // Role 1 opens the class detail by "uid"; other roles open the coach page by
                // "uid".
                if (((Integer) item.get("role")).intValue() == 1) {
                    ClassDetailNavigator.navigate(activity, item.get("uid").toString(), item.get("classID").toString(), false);
                } else {
                    CoachNavigator.navigate(activity, item.get("uid").toString());
                }
            }
        });
        return itemView;
    }

    /**
     * Course-summary row: name, text, a share button, and a grid of images and videos whose layout
     * is chosen by the total media count.
     */
    private static View buildSummaryItem(final Activity activity, View itemView, List<Map<String, Object>> listData, final int pos) {
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_summary, null);
        }
        ViewFinder vf = ViewFinderFactory.create(itemView);
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_summary_nameView);
        ImageButton shareBtn = (ImageButton) vf.findView(itemView, R.id.item_summary_shareBtn);
        TextView infoView = (TextView) vf.findView(itemView, R.id.item_summary_infoView);
        LinearLayout mediaLayout = (LinearLayout) vf.findView(itemView, R.id.item_summary_mediaLayout);
        // The recycled view may still hold the previous summary's grid, so it is emptied before
        // the new grid is added at the end.
        mediaLayout.removeAllViews();

        final Map<String, Object> item = listData.get(pos);
        nameView.setText(item.get("name").toString());
        infoView.setText(item.get("message").toString());
        // "imgs" and "videos" must both be non-null lists, even when empty, because their sizes
        // are summed.
        final List<Map<String, Object>> imgs = (List<Map<String, Object>>) item.get("imgs");
        final List<Map<String, Object>> videos = (List<Map<String, Object>>) item.get("videos");
        final int imgAndVideoNum = imgs.size() + videos.size();
        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is 课程总结： followed by the name, a dash and the message, plus a
                // summary page link carrying this row's courseID. The activity is cast to
                // BaseActivity for its content view, so tapping share in any other activity throws
                // ClassCastException.
                String sharedText = "课程总结：" + item.get("name").toString() + "-" + item.get("message").toString();
                ShareUtils.share(activity, sharedText,
                        String.format("http://www.coachclub.example/touch/class_summary.php?courseID=%s", item.get("courseID").toString()),
                        ((BaseActivity) activity).getContentView());
            }
        });

        // 根据媒体数量选用对应的布局
        int resId = ResourceHelper.getLayoutId(activity, String.format("item_summary_img_%d", imgAndVideoNum));
        // The grid layout is looked up by a name built from the count: 2 images and 1 video use
        // item_summary_img_3. A layout must exist for every count that can occur, including 0.
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(resId, null);

        // There is one image slot per media item, images first and then videos; play-icon slots
        // exist only for videos.
        final ImageView[] imgViews = new ImageView[imgAndVideoNum];
        ImageView[] iconViews = new ImageView[videos.size()];
        for (int i = 0; i < imgViews.length; i++) {
            // Slot ids follow item_summary_img_<count>_<index>, so three items use
            // item_summary_img_3_0 through item_summary_img_3_2.
            String idKey = String.format("item_summary_img_%d_%d", imgAndVideoNum, i);
            int id = ResourceHelper.getId(activity, idKey);
            imgViews[i] = (ImageView) layout.findViewById(id);

            // i is copied into a final local so each listener keeps its own index. The preview
            // opens at that page with both full lists, so its page order must also be images
            // first, then videos.
            final int pageIdx = i;
            imgViews[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    Intent intent = new Intent(activity, MediaShowActvity.class);

                    intent.putExtra("page", pageIdx);
                    intent.putExtra("img", (Serializable) imgs);
                    intent.putExtra("video", (Serializable) videos);

                    ActivityNavigator.navigate(activity, intent);
                }
            });
        }

        for (int i = 0; i < iconViews.length; i++) {
            // Play-icon ids are offset by the image count so they line up with the video slots.
            // With 2 images and 1 video, the single icon is item_summary_icon_3_2, over slot 2.
            String idKey = String.format("item_summary_icon_%d_%d", imgAndVideoNum, imgs.size() + i);
            int id = ResourceHelper.getId(activity, idKey);
            iconViews[i] = (ImageView) layout.findViewById(id);
        }

        // Images fill slots 0 to imgs.size()-1 from each entry's "original" URL.
        for (int i = 0; i < imgs.size(); i++) {
            String imgUrl = imgs.get(i).get("original").toString();
            ImageLoader2.loadImage(activity, imgViews[i], imgUrl);
        }
        for (int i = 0; i < videos.size(); i++) {
            String videoUrl = videos.get(i).get("video").toString();
            String videoThumbnailUrl = MediaPathUtils.getVideoThumbnailUrl(videoUrl);
            System.out.println("课后总结的视频缩略图地址：" + videoThumbnailUrl);
            // Videos fill the remaining slots with a thumbnail URL that MediaPathUtils derives
            // from the video URL, and their play icons are made visible. The thumbnail URL is also
            // printed to standard output.
            ImageLoader2.loadImage(activity, imgViews[imgs.size() + i], videoThumbnailUrl);

            iconViews[i].setVisibility(View.VISIBLE);
        }
        // The grid spans the row's width (FILL_PARENT, the same value as MATCH_PARENT) and wraps
        // its height.
        mediaLayout.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return itemView;
    }

    private static View buildActiveItem(final Activity activity, View itemView, final int activeItemType, final List<Map<String, Object>> listData, final int pos,
            ImageScrollListener scrollListener, final Object listAdapter) {
        // A new view is inflated only when none is recycled: activeItemType 2 gives the media
        // layout and 1 the text-only layout. A recycled view is assumed to be the right variant,
        // so the adapter must recycle separately per activeItemType. Any other value with a null
        // view leaves itemView null.
        if (itemView == null) {
            // 带图片/视频的布局
            if (activeItemType == 2) {
                LayoutInflater inflater = activity.getLayoutInflater();
                itemView = inflater.inflate(R.layout.item_active_imgs, null);
            }

            // 纯文字布局
            if (activeItemType == 1) {
                LayoutInflater inflater = activity.getLayoutInflater();
                itemView = inflater.inflate(R.layout.item_active, null);
            }
        }

        ViewFinder vf = ViewFinderFactory.create(itemView);
        TextView messsageView = (TextView) vf.findView(itemView, R.id.item_active_infoView);
        TextView classNameView = (TextView) vf.findView(itemView, R.id.item_active_classNameView);
        TextView timeView = (TextView) vf.findView(itemView, R.id.item_active_timeView);
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_active_nickNameView);
        ImageView avatarView = (ImageView) vf.findView(itemView, R.id.item_active_avatarView);
        final TextView likeNumView = (TextView) vf.findView(itemView, R.id.item_active_likeNumView);
        final ImageView likeIcon = (ImageView) vf.findView(itemView, R.id.item_active_likeIconView);
        final View likeBtn = vf.findView(itemView, R.id.item_active_likeBtn);
        final Button delBtn = (Button) vf.findView(itemView, R.id.item_active_delBtn);
        TextView commentNumView = (TextView) vf.findView(itemView, R.id.item_active_commentNumView);
        final View commentBtn = vf.findView(itemView, R.id.item_active_commentBtn);
        final View shareBtn = vf.findView(itemView, R.id.item_active_shareLayout);
        View mediaLayout = vf.findView(itemView, R.id.item_active_mediaLayout);
        View pointsLayout = vf.findView(itemView, R.id.item_active_pointsLayout);
        View pointsLine = vf.findView(itemView, R.id.item_active_pointsLine);
        ImageView pointsView = (ImageView) vf.findView(itemView, R.id.item_active_pointsView);
        TextView pointsNumView = (TextView) vf.findView(itemView, R.id.item_active_pointsNumView);

        final Map<String, Object> item = listData.get(pos);
        nameView.setText(item.get("name").toString());
        ImageLoader2.loadImage(activity, avatarView, item.get("avatar").toString());
        classNameView.setText(item.get("className").toString());
        messsageView.setText(item.get("message").toString());
        // "time" is parsed as a long timestamp and formatted by DateUtils.formatDateTime; a
        // non-numeric value throws.
        timeView.setText(DateUtils.formatDateTime(Long.parseLong(item.get("time").toString())));
        likeNumView.setText(item.get("like").toString());
        commentNumView.setText(item.get("comments").toString());
        // 学员发的帖子显示积分
        if (item.get("is_students").equals("1")) {
            // Points appear only for posts whose "is_students" equals the String "1"; an Integer 1
            // does not match. Points of "0" show the word 积分 (points) with the plain icon; any
            // other value shows the number with the highlighted icon. Tapping shows the value in a
            // toast.
            pointsLayout.setVisibility(View.VISIBLE);
            pointsLine.setVisibility(View.VISIBLE);
            if (item.get("points").equals("0")) {
                pointsNumView.setText("积分");
                pointsView.setImageResource(R.drawable.icon_points);
            } else {
                pointsNumView.setText(item.get("points").toString());
                pointsView.setImageResource(R.drawable.icon_points_hl);
            }
            pointsLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(activity, item.get("points").toString());
                }
            });
        } else {
            pointsLayout.setVisibility(View.GONE);
            pointsLine.setVisibility(View.GONE);
        }
        // itemView is a reassigned parameter, so a final copy is taken for the share listener
        // below to reach the root view.
        final View rootItemView = itemView;
        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is the trimmed message cut to 60 characters by truncateText,
                // plus a link built from the post "id".
                ShareUtils.share(activity, truncateText(item.get("message").toString().trim(), 60),
                        String.format("http://www.coachclub.example/touch/viewthread.php?tid=%s", item.get("id").toString()), rootItemView.getRootView());
            }
        });
        delBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Deleting asks for confirmation first; the request is sent from the dialog's
                // listener.
                ConfirmDialogUtils.show(activity, "删除帖子？", new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        HttpTask delPostTask = new HttpTask(activity, new HttpCallback() {
                            @Override
                            public void onResult(String json, String jobTag) {

                                // A null response counts as a network failure and shows the
                                // failure toast. A parsed code of 1 removes the row; any other
                                // code leaves the list as is, with no toast. Integer.parseInt
                                // means a non-numeric code throws inside the callback.
                                if (json == null) {
                                    onFailure();
                                    return;
                                }

                                JSONObject jobj = JsonUtils.parse(json);
                                String code = JsonUtils.getCode(jobj);
                                if (Integer.parseInt(code) == 1) {
                                    onSuccess();
                                }
                            }

                            private void onSuccess() {
                                Toast.makeText(activity, "删除帖子成功", Toast.LENGTH_SHORT).show();
                                // The position captured at bind time is removed from the shared
                                // list. The adapter is then refreshed if it is a BaseAdapter;
                                // other adapter kinds are not notified.
                                listData.remove(pos);
                                if (listAdapter != null && listAdapter instanceof BaseAdapter) {
                                    ((BaseAdapter) listAdapter).notifyDataSetChanged();
                                }
                            }

                            private void onFailure() {
                                Toast.makeText(activity, "删除帖子失败", Toast.LENGTH_SHORT).show();
                            }
                        }, true, true, null, R.string.post_del, false, false);

                        // RequestBuilder.build pairs the keys and values arrays by index, so both
                        // must keep the same length and order: os "1", device id, user id and post
                        // id.
                        delPostTask.execute(new Map[] { RequestBuilder.build(activity, "http://www.coachclub.example/clientapi/delPost.php", new String[] { "os", "deviceID", "uid", "postID" },
                                new String[] { "1", DeviceUtils.getDeviceId(activity), UserUtils.getUid(activity), item.get("id").toString() }) });

                    }
                }, null);
            }
        });

        if (Boolean.parseBoolean(item.get("isClassShow").toString())) {
            classNameView.setVisibility(View.VISIBLE);
        } else {
            classNameView.setVisibility(View.GONE);
        }
        if (Boolean.parseBoolean(item.get("isDelShow").toString())) {
            delBtn.setVisibility(View.VISIBLE);
        } else {
            delBtn.setVisibility(View.GONE);
        }

        // A liked post shows the orange count and icon and has no like listener, so it cannot be
        // liked again from this row. Otherwise the gray state is shown, and a tap sends a request
        // carrying the post id.
        if (Boolean.parseBoolean(item.get("isLike").toString())) {
            likeNumView.setTextColor(ColorUtils.getColor(activity, R.color.orange));
            likeIcon.setImageResource(R.drawable.icon_liked);
            likeBtn.setOnClickListener(null);
        } else {
            likeNumView.setTextColor(ColorUtils.getColor(activity, R.color.darkest_gray));
            likeIcon.setImageResource(R.drawable.icon_like);
            likeBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    HttpTask addLikeTask = new HttpTask(activity, new HttpCallback() {
                        @Override
                        public void onResult(String json, String jobTag) {

                            if (json == null) {
                                return;
                            }

                            JSONObject jobj = JsonUtils.parse(json);
                            String code = JsonUtils.getCode(jobj);
                            // Here the code is compared as a String, and a null response is
                            // ignored without feedback.
                            if (code.equals("1")) {
                                onSuccess();
                            }
                        }

                        private void onSuccess() {
                            item.put("isLike", true);
                            // "like" is read through toString, so it may be a String or a number,
                            // and it is stored back as an Integer: "7" becomes 8. isLike is set
                            // too, so the next bind shows the liked state without a listener.
                            item.put("like", Integer.parseInt(item.get("like").toString()) + 1);
                            likeNumView.setText(item.get("like").toString());
                            likeNumView.setTextColor(ColorUtils.getColor(activity, R.color.orange));
                            likeIcon.setImageResource(R.drawable.icon_liked);
                        }
                    }, true, false, null, -1, false, false);

                    addLikeTask.execute(new Map[] { RequestBuilder.build(activity, "http://www.coachclub.example/clientapi/sendPostComment.php",
                            new String[] { "os", "deviceID", "uid", "postID" },
                            new String[] { "1", DeviceUtils.getDeviceId(activity), UserUtils.getUid(activity), item.get("id").toString() }) });
                }
            });
        }

        commentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the post details with comments shown. The row map itself is passed as a
                // Serializable extra, so it must be a serializable Map implementation such as
                // HashMap holding serializable values. "open" must be present, or toString throws.
                boolean isCommentShow = true;

                Intent intent = new Intent(activity, PostDetailsActivity.class);
                intent.putExtra("isCommentShow", isCommentShow);
                intent.putExtra("post", (Serializable) item);
                intent.putExtra("visibility", item.get("open").toString());

                ActivityNavigator.navigate(activity, intent);
            }
        });

        // As in the summary row, "imgs" and "videos" must be non-null lists.
        final List<Map<String, Object>> imgs = (List<Map<String, Object>>) item.get("imgs");
        final List<Map<String, Object>> videos = (List<Map<String, Object>>) item.get("videos");
        final int imgAndVideoNum = imgs.size() + videos.size();
        final int imgsNum = imgs.size();
        // The media layout holds a fixed set of slots: one for a single item, otherwise nine, with
        // ids item_summary_img_0..8 and item_summary_icon_0..8. With 3 images and 1 video, slots
        // 0–3 are shown, slots 4–8 hidden, and slot 3 gets the play icon. Items beyond the ninth
        // get no slot in the row but still reach the preview lists.
        int viewNum = 9;
        if (imgAndVideoNum <= 1) {
            viewNum = 1;
        }
        if (imgAndVideoNum > 0) {
            mediaLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < viewNum; i++) {
                // Slot ids are looked up by name on every bind, through the same ViewFinder as the
                // fixed ids above.
                final ImageView imgView = (ImageView) vf.findView(itemView, ResourceHelper.getId(activity, String.format("item_summary_img_%d", i)));
                final ImageView iconView = (ImageView) vf.findView(itemView, ResourceHelper.getId(activity, String.format("item_summary_icon_%d", i)));
                if (i < imgAndVideoNum) {
                    final int pageIdx = i;
                    imgView.setVisibility(View.VISIBLE);
                    // A gray placeholder is set first so a recycled slot does not keep showing the
                    // previous post's picture while loading is skipped or still pending.
                    imgView.setImageResource(R.color.gray);
                    imgView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(activity, MediaShowActvity.class);
                            intent.putExtra("page", pageIdx);
                            intent.putExtra("img", (Serializable) imgs);
                            intent.putExtra("video", (Serializable) videos);
                            ActivityNavigator.navigate(activity, intent);
                        }
                    });

                    if (i < imgsNum) {// 如果是图片
                        // Loads are skipped while scrollListener reports scrolling, leaving the
                        // placeholder until the row is bound again. scrollListener must therefore
                        // be non-null whenever a post has media.
                        if (!scrollListener.isScrolling()) {
                            ImageLoader2.loadImage(activity, imgView, imgs.get(i).get("original").toString());
                        }
                    } else {// 如果是视频
                        if (!scrollListener.isScrolling()) {
                            // A slot past the images maps to video i - imgsNum; with 3 images,
                            // slot 3 is video 0.
                            String videoUrl = videos.get(i - imgsNum).get("video").toString();
                            String videoThumbnailUrl = MediaPathUtils.getVideoThumbnailUrl(videoUrl);
                            ImageLoader2.loadImage(activity, imgView, videoThumbnailUrl);
                        }
                    }
                } else {
                    imgView.setVisibility(View.GONE);
                }
                // Play icons mark video slots only; image slots and unused slots hide theirs.
                if (i < imgAndVideoNum && i >= imgsNum) {
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }
        } else {
            // Text-only posts hide the whole media area.
            mediaLayout.setVisibility(View.GONE);
        }

        return itemView;
    }

    /**
     * 如果content超过最大长度，截断并在文本后加"..."
     */
    private static String truncateText(String content, int maxLength) {
        // Cuts content to maxLength characters and appends "...". A 70-character message with
        // maxLength 60 becomes 63 characters, while a message of exactly 60 is returned unchanged.
        // Length counts UTF-16 code units, and null content throws NullPointerException.
        String text = content;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength) + "...";
        }
        return text;
    }

    /**
     * 回复帖子item
     */
    private static View buildPostCommentItem(Activity activity, View itemView, List<Map<String, Object>> listData, final int pos) {
        // Reply row under a post: name, avatar, formatted time and text. "time" must parse as a
        // long.
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_post_comment, null);
        }

        ViewFinder vf = ViewFinderFactory.create(itemView);
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_post_comment_nameView);
        TextView timeView = (TextView) vf.findView(itemView, R.id.item_post_comment_timeView);
        TextView messageView = (TextView) vf.findView(itemView, R.id.item_post_comment_commentView);
        ImageView avatarView = (ImageView) vf.findView(itemView, R.id.item_post_comment_avatarView);

        final Map<String, Object> item = listData.get(pos);
        nameView.setText(item.get("name").toString());
        ImageLoader2.loadImage(activity, avatarView, item.get("avatar").toString());
        timeView.setText(DateUtils.formatDateTime(Long.parseLong(item.get("time").toString())));
        messageView.setText(item.get("message").toString());
        return itemView;
    }

    /**
     * Notification row whose buttons depend on the integer "type". Types 2 and 6 with a receipt
     * get accept/reject buttons, type 3 gets a view-summary button, and type 4 gets club-invite
     * buttons. The extra is the BaseAdapter that is refreshed after a successful accept or reject.
     */
    private static View buildNotifyItem(final Activity activity, View itemView, List<Map<String, Object>> listData, final int pos, Object listAdapter) {
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_notify, null);
        }
        // The cast succeeds for null, but a successful accept or reject then throws
        // NullPointerException when notifying.
        final BaseAdapter notifyAdapter = (BaseAdapter) listAdapter;
        ViewFinder vf = ViewFinderFactory.create(itemView);
        TextView typeView = (TextView) vf.findView(itemView, R.id.item_notify_typeView);
        TextView timeView = (TextView) vf.findView(itemView, R.id.item_notify_timeView);
        TextView fromNameView = (TextView) vf.findView(itemView, R.id.item_notify_nameView);
        TextView fromCourseView = (TextView) vf.findView(itemView, R.id.item_notify_fromView);
        TextView contentView = (TextView) vf.findView(itemView, R.id.item_notify_contentView);
        ImageView signView = (ImageView) vf.findView(itemView, R.id.item_notify_signView);

        View btnLayout = vf.findView(itemView, R.id.item_notify_btnLayout);
        Button positiveBtn = (Button) vf.findView(itemView, R.id.item_notify_positiveBtn);
        Button negativeBtn = (Button) vf.findView(itemView, R.id.item_notify_negativeBtn);

        final Map<String, Object> item = listData.get(pos);
        int type = Integer.parseInt(item.get("type").toString());
        final boolean needReceipt = Boolean.parseBoolean(item.get("needReceipt").toString());

        // "type" indexes NotifyTypeNames.TYPE_NAMES directly, so it must be within that array's
        // bounds. The icon is the drawable named icon_notify_<type>, for example icon_notify_4.
        typeView.setText(NotifyTypeNames.TYPE_NAMES[type]);
        timeView.setText(DateUtils.formatDateTime(Long.parseLong(item.get("time").toString())));
        fromNameView.setText(item.get("from").toString());
        fromCourseView.setText(item.get("fromCourse").toString());
        contentView.setText(item.get("message").toString());

        int resId = ResourceHelper.getDrawableId(activity, String.format("icon_notify_%d", Integer.parseInt(item.get("type").toString())));
        signView.setImageResource(resId);
        final String notifyId = item.get("id").toString();

        // Both buttons are reset to the blue background because the handled states below switch
        // the negative button to gray. Without this reset, a recycled row would keep the gray
        // look.
        negativeBtn.setBackgroundResource(R.drawable.xml_blue_rect_with_roundcorner);
        positiveBtn.setBackgroundResource(R.drawable.xml_blue_rect_with_roundcorner);
        // The receipt flow applies to types 6 and 2, and only when "needReceipt" is true.
        // Otherwise the button strip is hidden, although the type 3 and type 4 blocks below may
        // show it again.
        if ((type == 6 && needReceipt) || (type == 2 && needReceipt)) {// 需要回执的邀请类通知
            boolean isHandle = Boolean.parseBoolean(item.get("isHandled").toString());
            btnLayout.setVisibility(View.VISIBLE);

            // A handled invitation shows only the negative button, in gray, as a status label
            // reading 已接受 (accepted) or 已拒绝 (declined). Both listeners are removed, so tapping it
            // does nothing.
            if (isHandle) {
                boolean isAccept = Boolean.parseBoolean(item.get("isAccept").toString());
                positiveBtn.setVisibility(View.GONE);
                negativeBtn.setVisibility(View.VISIBLE);
                negativeBtn.setText(isAccept ? "已接受" : "已拒绝");
                negativeBtn.setBackgroundResource(R.drawable.xml_darkgray_rect_with_round_corner);
                negativeBtn.setOnClickListener(null);
                positiveBtn.setOnClickListener(null);
            } else {
                positiveBtn.setVisibility(View.VISIBLE);
                negativeBtn.setVisibility(View.VISIBLE);
                positiveBtn.setText("接受");
                negativeBtn.setText("拒绝");
                positiveBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // All invite actions share this callback shape. Null JSON shows a
                        // network-failure toast, code "1" calls onSuccess, and any other code
                        // shows the server's message from JsonUtils.getMessage.
                        HttpCallback httpCallback = new HttpCallback() {
                            @Override
                            public void onResult(String json, String jobTag) {
                                if (json == null) {
                                    showError("由于网络原因，请求失败");
                                } else {
                                    JSONObject jobj = JsonUtils.parse(json);
                                    if (JsonUtils.getCode(jobj).equals("1")) {
                                        onSuccess();
                                    } else {
                                        showError(JsonUtils.getMessage(jobj));
                                    }
                                }
                            }

                            private void showError(String msg) {
                                ToastUtils.show(activity, msg);
                            }

                            private void onSuccess() {
                                // The flags are stored as Strings here, which works because reads
                                // go through toString and parseBoolean. Refreshing the adapter
                                // rebinds the row into its handled state.
                                item.put("isHandled", "true");
                                item.put("isAccept", "true");
                                notifyAdapter.notifyDataSetChanged();
                            }
                        };
                        int requestMsgId = R.string.my_app_name;
                        HttpTask inviteTask = new HttpTask(activity, httpCallback, true, true, null, requestMsgId, false, false);
                        String url = "http://www.coachclub.example/clientapi/handleNotifyInvite.php";
                        // action "1" accepts; the reject handler below sends "2" with the same
                        // keys. notifyId was read at bind time.
                        Map params = RequestBuilder.build(activity, url, new String[] { "os", "deviceID", "uid", "notifyID", "action" },
                                new String[] { "1", DeviceUtils.getDeviceId(activity), UserUtils.getUid(activity), notifyId, "1" });
                        inviteTask.execute(new Map[] { params });
                    }
                });
                negativeBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        HttpCallback httpCallback = new HttpCallback() {
                            @Override
                            public void onResult(String json, String jobTag) {
                                if (json == null) {
                                    showError("由于网络原因，请求失败");
                                } else {
                                    JSONObject jobj = JsonUtils.parse(json);
                                    if (JsonUtils.getCode(jobj).equals("1")) {
                                        onSuccess();
                                    } else {
                                        showError(JsonUtils.getMessage(jobj));
                                    }
                                }
                            }

                            private void showError(String msg) {
                                ToastUtils.show(activity, msg);
                            }

                            // Declining also shows a toast and records isAccept as "false", so the
                            // rebound row reads 已拒绝.
                            private void onSuccess() {
                                ToastUtils.show(activity, "拒绝邀请");
                                item.put("isHandled", "true");
                                item.put("isAccept", "false");
                                notifyAdapter.notifyDataSetChanged();
                            }
                        };
                        int requestMsgId = R.string.my_app_name;
                        HttpTask inviteTask = new HttpTask(activity, httpCallback, true, true, null, requestMsgId, false, false);
                        String url = "http://www.coachclub.example/clientapi/handleNotifyInvite.php";
                        Map params = RequestBuilder.build(activity, url, new String[] { "os", "deviceID", "uid", "notifyID", "action" },
                                new String[] { "1", DeviceUtils.getDeviceId(activity), UserUtils.getUid(activity), notifyId, "2" });
                        inviteTask.execute(new Map[] { params });
                    }
                });
            }

        } else {
            btnLayout.setVisibility(View.GONE);
        }

        // Type 3 runs after the receipt block, which hid the strip because type 3 is neither 2 nor
        // 6. Here the strip and the positive button come back as 查看总结 (view summary), which opens
        // MyClassDetailActivity for the row's courseID with summary=true.
        if (type == 3) {// 总结
            btnLayout.setVisibility(View.VISIBLE);
            positiveBtn.setVisibility(View.VISIBLE);
            negativeBtn.setVisibility(View.GONE);
            positiveBtn.setText("查看总结");

            positiveBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(activity, MyClassDetailActivity.class);
                    intent.putExtra("id", item.get("courseID").toString());
                    intent.putExtra("summary", true);
                    ActivityNavigator.navigate(activity, intent);
                }
            });
        }

        if (type == 4) {// 邀请加入俱乐部
            // Club invitation. Every field read is inside the try, so a missing clubID,
            // requestCode or isInviteHandle throws NullPointerException, which is printed. The
            // strip is then hidden instead of failing the bind.
            try {
                final String clubId = item.get("clubID").toString();
                final String requestCode = item.get("requestCode").toString();
                final boolean isInviteHandle = Boolean.parseBoolean(item.get("isInviteHandle").toString());
                final OnClickListener acceptListener;
                btnLayout.setVisibility(View.VISIBLE);
                // Handled invites reuse the gray negative button as a status label.
                // "isInviteAccept" picks 已接受邀请 (invite accepted) or 已拒绝邀请 (invite declined).
                if (isInviteHandle) {
                    positiveBtn.setVisibility(View.GONE);
                    negativeBtn.setBackgroundResource(R.drawable.xml_darkgray_rect_with_round_corner);
                    negativeBtn.setVisibility(View.VISIBLE);
                    negativeBtn.setOnClickListener(null);
                    boolean isAccept = Boolean.parseBoolean(item.get("isInviteAccept").toString());
                    if (isAccept) {
                        negativeBtn.setText("已接受邀请");
                    } else {
                        negativeBtn.setText("已拒绝邀请");
                    }
                } else {
                    positiveBtn.setVisibility(View.VISIBLE);
                    negativeBtn.setVisibility(View.VISIBLE);
                    positiveBtn.setText("接受邀请");
                    negativeBtn.setText("拒绝邀请");
                    // Accept and decline post to the same invite endpoint with action "1" or "2",
                    // plus requestCode, clubID and the notification id. On success they store
                    // Boolean flags and refresh the adapter, so the row becomes its handled state.
                    acceptListener = new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            HttpCallback httpCallback = new HttpCallback() {
                                @Override
                                public void onResult(String json, String jobTag) {
                                    if (json == null) {
                                        showError("由于网络原因，请求失败");
                                    } else {
                                        JSONObject jobj = JsonUtils.parse(json);
                                        if (JsonUtils.getCode(jobj).equals("1")) {
                                            onSuccess();
                                        } else {
                                            showError(JsonUtils.getMessage(jobj));
                                        }
                                    }
                                }

                                private void showError(String msg) {
                                    ToastUtils.show(activity, msg);
                                }

                                private void onSuccess() {
                                    // isInviteHandle and isInviteAccept are stored as Booleans,
                                    // unlike the String flags of the receipt flow; both forms read
                                    // back correctly through parseBoolean.
                                    item.put("isInviteHandle", true);
                                    item.put("isInviteAccept", true);
                                    notifyAdapter.notifyDataSetChanged();
                                }
                            };
                            int requestMsgId = R.string.my_app_name;
                            HttpTask inviteTask = new HttpTask(activity, httpCallback, true, true, null, requestMsgId, false, false);
                            String url = "http://www.coachclub.example/clientapi/acceptInvite.php";
                            Map params = RequestBuilder.build(activity, url, new String[] { "os", "deviceID", "uid", "requestCode", "clubID", "action", "notifyID" },
                                    new String[] { "1", DeviceUtils.getDeviceId(activity), UserUtils.getUid(activity), requestCode, clubId, "1", item.get("id").toString() });
                            inviteTask.execute(new Map[] { params });
                        }
                    };

                    positiveBtn.setOnClickListener(acceptListener);
                    negativeBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            HttpCallback httpCallback = new HttpCallback() {
                                @Override
                                public void onResult(String json, String jobTag) {
                                    if (json == null) {
                                        showError("由于网络原因，请求失败");
                                    } else {
                                        JSONObject jobj = JsonUtils.parse(json);
                                        if (JsonUtils.getCode(jobj).equals("1")) {
                                            onSuccess();
                                        } else {
                                            showError(JsonUtils.getMessage(jobj));
                                        }
                                    }
                                }

                                private void showError(String msg) {
                                    ToastUtils.show(activity, msg);
                                }

                                private void onSuccess() {
                                    item.put("isInviteHandle", true);
                                    item.put("isInviteAccept", false);
                                    notifyAdapter.notifyDataSetChanged();
                                }
                            };
                            int requestMsgId = R.string.my_app_name;
                            HttpTask inviteTask = new HttpTask(activity, httpCallback, true, true, null, requestMsgId, false, false);
                            String url = "http://www.coachclub.example/clientapi/acceptInvite.php";
                            Map params = RequestBuilder.build(activity, url, new String[] { "os", "deviceID", "uid", "requestCode", "clubID", "action", "notifyID" },
                                    new String[] { "1", DeviceUtils.getDeviceId(activity), UserUtils.getUid(activity), requestCode, clubId, "2", item.get("id").toString() });
                            inviteTask.execute(new Map[] { params });
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                btnLayout.setVisibility(View.GONE);
            }

        }
        return itemView;
    }

    /**
     * Sent-notification history row with four count slots built from the read, unread, reject and
     * accept lists.
     */
    private static View buildHistoryNotifyItem(Activity activity, View itemView, List<Map<String, Object>> listData, final int pos) {
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_history_notify, null);
        }

        ViewFinder vf = ViewFinderFactory.create(itemView);
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_history_notify_nameView);
        TextView timeView = (TextView) vf.findView(itemView, R.id.item_history_notify_timeView);
        TextView messageView = (TextView) vf.findView(itemView, R.id.item_history_notify_messageView);
        // Slots are found by name, item_history_notify_layout0..3 and
        // item_history_notify_txtView0..3, so the layout must declare all eight ids.
        LinearLayout[] layouts = new LinearLayout[4];
        for (int i = 0; i < layouts.length; i++) {
            String idKey = String.format("item_history_notify_layout%d", i);
            int resId = ResourceHelper.getId(activity, idKey);
            layouts[i] = (LinearLayout) vf.findView(itemView, resId);
        }
        TextView[] txtViews = new TextView[4];
        for (int i = 0; i < txtViews.length; i++) {
            String idKey = String.format("item_history_notify_txtView%d", i);
            int resId = ResourceHelper.getId(activity, idKey);
            txtViews[i] = (TextView) vf.findView(itemView, resId);
        }

        final Map<String, Object> item = listData.get(pos);
        // With receipts, all four slots show the read, unread, declined and confirmed counts.
        // Without them, slots 1 and 2 are hidden and slot 3 shows the unread count. For example, 5
        // read and 2 unread give 已查看：5 in slot 0 and 未查看：2 in slot 3; "reject" and "accept" are
        // not read in that case.
        if (Boolean.parseBoolean(item.get("needReceipt").toString())) {
            txtViews[0].setText("已查看：" + ((List<Map<String, Object>>) item.get("read")).size());
            txtViews[1].setText("未查看：" + ((List<Map<String, Object>>) item.get("unread")).size());
            txtViews[2].setText("已拒绝：" + ((List<Map<String, Object>>) item.get("reject")).size());
            txtViews[3].setText("已确认：" + ((List<Map<String, Object>>) item.get("accept")).size());

            layouts[0].setVisibility(View.VISIBLE);
            layouts[1].setVisibility(View.VISIBLE);
            layouts[2].setVisibility(View.VISIBLE);
            layouts[3].setVisibility(View.VISIBLE);
        } else {
            layouts[1].setVisibility(View.GONE);
            layouts[2].setVisibility(View.GONE);

            txtViews[0].setText("已查看：" + ((List<Map<String, Object>>) item.get("read")).size());
            txtViews[3].setText("未查看：" + ((List<Map<String, Object>>) item.get("unread")).size());
        }

        messageView.setText(item.get("message").toString());
        nameView.setText(item.get("title").toString());
        // "time" is parsed as a long; a non-numeric value throws.
        timeView.setText(DateUtils.formatDateTime(Long.parseLong(item.get("time").toString())));
        return itemView;
    }

    private static View buildReadUnreadItem(Activity activity, View itemView, List<Map<String, Object>> listData, final int pos) {
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_read_unread_notify_uinfo, null);
        }

        ViewFinder vf = ViewFinderFactory.create(itemView);
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_read_unread_notify_uinfo_nameView);
        ImageView avatarView = (ImageView) vf.findView(itemView, R.id.item_read_unread_notify_uinfo_avatarView);

        // Member row for the read/unread lists: name and avatar only.
        final Map<String, Object> item = listData.get(pos);
        nameView.setText(item.get("name").toString());
        ImageLoader2.loadImage(activity, avatarView, item.get("avatar").toString());

        return itemView;
    }

    /**
     * One past search keyword per row, taken from "keywords".
     */
    private static View buildHistorySearchItem(Activity activity, View itemView, List<Map<String, Object>> listData, final int pos) {
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_history_search, null);
        }

        ViewFinder vf = ViewFinderFactory.create(itemView);
        TextView keywordsView = (TextView) vf.findView(itemView, R.id.item_history_search_keywordsView);

        final Map<String, Object> item = listData.get(pos);
        keywordsView.setText(item.get("keywords").toString());
        return itemView;
    }

    /**
     * Purchase row: remaining classes, item name, fee and time. "intime" is parsed as a long
     * outside the try, so a bad value fails the bind; only the recharge marker is guarded.
     */
    private static View buildBuyItem(Activity activity, View itemView, List<Map<String, Object>> listData, final int pos) {
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_buy, null);
        }

        ViewFinder vf = ViewFinderFactory.create(itemView);
        TextView classNumView = (TextView) vf.findView(itemView, R.id.item_buy_classNumView);
        TextView itemNameView = (TextView) vf.findView(itemView, R.id.item_buy_itemView);
        TextView moneyView = (TextView) vf.findView(itemView, R.id.item_buy_moneyView);
        TextView timeView = (TextView) vf.findView(itemView, R.id.item_buy_timeView);
        View sign = vf.findView(itemView, R.id.item_buy_rechargeSign);
        classNumView.setText(listData.get(pos).get("left").toString());
        timeView.setText(DateUtils.formatTime(Long.parseLong(listData.get(pos).get("intime").toString())));
        moneyView.setText(listData.get(pos).get("fee").toString());
        itemNameView.setText(listData.get(pos).get("name").toString());
        try {
            // The recharge marker shows when "recharge" parses as true. If the key is missing, the
            // exception is printed and the marker keeps its previous visibility.
            boolean isRecharge = Boolean.parseBoolean(listData.get(pos).get("recharge").toString());
            if (isRecharge) {
                sign.setVisibility(View.VISIBLE);
            } else {
                sign.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemView;
    }

    /**
     * Class-balance row: category, classes taken and classes remaining.
     */
    private static View buildClassRecordItem(Activity activity, View itemView, List<Map<String, Object>> listData, final int pos) {
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_class_record, null);
        }

        ViewFinder vf = ViewFinderFactory.create(itemView);
        TextView money = (TextView) vf.findView(itemView, R.id.item_class_record_moneyView);
        TextView categoryView = (TextView) vf.findView(itemView, R.id.item_class_record_nameView);
        TextView passedView = (TextView) vf.findView(itemView, R.id.item_class_record_passedView);
        Map<String, Object> item = listData.get(pos);
        // All three fields sit in one try, so a missing key stops at that field, and the later
        // fields keep whatever text the recycled view held.
        try {
            categoryView.setText("项目：" + listData.get(pos).get("category").toString());
            passedView.setText("已上课时：" + listData.get(pos).get("passed").toString());
            money.setText("项目剩余：" + item.get("left").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }

    /**
     * Class log row with address, time and name, using the same guarded pattern as the balance
     * row.
     */
    private static View buildClassLogItem(Activity activity, View itemView, List<Map<String, Object>> listData, final int pos) {
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_class_log, null);
        }

        ViewFinder vf = ViewFinderFactory.create(itemView);
        TextView place = (TextView) vf.findView(itemView, R.id.item_class_log_placeView);
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_class_log_nameView);
        TextView time = (TextView) vf.findView(itemView, R.id.item_class_log_timeView);
        try {
            place.setText(listData.get(pos).get("address").toString());
            time.setText(listData.get(pos).get("time").toString());
            nameView.setText(listData.get(pos).get("name").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }

    /**
     * 空间图片item
     */
    public static View buildZoneImageItem(final Fragment page, final Activity activity, final int type, View itemView, final List<Map<String, Object>> listData, final int pos,
            final BaseAdapter listAdapter) {
        // Zone image cell, called directly by an adapter rather than through a dispatcher. It
        // shows a delete badge when "del" is true, and a tap opens MediaPreviewLauncher with all
        // images.
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_zone_media, null);
        }

        ViewFinder vf = ViewFinderFactory.create(itemView);
        // 图片控件
        final ImageView imageView = (ImageView) vf.findView(itemView, R.id.item_zone_media_imgView);
        // 删除按钮
        ImageView delBtn = (ImageView) vf.findView(itemView, R.id.item_zone_media_del);

        // Three parallel lists are rebuilt from the whole list on every bind, so that index pos in
        // them matches this row; each bind costs one pass over listData.
        final List<String> imgs = new ArrayList<String>();
        final List<String> messages = new ArrayList<String>();
        final List<String> ids = new ArrayList<String>();

        // Every map in the list, not just this row, needs "img", "message" and "id", or this loop
        // throws NullPointerException.
        for (Map<String, Object> map : listData) {
            imgs.add(map.get("img").toString());
            messages.add(map.get("message").toString());
            ids.add(map.get("id").toString());
        }

        final Map<String, Object> item = listData.get(pos);
        // "del" must be a Boolean object; a missing key throws NullPointerException on unboxing.
        final boolean isDel = (Boolean) item.get("del");
        if (isDel == true) {
            delBtn.setVisibility(View.VISIBLE);
        } else {
            delBtn.setVisibility(View.GONE);
        }
        delBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // List.remove(Object) removes the first map equal to this one, and maps compare by
                // content, so with two identical maps the earlier one is removed. The adapter
                // refresh rebinds every row, which rebuilds the parallel lists and positions.
                listData.remove(item);
                listAdapter.notifyDataSetChanged();
            }
        });

        // 加载图象
        ImageLoader2.loadImage(activity, imageView, item.get("img").toString());

        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Images are passed with a null video list. pos is the bind-time index into the
                // lists just built, and "editable" must be a Boolean at tap time.
                MediaPreviewLauncher.launch(page, activity, type, imgs, null, messages, pos, ids, ((Boolean) item.get("editable")).booleanValue());
            }
        });

        return itemView;
    }

    /**
     * 空间视频item
     */
    public static View buildZoneVideoItem(final Activity activity, final Fragment page, final int type, View itemView, final List<Map<String, Object>> listData, final int pos,
            final BaseAdapter listAdapter) {
        // Zone video cell, mirroring the image cell. Its parameters start with activity and then
        // page, the reverse of buildZoneImageItem.
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_zone_media, null);
        }

        ViewFinder vf = ViewFinderFactory.create(itemView);
        // 视频图片控件
        final ImageView imageView = (ImageView) vf.findView(itemView, R.id.item_zone_media_imgView);
        // 播放标记控件
        ImageView videoIcon = (ImageView) vf.findView(itemView, R.id.item_zone_media_iconView);
        // 删除按钮
        ImageView delBtn = (ImageView) vf.findView(itemView, R.id.item_zone_media_del);
        // The play marker is shown unconditionally for video cells.
        videoIcon.setVisibility(View.VISIBLE);

        // Same parallel-list scheme as the image cell, collecting "video" URLs instead of images;
        // every map needs "video", "message" and "id".
        final List<String> videos = new ArrayList<String>();
        final List<String> messages = new ArrayList<String>();
        final List<String> ids = new ArrayList<String>();

        for (Map<String, Object> map : listData) {
            videos.add(map.get("video").toString());
            messages.add(map.get("message").toString());
            ids.add(map.get("id").toString());
        }

        final Map<String, Object> item = listData.get(pos);

        boolean isDel = (Boolean) item.get("del");
        if (isDel == true) {
            delBtn.setVisibility(View.VISIBLE);
        } else {
            delBtn.setVisibility(View.GONE);
        }
        delBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listData.remove(item);
                listAdapter.notifyDataSetChanged();
            }
        });

        // 加载图象
        ImageLoader2.loadImage(activity, imageView, MediaPathUtils.getVideoThumbnailUrl(item.get("video").toString()));

        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Launches the preview with a null image list and the video list, the reverse of
                // the image cell's call.
                MediaPreviewLauncher.launch(page, activity, type, null, videos, messages, pos, ids, ((Boolean) item.get("editable")).booleanValue());
            }
        });

        return itemView;
    }

    /**
     * Two-entry category list. Position 0 reads 班主任/教练 (head teacher/coach) and every other
     * position reads 学员 (student); the list contents are not read.
     */
    private static View buildUserCategoryItem(Activity activity, View itemView, List<Map<String, Object>> listData, int pos) {
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_all_user_catrgory, null);
        }

        ViewFinder vf = ViewFinderFactory.create(itemView);
        TextView typeView = (TextView) vf.findView(itemView, R.id.item_all_user_catrgory_itemView);
        if (pos == 0) {
            typeView.setText("班主任/教练");
        } else {
            typeView.setText("学员");
        }

        return itemView;
    }

    /**
     * 发布通知成员选择
     */
    private static View buildNotifySelectItem(Activity activity, View itemView, List<Map<String, Object>> listData, int pos, Object extra) {
        // Child rows of the member picker in an expandable list. "extra" is a Map holding group,
        // child, isLast, adapter and data, and data.get(group) supplies "coach" and "students".
        // Children are flattened as: child 0 the all-coaches header, 1..C the coaches, C+1 the
        // all-students header, then the students. With 2 coaches, child 3 is the student header
        // and child 4 is students.get(4 - 1 - 1 - 2) = students.get(0).
        Map<String, Object> params = (Map<String, Object>) extra;

        final int group = (Integer) params.get("group");
        final int child = (Integer) params.get("child");
        boolean isLast = Boolean.parseBoolean(params.get("isLast").toString());

        final BaseExpandableListAdapter mAdapter = (BaseExpandableListAdapter) params.get("adapter");

        final Map<String, Object> groupItem = ((List<Map<String, Object>>) params.get("data")).get(group);
        final List<Map<String, Object>> coaches = (List<Map<String, Object>>) groupItem.get("coach");
        final List<Map<String, Object>> students = (List<Map<String, Object>>) groupItem.get("students");
        // Each branch inflates a fresh view of its own layout, because a recycled child may come
        // from one of the other three layouts.
        if (child == 0) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_notify_select_total, null);
            TextView nameView = (TextView) itemView.findViewById(R.id.item_notify_select_total_nameView);
            final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.item_notify_select_total_checkBox);
            nameView.setText("教练");
            // The box state is restored before the listener is attached, so restoring it does not
            // select or clear every coach.
            checkBox.setChecked(Boolean.parseBoolean(groupItem.get("isAllCoachSelect").toString()));
            // Toggling the header stores the all-coaches flag, copies it into every coach's
            // "select", and refreshes the adapter so the coach rows redraw. It does not touch the
            // group's isAllSelect.
            checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    groupItem.put("isAllCoachSelect", isChecked);

                    for (int i = 0; i < coaches.size(); i++) {
                        coaches.get(i).put("select", isChecked);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            });
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }
        // The student header mirrors the coach header, using "isAllStudentSelect" and every
        // student's "select".
        if (child == coaches.size() + 1) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_notify_select_total, null);
            TextView nameView = (TextView) itemView.findViewById(R.id.item_notify_select_total_nameView);
            final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.item_notify_select_total_checkBox);
            nameView.setText("学员");
            checkBox.setChecked(Boolean.parseBoolean(groupItem.get("isAllStudentSelect").toString()));
            checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    groupItem.put("isAllStudentSelect", isChecked);

                    for (int i = 0; i < students.size(); i++) {
                        students.get(i).put("select", isChecked);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            });
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }
        // Tapping a single coach changes only that coach's "select"; the all-coaches flag keeps
        // its value.
        if (child > 0 && child < coaches.size() + 1) {
            final Map<String, Object> coach = coaches.get(child - 1);
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_child_notify_select_coach, null);
            ImageView avatarView = (ImageView) itemView.findViewById(R.id.item_child_notify_select_coach_avatarView);
            TextView nameView = (TextView) itemView.findViewById(R.id.item_child_notify_select_coach_nameView);
            final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.item_child_notify_select_coach_checkBox);

            ImageLoader2.loadImage(activity, avatarView, coach.get("avatar").toString());
            nameView.setText(coach.get("name").toString());
            checkBox.setChecked(Boolean.parseBoolean(coach.get("select").toString()));
            checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    coach.put("select", isChecked);
                }
            });
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }
        // The adapter's child count for the group must be coaches + students + 2. A larger child
        // index overruns the students list and throws IndexOutOfBoundsException.
        if (child > coaches.size() + 1) {
            int mChild = child - 1;
            final Map<String, Object> student = students.get(mChild - 1 - coaches.size());
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_child_notify_select_student, null);
            ImageView avatarView = (ImageView) itemView.findViewById(R.id.item_child_notify_select_student_avatarView);
            ImageView genderView = (ImageView) itemView.findViewById(R.id.item_child_notify_select_student_genderView);
            TextView nameView = (TextView) itemView.findViewById(R.id.item_child_notify_select_student_nameView);
            TextView ageView = (TextView) itemView.findViewById(R.id.item_child_notify_select_student_ageView);
            final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.item_child_notify_select_student_checkBox);
            ImageView dividerView = (ImageView) itemView.findViewById(R.id.item_child_notify_select_student_dividerView);

            ImageLoader2.loadImage(activity, avatarView, student.get("avatar").toString());
            nameView.setText(student.get("name").toString());
            checkBox.setChecked(Boolean.parseBoolean(student.get("select").toString()));

            ageView.setText(student.get("age").toString() + "岁");
            if (student.get("gender").toString().equals("male")) {
                genderView.setImageResource(R.drawable.icon_mail);
            } else {
                genderView.setImageResource(R.drawable.icon_femail);
            }
            // isLast draws the divider under the last student, closing the group.
            if (isLast) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }

            checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    student.put("select", isChecked);
                }
            });
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

        }

        return itemView;
    }

    /**
     * 发布通知组选择
     */
    private static View buildGroupNotifySelectItem(Activity activity, View itemView, List<Map<String, Object>> listData, int pos, Object extra) {
        // Group header of the member picker. "extra" is a Map with "expand" (a Boolean) and
        // "adapter". The arrow and divider follow the expanded state, and the counts come from the
        // "coach" and "students" lists.
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_group_notify_select, null);
        }

        Map<String, Object> params = (Map<String, Object>) extra;
        boolean isExpand = (Boolean) params.get("expand");

        final BaseExpandableListAdapter baseExpandableListAdapter = (BaseExpandableListAdapter) params.get("adapter");

        ViewFinder vf = ViewFinderFactory.create(itemView);
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_group_notify_select_nameView);
        TextView numView = (TextView) vf.findView(itemView, R.id.item_group_notify_select_numView);
        final CheckBox checkBox = (CheckBox) vf.findView(itemView, R.id.item_group_notify_select_checkBox);

        View checkBoxLayout = vf.findView(itemView, R.id.item_group_notify_select_checkBoxLayout);

        ImageView dividerView = (ImageView) vf.findView(itemView, R.id.item_group_notify_select_dividerView);
        ImageView arrowView = (ImageView) vf.findView(itemView, R.id.item_group_notify_select_arrowView);

        if (isExpand) {
            arrowView.setImageResource(R.drawable.group_arrow_down);
            dividerView.setVisibility(View.GONE);
        } else {
            arrowView.setImageResource(R.drawable.group_arrow_right);
            dividerView.setVisibility(View.VISIBLE);
        }

        final Map<String, Object> item = listData.get(pos);
        nameView.setText(item.get("className").toString());
        final List<Map<String, Object>> coaches = (List<Map<String, Object>>) item.get("coach");
        final List<Map<String, Object>> students = (List<Map<String, Object>>) item.get("students");
        numView.setText("教练 " + coaches.size() + " | 学员 " + students.size());
        checkBox.setChecked(Boolean.parseBoolean(item.get("isAllSelect").toString()));
        // Logs row 0's isAllSelect on every bind, whatever pos is.
        AppLogger.log(TAG, "" + listData.get(0).get("isAllSelect").toString());
        // Taps go to the surrounding layout. The new state is the inverse of the map's
        // "isAllSelect" ("false" becomes true), and it is copied to the box, the flag, every
        // student and every coach before the adapter redraws the children. The per-role all flags
        // are not updated here.
        checkBoxLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isCheck = Boolean.parseBoolean(item.get("isAllSelect").toString());
                checkBox.setChecked(!isCheck);

                item.put("isAllSelect", !isCheck);
                for (int i = 0; i < students.size(); i++) {
                    students.get(i).put("select", !isCheck);
                }
                for (int i = 0; i < coaches.size(); i++) {
                    coaches.get(i).put("select", !isCheck);
                }
                baseExpandableListAdapter.notifyDataSetChanged();
            }
        });

        return itemView;
    }

    /**
     * 搜索结果item：俱乐部、班主任、教练、学员
     */
    private static View buildSearchItem(final Activity activity, View itemView, List<Map<String, Object>> listData, int pos, Object extra) {
        // Search results for clubs, teachers, coaches and students are flattened into one list in
        // that order, taken from the extra map's "club", "teacher", "coach" and "students" lists.
        // With 2 clubs, 1 teacher and 3 coaches, pos 0–1 are clubs, pos 2 is the teacher, pos 3–5
        // are coaches and pos 6 onward are students. A pos past the end matches no block and
        // returns the passed view.
        Map<String, Object> params = (Map<String, Object>) extra;
        final List<Map<String, Object>> clubs = (List<Map<String, Object>>) params.get("club");
        final List<Map<String, Object>> coachs = (List<Map<String, Object>>) params.get("coach");
        final List<Map<String, Object>> teachs = (List<Map<String, Object>>) params.get("teacher");
        final List<Map<String, Object>> students = (List<Map<String, Object>>) params.get("students");
        final BaseAdapter focusAdapter = (BaseAdapter) params.get("adapter");
        // Each block inflates its own layout fresh, because a recycled view may come from another
        // result kind.
        if (pos < clubs.size()) {
            final Map<String, Object> item = clubs.get(pos);

            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_search_club, null);
            TextView nameView = (TextView) itemView.findViewById(R.id.item_search_club_nameView);
            ImageButton joinBtn = (ImageButton) itemView.findViewById(R.id.item_search_club_joinBtn);
            TextView tipsView = (TextView) itemView.findViewById(R.id.item_search_club_tipsView);

            nameView.setText(item.get("clubName").toString());
            // Joined clubs hide the join button while keeping its space, and show 已加入 (joined) in
            // blue. Clubs awaiting approval show 审核中 (pending approval) in gray. Otherwise the
            // join button is visible and the tip is hidden.
            if (Boolean.parseBoolean(item.get("isJoined").toString())) {
                joinBtn.setImageResource(R.drawable.icon_join_club_joined);
                joinBtn.setVisibility(View.INVISIBLE);
                joinBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.show(activity, "您已经加入了该俱乐部.");
                    }
                });
                tipsView.setTextColor(ColorUtils.getColor(activity, R.color.blue));
                tipsView.setText("已加入");
                tipsView.setVisibility(View.VISIBLE);
            } else if (Boolean.parseBoolean(item.get("isInCheck").toString())) {
                joinBtn.setImageResource(R.drawable.icon_join_club_no);
                joinBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.show(activity, "你的申请正在审核中，请耐心等待结果吧");
                    }
                });
                joinBtn.setVisibility(View.INVISIBLE);
                tipsView.setTextColor(ColorUtils.getColor(activity, R.color.secondary_text_color));
                tipsView.setText("审核中");
                tipsView.setVisibility(View.VISIBLE);
            } else {
                joinBtn.setImageResource(R.drawable.icon_join_club_joined);
                joinBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpTask task = new HttpTask(activity, new HttpCallback() {

                            @Override
                            public void onResult(String json, String jobTag) {
                                // Null JSON, or any code other than "1", shows the join-failed
                                // toast. Code "1" marks the club "isInCheck" and refreshes the
                                // adapter, so the row rebinds into the pending state.
                                if (null == json) {
                                    onFailure();
                                } else {
                                    JSONObject jobj = JsonUtils.parse(json);
                                    String code = JsonUtils.getCode(jobj);
                                    if (code.equals("1")) {
                                        onPending();
                                    } else {
                                        onFailure();
                                    }
                                }

                            }

                            private void onFailure() {
                                ToastUtils.show(activity, "加入俱乐部失败");
                            }

                            private void onPending() {
                                ToastUtils.show(activity, "申请加入俱乐部成功，请耐心等待审核通知");
                                item.put("isInCheck", true);
                                focusAdapter.notifyDataSetChanged();
                            }
                        }, true, true, null, R.string.club_join, false, false);
                        // The request sends os "1", device id, user id, the club's "clubID" and
                        // its "city"; keys and values are paired by index.
                        task.execute(new Map[] { RequestBuilder.build(activity, "http://www.coachclub.example/clientapi/joinClub.php", new String[] { "os", "deviceID", "uid", "clubID", "city" },
                                new String[] { "1", DeviceUtils.getDeviceId(activity), UserUtils.getUid(activity), item.get("clubID").toString(), item.get("city").toString() }) });
                    }
                });
                joinBtn.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.INVISIBLE);
            }
        }
        // Teacher rows: the call button dials "teacherPhone", and the avatar opens the coach page
        // for "teacherID".
        if (pos >= clubs.size() && pos < clubs.size() + teachs.size()) {

            final Map<String, Object> item = teachs.get(pos - clubs.size());
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_search_teacher, null);
            ImageView mImageView = (ImageView) itemView.findViewById(R.id.item_search_teacher_avatarView);
            TextView nameView = (TextView) itemView.findViewById(R.id.item_search_teacher_nameView);
            View phoneBtn = itemView.findViewById(R.id.item_search_teacher_callLayout);
            TextView phoneView = (TextView) itemView.findViewById(R.id.item_search_teacher_phoneView);

            ImageLoader2.loadImage(activity, mImageView, item.get("avatar").toString());

            nameView.setText(item.get("teacherName").toString());
            phoneView.setText(item.get("teacherPhone").toString());
            phoneBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialerUtils.dial(activity, item.get("teacherPhone").toString());
                }
            });
            mImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoachNavigator.navigate(activity, item.get("teacherID").toString());
                }
            });
        }
        // Coach rows come after clubs and teachers, so the index subtracts both counts. Unlike the
        // club button, the join button stays visible in every state; only its icon and tap message
        // change.
        if (pos >= clubs.size() + teachs.size() && pos < clubs.size() + teachs.size() + coachs.size()) {
            final Map<String, Object> item = coachs.get(pos - clubs.size() - teachs.size());

            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_search_coach, null);
            ImageView mImageView = (ImageView) itemView.findViewById(R.id.item_search_coach_avatarView);
            TextView nameView = (TextView) itemView.findViewById(R.id.item_search_coach_nameView);
            View phoneBtn = itemView.findViewById(R.id.item_search_coach_callLayout);
            TextView phoneView = (TextView) itemView.findViewById(R.id.item_search_coach_phoneView);
            TextView otherInfoView = (TextView) itemView.findViewById(R.id.item_search_coach_teachTime);

            ImageView joinCoachBtn = (ImageView) itemView.findViewById(R.id.item_search_coach_joinCoachView);
            if (Boolean.parseBoolean(item.get("isJoined").toString())) {
                joinCoachBtn.setImageResource(R.drawable.icon_join_club_no);
                joinCoachBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.show(activity, "您已经加入了该教练.");
                    }
                });
            } else if (Boolean.parseBoolean(item.get("isInCheck").toString())) {
                joinCoachBtn.setImageResource(R.drawable.icon_join_club_no);
                joinCoachBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.show(activity, "你的申请正在审核中，请耐心等待结果吧");
                    }
                });
            } else {
                joinCoachBtn.setImageResource(R.drawable.icon_join_club_joined);
                joinCoachBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpTask task = new HttpTask(activity, new HttpCallback() {

                            @Override
                            public void onResult(String json, String jobTag) {
                                if (null == json) {
                                    onFailure();
                                } else {
                                    JSONObject jobj = JsonUtils.parse(json);
                                    String code = JsonUtils.getCode(jobj);
                                    if (code.equals("1")) {
                                        onPending();
                                    } else {
                                        onFailure();
                                    }
                                }

                            }

                            private void onFailure() {
                                ToastUtils.show(activity, "加入教练失败");
                            }

                            private void onPending() {
                                ToastUtils.show(activity, "申请加入教练成功，请耐心等待审核通知");
                                // Marks the coach as pending and refreshes, so the next bind shows
                                // the pending icon and message.
                                item.put("isInCheck", true);
                                focusAdapter.notifyDataSetChanged();
                            }
                        }, true, true, null, R.string.coach_join, false, false);
                        task.execute(new Map[] { RequestBuilder.build(activity, "http://www.coachclub.example/clientapi/joinCoach.php", new String[] { "os", "deviceID", "uid", "coachID", "city" },
                                new String[] { "1", DeviceUtils.getDeviceId(activity), UserUtils.getUid(activity), item.get("coachID").toString(), item.get("city").toString() }) });
                    }
                });
            }

            ImageLoader2.loadImage(activity, mImageView, item.get("avatar").toString());

            nameView.setText(item.get("coachName").toString());
            phoneView.setText(item.get("coachPhone").toString());
            // "teachTime" is shown after the label 已上课时 (classes taught).
            otherInfoView.setText("已上课时：" + item.get("teachTime").toString());
            phoneBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialerUtils.dial(activity, item.get("coachPhone").toString());
                }
            });
            mImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoachNavigator.navigate(activity, item.get("coachID").toString());
                }
            });
        }
        // Student rows come last; their index subtracts the club, teacher and coach counts.
        if (pos >= clubs.size() + teachs.size() + coachs.size() && pos < clubs.size() + teachs.size() + coachs.size() + students.size()) {
            final Map<String, Object> item = students.get(pos - clubs.size() - teachs.size() - coachs.size());
            AppLogger.log(TAG, "studentItem:" + item);
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_search_student, null);
            ImageView mImageView = (ImageView) itemView.findViewById(R.id.item_search_student_avatarView);
            TextView nameView = (TextView) itemView.findViewById(R.id.item_search_student_nameView);
            View phoneBtn = itemView.findViewById(R.id.item_search_student_callLayout);
            TextView phoneView = (TextView) itemView.findViewById(R.id.item_search_student_phoneView);
            TextView otherInfoView = (TextView) itemView.findViewById(R.id.item_search_student_leftTimeView);
            TextView ageView = (TextView) itemView.findViewById(R.id.item_search_student_ageView);
            ImageView genderView = (ImageView) itemView.findViewById(R.id.item_search_student_genderView);

            ImageLoader2.loadImage(activity, mImageView, item.get("avatar").toString());

            nameView.setText(item.get("studentName").toString());
            phoneView.setText(item.get("phone").toString());
            // An empty phone hides the call button. The view is fresh for each bind, so nothing
            // needs restoring for the next student.
            if (StringUtils.isEmpty(item.get("phone").toString())) {
                phoneBtn.setVisibility(View.GONE);
            }
            // 到期时间或剩余课时
            if (StringUtils.isEmpty(item.get("left").toString())) {
                // As in the class rows, an empty "left" switches to the expiry date, here
                // formatted with both date and time; a non-numeric expireAt throws.
                otherInfoView.setText("到期时间：" + DateUtils.formatDateTime(Long.parseLong(item.get("expireAt").toString())));
            } else {
                otherInfoView.setText("剩余课时：" + item.get("left").toString());
            }
            phoneBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialerUtils.dial(activity, item.get("phone").toString());
                }
            });
            mImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            ageView.setText(item.get("age").toString());
            if (item.get("gender").toString().equals("male")) {
                genderView.setImageResource(R.drawable.icon_mail);
            } else {
                genderView.setImageResource(R.drawable.icon_femail);
            }
        }
        return itemView;
    }

    /**
     * City picker row. The tick shows when the row's "name" equals selectedCity under
     * String.equals, so selectedCity must be a String with the same text; null shows no tick.
     */
    private static View buildCitySelectItem(Activity activity, View itemView, List<Map<String, Object>> listData, final int pos, Object selectedCity) {
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_city_select, null);
        }

        ViewFinder vf = ViewFinderFactory.create(itemView);
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_city_select_nameView);
        ImageView checkView = (ImageView) vf.findView(itemView, R.id.item_city_select_checkView);
        Map<String, Object> item = listData.get(pos);
        nameView.setText(item.get("name").toString());
        if (item.get("name").toString().equals(selectedCity)) {
            checkView.setVisibility(View.VISIBLE);
        } else {
            checkView.setVisibility(View.GONE);
        }

        return itemView;
    }

    private static View buildSportSelectItem(Activity activity, View itemView, List<Map<String, Object>> listData, final int pos, Object extra) {
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_sport_select, null);
        }

        ViewFinder vf = ViewFinderFactory.create(itemView);
        // extra is the caller's own list of selected sport maps, and it is changed in place on
        // tap.
        final List<Map<String, Object>> selectedItem = (List<Map<String, Object>>) extra;
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_sports_select_nameView);
        final View rootView = vf.findView(itemView, R.id.item_sport_select_rootView);
        final Map<String, Object> item = listData.get(pos);
        nameView.setText(item.get("name").toString());

        // contains and remove use Map.equals, so selection follows content: a sport whose map
        // equals a selected one also shows as selected.
        if (selectedItem.contains(item)) {
            rootView.setBackgroundResource(R.drawable.xml_lightblue_rect_with_roundcorner);
        } else {
            rootView.setBackgroundResource(R.drawable.xml_darkgray_rect_with_round_corner);
        }

        // A tap adds or removes this map and repaints only this row's background. No adapter is
        // notified, so other rows showing an equal map keep their old look until they are rebound.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedItem.contains(item)) {
                    selectedItem.remove(item);
                    rootView.setBackgroundResource(R.drawable.xml_darkgray_rect_with_round_corner);
                } else {
                    selectedItem.add(item);
                    rootView.setBackgroundResource(R.drawable.xml_lightblue_rect_with_roundcorner);
                }
            }
        });

        return itemView;
    }

    /**
     * Second class-record layout with address, time and name. The whole row map is logged at
     * verbose level on every bind, and the fields are filled inside one try, as in the class log
     * row.
     */
    private static View buildClassRecord2Item(Activity activity, View itemView, List<Map<String, Object>> listData, final int pos) {
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.item_class_record2, null);
        }

        ViewFinder vf = ViewFinderFactory.create(itemView);
        TextView place = (TextView) vf.findView(itemView, R.id.item_class_record_addrView);
        TextView nameView = (TextView) vf.findView(itemView, R.id.item_class_record_nameView);
        TextView time = (TextView) vf.findView(itemView, R.id.item_class_record_timeView);
        Log.v("ListViewItemBuilder", listData.get(pos).toString());
        try {
            place.setText(listData.get(pos).get("address").toString());
            time.setText(listData.get(pos).get("time").toString());
            nameView.setText(listData.get(pos).get("name").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }

}
