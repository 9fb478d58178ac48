/*
 * Builds and shows an AlertDialog with a message and two buttons, and returns it so the caller can
 * dismiss it. Each button bridges to a View.OnClickListener, and the dialog closes itself after
 * either button. Cancelling with back or an outside touch calls neither listener.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 确认对话框：确定、取消各调用自己的监听器（可为 null）。
 */
public class ConfirmDialogUtils {

    public static AlertDialog show(Activity activity, String message, final View.OnClickListener onConfirm,
            final View.OnClickListener onCancel) {
        return new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onConfirm != null) {
                            // Called with a null View, so listeners must not use their argument.
                            onConfirm.onClick(null);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCancel != null) {
                            onCancel.onClick(null);
                        }
                    }
                }).show();
    }
}
