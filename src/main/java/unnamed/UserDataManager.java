/*
 * A lazy singleton that wraps the user account, social, wallet and mall requests. Each method
 * builds a request URL with RemoteApi, usually from the session uid, and runs it through
 * ApiClient. It returns the parsed object only when the result is present and isOK, and otherwise
 * returns null, false or -1. Some calls also update shared state: getMeInfo stores meInfo,
 * loadMall replaces the static mall lists, and several calls copy the server's gold value into
 * UserSession.loginMode. The fragments call these methods from AsyncLoadTask.doInBackground.
 */
package unnamed;

import com.qk.butterfly.gson.ApplyInfo;
import com.qk.butterfly.gson.BackPackInfo;
import com.qk.butterfly.gson.BlackListInfo;
import com.qk.butterfly.gson.EffectClass;
import com.qk.butterfly.gson.FollowListInfo;
import com.qk.butterfly.gson.FollowListNewInfo;
import com.qk.butterfly.gson.GoldCovertInfo;
import com.qk.butterfly.gson.MeInfo;
import com.qk.butterfly.gson.MobileVerifyInfo;
import com.qk.butterfly.gson.MyInviteInfo;
import com.qk.butterfly.gson.MyMallInfo;
import com.qk.butterfly.gson.OrnamentsClass;
import com.qk.butterfly.gson.PayChargeListInfo;
import com.qk.butterfly.gson.UpdateBgInfo;

import java.util.List;

import org.json.JSONObject;

public class UserDataManager extends ManagedBase {

    /**
     * Set only by a successful getMeInfo. convertGold and convertPoint write into this object, so
     * they need a successful getMeInfo to have run first.
     */
    public static MeInfo                       meInfo;
    private static UserDataManager             instance;
    public static String                       ornaments;
    /**
     * Replaced as a whole by each successful loadMall; ComeListFragment appends its -100 entry to
     * whichever list is current, so a reload drops that entry until initViews adds it again.
     */
    public static List<EffectClass>            effectList;

    /**
     * Starts empty, is replaced by a successful fetchBackUrl, and is set to null by clean.
     */
    public String                              backUrl      = "";

    public static List<OrnamentsClass>         ornamentList;

    public StringListener                      listener     = null;

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized UserDataManager getInstance() {
        if (instance == null) {
            instance = new UserDataManager();
        }
        return instance;
    }

    @Override
    protected void clean() {
        // Only backUrl is reset; the static meInfo, mall lists and ornaments keep their values.
        backUrl = null;
    }

    public void setListener(StringListener listener) {
        this.listener = listener;
    }

    public boolean requestSimpleAction(String alipayAccount, String alipayName, boolean showError) {
        String url = RemoteApi.bindPaymentAccount(UserSession.getUid(), alipayAccount, alipayName);
        // The account and name go into the bind request; showError is passed on to checkResult.
        return ApiClient.checkResult(url, showError);
    }

    public PayChargeListInfo getPayChargeList() {
        String url = RemoteApi.syncChargeList(UserSession.getUid());
        PayChargeListInfo temp = ApiClient.parseResult(PayChargeListInfo.class, url, false);
        if (temp != null && temp.isOK()) {
            // The server's gold value is copied into UserSession.loginMode on every OK response.
            UserSession.loginMode = temp.gold;
            return temp;
        }
        return null;
    }

    public MeInfo getMeInfo() {
        String url = RemoteApi.getMyInfo(UserSession.getUid());
        MeInfo temp = ApiClient.parseResult(MeInfo.class, url, false);
        if (temp != null && temp.isOK()) {
            meInfo = temp;
            UserSession.loginMode = temp.gold;
            // Besides storing meInfo, copies gold into UserSession.loginMode and auth_state into
            // UserSession.pushEnabledFlag.
            UserSession.pushEnabledFlag = temp.auth_state;
            return temp;
        }
        return null;
    }


    public FollowListInfo getFollowList(long lastUid) {
        // Requests RemoteApi.getFansList with lastUid as the paging cursor.
        String url = RemoteApi.getFansList(UserSession.getUid(), lastUid);
        FollowListInfo temp = ApiClient.parseResult(FollowListInfo.class, url, false);
        if (temp != null && temp.isOK()) {
            // An empty or missing list only sets the no-data flag, and the object is still
            // returned, so callers can tell "no more entries" (flagged object) from a failed
            // request (null).
            if (temp.list == null || temp.list.size() <= 0) {
                temp.setNoDate(true);
            }
            return temp;
        }
        return null;
    }

    public FollowListInfo getFollowListPage(long lastUid, int pageType) {
        // Unlike getFollowList, this goes to RemoteApi.getFollowList and also passes pageType.
        String url = RemoteApi.getFollowList(UserSession.getUid(), pageType, lastUid);
        FollowListInfo temp = ApiClient.parseResult(FollowListInfo.class, url, false);
        if (temp != null && temp.isOK()) {
            if (temp.list == null || temp.list.size() <= 0) {
                temp.setNoDate(true);
            }
            return temp;
        }
        return null;
    }


    public FollowListNewInfo getFollowListNew() {
        String url = RemoteApi.getFollowListV201(UserSession.getUid());
        FollowListNewInfo temp = ApiClient.parseResult(FollowListNewInfo.class, url, false);
        if (temp != null && temp.isOK()) {
            // Flagged only when both lists are empty: an empty list with one online entry is not
            // flagged.
            if ((temp.list == null || temp.list.size() <= 0) && (temp.online_list == null || temp.online_list.size() <= 0)) {
                temp.setNoDate(true);
            }
            return temp;
        }
        return null;
    }


    public FollowListNewInfo getOnlineFollowList() {
        String url = RemoteApi.getFansListV201(UserSession.getUid());
        FollowListNewInfo temp = ApiClient.parseResult(FollowListNewInfo.class, url, false);
        if (temp != null && temp.isOK()) {
            if ((temp.list == null || temp.list.size() <= 0) && (temp.online_list == null || temp.online_list.size() <= 0)) {
                temp.setNoDate(true);
            }
            return temp;
        }
        return null;
    }

    public String getPhoneNumber() {
        String url = RemoteApi.getMyMobile(UserSession.getUid());
        // Returns null when the check fails; showError is true, so checkResult is asked to show
        // the failure.
        if (ApiClient.checkResult(url, true)) {
            JSONObject object = ApiClient.parseData(url);
            return object.optString("number");
        }
        return null;
    }

    public BlackListInfo getBlackList(long lastUid) {
        String url = RemoteApi.getBlackList(UserSession.getUid(), lastUid);
        BlackListInfo temp = ApiClient.parseResult(BlackListInfo.class, url, false);
        if (temp != null && temp.isOK()) {
            if (temp.list == null || temp.list.size() <= 0) {
                temp.setNoDate(true);
            }
            return temp;
        }
        return null;
    }

    public GoldCovertInfo convertGold(int type, long point) {
        String url = RemoteApi.convertGold(UserSession.getUid(), type, point);
        GoldCovertInfo temp = ApiClient.parseResult(GoldCovertInfo.class, url, true);
        if (temp != null && temp.isOK()) {
            // Type 0 updates meInfo.point; any other type updates meInfo.lobby_ponit.
            if (type == 0) {
                meInfo.point = temp.point;
            } else {
                meInfo.lobby_ponit = temp.point;
            }
            // Also refreshes the session gold value, which convertPoint does not.
            UserSession.loginMode = temp.gold;
            return temp;
        }
        return null;
    }

    public ApplyInfo getApplyInfo(int type) {
        String url = RemoteApi.syncWithdrawProduct(UserSession.getUid(), type);
        ApplyInfo temp = ApiClient.parseResult(ApplyInfo.class, url, false);
        if (temp != null && temp.isOK()) {
            return temp;
        }
        return null;
    }

    public GoldCovertInfo convertPoint(int type, long point) {
        String url = RemoteApi.applyWithdraw(UserSession.getUid(), type, point);
        // Goes to the withdraw endpoint but updates the same point fields as convertGold, chosen
        // the same way by type.
        GoldCovertInfo temp = ApiClient.parseResult(GoldCovertInfo.class, url, true);
        if (temp != null && temp.isOK()) {
            if (type == 0) {
                meInfo.point = temp.point;
            } else {
                meInfo.lobby_ponit = temp.point;
            }
            return temp;
        }
        return null;
    }

    public long verifyMobile(String phone, String code) {
        String url = RemoteApi.verifyMobile(phone, code);
        MobileVerifyInfo info = ApiClient.parseResult(MobileVerifyInfo.class, url, true);
        if (info != null && info.isOK()) {
            return info.uid;
        }
        // -1 tells the caller that verification failed; on success the uid comes from the
        // response.
        return -1L;
    }

    public boolean submitVerify(long uid, String phone, String password) {
        String url = RemoteApi.updatePassword(uid, phone, password);
        BaseResult result = ApiClient.parseResult(BaseResult.class, url, true);
        if (result != null && result.isOK()) {
            return true;
        }
        return false;
    }

    /**
     * 已登录用户改密码：原密码和新密码一起提交，原密码不对时后台拒绝。
     */
    public boolean bindAccount(long uid, String oldPwd, String newPwd) {
        String url = RemoteApi.changePassword(uid, oldPwd, newPwd);
        return ApiClient.checkResult(url, true);
    }

    /**
     * This overload sends phone, new password and code to the reset-password request.
     */
    public boolean bindAccount(String phone, String password, String code) {
        String url = RemoteApi.resetPassword(phone, password, code);
        return ApiClient.checkResult(url, true);
    }

    public BackPackInfo getBackPack() {
        String url = RemoteApi.getBackpack(UserSession.getUid());
        BackPackInfo temp = ApiClient.parseResult(BackPackInfo.class, url, true);
        if (temp != null && temp.isOK()) {
            return temp;
        }
        return null;
    }

    public boolean sendGift(long suid, int effectId) {
        // sendGift, useProp and buyProp each send the session uid, the target suid and the effect
        // id to a different endpoint and return only the checkResult outcome.
        String url = RemoteApi.useEffect(UserSession.getUid(), suid, effectId);
        return ApiClient.checkResult(url, true);
    }

    public boolean useProp(long suid, int effectId) {
        String url = RemoteApi.useSuid(UserSession.getUid(), suid, effectId);
        return ApiClient.checkResult(url, true);
    }

    public boolean buyProp(long suid, int effectId) {
        String url = RemoteApi.useOrnaments(UserSession.getUid(), suid, effectId);
        return ApiClient.checkResult(url, true);
    }

    public MyInviteInfo getMyInvite() {
        String url = RemoteApi.getMyInvite(UserSession.getUid());
        // showError is true here, unlike getMeInfo, so a failed invite request is shown to the
        // user.
        MyInviteInfo temp = ApiClient.parseResult(MyInviteInfo.class, url, true);
        if (temp != null && temp.isOK()) {
            return temp;
        }
        return null;
    }

    public boolean loadMall() {
        String url = RemoteApi.getMall(UserSession.getUid());
        MyMallInfo temp = ApiClient.parseResult(MyMallInfo.class, url, true);
        if (temp != null && temp.isOK()) {
            // All three mall values are replaced together, and only when the response is OK; a
            // failed load keeps the previous lists.
            effectList = temp.effect_list;
            ornamentList = temp.ornaments_list;
            ornaments = temp.ornaments;
            return true;
        }
        return false;
    }

    public boolean payByGold(int id, long gold) {
        String url = RemoteApi.buyMall(UserSession.getUid(), id, gold);
        PayChargeListInfo temp = ApiClient.parseResult(PayChargeListInfo.class, url, true);
        if (temp != null && temp.isOK()) {
            // A successful purchase copies the new gold value into UserSession.loginMode.
            UserSession.loginMode = temp.gold;
            return true;
        }
        return false;
    }

    public UpdateBgInfo getBackgroundUpdate() {
        String url = RemoteApi.getBackgroundList(UserSession.getUid());
        UpdateBgInfo temp = ApiClient.parseResult(UpdateBgInfo.class, url, true);
        if (temp != null && temp.isOK()) {
            return temp;
        }
        return null;
    }

    public boolean fetchBackUrl(int backId) {
        String url = RemoteApi.chooseBackground(UserSession.getUid(), backId);
        // backUrl is read from the response data only after the result check passes, so a
        // failed request leaves the previous value in place.
        if (ApiClient.checkResult(url, true)) {
            backUrl = ApiClient.parseData(url).optString("back_url");
            return true;
        }
        return false;
    }

    /**
     * Single-method callback that receives one string; the listener field holds the instance
     * passed to setListener.
     */
    public interface StringListener {
        void onString(String string);
    }
}
