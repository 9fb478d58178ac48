/*
 * Robolectric tests of the class, course, member, comment, class-placement and SMS screens, run
 * against the AppServer. Each test builds an activity as a given user id, waits for server data by
 * searching the view tree for exact texts, and taps views as a user would. It then checks the
 * started intents, the toasts or the records in the server's store. Every helper flushes or pumps
 * the main looper, so each step sees the effects of the step before it.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldetec.android.sportshappy.utils.UserUtils;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Replies;

/**
 * The class and course screens against the server stand-in.
 */
@Config(qualifiers = "w480dp-h1600dp")
public class ClassesTest extends AppTestBase {

    /**
     * The uid is set before the activity is built, so its setup runs as that user; setup takes the
     * activity through create, start and resume.
     */
    private static <T extends Activity> T start(Class<T> cls, String uid, Intent intent) {
        UserUtils.setUid(RuntimeEnvironment.getApplication(), uid);
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** The first TextView under root whose text is text. */
    static TextView text(View root, String text) {
        // Depth-first search in child order. A TextView matches whatever its own visibility, but
        // groups that are not VISIBLE are not entered, so text in collapsed sections is not found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView waitForText(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // Polls until the text appears, then searches once more to return the view.
        waitFor(() -> text(root, text) != null);
        return text(root, text);
    }

    /** Taps v: the nearest view (v or a parent) that handles clicks, or the list item that holds it. */
    static void tap(View v) {
        View child = v;
        // Climbs from v towards the root, with child always one level below p. A click listener
        // wins if it is met first; otherwise the first enclosing list gets an item click for its
        // direct child, the row that holds v.
        for (View p = v; p != null; child = p, p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners()) {
                p.performClick();
                break;
            }
            if (p instanceof AbsListView) {
                AbsListView list = (AbsListView) p;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        waitFor(() -> true);
    }

    /** The list row that holds v. */
    static View row(View v) {
        // v must be inside an AbsListView; the climb stops at the list's direct child.
        while (!(v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static void waitForToast(String text) {
        // Only the latest toast is compared, so a match that a later toast replaced is missed.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * As uid "11", a one-to-one student shows lesson counts, and a campus toggles its class
     * container on tap; a class opens its members with role 3. After switching to uid "1" and
     * refreshing, a student class opens the student class detail instead.
     */
    @Test
    public void myClassesShowClubsCampusesAndOneToOneStudents() {
        ClassActivity activity = start(ClassActivity.class, "11", new Intent());
        waitForText(activity, "李强");
        assertNotNull(text(activity.getWindow().getDecorView(), "已授课时：2"));
        assertNotNull(text(activity.getWindow().getDecorView(), "剩余课时:5"));
        TextView campus = waitForText(activity, "朝阳校区");
        View classes = ((View) campus.getParent().getParent()).findViewById(R.id.item_club_grade_child_containerLayout);
        assertEquals(View.GONE, classes.getVisibility());
        tap(campus);
        assertEquals(View.VISIBLE, classes.getVisibility());
        tap(text(classes, "篮球初级班"));
        Intent members = started(GradeGuysActivity.class);
        assertEquals("1", members.getStringExtra("id"));
        assertEquals(3, members.getIntExtra("role", 0));
        tap(text(activity.getWindow().getDecorView(), "游泳启蒙班"));
        assertEquals("4", started(GradeGuysActivity.class).getStringExtra("id"));
        tap(campus);
        assertEquals(View.GONE, classes.getVisibility());

        // a student's class opens the class detail
        UserUtils.setUid(activity, "1");
        pull((PullToRefreshBase<?>) activity.findViewById(R.id.grade_expandListView), false);
        // The name vanishing shows that the reload as uid "1" has finished before the next
        // lookups.
        waitFor(() -> text(activity.getWindow().getDecorView(), "李强") == null);
        tap(waitForText(activity, "朝阳校区"));
        tap(text(activity.getWindow().getDecorView(), "篮球提高班"));
        assertEquals("2", started(GradeDetailForStudentActivity.class).getStringExtra("gradeID"));
    }

    /**
     * The first load gives 15 courses. A pull up adds one more, and a second pull up shows the
     * no-more-data toast with the count unchanged; a pull down returns to 15. The finished tab
     * opens details and summaries and shows an error reply's text.
     */
    @Test
    public void myCoursesPageUpcomingAndOpenFinished() {
        ScheduleActivity activity = start(ScheduleActivity.class, "11", new Intent());
        PullToRefreshBase<?> upcoming = (PullToRefreshBase<?>) activity.findViewById(R.id.myclass_listView);
        AbsListView list = (AbsListView) upcoming.getRefreshableView();
        // The + 2 are two rows that are not courses, because ListView.getCount also counts header
        // and footer views.
        waitFor(() -> list.getCount() == 15 + 2);
        assertNotNull(text(list, "教练 1 | 学员 3"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.item_myclass_cornerIndicator).getVisibility());
        pull(upcoming, true);
        waitFor(() -> list.getCount() == 16 + 2);
        pull(upcoming, true);
        waitForToast("没有更多数据了");
        assertEquals(16 + 2, list.getCount());
        tap(text(list, "篮球初级班 总结"));
        assertEquals("19", started(MyClassDetailActivity.class).getStringExtra("id"));
        pull(upcoming, false);
        waitFor(() -> list.getCount() == 15 + 2);

        tap(activity.findViewById(R.id.schedule_tab_finished));
        View finished = activity.findViewById(R.id.myclass_finished_listView);
        tap(waitForText(activity, "游泳启蒙班 换气"));
        assertEquals("3", started(MyClassDetailActivity.class).getStringExtra("id"));
        assertNotNull(text(finished, "好评率：90%"));
        assertNotNull(text(finished, "好评率：100%"));
        // The button is taken from the row that holds this course's text, so that row's summary
        // opens.
        tap(row(text(finished, "篮球初级班 运球")).findViewById(R.id.item_finished_class_summaryBtn));
        assertEquals("1", started(SummaryActivity.class).getStringExtra("courseID"));

        // a reply without a numeric code: its text is shown
        server.handle("getMyCourses", (params, s) -> Replies.error("", "服务器繁忙"));
        pull((PullToRefreshBase<?>) finished, false);
        waitForToast("服务器繁忙");
    }

    /**
     * Summary 1 shows its message, author and image icons; an image opens the viewer at page 1,
     * and share starts a chooser. Summary 2 has none and shows the empty text.
     */
    @Test
    public void courseSummariesShowMediaAndShare() {
        MyClassDetailActivity activity = start(MyClassDetailActivity.class, "1", new Intent().putExtra("id", "1"));
        TextView message = waitForText(activity, "运球练习完成得很好，注意抬头。");
        assertNotNull(text(activity.getWindow().getDecorView(), "请家长督促孩子课后练习。"));
        View summary = row(message);
        assertEquals("王教练", text(summary, R.id.item_summary_nameView));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.item_summary_icon_3_2).getVisibility());
        tap(summary.findViewById(R.id.item_summary_img_3_1));
        assertEquals(1, started(MediaShowActvity.class).getIntExtra("page", -1));
        tap(summary.findViewById(R.id.item_summary_shareBtn));
        // Share starts a chooser, so the SEND action is looked for in the wrapped EXTRA_INTENT's
        // string form.
        assertTrue(nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT).toString().contains("SEND"));

        MyClassDetailActivity empty = start(MyClassDetailActivity.class, "1", new Intent().putExtra("id", "2"));
        waitForText(empty, "还没有总结哟");
    }

    /**
     * As uid "11" with role 3, the member list shows coaches, a trial student with the try marker
     * and regular students' texts. Taps dial numbers and open the student, coach, zone and SMS
     * screens.
     */
    @Test
    public void classMembersShowCoachesStudentsAndSms() {
        GradeGuysActivity activity = start(GradeGuysActivity.class, "11",
                new Intent().putExtra("id", "1").putExtra("name", "篮球初级班").putExtra("role", 3));
        TextView trial = waitForText(activity, "赵小刚");
        View root = activity.getWindow().getDecorView();
        assertNotNull(text(root, "班主任/教练"));
        assertNotNull(text(root, "刘老师"));
        assertEquals(View.VISIBLE, row(trial).findViewById(R.id.item_grade_guy_try).getVisibility());
        assertNotNull(text(row(text(root, "张小明")), "进步之星"));
        assertNotNull(text(root, "剩余课时:12"));
        // The expected text comes from the app's own formatDate, so it matches whatever time zone
        // the run uses.
        assertNotNull(text(root, "到期时间:" + common.DateUtils.formatDate(1893427200L)));
        tap(text(root, "13900000013"));
        assertEquals("tel:13900000013", nextStartedActivity().getDataString());
        tap(trial);
        assertEquals("13", started(StudentInfoActivity.class).getStringExtra("studentID"));
        tap(text(root, "王教练"));
        assertEquals("11", started(CoachInfoActivity.class).getStringExtra("uid"));
        tap(activity.findViewById(R.id.grade_guys_zoneBtn));
        assertEquals("1", started(GradeZoneActivity.class).getStringExtra("gradeID"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grade_guys_sms).getVisibility());
        tap(activity.findViewById(R.id.grade_guys_sms));
        java.util.List<?> classes = (java.util.List<?>) started(SendSMSActivity.class).getSerializableExtra("classes");
        // The students value is compared with a boxed Integer 3, so it must be an Integer and not
        // a string.
        assertEquals(3, ((java.util.Map<?, ?>) classes.get(0)).get("students"));
    }

    /**
     * As uid "1", class 1's detail shows its teacher, a price, purchases (one with the recharge
     * sign) and lessons; the zone button passes both the class id and the name.
     */
    @Test
    public void studentClassDetailShowsTeachersPurchasesAndLessons() {
        GradeDetailForStudentActivity activity = start(GradeDetailForStudentActivity.class, "1",
                new Intent().putExtra("gradeID", "1").putExtra("gradeName", "篮球初级班"));
        waitForText(activity, "刘老师");
        View root = activity.getWindow().getDecorView();
        assertNotNull(text(root, "篮球初级班"));
        assertNotNull(text(root, "2400"));
        assertEquals(View.VISIBLE, row(text(root, "篮球暑期")).findViewById(R.id.item_buy_rechargeSign).getVisibility());
        assertNotNull(text(root, "项目：篮球暑期"));
        assertNotNull(text(root, "已上课时：8"));
        assertNotNull(text(root, "篮球初级班 传球"));
        tap(text(root, "13900000011"));
        assertEquals("tel:13900000011", nextStartedActivity().getDataString());
        tap(activity.findViewById(R.id.grade_detail_student_zoneBtn));
        Intent zone = started(GradeZoneActivity.class);
        assertEquals("1", zone.getStringExtra("gradeID"));
        assertEquals("篮球初级班", zone.getStringExtra("gradeName"));
    }

    /**
     * An empty submit only gives a toast. After picking two pictures and entering text and a
     * 4-star rating, submit finishes the screen, and the store holds the values, both image names
     * joined by ';', and a timestamp.
     */
    @Test
    public void commentTrialStudentWithImages() throws Exception {
        CommentStuActivity activity = start(CommentStuActivity.class, "11",
                new Intent().putExtra("stuID", "13").putExtra("courseID", "4"));
        tap(activity.findViewById(R.id.base_right_button));
        waitForToast("请填写内容之后再点击提交");

        tap(activity.findViewById(R.id.comment_stu_imgView));
        // The image button starts the media chooser, which pickInChooser serves with two pictures.
        pickInChooser("a.png", "b.png");
        ViewGroup images = activity.findViewById(R.id.comment_stu_imgLayout);
        // The layout holds two more children besides the thumbnails, hence 2 + 2.
        waitFor(() -> images.getChildCount() == 2 + 2);
        assertThumbnails(images, 2, activity.findViewById(R.id.comment_stu_imgView));
        ((TextView) activity.findViewById(R.id.comment_editText)).setText("进步很快");
        ((RatingBar) activity.findViewById(R.id.comment_ratingBar)).setRating(4);
        tap(activity.findViewById(R.id.base_right_button));
        waitFor(activity::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        JsonObject comment = server.store().find("studentComments", "studentID", "13");
        assertEquals("进步很快", comment.get("comment").getAsString());
        assertEquals("4", comment.get("star").getAsString());
        assertEquals("files", comment.get("bucket").getAsString());
        assertEquals(2, comment.get("imgs").getAsString().split(";").length);
        // Checks only the shape: digits, then a space, then hh:mm.
        assertTrue(comment.get("time").getAsString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
    }

    /**
     * Choosing a class before a campus gives a toast. After picking city, campus, project and
     * purchase type and filling the purchase screen, a class and fee are set and submitted; the
     * store gets a new membership and a purchase.
     */
    @Test
    public void setClassMakesTrialStudentFormal() {
        SetClassActivity activity = start(SetClassActivity.class, "11", new Intent().putExtra("stuID", "13"));
        tap(activity.findViewById(R.id.add_new_stu_classNameView));
        waitForToast("请先选择校区");
        pick(activity, R.id.add_new_stu_cityView, "北京");
        pick(activity, R.id.add_new_stu_school, "朝阳校区");
        pick(activity, R.id.add_new_stu_projView, "篮球");
        pick(activity, R.id.add_new_stu_purchaseView, "按课时");
        // Picking the purchase type starts this screen; it is built from the queued intent and
        // filled in directly.
        Activity purchase = Robolectric.buildActivity(AddStuSelectPurchaseActivity.class,
                started(AddStuSelectPurchaseActivity.class)).setup().get();
        ((TextView) purchase.findViewById(R.id.add_stu_select_purchase_validityStart)).setText("2024-01-01");
        ((TextView) purchase.findViewById(R.id.add_stu_select_purchase_validityEnd)).setText("2024-12-31");
        ((TextView) purchase.findViewById(R.id.add_stu_select_purchase_classHours)).setText("20");
        ((TextView) purchase.findViewById(R.id.add_stu_select_purchase_freeLessonCount)).setText("2");
        ((TextView) purchase.findViewById(R.id.add_stu_select_purchase_freeLessonUnit)).setText("节");
        ((TextView) purchase.findViewById(R.id.add_stu_select_purchase_rechargeAmount)).setText("500");
        tap(purchase.findViewById(R.id.base_right_button));
        pick(activity, R.id.add_new_stu_classNameView, "篮球提高班");
        ((TextView) activity.findViewById(R.id.add_new_stu_feeView)).setText("1800");
        tap(activity.findViewById(R.id.base_right_button));
        waitFor(activity::isFinishing);
        assertEquals("分班成功", ShadowToast.getTextOfLatestToast());
        // get(1) is uid 13's second membership record, so one must already exist; the new one
        // follows it.
        JsonObject member = server.store().findAll("classMembers", "uid", "13").get(1);
        assertEquals("2", member.get("classId").getAsString());
        // Equals the 20 class hours typed on the purchase screen.
        assertEquals("20", member.get("left").getAsString());
        JsonObject bought = server.store().find("purchases", "uid", "13");
        assertEquals("1800", bought.get("fee").getAsString());
        // The two validity texts are stored as one comma-joined value, and the free-lesson count
        // and unit are stored the same way.
        assertEquals("2024-01-01,2024-12-31", bought.get("youxiaoqi").getAsString());
        assertEquals("2,节", bought.get("keyou").getAsString());
        assertEquals("500", bought.get("chongzhijine").getAsString());
    }

    /** Taps the field and chooses the item from the list dialog it opens. */
    private static void pick(Activity activity, int field, String item) {
        tap(activity.findViewById(field));
        // Waits until the latest dialog is showing and contains the item, so an older or closing
        // dialog is never tapped.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item) != null);
        tap(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
        assertEquals(item, ((TextView) activity.findViewById(field)).getText().toString());
    }

    /**
     * Confirming with no class gives a toast. After two classes are tapped, the result is
     * RESULT_OK, and its select list holds two entries, the second with id "4".
     */
    @Test
    public void smsClassPickReturnsSelectedClasses() {
        SMSClassSelectActivity activity = start(SMSClassSelectActivity.class, "11", new Intent());
        tap(activity.findViewById(R.id.select_sms_grade_ok));
        waitForToast("请至少选择一个班级之后再点击确定");
        tap(waitForText(activity, "篮球初级班"));
        tap(text(activity.getWindow().getDecorView(), "游泳启蒙班"));
        tap(activity.findViewById(R.id.select_sms_grade_ok));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        java.util.List<?> selected = (java.util.List<?>) shadowOf(activity).getResultIntent().getSerializableExtra("select");
        assertEquals(2, selected.size());
        assertEquals("4", ((java.util.Map<?, ?>) selected.get(1)).get("id"));
    }

    /**
     * As uid "11", the history shows a sent message together with its time text.
     */
    @Test
    public void smsHistoryLists() {
        SMSHistoryActivity activity = start(SMSHistoryActivity.class, "11", new Intent());
        waitForText(activity, "【篮球初级班】请带好运动鞋和水杯。");
        assertNotNull(text(activity.getWindow().getDecorView(), "2024-05-10 09:00"));
    }
}
