/*
 * Builds and shows a two-button confirm/cancel alert on the activity given to the constructor. The
 * result is reported to an `OnCustomDialogListener`.
 */
package cn.xiaoneng.utils.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 确认 / 取消两个按钮的提示框
 */
public class XNGeneralDialog {

    public interface OnCustomDialogListener {
        /** 取消 */
        void back(String str);

        /** 确认 */
        void confirm(String str);
    }

    private final Activity activity;
    private AlertDialog dialog;

    public XNGeneralDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * 显示提示框；回调的参数为按钮文字
     */
    public void builder(XNGeneralDialog generalDialog, String message, final String confirmText, final String cancelText,
                        final OnCustomDialogListener listener) {
        // The dialog is built on this object's activity but stored in the field of the
        // `generalDialog` argument. `setCancelable(false)` means Back or a touch outside cannot
        // close it, so the user must press one of the two buttons.
        generalDialog.dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Each callback receives the label of the button that was pressed, as
                        // passed in to `builder`.
                        listener.confirm(confirmText);
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.back(cancelText);
                    }
                })
                .create();
        generalDialog.dialog.show();
    }
}
