/*
 * Robolectric tests of the student app's start flow: logging in, the home screen's profile, badge
 * and entry buttons, switching between mapped accounts, and the QR code dialog. Each test builds a
 * real activity, drives its views, and uses waitFor from AppTestBase to let asynchronous loads
 * settle. The expected names, uids and counts come from the account data the app loads. Uid state
 * is shared through UserUtils, so each test sets or clears it before building an activity.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.caldetec.android.sportshappy.utils.UserUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import storage.StorageUtils;

public class StartTest extends AppTestBase {

    @Test
    public void loginChecksThePasswordStoresTheUidAndOpensTheHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof XApplication);
        // Clearing the uid makes LoginActivity show its form. With a stored uid it finishes at
        // once, as the second build below shows.
        UserUtils.setUid(RuntimeEnvironment.getApplication(), "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000003");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        // A wrong password must produce the error toast and leave the uid empty, so a failed login
        // never counts as logged in.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", UserUtils.getUid(login));

        ((EditText) login.findViewById(R.id.login_password)).setText("654321");
        login.findViewById(R.id.login_submit).performClick();
        // Finishing itself is the activity's success signal; only after that is uid "3" stored for
        // this phone number.
        waitFor(login::isFinishing);
        assertEquals("3", UserUtils.getUid(login));
        started(StudentLauncherActivity.class);

        // The uid is now stored, so a fresh LoginActivity finishes during setup and goes straight
        // to the student home.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        started(StudentLauncherActivity.class);
    }

    @Test
    public void homeShowsTheProfileBadgeAndEntries() {
        // No uid is set here, so the profile belongs to whatever uid the base class leaves.
        // setUid("3") in the next test gives a different account.
        StudentLauncherActivity home = Robolectric.buildActivity(StudentLauncherActivity.class).setup().get();
        // The profile arrives asynchronously. The avatar drawable is part of the condition so the
        // image load has also completed.
        waitFor(() -> "张小明".contentEquals(home.nameView.getText()) && home.changeuserView.getVisibility() == View.VISIBLE
                && home.avatarView.getDrawable() != null);
        assertEquals("天天向上", home.descView.getText().toString());
        assertEquals("篮球、游泳", home.sportsView.getText().toString());
        // The gender icon is checked by the resource id the drawable was created from, which the
        // Robolectric shadow records.
        assertEquals(R.drawable.icon_male, shadowOf(home.genderView.getDrawable()).getCreatedFromResId());
        assertEquals("2", home.redDotView.getText().toString());
        assertEquals(View.VISIBLE, home.redDotView.getVisibility());

        ShadowActivity shadow = shadowOf(home);
        // entries and screens are parallel arrays: clicking entries[i] must open screens[i]. Any
        // new entry needs its screen at the same index.
        int[] entries = {R.id.student_me_shecule, R.id.student_me_class, R.id.student_me_dynamic, R.id.student_me_score,
                R.id.student_me_announcement, R.id.student_me_shop, R.id.more_more, R.id.more_comment, R.id.more_vip};
        Class<?>[] screens = {ScheduleActivity.class, ClassActivity.class, PostActivity.class,
                StudentScoreManageActivity.class, NotifyActivity.class, ShopActivity.class, StudentMoreActivity.class,
                CommentAndSummaryActivity.class, VIPCardActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            started(screens[i]);
        }
        home.avatarView.performClick();
        // The avatar opens the profile editor for a result, passing the loaded profile as the
        // serializable "info" extra.
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        assertEquals(UInfoEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertNotNull(edit.intent.getSerializableExtra("info"));

        home.alertLayout.performClick();
        ShadowActivity.IntentForResult notify = shadow.getNextStartedActivityForResult();
        assertEquals(StudentLauncherActivity.REQUEST_NOTIFY, notify.requestCode);
        // Returning RESULT_OK for REQUEST_NOTIFY stands in for reading the notices, which must
        // hide the red dot.
        shadow.receiveResult(notify.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, home.redDotView.getVisibility());
    }

    @Test
    public void unmappedAccountWithoutNewsHidesBadgeAndSwitch() {
        UserUtils.setUid(RuntimeEnvironment.getApplication(), "3");
        StudentLauncherActivity home = Robolectric.buildActivity(StudentLauncherActivity.class).setup().get();
        // For this account the switch control stays GONE, and with no news the badge is hidden
        // too.
        waitFor(() -> "李强".contentEquals(home.nameView.getText()) && home.changeuserView.getVisibility() == View.GONE);
        assertEquals(View.GONE, home.redDotView.getVisibility());
    }

    @Test
    public void switchingAccountStoresTheNewUidAndReopensTheHome() {
        StudentLauncherActivity home = Robolectric.buildActivity(StudentLauncherActivity.class).setup().get();
        waitFor(() -> home.changeuserView.getVisibility() == View.VISIBLE);
        home.changeuserView.performClick();
        // The account dialog appears only after its list loads, so the test waits for the grid
        // itself, not just any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.map_user_info_show_grdiView) != null);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.map_user_info_show_grdiView);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second of the two accounts. Choosing it stores uid "2" and finishes
        // the home so a fresh one starts.
        grid.performItemClick(null, 1, 1);
        waitFor(home::isFinishing);
        assertEquals("切换账号成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", UserUtils.getUid(home));
        started(StudentLauncherActivity.class);
    }

    @Test
    public void qrDialogShowsTheCodeAndALongPressSavesIt() throws Exception {
        StudentLauncherActivity home = Robolectric.buildActivity(StudentLauncherActivity.class).setup().get();
        waitFor(() -> "张小明".contentEquals(home.nameView.getText()));
        home.qrView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView qr = dialog.findViewById(R.id.qr_code_dialog_arView);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // Pixels are copied row by row with stride equal to the width. They then go through
        // luminance, binarizer and QR reader, so the image must decode to exactly
        // UserUtils.getQrContent.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(UserUtils.getQrContent(home), content);
        qr.performLongClick();
        // Exactly one .jpg is expected, so the save directory must hold no earlier JPEGs when this
        // test runs.
        File[] saved = StorageUtils.getSaveDirectory(home).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved[0].toPath());
        // A JPEG file starts with the bytes FF D8, so this checks that the saved file really is a
        // JPEG.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
    }
}
