/*
 * Runs login, registration, phone binding and related account calls against RemoteApi, and stores
 * what the server returns. Each login path checks the response with ApiClient.checkResult and
 * passes the parsed data to saveLoginSession. saveLoginSession writes the session id and socket
 * address and, for a manual login, also the uid, local tables, saved credentials and profile.
 * autoLogin replays credentials that an earlier saveLoginSession wrote to AppSettings, so the two
 * must stay in step. The class is a lazily created singleton reached through getInstance.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi extends ManagedBase {
    private static LoginApi instance;
    /**
     * Wall-clock time of the last successful server time sync, used to limit syncs to one per
     * minute.
     */
    private long lastSyncTime;

    public static synchronized LoginApi getInstance() {
        LoginApi loginApi;
        synchronized (LoginApi.class) {
            if (instance == null) {
                instance = new LoginApi();
            }
            loginApi = instance;
        }
        return loginApi;
    }

    @Override
    public void clean() {
    }

    /**
     * Types 0 and any unlisted type send the saved password; type 1 sends the saved token. For
     * type 0 the saved password is the refresh_token stored by saveLoginSession, not what the user
     * typed.
     */
    public synchronized boolean autoLogin() {
        String password;
        String account;
        boolean z = false;
        synchronized (this) {
            int type = AppSettings.getLoginType();
            switch (type) {
                case 0:
                    account = AppSettings.getLoginAccount();
                    password = AppSettings.getLoginPwd();
                    break;
                case 1:
                    account = AppSettings.getLoginAccount();
                    password = AppSettings.getLoginToken();
                    break;
                default:
                    password = AppSettings.getLoginPwd();
                    account = AppSettings.getLoginAccount();
                    break;
            }
            String response = RemoteApi.login(type, account, password, null, true);
            if (ApiClient.checkResult(response, false)) {
                // Passing autoLogin=true keeps the stored uid, tables, credentials and profile.
                // Only the session id, socket settings, phone flag and push flag are refreshed.
                if (saveLoginSession(type, null, null, null, ApiClient.parseData(response), true, false)) {
                    z = true;
                }
            }
        }
        return z;
    }

    /**
     * Returns -1002 unchanged, checked before the result is validated. Returns 1 when the session
     * is saved, and 2 when the server accepted but saving failed for types 0 to 3 (a new account,
     * which registers). Otherwise returns 0, and other types also get a toast.
     */
    public int loginByType(int loginType, String account, String token, String userId) {
        String result = RemoteApi.login(loginType, account, token, userId, false);
        if (ApiClient.parseResultCode(result) == -1002) {
            return -1002;
        }
        if (ApiClient.checkResult(result, true)) {
            if (saveLoginSession(loginType, account, token, userId, ApiClient.parseData(result), false, false)) {
                return 1;
            }
            switch (loginType) {
                case 0:
                case 1:
                case 2:
                case 3:
                    return 2;
                default:
                    ToastUtils2.show2("登录失败，请稍候重试");
                    break;
            }
        }
        return 0;
    }

    public boolean loginWithDetails(int loginType, String account, String authToken, String unionId, String openId, String refreshToken, String nickName, String headUrl, String gender, String birthday, int vipDate, String userId) {
        String result = RemoteApi.register(loginType, account, authToken, unionId, openId, refreshToken, nickName, headUrl, gender, birthday, vipDate, userId);
        if (ApiClient.checkResult(result, true)) {
            // needsRegister=true is passed on to LocalDbHelper.initRecordTable. For type 0 it also
            // saves authToken as the login token.
            return saveLoginSession(loginType, account, authToken, unionId, ApiClient.parseData(result), false, true);
        }
        return false;
    }

    public boolean bindMobile(long userId, String phone, String code) {
        return ApiClient.checkResult(RemoteApi.bindMobile(userId, phone, code), true);
    }

    public boolean saveLoginSession(int loginType, String account, String password, String unionId, JSONObject loginData, boolean autoLogin, boolean needsRegister) {
        // The uid is read first, from profile.uid; if that field is missing, the method returns
        // false before anything else is written.
        if (!autoLogin) {
            try {
                UserSession.setUid(loginData.getJSONObject("profile").getLong("uid"));
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        if (!autoLogin) {
            UserKeyValueStore.createTable();
            ChatMsgDao.createTables();
            LocalDbHelper.initRecordTable(needsRegister);
        }
        try {
            ApiClient.setSessionId(loginData.getString("sid"));
            JSONObject socketConfig = loginData.getJSONObject("ss_config");
            AppSettings.setSocketIp(socketConfig.getString("ip"));
            AppSettings.setSocketPort(socketConfig.getInt("port"));
            // Stored as the string "true" or "false"; a missing phone_state becomes "false".
            AppSettings.setBindPhone(loginData.optBoolean("phone_state") + "");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        if (!autoLogin) {
            AppSettings.setLoginType(loginType);
            // What is saved depends on type. Type 0 keeps the account, refresh_token as the
            // password, the is_pwd flag and the head URL. Type 1 keeps account, token and unionId;
            // types 2 and 3 keep the account as openId plus the token. Other types keep account,
            // password and head URL.
            switch (loginType) {
                case 0:
                    AppSettings.setLoginAccount(account);
                    AppSettings.setLoginPwd(loginData.optString("refresh_token"));
                    AppSettings.setLoginSetPwd(loginData.optBoolean("is_pwd"));
                    if (needsRegister) {
                        AppSettings.setLoginToken(password);
                    }
                    try {
                        AppSettings.setLoginHeadUrl(loginData.getJSONObject("profile").getString("head"));
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                case 1:
                    AppSettings.setLoginAccount(account);
                    AppSettings.setLoginToken(password);
                    AppSettings.setLoginUnionId(unionId);
                    break;
                case 2:
                case 3:
                    AppSettings.setLoginOpenId(account);
                    AppSettings.setLoginToken(password);
                    break;
                default:
                    AppSettings.setLoginAccount(account);
                    AppSettings.setLoginPwd(password);
                    try {
                        AppSettings.setLoginHeadUrl(loginData.getJSONObject("profile").getString("head"));
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
            }
        }
        if (!autoLogin) {
            UserSession.updateProfile(loginData);
        }
        // Runs for automatic and manual logins alike and comes from is_super, which reads as false
        // when absent.
        UserSession.setPushEnabled(loginData.optBoolean("is_super"));
        return true;
    }

    public String uploadHeadImage(File imageFile, int index) {
        // The index is both sent to uploadFile and built into the file name, so index 2 uploads as
        // head2.jpg.
        String response = RemoteApi.uploadFile(index, imageFile, "head" + index + ".jpg");
        if (ApiClient.checkResult(response, false)) {
            String url = ApiClient.parseData(response).optString("url");
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        // A failed check and an empty url both end here with a toast and an empty string, so
        // callers test for empty rather than null.
        ToastUtils2.show2("头像上传失败，请重新提交");
        return "";
    }

    public void refreshUserInfo() {
        // Sends a logout request for the current uid and does not read the response.
        RemoteApi.logout(UserSession.getUid());
    }

    public long syncSystemTime() {
        Logger.log(TAG, "syncSystemTime: start");
        // A sync runs only if more than 60000 ms have passed since the last successful one;
        // otherwise the stored offset is reused.
        if (System.currentTimeMillis() - this.lastSyncTime > 60000) {
            String response = RemoteApi.syncSysTime();
            long now = System.currentTimeMillis();
            if (ApiClient.checkResult(response, false)) {
                JSONObject timeData = ApiClient.parseData(response);
                long serverTime = timeData.optLong("time");
                if (serverTime > 0) {
                    // The offset is server time minus local time taken just after the response. A
                    // server time of 1000500 against a local 1000000 stores 500, and later calls
                    // return local time plus 500.
                    long timeDifference = serverTime - now;
                    Logger.log(TAG, "syncSystemTime: systemTimeDis = " + timeDifference);
                    AppSettings.setSystemTimeDis(timeDifference);
                    this.lastSyncTime = System.currentTimeMillis();
                }
            }
        }
        ApiClient.lastSyncTime = AppSettings.getSystemTimeDis();
        return System.currentTimeMillis() + ApiClient.lastSyncTime;
    }

    public String copyValidKey(String key, boolean strict) {
        // With strict set, only a 32-character key passes. Null always gives an empty string, and
        // so does a 31-character key under strict.
        if (key == null || (strict && key.length() != 32)) {
            return "";
        }
        return new StringBuffer(key).toString();
    }

    public BaseResult requestSmsCode(String phone, int type, boolean caseSensitive) {
        String response = RemoteApi.getVerifyCode(phone, type);
        BaseResult result = new BaseResult();
        // checkResult fills the new BaseResult from the response, and the result is returned
        // whether the request succeeded or not.
        ApiClient.checkResult(result, response, caseSensitive);
        return result;
    }
}
