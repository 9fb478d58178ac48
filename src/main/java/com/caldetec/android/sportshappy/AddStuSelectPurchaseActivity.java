/*
 * Collects six text fields. When the title bar's right button is pressed, it posts them as one
 * PurchaseTypeEvent on the default EventBus and closes. The result travels as an event rather than
 * an activity result, so the screen that wants it must be registered with EventBus while this one
 * is open.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择扣费类型后填写有效期、课时、赠课和充值金额，通过 PurchaseTypeEvent 交给调用的界面。
 */
public class AddStuSelectPurchaseActivity extends BaseActivity {

    public static void start(Activity activity, String purchaseTypeId) {
        Intent intent = new Intent(activity, AddStuSelectPurchaseActivity.class);
        intent.putExtra("purchaseTypeId", purchaseTypeId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the layout here marks the content as set, so BaseActivity's onPostCreate never
        // installs getContentView.
        setContentView(R.layout.add_stu_select_purchase);
        setTitleText("扣费类型");
        showBackButton();
        setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read when the button is tapped and passed as typed, in the
                // constructor's order.
                EventBus.getDefault().post(new PurchaseTypeEvent(text(R.id.add_stu_select_purchase_validityStart), text(R.id.add_stu_select_purchase_validityEnd),
                        text(R.id.add_stu_select_purchase_classHours), text(R.id.add_stu_select_purchase_freeLessonCount),
                        text(R.id.add_stu_select_purchase_freeLessonUnit), text(R.id.add_stu_select_purchase_rechargeAmount)));
                finish();
            }
        });
    }

    /**
     * Each id must name an EditText in the inflated layout; otherwise the cast fails.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    @Override
    public View getContentView() {
        return null;
    }

    /**
     * An immutable carrier of the six values as entered, all kept as strings.
     */
    public static class PurchaseTypeEvent {
        private final String validityStart;
        private final String validityEnd;
        private final String classHours;
        private final String freeLessonCount;
        private final String freeLessonUnit;
        private final String rechargeAmount;

        /**
         * Argument order matters: all six are strings, so swapping two still compiles.
         */
        public PurchaseTypeEvent(String validityStart, String validityEnd, String classHours,
                                 String freeLessonCount, String freeLessonUnit, String rechargeAmount) {
            this.validityStart = validityStart;
            this.validityEnd = validityEnd;
            this.classHours = classHours;
            this.freeLessonCount = freeLessonCount;
            this.freeLessonUnit = freeLessonUnit;
            this.rechargeAmount = rechargeAmount;
        }

        public String getValidityStart() {
            return validityStart;
        }

        public String getValidityEnd() {
            return validityEnd;
        }

        public String getClassHours() {
            return classHours;
        }

        public String getFreeLessonCount() {
            return freeLessonCount;
        }

        public String getFreeLessonUnit() {
            return freeLessonUnit;
        }

        public String getRechargeAmount() {
            return rechargeAmount;
        }
    }
}
