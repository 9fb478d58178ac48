/*
 * Builds each kind of ListViewItemBuilder row the way a list screen would, then clicks its
 * controls and checks the launched Intents, toasts, row text and server store. Rows that need an
 * adapter are hosted in a real ListView through show(), so notifyDataSetChanged and removals act
 * on a live list; row() then relays it out and fetches a child by position. Rows that are only
 * read are built with a null convertView. The data maps are mutable, and several tests read them
 * back after clicks because the builder writes state such as select, isOpen or removal into them.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.caldetec.android.sportshappy.utils.ImageScrollListener;
import com.caldetec.android.sportshappy.utils.ListViewItemBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rows of ListViewItemBuilder, each built as a list screen builds it, against the server stand-in.
 */
public class RowsTest extends AppTestBase {

    /**
     * Gives a getView body the adapter that show created, so builder calls that notify or edit
     * their adapter affect the ListView under test.
     */
    interface Row {
        View build(View convertView, int pos, BaseAdapter adapter);
    }

    /**
     * Arguments alternate key and value; each key is cast to String, so a non-String key throws
     * ClassCastException and an odd count throws on the missing value.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Copies into an ArrayList because rows remove items or add selections, which the fixed-size
     * Arrays.asList view would reject.
     */
    @SafeVarargs
    private static <T> List<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * The screen only provides the Activity context that rows inflate into and start Intents from;
     * setup() brings it to the resumed state first.
     */
    private static Activity host(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Shows the rows in a ListView of the screen, as its list adapter does. */
    private static ListView show(Activity activity, List<?> data, Row row) {
        // The adapter reads data on every call, so items the builder removes vanish from getCount
        // at once, and item ids are simply positions.
        ListView listView = new ListView(activity);
        listView.setAdapter(new BaseAdapter() {
            public int getCount() {
                return data.size();
            }

            public Object getItem(int pos) {
                return data.get(pos);
            }

            public long getItemId(int pos) {
                return pos;
            }

            public View getView(int pos, View convertView, ViewGroup parent) {
                return row.build(convertView, pos, this);
            }
        });
        // Setting the ListView as content attaches it to a window, which the clicks and relayout
        // in row() need.
        activity.setContentView(listView);
        return listView;
    }

    /** The row at pos once the list has laid out its rows again. */
    private static View row(ListView listView, int pos) {
        // The measure and layout calls repeat on every call so rows changed by
        // notifyDataSetChanged are rebuilt; getChildAt returns null when pos is past the last
        // laid-out row.
        waitFor(() -> true);
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 4000);
        return listView.getChildAt(pos);
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int imageRes(View row, int id) {
        // Robolectric's drawable shadow records the resource id a drawable was inflated from,
        // which identifies the icon an ImageView shows.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(View row, int id) {
        // performClick returns true only when a click listener ran, so this also asserts the
        // control is wired.
        assertTrue(row.findViewById(id).performClick());
    }

    @Test
    public void postRowShowsThePostLikesItOpensItsCommentsSharesAndDeletesIt() {
        Activity activity = host(PostDetailsActivity.class);
        List<Map<String, Object>> img = list(map("original", server.fileUrl("avatar1.png")));
        List<Map<String, Object>> video = list(map("video", server.fileUrl("avatar2.png")));
        List<Map<String, Object>> posts = list(map("id", "1", "name", "张小明", "avatar", server.fileUrl("avatar1.png"), "className", "篮球初级班",
                "isClassShow", "true", "message", "今天练了三步上篮", "time", "1715342400", "like", "0", "comments", "2", "is_students", "1",
                "points", "0", "isDelShow", "true", "isLike", "false", "open", "1", "imgs", img, "videos", video));
        ImageScrollListener scroll = ImageScrollListener.getInstance();
        // The same list object is handed to the builder, so the delete click further down removes
        // the post from what the adapter counts.
        ListView listView = show(activity, posts, (convertView, pos, adapter) -> ListViewItemBuilder.getActiveItemView(activity, convertView, posts, pos,
                ListViewItemBuilder.TYPE_ACTIVE, 2, scroll, adapter));
        View row = row(listView, 0);
        assertEquals("张小明", text(row, R.id.item_active_nickNameView));
        assertEquals("篮球初级班", text(row, R.id.item_active_classNameView));
        assertEquals("今天练了三步上篮", text(row, R.id.item_active_infoView));
        assertTrue(text(row, R.id.item_active_timeView).startsWith("2024-05-10"));
        assertEquals("2", text(row, R.id.item_active_commentNumView));
        assertEquals("积分", text(row, R.id.item_active_pointsNumView));
        // With one image and one video, only the first media slot is filled, and the second stays
        // hidden.
        assertTrue(shown(row, R.id.item_summary_icon_1));
        assertFalse(shown(row, R.id.item_summary_img_2));

        // Liking updates the count to 1 and swaps in icon_liked once the request answers, and the
        // store records exactly one like for post 1.
        click(row, R.id.item_active_likeBtn);
        waitFor(() -> text(row, R.id.item_active_likeNumView).equals("1"));
        assertEquals(R.drawable.icon_liked, imageRes(row, R.id.item_active_likeIconView));
        assertEquals(1, server.store().findAll("postLikes", "postID", "1").size());

        click(row, R.id.item_active_commentBtn);
        // The comment button opens the post detail with the comment box requested and the post map
        // passed as a Serializable extra.
        Intent detail = started(PostDetailsActivity.class);
        assertTrue(detail.getBooleanExtra("isCommentShow", false));
        assertEquals("1", ((Map<?, ?>) detail.getSerializableExtra("post")).get("id"));
        click(row, R.id.item_active_shareLayout);
        // Sharing starts a chooser, whose EXTRA_INTENT carries the text intent with the post's
        // thread link.
        Intent share = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("viewthread.php?tid=1"));
        click(row, R.id.item_summary_img_1);
        assertEquals(1, started(MediaShowActvity.class).getIntExtra("page", -1));

        // Confirming the delete dialog removes the post from the list and the store, so after
        // relayout the list has no row at position 0.
        click(row, R.id.item_active_delBtn);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("删除帖子？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(posts::isEmpty);
        assertNull(row(listView, 0));
        assertNull(server.store().find("posts", "id", "1"));

        List<Map<String, Object>> comments = list(map("name", "王教练", "avatar", server.fileUrl("avatar3.png"), "time", "1715342400", "message", "动作很标准"));
        // A comment row needs no adapter, so it is built directly with a null convertView.
        View comment = ListViewItemBuilder.getItemView(activity, null, comments, 0, ListViewItemBuilder.TYPE_POST_COMMENT);
        assertEquals("王教练", text(comment, R.id.item_post_comment_nameView));
        assertEquals("动作很标准", text(comment, R.id.item_post_comment_commentView));
    }

    @Test
    public void notificationRowsAnswerInvitationsOpenTheCourseAndShowHistory() {
        Activity activity = host(NotifyActivity.class);
        List<Map<String, Object>> notes = list(
                map("id", "101", "type", "2", "needReceipt", "true", "time", "1715342400", "from", "王教练", "fromCourse", "篮球初级班",
                        "message", "周日友谊赛，能参加吗？", "isHandled", "false", "isAccept", "false"),
                map("id", "102", "type", "4", "needReceipt", "false", "time", "1715342400", "from", "蓝天游泳馆", "fromCourse", "",
                        "message", "邀请您加入蓝天游泳馆", "clubID", "2", "requestCode", "8871", "isInviteHandle", "false", "isInviteAccept", "false"),
                map("id", "103", "type", "3", "needReceipt", "false", "time", "1715342400", "from", "王教练", "fromCourse", "篮球初级班",
                        "message", "课程总结已发布", "courseID", "7"));
        ListView listView = show(activity, notes, (convertView, pos, adapter) -> ListViewItemBuilder.getItemViewForType(activity, convertView, notes, pos,
                ListViewItemBuilder.TYPE_NOTIFY, adapter));
        // Type "2" with a receipt required is shown as a class invitation with the matching notify
        // icon.
        assertEquals("班级邀请", text(row(listView, 0), R.id.item_notify_typeView));
        assertEquals(R.drawable.icon_notify_2, imageRes(row(listView, 0), R.id.item_notify_signView));

        // Rejecting sends the answer, shows a toast and relabels the negative button; the later
        // performClick returning false shows the listener was removed so it cannot be answered
        // twice.
        click(row(listView, 0), R.id.item_notify_negativeBtn);
        waitFor(() -> "已拒绝".equals(text(row(listView, 0), R.id.item_notify_negativeBtn)));
        assertEquals("拒绝邀请", ShadowToast.getTextOfLatestToast());
        assertFalse(row(listView, 0).findViewById(R.id.item_notify_negativeBtn).performClick());
        assertFalse(server.store().find("notifications", "id", "101").get("isAccept").getAsBoolean());

        // The club invitation (type "4") starts with an accept button; accepting hides it,
        // relabels the other button and adds a membership, giving two for uid 1.
        assertEquals("接受邀请", text(row(listView, 1), R.id.item_notify_positiveBtn));
        click(row(listView, 1), R.id.item_notify_positiveBtn);
        waitFor(() -> "已接受邀请".equals(text(row(listView, 1), R.id.item_notify_negativeBtn)));
        assertFalse(shown(row(listView, 1), R.id.item_notify_positiveBtn));
        assertFalse(row(listView, 1).findViewById(R.id.item_notify_negativeBtn).performClick());
        assertEquals(2, server.store().findAll("clubMembers", "uid", "1").size());

        // For a summary notice the positive button opens the course detail with its courseID and
        // the summary flag.
        click(row(listView, 2), R.id.item_notify_positiveBtn);
        Intent course = started(MyClassDetailActivity.class);
        assertEquals("7", course.getStringExtra("id"));
        assertTrue(course.getBooleanExtra("summary", false));
        // the list reuses the summary row's view for the answered club invitation
        View reused = ListViewItemBuilder.getItemViewForType(activity, row(listView, 2), notes, 1, ListViewItemBuilder.TYPE_NOTIFY, listView.getAdapter());
        assertEquals("已接受邀请", text(reused, R.id.item_notify_negativeBtn));
        assertTrue(shown(reused, R.id.item_notify_negativeBtn));

        List<Map<String, Object>> user = list(map("name", "张小红", "avatar", server.fileUrl("avatar2.png")));
        List<Map<String, Object>> sent = list(
                map("needReceipt", "true", "read", list(user.get(0)), "unread", list(), "reject", list(), "accept", list(user.get(0)),
                        "message", "周日友谊赛", "title", "活动邀请", "time", "1715342400"),
                map("needReceipt", "false", "read", list(), "unread", list(user.get(0)), "message", "停课", "title", "课程通知", "time", "1715342400"));
        // With a receipt, the third text shows the accepted count, one here; without one it shows
        // the unread count, and layout2 is hidden.
        View withReceipt = ListViewItemBuilder.getItemView(activity, null, sent, 0, ListViewItemBuilder.TYPE_HISTORY_NOTIFY);
        assertEquals("已确认：1", text(withReceipt, R.id.item_history_notify_txtView3));
        // Reusing withReceipt as convertView checks that the receipt-only layout is hidden again
        // for a plain notice.
        View plain = ListViewItemBuilder.getItemView(activity, withReceipt, sent, 1, ListViewItemBuilder.TYPE_HISTORY_NOTIFY);
        assertEquals("未查看：1", text(plain, R.id.item_history_notify_txtView3));
        assertFalse(shown(plain, R.id.item_history_notify_layout2));
        assertEquals("张小红", text(ListViewItemBuilder.getItemView(activity, null, user, 0, ListViewItemBuilder.TYPE_READ_UNREAD_USER),
                R.id.item_read_unread_notify_uinfo_nameView));
    }

    @Test
    public void recipientRowsSelectAClassAllCoachesAllStudentsOrOneByOne() {
        Activity activity = host(NotifyActivity.class);
        Map<String, Object> coach = map("name", "王教练", "avatar", server.fileUrl("avatar3.png"), "select", "false");
        Map<String, Object> student1 = map("name", "张小明", "avatar", server.fileUrl("avatar1.png"), "age", "10", "gender", "male", "select", "false");
        Map<String, Object> student2 = map("name", "张小红", "avatar", server.fileUrl("avatar2.png"), "age", "9", "gender", "female", "select", "false");
        List<Map<String, Object>> groups = list(map("className", "篮球初级班", "isAllSelect", "false", "isAllCoachSelect", "false",
                "isAllStudentSelect", "false", "coach", list(coach), "students", list(student1, student2)));
        // Reads the select flags of coach, first student and second student in that order, so each
        // assertion below is a snapshot of all three.
        Supplier<List<Object>> selected = () -> Arrays.asList(coach.get("select"), student1.get("select"), student2.get("select"));
        // An empty SimpleExpandableListAdapter only receives the notify calls the rows make; it
        // supplies no data.
        BaseExpandableListAdapter adapter = new SimpleExpandableListAdapter(activity, list(), 0, new String[0], new int[0], list(), 0, new String[0], new int[0]);
        // Child positions are 0 coach header, 1 coach, 2 student header, 3 and 4 the two students;
        // only position 4 is marked last. Each call builds a fresh view from the shared groups
        // data.
        IntFunction<View> child = c -> ListViewItemBuilder.getItemViewForType(activity, null, null, c, ListViewItemBuilder.TYPE_NOTIFY_SELECT,
                map("group", 0, "child", c, "isLast", c == 4, "adapter", adapter, "data", groups));
        View group = ListViewItemBuilder.getItemViewForType(activity, null, groups, 0, ListViewItemBuilder.TYPE_GROUP_SELECT, map("expand", false, "adapter", adapter));
        assertEquals("教练 1 | 学员 2", text(group, R.id.item_group_notify_select_numView));
        // The group checkbox selects and then clears every coach and student in the class.
        click(group, R.id.item_group_notify_select_checkBoxLayout);
        assertTrue(((CheckBox) group.findViewById(R.id.item_group_notify_select_checkBox)).isChecked());
        assertEquals(Arrays.asList(true, true, true), selected.get());
        click(group, R.id.item_group_notify_select_checkBoxLayout);
        assertEquals(Arrays.asList(false, false, false), selected.get());

        assertEquals("教练", text(child.apply(0), R.id.item_notify_select_total_nameView));
        // Trace: the coach header selects the coach, giving [true, false, false]; the student
        // header selects both students; tapping the second student clears only her, giving [true,
        // true, false].
        assertTrue(child.apply(0).performClick());
        assertEquals(Arrays.asList(true, false, false), selected.get());
        assertTrue(child.apply(2).performClick());
        assertEquals("张小红", text(child.apply(4), R.id.item_child_notify_select_student_nameView));
        assertTrue(child.apply(4).performClick());
        assertEquals(Arrays.asList(true, true, false), selected.get());
        assertEquals("王教练", text(child.apply(1), R.id.item_child_notify_select_coach_nameView));
        // Tapping the single coach row toggles the coach, which the header had selected, back to
        // false.
        assertTrue(child.apply(1).performClick());
        assertEquals(false, coach.get("select"));
    }

    @Test
    public void searchRowsJoinClubsAndCoachesDialAndOpenTheCoach() {
        Activity activity = host(NotifyActivity.class);
        View history = ListViewItemBuilder.getItemView(activity, null, list(map("keywords", "篮球")), 0, ListViewItemBuilder.TYPE_HISTORY_SEARCH);
        assertEquals("篮球", text(history, R.id.item_history_search_keywordsView));

        Map<String, Object> results = map(
                "club", list(map("clubName", "蓝天游泳馆", "isJoined", "false", "isInCheck", "false", "clubID", "2", "city", "北京")),
                "teacher", list(map("avatar", server.fileUrl("avatar2.png"), "teacherName", "刘老师", "teacherPhone", "13900000012", "teacherID", "12")),
                "coach", list(map("avatar", server.fileUrl("avatar3.png"), "coachName", "王教练", "coachPhone", "13900000011", "teachTime", "120",
                        "isJoined", "false", "isInCheck", "false", "coachID", "11", "city", "北京")),
                "students", list(map("avatar", server.fileUrl("avatar1.png"), "studentName", "赵小刚", "phone", "13900000013", "left", "1",
                        "expireAt", "", "age", "9", "gender", "male")));
        // The values are unused; their positions 0 to 3 pick the club, teacher, coach and student
        // rows from results.
        List<Object> rows = list(1, 2, 3, 4);
        ListView listView = show(activity, rows, (convertView, pos, adapter) -> {
            // The adapter is put into results on every getView so row actions notify the live list
            // being tested.
            results.put("adapter", adapter);
            return ListViewItemBuilder.getItemViewForType(activity, convertView, null, pos, ListViewItemBuilder.TYPE_SEARCH, results);
        });
        // Applying to a club shows a toast, marks the row as pending once the request answers, and
        // stores an application from uid "1" for club "2".
        click(row(listView, 0), R.id.item_search_club_joinBtn);
        waitFor(() -> "审核中".equals(text(row(listView, 0), R.id.item_search_club_tipsView)));
        assertEquals("申请加入俱乐部成功，请耐心等待审核通知", ShadowToast.getTextOfLatestToast());
        assertEquals("1", server.store().find("joinApplications", "targetID", "2").get("uid").getAsString());

        click(row(listView, 1), R.id.item_search_teacher_callLayout);
        assertEquals("tel:13900000012", nextStartedActivity().getDataString());
        // Tapping the coach avatar opens the coach info screen with coachID as its uid extra.
        click(row(listView, 2), R.id.item_search_coach_avatarView);
        assertEquals("11", started(CoachInfoActivity.class).getStringExtra("uid"));
        // The first join request stores a coach-kind application; a second tap while it is pending
        // only shows the waiting toast.
        click(row(listView, 2), R.id.item_search_coach_joinCoachView);
        waitFor(() -> "申请加入教练成功，请耐心等待审核通知".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("coach", server.store().find("joinApplications", "targetID", "11").get("kind").getAsString());
        click(row(listView, 2), R.id.item_search_coach_joinCoachView);
        assertEquals("你的申请正在审核中，请耐心等待结果吧", ShadowToast.getTextOfLatestToast());
        // The student row shows the left count and dials the student's phone through a tel: URI.
        assertEquals("剩余课时：1", text(row(listView, 3), R.id.item_search_student_leftTimeView));
        click(row(listView, 3), R.id.item_search_student_callLayout);
        assertEquals("tel:13900000013", nextStartedActivity().getDataString());
    }

    @Test
    public void signRowsKeepLeaveAbsenceAndSelectionAndOpenCommentAndStudent() {
        Activity activity = host(SignActivity.class);
        List<Map<String, Object>> students = list(
                map("id", "1", "courseID", "7", "name", "张小明", "avatar", server.fileUrl("avatar1.png"), "gender", "male", "age", "10岁",
                        "isLimit", "0", "isAskForLeave", "false", "isAbsence", "false", "isComment", "false", "try", "false", "isSign", "false",
                        "select", "false", "left", "剩余3次", "isOpen", false),
                map("id", "13", "courseID", "7", "name", "赵小刚", "avatar", server.fileUrl("avatar1.png"), "gender", "male", "age", "9岁",
                        "isLimit", "0", "isAskForLeave", "true", "isAbsence", "false", "isComment", "true", "try", "true", "isSign", "false",
                        "select", "false", "left", "剩余0次", "isOpen", false));
        // One SignState is shared by both sign rows, as a single sign screen would share it.
        SignActivity.SignState state = new SignActivity.SignState();
        View row = ListViewItemBuilder.getItemViewForType(activity, null, students, 0, ListViewItemBuilder.TYPE_SIGN_STUDENT, state);
        assertEquals("Z", text(row, R.id.item_student_letter));
        assertEquals("剩余3次", text(row, R.id.item_student_noClassRemain));
        // The fold button toggles the button strip, and after two taps the item's isOpen is false
        // again.
        click(row, R.id.item_student_fold);
        assertTrue(shown(row, R.id.item_student_btnLayout));
        click(row, R.id.item_student_fold);
        assertFalse(shown(row, R.id.item_student_btnLayout));
        assertEquals(false, students.get(0).get("isOpen"));
        // Leave, absence and selection each write true into the student's map, which the assertion
        // below reads back.
        click(row, R.id.item_student_alfBtn);
        assertEquals("已请假", text(row, R.id.item_student_isAFL));
        click(row, R.id.item_student_escapeBtn);
        assertEquals("取消缺勤", text(row, R.id.item_student_escapeBtn));
        click(row, R.id.item_student_checkBoxLayout);
        assertEquals(Arrays.asList(true, true, true), Arrays.asList(students.get(0).get("isAskForLeave"), students.get(0).get("isAbsence"),
                students.get(0).get("select")));
        // The comment button passes the student and course ids; the avatar opens the student info
        // screen.
        click(row, R.id.item_student_commentBtn);
        Intent comment = started(CommentStuActivity.class);
        assertEquals("1", comment.getStringExtra("stuID"));
        assertEquals("7", comment.getStringExtra("courseID"));
        click(row, R.id.item_student_avatarView);
        Intent info = started(StudentInfoActivity.class);
        assertEquals("1", info.getStringExtra("studentID"));

        // The compact row for the second student shows leave and comment status, hides the absence
        // button and draws the remaining count in Color.RED.
        View compact = ListViewItemBuilder.getItemViewForType(activity, null, students, 1, ListViewItemBuilder.TYPE_SIGN_STUDENT_ALL, state);
        assertEquals("已请假", text(compact, R.id.item_student_isAFL));
        assertEquals("已点评", text(compact, R.id.item_student_commentBtn));
        assertFalse(shown(compact, R.id.item_student_escapeBtn));
        assertEquals(android.graphics.Color.RED, ((TextView) compact.findViewById(R.id.item_student_noClassRemain)).getCurrentTextColor());
        click(compact, R.id.item_student_checkBoxLayout);
        assertEquals(true, students.get(1).get("select"));

        List<Map<String, Object>> pick = list(map("avatar", server.fileUrl("avatar1.png"), "name", "张小明", "isSign", "true", "select", "false"),
                map("avatar", server.fileUrl("avatar2.png"), "name", "张小红", "isSign", "false", "select", "false"));
        // In the plain student row a signed student is labelled, and the checkbox writes select
        // back into the map.
        assertEquals("已签到", text(ListViewItemBuilder.getItemView(activity, null, pick, 0, ListViewItemBuilder.TYPE_STUDENT), R.id.item_student_isSign));
        click(ListViewItemBuilder.getItemView(activity, null, pick, 1, ListViewItemBuilder.TYPE_STUDENT), R.id.item_student_checkBoxLayout);
        assertEquals(true, pick.get(1).get("select"));
    }

    @Test
    public void remainingRowsShowTheirValuesAndCityAndSportPicksToggle() {
        Activity activity = host(NotifyActivity.class);
        View clubClass = ListViewItemBuilder.getItemView(activity, null, list(map("img", server.fileUrl("avatar1.png"), "name", "篮球初级班",
                "place", "朝阳校区", "time", "周六 09:00")), 0, ListViewItemBuilder.TYPE_CLUB_CLASS);
        assertEquals("朝阳校区", text(clubClass, R.id.item_myclass_placeView));
        View comment = ListViewItemBuilder.getItemView(activity, null, list(map("studentName", "张小明", "message", "老师很耐心", "rank", "4.5")), 0,
                ListViewItemBuilder.TYPE_COMMENT);
        assertEquals("老师很耐心", text(comment, R.id.item_comment_commentView));
        assertEquals(4.5f, ((RatingBar) comment.findViewById(R.id.item_comment_ratingBar)).getRating(), 0.01);
        View record = ListViewItemBuilder.getItemView(activity, null, list(map("address", "朝阳校区", "time", "2024-05-10", "name", "篮球")), 0,
                ListViewItemBuilder.TYPE_CLASS_RECORD2);
        assertEquals("朝阳校区", text(record, R.id.item_class_record_addrView));

        List<Map<String, Object>> cities = list(map("name", "北京"), map("name", "上海"));
        // The extra argument is the current city; only the row whose name matches it shows the
        // check mark.
        assertTrue(shown(ListViewItemBuilder.getItemViewForType(activity, null, cities, 0, ListViewItemBuilder.TYPE_CITY_SELECT, "北京"),
                R.id.item_city_select_checkView));
        assertFalse(shown(ListViewItemBuilder.getItemViewForType(activity, null, cities, 1, ListViewItemBuilder.TYPE_CITY_SELECT, "北京"),
                R.id.item_city_select_checkView));
        List<Map<String, Object>> sports = list(map("name", "篮球"));
        List<Map<String, Object>> selected = list();
        // Tapping a sport adds its map to selected and switches to the rounded light-blue
        // background; a second tap removes it.
        View sport = ListViewItemBuilder.getItemViewForType(activity, null, sports, 0, ListViewItemBuilder.TYPE_SPORT_SELECT, selected);
        click(sport, R.id.item_sport_select_rootView);
        assertEquals(sports, selected);
        assertEquals(R.drawable.xml_lightblue_rect_with_roundcorner,
                shadowOf(sport.findViewById(R.id.item_sport_select_rootView).getBackground()).getCreatedFromResId());
        click(sport, R.id.item_sport_select_rootView);
        assertTrue(selected.isEmpty());

        List<Map<String, Object>> videos = list(map("video", server.fileUrl("v1.mp4"), "message", "投篮", "id", "5", "del", true, "editable", true),
                map("video", server.fileUrl("v2.mp4"), "message", "运球", "id", "6", "del", true, "editable", true));
        // Rows are rebuilt from the same videos list, so the delete further down is seen by the
        // adapter.
        ListView listView = show(activity, videos, (convertView, pos, adapter) -> ListViewItemBuilder.buildZoneVideoItem(activity, null, 0, convertView,
                videos, pos, adapter));
        assertTrue(shown(row(listView, 0), R.id.item_zone_media_iconView));
        View tile = row(listView, 0);
        View play = tile.findViewById(R.id.item_zone_media_iconView);
        // A tile is 100 dp tall, rounded to pixels, for example 100 px at density 1. The play icon
        // is centred, since top plus bottom equals the height and left plus right equals the
        // width, each within one pixel.
        assertEquals(Math.round(100 * activity.getResources().getDisplayMetrics().density), tile.getHeight());
        assertEquals(tile.getHeight(), play.getTop() + play.getBottom(), 1);
        assertEquals(tile.getWidth(), play.getLeft() + play.getRight(), 1);
        // Tapping the second tile opens the preview at page 1 with the descriptions of all tiles,
        // in order.
        click(row(listView, 1), R.id.item_zone_media_imgView);
        Intent preview = started(ZoneMediaShowAcltivity.class);
        assertEquals(Arrays.asList("投篮", "运球"), preview.getStringArrayListExtra("desc"));
        assertEquals(1, preview.getIntExtra("page", -1));
        // Deleting the first tile removes it from videos, so id "6" moves to position 0 and the
        // list keeps just one row.
        click(row(listView, 0), R.id.item_zone_media_del);
        assertEquals("6", videos.get(0).get("id"));
        assertNotNull(row(listView, 0));
        assertNull(row(listView, 1));
    }
}
