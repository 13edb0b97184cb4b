/*
 * Creates a payment order on the server, then opens either the Alipay or the WeChat payment flow
 * with the order data the server returned. createOrder hands the work to TaskRunner.executeTimed.
 * Inside that task, requestOrder fills this singleton's public fields and the chosen pay method
 * reads them right after, so that order of calls must be kept.
 */
package unnamed;

import android.app.Activity;

import com.qk.butterfly.view.activity.MyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayHelper extends ManagedBase {

	private static OrderPayHelper instance;

	/**
	 * Set only for payType 1; the fields below are set only for payType 2.
	 */
	public String orderString;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String paySign;

	/**
	 * Lazily created under the class lock, so every caller shares the same order fields.
	 */
	public synchronized static OrderPayHelper getInstance() {
		if (null == instance) {
			instance = new OrderPayHelper();
		}
		return instance;
	}

    /**
     * @param payType 1 支付宝，2 微信
     */
    public void createOrder(final MyActivity activity, final int payType, final PayCallback callback, final long amount, final int productType, final long itemId) {
        UserViewUtils.sendChatMessage(activity, null, "正在创建订单，请稍候...");

        TaskRunner.executeTimed(new Runnable() {
            @Override
            public void run() {
                if (requestOrder(productType, itemId, amount, payType)) {
                    // Only 1 and 2 are handled here; requestOrder already returns false for any
                    // other type.
                    switch (payType) {
                        case 1:
                            payByAlipay(activity, callback);
                            break;
                        case 2:
                            UserViewUtils.resumeActivity(activity);
                            payByWeixin(activity, callback);
                            break;
                    }
                } else {
                    UserViewUtils.refreshActivity(activity);
                }
            }
        });
    }

	private boolean requestOrder(int productType, final long itemId, final long amount, int payType) {
		String response = RemoteApi.generateOrderId(UserSession.getUid(), productType, itemId, amount, payType);
		// For payType 1, a missing order_str still returns true with an empty string, because
		// optString does not throw. For payType 2, any missing WeChat key throws JSONException,
		// which falls through to the failure toast and false, as does any other payType.
		if (ApiClient.checkResult(response, true)) {
			JSONObject json = ApiClient.parseData(response);
			try {
				if (payType == 1) {
					orderString = json.optString("order_str");
					return true;
				} else if (payType == 2) {
					JSONObject jo = json.getJSONObject("weixin");
					timeStamp = jo.getString("time_stamp");
					nonceStr = jo.getString("nonce_str");
					packageValue = jo.getString("package");
					paySign = jo.getString("pay_sign");
					prepayId = jo.getString("prepay_id");
					partnerId = jo.getString("partner_id");
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		ToastUtils2.show2("创建订单失败");
		return false;
	}

	private void payByAlipay(Activity activity, PayCallback callback) {
		PayHelper payHelper = new PayHelper();
		payHelper.pay(activity, callback, orderString);
	}

	private boolean payByWeixin(Activity activity, PayCallback callback) {
		if (!WechatApi.isInstalled(activity, true)) {
			return false;
		}
		return WechatPay.pay(activity, callback, partnerId, prepayId, packageValue, nonceStr, timeStamp, paySign);
	}

	@Override
	public void clean() {
	}
}
