/*
 * Shows one tab of a sales client list, chosen by clientType, as a paged RecyclerView with
 * pull-to-refresh and load-more. Until a filter or sort is picked, pages come from the default
 * endpoint, whose response also fills clientData with the option lists the filter popup shows.
 * After a pick, pages come from the filter endpoint instead. All requests share TAG, so each new
 * load cancels the previous one. Selection mode comes from the host activity as EventBus events,
 * and only the visible tab reacts; selected ids then feed a batch SMS send or the try-class
 * screen.
 */
package com.caldetec.android.sportshappy.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.ClientsListActivity;
import com.caldetec.android.sportshappy.CrmClientInfoActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.SelectTryClassActivity;
import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.ClientListData;
import com.caldetec.android.sportshappy.entry.ClientListMixData;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.EmptyViewHelper;
import com.caldetec.android.sportshappy.utils.ClassDetailNavigator;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ViewFinder;
import com.caldetec.android.sportshappy.utils.ViewFinderFactory;
import com.caldetec.android.sportshappy.utils.HttpRequest;
import com.caldetec.android.sportshappy.utils.PopupHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CrmClientsFragment extends BaseFragment {

    /**
     * Tab kinds stored in the CLIENT_TYPE_KEY argument; they also decide the word
     * getClientTypeParam sends and which screen a row click opens.
     */
    public final static int TYPE_FOLLOW = 0;
    public final static int TYPE_FORMAL = 1;
    public final static int TYPE_LOSS   = 2;

    private XSwipeRefreshLayout refreshLayout;
    private XRecyclerView recyclerView;
    /**
     * Last successful default-endpoint response. It is null until the first such load succeeds,
     * and while it is null both popups refuse to open.
     */
    private ClientListMixData clientData;
    private BaseRecyclerAdapter<ClientViewHolder> adapter;

    private View searchKeyLayout;
    private TextView searchKey1;
    private TextView searchKey2;
    private View searchKey1Layout;
    private View searchKey2Layout;

    /**
     * Read from the arguments in init; onBindViewHolder and the default request also use it as the
     * numeric "type" value.
     */
    private int clientType;

    /**
     * Sort direction values sent in the sort parameters: row 0 of the direction list maps to this
     * one and row 1 maps to FLAG_REVERSE.
     */
    public final static String FLAG_FORWARD = "1";

    public final static String FLAG_REVERSE = "2";

    /**
     * Filter ids sent as id1 to id4. Each filter pick resets all four to empty and then sets one,
     * so at most one filter is active at a time.
     */
    private String campusId;
    private String salesId;
    private String stageId;
    private String sourceId;
    /**
     * Sort parameters. Each sort pick resets all three and sets one to a FLAG value; an empty
     * value sends no ordering for that key.
     */
    private String firstLetterSort = "";
    private String addTimeSort = "";

    /**
     * Rows currently shown. Refresh replaces the list and load-more appends to it; the adapter
     * reads from it directly, so every change must be followed by notifyDataSetChanged.
     */
    private List<ClientListMixData.DataBean.MorendataBean> clients = new ArrayList<>();

    public final static String CLIENT_TYPE_KEY = "CLIENT_TYPE";

    public final static String[] FILTER_TITLES = {"校区/场馆", "客户来源", "客户阶段", "负责销售"};
    public final static String[] SORT_OPTIONS = {"添加时间", "跟进时间", "姓名首字母"};

    private final String TAG = "CrmClientsFragment" + hashCode(); // per tab: the tabs load at once and cancel by tag

    private String followTimeSort = "";
    // 标志filter的条件是否改变，如果改变了，则需要使用特殊的列表加载方式,否则使用默认的列表加载方式
    private boolean filterChanged = false;

    /**
     * Popup selection state kept in fields, so a reopened popup still highlights the last pick. A
     * value of -1 means no row of the second list is chosen.
     */
    private int filterTitleIndex = 0;
    private int filterItemIndex = -1;
    private int sortOptionIndex = 0;
    private int sortDirectionIndex = -1;

    /**
     * Next page to request. A successful refresh leaves it at 2; with a pageSize of 30, a first
     * load-more asks for rows 31 to 60.
     */
    private int pageNo = 1;
    private int pageSize = 30;
    /**
     * EVENT_NONE hides the checkboxes; any other value shows them and lets doBatchAction act on
     * selectedClientIds.
     */
    private ClientsListActivity.EventType eventType = ClientsListActivity.EventType.EVENT_NONE;
    private List<String> selectedClientIds = new ArrayList<>();

    /**
     * Builds the fragment with its tab kind in the arguments, which readArguments reads back in
     * init.
     */
    public static Fragment newInstance(int clientType) {
        Fragment fragment = new CrmClientsFragment();
        Bundle args = new Bundle();
        args.putInt(CLIENT_TYPE_KEY, clientType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only inflates the layout. Finding views and wiring them happens later in init, which calls
     * getView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crm_clients, container, false);
    }

    /**
     * Binds the list to its refresh layout and calls setup. This must run before initAdapter and
     * bindListeners, which use recyclerView.
     */
    private void initViews() {
        View view = getView();
        searchKeyLayout = view.findViewById(R.id.crm_clients_searchKeyLayout);
        searchKey1 = view.findViewById(R.id.crm_clients_searchKey1);
        searchKey2 = view.findViewById(R.id.crm_clients_searchKey2);
        searchKey1Layout = view.findViewById(R.id.crm_clients_searchKey1Layout);
        searchKey2Layout = view.findViewById(R.id.crm_clients_searchKey2Layout);
        recyclerView = view.findViewById(R.id.crm_clients_recyclerView);
        refreshLayout = view.findViewById(R.id.crm_clients_refreshLayout);
        recyclerView.setRefreshLayout(refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setup();
    }

    /**
     * The adapter reads the shared clients list, so its count and rows always match what the load
     * callbacks last put there.
     */
    private void initAdapter() {
        adapter = new BaseRecyclerAdapter<ClientViewHolder>(getActivity()) {

            @Override
            public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ClientViewHolder(getActivity().getLayoutInflater().inflate(R.layout.item_crm_client, parent, false));
            }

            @Override
            public void onBindViewHolder(ClientViewHolder holder, int position) {
                final ClientListMixData.DataBean.MorendataBean client = clients.get(position);
                holder.nameView.setText(client.getName());
                holder.letterView.setText(client.getLetter());
                holder.timeView.setText(client.getTime());
                holder.levelView.setText(client.getStatus());

                // The old listener is removed before setChecked. A recycled holder's listener from
                // its previous row would otherwise fire and add or remove that earlier client's
                // id.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setTag(position);
                // Clients of the formal tab open through ClassDetailNavigator; the other tabs open
                // the CRM info screen for the same id.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clientType == TYPE_FORMAL) {
                            //如果是正式生的话，则更新为新的页面
                            ClassDetailNavigator.navigate(getActivity(),client.getId(), "",true);
                        } else {
                            CrmClientInfoActivity.start(getActivity(), client.getId());
                        }
                    }
                });
                if (eventType == ClientsListActivity.EventType.EVENT_NONE) {
                    holder.checkBox.setVisibility(View.GONE);
                } else {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    // The checkbox state comes from selectedClientIds rather than from the view,
                    // so it survives scrolling and recycling and shows selectAll results on
                    // rebind.
                    holder.checkBox.setChecked(selectedClientIds.contains(client.getId()));
                }

                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Object tag = holder.checkBox.getTag();
                        // 只处理当前绑定位置的勾选变化
                        if (Integer.valueOf(position).equals(tag)) {
                            if (isChecked) {
                                // add does not check for duplicates. An id is stored only when the
                                // box goes from unchecked to checked, and remove drops one
                                // occurrence.
                                selectedClientIds.add(client.getId());
                            } else {
                                selectedClientIds.remove(client.getId());
                            }
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return clients.size();
            }
        };
        recyclerView.setAdapter(adapter.getAdapter());
    }

    /**
     * Opening a popup changes only fields. The actual reload goes through the refresh and
     * load-more listeners set here, which pass true and false to loadClients.
     */
    private void bindListeners() {
        searchKey1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCampusFilter();
            }
        });

        searchKey2Layout.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                showSortFilter();
            }
        });

        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadClients(true);
            }
        });

        recyclerView.setOnLoadMoreListener(new XRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadClients(false);
            }
        });
    }

    /**
     * 显示校区、来源、阶段、销售的筛选窗口
     */
    private void showCampusFilter() {
        // The option lists come from clientData, so the popup cannot be built before the first
        // default load has succeeded.
        if (clientData == null) {
            return;
        }

        View layout = getActivity().getLayoutInflater().inflate(R.layout.clients_popupwindow, null);

        PopupWindow popupWindow = new PopupWindow(getContext());
        PopupHelper.setup(popupWindow, layout, searchKeyLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView filterList1 = layout.findViewById(R.id.clients_popupwindow_filterList1);
        ListView filterList2 = layout.findViewById(R.id.clients_popupwindow_filterList2);

        // The left list holds the four filter kinds; the row at filterTitleIndex is drawn
        // highlighted.
        BaseAdapter titleAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return FILTER_TITLES.length;
            }

            @Override
            public Object getItem(int position) {
                return FILTER_TITLES[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_client_popup, parent, false);
                }
                ViewFinder finder = ViewFinderFactory.create(convertView);
                View itemRoot = finder.findView(convertView, R.id.item_client_popup_root);
                final TextView nameView = (TextView) finder.findView(convertView, R.id.item_client_popup_name);
                itemRoot.setBackgroundColor(Color.parseColor(position == filterTitleIndex ? "#F5F5F5" : "#FFFFFF"));
                nameView.setTextColor(Color.parseColor(position == filterTitleIndex ? "#F34300" : "#000000"));
                nameView.setText(FILTER_TITLES[position]);
                return convertView;
            }
        };

        // The right list shows the options of the kind at filterTitleIndex: 0 uses getXiaoqudata,
        // 1 getKehulaiyuandata, 2 getKehujieduandata and 3 getXiaoshoudata. Any other index gives
        // a count of 0.
        final BaseAdapter itemAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                int count = 0;
                switch (filterTitleIndex) {
                    case 0: {
                        count = clientData.getData().getXiaoqudata().size();
                        break;
                    }
                    case 1: {
                        count = clientData.getData().getKehulaiyuandata().size();
                        break;
                    }
                    case 2: {
                        count = clientData.getData().getKehujieduandata().size();
                        break;
                    }
                    case 3: {
                        count = clientData.getData().getXiaoshoudata().size();
                        break;
                    }
                }
                return count;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_client_popup2, parent, false);
                }
                ViewFinder finder = ViewFinderFactory.create(convertView);
                TextView nameView = (TextView) finder.findView(convertView, R.id.item_client_popup_nameView);
                switch (filterTitleIndex) {
                    case 0: {
                        nameView.setText(clientData.getData().getXiaoqudata().get(position).getName());
                        break;
                    }
                    case 1: {
                        nameView.setText(clientData.getData().getKehulaiyuandata().get(position).getName());
                        break;
                    }
                    case 2: {
                        nameView.setText(clientData.getData().getKehujieduandata().get(position).getName());
                        break;
                    }
                    case 3: {
                        nameView.setText(clientData.getData().getXiaoshoudata().get(position).getName());
                        break;
                    }
                }
                // Only the row at filterItemIndex is highlighted. After a kind switch it is -1, so
                // no row is.
                nameView.setTextColor(Color.parseColor(filterItemIndex == position ? "#F34300" : "#000000"));
                convertView.setBackgroundColor(Color.parseColor(position == filterItemIndex ? "#F5F5F5" : "#FFFFFF"));
                return convertView;
            }
        };

        filterList1.setAdapter(titleAdapter);
        filterList2.setAdapter(itemAdapter);

        filterList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching kind clears the item choice. Both lists are refreshed, so the right
                // side repaints with the new kind's options.
                filterTitleIndex = position;
                filterItemIndex = -1;
                // 默认没有选择
                itemAdapter.notifyDataSetChanged();
                titleAdapter.notifyDataSetChanged();
            }
        });

        filterList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the pick to a request id by kind. For example, with kind 2 and row 4,
                // stageId becomes the id of getKehujieduandata().get(4), the other three ids
                // become empty, and searchKey1 shows that option's name.
                filterItemIndex = position;
                campusId = "";
                salesId = "";
                stageId = "";
                sourceId = "";
                switch (filterTitleIndex) {
                    case 0: {
                        campusId = clientData.getData().getXiaoqudata().get(filterItemIndex).getId();
                        searchKey1.setText(clientData.getData().getXiaoqudata().get(filterItemIndex).getName());
                        break;
                    }
                    case 1: {
                        sourceId = clientData.getData().getKehulaiyuandata().get(filterItemIndex).getId();
                        searchKey1.setText(clientData.getData().getKehulaiyuandata().get(filterItemIndex).getName());
                        break;
                    }
                    case 2: {
                        stageId = clientData.getData().getKehujieduandata().get(filterItemIndex).getId();
                        searchKey1.setText(clientData.getData().getKehujieduandata().get(filterItemIndex).getName());
                        break;
                    }
                    case 3: {
                        salesId = clientData.getData().getXiaoshoudata().get(filterItemIndex).getId();
                        searchKey1.setText(clientData.getData().getXiaoshoudata().get(filterItemIndex).getName());
                        break;
                    }
                }

                // Closes the popup and switches to the filter endpoint. Any running refresh or
                // load-more indicator is ended before autoRefresh starts a fresh page-1 load.
                popupWindow.dismiss();
                filterChanged = true;
                recyclerView.finishRefresh();
                recyclerView.finishLoadMore();
                recyclerView.autoRefresh();
            }
        });

        popupWindow.showAsDropDown(searchKeyLayout);
    }

    /**
     * 显示筛选排序选项
     */
    private void showSortFilter() {
        // Same guard as the filter popup, even though the sort options themselves do not depend on
        // clientData.
        if (clientData == null) {
            return;
        }

        View layout = getActivity().getLayoutInflater().inflate(R.layout.clients_popupwindow, null);
        final PopupWindow popupWindow = new PopupWindow(getContext());
        PopupHelper.setup(popupWindow, layout, searchKeyLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView filterList1 = layout.findViewById(R.id.clients_popupwindow_filterList1);
        ListView filterList2 = layout.findViewById(R.id.clients_popupwindow_filterList2);

        // The left list holds the sort keys. Here the chosen row gets the lighter background of
        // the two, the reverse of the filter popup.
        BaseAdapter sortOptionAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return SORT_OPTIONS.length;
            }

            @Override
            public Object getItem(int position) {
                return SORT_OPTIONS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_client_popup, parent, false);
                }
                ViewFinder finder = ViewFinderFactory.create(convertView);
                View itemRoot = finder.findView(convertView, R.id.item_client_popup_root);
                TextView nameView = (TextView) finder.findView(convertView, R.id.item_client_popup_name);
                itemRoot.setBackgroundColor(Color.parseColor(position == sortOptionIndex ? "#FFFFFF" : "#F5F5F5"));
                nameView.setTextColor(Color.parseColor(position == sortOptionIndex ? "#F33100" : "#000000"));
                nameView.setText(SORT_OPTIONS[position]);
                return convertView;
            }
        };

        // Always two rows: position 0 is forward and position 1 is reverse. The row at
        // sortDirectionIndex is drawn in the accent text color.
        final BaseAdapter sortDirectionAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_client_popup2, parent, false);
                }
                ViewFinder finder = ViewFinderFactory.create(convertView);
                TextView nameView = (TextView) finder.findView(convertView, R.id.item_client_popup_nameView);
                nameView.setText(position == 0 ? "正向" : "反向");
                nameView.setTextColor(Color.parseColor(sortDirectionIndex == position ? "#F34717" : "#000000"));
                return convertView;
            }
        };

        filterList1.setAdapter(sortOptionAdapter);
        filterList2.setAdapter(sortDirectionAdapter);

        filterList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking another key clears the direction, so no direction is highlighted until
                // one is tapped.
                sortOptionIndex = position;
                sortDirectionIndex = -1;
                sortDirectionAdapter.notifyDataSetChanged();
                sortOptionAdapter.notifyDataSetChanged();
            }
        });

        filterList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exactly one sort key gets a FLAG value. For example, key 1 with direction 1 sets
                // followTimeSort to FLAG_REVERSE, and searchKey2 reads SORT_OPTIONS[1] followed by
                // "-" and the reverse label.
                sortDirectionIndex = position;
                // 默认不使用任何排序条件
                firstLetterSort = "";
                addTimeSort = "";
                followTimeSort = "";
                switch (sortOptionIndex) {
                    case 0: {
                        addTimeSort = sortDirectionIndex == 0 ? FLAG_FORWARD : FLAG_REVERSE;
                        break;
                    }
                    case 1: {
                        followTimeSort = sortDirectionIndex == 0 ? FLAG_FORWARD : FLAG_REVERSE;
                        break;
                    }
                    case 2: {
                        firstLetterSort = sortDirectionIndex == 0 ? FLAG_FORWARD : FLAG_REVERSE;
                        break;
                    }
                }
                searchKey2.setText(SORT_OPTIONS[sortOptionIndex]+"-"+(position == 0 ? "正向" : "反向"));

                // Same reload sequence as a filter pick, so the new order applies from page 1.
                popupWindow.dismiss();
                filterChanged = true;
                recyclerView.finishRefresh();
                recyclerView.finishLoadMore();
                recyclerView.autoRefresh();
            }
        });

        popupWindow.showAsDropDown(searchKeyLayout);
    }

    /**
     * Gives the word form of clientType used by the filter endpoint, or null for an unknown type.
     * The default endpoint sends the number itself.
     */
    private String getClientTypeParam() {
        switch (clientType) {
            case TYPE_FOLLOW: {
                return "follow";
            }
            case TYPE_FORMAL: {
                return "formal";
            }
            case TYPE_LOSS: {
                return "loss";
            }
        }
        return null;
    }

    /**
     * With refresh the request always asks for page 1; otherwise it asks for pageNo. Cancelling by
     * TAG first means a pull-to-refresh drops an in-flight load-more and the reverse.
     */
    private void loadClients(final boolean refresh) {
        HttpRequest.cancelRequests(getContext(), TAG);
        // Both branches follow the same paging rules but read different response classes and send
        // different parameter sets.
        if (filterChanged) {
            HttpRequest.request(getContext(), HttpRequest.METHOD_POST,
                    "http://www.clientservice.example/clientapi/postAddClassSelectStudent.php",
                    TAG, ClientListData.class,
                    new String[]{"uid", "pageNo", "pageSize", "id1", "id2", "id3", "id4", "firstselect", "fllowtimeselect", "addtimeselect", "type"},
                    new String[]{UserUtils.getUid(getContext()), refresh ? "1" : (pageNo + ""), (pageSize + ""), campusId, salesId, stageId, sourceId, firstLetterSort, followTimeSort, addTimeSort, getClientTypeParam()},
                    new HttpRequest.RequestCallback<ClientListData>() {
                        @Override
                        public void onStart() {
                            recyclerView.clearEmptyView();
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSuccess(ClientListData clientListData) {
                            // On refresh the list is cleared before the response is checked. An
                            // error reply therefore leaves an empty list, and onFinish then shows
                            // the empty view.
                            if (refresh) {
                                clients.clear();
                            }

                            if (clientListData.isOK()) {
                                if (refresh) {
                                    pageNo = 1;
                                    recyclerView.resetLoadMore();
                                    recyclerView.setAllDataLoaded(false);
                                }
                                // pageNo is set to 1 and then incremented, so after a refresh the
                                // next load-more asks for page 2.
                                pageNo++;

                                clients.addAll(clientListData.getData());
                                // A short page marks the end. With a pageSize of 30, a page of 12
                                // rows stops load-more; a full page of 30 allows another request
                                // even if it comes back empty.
                                if (clientListData.getData().size() != pageSize) {
                                    recyclerView.setAllDataLoaded(true);
                                }
                            } else {
                                ToastUtils.show(getContext(), clientListData.getMsg().getText());
                            }
                            adapter.getAdapter().notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(String error) {
                            ToastUtils.show(getContext(), "加载数据失败，请检查网络后重试");
                            if (refresh) {
                                clients.clear();
                                pageNo = 1;
                            }
                            // pageNo stays: the next load asks for the page that failed
                            adapter.getAdapter().notifyDataSetChanged();
                        }

                        @Override
                        public void onFinish() {
                            // The indicator ended matches the kind of load. The empty view is
                            // shown only when no rows remain after this response.
                            if (refresh) {
                                recyclerView.finishRefresh();
                            } else {
                                recyclerView.finishLoadMore();
                            }
                            if (clients.size() == 0) {
                                EmptyViewHelper.showEmptyView(recyclerView, getActivity());
                            }
                        }
                    });
        } else {
            HttpRequest.request(getContext(), HttpRequest.METHOD_POST,
                    "http://www.clientservice.example/clientapi/postChoice.php",
                    TAG,
                    ClientListMixData.class,
                    new String[]{"uid", "type", "pageNo", "pageSize"},
                    new String[]{UserUtils.getUid(getContext()), clientType + "", refresh ? "1" : (pageNo + ""), pageSize + ""},
                    new HttpRequest.RequestCallback<ClientListMixData>() {

                        @Override
                        public void onStart() {
                            recyclerView.clearEmptyView();
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSuccess(ClientListMixData clientListData) {
                            // Unlike the filter branch, a rejected response only shows its message
                            // and keeps the current rows and clientData.
                            if (clientListData.isOK()) {
                                // Each success replaces the option lists used by showCampusFilter.
                                clientData = clientListData;
                                if (refresh) {
                                    pageNo = 1;
                                    clients.clear();
                                    recyclerView.resetLoadMore();
                                    recyclerView.setAllDataLoaded(false);
                                }
                                clients.addAll(clientListData.getData().getMorendata());
                                pageNo++;
                                if (clientListData.getData().getMorendata().size() != pageSize) {
                                    recyclerView.setAllDataLoaded(true);
                                }
                                adapter.getAdapter().notifyDataSetChanged();
                            } else {
                                ToastUtils.show(getContext(), clientListData.getMsg().getText());
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            // A failure leaves clients and pageNo as they were, so the current
                            // rows stay on screen and the next load-more retries the same page.
                            ToastUtils.show(getContext(), "加载数据失败，请检查网络后重试");
                        }

                        @Override
                        public void onFinish() {
                            if (refresh) {
                                recyclerView.finishRefresh();
                            } else {
                                recyclerView.finishLoadMore();
                            }
                            if (clients.isEmpty()) {
                                EmptyViewHelper.showEmptyView(recyclerView, getActivity());
                            }
                        }
                    });
        }
    }

    /**
     * Leaves selection mode and empties the selection. It also posts EVENT_NONE so the host
     * activity can update its controls; this fragment also receives that event while visible.
     */
    private void resetSelectionMode() {
        eventType = ClientsListActivity.EventType.EVENT_NONE;
        adapter.getAdapter().notifyDataSetChanged();
        selectedClientIds.clear();
        EventBus.getDefault().post(new ClientsListActivity.EventTypeEvent(eventType));
    }

    /**
     * The host posts these to every tab. The getUserVisibleHint check keeps hidden tabs from
     * cancelling, acting or selecting.
     */
    @Subscribe
    public void handleActionTypeSelectAction(ClientsListActivity.ActionTypeEvent event) {
        if (!getUserVisibleHint()) return;
        switch (event.getAction()) {
            case ACTION_CANCEL: {
                resetSelectionMode();
                break;
            }
            case ACTION_DOIT: {
                doBatchAction();
                break;
            }
            case ACTION_SELECTALL: {
                selectAll();
                break;
            }
        }
    }

    /**
     * Selects only the rows already loaded into clients. Clients on pages not yet fetched are not
     * included.
     */
    private void selectAll() {
        selectedClientIds.clear();
        for (ClientListMixData.DataBean.MorendataBean client : clients) {
            selectedClientIds.add(client.getId());
        }
        adapter.getAdapter().notifyDataSetChanged();
    }

    /**
     * The empty check here is the precondition for joinSelectedIds, which needs at least one id.
     * Event types other than SMS and try-class do nothing.
     */
    private void doBatchAction() {
        if (selectedClientIds.size() == 0) {
            ToastUtils.show(getContext(), "请先选择学员");
            return;
        }

        switch (eventType) {
            case EVENT_SMS: {
                sendSms();
                break;
            }
            case EVENT_TRY: {
                startTryClass();
                break;
            }
        }
    }

    /**
     * The try-class screen gets the joined id string, and selection mode ends right away.
     */
    private void startTryClass() {
        SelectTryClassActivity.start(getActivity(), joinSelectedIds());
        resetSelectionMode();
    }

    private void sendSms() {
        showSmsDialog();
    }

    /**
     * Dismissing the dialog for any reason, including a successful send, ends selection mode
     * through the dismiss listener.
     */
    private void showSmsDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.custom_window_dialog);
        View layout = getActivity().getLayoutInflater().inflate(R.layout.send_sms_dialog, null);
        final EditText editText = layout.findViewById(R.id.send_sms_dialog_editText);
        Button okBtn = layout.findViewById(R.id.send_sms_dialog_okBtn);
        dialog.setContentView(layout);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsContent(dialog, editText.getText().toString().trim());
            }
        });
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetSelectionMode();
            }
        });
    }

    /**
     * Builds a comma-separated string; for example, ids 7 and 9 give "7,9". The final deleteCharAt
     * drops the trailing comma and needs a non-empty selection.
     */
    private String joinSelectedIds() {
        StringBuffer idsString = new StringBuffer();
        for (String id : selectedClientIds) {
            idsString.append(id);
            idsString.append(",");
        }
        idsString.deleteCharAt(idsString.length() - 1);
        return idsString.toString();
    }

    /**
     * Empty or whitespace-only text, already trimmed by the caller, sends nothing and leaves the
     * dialog open.
     */
    private void sendSmsContent(final Dialog dialog, final String text) {
        if (text.equals("")) {
            return;
        }
        HttpRequest.request(getContext(),
                HttpRequest.METHOD_POST,
                "http://www.clientservice.example/clientapi/postsendastudentmessage.php",
                TAG,
                BaseBean.class,
                new String[]{"uid", "content", "stuid"},
                new String[]{UserUtils.getUid(getContext()), text, joinSelectedIds()},
                new HttpRequest.RequestCallback<BaseBean>() {

                    // Created in onStart and dismissed in onFinish, so it covers the whole
                    // request.
                    Dialog progressDialog;

                    @Override
                    public void onStart() {
                        progressDialog = ((BaseActivity) getActivity()).showLoadingDialog(TAG, true, true);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        // The SMS dialog closes only on success. After an error reply or a network
                        // failure it stays open with the text kept, so the user can retry.
                        if (baseBean.isOK()) {
                            dialog.dismiss();
                            ToastUtils.show(getContext(), "短信发送成功");
                        } else {
                            ToastUtils.show(getContext(), baseBean.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        ToastUtils.show(getContext(), "短信发送失败，请检查网络后重试");
                    }

                    @Override
                    public void onFinish() {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Entering or leaving selection mode rebinds every row, which shows or hides the checkboxes.
     * Earlier selections are kept until resetSelectionMode clears them.
     */
    @Subscribe
    public void handleEventTypeSelectAction(ClientsListActivity.EventTypeEvent event) {
        if (!getUserVisibleHint()) return;
        eventType = event.getEventType();
        adapter.getAdapter().notifyDataSetChanged();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        clientType = bundle.getInt(CLIENT_TYPE_KEY);
    }

    /**
     * Registers for EventBus before the views exist. readArguments must run before the first bind
     * and load, which use clientType, and autoRefresh then starts the first page-1 load.
     */
    @Override
    public void init() {
        EventBus.getDefault().register(this);

        initViews();

        readArguments();

        initAdapter();

        bindListeners();

        recyclerView.autoRefresh();
    }

    /**
     * Balances the register call in init, so a destroyed tab stops receiving selection events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds one row's views; the checkbox is shown only in selection mode.
     */
    private class ClientViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView timeView;
        TextView levelView;
        TextView letterView;
        CheckBox checkBox;

        public ClientViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_crm_client_nameView);
            levelView = itemView.findViewById(R.id.item_crm_client_levelView);
            timeView = itemView.findViewById(R.id.item_crm_client_timeView);
            letterView = itemView.findViewById(R.id.item_crm_client_letterView);
            checkBox = itemView.findViewById(R.id.item_crm_clients_checkbox);
        }
    }
}
