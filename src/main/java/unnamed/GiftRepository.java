/*
 * Lazily created singleton that performs the gift network calls: fetching the gift list and
 * sending a gift. Both build a URL through RemoteApi for the logged-in user, pass a result object
 * to ApiClient.checkResult, and on success read the returned data, storing the gold balance in
 * UserSession.loginMode for the panels to display.
 */
package unnamed;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftRepository extends ManagedBase {

    private static GiftRepository instance;

    /**
     * Synchronized so that concurrent first calls still create one instance.
     */
    public synchronized static GiftRepository getInstance() {
        if (instance == null) {
            instance = new GiftRepository();
        }
        return instance;
    }

    @Override
    protected void clean() {
    }

    /**
     * 获取礼物列表
     */
    public List<GiftItem> fetchGiftList() {
        String url = RemoteApi.getGiftList(UserSession.getUid());
        ListResult<GiftItem> result = new ListResult<GiftItem>();
        boolean ok = ApiClient.checkResult(result, url, true);
        if (ok) {
            JSONObject obj = result.getData();
            try {
                // The balance is stored before the list is parsed, so it stays updated even when
                // parsing fails and null is returned.
                UserSession.loginMode = obj.optInt("gold");
                JSONArray giftList = obj.getJSONArray("list");
                int count = giftList.length();
                for (int i = 0; i < count; i++) {
                    JSONObject giftObj = giftList.getJSONObject(i);
                    GiftItem gift = new GiftItem();
                    gift.fillFromJson(giftObj);
                    // Gifts are appended to the result object itself, which is returned as the
                    // list.
                    result.add(gift);
                }
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Null means the request check failed or the list could not be parsed.
        return null;
    }

    /**
     * 送礼
     */
    public boolean sendGift(long touid, int gift_id, int num, String room_id) {
        String url = RemoteApi.giveGift(UserSession.getUid(), touid, gift_id, num, room_id);
        BaseResult result = new BaseResult();
        boolean ok = ApiClient.checkResult(result, url, true);
        if (ok) {
            try {
                JSONObject obj = result.getData();
                // getInt throws if gold is missing; the exception is logged and true is still
                // returned, leaving the previous balance in place.
                UserSession.loginMode = obj.getInt("gold");//更新金币余额
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The toast is shown only after a successful send.
            ToastUtils2.show2("");
            return true;
        }
        return false;
    }

}
