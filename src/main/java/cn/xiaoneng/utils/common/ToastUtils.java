/*
 * Shows short SDK toasts through a lazily created shared instance.
 */
package cn.xiaoneng.utils.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * SDK 的提示
 */
public class ToastUtils {

    private static ToastUtils instance;

    public static synchronized ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    public void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 屏幕底部的提示
     */
    public void showBottomToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Places the toast at the bottom center, lifted by a y offset of 100 (a pixel value for
        // `Toast.setGravity`) from the screen edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }
}
