/*
 * Hosts a WebView page whose address, title and top-right action come from the launching intent,
 * and exposes a JavaScript bridge named "bf" that lets page scripts open pages, report purchases,
 * enter live rooms, share and log events. checkIntent fills the fields, initData builds the title
 * bar and configures the WebView, and initListeners starts the first load through loadAsync and
 * loadUrl. loadUrl adds an encoded session id for the app's own hosts. PageClient decides how each
 * navigation is handled, reveals the WebView after the first successful page and records load
 * failures. closePage destroys the WebView at most once per ready-flag transition, whether it is
 * reached from back handling or from onDestroy.
 */
package com.qk.butterfly.module.web;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.me.ChargeActivity;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUpdater;
import unnamed.TaskRunner;
import unnamed.DeviceInfo;
import unnamed.EventTracker;
import unnamed.Base64;
import unnamed.ApiClient;
import unnamed.RemoteApi;
import unnamed.UserSession;
import unnamed.AppRouter;
import unnamed.AsyncLoadTask;
import unnamed.ActiveManager;
import unnamed.LiveRoomManager;
import unnamed.ShareCallback;
import unnamed.WebLauncher;
import unnamed.QqShareHelper;
import unnamed.WeiboShareHelper;
import unnamed.Logger;
import unnamed.ToastUtils2;
import unnamed.ClipboardHelper;
import unnamed.ImageUtils;
import unnamed.BaseDialog;
import unnamed.PromptDialog;
import unnamed.WechatShare;

public class WebActivity extends MyActivity {
    /**
     * Shared launcher that opens further web pages, both for pushToNextPageWithUrl and for the
     * top-right jump button.
     */
    private WebLauncher webLauncher = WebLauncher.getInstance();
    private WebView webView;
    /**
     * url is the address that onReceivedError and onBackClick compare against. When loadUrl
     * appends a sid, it stores the result back here. The share fields are read only when
     * share_title is non-empty, and the jump fields only when a jump icon or name is given.
     */
    private String url, title, shareTitle, shareDes, sharePic, shareUrl, jumpName, jumpUrl, jumpTitle;
    /**
     * Passed to showShareDialog from onClickTopRight; a null value makes the dialog offer all four
     * platforms.
     */
    private List<Integer> shareTypeList;
    private int jumpIconId, type, subType, jumpType, jumpSubType;
    private long uid;
    /**
     * Set when the main url fails to load and cleared by loadAsync; while true, onPageFinished
     * does not reveal the WebView.
     */
    private boolean loadFailed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_web);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            ToastUtils2.show2("地址为空");
            finish();
            return false;
        }
        if (AppUpdater.isInternalBuild && url.contains("https:") && url.contains("http:")) {
            ToastUtils2.show2("Https和Http共存");
        }
        title = intent.getStringExtra("title");
        // A missing title becomes "" so that onPageFinished treats it as empty and falls back to
        // the document title.
        if (title == null) {
            title = "";
        }
        type = intent.getIntExtra("type", 0);
        subType = intent.getIntExtra("sub_type", 0);
        // Defaults to the logged-in user's id; it is passed on when the jump button opens jumpUrl.
        uid = intent.getLongExtra("uid", UserSession.getUid());
        shareTitle = intent.getStringExtra("share_title");
        if (!TextUtils.isEmpty(shareTitle)) {
            shareDes = intent.getStringExtra("share_des");
            sharePic = intent.getStringExtra("share_pic");
            shareUrl = intent.getStringExtra("share_url");
            // Sharing falls back to the page's own address when no share_url is given.
            if (TextUtils.isEmpty(shareUrl)) {
                shareUrl = url;
            }
        }
        jumpIconId = intent.getIntExtra("jump_icon_id", 0);
        jumpName = intent.getStringExtra("jump_name");
        // Uses the same icon-or-name test as initData, so jumpUrl is non-null only when a jump
        // button could be shown.
        if (jumpIconId > 0 || !TextUtils.isEmpty(jumpName)) {
            jumpUrl = intent.getStringExtra("jump_url");
            jumpTitle = intent.getStringExtra("jump_title");
            jumpType = intent.getIntExtra("jump_type", 0);
            jumpSubType = intent.getIntExtra("jump_sub_type", 0);
        }
        return true;
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(shareTitle)) {
            showTip(title, "分享");
        } else if (!TextUtils.isEmpty(jumpUrl) && (jumpIconId > 0 || !TextUtils.isEmpty(jumpName))) {
            if (jumpIconId > 0) {
                showTip(title, jumpIconId);
            } else {
                showTip(title, jumpName);
            }
        } else {
            showTitleMessage(title);
        }
        webView = (WebView) findViewById(R.id.web);
        // Kept hidden until onDataLoaded shows it after the first finished page, so the loading
        // state is what the user sees meanwhile.
        webView.setVisibility(View.GONE);
        // Removes these named interfaces so page scripts do not reach them; the only interface
        // this code adds is "bf" below.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        // setMixedContentMode exists from API 21. Compatibility mode lets an https page load some
        // http subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // When shouldBypassCache returns true the page is always fetched from the network;
        // otherwise normal cache rules apply.
        webSettings.setCacheMode(ClipboardHelper.shouldBypassCache(this, true) ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Appends " qkapp#" plus the app's versionName plus "#" to the platform's user agent, so
        // served pages can read the app version from the request.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " qkapp#" + DeviceInfo.versionName + "#");
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageClient());
        // Page scripts call the JsBridge methods as bf.name(jsonString). The WebView invokes
        // @JavascriptInterface methods on its own background thread, not the main thread.
        webView.addJavascriptInterface(new JsBridge(), "bf");
    }

    @Override
    public void initListeners() {
        // Starts the first load with no refresh view.
        loadAsync(null);
    }

    @Override
    public void loadAsync(View refreshView) {
        showLoading(null);
        loadFailed = false;
        loadUrl(url);
    }

    @Override
    public void onDataLoaded(Object data) {
        if (webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
            setLoadingVisible(null, true);
        }
    }

    /**
     * Only while the WebView is still hidden, meaning no page has finished yet, does it switch to
     * the network-error state. Once content is shown, errors produce only the toast in
     * onReceivedError.
     */
    public void onRetry() {
        if (webView.getVisibility() != View.VISIBLE) {
            showLoadingNet(null);
        }
    }

    /**
     * The parameter shadows the field. A sid is appended only when compareAndSetLoading(false,
     * true) succeeds, a session id exists, and the address starts with the API base url or the
     * site url. Other addresses load unchanged.
     */
    private void loadUrl(String url) {
        Logger.log(pageName, url);
        if (compareAndSetLoading(false, true)) {
            // Append the encoded session id to the url, only for the app's own hosts
            String sessionId = ApiClient.getSessionId();
            if (!TextUtils.isEmpty(sessionId)
                    && (url.startsWith(ApiClient.getBaseUrl()) || url.startsWith(ApiClient.getSiteUrl()))) {
                url += (url.indexOf("?") > 0) ? "&sid=" : "?sid=";
                // Encodes the session id's bytes, taken in the platform default charset, with
                // Base64.
                url += Base64.encode(sessionId.getBytes());
                // Navigations routed here from PageClient also replace the field when they gain a
                // sid. url then names that newer page for error matching and back handling.
                this.url = url;
            }
        }
        webView.loadUrl(url);
    }

    /**
     * Shows JavaScript alerts in the app's own dialog instead of the WebView default.
     */
    class ChromeClient extends WebChromeClient {
        private ChromeClient() {}

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            PromptDialog dialog = new PromptDialog(activity, true, null, message, "确定");
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.confirm();
                }
            });
            dialog.show();
            return true;
        }
    }

    /**
     * Each method logs its input, toasts and returns on an empty string, parses the JSON, and
     * catches JSONException. All but stats show a read-failure toast when parsing fails.
     */
    class JsBridge {
        private JsBridge() {}

        @JavascriptInterface
        public void pushToNextPageWithUrl(String json) {
            Logger.log(pageName, "pushToNextPageWithUrl : " + json);
            if (TextUtils.isEmpty(json)) {
                ToastUtils2.show2("获取数据失败");
                return;
            }
            // Hands the raw string to WebLauncher without parsing it here.
            webLauncher.openUrl(activity, json);
        }

        @JavascriptInterface
        public void jumpToAppModule(String json) {
            Logger.log(pageName, "jumpToAppModule : " + json);
            if (TextUtils.isEmpty(json)) {
                ToastUtils2.show2("获取数据失败");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A missing "type" throws JSONException and ends in the read-failure toast. Only
                // type 1 is handled: it logs a tracking event and opens ChargeActivity. Other
                // values toast and return without closing the page.
                int type = jsonObject.getInt("type");
                boolean isClose = jsonObject.optBoolean("is_close");
                if (type != 1) {
                    ToastUtils2.show2("当前版本不支持");
                    return;
                }
                EventTracker.trackEventWithPair("recharge_recharge_page_open_page", "source", "转盘_充值");
                openActivity(ChargeActivity.class);
                // optBoolean yields false when "is_close" is absent, so the page stays open by
                // default.
                if (isClose) {
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils2.show2("读取数据失败");
            }
        }

        @JavascriptInterface
        public void buyThingsResult(String json) {
            Logger.log(pageName, "buyThingsResultWithDict : " + json);
            if (TextUtils.isEmpty(json)) {
                ToastUtils2.show2("获取数据失败");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                // rc 1 sets RESULT_OK for whoever started this activity, and rc 2 opens
                // ChargeActivity. Any other rc changes nothing, but "msg" is still shown.
                int rc = jsonObject.getInt("rc");
                switch (rc) {
                    case 1:
                        setResult(RESULT_OK);
                        break;
                    case 2:
                        openActivity(ChargeActivity.class);
                        break;
                }
                String msg = jsonObject.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils2.show2(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils2.show2("读取数据失败");
            }
        }

        @JavascriptInterface
        public void userWillEnterLive(String json) {
            Logger.log(pageName, "useWillEnterLive : " + json);
            if (TextUtils.isEmpty(json)) {
                ToastUtils2.show2("获取数据失败");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                int rc = jsonObject.getInt("rc");
                if (rc == 1) {
                    // des_uid is read only when rc is 1. A positive id enters that room unless it
                    // equals the room already in LiveRoomManager, in which case a toast is shown.
                    // Zero or a negative id opens main tab 0 instead. In every case is_close then
                    // finishes the page.
                    long desUid = jsonObject.getLong("des_uid");
                    boolean isClose = jsonObject.optBoolean("is_close");
                    if (desUid > 0) {
                        if (LiveRoomManager.getInstance().roomId == desUid) {
                            ToastUtils2.show2("已在当前直播间");
                        } else {
                            AppRouter.enterLiveRoom(activity, desUid, 1);
                        }
                    } else {
                        AppRouter.openMainTab(0, true);
                    }
                    if (isClose) {
                        finish();
                    }
                }
                // Shown for any rc, including failures, whenever the page supplies a message.
                String msg = jsonObject.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils2.show2(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils2.show2("读取数据失败");
            }
        }

        @JavascriptInterface
        public void shareToThirdPlatform(String json) {
            Logger.log(pageName, "shareToThirdPlatform : " + json);
            if (TextUtils.isEmpty(json)) {
                ToastUtils2.show2("获取数据失败");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                int rc = jsonObject.getInt("rc");
                if (rc == 1) {
                    // Stays null when type_list is absent or empty, and showShareDialog then
                    // offers all four platforms. For example, [3] shares through shareQq with no
                    // dialog, and [1,4] shows a dialog with two buttons.
                    List<Integer> typeList = null;
                    JSONArray jsonArray = jsonObject.optJSONArray("type_list");
                    if (jsonArray != null) {
                        int length = jsonArray.length();
                        if (length > 0) {
                            typeList = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                typeList.add(jsonArray.getInt(i));
                            }
                        }
                    }
                    // "url" and "title" are required and throw when missing. "des", "img_url" and
                    // "tag" fall back to "" through optString.
                    String url = jsonObject.getString("url");
                    String title = jsonObject.getString("title");
                    String des = jsonObject.optString("des");
                    String picUrl = jsonObject.optString("img_url");
                    final String tag = jsonObject.optString("tag");
                    ShareCallback callback = new ShareCallback() {
                        @Override
                        public void onShareResult(int type, int result) {
                            // After a platform reports its outcome, this builds an AsyncLoadTask
                            // whose background step reports the tag and platform type to
                            // ActiveManager. The onResult step ignores the result.
                            new AsyncLoadTask(activity, false) {

                                @Override
                                public Object doInBackground() {
                                    return ActiveManager.getInstance().reportActiveByName(2, tag, type);
                                }

                                @Override
                                public void onResult(View refreshView, Object result) {
                                }
                            };
                        }
                    };
                    showShareDialog(typeList, callback, url, title, des, picUrl);
                }
                String msg = jsonObject.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils2.show2(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils2.show2("读取数据失败");
            }
        }

        @JavascriptInterface
        public void stats(String json) {
            Logger.log(pageName, "stats : " + json);
            if (TextUtils.isEmpty(json)) {
                if (AppUpdater.isInternalBuild) {
                    ToastUtils2.show2("获取数据失败");
                }
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                String eventId = jsonObject.getString("id");
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray == null || jsonArray.length() <= 0) {
                    EventTracker.trackEvent(eventId);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject pair = jsonArray.getJSONObject(i);
                        // Each entry needs both "key" and "value". HashMap.put means a repeated
                        // key keeps the last value in the list.
                        map.put(pair.getString("key"), pair.getString("value"));
                    }
                    EventTracker.trackEventWithMap(eventId, map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class PageClient extends WebViewClient {
        private PageClient() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log(pageName, "shouldOverrideUrlLoading: url " + url);
            if (!tryAcquireReady()) {
                return false;
            }
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("butterfly")) {
                    try {
                        MainActivity.openScheme(activity, url.substring(url.indexOf("?") + 1, url.length()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "http://cf.example");
                    // Reloads with an extra Referer header through WebView.loadUrl directly, so no
                    // sid is added and the url field is left unchanged.
                    view.loadUrl(url, extraHeaders);
                } else if (url.startsWith("alipays://platformapi") || url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // Hands payment schemes to an external app; if none can handle the intent,
                        // the exception is caught and the page stays as it is.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!tryAcquireReady()) {
                return;
            }
            try {
                if (loadFailed) {
                    return;
                }
                if (TextUtils.isEmpty(title)) {
                    String title = view.getTitle();
                    WebActivity.this.title = title;
                    if (!TextUtils.isEmpty(title) && title.indexOf("/") == -1) {
                        ((TextView) findViewById(R.id.tv_title)).setText(title);
                        Logger.log(pageName, "onPageFinished:title " + title);
                    }
                }
                // Reveals the WebView if this is the first page to finish successfully.
                onDataLoaded(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (!tryAcquireReady()) {
                return;
            }
            Logger.log(pageName, "onReceivedError: errorCode " + errorCode + " description " + description + " failingUrl " + failingUrl);
            if (failingUrl != null && failingUrl.equals(url)) {
                loadFailed = true;
                onRetry();
                ToastUtils2.show2(AppUpdater.isInternalBuild ? errorCode + " " + description : "加载内容失败");
            }
        }
    }

    /**
     * Fetches the preview bitmap on a TaskRunner worker and then, on the UI thread, dismisses the
     * progress and shares. It differs from shareWechatCircle only in the final boolean passed to
     * shareWebpage.
     */
    private void shareWechatFriend(final int type, final ShareCallback callback, final String url, final String title, final String des, final String picUrl) {
        showDefaultProgress();
        TaskRunner.executeTimed(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageUtils.fetchBitmap(picUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        WechatShare.shareWebpage(activity, type, 0L, callback, url, bitmap, title, des, false);
                    }
                });
            }
        });
    }

    private void shareWechatCircle(final int type, final ShareCallback callback, final String url, final String title, final String des, final String picUrl) {
        showDefaultProgress();
        TaskRunner.executeTimed(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageUtils.fetchBitmap(picUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        // true here versus false in shareWechatFriend; nothing else differs.
                        WechatShare.shareWebpage(activity, type, 0L, callback, url, bitmap, title, des, true);
                    }
                });
            }
        });
    }

    private void shareQq(final int type, final ShareCallback callback, final String url, final String title, final String des, final String picUrl) {
        // Passes picUrl straight to QqShareHelper, with no bitmap fetch and no progress dialog.
        QqShareHelper.shareToQq(type, 0L, callback, activity, url, title, des, picUrl, null);
    }

    /**
     * Off the UI thread, shortens the url through RemoteApi and fetches the bitmap, then shares
     * the short url with the title plus a fixed hashtag suffix.
     */
    private void shareWeibo(final int type, final ShareCallback callback, final String url, final String title, final String des, final String picUrl) {
        showDefaultProgress();
        TaskRunner.executeTimed(new Runnable() {
            @Override
            public void run() {
                final String shortUrl = RemoteApi.shortenUrl(url);
                final Bitmap bitmap = ImageUtils.fetchBitmap(picUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        WeiboShareHelper.shareToSina(activity, type, callback, shortUrl, bitmap, title + "#蝶声交友#");
                    }
                });
            }
        });
    }

    /**
     * Adds the current user's uid to the share address. A null list means all four platforms. A
     * single entry shares immediately without the dialog, and an entry outside 1–4 then does
     * nothing. Otherwise each listed platform's button is wired and each unlisted one is hidden.
     */
    private void showShareDialog(List<Integer> typeList, ShareCallback callback, String url, String title, String des, String picUrl) {
        BaseDialog dialog = new BaseDialog(activity, true, R.layout.dialog_share);
        dialog.setWindowStyle(false, true);
        dialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        String shareUrl = url + (url.contains("?") ? "&" : "?") + "uid=" + UserSession.getUid();
        if (typeList == null) {
            typeList = new ArrayList<>();
            typeList.add(1);
            typeList.add(2);
            typeList.add(3);
            typeList.add(4);
        } else if (typeList.size() == 1) {
            // A single platform is shared to directly without showing the dialog
            switch (typeList.get(0)) {
                case 1:
                    shareWechatFriend(4, callback, shareUrl, title, des, picUrl);
                    break;
                case 2:
                    shareWechatCircle(4, callback, shareUrl, title, des, picUrl);
                    break;
                case 3:
                    shareQq(4, callback, shareUrl, title, des, picUrl);
                    break;
                case 4:
                    shareWeibo(4, callback, shareUrl, title, des, picUrl);
                    break;
            }
            return;
        }
        if (typeList.contains(1)) {
            dialog.findViewById(R.id.v_wechat_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the dialog before starting a share, so the progress shown by the
                    // share method is not hidden behind it.
                    dialog.cancel();
                    shareWechatFriend(4, callback, shareUrl, title, des, picUrl);
                }
            });
        } else {
            dialog.findViewById(R.id.v_wechat_friend).setVisibility(View.GONE);
        }
        if (typeList.contains(2)) {
            dialog.findViewById(R.id.v_wechat_circle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    shareWechatCircle(4, callback, shareUrl, title, des, picUrl);
                }
            });
        } else {
            dialog.findViewById(R.id.v_wechat_circle).setVisibility(View.GONE);
        }
        if (typeList.contains(3)) {
            dialog.findViewById(R.id.v_qq_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    shareQq(4, callback, shareUrl, title, des, picUrl);
                }
            });
        } else {
            dialog.findViewById(R.id.v_qq_friend).setVisibility(View.GONE);
        }
        if (typeList.contains(4)) {
            dialog.findViewById(R.id.v_share_wb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    shareWeibo(4, callback, shareUrl, title, des, picUrl);
                }
            });
        } else {
            dialog.findViewById(R.id.v_share_wb).setVisibility(View.GONE);
        }
        dialog.show();
    }

    private void closePage() {
        // compareAndSetReady(true, false) lets only the call that flips the flag destroy the
        // WebView and finish. A second call, for example from onDestroy after a back press, does
        // nothing.
        if (compareAndSetReady(true, false)) {
            try {
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Avoids calling finish again when the activity is already finishing, as it is when
            // closePage comes from onDestroy.
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @Override
    public void onClickTopRight(View view) {
        if (!TextUtils.isEmpty(shareTitle)) {
            showShareDialog(shareTypeList, null, shareUrl, shareTitle, shareDes, sharePic);
        } else if (!TextUtils.isEmpty(jumpUrl)) {
            webLauncher.openUrlWithType(activity, jumpUrl, jumpTitle, jumpType, jumpSubType, uid);
        }
    }

    @Override
    public void onBackClick(boolean force) {
        if (force) {
            String curUrl = webView.getUrl();
            if (curUrl != null && !curUrl.equals(url)) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closePage();
                }
            } else {
                closePage();
            }
        } else {
            closePage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(pageName, "requestCode = " + requestCode + " resultCode = " + resultCode);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1001:
                setResult(RESULT_OK);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView before the base class tears down; the guard in closePage skips this
        // if the back button already closed the page.
        closePage();
        super.onDestroy();
    }
}
