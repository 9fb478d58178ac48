/*
 * Collects everything needed to enrol a new student on one form and posts it to the server as a
 * single request when the title bar's right button is pressed. Pick lists for city, campus, sales
 * person, class and the shared option groups are fetched lazily. Each fetch is cached in a field
 * or a map keyed by the parent id, after which the same method calls itself again to open the list
 * dialog. Choosing a city or campus clears the choices that depend on it. The purchase-type choice
 * opens AddStuSelectPurchaseActivity, whose result comes back through an EventBus event, so the
 * activity stays registered on the bus from onCreate to onDestroy.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.NewStuCitys;
import com.caldetec.android.sportshappy.entry.NewStuClasses;
import com.caldetec.android.sportshappy.entry.NewStuOtherOptions;
import com.caldetec.android.sportshappy.entry.NewStuSales;
import com.caldetec.android.sportshappy.entry.NewStuSchools;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.AvatarPicker;
import com.caldetec.android.sportshappy.utils.DatePickerUtils;
import com.caldetec.android.sportshappy.utils.DialogUtils;
import com.caldetec.android.sportshappy.utils.FileUtils;
import com.caldetec.android.sportshappy.utils.HttpRequest;
import com.caldetec.android.sportshappy.utils.ImageLoader2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddNewStuActivity extends BaseActivity {
    private static final String TAG = "AddNewStuActivity";

    @BindView(R.id.add_new_stu_avatarView)
    ImageView avatarView;
    @BindView(R.id.add_new_stu_cityView)
    TextView cityView;
    @BindView(R.id.add_new_stu_school)
    TextView schoolView;
    @BindView(R.id.add_new_stu_nameView)
    EditText nameView;
    @BindView(R.id.add_new_stu_genderView)
    TextView genderView;
    @BindView(R.id.add_new_stu_noView)
    EditText noView;
    @BindView(R.id.add_new_stu_classNameView)
    TextView classNameView;
    @BindView(R.id.add_new_stu_wxView)
    EditText wxView;
    @BindView(R.id.add_new_stu_feeView)
    EditText feeView;
    @BindView(R.id.add_new_stu_birthdayView)
    TextView birthdayView;
    @BindView(R.id.add_new_stu_cardIDView)
    EditText cardIDView;
    @BindView(R.id.add_new_stu_addrView)
    EditText addrView;
    @BindView(R.id.add_new_stu_noteView)
    EditText noteView;
    @BindView(R.id.add_new_stu_fatherNameView)
    EditText fatherNameView;
    @BindView(R.id.add_new_stu_fatherPhoneView)
    EditText fatherPhoneView;
    @BindView(R.id.add_new_stu_montherNameView)
    EditText montherNameView;
    @BindView(R.id.add_new_stu_montherPhoneView)
    EditText montherPhoneView;
    @BindView(R.id.add_new_stu_salesView)
    TextView salesView;
    @BindView(R.id.add_new_stu_typeView)
    TextView accountTypeView;
    @BindView(R.id.add_new_stu_from)
    TextView fromView;
    @BindView(R.id.add_new_stu_projView)
    TextView projView;
    @BindView(R.id.add_new_stu_purchaseView)
    TextView purchaseView;
    @BindView(R.id.add_new_stu_uNameView)
    EditText uNameView;
    @BindView(R.id.add_new_stu_passwordView)
    EditText passwordView;
    /**
     * Created once in onCreate; it both starts the picking flow and receives the forwarded
     * activity result, so it must exist before onActivityResult can run.
     */
    private AvatarPicker avatarPicker;
    /**
     * Set only when a picture has actually been picked; submit reads avatarFile only while this is
     * true, so avatarFile is never touched while it is still null.
     */
    private boolean avatarChanged = false;
    private File avatarFile;
    /**
     * Cache of the city list; stays null until a successful fetch, and null is what tells
     * showCityDialog to fetch instead of showing the list.
     */
    private NewStuCitys cityData;
    private String cityId;
    /**
     * Campus lists cached per city id, so returning to a city already opened reuses its list
     * without another request.
     */
    private Map<String, NewStuSchools> schoolsByCityId = new HashMap<>();
    /**
     * Holds whichever list dialog is open now; every item listener dismisses through this field,
     * and each new dialog overwrites it.
     */
    private Dialog dialog;
    private String schoolId;
    private String genderId;
    /**
     * One response shared by the account-type, source, project and purchase-type dialogs;
     * whichever of them is opened first fetches it, and the others then use the cached copy.
     */
    private NewStuOtherOptions otherOptions;
    private String accountTypeId;
    private String salesId;
    /**
     * Sales lists cached per campus id, filled by showSalesDialog.
     */
    private Map<String, NewStuSales> salesBySchoolId = new HashMap<>();
    private String sourceId;
    private String projectId;
    private String purchaseTypeId;
    /**
     * Class lists cached per campus id, filled by showClassDialog.
     */
    private Map<String, NewStuClasses> classesBySchoolId = new HashMap<>();
    private String classId;
    /**
     * These six values come from AddStuSelectPurchaseActivity through the bus event. They start as
     * empty strings so that the joined fields in submitNewStu read "," rather than "null,null"
     * when no purchase details were returned.
     */
    private String classHours = "";
    private String freeLessonCount = "";
    private String freeLessonUnit = "";
    private String validPeriodStart = "";
    private String validPeriodEnd = "";
    private String rechargeAmount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_stu);
        // Binding must follow setContentView and come before initViews and bindClickListeners,
        // because both use the bound view fields.
        ButterKnife.bind(this);
        initTitleBar();
        setTitleText("学员报名");
        setRightButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the form as it stands; every input is read from the views at the moment of
                // the click.
                submitNewStu();
            }
        });
        initViews();
        initAvatarPicker();
        bindClickListeners();
        // Registration is needed for onBusEventSelectPurchaseType to receive the purchase details;
        // it is undone in onDestroy so the bus keeps no reference to a finished activity.
        EventBus.getDefault().register(this);
    }

    /**
     * Sets the keyboard type per field: decimal digits for the fee, masked text for the password
     * and a phone pad for both parents' numbers.
     */
    private void initViews() {
        feeView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        fatherPhoneView.setInputType(InputType.TYPE_CLASS_PHONE);
        montherPhoneView.setInputType(InputType.TYPE_CLASS_PHONE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View getContentView() {
        return null;
    }

    private void initAvatarPicker() {
        // The listener marks the avatar as changed, keeps the file for upload and shows a rounded
        // preview decoded from that file.
        avatarPicker = new AvatarPicker(this, new AvatarPicker.OnAvatarPickedListener() {
            @Override
            public void onAvatarPicked(File file) {
                avatarChanged = true;
                avatarFile = file;
                avatarView.setImageBitmap(ImageLoader2.toRounded(BitmapFactory.decodeFile(file.getAbsolutePath())));
            }
        });
    }

    private void pickAvatar() {
        avatarPicker.pick();
    }

    /**
     * Each selection dialog follows the same two-pass pattern: the first call starts the request
     * and returns, and a successful response is cached before the method calls itself, so the
     * second pass always finds data and opens the list.
     */
    private void showCityDialog() {
        // Load the list first, then open the dialog again once it is cached
        if (cityData == null) {
            HttpRequest.request(this, HttpRequest.METHOD_POST, "http://api.example/clientapi/postNeedCity.php", TAG, NewStuCitys.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)}, new HttpRequest.RequestCallback<NewStuCitys>() {
                private Dialog loadingDialog;

                @Override
                public void onStart() {
                    loadingDialog = showLoadingDialog(TAG);
                }

                @Override
                public void onSuccess(NewStuCitys newStuCitys) {
                    // Only a response whose isOK is true is cached; on a failed response the cache
                    // stays null and the next tap tries again.
                    if (newStuCitys.isOK()) {
                        cityData = newStuCitys;
                        showCityDialog();
                    } else {
                        showToast("未获取到城市列表数据");
                    }
                }

                @Override
                public void onFailure(String error) {
                    showToast("未获取到城市列表数据");
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure, so the loading dialog created in onStart is
                    // closed in both cases.
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // Builds the display names in server order, so a list position also indexes the
            // matching city entry when reading its id.
            String[] cityNames = new String[cityData.getData().getCity().size()];
            for (int i = 0; i < cityNames.length; i++) {
                cityNames[i] = cityData.getData().getCity().get(i).getName();
            }
            dialog = DialogUtils.showListDialog(this, cityNames, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    cityView.setText(cityNames[position]);
                    // The chosen id is read from the same position in the cached list that
                    // supplied the name.
                    cityId = cityData.getData().getCity().get(position).getId();
                    // Campus, sales and class all hang off the city, so their ids and labels are
                    // cleared to keep a campus from another city from being submitted.
                    schoolId = salesId = classId = null;
                    schoolView.setText("");
                    salesView.setText("");
                    classNameView.setText("");
                }
            });
            dialog.show();
        }
    }

    private void showSchoolDialog() {
        // The campus request needs a city id, so without one the user is prompted and nothing is
        // fetched.
        if (cityId == null) {
            showToast("请选择城市");
            return;
        }
        final NewStuSchools school = schoolsByCityId.get(cityId);
        if (school == null) {
            HttpRequest.request(this, HttpRequest.METHOD_POST, "http://api.example/clientapi/postNeedXiaoQu.php", TAG, NewStuSchools.class, new String[]{"uid", "cityid"}, new String[]{UserUtils.getUid(this), cityId}, new HttpRequest.RequestCallback<NewStuSchools>() {
                private Dialog loadingDialog;

                @Override
                public void onStart() {
                    loadingDialog = showLoadingDialog(TAG);
                }

                @Override
                public void onSuccess(NewStuSchools newStuSchools) {
                    if (newStuSchools.isOK()) {
                        // Cached under the city id held at the time the response arrives, which is
                        // the key the recursive call then looks up.
                        schoolsByCityId.put(cityId, newStuSchools);
                        showSchoolDialog();
                    } else {
                        showToast("获取校区列表失败");
                    }
                }

                @Override
                public void onFailure(String error) {
                    showToast("获取校区信息失败");
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (school.getData().getXiaoqu().size() == 0) {
            showToast("所选城市暂无校区");
        } else {
            String[] schoolNames = new String[school.getData().getXiaoqu().size()];
            for (int i = 0; i < schoolNames.length; i++) {
                schoolNames[i] = school.getData().getXiaoqu().get(i).getName();
            }
            dialog = DialogUtils.showListDialog(this, schoolNames, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    schoolView.setText(schoolNames[position]);
                    schoolId = school.getData().getXiaoqu().get(position).getId();
                    // Sales people and classes are loaded per campus, so a new campus clears both
                    // choices and labels.
                    salesId = classId = null;
                    salesView.setText("");
                    classNameView.setText("");
                }
            });
            dialog.show();
        }
    }

    private void showGenderDialog() {
        final String[] genders = {"男", "女"};
        dialog = DialogUtils.showListDialog(this, genders, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                genderView.setText(genders[position]);
                // The gender id is the 1-based list position: the first entry sends "1" and the
                // second sends "2".
                genderId = "" + (position + 1);
            }
        });
        dialog.show();
    }

    private void showAccountTypeDialog() {
        if (otherOptions == null) {
            HttpRequest.request(this, HttpRequest.METHOD_POST, "http://api.example/clientapi/postNeedOtherMessage.php", TAG, NewStuOtherOptions.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)}, new HttpRequest.RequestCallback<NewStuOtherOptions>() {
                private Dialog loadingDialog;

                @Override
                public void onStart() {
                    loadingDialog = showLoadingDialog(TAG);
                }

                @Override
                public void onSuccess(NewStuOtherOptions newStuOtherOptions) {
                    if (newStuOtherOptions.isOK()) {
                        otherOptions = newStuOtherOptions;
                        showAccountTypeDialog();
                    } else {
                        showToast("获取账号类型列表失败");
                    }
                }

                @Override
                public void onFailure(String error) {
                    showToast("获取账号类型列表失败");
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // Account types come from the shared otherOptions response, and list positions line up
            // with its account-type list.
            final String[] typeNames = new String[otherOptions.getData().getZhanghaotype().size()];
            for (int i = 0; i < typeNames.length; i++) {
                typeNames[i] = otherOptions.getData().getZhanghaotype().get(i).getName();
            }
            dialog = DialogUtils.showListDialog(this, typeNames, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    // The account text is cleared on every type change because its keyboard is
                    // switched next and earlier text may not suit the new type.
                    uNameView.setText("");
                    // A type whose label contains the word for mobile phone gets a phone keypad
                    // for the account field; every other type gets plain text input.
                    if (typeNames[position].contains("手机")) {
                        uNameView.setInputType(InputType.TYPE_CLASS_PHONE);
                    } else {
                        uNameView.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    accountTypeView.setText(typeNames[position]);
                    // The id is converted with String.valueOf because the request values are all
                    // strings.
                    accountTypeId = String.valueOf(otherOptions.getData().getZhanghaotype().get(position).getId());
                }
            });
            dialog.show();
        }
    }

    private void showSalesDialog() {
        // The sales request is keyed by campus id, so a campus has to be chosen first.
        if (schoolId == null) {
            showToast("请首先选择校区");
            return;
        }
        final NewStuSales sales = salesBySchoolId.get(schoolId);
        if (sales == null) {
            HttpRequest.request(this, HttpRequest.METHOD_POST, "http://api.example/clientapi/postNeedXiaoShou.php", TAG, NewStuSales.class, new String[]{"uid", "xiaoquid"}, new String[]{UserUtils.getUid(this), schoolId}, new HttpRequest.RequestCallback<NewStuSales>() {
                private Dialog loadingDialog;

                @Override
                public void onStart() {
                    loadingDialog = showLoadingDialog(TAG);
                }

                @Override
                public void onSuccess(NewStuSales newStuSales) {
                    if (newStuSales.isOK()) {
                        // Cached under the current campus id; showSchoolDialog clears salesId on a
                        // campus change, but the cache keeps every campus already loaded.
                        salesBySchoolId.put(schoolId, newStuSales);
                        showSalesDialog();
                    } else {
                        showToast("获取销售列表失败");
                    }
                }

                @Override
                public void onFailure(String error) {
                    showToast("获取销售列表失败");
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            final String[] salesNames = new String[sales.getData().getXiaoshou().size()];
            for (int i = 0; i < salesNames.length; i++) {
                salesNames[i] = sales.getData().getXiaoshou().get(i).getName();
            }
            dialog = DialogUtils.showListDialog(this, salesNames, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    salesId = sales.getData().getXiaoshou().get(position).getId();
                    salesView.setText(salesNames[position]);
                }
            });
            dialog.show();
        }
    }

    private void showSourceDialog() {
        // Reads otherOptions into a local, so the else branch works on the snapshot taken when the
        // method began.
        NewStuOtherOptions options = otherOptions;
        if (options == null) {
            HttpRequest.request(this, HttpRequest.METHOD_POST, "http://api.example/clientapi/postNeedOtherMessage.php", TAG, NewStuOtherOptions.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)}, new HttpRequest.RequestCallback<NewStuOtherOptions>() {
                private Dialog loadingDialog;

                @Override
                public void onStart() {
                    loadingDialog = showLoadingDialog(TAG);
                }

                @Override
                public void onSuccess(NewStuOtherOptions newStuOtherOptions) {
                    if (newStuOtherOptions.isOK()) {
                        otherOptions = newStuOtherOptions;
                        showSourceDialog();
                    } else {
                        showToast("获取来源信息失败");
                    }
                }

                @Override
                public void onFailure(String error) {
                    showToast("获取来源信息失败");
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            final String[] sourceNames = new String[options.getData().getLaiyuan().size()];
            for (int i = 0; i < sourceNames.length; i++) {
                sourceNames[i] = options.getData().getLaiyuan().get(i).getName();
            }
            dialog = DialogUtils.showListDialog(this, sourceNames, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    fromView.setText(sourceNames[position]);
                    // The id is looked up by the same position in the source list that supplied
                    // the name.
                    sourceId = otherOptions.getData().getLaiyuan().get(position).getId();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void showProjectDialog() {
        if (otherOptions == null) {
            HttpRequest.request(this, HttpRequest.METHOD_POST, "http://api.example/clientapi/postNeedOtherMessage.php", TAG, NewStuOtherOptions.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)}, new HttpRequest.RequestCallback<NewStuOtherOptions>() {
                private Dialog loadingDialog;

                @Override
                public void onStart() {
                    loadingDialog = showLoadingDialog(TAG);
                }

                @Override
                public void onSuccess(NewStuOtherOptions newStuOtherOptions) {
                    if (newStuOtherOptions.isOK()) {
                        otherOptions = newStuOtherOptions;
                        showProjectDialog();
                    } else {
                        showToast("获取项目信息失败");
                    }
                }

                @Override
                public void onFailure(String error) {
                    showToast("获取项目信息失败");
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // Projects also come from the shared otherOptions response, so this fetch also fills
            // the cache for the account-type, source and purchase-type dialogs.
            final String[] projectNames = new String[otherOptions.getData().getXiangmu().size()];
            for (int i = 0; i < projectNames.length; i++) {
                projectNames[i] = otherOptions.getData().getXiangmu().get(i).getName();
            }
            dialog = DialogUtils.showListDialog(this, projectNames, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    projView.setText(projectNames[position]);
                    projectId = String.valueOf(otherOptions.getData().getXiangmu().get(position).getId());
                }
            });
            dialog.show();
        }
    }

    private void showPurchaseTypeDialog() {
        if (otherOptions == null) {
            HttpRequest.request(this, HttpRequest.METHOD_POST, "http://api.example/clientapi/postNeedOtherMessage.php", TAG, NewStuOtherOptions.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)}, new HttpRequest.RequestCallback<NewStuOtherOptions>() {
                private Dialog loadingDialog;

                @Override
                public void onStart() {
                    loadingDialog = showLoadingDialog(TAG);
                }

                @Override
                public void onSuccess(NewStuOtherOptions newStuOtherOptions) {
                    if (newStuOtherOptions.isOK()) {
                        otherOptions = newStuOtherOptions;
                        showPurchaseTypeDialog();
                    } else {
                        showToast("获取扣费类型信息失败");
                    }
                }

                @Override
                public void onFailure(String error) {
                    showToast("获取扣费类型信息失败");
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            final String[] purchaseNames = new String[otherOptions.getData().getKoufeileixing().size()];
            for (int i = 0; i < purchaseNames.length; i++) {
                purchaseNames[i] = otherOptions.getData().getKoufeileixing().get(i).getName();
            }
            dialog = DialogUtils.showListDialog(this, purchaseNames, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    purchaseView.setText(purchaseNames[position]);
                    // Changing the purchase type resets all six detail values to empty, so details
                    // from an earlier type are never sent with the new one. The second screen is
                    // then started with the chosen type id, and its answer comes back through the
                    // bus.
                    purchaseTypeId = String.valueOf(otherOptions.getData().getKoufeileixing().get(position).getId());
                    validPeriodStart = "";
                    validPeriodEnd = "";
                    freeLessonUnit = freeLessonCount = "";
                    classHours = "";
                    rechargeAmount = "";
                    AddStuSelectPurchaseActivity.start(AddNewStuActivity.this, purchaseTypeId);
                }
            });
            dialog.show();
        }
    }

    private void showClassDialog() {
        // Classes are listed per campus, so the campus must be picked before this list can be
        // loaded.
        if (schoolId == null) {
            showToast("请先选择校区");
            return;
        }
        final NewStuClasses classes = classesBySchoolId.get(schoolId);
        if (classes == null) {
            HttpRequest.request(this, HttpRequest.METHOD_POST, "http://api.example/clientapi/postNeedClass.php", TAG, NewStuClasses.class, new String[]{"uid", "xiaoquid"}, new String[]{UserUtils.getUid(this), schoolId}, new HttpRequest.RequestCallback<NewStuClasses>() {
                private Dialog loadingDialog = null;

                @Override
                public void onStart() {
                    loadingDialog = showLoadingDialog(TAG);
                }

                @Override
                public void onSuccess(NewStuClasses newStuClasses) {
                    if (newStuClasses.isOK()) {
                        classesBySchoolId.put(schoolId, newStuClasses);
                        showClassDialog();
                    } else {
                        showToast("获取班级信息失败");
                    }
                }

                @Override
                public void onFailure(String error) {
                    showToast("获取班级信息失败");
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (classes.getData().getBanji().size() == 0) {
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
                    // Only the class id is kept; classNameView is cleared when the city or campus
                    // changes, and classId is set back to null at the same time.
                    classId = classes.getData().getBanji().get(position).getId();
                }
            });
            dialog.show();
        }
    }

    private void showBirthdayPicker() {
        DatePickerUtils.show(this, new DatePickerUtils.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int date) {
                // The month is shifted by one before display, so a picker value of month 0 is
                // shown as 1. Parts are not zero-padded; year, month 3 and day 7 give "year-3-7"
                // (the label shows 3, one more than the callback's 2), and that label text is sent
                // as "bir" on submit.
                birthdayView.setText(year + "-" + (month + 1) + "-" + date);
            }
        });
    }

    private void submitNewStu() {
        // All free-text inputs are trimmed, so a field holding only spaces is sent as an empty
        // string.
        String name = nameView.getText().toString().trim();
        String account = uNameView.getText().toString().trim();
        String password = passwordView.getText().toString().trim();
        String fee = feeView.getText().toString().trim();
        String note = noteView.getText().toString().trim();
        String birthday = birthdayView.getText().toString().trim();
        String weixin = wxView.getText().toString().trim();
        String address = addrView.getText().toString().trim();
        String cardId = cardIDView.getText().toString().trim();
        String no = noView.getText().toString().trim();
        String fatherName = fatherNameView.getText().toString().trim();
        String fatherPhone = fatherPhoneView.getText().toString().trim();
        String motherName = montherNameView.getText().toString().trim();
        String motherPhone = montherPhoneView.getText().toString().trim();
        // Keys and values are parallel arrays of 29 entries each; the value at index i is sent
        // under the key at index i, so any field added or removed must be changed at the same
        // index in both arrays.
        String[] keys = new String[]{"koufeileixingid", "account", "bir", "weixin", "chongzhijine", "stuid", "ava", "jine", "moname", "banji", "sex", "accounttypeid", "keyou", "keshi", "xiangmuid", "name", "beizhu", "kehuid", "vipid", "uid", "cityid", "xiaoshouid", "youxiaoqi", "xiaoquid", "faname", "password", "mophone", "address", "faphone"};
        // Ids never chosen are still null here. Paired fields are joined with a comma: free
        // lessons "3" with unit "x" become "3,x" and the validity period becomes "start,end". The
        // avatar is sent as Base64 text only after a pick, otherwise as an empty string.
        String[] values = new String[]{purchaseTypeId, account, birthday, weixin, rechargeAmount, no, avatarChanged ? FileUtils.toBase64(avatarFile) : "", fee, motherName, classId, genderId, accountTypeId, freeLessonCount + "," + freeLessonUnit, classHours, projectId, name, note, sourceId, cardId, UserUtils.getUid(this), cityId, salesId, validPeriodStart + "," + validPeriodEnd, schoolId, fatherName, password, motherPhone, address, fatherPhone};
        HttpRequest.request(this, HttpRequest.METHOD_POST, "https://api.example/clientapi/postCompeleteMessage.php", TAG, BaseBean.class, keys, values, new HttpRequest.RequestCallback<BaseBean>() {
            private Dialog loadingDialog;

            @Override
            public void onStart() {
                loadingDialog = showLoadingDialog(TAG);
            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                // On success the activity finishes right away; on a refusal the server's message
                // text is shown and the form stays filled so it can be corrected and sent again.
                if (baseBean.isOK()) {
                    showToast("添加学员成功");
                    finish();
                } else {
                    showToast(baseBean.getMsg().getText());
                }
            }

            @Override
            public void onFailure(String error) {
                // Covers a request that did not get a response, as opposed to a refusal, which
                // arrives through onSuccess.
                showToast("由于网络原因，添加学员失败，请检查网络后重试");
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    // Receives the options picked in AddStuSelectPurchaseActivity
    @Subscribe
    public void onBusEventSelectPurchaseType(AddStuSelectPurchaseActivity.PurchaseTypeEvent event) {
        // Overwrites all six purchase details at once with the values from the second screen;
        // submitNewStu reads these fields when the form is sent.
        validPeriodStart = event.getValidityStart();
        validPeriodEnd = event.getValidityEnd();
        classHours = event.getClassHours();
        freeLessonUnit = event.getFreeLessonUnit();
        freeLessonCount = event.getFreeLessonCount();
        rechargeAmount = event.getRechargeAmount();
    }

    private void bindClickListeners() {
        // One shared listener sends each tap to its dialog or picker by view id; views not
        // registered below never reach the switch.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.add_new_stu_avatarView:
                        pickAvatar();
                        break;
                    case R.id.add_new_stu_cityView:
                        showCityDialog();
                        break;
                    case R.id.add_new_stu_school:
                        showSchoolDialog();
                        break;
                    case R.id.add_new_stu_genderView:
                        showGenderDialog();
                        break;
                    case R.id.add_new_stu_typeView:
                        showAccountTypeDialog();
                        break;
                    case R.id.add_new_stu_salesView:
                        showSalesDialog();
                        break;
                    case R.id.add_new_stu_from:
                        showSourceDialog();
                        break;
                    case R.id.add_new_stu_projView:
                        showProjectDialog();
                        break;
                    case R.id.add_new_stu_purchaseView:
                        showPurchaseTypeDialog();
                        break;
                    case R.id.add_new_stu_classNameView:
                        showClassDialog();
                        break;
                    case R.id.add_new_stu_birthdayView:
                        showBirthdayPicker();
                        break;
                }
            }
        };
        // Only these views are clickable selectors; the plain text inputs keep their normal
        // editing behaviour.
        avatarView.setOnClickListener(l);
        cityView.setOnClickListener(l);
        schoolView.setOnClickListener(l);
        genderView.setOnClickListener(l);
        accountTypeView.setOnClickListener(l);
        salesView.setOnClickListener(l);
        fromView.setOnClickListener(l);
        projView.setOnClickListener(l);
        purchaseView.setOnClickListener(l);
        classNameView.setOnClickListener(l);
        birthdayView.setOnClickListener(l);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the avatar picker, which ends in onAvatarPicked when a picture
        // was chosen; this override forwards results to the picker only.
        avatarPicker.handleResult(requestCode, resultCode, data);
    }
}
