/*
 * Receives the QQ SDK's share outcome, shows a toast, reports to a ShareCallback at most once and
 * finishes the activity it was given, if any.
 */
package unnamed;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QqShareListener implements IUiListener {
    private final String TAG = QqShareListener.class.getSimpleName();
    private ShareCallback callback;
    private int shareType;
    private int shareAction;
    private Activity activity;

    public QqShareListener(int shareAction, int shareType, ShareCallback callback, Activity activity) {
        this.shareAction = shareAction;
        this.shareType = shareType;
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * Reports (3, code) once and clears callback, so later outcomes on this listener report
     * nothing.
     */
    private void notifyResult(int code) {
        if (callback != null) {
            callback.onShareResult(3, code);
            callback = null;
        }
    }

    @Override
    public void onComplete(Object o) {
        Logger.d(TAG, "onComplete");
        ToastUtils2.show2("分享成功");
        // Only shareAction 2 reports success to the callback; shareAction 3 instead reports
        // activity in the background with SharedTimestamp.value and shareType, and other actions
        // report nothing.
        switch (shareAction) {
            case 2:
                notifyResult(1);
                break;
            case 3:
                TaskRunner.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        ActiveManager.getInstance().reportActive(1, SharedTimestamp.value, shareType);
                    }
                });
                break;
            default:
                break;
        }
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onError(UiError uiError) {
        Logger.d(TAG, "onError");
        if (uiError != null)
            ToastUtils2.show2("分享失败 " + uiError.errorDetail);
        else
            ToastUtils2.show2("分享失败");
        // Errors report 0 and cancels report 2, whatever the shareAction.
        notifyResult(0);
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onCancel() {
        Logger.d(TAG, "onCancel");
        ToastUtils2.show2("取消分享");
        notifyResult(2);
        if (activity != null) {
            activity.finish();
        }
    }
}
