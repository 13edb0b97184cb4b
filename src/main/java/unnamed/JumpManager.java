/*
 * Keeps the launch-screen data fetched from the server as a JSON string in AppSettings and turns
 * its jump target into navigation. syncServerTime refreshes or clears that string. loadCachedJump
 * parses it, filling pic, tms and second as a side effect, and returns the jump that handleJump
 * later acts on.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qk.butterfly.gson.JumpGsonInfo;
import com.qk.butterfly.view.activity.MyActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页管理类
 */
public class JumpManager extends ManagedBase {

    private static JumpManager instance;
    /**
     * These three fields are filled only by loadCachedJump, from the cached pic, tms and second
     * values.
     */
    public String pic;
    public long tms;
    public int second;

    public static synchronized JumpManager getInstance() {
        if (instance == null) {
            instance = new JumpManager();
        }
        return instance;
    }

    public void handleJump(MyActivity activity, JumpGsonInfo jumpInfo) {
        try {
            // Type 3 opens a web page, 5 a user profile and 6 a live room, and any other type does
            // nothing. Exceptions, such as from a null web, user or live part, are printed and
            // swallowed.
            switch (jumpInfo.type) {
                case 3:
                    if (jumpInfo.web.is_browser) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpInfo.web.url));
                        activity.startActivity(intent);
                    } else {
                        WebLauncher.getInstance().openUrlWithShare(activity, jumpInfo.web.url, jumpInfo.web.title,
                                jumpInfo.web.share_title,
                                jumpInfo.web.share_des,
                                jumpInfo.web.share_pic,
                                jumpInfo.web.share_url);
                    }
                    break;
                case 5:
                    AppRouter.openProfileWithName(activity, jumpInfo.user.uid, jumpInfo.user.name);
                    break;
                case 6:
                    AppRouter.enterLiveRoom(activity, jumpInfo.live.uid, 1);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean syncServerTime() {
        String url = RemoteApi.getOpenAd();
        // Code -1001 clears the cache, so loadCachedJump returns null afterwards.
        if (ApiClient.parseResultCode(url) == -1001) {
            AppSettings.setLauncherInfo("");
            return false;
        }
        if (ApiClient.checkResult(url, false)) {
            JSONObject object = ApiClient.parseData(url);
            // The data object is stored as text for loadCachedJump to parse later.
            AppSettings.setLauncherInfo(object.toString());
            return true;
        }
        return false;
    }


    public JumpGsonInfo loadCachedJump() {
        String s = AppSettings.getLauncherInfo();
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(s);
            this.second = object.optInt("second");
            this.tms = object.optLong("tms");
            this.pic = object.optString("pic");
            JSONObject info = object.optJSONObject("jump");
            // optJSONObject returns null when jump is absent, so toString throws and null is
            // returned. The three fields above are already updated by then.
            JumpGsonInfo jumpGsonInfo = new Gson().fromJson(info.toString(), JumpGsonInfo.class);
            return jumpGsonInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public void clean() {

    }
}
