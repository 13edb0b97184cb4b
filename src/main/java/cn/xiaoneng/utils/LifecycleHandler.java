/*
 * Tracks whether the app has an activity in the foreground by counting resume and pause callbacks
 * over the whole process.
 */
package cn.xiaoneng.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 记录应用的 Activity 是否在前台（SDKCoreManager.init 注册到 Application）。
 */
public class LifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * The counters are static, so `isApplicationInForeground` can be called without an instance.
     * They only grow. For example, A resumes (1), A pauses (1), B resumes (2): 2 > 1, so the app
     * is in the foreground.
     */
    private static int resumed;
    private static int paused;

    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
