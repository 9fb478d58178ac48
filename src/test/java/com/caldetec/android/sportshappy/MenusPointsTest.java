/*
 * Drives the settings, more-menu and points screens end to end under Robolectric. Each test opens
 * an activity with an Intent, clicks its rows, then checks which screen was launched, what is
 * shown or what the shared server store now holds. Lists are first waited on until their adapters
 * report an expected count, then measured and laid out by hand so getChildAt reaches every row.
 * Order inside a test matters: a store edit, uid change or system property must come before the
 * open() whose requests should see it.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test here relies on helpers from AppTestBase (waitFor, server, started,
 * nextStartedActivity, text) and keeps no fields of its own, so all cross-screen state lives in
 * the application, its preferences and the server store.
 */
public class MenusPointsTest extends AppTestBase {

    /**
     * The same application object serves as the Intent context and as the holder of push and user
     * state, so a change made through one screen is seen by the next screen opened in the same
     * test.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The varargs are read as key/value pairs, with each even index a key and the next its String
     * value; an odd count throws ArrayIndexOutOfBoundsException on the last key. setup() runs the
     * activity through create, start and resume, so the returned screen has already sent its first
     * requests. For example, open(GoodDetailsActivity.class, KEY_GOOD_ID, "1") adds a single
     * extra.
     */
    private static <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent intent = new Intent(app(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The list once it has n rows (its own rows plus the footer or empty row), laid out so all show. */
    private static RecyclerView list(Activity activity, int id, int n) {
        RecyclerView list = activity.findViewById(id);
        // The adapter fills in only after its request answers, so counting first prevents laying
        // out a half-filled list; n includes the footer or empty row.
        waitFor(() -> list.getAdapter().getItemCount() == n);
        // An exact 480 by 8000 px box leaves room for every row these tests check, and a
        // RecyclerView has no child views until layout runs, so without these calls getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list;
    }

    @Test
    public void pushSwitchIsKeptAcrossRestart() {
        SettingActivity setting = open(SettingActivity.class);
        assertTrue(((CheckBox) setting.findViewById(R.id.setting_push_checkBox)).isChecked());
        setting.findViewById(R.id.setting_pushSetLayout).performClick();
        assertTrue(JPushInterface.isPushStopped(app()));
        // Calling Application.onCreate again imitates an app restart; the next assertion shows
        // startup leaves push stopped when the user turned it off.
        app().onCreate();
        assertTrue(JPushInterface.isPushStopped(app()));
        SettingActivity again = open(SettingActivity.class);
        assertFalse(((CheckBox) again.findViewById(R.id.setting_push_checkBox)).isChecked());
        again.findViewById(R.id.setting_pushSetLayout).performClick();
        assertFalse(JPushInterface.isPushStopped(app()));
    }

    @Test
    public void checkUpdateOffersTheNewerVersion() {
        SettingActivity setting = open(SettingActivity.class);
        setting.findViewById(R.id.setting_checkUpdateLayout).performClick();
        // The latest dialog may still be the progress dialog while the version request is open, so
        // the test waits until that dialog contains the info view.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.upload_infoView) != null);
        String url = server.fileUrl("sportshappy-25.apk");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.upload_infoView)).getText().toString().endsWith(url));
        // Confirming hands the APK URL to an ACTION_VIEW intent, which is why the launched
        // intent's data string must equal the file URL exactly.
        dialog.findViewById(R.id.upload_okBtn).performClick();
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        // The store object is edited in place, so the very next check request reads newestVersion
        // 24.
        server.store().get("appVersion").getAsJsonObject().addProperty("newestVersion", "24");
        setting.findViewById(R.id.setting_checkUpdateLayout).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // assertSame proves no dialog was created after the progress one, so no update was
        // offered.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingRowsAndLogout() {
        // The student menu is opened first so the test can show that logout finishes it as well as
        // the settings screen.
        StudentMoreActivity more = open(StudentMoreActivity.class);
        SettingActivity setting = open(SettingActivity.class);
        int[] rows = {R.id.setting_changePhoneLayout, R.id.setting_changePwdLayout, R.id.setting_feedbackLayout,
                R.id.setting_aboutusLayout};
        Class<?>[] screens = {ChangePhoneActivity.class, FindPwdActivity.class, FeedBackActivity.class,
                AboutUsActivity.class};
        // rows and screens pair by index; each click must launch exactly the class at the same
        // index.
        for (int i = 0; i < rows.length; i++) {
            setting.findViewById(rows[i]).performClick();
            started(screens[i]);
        }
        // Logout clears the stored uid, finishes both open screens and sends the user to
        // LoginActivity.
        setting.findViewById(R.id.setting_logoutBtn).performClick();
        assertEquals("", UserUtils.getUid(app()));
        assertTrue(more.isFinishing() && setting.isFinishing());
        started(LoginActivity.class);
    }

    @Test
    public void moreMenusFollowTheExamSwitch() {
        // On the coach menu the upgrade row and its divider appear only after the exam switch
        // request answers, hence the wait before the visibility check.
        MoreActivity coach = open(MoreActivity.class);
        View upgrade = coach.findViewById(R.id.more_upgrade);
        waitFor(() -> upgrade.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, coach.findViewById(R.id.more_upgrade_under).getVisibility());
        int[] rows = {R.id.more_upgrade, R.id.more_sign, R.id.manager_me_statistic, R.id.more_setting};
        Class<?>[] screens = {ExamInfoActivity.class, SignManageActivity.class, StaticsActivity.class,
                SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            coach.findViewById(rows[i]).performClick();
            started(screens[i]);
        }

        // no server: the request fails before the screen is up (run at once), and the stored switch stays
        System.setProperty("app.server", "http://127.0.0.1:1");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With the request failing synchronously, the student menu's level row stays VISIBLE, so
        // the clicks below can still reach it.
        StudentMoreActivity student = open(StudentMoreActivity.class);
        View level = student.findViewById(R.id.more_level);
        assertEquals(View.VISIBLE, level.getVisibility());
        level.performClick();
        started(MyExamActivity.class);
        student.findViewById(R.id.more_setting).performClick();
        started(SettingActivity.class);

        // Restoring the base URL before the last open lets the screen receive kaojiSwitch 0 from
        // the store; the row then turns GONE once the answer arrives.
        System.setProperty("app.server", server.baseUrl());
        server.store().set("kaojiSwitch", new JsonPrimitive(0));
        View hidden = open(StudentMoreActivity.class).findViewById(R.id.more_level);
        waitFor(() -> hidden.getVisibility() == View.GONE);
    }

    @Test
    public void commentsThenSummaries() {
        CommentAndSummaryActivity screen = open(CommentAndSummaryActivity.class);
        // Two rows: a coach comment first, then a stage summary, in that order.
        RecyclerView list = list(screen, R.id.comment_and_summary_recyclerView, 2);
        View comment = list.getChildAt(0);
        assertEquals("教练点评", text(comment, R.id.item_teach_comment_statusView));
        assertEquals("运球进步明显", text(comment, R.id.item_teach_comment_contentView));
        assertEquals(4f, ((RatingBar) comment.findViewById(R.id.item_teach_comment_ratingBar)).getRating(), 0f);
        // The second image slot is INVISIBLE rather than GONE, keeping its space for a comment
        // with a single image.
        assertEquals(View.INVISIBLE, comment.findViewById(R.id.item_comment_and_summary_img02).getVisibility());
        assertEquals("阶段总结", text(list.getChildAt(1), R.id.item_comment_and_summary_statusView));
        // Tapping the first image opens the media viewer with a page extra of 1.
        comment.findViewById(R.id.item_comment_and_summary_img01).performClick();
        assertEquals(1, started(MediaShowActvity.class).getIntExtra("page", -1));
    }

    @Test
    public void pointsMallShowsBalanceAndGoods() {
        // The balance label and the goods list come from the same screen load, so both are checked
        // after the list reaches two rows.
        StudentScoreManageActivity mall = open(StudentScoreManageActivity.class);
        RecyclerView goods = list(mall, R.id.score_manage_recyclerView, 2);
        assertEquals("积分 5", ((TextView) mall.findViewById(R.id.score_manage_rankView)).getText().toString());
        assertEquals("运动水杯", text(goods.getChildAt(0), R.id.item_good_nameView));
        assertEquals("2人已兑换", text(goods.getChildAt(0), R.id.item_good_leftView));
        // The second goods row passes its good id "2" as a String extra to the detail screen.
        goods.getChildAt(1).performClick();
        assertEquals("2", started(GoodDetailsActivity.class).getStringExtra(GoodDetailsActivity.KEY_GOOD_ID));
        mall.findViewById(R.id.score_manage_rankView).performClick();
        started(ScoreRankActivity.class);
        mall.findViewById(R.id.score_manage_history).performClick();
        started(StudentScoreExchangeRecordActivity.class);
    }

    @Test
    public void pointsHistoryAndExchangeRecords() {
        // Four flow rows; the first is a deduction, checked for both its sign and its colour.
        RecyclerView flows = list(open(StudentScoreFlowActivity.class), R.id.student_score_flow_recyclerView, 4);
        TextView late = flows.getChildAt(0).findViewById(R.id.item_score_flow_num);
        assertEquals("-5", late.getText().toString());
        // Deductions are drawn in R.color.red; the resource is read through the application so the
        // comparison uses the same resolved colour the view got.
        assertEquals(app().getResources().getColor(R.color.red), late.getCurrentTextColor());
        assertEquals("积分兑换", text(flows.getChildAt(2), R.id.item_score_flow_type));
        assertEquals("+10", text(flows.getChildAt(3), R.id.item_score_flow_num));

        // A pending exchange with status "0" goes into the store before the records screen opens,
        // so it appears as the third row after the completed and cancelled ones.
        JsonObject pending = new JsonObject();
        pending.addProperty("uid", "1");
        pending.addProperty("shangid", "2");
        pending.addProperty("status", "0");
        pending.addProperty("time", "2024-05-12 12:00");
        server.store().add("exchanges", pending);
        RecyclerView records = list(open(StudentScoreExchangeRecordActivity.class),
                R.id.student_score_exchange_recordrecyclerView, 3);
        int status = R.id.item_student_score_exchange_record_statusView;
        assertEquals("已完成", text(records.getChildAt(0), status));
        assertEquals("已取消", text(records.getChildAt(1), status));
        assertEquals("处理中", text(records.getChildAt(2), status));
        // The added record holds no points field, so the 50 shown must come from the good it
        // refers to.
        assertEquals("50积分", text(records.getChildAt(2), R.id.item_student_score_exchange_record_need));
    }

    @Test
    public void goodDetailWithItsExchanges() {
        // The good id is passed as a String extra, and the list holds three rows once its
        // exchanges load.
        GoodDetailsActivity detail = open(GoodDetailsActivity.class, GoodDetailsActivity.KEY_GOOD_ID, "1");
        RecyclerView exchanges = list(detail, R.id.good_details_recyclerView, 3);
        assertEquals("运动水杯", ((TextView) detail.findViewById(R.id.good_details_nameView)).getText().toString());
        TextView price = detail.findViewById(R.id.good_details_moneyView);
        assertEquals("¥39", price.getText().toString());
        // The original price must carry the strike-through paint flag; the bitwise test checks
        // just that flag.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("未完成订单：1", ((TextView) detail.findViewById(R.id.good_details_unfishedView)).getText().toString());
        assertEquals("张小红", text(exchanges.getChildAt(1), R.id.item_good_exchange_name));
        assertEquals("处理中", text(exchanges.getChildAt(1), R.id.item_good_exchange_status));
    }

    @Test
    public void vipCardRecordsPageRefreshAndEmpty() {
        VIPConsumeInfosActivity vip = open(VIPConsumeInfosActivity.class);
        // The first page plus the footer gives 15 rows.
        RecyclerView records = list(vip, R.id.vip_consume_infos_recyclerView, 15);
        // Scrolling after layout triggers XRecyclerView's load-more; the second page and a no-more
        // footer bring the count to 18, so position 17 is the footer TextView.
        records.onScrolled(0, 1);
        records = list(vip, R.id.vip_consume_infos_recyclerView, 18);
        assertEquals(app().getString(R.string.no_more_data_tips), ((TextView) records.getChildAt(17)).getText().toString());
        assertEquals("剩余14课时", text(records.getChildAt(16), R.id.item_vip_card_consume_info_tipView));

        // Duplicating the first card record grows the store by one. autoRefresh reloads page one
        // (15 rows again), and the next scroll now gives 19 rows instead of 18.
        server.store().add("cardRecords", server.store().list("cardRecords").get(0).getAsJsonObject().deepCopy());
        ((com.caldetec.android.sportshappy.ui.XRecyclerView) records).autoRefresh();
        records = list(vip, R.id.vip_consume_infos_recyclerView, 15);
        records.onScrolled(0, 1);
        list(vip, R.id.vip_consume_infos_recyclerView, 19);

        // Uid "2" has no card records, so the list holds a single empty row whose first child
        // shows ui_empty.
        UserUtils.setUid(app(), "2");
        RecyclerView empty = list(open(VIPConsumeInfosActivity.class), R.id.vip_consume_infos_recyclerView, 1);
        assertEquals(app().getString(R.string.ui_empty),
                ((TextView) ((ViewGroup) empty.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void rankingFilteredByCampusAndClass() {
        // A fourth campus with no classes is added before the screen opens, so the campus popup
        // lists it at position 3 for the last check.
        JsonObject noClasses = new JsonObject();
        noClasses.addProperty("id", "4");
        noClasses.addProperty("title", "通州校区");
        server.store().add("campuses", noClasses);
        ScoreRankActivity rank = open(ScoreRankActivity.class);
        // Five rows: the ranked students plus the footer, highest score first.
        RecyclerView students = list(rank, R.id.score_rank_recyclerView, 5);
        assertEquals("张小红", text(students.getChildAt(0), R.id.item_score_rank_name));
        assertEquals("15", text(students.getChildAt(0), R.id.item_score_rank_score));

        rank.findViewById(R.id.score_rank_districtView).performClick();
        // the campus is picked while an unfiltered refresh is still loading
        ((XRecyclerView) students).autoRefresh();
        ((ListView) shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.score_rank_campus_filter_listView)).performItemClick(null, 1, 1);
        // The list settling at one row shows the campus pick won over the refresh started before
        // it.
        list(rank, R.id.score_rank_recyclerView, 1);
        rank.findViewById(R.id.score_rank_districtView).performClick();
        ListView campuses = shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.score_rank_campus_filter_listView);
        // Picking position 0 brings back a four-row list whose last child is the no-more footer.
        campuses.performItemClick(null, 0, 0);
        View last = list(rank, R.id.score_rank_recyclerView, 4).getChildAt(3);
        // The instanceof guard turns a wrong row type into a failed equality rather than a
        // ClassCastException.
        assertEquals(app().getString(R.string.no_more_data_tips), last instanceof TextView ? ((TextView) last).getText().toString() : null);

        rank.findViewById(R.id.score_rank_classView).performClick();
        // The class popup is filled only after its request answers, so the test waits until the
        // latest popup's list is a different ListView from the campus one.
        waitFor(() -> shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.score_rank_campus_filter_listView) != campuses);
        ListView classes = shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.score_rank_campus_filter_listView);
        assertEquals(2, classes.getAdapter().getCount());
        // Picking the second class leaves a two-row list whose first student carries id "1" into
        // the points screen.
        classes.performItemClick(null, 1, 1);
        students = list(rank, R.id.score_rank_recyclerView, 2);
        assertEquals("张小明", text(students.getChildAt(0), R.id.item_score_rank_name));
        students.getChildAt(0).performClick();
        assertEquals("1", started(ScoreHandleActivity.class).getStringExtra(ScoreHandleActivity.EXTRA_STUDENT_ID));

        // a campus without classes: its class filter opens, empty
        rank.findViewById(R.id.score_rank_districtView).performClick();
        ListView all = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.score_rank_campus_filter_listView);
        // Position 3 is the campus added at the start of this test.
        all.performItemClick(null, 3, 3);
        rank.findViewById(R.id.score_rank_classView).performClick();
        waitFor(() -> shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.score_rank_campus_filter_listView) != all);
        // With no classes behind that campus, the class popup opens with an adapter of zero items.
        assertEquals(0, ((ListView) shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.score_rank_campus_filter_listView)).getAdapter().getCount());
    }

    @Test
    public void addPointsChangesTheBalance() {
        // Student id and name arrive as extras; the name label is built from the name extra.
        ScoreHandleActivity handle = open(ScoreHandleActivity.class,
                ScoreHandleActivity.EXTRA_STUDENT_ID, "2", ScoreHandleActivity.EXTRA_STUDENT_NAME, "张小红");
        assertEquals("学员：张小红", ((TextView) handle.findViewById(R.id.score_handle_name)).getText().toString());
        View ok = handle.findViewById(R.id.score_handle_ok);
        // Checks run in order: description first, then point type, each reported by a toast before
        // any request is sent.
        ok.performClick();
        assertEquals("请先输入说明内容", ShadowToast.getTextOfLatestToast());
        ((EditText) handle.findViewById(R.id.score_handle_desc)).setText("主动收拾器材");
        ok.performClick();
        assertEquals("请先选择积分类型", ShadowToast.getTextOfLatestToast());
        // Choosing list position 1 is stored as typeid "2", and since the add mode is active isadd
        // becomes "1".
        typeList().performItemClick(null, 1, 1);
        ok.performClick();
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // On success the screen opens the student's points flow with the same id extra.
        assertEquals("2", started(StudentScoreFlowActivity.class).getStringExtra(ScoreHandleActivity.EXTRA_STUDENT_ID));
        JsonObject added = server.store().find("pointRecords", "con", "主动收拾器材");
        assertEquals("2", added.get("stuid").getAsString());
        assertEquals("2", added.get("typeid").getAsString());
        assertEquals("1", added.get("isadd").getAsString());

        // The record row launches exactly one screen carrying the student id; the null afterwards
        // proves nothing else started.
        handle.findViewById(R.id.score_handle_record).performClick();
        assertEquals("2", nextStartedActivity().getStringExtra(ScoreHandleActivity.EXTRA_STUDENT_ID));
        assertNull(nextStartedActivity());

        // Switching to deduct mode, then reopening the type dialog, posts a second record whose
        // description is the test's search key.
        handle.findViewById(R.id.score_handle_cut).performClick();
        ((EditText) handle.findViewById(R.id.score_handle_desc)).setText("迟到");
        handle.findViewById(R.id.score_handle_type).performClick();
        typeList().performItemClick(null, 0, 0);
        ok.performClick();
        waitFor(() -> server.store().find("pointRecords", "con", "迟到") != null);
        // Viewing the mall as student 2 shows the balance after both records, 20 points.
        UserUtils.setUid(app(), "2");
        StudentScoreManageActivity mall = open(StudentScoreManageActivity.class);
        list(mall, R.id.score_manage_recyclerView, 2);
        assertEquals("积分 20", ((TextView) mall.findViewById(R.id.score_manage_rankView)).getText().toString());
    }

    /** The list of point types in the dialog the screen shows once they are loaded. */
    private static ListView typeList() {
        // The type dialog is told apart from the update dialog by not having upload_infoView, and
        // it counts as ready only once its content root's first child is the ListView filled by
        // the type request.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.upload_infoView) == null
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof ListView);
        return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }
}
