/*
 * Reports user, device and share activity to the server through RemoteApi URLs checked by
 * ApiClient, and reads the privacy-policy status and notice text. One lazily created instance
 * holds lastActiveTime, which limits checkUserActive to one report per five minutes and is written
 * only while holding this object's monitor. The share reports, reportDeviceException and the
 * privacy calls run on the caller's thread and return once ApiClient.checkResult returns. The user
 * and device activity reports are handed to TaskRunner.executeTimed.
 */
package unnamed;

import android.text.TextUtils;

public class ActiveManager extends ManagedBase {

    private static ActiveManager instance;
    /**
     * Milliseconds of the last user-activity dispatch or success. It is set to 0 after a failed
     * report, so the next check always clears the five-minute gap.
     */
    private long lastActiveTime;

    public static synchronized ActiveManager getInstance() {
        if (instance == null) {
            instance = new ActiveManager();
        }
        return instance;
    }

    /**
     * Both share reports go through here with the current uid as the sender. checkResult fills the
     * passed response, which callers read through isOK.
     */
    private ActiveResponse doActiveRequest(int channel, long toUid,
                                           int type, String extra) {
        String url = RemoteApi.reportShare(channel, UserSession.getUid(),
                toUid, type, extra);
        ActiveResponse response = new ActiveResponse();
        ApiClient.checkResult(response, url, false);
        return response;
    }

    public boolean reportActive(int channel, long toUid, int type) {
        ActiveResponse response = doActiveRequest(channel, toUid, type, null);
        return response.isOK();
    }

    public boolean reportActiveByName(int channel, String toName, int type) {
        // A target given by name is sent with toUid 0 and the name in the extra slot.
        ActiveResponse response = doActiveRequest(channel, 0, type, toName);
        return response.isOK();
    }

    public synchronized void checkUserActive(final boolean fromLaunch) {
        Logger.d(TAG, "userActive check" + (fromLaunch ? " now" : ""));
        // 1000 * 60 * 5 = 300000 ms. With the last report at t, a call at t + 4 min is skipped and
        // one at t + 6 min proceeds; fromLaunch skips the gap check.
        if (fromLaunch ||
                System.currentTimeMillis() - lastActiveTime > 1000 * 60 * 5) {
            // The time is stamped before the request, even when the session or main-activity check
            // below fails. Repeat calls within five minutes are therefore skipped while a report
            // is pending or after it was not sent.
            lastActiveTime = System.currentTimeMillis();
            try { // 确保异常不影响正常交户进程
                if (!TextUtils.isEmpty(ApiClient.getSessionId()) &&
                        AppRouter.hasMainActivity()) {
                    TaskRunner.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Logger.d(TAG, "userActive start");
                                boolean success = ApiClient.checkResult(RemoteApi.reportUserActivity(
                                        UserSession.getUid()), false);
                                // Takes the same monitor as checkUserActive, so this write cannot
                                // interleave with its read-and-stamp of lastActiveTime.
                                synchronized (ActiveManager.this) {
                                    if (success) {
                                        lastActiveTime = System.currentTimeMillis();
                                        Logger.d(TAG, "userActive ok");
                                    } else {
                                        // Zero makes the next checkUserActive call send again
                                        // instead of waiting five minutes.
                                        lastActiveTime = 0;
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void checkDeviceActive() {
        Logger.d(TAG, "deviceActive check");
        // Repeats on each call until a success is stored through AppSettings.activateDevice.
        if (!AppSettings.isDeviceActive()) {
            TaskRunner.executeTimed(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "userActive start");
                    String url = RemoteApi.reportDeviceActive();
                    boolean success = ApiClient.checkResult(url, false);
                    if (success) {
                        Logger.d(TAG, "userActive ok");
                        AppSettings.activateDevice();
                    }
                }
            });
        }
    }

    public static void reportDeviceException(String s) {
        Logger.d("上报设备异常", "检测");
        if (TextUtils.isEmpty(s)) {
            // With no argument, a crash message stored earlier is sent instead; if both are empty,
            // nothing is reported.
            s = AppSettings.getCrashError();
        }
        if (!TextUtils.isEmpty(s)) {
            Logger.d("上报设备异常", "启动");
            String platform = "Android_" + UserSession.getUid() + "_" + s;
            boolean success = ApiClient.checkResult(
                    RemoteApi.reportDeviceAbnormal(UserSession.getUid(), platform), false);
            if (success) {
                // Clearing the stored message stops a later call with no argument from sending it
                // again. A failed send keeps a stored message for retry, but a message passed in
                // is not saved.
                AppSettings.setCrashError("");
                Logger.d("上报设备异常", "成功");
            } else {
                Logger.d("上报设备异常", "失败");
            }
        }
    }

    public boolean queryStatus() {
        // Mode 2 queries the agreement status. The result is checkResult's boolean itself, called
        // with true as its last argument where the other calls here pass false.
        boolean agree = ApiClient.checkResult(
                RemoteApi.submitPrivacyPolicy(UserSession.getUid(), 2), true);
        return agree;
    }

    public String fetchNotice() {
        String url = RemoteApi.submitPrivacyPolicy(UserSession.getUid(), 1);
        BaseResult response = new BaseResult();
        if (ApiClient.checkResult(response, url, false)) {
            // optString yields an empty string when content is absent, so null is returned only
            // when checkResult fails.
            return response.getData().optString("content");
        }
        return null;
    }

    @Override
    public void clean() {
    }
}
