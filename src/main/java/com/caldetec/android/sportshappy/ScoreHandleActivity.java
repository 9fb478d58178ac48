/*
 * Lets the user add points to or take points from one student, whose id and name arrive as Intent
 * extras filled by start. opType is the shared mode, "1" for add and "2" for cut. It decides which
 * button looks selected, which point-type list is shown or fetched, and the isadd value that is
 * posted. Point-type lists load lazily: showTypePicker finds no cached list for the mode and calls
 * loadTypes, and loadTypes stores the response and calls showTypePicker again. A successful submit
 * clears the description and opens the student's score flow screen.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.ScoreHandleCondition;
import com.caldetec.android.sportshappy.utils.DialogUtils;
import com.caldetec.android.sportshappy.utils.HttpRequest;
import com.caldetec.android.sportshappy.utils.UserUtils;

/**
 * 增减积分
 *
 */
public class ScoreHandleActivity extends BaseActivity {

  /**
   * Also passed as the request tag and the loading-dialog tag for both server calls.
   */
  private static final String TAG = "ScoreHandleActivity";
  /**
   * Written by start and read back in readIntentExtras; callers should launch through start so
   * both extras are present.
   */
  public static final String EXTRA_STUDENT_ID = "student_id";
  public static final String EXTRA_STUDENT_NAME = "student_name";

  @BindView(R.id.score_handle_add) Button addBtn;
  @BindView(R.id.score_handle_cut) Button cutBtn;
  @BindView(R.id.score_handle_name) TextView nameView;
  @BindView(R.id.score_handle_type) Button typeShowBtn;
  @BindView(R.id.score_handle_desc) EditText descView;
  @BindView(R.id.score_handle_record) TextView recordView;
  @BindView(R.id.score_handle_ok) Button okBtn;

  private String opType = "1"; // 1：增加, 2：减少
  private String studentName;
  private String studentId;
  private Dialog typeDialog;

  /**
   * Cached type lists, one per mode. Each stays null until its first successful loadTypes and is
   * never cleared, so each list is fetched at most once per successful load for this activity
   * instance.
   */
  private ScoreHandleCondition addCondition;
  private ScoreHandleCondition cutCondition;
  /**
   * Null means no type is chosen yet. resetForm clears it on every mode switch, so a type picked
   * under one mode is never submitted with the other.
   */
  private String pointTypeId; // 选中的类型id


  public static void start(Activity activity, String studentId, String studentName) {
    Intent intent = new Intent(activity, ScoreHandleActivity.class);
    intent.putExtra(EXTRA_STUDENT_ID, studentId);
    intent.putExtra(EXTRA_STUDENT_NAME, studentName);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.score_handle);
    ButterKnife.bind(this);

    initTitleBar();
    setTitleText("增减积分");

    // Must run before refreshForm, which shows studentName in the header.
    readIntentExtras();
    refreshForm();
    bindClickListeners();
  }

  private void readIntentExtras() {
    Intent intent = getIntent();
    studentName = intent.getStringExtra(EXTRA_STUDENT_NAME);
    studentId = intent.getStringExtra(EXTRA_STUDENT_ID);
  }

  /**
   * Brings the add/cut buttons into line with opType and clears the chosen type and the
   * description, so each mode switch starts a blank form.
   */
  private void resetForm() {
    if (opType.equals("1")) {
      addBtn.setSelected(true);
      cutBtn.setSelected(false);
    } else {
      addBtn.setSelected(false);
      cutBtn.setSelected(true);
    }

    pointTypeId = null;
    descView.setText("");
    typeShowBtn.setText("点击选择积分类型");
  }

  private void refreshForm() {
    resetForm();
    nameView.setText("学员：" + studentName);
  }

  /**
   * One listener serves all five views and dispatches on the clicked view id.
   */
  private void bindClickListeners() {
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.score_handle_add:
            selectAdd();
            break;
          case R.id.score_handle_cut:
            selectCut();
            break;
          case R.id.score_handle_type:
            showTypePicker();
            break;
          case R.id.score_handle_ok:
            submitScore();
            break;
          case R.id.score_handle_record:
            openScoreFlow();
            break;
        }
      }
    };
    addBtn.setOnClickListener(clickListener);
    cutBtn.setOnClickListener(clickListener);
    typeShowBtn.setOnClickListener(clickListener);
    okBtn.setOnClickListener(clickListener);
    recordView.setOnClickListener(clickListener);
  }

  private void openScoreFlow() {
    StudentScoreFlowActivity.start(this, studentId, studentName);
  }

  /**
   * Checks the inputs first: a description that is blank after trimming stops with a toast. A
   * missing type shows a toast and opens the picker instead of sending.
   */
  private void submitScore() {
    String desc = descView.getText().toString().trim();
    if (desc.equals("")) {
      showToast("请先输入说明内容");
      return;
    }

    if (pointTypeId == null) {
      showToast("请先选择积分类型");
      showTypePicker();
      return;
    }

    // Posts the uid, student id, type id, description and opType as isadd, with an empty pid.
    HttpRequest.request(this,
        HttpRequest.METHOD_POST,
        "http://www.app-server.example/clientapi/postaddpoints.php",
        TAG,
        BaseBean.class,
        new String[]{"uid", "stuid", "pointid", "con", "isadd", "pid"},
        new String[]{UserUtils.getUid(this), studentId, pointTypeId, desc, opType, ""},
        new HttpRequest.RequestCallback<BaseBean>() {

          // Set in onStart and dismissed in onFinish, so onFinish relies on onStart having run
          // first for the same callback.
          Dialog dialog;

          @Override
          public void onStart() {
            dialog = showLoadingDialog(TAG, true, true);
          }

          @Override
          public void onSuccess(BaseBean object) {
            // Only the description is cleared on success. The mode and chosen type stay, so the
            // same kind of entry can be repeated after returning.
            if (object.isOK()) {
              showToast("操作成功");
              descView.setText("");
              StudentScoreFlowActivity.start(ScoreHandleActivity.this, studentId, studentName);
            } else {
              // The server's own message is shown when it rejects the request.
              showToast(object.getMsg().getText());
            }
          }

          @Override
          public void onFailure(String msg) {
            showToast("操作失败，请检查网络后重试");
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

  /**
   * Routes to the list for the current mode. Each list method fetches on first use and returns
   * here once the data arrives.
   */
  private void showTypePicker() {
    if (opType.equals("1")) {
      showAddTypes();
    } else {
      showCutTypes();
    }


  }

  /**
   * Labels join the name and addpo with "+"; for example, a name "A" with addpo "5" reads "A+5".
   * Choosing an entry puts the same label on the type button and stores its id.
   */
  private void showAddTypes() {
    if (addCondition == null) {
      loadTypes();
      return;
    }

    String[] strings = new String[addCondition.getData().size()];
    for (int i = 0; i < strings.length; i++) {
      strings[i] = addCondition.getData().get(i).getName() + "+" + addCondition.getData().get(i).getAddpo();
    }
    typeDialog = DialogUtils.showListDialog(this, strings, new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        typeShowBtn.setText(addCondition.getData().get(position).getName() + "+" + addCondition.getData().get(position).getAddpo());
        pointTypeId = addCondition.getData().get(position).getId();
        typeDialog.dismiss();
      }
    });
    typeDialog.show();
  }

  /**
   * panduan is "1" in add mode and "0" otherwise. On success the result goes into the cache for
   * the current mode, and showTypePicker is re-entered so the dialog opens as soon as the data is
   * in.
   */
  private void loadTypes() {
    HttpRequest.request(this,
        HttpRequest.METHOD_POST,
        "http://www.app-server.example/clientapi/posttypeaboutpoints.php",
        TAG,
        ScoreHandleCondition.class,
        new String[]{"uid", "panduan"},
        new String[]{UserUtils.getUid(this), opType.equals("1") ? "1" : "0"},
        new HttpRequest.RequestCallback<ScoreHandleCondition>() {

          Dialog dialog;

          @Override
          public void onStart() {
            dialog = showLoadingDialog(TAG, true, true);
          }

          @Override
          public void onSuccess(ScoreHandleCondition object) {
            // 请求成功
            if (object.isOK()) {
              if (opType.equals("1")) {
                addCondition = object;
              } else {
                cutCondition = object;
              }
              showTypePicker();
            } else {
              showToast(object.getMsg().getText());
            }
          }

          @Override
          public void onFailure(String msg) {
            showToast("没有获取到增加/减少积分的选项，请检查网络后重试");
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

  /**
   * Mirrors showAddTypes with a "-" separator; for example, a name "B" with addpo "3" reads "B-3".
   */
  private void showCutTypes() {
    if (cutCondition == null) {
      loadTypes();
      return;
    }

    String[] strings = new String[cutCondition.getData().size()];
    for (int i = 0; i < strings.length; i++) {
      strings[i] = cutCondition.getData().get(i).getName() + "-" + cutCondition.getData().get(i).getAddpo();
    }
    typeDialog = DialogUtils.showListDialog(this, strings, new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        typeShowBtn.setText(cutCondition.getData().get(position).getName() + "-" + cutCondition.getData().get(position).getAddpo());
        pointTypeId = cutCondition.getData().get(position).getId();
        typeDialog.dismiss();
      }
    });
    typeDialog.show();
  }

  /**
   * Switching mode resets the form, which drops any chosen type and description.
   */
  private void selectAdd() {
    opType = "1";
    resetForm();
  }

  private void selectCut() {
    opType = "2";
    resetForm();
  }

  @Override
  public View getContentView() {
    // Returns null; the layout is supplied by setContentView in onCreate.
    return null;
  }
}
