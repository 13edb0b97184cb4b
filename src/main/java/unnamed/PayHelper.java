/*
 * Runs an Alipay payment through TaskRunner and reduces its status to a result code for the
 * caller; also masks account strings for display.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class PayHelper {

    private static final String TAG = "aim";

    public void pay(final Activity activity, final PayCallback callback, final String orderInfo) {
        TaskRunner.executeTimed(new Runnable() {
            @Override
            public void run() {
                final PayTask alipay = new PayTask(activity);
                Map<String, String> resp = alipay.payV2(orderInfo, true);
                final PayResult result = new PayResult(resp);
                final String resultStatus = result.getResultStatus();
                // 9000 reports 1; 8000 shows a pending-confirmation toast and reports 2; 6001
                // shows a cancel toast and anything else a failure toast, both reporting 0.
                if (TextUtils.equals(resultStatus, "9000")) {
                    callback.onPayResult(1);
                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtils2.show2("支付结果确认中");
                        callback.onPayResult(2);
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtils2.show2("支付取消");
                        } else {
                            ToastUtils2.show2("支付失败");
                        }
                        callback.onPayResult(0);
                    }
                }
            }
        });
    }

    public static String maskAccount(String account) {
        try {
            if (account.contains("@")) {
                int at = account.indexOf("@");
                int shown = at > 3 ? 3 : Math.max(at - 1, 0);
                return account.substring(0, shown) + "***" + account.substring(at >= 5 ? at -1 : at, account.length());
            } else {
                return account.substring(0, 3) + "****" + account.substring(account.length() - 4, account.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
