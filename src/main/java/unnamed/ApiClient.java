/*
 * Builds, signs and posts JSON requests to the app's API host and interprets the JSON replies.
 * Callers assemble parameters with buildBaseParams and buildDeviceParams, then pass them to
 * postJson or requestWithSession. Those methods add a server timestamp and a digest signature
 * through buildRequestBody and post with HttpUtil.httpPost. Replies carry "rc", "msg" and a "data"
 * field that may be an encrypted string, which getDataObject decrypts with a key and IV fetched
 * lazily from native code. Host choice, session ID and crypto material are static state shared by
 * every call, and debugMode switches each host getter to its development alternative.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qk.butterfly.MyApplication;
import com.qk.butterfly.jni.ButterflyJni;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求调用类
 */
public class ApiClient {

    private static final String TAG = "abh";

    /**
     * Read on every call, so flipping it redirects all later requests; when true, each host getter
     * returns its development value and setBaseUrl persists overrides.
     */
    public static boolean debugMode;

    public static String devBaseUrl = "http://dev-app.site-cn.example:20001/";
    public static String devSiteUrl = "http://dev-app.site-cn.example:20001/";

    public static long lastSyncTime;

    private static String localPlugUrl = "http://192.168.20.132:14001/";
    private static String offlineLiveUrl = "http://www.site.example/offlinelive/";
    private static String offlineLiveMirrorUrl = "http://www.site.example/offlinelive/";
    private static String secureAppUrl = "https://app.site.example/";
    private static String appUrl = "http://app.site.example/";
    private static String plugUrl = "http://plug.plugins.example/";
    private static String bfLiveUrl = "https://www.site.example/bflive/";
    private static String bfLiveMirrorUrl = "https://www.site.example/bflive/";


    /**
     * http请求的加密Key
     */
    private static String httpKey;
    /**
     * http请求的IV
     */
    private static String httpIv;

    /**
     * The empty initial value makes getSessionId load the stored session from AppSettings on first
     * use.
     */
    private static String sessionId = "";

    /**
     * In debug mode a host stored in AppSettings wins, falling back to devBaseUrl when none is
     * stored; otherwise the HTTPS app host is always used.
     */
    public static String getBaseUrl() {
        if (debugMode) {
            String url = AppSettings.getHttpHost();
            if (!TextUtils.isEmpty(url)) {
                return url;
            } else {
                return devBaseUrl;
            }
        } else {
            return secureAppUrl;
        }
    }

    /**
     * Does nothing outside debug mode, so the release host can't be overridden.
     */
    public static void setBaseUrl(String baseUrl) {
        if (debugMode) {
            AppSettings.setHttpHost(baseUrl);
        }
    }

    public static String getLiveUrl() {
        return debugMode ? offlineLiveUrl : bfLiveUrl;
    }

    public static String getSiteUrl() {
        return debugMode ? devSiteUrl : appUrl;
    }

    public static String getPlugUrl() {
        return debugMode ? localPlugUrl : plugUrl;
    }

    public static String getLiveBackupUrl() {
        return debugMode ? offlineLiveUrl : bfLiveUrl;
    }

    /**
     * Reloads from AppSettings whenever the cached value is empty, so an empty stored session is
     * re-read on each call.
     */
    public static String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = AppSettings.getSession();
        }
        return sessionId;
    }

    public static void setSessionId(String session) {
        sessionId = session;
        AppSettings.setSession(session);
    }

    /**
     * Gives 0 for empty input, unparsable JSON or a missing "rc", so a caller can't tell a failed
     * transport from an explicit rc of 0.
     */
    public static int parseResultCode(String result) {
        int rc = 0;
        if (!TextUtils.isEmpty(result)) {
            try {
                rc = new JSONObject(result).optInt("rc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rc;
    }

    /**
     * Succeeds only for rc 1. An empty or unparsable reply leaves rc at 0, and rc 0 replaces the
     * server message with a hint based on network state; any other rc keeps the server's msg.
     * jsonResult, when given, receives rc, msg and the decoded data before this decision. With
     * showToastTip, a non-empty message is toasted unless it equals one specific room-info
     * message.
     */
    public static boolean checkResult(JsonResult jsonResult, String result, boolean showToastTip) {
        int rc = 0;
        String msg = "";
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                rc = jsonObject.getInt("rc");
                msg = jsonObject.optString("msg");
                Logger.d(TAG, "checkRC rc:" + rc + " msg:" + msg);
                if (jsonResult != null) {
                    jsonResult.setData(rc, msg, getDataObject(jsonObject));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        switch (rc) {
            case 1:
                return true;
            case 0:
                if (ClipboardHelper.isNetworkAvailable(MyApplication.appContext, false)) {
                    msg = "网络不给力，请稍候重试";
                } else {
                    msg = "网络好像有点问题";
                }
                break;
        }
        if (showToastTip && !TextUtils.isEmpty(msg) && !"房间信息不存在".equals(msg)) {
            ToastUtils2.show2(msg);
        }
        return false;
    }

    public static boolean checkResult(String result, boolean showToastTip) {
        return checkResult(null, result, showToastTip);
    }

    /**
     * Deserializes the decoded data into clazz with Gson, then calls setData on it as a
     * JsonResult, so clazz is expected to implement it. A parse failure leaves t null. The object
     * is returned whatever rc is, and a non-empty msg is toasted even on success when showToastTip
     * is set.
     */
    public static <T> T parseResult(Class<T> clazz, String result, boolean showToastTip) {
        int rc = 0;
        String msg = "";
        T t = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                rc = jsonObject.getInt("rc");
                msg = jsonObject.optString("msg");
                Logger.d(TAG, "checkRC rc:" + rc + " msg:" + msg);
                JSONObject jsonObjectData = getDataObject(jsonObject);
                t = new Gson().fromJson(jsonObjectData.toString(), clazz);
                ((JsonResult) t).setData(rc, msg, jsonObjectData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (rc == 0) {
            if (ClipboardHelper.isNetworkAvailable(MyApplication.appContext, false)) {
                msg = "网络不给力，请稍候重试";
            } else {
                msg = "网络好像有点问题";
            }
        }
        if (showToastTip && !TextUtils.isEmpty(msg)) {
            ToastUtils2.show2(msg);
        }
        return t;
    }

    /**
     * A string "data" is decrypted and then parsed as an object; an object value is returned
     * unchanged. A missing field or a JSONException gives an empty object instead of null.
     */
    private static JSONObject getDataObject(JSONObject jsonObject) {
        if (jsonObject.has("data")) {
            try {
                Object dataObject = jsonObject.get("data");
                if (dataObject instanceof String) {
                    return new JSONObject(decrypt((String) dataObject));
                } else {
                    return (JSONObject) dataObject;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * Applies the getDataObject decoding to a raw reply string; any failure, including a malformed
     * reply, gives an empty object.
     */
    public static JSONObject parseData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            return getDataObject(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * A JSONException still returns whatever fields were filled before it.
     */
    protected static JSONObject buildBaseParams() {
        JSONObject jsonObject = new JSONObject();
        JSONObject versionObject = new JSONObject();
        try {
            versionObject.put("pv", "0.0.4");
            versionObject.put("cv", DeviceInfo.versionName);
            versionObject.put("ct", 2);
            versionObject.put("bid", "com.qk.butterfly");
            versionObject.put("channel", AppUpdater.getChannel());

            jsonObject.put("version", versionObject);
            jsonObject.put("did", DeviceInfo.getDid());
            jsonObject.put("ct", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Unlike buildBaseParams, this lets JSONException reach the caller. A 1080 by 1920 screen is
     * sent as "1080 * 1920".
     */
    protected static JSONObject buildDeviceParams() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("os", DeviceInfo.osVersion);
        jsonObject.put("operator", DeviceInfo.operator);
        jsonObject.put("device", DeviceInfo.model);
        jsonObject.put("screen", ScreenUtil.screenWidth + " * " + ScreenUtil.screenHeight);
        jsonObject.put("net", ClipboardHelper.getNetworkType(MyApplication.appContext));
        return jsonObject;
    }

    /**
     * The native value is decoded once and cached; an empty result is fetched again on the next
     * call. Both decrypt and sign use this key.
     */
    protected static String getHttpKey() {
        if (TextUtils.isEmpty(httpKey)) {
            ButterflyJni jni = new ButterflyJni();
            httpKey = CryptoUtil.decodeKey(jni.getKeyOfHttp());
        }
        return httpKey;
    }

    protected static String getHttpIv() {
        if (TextUtils.isEmpty(httpIv)) {
            ButterflyJni jni = new ButterflyJni();
            httpIv = jni.getIvOfHttp();
        }
        return httpIv;
    }

    public static String decrypt(String value) {
        return CryptoUtil.decrypt(value, getHttpKey(), getHttpIv());
    }

    /**
     * Only top-level values that are not nested objects or arrays are signed, and the TreeMap
     * sorts them by key. The string is "secret_key=K", then each "name=value" with no separators
     * and booleans written as 1 or 0, then "secret_key=K" again; its digest is returned. For
     * {"b":true,"a":5} this gives secret_key=Ka=5b=1secret_key=K.
     */
    private static String sign(JSONObject content, String key) {
        try {
            content = new JSONObject(content.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SortedMap<String, Object> params = new TreeMap<>();
        Iterator<String> keys = content.keys();
        while (keys.hasNext()) {
            String itemKey = keys.next();
            Object itemValue = content.opt(itemKey);
            if (itemValue != null && !(itemValue instanceof JSONObject) && !(itemValue instanceof JSONArray)) {
                params.put(itemKey, itemValue);
            }
        }
        StringBuffer sb = new StringBuffer();
        // 第二步：把字典按Key的字母顺序排序
        // 第三步：把所有参数名和参数值串在一起
        Set<Map.Entry<String, Object>> es = params.entrySet();
        Iterator<Map.Entry<String, Object>> it = es.iterator();
        sb.append("secret_key=" + key);
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String k = entry.getKey();
            Object v = entry.getValue();
            if (v instanceof Boolean) {
                sb.append(k + "=" + (((Boolean) v).booleanValue() ? 1 : 0));
            } else {
                sb.append(k + "=" + v);
            }
        }
        sb.append("secret_key=" + key);
        return DigestUtil.digest(sb.toString());
    }

    /**
     * Changes the caller's object. An old "sign" is removed first so it can't enter its own
     * signature, and "t" is added before signing, so the timestamp is covered too.
     */
    private static String buildRequestBody(String url, JSONObject content) {
        try {
            /** 通过服务器获取的时间  */
            long time = AppRouter.getServerTime();
            content.remove("sign");
            content.put("t", time);
            content.put("sign", sign(content, getHttpKey()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content.toString();
    }


    /**
     * Path "user/info" posts to the base URL plus doc/user/info.json, with no session header.
     */
    protected static String postJson(String path, JSONObject param) {
        String url = getBaseUrl() + "doc/" + path + ".json";
        String postContent = buildRequestBody(url, param);
        return HttpUtil.httpPost(url, postContent, null, 0);
    }

    /**
     * Sends the session ID as the Authorization header. A logout reply is returned untouched, so
     * logging out never triggers the re-login handling below.
     */
    protected static String requestWithSession(String path, JSONObject param) {
        String url = getBaseUrl() + "doc/" + path + ".json";
        String postContent = buildRequestBody(url, param);
        String result = HttpUtil.httpPost(url, postContent, getSessionId(), 0);
        if (path.equals("login/logout")) {
            return result;
        }
        int rc = parseResultCode(result);
        // rc -1 means the session expired. Without a logged-in user the reply is returned as is;
        // otherwise autoLogin is tried up to three times. -2 and -3 prompt re-login with codes 5
        // and 4.
        switch (rc) {
            case -1:
                Logger.d(TAG, "session 过期");
                if (!AppRouter.isLoggedIn()) {
                    return result;
                }
                /*发现session过期后，尝试自动登录最多3次，成功后重新请求*/
                Logger.d(TAG, "session 过期后自动登陆");
                boolean autoLoginSuccess = false;
                for (int i = 0; i < 3; i++) {
                    autoLoginSuccess = LoginApi.getInstance().autoLogin();
                    if (autoLoginSuccess) {
                        // After a successful auto login the TCP link is closed and reopened with
                        // the new session, unless an auth is already in progress.
                        if (!TcpResponseHandler.authInProgress.get()) {
                            Logger.d(TAG, "close by session expired");
                            TcpConnectionManager.close(7);
                            TcpConnectionManager.connectNow(MyApplication.appContext);
                        }
                        break;
                    }
                }
                if (autoLoginSuccess) {
                    // The body is rebuilt, so it gets a fresh timestamp and signature, and the
                    // retried reply is returned instead of the expired one.
                    return HttpUtil.httpPost(url, buildRequestBody(url, param), getSessionId(), 0);//过期后的自动登录还需要在请求一下该请求
                } else {
                    AppRouter.handleRelogin(6, "登录过期，请重新登录", "");
                }
                break;
            case -2:
                AppRouter.handleRelogin(5, "您已被官方封号", "");
                break;
            case -3:
                AppRouter.handleRelogin(4, "其他设备登录", "");
                break;
        }
        return result;
    }
}
