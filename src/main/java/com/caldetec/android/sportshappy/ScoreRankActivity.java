/*
 * Shows a paged ranking of students by points, with optional campus and class filters. loadData
 * picks the unfiltered endpoint, answered by GoodRank, when no filter is set, and the filtered
 * endpoint, answered by ClearScoreRank, when campusId or classId is non-empty. The unfiltered
 * response also refills schoolList and classList, which feed the filter popups. Pages collect in
 * pointStuList, which the adapter reads directly; a refresh reloads page 1 and load-more asks for
 * pageNo. Choosing a campus or class clears the list and reloads. Class lists for a chosen campus
 * are fetched on demand and cached in classCache. Tapping a row opens ScoreHandleActivity for that
 * student.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.CampusClassMap;
import com.caldetec.android.sportshappy.entry.ClearScoreRank;
import com.caldetec.android.sportshappy.entry.GoodRank;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.SquareImageView;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.EmptyViewHelper;
import com.caldetec.android.sportshappy.utils.HttpRequest;
import com.caldetec.android.sportshappy.utils.ImageLoader2;
import com.caldetec.android.sportshappy.utils.PopupHelper;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分排行
 *
 */
public class ScoreRankActivity extends BaseActivity {

  private static final String TAG = "ScoreRankActivity";

  @BindView(R.id.score_rank_recyclerView) XRecyclerView recyclerView;
  @BindView(R.id.score_rank_refreshLayout) XSwipeRefreshLayout refreshLayout;
  @BindView(R.id.score_rank_districtView) TextView campusView;
  @BindView(R.id.score_rank_classView) TextView classview;

  /**
   * Wraps the real RecyclerView adapter, which is reached through getAdapter for setAdapter and
   * notifyDataSetChanged.
   */
  private BaseRecyclerAdapter<XViewHolder> adapter;

  /**
   * The next page to request. It starts at 1, grows by one after each successful response, and
   * goes back to 1 on a successful refresh or a filter change.
   */
  private int pageNo = 1;
  /**
   * Also the end-of-data threshold: a page with fewer than 30 items marks everything as loaded.
   */
  private int pageSize = 30;
  private List<GoodRank.DataBean.PointStuBean> pointStuList = new ArrayList<>();

  /**
   * An empty string means no filter; hasFilter tests both ids against "".
   */
  private String campusId = "";
  private String classId = "";
  /**
   * Class lists keyed by campus id, filled by loadClasses so each campus is fetched only once.
   */
  private Map<String/*school id*/, List<GoodRank.DataBean.ClassListBean>>
      classCache = new HashMap<>();

  /**
   * Both lists are replaced from every successful unfiltered response and are never filled by the
   * filtered endpoint.
   */
  private List<GoodRank.DataBean.SchoolListBean> schoolList = new ArrayList<>();
  private List<GoodRank.DataBean.ClassListBean> classList =  new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.score_rank);
    ButterKnife.bind(this);

    initTitleBar();
    setTitleText("积分排行");

    initRecyclerView();
    bindListeners();

    recyclerView.autoRefresh();
  }

  private void initRecyclerView() {
    recyclerView.setRefreshLayout(refreshLayout);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new BaseRecyclerAdapter<XViewHolder>(this) {
      @Override
      public XViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
      }

      @Override
      public void onBindViewHolder(XViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
      }

      public XViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new XViewHolder(
            getLayoutInflater().inflate(R.layout.item_score_rank, parent, false));
      }

      public void bindItemViewHolder(XViewHolder holder, int position) {
        // The rank shown is the list position plus one, so the first item reads "1"; order comes
        // from the server response.
        final GoodRank.DataBean.PointStuBean pointStu = pointStuList.get(position);

        holder.positionView.setText((position + 1) + "");
        holder.nameView.setText(pointStu.getName());
        holder.scoreView.setText(pointStu.getPoints());
        ImageLoader2.loadImage(ScoreRankActivity.this, holder.imgView, pointStu.getImg());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            // Passes the student's id and name so the point-editing screen can post for that
            // student.
            ScoreHandleActivity.start(
                ScoreRankActivity.this,
                pointStu.getStuid(),
                pointStu.getName());
          }
        });

      }

      @Override
      public int getItemCount() {
        return pointStuList.size();
      }
    };
    recyclerView.setAdapter(adapter.getAdapter());
  }

  private void bindListeners() {
    // A pull-to-refresh reloads from page 1, and reaching the end asks for the next page.
    recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadData(true);
      }
    });

    recyclerView.setOnLoadMoreListener(new XRecyclerView.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        loadData(false);
      }
    });

    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.score_rank_districtView:
            showCampusFilter();
            break;
          case R.id.score_rank_classView:
            showClassFilter();
            break;
        }
      }
    };
    campusView.setOnClickListener(clickListener);
    classview.setOnClickListener(clickListener);
  }

  // 展示校区筛选弹窗
  private void showCampusFilter() {
    // Does nothing until an unfiltered response has supplied the schools.
    if (schoolList.size() == 0) {
      return;
    }

    // 弹窗实例
    final PopupWindow popup = new PopupWindow(this);
    // 弹窗内容
    View contentView = getLayoutInflater().inflate(R.layout.score_rank_campus_filter, null, false);
    // 设置弹窗。宽度与校区TextView保持一致
    PopupHelper.setup(popup, contentView, campusView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    // The campus popup reuses the same list layout as the class popup.
    ListView listView = (ListView) contentView.findViewById(R.id.score_rank_campus_filter_listView);
    listView.setAdapter(new BaseAdapter() {
      @Override
      public int getCount() {
        return schoolList.size();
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
        View view = getLayoutInflater().inflate(R.layout.item_score_rank_filter, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.item_score_rank_filter_textView);
        textView.setText(schoolList.get(position).getName());

        // Marks the currently selected campus in a highlight color.
        if (campusId != null && campusId.equals(schoolList.get(position).getSchid())) {
          textView.setTextColor(Color.parseColor("#F34300"));
        } else {
          textView.setTextColor(Color.BLACK);
        }

        return view;
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes first; picking the campus that is already selected changes nothing.
        popup.dismiss();

        if (campusId.equals(schoolList.get(position).getSchid())) {
          return;
        }

        // The class filter is cleared because classes belong to a campus, and the list and page
        // are reset before reloading the first page with the new filter.
        campusId = schoolList.get(position).getSchid();
        classId = "";
        campusView.setText(schoolList.get(position).getName());
        classview.setText("班级筛选");

        pointStuList.clear();
        pageNo = 1;
        loadData(true);
      }
    });

    popup.showAsDropDown(campusView);
  }

  // 加载所选校区的班级
  private void loadClasses() {
    // Sends the current campusId. On success the result is cached under that id, and
    // showClassFilter is reopened so the popup appears once the data arrives.
    HttpRequest.request(this,
        HttpRequest.METHOD_POST,
        "http://www.app-server.example/clientapi/postclasswithsch.php",
        TAG,
        CampusClassMap.class,
        new String[]{"uid", "schid"},
        new String[]{UserUtils.getUid(this), campusId},
        new HttpRequest.RequestCallback<CampusClassMap>() {

          // Assigned in onStart and dismissed in onFinish.
          Dialog dialog = null;

          @Override
          public void onStart() {
            dialog = showLoadingDialog(TAG, true, true);
          }

          @Override
          public void onSuccess(CampusClassMap object) {
            if (object.isOK()) {
              classCache.put(campusId, object.getData());
              showClassFilter();
            } else {
              showToast(object.getMsg().getText());
            }
          }

          @Override
          public void onFailure(String msg) {
            showToast("获取所选校区对应的班级数据失败，请检查网络后重试");
          }

          @Override
          public void onFinish() {
            dialog.dismiss();
          }

          @Override
          public void onCancel() {

          }
        });
  }

  // 展示班级弹窗
  private void showClassFilter() {
    // With no campus chosen, the class list from the unfiltered response is used, and nothing
    // opens if it is empty. With a campus chosen, the cache is used, or loadClasses fetches it and
    // comes back here.
    List<GoodRank.DataBean.ClassListBean> items = new ArrayList<>();
    if (campusId.equals("")) { // 初始状态
      items = classList;
      if (classList.size() == 0) {
        return;
      }
    } else { // 选择了校区时
      items = classCache.get(campusId);
      if (items == null) {
        loadClasses();
        return;
      }
    }

    // 弹窗实例
    final PopupWindow popup = new PopupWindow(this);
    // 弹窗内容
    View contentView = getLayoutInflater().inflate(R.layout.score_rank_campus_filter, null, false);
    // 设置弹窗。宽度与校区TextView保持一致
    PopupHelper.setup(popup, contentView, campusView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    // The popup is sized to the campus view's width even though it drops below the class view.
    ListView listView = (ListView) contentView.findViewById(R.id.score_rank_campus_filter_listView);
    // The chosen list is copied into a final local so the adapter and click listener can use it.
    final List<GoodRank.DataBean.ClassListBean> finalItems = items;
    listView.setAdapter(new BaseAdapter() {
      @Override
      public int getCount() {
        return finalItems.size();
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
        View view = getLayoutInflater().inflate(R.layout.item_score_rank_filter, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.item_score_rank_filter_textView);
        textView.setText(finalItems.get(position).getName());

        if (classId != null && classId.equals(finalItems.get(position).getClaid())) {
          textView.setTextColor(Color.parseColor("#F34300"));
        } else {
          textView.setTextColor(Color.BLACK);
        }

        return view;
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.dismiss();

        // Choosing the selected class again only closes the popup; choosing a new one keeps the
        // campus and reloads from page 1.
        if (classId.equals(finalItems.get(position).getClaid())) {
          return;
        }

        classId = finalItems.get(position).getClaid();
        classview.setText(finalItems.get(position).getName());

        pointStuList.clear();
        pageNo = 1;
        loadData(true);
      }
    });

    popup.showAsDropDown(classview);
  }


  // 是否开启筛选功能
  private boolean hasFilter() {
    // Either id being set switches loadData to the filtered endpoint and the ClearScoreRank
    // response type.
    return !campusId.equals("") || !classId.equals("");
  }

  /**
   * A refresh always sends page 1, and load-more sends pageNo. For example, after a refresh
   * succeeds pageNo is 2, so load-more asks for page 2; if that returns 12 items, fewer than 30,
   * all data is marked loaded and pageNo becomes 3.
   */
  private void loadData(final boolean refresh) {
    String api = hasFilter() ? "http://www.app-server.example/clientapi/postShaiList.php"
        : "http://www.app-server.example/clientapi/postpointslist.php";
    // The two endpoints take the same fields in different orders, and each values array lines up
    // with its names array.
    String[] fieldNames = hasFilter() ?
        new String[]{"uid", "schid", "claid", "pageNo", "pageSize"} :
        new String[]{"uid", "pageSize", "pageNo"};
    String[] fieldValues = hasFilter() ?
        new String[]{UserUtils.getUid(this), campusId, classId, refresh ? 1 + "" : pageNo + "", pageSize + ""} :
        new String[]{UserUtils.getUid(this), pageSize + "", refresh ? 1 + "" : pageNo + ""};
    HttpRequest.request(this,
        HttpRequest.METHOD_POST,
        api,
        TAG,
        hasFilter() ? ClearScoreRank.class : GoodRank.class,
        fieldNames,
        fieldValues,
        new HttpRequest.RequestCallback() {
          @Override
          public void onStart() {
            recyclerView.showRefreshing();
          }

          @Override
          public void onSuccess(Object object) {
            // Both response classes are handled as BaseBean for the shared status check, then told
            // apart with instanceof.
            BaseBean bean = (BaseBean) object;
            if (bean.isOK()) {

              // Old rows are dropped only after a successful refresh, so a failed refresh leaves
              // the current list on screen; load-more state is also re-armed here.
              if (refresh) {
                pageNo = 1;
                pointStuList.clear();
                recyclerView.resetLoadMore();
                recyclerView.setAllDataLoaded(false);
              }

              if (object instanceof ClearScoreRank) {
                ClearScoreRank clearScoreRank = (ClearScoreRank) object;
                pointStuList.addAll(clearScoreRank.getData());
                if (clearScoreRank.getData().size() < pageSize) {
                  recyclerView.setAllDataLoaded(true);
                }
              } else {
                GoodRank goodRank = (GoodRank) object;
                pointStuList.addAll(goodRank.getData().getPointStu());

                // Each unfiltered page replaces the campus and class choices with the latest lists
                // from the server.
                schoolList.clear();
                schoolList.addAll(goodRank.getData().getSchoolList());

                classList.clear();
                classList.addAll(goodRank.getData().getClassList());

                if (goodRank.getData().getPointStu().size() < pageSize) {
                  recyclerView.setAllDataLoaded(true);
                }
              }
              pageNo ++;
              adapter.getAdapter().notifyDataSetChanged();
            } else {
              showToast(bean.getMsg().getText());
            }

            System.out.println(pointStuList);
          }

          @Override
          public void onFailure(String msg) {
            showToast("获取数据失败，请检查网络后重试");
          }

          // Ends whichever indicator this request started, then shows the empty view if there is
          // still nothing to list.
          @Override
          public void onFinish() {
            if (refresh) {
              recyclerView.finishRefresh();
            } else {
              recyclerView.finishLoadMore();
            }

            if (pointStuList.isEmpty()) {
              EmptyViewHelper.showEmptyView(recyclerView, ScoreRankActivity.this);
            }
          }

          @Override
          public void onCancel() {

          }
        });
  }

  @Override
  public View getContentView() {
    return null;
  }

  /**
   * Row views bound by ButterKnife from item_score_rank.
   */
  class XViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.item_score_rank_img) SquareImageView imgView;
    @BindView(R.id.item_score_rank_position) TextView positionView;
    @BindView(R.id.item_score_rank_name) TextView nameView;
    @BindView(R.id.item_score_rank_score) TextView scoreView;

    public XViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

}
