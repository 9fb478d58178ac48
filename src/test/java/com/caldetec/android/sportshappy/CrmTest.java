package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CrmTest extends AppTestBase {

    @Test
    public void clientListsPageFilterSortAndOpenClients() {
        for (int i = 10; i < 40; i++) {
            addClient("6" + i, "客户" + i, "K", "0", "2024-07-" + i);
        }
        FragmentActivity activity = Robolectric.buildActivity(ClientsListActivity.class).setup().get();
        RecyclerView follow = list(activity, 0);
        waitFor(() -> follow.getAdapter().getItemCount() == 30);
        assertEquals("客户39", rowText(follow, 0, R.id.item_crm_client_nameView));

        follow.scrollBy(0, 100000);
        waitFor(() -> follow.getAdapter().getItemCount() == 34);
        follow.scrollBy(0, 100000);
        waitFor(() -> follow.findViewHolderForAdapterPosition(33) != null);
        assertEquals("没有更多数据了", ((TextView) follow.findViewHolderForAdapterPosition(33).itemView).getText().toString());

        click(activity, R.id.crm_clients_searchKey2Layout);
        choose(2, 0);
        waitFor(() -> "安二".equals(rowText(follow, 0, R.id.item_crm_client_nameView)));
        assertEquals("姓名首字母-正向", ((TextView) activity.findViewById(R.id.crm_clients_searchKey2)).getText().toString());

        click(activity, R.id.crm_clients_searchKey1Layout);
        choose(0, 1);
        waitFor(() -> follow.getAdapter().getItemCount() == 2 && "安二".equals(rowText(follow, 0, R.id.item_crm_client_nameView)));
        assertEquals("海淀校区", ((TextView) activity.findViewById(R.id.crm_clients_searchKey1)).getText().toString());
        click(activity, R.id.crm_clients_searchKey1Layout);
        choose(3, 2);
        waitFor(() -> showsEmptyView(follow));

        click(activity, R.id.clients_list_tabFormal);
        RecyclerView formal = list(activity, 1);
        waitFor(() -> "冯四".equals(rowText(formal, 0, R.id.item_crm_client_nameView)));
        formal.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("504", nextStartedActivity().getStringExtra("studentID"));
        click(activity, R.id.clients_list_tabLoss);
        RecyclerView loss = list(activity, 2);
        waitFor(() -> "刘五".equals(rowText(loss, 0, R.id.item_crm_client_nameView)));
        loss.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent info = nextStartedActivity();
        assertEquals(CrmClientInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("505", info.getStringExtra("id"));
    }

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

    private static RecyclerView list(FragmentActivity activity, int tab) {
        return (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.clients_list_pager + ":" + tab)
                .getView().findViewById(R.id.crm_clients_recyclerView);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        View view = holder == null ? null : holder.itemView.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private static boolean showsEmptyView(RecyclerView list) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        View child = holder == null ? null : ((ViewGroup) holder.itemView).getChildAt(0);
        return child instanceof TextView && "暂无数据".equals(((TextView) child).getText().toString());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** In the shown filter or sort popup: the option on the left, then the item on the right. */
    private static void choose(int left, int right) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.clients_popupwindow_filterList1)).performItemClick(null, left, 0);
        ((ListView) popup.getContentView().findViewById(R.id.clients_popupwindow_filterList2)).performItemClick(null, right, 0);
    }
}
