/*
 * Manages the visitor's identity for the SDK. initNAcc sets the user id and name, and getNtid and
 * getToken then resolve an ntid and a token on demand and keep them in fields. For clientType 2,
 * each value is looked up first in an in-memory map keyed by siteId, then in the config store
 * through SDKCoreManager. If it is missing or older than its validity window, it is fetched from
 * the account server over HTTP and saved back to both places. When the server gives nothing
 * usable, the helpers return the marker string "machineId", and callers fall back to the stale
 * cached value or to the device machine id. For clientType 1, both values come from the app
 * account data saved by saveAPPAccountInfo.
 */
package cn.xiaoneng.account;

import android.os.Build;
import android.text.TextUtils;

import cn.xiaoneng.dbcenter.configdb.ConfigDBKeyName;
import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.http.NtThreadPools;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.network.utils.NLogger.NLogger;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:  对各种账号进行管理
 * 1、对客户的ntid进行管理
 * 2、对用户的token进行管理
 * PackageName:cn.xiaoneng.account
 */
public class XNAccountManager {

    /**
     * Single shared instance, created by getInstance on first call; destroyInstance clears it so
     * the next call builds a fresh object with empty caches.
     */
    private static XNAccountManager account;
    /**
     * One week in milliseconds: 86400 s × 1000 × 7 = 604,800,000 ms, which fits in an int before
     * widening to long. A cached ntid older than this is kept only as a fallback.
     */
    private static final long NTID_VALIDITY_PERIOD = 86400 * 1000 * 7; // ntid有效期：一周
    /**
     * Lifetime judged from the save time, used only when the cached token carries no server
     * expiretime (0). It has the same one-week value.
     */
    private static long TOKEN_VALIDITY_PERIOD = 86400 * 1000 * 7; // token有效期：一周
    /**
     * Absolute expiry in epoch milliseconds as reported by the server. A value of 0 means none was
     * given, and getToken then never treats the token as expired by time.
     */
    private long expiretime;

    private String userId = null;
    private String userName = null;
    /**
     * ntid and token hold the resolved results; initNAcc clears them so the next getNtid or
     * getToken resolves them again for the new user.
     */
    public String ntid = null;
    public String token = null;
    /**
     * Set to 1 when initNAcc got an explicit user id and 0 when it fell back to the default user
     * id. It decides the request body in getNtidFromAccountCloud and is stored with each cached
     * ntid.
     */
    private int logintype = 0;
    /**
     * In-memory caches keyed by siteId, consulted before the config store and filled by saveToken
     * and saveNtid.
     */
    private Map<String, JSONObject> tokenMap = new HashMap<>();
    /**
     * Each value is an array of single-key objects of the form {userid: {ntid, type, username,
     * timeout}}, the same shape that is persisted under ConfigDBKeyName.ntid.
     */
    private Map<String, JSONArray> ntidMap = new HashMap<>();
    /**
     * Holds the app-supplied account data under the single key "app".
     */
    private Map<String, JSONObject> appInfo = new HashMap<>();

    private XNAccountManager() {
    }

    public static XNAccountManager getInstance() {
        if (account == null) {
            account = new XNAccountManager();
        }
        return account;
    }

    /**
     * 销毁当前的实例化对象
     */
    public void destroyInstance() {
        // Only drops the static reference; code already holding the old instance keeps using it.
        if (account != null) {
            account = null;
        }
    }

    /**
     * 初始化账号信息
     *
     * @param uid   xn_userid
     * @param uname xn_userName
     */
    public boolean initNAcc(String uid, String uname) {

        // An empty uid selects anonymous mode: logintype becomes 0 and the default user id from
        // the global util is used.
        if (TextUtils.isEmpty(uid)) {
            logintype = 0;
            uid = GlobalUtilFactory.getGlobalUtil().getDefaultUserId();
        } else {
            logintype = 1;
        }

        // The previous identity is cleared before validation, so even a failed call (returning
        // false) leaves no ntid or token from the old user.
        ntid = null;
        userId = null;
        userName = null;
        token = null;

        // Without a name, the uid doubles as the display name; for example, uid "u1" with an empty
        // uname gives uname "u1".
        if (TextUtils.isEmpty(uname)) {
            uname = uid;
        }

        // The id is derived through the global util; an empty result aborts with false and leaves
        // userId null.
        String input = GlobalUtilFactory.getGlobalUtil().getUserId(uid);
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        String nickname = GlobalUtilFactory.getGlobalUtil().getUserName(uname);
        this.userId = input;
        this.userName = nickname;

        NLogger.t("账号中心").i("初始化之后，userid = " + input + "userName = " + nickname);

        return true;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    /**
     * 从后台获取ntid
     */
    public String getNtidFromAccountCloud() {

        String url = null;

        try {
            // Any failure looking up the account server, such as a null server map, yields the
            // "machineId" marker instead of throwing.
            url = NServersManager.getInstance().getServer("获取ntid").get("httpServer_acount") + "/guest/ntid";
        } catch (Exception e) {
            return "machineId";
        }

        //公共参数
        Map<String, Object> params = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("siteid", GlobalUtilFactory.siteId);
            jsonObject.put("loginid", userId);
            // Logged-in users (logintype 1) send type 5 with their username and the default user
            // id as guestid. Anonymous users send type 0 with only siteid and loginid.
            if (logintype == 1) {
                jsonObject.put("username", userName);
                jsonObject.put("type", 5);
                jsonObject.put("guestid", GlobalUtilFactory.getGlobalUtil().getDefaultUserId());
            } else {
                jsonObject.put("type", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject visitorInfoObj = new JSONObject();
        try {
            // Client details are sent along with the identity; osversion is the string form of the
            // SDK level.
            visitorInfoObj.putOpt("version", "V3.1.2");
            visitorInfoObj.putOpt("devicetype", "android");
            visitorInfoObj.putOpt("osversion", Build.VERSION.SDK);
            jsonObject.put("visitorInfo", visitorInfoObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("action", "json");
        params.put("param", jsonObject);

        // The response body is read from the entry under key "10" of the returned map.
        Map<String, String> map = NHttpUitls.getInstance().doPost(url, params);

        NLogger.t("账号中心").i("网络获取ntid的地址：%s ；参数：%s  ; 结果: %s", url, params.toString(),map.toString());

        // The default result is the marker. It is replaced only when the response reports success
        // and has a non-empty ntid; on success, the server's username also overwrites userName.
        String ntid_ = "machineId";
        if (!TextUtils.isEmpty(map.get("10"))) {
            try {
                JSONObject datas = new JSONObject(map.get("10"));
                if (datas.optBoolean("success")) {
                    JSONObject data = datas.getJSONObject("data");
                    ntid_ = data.optString("ntid");
                    userName = data.optString("username");
                    if (TextUtils.isEmpty(ntid_)) {
                        ntid_ = "machineId";
                    }
                }
            } catch (Exception e) {
                // Unparseable JSON or a missing data object also falls back to the marker.
                return "machineId";
            }
        }
        return ntid_;
    }

    /**
     * 从服务器端获取token
     */
    private String getTokenFromAccountCloud() {

        try {
            NServersManager.getInstance().getServer("获取token");
            String url = null;
            // The token endpoint is /guest/token on the same httpServer_acount host as the ntid
            // endpoint, requested with GET.
            url = NServersManager.getInstance().getServer("获取ntid").get("httpServer_acount") + "/guest/token";
            Map<String, String> map = NHttpUitls.getInstance().doGet(url);

            NLogger.t("账号中心").i("网络获取token的地址：%s", url);

            String token_ = "machineId";
            if (!TextUtils.isEmpty(map.get("10"))) {
                try {
                    // Reads data.token and data.expiretime. The expiretime is stored in the field
                    // even if the token is empty, and saveToken later persists it.
                    JSONObject jsonObject = new JSONObject(map.get("10")).getJSONObject("data");
                    token_ = jsonObject.optString("token", "");
                    expiretime = jsonObject.optLong("expiretime");
                    if (TextUtils.isEmpty(token_)) {
                        token_ = "machineId";
                    }
                } catch (Exception e) {
                    token_ = "machineId";
                }
            }
            return token_;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing server entry, returns the marker so callers can
            // fall back.
            return "machineId";
        }
    }

    /**
     * 获取token 的入口
     */
    public synchronized String getToken() {
        // Refreshes when there is no token, or when a server expiry is set and has passed. For
        // example, expiretime 1000 with now 2000 triggers a refresh, while expiretime 0 never
        // does. The method is synchronized, so callers of getToken are serialized.
        if (TextUtils.isEmpty(token) || (expiretime != 0 && expiretime < System.currentTimeMillis())) {
            token = getTokenGet();
        }
        NLogger.t("账号中心").i("token is empty=%s", TextUtils.isEmpty(token));
        return token;
    }

    /**
     * 获取token的内部方法
     */
    public String getTokenGet() {
        // clientType 2 resolves the token here, and clientType 1 takes it from the app account
        // data; any other type just returns the current field.
        if (GlobalUtilFactory.getGlobalUtil().clientType == 2) {
            String systemtoken = null;
            String appid = GlobalUtilFactory.siteId;
            JSONObject object = null;
            // Prefers the in-memory cache for this siteId, otherwise parses the persisted JSON. A
            // parse failure leaves object null and goes straight to the server fetch.
            if (tokenMap != null && tokenMap.get(appid) != null) {
                object = tokenMap.get(appid);
            } else {
                String config = (String) SDKCoreManager.getInstance().getConfig(appid, "", ConfigDBKeyName.token);
                try {
                    object = new JSONObject(config);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (object != null) {
                long time = object.optLong("timeout");
                //获取服务器设置的有效期时间
                expiretime = object.optLong("expiretime");
                long currenttime = System.currentTimeMillis();

                // Without a server expiry, validity is judged by the save time: a token saved 3
                // days ago is reused, while one saved 8 days ago becomes systemtoken, a fallback
                // only. With an expiry, the token is valid only while now is before it.
                if (expiretime == 0) {
                    if (currenttime - time < TOKEN_VALIDITY_PERIOD) {
                        token = object.optString("token");
                    } else {
                        systemtoken = object.optString("token");
                    }
                } else {
                    if (currenttime < expiretime) {
                        token = object.optString("token");
                    } else {
                        token = null;
                        systemtoken = object.optString("token");
                    }
                }
            }
            // With no valid cached token, the server is asked. On success its token is used and
            // cached; otherwise the expired cached token is used if there is one, else the device
            // machine id.
            if (TextUtils.isEmpty(token)) {
                String tokenFromCloud = getTokenFromAccountCloud();
                if (tokenFromCloud.equals("machineId")) {
                    if (TextUtils.isEmpty(systemtoken)) {
                        token = GlobalUtilFactory.getGlobalUtil().getMachineId();
                    } else {
                        token = systemtoken;
                    }
                } else {
                    token = tokenFromCloud;
                    saveToken(tokenFromCloud);
                }
            }
        } else if (GlobalUtilFactory.getGlobalUtil().clientType == 1) {
            // Loads the app data only while the token is empty; getAPPAccountInfo sets token,
            // ntid, userName and siteId together.
            if (TextUtils.isEmpty(token)) {
                getAPPAccountInfo();
            }
        }
        return token;
    }

    /**
     * 缓存token
     */
    private void saveToken(String token) {
        String appid = GlobalUtilFactory.siteId;
        if (TextUtils.isEmpty(token)) {
            return;
        }
        NLogger.t("账号中心").i("保存token");
        try {
            // The record keeps the save time as timeout, which getTokenGet compares against
            // TOKEN_VALIDITY_PERIOD, plus the current expiretime. It is written to both the map
            // and the config store, and exceptions here are swallowed.
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("appkey", appid);
            json.put("timeout", System.currentTimeMillis());
            json.put("expiretime", expiretime);
            tokenMap.put(appid, json);
            SDKCoreManager.getInstance().saveConfig(appid, json.toString(), ConfigDBKeyName.token);
        } catch (Exception e) {

        }
    }

    /**
     * 缓存ntid：以userid为key，保存ntid、登录类型、用户名和保存时间
     *
     * @param userid
     * @param ntid
     */
    private void saveNtid(String userid, String ntid) {
        // An empty userid or ntid is never cached.
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(ntid)) {
            return;
        }
        NLogger.t("账号中心").i("保存ntid：%s ；userid：%s", ntid, userid);
        String siteid = GlobalUtilFactory.siteId;
        try {
            JSONObject data = new JSONObject();
            JSONObject userobj = new JSONObject();

            userobj.put("ntid", ntid);
            userobj.put("type", logintype);
            userobj.put("username", userName);
            userobj.put("timeout", System.currentTimeMillis());

            // Each array element holds one user, keyed by userid.
            data.put(userid, userobj);

            JSONArray ntidArray = new JSONArray();
            ntidArray.put(data);

            // The same array object is put in the map and then extended below, so the map also
            // ends up holding the merged list.
            ntidMap.put(siteid, ntidArray);

            // The new entry goes first, followed by every persisted entry for other users; any
            // older entry for this userid is dropped, so each user appears once. For example,
            // stored [{a},{b}] saved again for b gives [{b:new},{a}].
            String jsonstr = (String) SDKCoreManager.getInstance().getConfig(siteid, "", ConfigDBKeyName.ntid);
            if (!TextUtils.isEmpty(jsonstr)) {
                JSONArray jsonArray = new JSONArray(jsonstr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject temp = jsonArray.getJSONObject(i);
                    if (!temp.has(userid)) {
                        ntidArray.put(temp);
                    }
                }
            }

            SDKCoreManager.getInstance().saveConfig(siteid, ntidArray.toString(), ConfigDBKeyName.ntid);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the cached ntid or resolves it through getNtidGet; synchronized serializes callers.
     * Unlike the token, a cached ntid is not rechecked for age here.
     */
    public synchronized String getNtid() {
        if (TextUtils.isEmpty(ntid)) {
            NLogger.t("账号中心").i("ntid= null get new ntid %s  userid: %s", ntid, userId);
            ntid = getNtidGet();
        }
        NLogger.t("账号中心").i("ntid=%s", ntid);
        return ntid;
    }

    public String getNtidGet() {
        // If reading clientType throws, the clientType 2 path is taken.
        int clientType = 2;
        try {
            clientType = GlobalUtilFactory.getGlobalUtil().clientType;
        } catch (Exception e) {

        }
        if (clientType == 2) {
            String systemntid = null;
            String appid = GlobalUtilFactory.siteId;
            // Without a user id from initNAcc, the default user id is used as the cache key.
            if (TextUtils.isEmpty(userId)) {
                userId = GlobalUtilFactory.getGlobalUtil().getDefaultUserId();
            }

            JSONArray object = null;
            if (ntidMap != null && ntidMap.get(appid) != null) {
                object = ntidMap.get(appid);
            } else {
                NLogger.t("账号中心").i("ntid= siteid: %s", appid);
                String jsonstr = (String) SDKCoreManager.getInstance().getConfig(appid, "", ConfigDBKeyName.ntid);
                NLogger.t("账号中心").i("ntid= jsonstr: %s", jsonstr);
                try {
                    object = new JSONArray(jsonstr);
                } catch (Exception e) {
                }
            }
            JSONObject json = null;
            if (object != null) {
                try {
                    // Scans every entry; if several hold this userId, the last one wins.
                    for (int i = 0; i < object.length(); i++) {
                        JSONObject temp = object.getJSONObject(i);
                        if (temp.has(userId)) {
                            json = temp;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (json != null && json.has(userId)) {
                try {
                    JSONObject info = json.getJSONObject(userId);
                    JSONObject data = json.getJSONObject(userId);
                    long time = data.optLong("timeout", 0);
                    // A fresh entry (under a week old) is returned only if the user is the default
                    // user, whose stored name then replaces userName, or if the current userName
                    // equals the stored one. Otherwise control drops to the server fetch below. A
                    // stale entry only supplies systemntid and restores userName and logintype.
                    if (System.currentTimeMillis() - time < NTID_VALIDITY_PERIOD) {
                        ntid = data.optString("ntid");
                        String uname = info.optString("username");
                        if (userId.equals(GlobalUtilFactory.getGlobalUtil().getDefaultUserId())) {
                            userName = uname;
                            return ntid;
                        } else if (!TextUtils.isEmpty(userName)) {
                            if (userName.equals(uname)) {
                                return ntid;
                            }
                        }
                    } else {
                        systemntid = data.optString("ntid");
                        if (TextUtils.isEmpty(userName)) {
                            userName = info.optString("username");
                        }
                        logintype = info.optInt("type");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With a network connection, a server ntid wins and is cached; a failed fetch falls
            // back to the stale ntid, then to the machine id. Offline, the same fallback is used
            // without a request.
            if (GlobalUtilFactory.getGlobalUtil().checkNetState()) {
                String ntidFromCloud = getNtidFromAccountCloud();
                if (ntidFromCloud.equals("machineId")) {
                    if (!TextUtils.isEmpty(systemntid)) {
                        ntid = systemntid;
                    } else {
                        ntid = GlobalUtilFactory.getGlobalUtil().getMachineId();
                    }
                } else {
                    ntid = ntidFromCloud;
                    saveNtid(userId, ntid);
                }
            } else {
                if (!TextUtils.isEmpty(systemntid)) {
                    ntid = systemntid;
                } else {
                    ntid = GlobalUtilFactory.getGlobalUtil().getMachineId();
                }
            }
        } else if (GlobalUtilFactory.getGlobalUtil().clientType == 1) {
            // clientType 1 takes the ntid from the app account data, loading it only while the
            // ntid is empty.
            if (TextUtils.isEmpty(ntid)) {
                getAPPAccountInfo();
            }
        }
        return ntid;
    }

    /**
     * 保存APP账号信息
     */
    public void saveAPPAccountInfo(JSONObject appData) {
        // Null input is ignored. Otherwise the data is kept in memory and written to the config
        // store under the "app" key, where getAPPAccountInfo can read it.
        if (appData == null) {
            return;
        }
        appInfo.put("app", appData);
        SDKCoreManager.getInstance().saveConfig("app", appData.toString(), ConfigDBKeyName.app);
    }

    /**
     * 获取APP账号信息
     */
    public void getAPPAccountInfo() {
        try {
            JSONObject data = null;
            // Uses the in-memory copy if present, else parses the stored JSON. An unparseable
            // stored value throws, is only logged, and leaves the fields unchanged.
            if (appInfo != null && appInfo.size() != 0) {
                data = appInfo.get("app");
            } else {
                String jsonstr = (String) SDKCoreManager.getInstance().getConfig("app", "", ConfigDBKeyName.app);
                data = new JSONObject(jsonstr);
            }
            if (data != null) {
                // Missing keys become empty strings through optString, including siteId, which
                // overwrites GlobalUtilFactory.siteId, the cache key used elsewhere in this class.
                ntid = data.optString("ntid");
                token = data.optString("token");
                userName = data.optString("uname");
                GlobalUtilFactory.siteId = data.optString("siteId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void getUsersource() {
        // Returns immediately; the request runs on a thread taken from NtThreadPools.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                Map server = NServersManager.getInstance().getServer("");
                if (server != null) {
                    // Queries trail_server for source configs with source_type_id=-1 for the
                    // current siteId; a null server map skips the request.
                    String url = (String) server.get("trail_server") + "/enterprises/configs/source?source_type_id=-1&siteid=" + GlobalUtilFactory.siteId;
                    Map<String, String> map = NHttpUitls.getInstance().doGet(url);
                    NLogger.t("账号中心").i("获取用户信息的url：%s; 结果：%s", url, map.toString());
                    if (!TextUtils.isEmpty(map.get("10"))) {
                        try {
                            new JSONObject(map.get("10")).optJSONArray("data");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns 0 for anonymous use, 1 for an explicit user id, or the type restored from a stale
     * cached ntid.
     */
    public int getLogintype() {
        return logintype;
    }
}
