/*
 * Keeps a global application context and its own stack of open activities, which lifecycle
 * callbacks registered in onCreate maintain: a created activity is appended, a resumed one becomes
 * current, and a destroyed one is removed. initSdks sets up the imaging, device, screen, crash and
 * analytics libraries behind a synchronized flag. The finish helpers walk the stack and close
 * chosen activities. Each one removes an activity from the list before finishing it, so later
 * lookups already see the shorter stack.
 */
package com.qk.butterfly;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.receiver.NetworkChangeReceiver;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.CrashHandler;
import unnamed.DeviceInfo;
import unnamed.ImageUtils;
import unnamed.ScreenUtil;

/**
 * 应用入口：保存全局Context，自己记录打开的页面，并在第一个页面创建时初始化各SDK。
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, and null before that runs.
     */
    public static Context appContext;

    /**
     * 打开的页面，按创建顺序排列，0 号是最底下的页面。页面销毁时自动移除。
     * 通知或网络线程也会遍历它，所以用写时复制的列表。
     */
    public static List<Activity> activities = new CopyOnWriteArrayList<>();

    /**
     * 最近一次 onResume 的页面，该页面销毁后清空。
     */
    public static Activity currentActivity;

    /**
     * Read and written only inside the synchronized initSdks. If a library throws before the last
     * line, it stays false and the next call starts again from the first library.
     */
    private static boolean sdksReady;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // 网络变化广播只能动态注册（Android 7 起清单里注册的收不到）
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Not cleared on pause, so it can name an activity that is no longer in front
                // until another resumes or this one is destroyed.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                removeActivity(activity);
            }
        });
    }

    /**
     * 初始化图片库、设备和屏幕信息、崩溃处理和统计SDK。每个页面创建时都会调用，只执行一次。
     */
    public static synchronized void initSdks(Context context) {
        if (sdksReady) {
            return;
        }
        // ScreenUtil alone receives the caller's context as passed; the other libraries get its
        // application context.
        Context app = context.getApplicationContext();
        ImageUtils.initFresco(app);
        DeviceInfo.init(app);
        ScreenUtil.init(context);
        CrashHandler.getInstance().init(app);
        // 页面统计由 MyActivity/BaseFragment 手动调用 onPageStart/onPageEnd 和 onResume/onPause
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        sdksReady = true;
    }

    /**
     * 从列表中移除页面，比如页面已 finish 但还没销毁时，让下一个页面成为最上面的页面。
     */
    public static void removeActivity(Activity activity) {
        activities.remove(activity);
        // Compares identity, so currentActivity is cleared only for this exact instance.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * 关闭除根页面（0 号）以外的所有页面。
     */
    public static void finishActivitiesAboveRoot() {
        // Runs from the top down to index 1. Each finish removes entry i once the entries above it
        // are already gone, so every next index is still valid. With [A, B, C], C and then B are
        // finished. With one activity or none, nothing happens.
        for (int i = activities.size() - 1; i > 0; i--) {
            finishActivity(activities.get(i));
        }
    }

    /**
     * 关闭除最上面页面以外的所有页面。
     */
    public static void finishActivitiesBelowTop() {
        // Starts just below the top and runs down to 0. Removing entry i shifts only the entries
        // above it, so lower indices stay valid. With [A, B, C], B and then A are finished and C
        // becomes index 0.
        for (int i = activities.size() - 2; i >= 0; i--) {
            finishActivity(activities.get(i));
        }
    }

    /**
     * 关闭除主页面 MainActivity 以外的所有页面，包括调用者自己。
     */
    public static void finishAllExceptMain() {
        // The copy-on-write list iterates over a snapshot, so removing entries during the loop
        // throws no ConcurrentModificationException. Every MainActivity instance is kept.
        for (Activity activity : activities) {
            if (!(activity instanceof MainActivity)) {
                finishActivity(activity);
            }
        }
    }

    private static void finishActivity(Activity activity) {
        removeActivity(activity);
        // An activity that is already finishing is still taken out of the list, but finish is not
        // called again.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
