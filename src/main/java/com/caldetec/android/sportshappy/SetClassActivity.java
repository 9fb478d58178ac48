/*
 * Assigns a student, whose id arrives in the launching intent, to a class. The user picks city,
 * school, class, project and purchase type from list dialogs, types a fee and a note, and the
 * right title button posts everything in one request. Each picker fetches its options over HTTP
 * the first time, caches the response in a field or map, then calls itself again so that the
 * second pass shows the dialog. City, school and class form a chain: a higher pick clears the
 * lower ones, and school or class lookups refuse to run until their parent is chosen. Picking a
 * purchase type opens AddStuSelectPurchaseActivity, whose PurchaseTypeEvent arrives over EventBus
 * and fills the purchase detail fields that submit sends.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.NewStuCitys;
import com.caldetec.android.sportshappy.entry.NewStuClasses;
import com.caldetec.android.sportshappy.entry.NewStuOtherOptions;
import com.caldetec.android.sportshappy.entry.NewStuSchools;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.DialogUtils;
import com.caldetec.android.sportshappy.utils.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 转正分班界面
 */

public class SetClassActivity extends BaseActivity {
    /**
     * Used both as the HTTP request tag and as the tag of every loading dialog this screen shows.
     */
    private static final String TAG = "SetClassActivity";

    // 控件
    @BindView(R.id.add_new_stu_cityView)
    TextView cityView;  //城市
    @BindView(R.id.add_new_stu_school)
    TextView schoolView;  //校区
    @BindView(R.id.add_new_stu_classNameView)
    TextView classNameView;  //班级
    @BindView(R.id.add_new_stu_projView)
    TextView projView;  //项目
    @BindView(R.id.add_new_stu_purchaseView)
    TextView purchaseView;  // 选择扣费类型

    @BindView(R.id.add_new_stu_feeView)
    EditText feeView;
    @BindView(R.id.add_new_stu_noteView)
    EditText noteView;

    // 选中项
    private String selectedCityId;  // 城市
    /**
     * Null until a school is picked and reset to null whenever the city changes; loadClasses
     * refuses to run while it is null.
     */
    private String selectedSchoolId;  //校区
    /**
     * Filled from the shared otherOptions response; it is independent of the city, school and
     * class chain.
     */
    private String selectedProjectId;  // 项目
    /**
     * Also handed to AddStuSelectPurchaseActivity, whose returned event fills the purchase detail
     * fields below.
     */
    private String selectedPurchaseTypeId;  //  选择扣费类型
    /**
     * Reset to null whenever the city or school changes, because the old class belongs to the old
     * school.
     */
    private String selectedClassId;  // 班级

    // 缓存数据
    private NewStuCitys citys;
    /**
     * Shared by loadProjects and loadPurchaseTypes: whichever runs first fetches it, and the other
     * then shows its dialog at once with no request.
     */
    private NewStuOtherOptions otherOptions;
    /**
     * Keyed by city id, so going back to an earlier city reuses its response; entries are never
     * removed while the activity lives.
     */
    private Map<String, NewStuSchools> schoolsByCityId = new HashMap<>();
    /**
     * Keyed by school id in the same way, filled by loadClasses.
     */
    private Map<String, NewStuClasses> classesBySchoolId = new HashMap<>();

    /**
     * Holds the list dialog shown last; each item listener dismisses through this field before
     * applying the choice.
     */
    private Dialog dialog;  // 临时存储Dialog引用
    private String stuId;

    /**
     * These purchase detail values start as empty strings, so before any event arrives submit
     * sends "," for the joined pairs rather than text containing "null".
     */
    private String classHours = "";
    private String freeLessonCount = "";
    private String freeLessonUnit = "";
    private String validityStart = "";
    private String validityEnd = "";
    private String rechargeAmount = "";

    /**
     * 跳转到分班窗口
     *
     * @param activity 启动来源
     * @param stuId    学员ID
     */
    public static void start(Activity activity, String stuId) {
        Intent intent = new Intent(activity, SetClassActivity.class);
        // The key "stuID" must match the one read back in onCreate.
        intent.putExtra("stuID", stuId);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_class);
        ButterKnife.bind(this);

        // Read once here and sent as "stuid" in submit.
        stuId = getIntent().getStringExtra("stuID");
        initData();
        setTitleText("转正分班");
        // submit reads whatever selections and fields hold at the moment of the tap.
        setRightButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submit();
            }
        });
        // 初始化其它
        initViews();
        bindClickListeners();
        // Registering is what lets onBusEventSelectPurchaseType receive results; onDestroy
        // unregisters so the finished activity gets no more events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //加载城市
    private void loadCities() {
        // First call: request the list, store it on success, and call loadCities again, which now
        // takes the else branch and shows the dialog. One tap therefore either shows the cached
        // list or fetches and then shows it.
        if (this.citys == null) {
            HttpRequest.request(this, HttpRequest.METHOD_POST, "http://www.app.example/clientapi/postNeedCity.php",
                    TAG, NewStuCitys.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)},
                    new HttpRequest.RequestCallback<NewStuCitys>() {
                        private Dialog progressDialog;

                        @Override
                        public void onStart() {
                            // The loading dialog opened here is dismissed in onFinish.
                            progressDialog = showLoadingDialog(TAG);
                        }

                        @Override
                        public void onSuccess(NewStuCitys responseBean) {
                            if (responseBean.isOK()) {  // 获取数据
                                citys = responseBean;
                                loadCities();
                            } else {
                                showToast("未获取到城市列表数据");
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            showToast("未获取到城市列表数据");
                        }

                        @Override
                        public void onFinish() {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            // The names array follows the order of the city list, so a tapped position also
            // indexes the matching city id.
            final String[] cityNames = new String[citys.getData().getCity().size()];
            for (int i = 0; i < cityNames.length; i++) {
                cityNames[i] = citys.getData().getCity().get(i).getName();
            }
            dialog = DialogUtils.showListDialog(this, cityNames, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    cityView.setText(cityNames[position]);
                    // For example, tapping position 2 shows cityNames[2] and stores the id of city
                    // 2 from the same list.
                    selectedCityId = citys.getData().getCity().get(position).getId();
                    // Clearing school and class keeps the form from holding picks that belong to
                    // the previous city.
                    selectedSchoolId = selectedClassId = null;
                    schoolView.setText("");
                    classNameView.setText("");
                }
            });
            dialog.show();
        }
    }

    private void loadSchools() {
        // Schools are requested per city, so without a city there is nothing to look up.
        if (selectedCityId == null) {
            showToast("请选择城市");
            return;
        }
        // A hit shows the dialog directly; a miss fetches, caches under the city id, and calls
        // this method again.
        final NewStuSchools schools = schoolsByCityId.get(selectedCityId);
        if (schools == null) {
            HttpRequest.request(this, HttpRequest.METHOD_POST, "http://www.app.example/clientapi/postNeedXiaoQu.php",
                    TAG, NewStuSchools.class,
                    new String[]{"uid", "cityid"},
                    new String[]{UserUtils.getUid(this), selectedCityId},
                    new HttpRequest.RequestCallback<NewStuSchools>() {
                        private Dialog progressDialog;

                        @Override
                        public void onStart() {
                            progressDialog = showLoadingDialog(TAG);
                        }

                        @Override
                        public void onSuccess(NewStuSchools responseBean) {
                            if (responseBean.isOK()) {
                                // Cached under the city id held at callback time; the recursive
                                // call then finds it and shows the list.
                                schoolsByCityId.put(selectedCityId, responseBean);
                                loadSchools();
                            } else {
                                showToast("获取校区列表失败");
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            showToast("获取校区信息失败");
                        }

                        @Override
                        public void onFinish() {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            // An empty list only shows a toast; no dialog opens and the current selection stays.
            if (schools.getData().getXiaoqu().size() == 0) {
                showToast("所选城市暂无校区");
            } else {
                final String[] schoolNames = new String[schools.getData().getXiaoqu().size()];
                for (int i = 0; i < schoolNames.length; i++) {
                    schoolNames[i] = schools.getData().getXiaoqu().get(i).getName();
                }
                dialog = DialogUtils.showListDialog(this, schoolNames, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        schoolView.setText(schoolNames[position]);
                        selectedSchoolId = schools.getData().getXiaoqu().get(position).getId();
                        // A new school makes the class pick stale, so it is cleared along with its
                        // text.
                        selectedClassId = null;
                        classNameView.setText("");
                    }
                });
                dialog.show();
            }
        }
    }

    private void loadProjects() {
        // If loadPurchaseTypes already filled otherOptions, this goes straight to the dialog.
        if (this.otherOptions == null) {
            HttpRequest.request(this, HttpRequest.METHOD_POST, "http://www.app.example/clientapi/postNeedOtherMessage.php",
                    TAG, NewStuOtherOptions.class,
                    new String[]{"uid"},
                    new String[]{UserUtils.getUid(this)},
                    new HttpRequest.RequestCallback<NewStuOtherOptions>() {
                        private Dialog progressDialog;

                        @Override
                        public void onStart() {
                            progressDialog = showLoadingDialog(TAG);
                        }

                        @Override
                        public void onSuccess(NewStuOtherOptions responseBean) {
                            if (responseBean.isOK()) {
                                otherOptions = responseBean;
                                loadProjects();
                            } else {
                                showToast("获取项目信息失败");
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            showToast("获取项目信息失败");
                        }

                        @Override
                        public void onFinish() {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            final String[] projectNames = new String[this.otherOptions.getData().getXiangmu().size()];
            for (int i = 0; i < projectNames.length; i++) {
                projectNames[i] = this.otherOptions.getData().getXiangmu().get(i).getName();
            }
            dialog = DialogUtils.showListDialog(this, projectNames, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    projView.setText(projectNames[position]);
                    // Project ids are turned into text with String.valueOf so they can be sent as
                    // a form value.
                    selectedProjectId = String.valueOf(otherOptions.getData().getXiangmu().get(position).getId());
                }
            });
            dialog.show();
        }
    }

    private void loadPurchaseTypes() {
        if (this.otherOptions == null) {
            HttpRequest.request(this, HttpRequest.METHOD_POST, "http://www.app.example/clientapi/postNeedOtherMessage.php",
                    TAG, NewStuOtherOptions.class,
                    new String[]{"uid"},
                    new String[]{UserUtils.getUid(this)},
                    new HttpRequest.RequestCallback<NewStuOtherOptions>() {
                        private Dialog progressDialog;

                        @Override
                        public void onStart() {
                            progressDialog = showLoadingDialog(TAG);
                        }

                        @Override
                        public void onSuccess(NewStuOtherOptions responseBean) {
                            if (responseBean.isOK()) {
                                otherOptions = responseBean;
                                loadPurchaseTypes();
                            } else {
                                showToast("获取扣费类型信息失败");
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            showToast("获取扣费类型信息失败");
                        }

                        @Override
                        public void onFinish() {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            final String[] purchaseNames = new String[this.otherOptions.getData()
                    .getKoufeileixing().size()];
            for (int i = 0; i < purchaseNames.length; i++) {
                purchaseNames[i] = this.otherOptions.getData()
                        .getKoufeileixing().get(i).getName();
            }
            dialog = DialogUtils.showListDialog(this, purchaseNames, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    purchaseView.setText(purchaseNames[position]);
                    selectedPurchaseTypeId = String.valueOf(otherOptions.getData()
                            .getKoufeileixing().get(position).getId());

                    // Details from an earlier purchase type are cleared here; the new ones come
                    // back only through the event, so a cancelled detail screen leaves them empty.
                    validityStart = "";
                    validityEnd = "";
                    freeLessonUnit = freeLessonCount = "";
                    classHours = "";
                    rechargeAmount = "";

                    // Opens the detail screen for the chosen type; its result returns through
                    // EventBus, not through an activity result.
                    AddStuSelectPurchaseActivity.start(SetClassActivity.this, selectedPurchaseTypeId);
                }
            });
            dialog.show();
        }
    }

    private void loadClasses() {
        // Classes are requested per school, so a school must be chosen first.
        if (selectedSchoolId == null) {
            showToast("请先选择校区");
            return;
        }
        // Same cache pattern as loadSchools, keyed by school id.
        final NewStuClasses classes = classesBySchoolId.get(selectedSchoolId);
        if (classes == null) {
            HttpRequest.request(this, HttpRequest.METHOD_POST, "http://www.app.example/clientapi/postNeedClass.php",
                    TAG, NewStuClasses.class,
                    new String[]{"uid", "xiaoquid"},
                    new String[]{UserUtils.getUid(this), selectedSchoolId},
                    new HttpRequest.RequestCallback<NewStuClasses>() {
                        private Dialog progressDialog = null;

                        @Override
                        public void onStart() {
                            progressDialog = showLoadingDialog(TAG);
                        }

                        @Override
                        public void onSuccess(NewStuClasses responseBean) {
                            if (responseBean.isOK()) {
                                // Stored before the recursive call so that call finds the entry
                                // and shows the dialog.
                                classesBySchoolId.put(selectedSchoolId, responseBean);
                                loadClasses();
                            } else {
                                showToast("获取班级信息失败");
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            showToast("获取班级信息失败");
                        }

                        @Override
                        public void onFinish() {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            // An empty class list only shows a toast; no dialog opens.
            if (classes.getData().getBanji().size() == 0) {
                showToast("所选校区无可选班级");
            } else {
                final String[] classNames = new String[classes.getData().getBanji().size()];
                for (int i = 0; i < classNames.length; i++) {
                    classNames[i] = classes.getData().getBanji().get(i).getName();
                }
                dialog = DialogUtils.showListDialog(this, classNames, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        classNameView.setText(classNames[position]);
                        // The id is taken from the same cached list the names came from, so
                        // positions line up.
                        selectedClassId = classes.getData().getBanji().get(position).getId();
                    }
                });
                dialog.show();
            }

        }
    }

    //提交
    private void submit() {
        // Fee and note are trimmed; an empty field is sent as an empty string.
        String fee = feeView.getText().toString().trim();
        String note = noteView.getText().toString().trim();
        // Names and values are parallel arrays, so the i-th name is sent with the i-th value. Two
        // values are joined pairs: for example a count of "3" and a unit of "2" become "3,2", and
        // the validity start and end are joined the same way, giving "," when both are empty.
        HttpRequest.request(this, HttpRequest.METHOD_POST,
                "http://www.app.example/clientapi/postNFenBanCaoZuo.php", TAG,
                BaseBean.class, new String[]{"koufeileixingid", "uid", "beizhu",
                        "jine", "keshi", "keyou", "xiaoquid", "youxiaoqi", "stuid", "cityid", "xiangmuid","chongzhijine","banji"},
                new String[]{selectedPurchaseTypeId, UserUtils.getUid(this),
                        note, fee, classHours, freeLessonCount + "," + freeLessonUnit,
                        selectedSchoolId, validityStart + "," + validityEnd, stuId, selectedCityId, selectedProjectId,rechargeAmount,selectedClassId},
                new HttpRequest.RequestCallback<BaseBean>() {
                    private Dialog progressDialog;

                    @Override
                    public void onStart() {
                        progressDialog = showLoadingDialog(TAG);
                    }

                    @Override
                    public void onSuccess(BaseBean responseBean) {
                        // On success the screen closes; otherwise the server's message text is
                        // shown and the form stays as it is.
                        if (responseBean.isOK()) {
                            showToast("分班成功");
                            finish();
                        } else {
                            showToast(responseBean.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Any transport failure shows one fixed network message, whatever msg
                        // holds.
                        showToast("由于网络原因，分班失败，请检查网络后重试");
                    }

                    @Override
                    public void onFinish() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    //接收所选扣费类型的参数
    @Subscribe
    public void onBusEventSelectPurchaseType(AddStuSelectPurchaseActivity.PurchaseTypeEvent event) {
        // Each event overwrites every purchase detail field, so the last event received before
        // submit wins.
        validityStart = event.getValidityStart();
        validityEnd = event.getValidityEnd();

        classHours = event.getClassHours();
        freeLessonUnit = event.getFreeLessonUnit();
        freeLessonCount = event.getFreeLessonCount();

        rechargeAmount = event.getRechargeAmount();

    }

    @Override
    public View getContentView() {
        // Returns null; this screen sets its layout with setContentView in onCreate instead.
        return null;
    }

    private void initData() {
    }

    private void initViews() {
        // Shows the back button and the right "完成" button set up in onCreate.
        showBackButton();
        showRightButton();
    }

    private void bindClickListeners() {
        // One listener serves all five pickers and dispatches on the tapped view's id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.add_new_stu_cityView:  //城市
                        loadCities();
                        break;

                    case R.id.add_new_stu_school:  //校区
                        loadSchools();
                        break;
                    case R.id.add_new_stu_projView:  //项目
                        loadProjects();
                        break;
                    case R.id.add_new_stu_purchaseView:  //扣费类型
                        loadPurchaseTypes();
                        break;
                    case R.id.add_new_stu_classNameView:  //班级
                        loadClasses();
                        break;

                }
            }
        };
        // The pickers open only through these text views.
        cityView.setOnClickListener(listener);
        schoolView.setOnClickListener(listener);
        projView.setOnClickListener(listener);
        purchaseView.setOnClickListener(listener);
        classNameView.setOnClickListener(listener);
    }

}
