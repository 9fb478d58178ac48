/*
 * Robolectric tests drive the CRM screens end to end against the stub server. They cover the
 * client list with its follow, formal and loss tabs, batch SMS and trial-class selection, client
 * search, new-student enrolment, follow-up notes and stage summaries, and both follow-up record
 * lists. Each test seeds or reads the server store, builds an activity, acts through clicks,
 * typing, dialogs and popups, and polls with waitFor until asynchronous loads show the expected
 * rows. The private helpers at the end find rows, pager fragments and dialog lists. They return
 * null rather than throwing while a view is not there yet, so they can sit inside waitFor
 * conditions.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CrmTest extends AppTestBase {

    @Test
    public void clientListsPageFilterSortAndOpenClients() {
        // Seeds 30 follow-tab clients, ids "610" to "639", whose addTime strings rise with i, so a
        // list that opens with 客户39 is showing the newest first; with the store's own follow
        // clients they overflow the first page of 30 rows.
        for (int i = 10; i < 40; i++) {
            addClient("6" + i, "客户" + i, "K", "0", "2024-07-" + i);
        }
        FragmentActivity activity = Robolectric.buildActivity(ClientsListActivity.class).setup().get();
        RecyclerView follow = list(activity, 0);
        waitFor(() -> follow.getAdapter().getItemCount() == 30);
        assertEquals("客户39", rowText(follow, 0, R.id.item_crm_client_nameView));

        // Scrolling far past the end loads the next page: 30 seeded clients plus the store's 3 and
        // a closing row give 34, and that last row at position 33 carries the no-more-data text.
        follow.scrollBy(0, 100000);
        waitFor(() -> follow.getAdapter().getItemCount() == 34);
        follow.scrollBy(0, 100000);
        waitFor(() -> follow.findViewHolderForAdapterPosition(33) != null);
        assertEquals("没有更多数据了", ((TextView) follow.findViewHolderForAdapterPosition(33).itemView).getText().toString());

        // Sort popup, option 2 item 0, sorts by name initial ascending, as the label shows; the
        // list starts again from its first page, with 安二 on top.
        click(activity, R.id.crm_clients_searchKey2Layout);
        choose(2, 0);
        waitFor(() -> "安二".equals(rowText(follow, 0, R.id.item_crm_client_nameView)));
        assertEquals("姓名首字母-正向", ((TextView) activity.findViewById(R.id.crm_clients_searchKey2)).getText().toString());
        // With app.server pointed at a port where nothing answers, the page load fails and the
        // list stays at the 30 rows of its first page; after the URL is restored, stepping back
        // 100 pixels and scrolling down again reaches the end anew, and the retried load brings
        // the count to 34.
        System.setProperty("app.server", "http://127.0.0.1:1");
        follow.scrollBy(0, 100000);
        waitFor(() -> follow.getAdapter().getItemCount() == 30);
        System.setProperty("app.server", server.baseUrl());
        follow.scrollBy(0, -100);
        follow.scrollBy(0, 100000);
        waitFor(() -> follow.getAdapter().getItemCount() == 34);

        // Filter popup, option 0 item 1, narrows the list to 海淀校区, leaving one client plus the
        // closing row; the later choices in this popup give counts that fit each one replacing the
        // last, and option 3 item 2 matches nothing, so only the empty row shows.
        click(activity, R.id.crm_clients_searchKey1Layout);
        choose(0, 1);
        waitFor(() -> follow.getAdapter().getItemCount() == 2 && "安二".equals(rowText(follow, 0, R.id.item_crm_client_nameView)));
        assertEquals("海淀校区", ((TextView) activity.findViewById(R.id.crm_clients_searchKey1)).getText().toString());
        click(activity, R.id.crm_clients_searchKey1Layout);
        choose(3, 2);
        waitFor(() -> showsEmptyView(follow));
        click(activity, R.id.crm_clients_searchKey1Layout);
        choose(2, 2);
        waitFor(() -> follow.getAdapter().getItemCount() == 2 && "黄三".equals(rowText(follow, 0, R.id.item_crm_client_nameView)));
        click(activity, R.id.crm_clients_searchKey1Layout);
        choose(1, 1);
        waitFor(() -> follow.getAdapter().getItemCount() == 3 && "安二".equals(rowText(follow, 0, R.id.item_crm_client_nameView)));
        // The sort popup now reorders the rows the last filter left: option 1 item 1 puts 黄三
        // first, and option 0 item 1 puts 安二 back before 黄三.
        click(activity, R.id.crm_clients_searchKey2Layout);
        choose(1, 1);
        waitFor(() -> "黄三".equals(rowText(follow, 0, R.id.item_crm_client_nameView)));
        click(activity, R.id.crm_clients_searchKey2Layout);
        choose(0, 1);
        waitFor(() -> "安二".equals(rowText(follow, 0, R.id.item_crm_client_nameView)));
        assertEquals("黄三", rowText(follow, 1, R.id.item_crm_client_nameView));

        // A tab's fragment is looked up only after its tab is clicked; a row on the formal tab
        // opens StudentInfoActivity with studentID, while a row on the loss tab opens
        // CrmClientInfoActivity with id, so the tabs route their rows to different screens.
        click(activity, R.id.clients_list_tabFormal);
        RecyclerView formal = list(activity, 1);
        waitFor(() -> "冯四".equals(rowText(formal, 0, R.id.item_crm_client_nameView)));
        formal.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("504", started(StudentInfoActivity.class).getStringExtra("studentID"));
        click(activity, R.id.clients_list_tabLoss);
        RecyclerView loss = list(activity, 2);
        waitFor(() -> "刘五".equals(rowText(loss, 0, R.id.item_crm_client_nameView)));
        loss.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("505", started(CrmClientInfoActivity.class).getStringExtra("id"));
    }

    @Test
    public void clientBatchSmsAndTrialClass() {
        FragmentActivity activity = Robolectric.buildActivity(ClientsListActivity.class).setup().get();
        RecyclerView follow = list(activity, 0);
        // Without seeded clients, the follow tab shows the store's three clients and the closing
        // row, 4 items in all.
        waitFor(() -> follow.getAdapter().getItemCount() == 4);
        // SMS mode shows the action bar; pressing the action with nothing checked only raises a
        // toast, so selectAll must come first.
        click(activity, R.id.clients_list_sms);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clients_list_actionBar).getVisibility());
        click(activity, R.id.clients_list_doit);
        assertEquals("请先选择学员", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.clients_list_selectAll);
        click(activity, R.id.clients_list_doit);
        Dialog sms = ShadowDialog.getLatestDialog();
        ((TextView) sms.findViewById(R.id.send_sms_dialog_editText)).setText("周六试听课");
        sms.findViewById(R.id.send_sms_dialog_okBtn).performClick();
        waitFor(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.clients_list_actionBar).getVisibility());
        // The stored request lists the checked ids in row order (502, 501, 503), and a successful
        // send hides the action bar again.
        JsonObject stored = server.store().list("crmSms").get(0).getAsJsonObject();
        assertEquals("周六试听课", stored.get("content").getAsString());
        assertEquals("[\"502\",\"501\",\"503\"]", stored.get("stuids").toString());

        // In trial mode only the checkbox of row 1, client 501, is checked; the action passes that
        // id as the ids extra to SelectTryClassActivity, and the mode bar stays visible.
        click(activity, R.id.clients_list_try);
        follow.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_crm_clients_checkbox).performClick();
        click(activity, R.id.clients_list_doit);
        assertEquals("501", started(SelectTryClassActivity.class).getStringExtra("ids"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clients_list_modeBar).getVisibility());
    }

    @Test
    public void searchClients() {
        Activity activity = Robolectric.buildActivity(CrmSearchStuActivity.class).setup().get();
        TextView key = activity.findViewById(R.id.crm_search_editText);
        RecyclerView results = activity.findViewById(R.id.crm_search_recyclerView);
        // Typing alone starts the search, with no button; 陈 matches 陈一 at stage 初次接触, and tapping
        // the result opens that client with id 501.
        key.setText("陈");
        waitFor(() -> "陈一".equals(rowText(results, 0, R.id.item_crm_search_result_nameView)));
        assertEquals("初次接触", rowText(results, 0, R.id.item_crm_search_result_levelView));
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("501", started(CrmClientInfoActivity.class).getStringExtra("id"));
        // An empty key and a key with no match both end in the empty row, which is then the
        // adapter's only item, hence the count of 1.
        key.setText("");
        waitFor(() -> showsEmptyView(results));
        key.setText("无此人");
        waitFor(() -> showsEmptyView(results));
        assertEquals(1, results.getAdapter().getItemCount());
    }

    @Test
    public void enrolNewStudent() throws Exception {
        AddNewStuActivity activity = Robolectric.buildActivity(AddNewStuActivity.class).setup().get();
        // The school picker needs a city first: clicking it before a city is picked only raises a
        // toast, so the city pick must come before the school pick.
        click(activity, R.id.add_new_stu_school);
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        // Each pick chooses a dialog row by position, and the id stored for it comes from the
        // server's list: city row 0 becomes cityid 1 and gender row 1 becomes sex 2, as the
        // expected table below checks.
        pickFrom(activity, R.id.add_new_stu_cityView, 0);
        pickFrom(activity, R.id.add_new_stu_school, 0);
        pickFrom(activity, R.id.add_new_stu_genderView, 1);
        pickFrom(activity, R.id.add_new_stu_typeView, 0);
        pickFrom(activity, R.id.add_new_stu_salesView, 0);
        pickFrom(activity, R.id.add_new_stu_from, 1);
        pickFrom(activity, R.id.add_new_stu_projView, 1);
        pickFrom(activity, R.id.add_new_stu_classNameView, 0);
        // Picking a purchase row starts AddStuSelectPurchaseActivity; the test builds that screen
        // from the started intent and fills it. The values it returns are sent as youxiaoqi
        // "2024-06-01,2025-06-01" (start and end joined by a comma) and keyou "2,节" (count and
        // unit).
        pickFrom(activity, R.id.add_new_stu_purchaseView, 0);
        Activity purchase = Robolectric.buildActivity(AddStuSelectPurchaseActivity.class, nextStartedActivity()).setup().get();
        type(purchase, R.id.add_stu_select_purchase_validityStart, "2024-06-01");
        type(purchase, R.id.add_stu_select_purchase_validityEnd, "2025-06-01");
        type(purchase, R.id.add_stu_select_purchase_classHours, "20");
        type(purchase, R.id.add_stu_select_purchase_freeLessonCount, "2");
        type(purchase, R.id.add_stu_select_purchase_freeLessonUnit, "节");
        type(purchase, R.id.add_stu_select_purchase_rechargeAmount, "3000");
        purchase.findViewById(R.id.base_right_button).performClick();
        click(activity, R.id.add_new_stu_birthdayView);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 5 is June, and the stored birthday reads
        // 2015-6-1 with no zero padding.
        date.updateDate(2015, 5, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The avatar click starts an activity for a result; the test answers it with the file URI
        // of a copied PNG, and the saved student's ava field then holds more than 100 characters.
        click(activity, R.id.add_new_stu_avatarView);
        File photo = File.createTempFile("photo", ".png");
        Files.copy(new File("stubs/server/files/avatar1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        type(activity, R.id.add_new_stu_nameView, "林小七");
        type(activity, R.id.add_new_stu_uNameView, "13900000099");
        activity.findViewById(R.id.base_right_button).performClick();
        waitFor(() -> "添加学员成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        JsonObject student = server.store().find("crmStudents", "name", "林小七");
        // Pairs of request field and expected value; the field name doubles as the assertion
        // message, so a mismatch names the field.
        String[][] expected = {{"cityid", "1"}, {"xiaoquid", "1"}, {"sex", "2"}, {"accounttypeid", "1"}, {"xiaoshouid", "101"},
                {"kehuid", "2"}, {"xiangmuid", "2"}, {"banji", "1"}, {"koufeileixingid", "1"}, {"bir", "2015-6-1"},
                {"youxiaoqi", "2024-06-01,2025-06-01"}, {"keshi", "20"}, {"keyou", "2,节"}, {"chongzhijine", "3000"},
                {"account", "13900000099"}, {"type", "1"}};
        for (String[] field : expected) {
            assertEquals(field[0], field[1], student.get(field[0]).getAsString());
        }
        assertTrue(student.get("ava").getAsString().length() > 100);
    }

    @Test
    public void writeFollowUpNoteAndStageSummaryWithImages() throws Exception {
        // Both screens below are DropByStudent for client 503; the first instance is destroyed
        // before the second is built.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DropByStudent.class).putExtra("uid", "503");
        ActivityController<DropByStudent> noticeScreen = Robolectric.buildActivity(DropByStudent.class, intent).setup();
        Activity notice = noticeScreen.get();
        // An empty note is refused with a toast, while a plain note is stored with type "0".
        click(notice, R.id.dropby_commit);
        assertEquals("请输入内容再点击提交", ShadowToast.getTextOfLatestToast());
        type(notice, R.id.dropby_edit, "约了周日试听");
        click(notice, R.id.dropby_commit);
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", server.store().find("crmNotes", "msg", "约了周日试听").get("type").getAsString());
        noticeScreen.destroy();

        Activity summary = Robolectric.buildActivity(DropByStudent.class, intent).setup().get();
        // Switching to summary makes the next commit store type "1".
        click(summary, R.id.dropby_summary);
        click(summary, R.id.dropby_imgUpload);
        pickInChooser("a.png", "b.png");
        // After two images are picked, the upload layout holds four children and is visible.
        ViewGroup images = summary.findViewById(R.id.dropby_uploadImgLayout);
        waitFor(() -> images.getChildCount() == 4);
        assertThumbnails(images, 2, summary.findViewById(R.id.dropby_imgUpload));
        assertEquals(View.VISIBLE, images.getVisibility());
        type(summary, R.id.dropby_edit, "阶段总结：进步明显");
        click(summary, R.id.dropby_commit);
        // A summary commit ends by finishing the screen, so finishing is what the test waits for.
        waitFor(() -> summary.isFinishing());
        JsonObject note = server.store().find("crmNotes", "msg", "阶段总结：进步明显");
        assertEquals("1", note.get("type").getAsString());
        assertEquals(2, note.getAsJsonArray("imgs").size());
        // The note keeps image keys rather than files; the first key is fetched back from the
        // server to show that real bytes were stored.
        String key = note.getAsJsonArray("imgs").get(0).getAsString();
        try (InputStream stored = new URL(server.fileUrl(key)).openStream()) {
            assertTrue(stored.readAllBytes().length > 0);
        }
    }

    @Test
    public void myFollowUpRecordsThisWeekAndBefore() {
        // Adds 30 notes by user 1 on client 502, with time strings from 2023-01-10 to 2023-01-39
        // at 10:00, all older than a week, to push the list past one page.
        for (int i = 10; i < 40; i++) {
            JsonObject note = new JsonObject();
            note.addProperty("uid", "1");
            note.addProperty("studentId", "502");
            note.addProperty("msg", "旧记录" + i);
            note.addProperty("time", "2023-01-" + i + " 10:00");
            server.store().add("crmNotes", note);
        }
        Activity activity = Robolectric.buildActivity(FollowRecordActivity.class).setup().get();
        RecyclerView records = activity.findViewById(R.id.follow_record_recyclerView);
        // The counts include group title rows: row 0 is the within-a-week title and row 2 the
        // before-a-week title, so the 33 rows of the first page are titles plus records.
        waitFor(() -> records.getAdapter().getItemCount() == 33);
        assertEquals("近一周", rowText(records, 0, R.id.item_follow_record_title));
        assertEquals("陈一", rowText(records, 1, R.id.item_follow_record_child_nameView));
        assertEquals("电话沟通，下周来试听", rowText(records, 1, R.id.item_follow_record_child_contentView));
        assertEquals("一周以前", rowText(records, 2, R.id.item_follow_record_title));
        assertEquals("试听表现不错", rowText(records, 3, R.id.item_follow_record_child_contentView));
        // The first scroll adds two rows, to 35, and the second adds none; row 34 is then 旧记录10,
        // the oldest note added, so records run newest first.
        records.scrollBy(0, 100000);
        waitFor(() -> records.getAdapter().getItemCount() == 35);
        records.scrollBy(0, 100000);
        waitFor(() -> "旧记录10".equals(rowText(records, 34, R.id.item_follow_record_child_contentView))
                && records.getAdapter().getItemCount() == 35);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void oneStudentsFollowUpRecordsOpenImages() {
        // Client 501's records are shown in a pull-to-refresh view whose inner ListView holds the
        // rows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowStuRecordActivity.class).putExtra("uid", "501");
        Activity activity = Robolectric.buildActivity(FollowStuRecordActivity.class, intent).setup().get();
        ListView records = ((PullToRefreshListView) activity.findViewById(R.id.follow_stu_record_listView)).getRefreshableView();
        waitFor(() -> rowWithText(records, "试听表现不错") != null);
        View summary = rowWithText(records, "试听表现不错");
        assertEquals("阶段总结", text(summary, R.id.item_dropby_record_statusView));
        assertEquals("张小明", text(summary, R.id.item_dropby_record_nameView));
        // A record with one image shows the first slot and keeps the second INVISIBLE, while a
        // record with no image hides the whole image layout with GONE.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.item_dropby_record_img01).getVisibility());
        assertEquals(View.INVISIBLE, summary.findViewById(R.id.item_dropby_record_img02).getVisibility());
        assertEquals(View.GONE, rowWithText(records, "电话沟通，下周来试听").findViewById(R.id.item_dropby_record_imgLayout).getVisibility());
        // Tapping the first image opens MediaShowActvity at page 1, and item 1 of its img list has
        // avatar2.png as its original.
        summary.findViewById(R.id.item_dropby_record_img01).performClick();
        Intent viewer = started(MediaShowActvity.class);
        assertEquals(1, viewer.getIntExtra("page", -1));
        assertEquals(server.fileUrl("avatar2.png"), ((List<Map<String, Object>>) viewer.getSerializableExtra("img")).get(1).get("original"));
    }

    /**
     * Scans only the rows the ListView has laid out, matching the content text exactly; it returns
     * null when no such row is on screen, which lets waitFor poll it.
     */
    private static View rowWithText(ListView list, String content) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_dropby_record_contentView);
            if (text != null && content.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Adds a client to crmStudents with campus 1 and stage 1; type "0" puts it on the follow tab,
     * as the first test shows.
     */
    private void addClient(String id, String name, String letter, String type, String addTime) {
        JsonObject client = new JsonObject();
        client.addProperty("id", id);
        client.addProperty("name", name);
        client.addProperty("letter", letter);
        client.addProperty("type", type);
        client.addProperty("campusId", "1");
        client.addProperty("stageId", "1");
        client.addProperty("addTime", addTime);
        server.store().add("crmStudents", client);
    }

    /**
     * Fragments of the client pager are found by the tag android:switcher:<pager id>:<position>,
     * the format FragmentPagerAdapter gives them; if a tab's fragment has not been created yet,
     * the lookup returns null and getView throws, which is why tabs 1 and 2 are clicked first.
     */
    private static RecyclerView list(FragmentActivity activity, int tab) {
        return (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.clients_list_pager + ":" + tab)
                .getView().findViewById(R.id.crm_clients_recyclerView);
    }

    /**
     * Returns null when the row is not bound or the id is not a TextView, so callers inside
     * waitFor see null until the row is laid out.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        View view = holder == null ? null : holder.itemView.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /**
     * Checks only the last adapter position; with an empty adapter the position is -1, no holder
     * is found, and the result is false.
     */
    private static boolean showsEmptyView(RecyclerView list) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        View child = holder == null || !(holder.itemView instanceof ViewGroup) ? null : ((ViewGroup) holder.itemView).getChildAt(0);
        return child instanceof TextView && "暂无数据".equals(((TextView) child).getText().toString());
    }

    /**
     * Waits for a showing dialog whose content is a ListView, then clicks a row by position
     * without passing a row view.
     */
    private static void pickFrom(Activity activity, int id, int position) {
        click(activity, id);
        waitFor(() -> listIn(ShadowDialog.getLatestDialog()) != null);
        listIn(ShadowDialog.getLatestDialog()).performItemClick(null, position, 0);
    }

    /**
     * A dismissed dialog yields null, so a dialog left over from the previous pick is not taken
     * for the new one.
     */
    private static ListView listIn(Dialog dialog) {
        View content = dialog == null || !dialog.isShowing() ? null
                : ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return content instanceof ListView ? (ListView) content : null;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** In the shown filter or sort popup: the option on the left, then the item on the right. */
    private static void choose(int left, int right) {
        // Reads the latest popup the application has shown, so it must follow the click that opens
        // the filter or sort popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.clients_popupwindow_filterList1)).performItemClick(null, left, 0);
        ((ListView) popup.getContentView().findViewById(R.id.clients_popupwindow_filterList2)).performItemClick(null, right, 0);
    }
}
