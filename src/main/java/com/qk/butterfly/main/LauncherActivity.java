/*
 * Runs the splash screen: it handles butterfly deep links, requests permissions on the first
 * launch in the process, then leads to the main page or, when logged out, to the login page. For a
 * logged-in user a background task syncs server time. If a cached jump is still ahead of that
 * time, it is shown as a cover with a skip countdown driven by handler message 1. The task result
 * and a fixed timer race through jumpDone so only one decides the next step, and every exit goes
 * through cleanupOnce, which navigated limits to one navigation.
 */
package com.qk.butterfly.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.MyApplication;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.JumpGsonInfo;
import com.qk.butterfly.module.login.LoginActivity;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.TaskRunner;
import unnamed.PermissionUtils;
import unnamed.DeviceInfo;
import unnamed.ApiClient;
import unnamed.AppRouter;
import unnamed.AsyncLoadTask;
import unnamed.ActiveManager;
import unnamed.JumpManager;
import unnamed.Logger;
import unnamed.ToastUtils2;
import unnamed.ImageUtils;
import unnamed.PromptDialog;

public class LauncherActivity extends MyActivity {

    /**
     * Static, so it outlives this activity: onDestroy clears it, and later launcher instances in
     * the same process skip the permission check and SDK setup.
     */
    private static boolean isFirstLaunch = true;

    private SimpleDraweeView coverImage;
    private TextView skipText;
    public static boolean isGuide;
    private String query;
    private final int permissionRequestCode = 0;    //请求权限的requestCode
    private final int secondRequestCode = 1;
    public static JumpGsonInfo jumpInfo;    //跳转信息
    /**
     * Read from the static isGuide when the instance is created, so a later change to isGuide does
     * not affect an activity already built.
     */
    private final long splashMinDuration = isGuide ? 1000 : 0;    //启动页最短时间
    private final long splashDuration = 1500;    //启动页最长时间
    private Dialog permissionDialog;                //自定义权限提示对话框
    /**
     * Set by whichever of the sync result and the splashDuration timer arrives first; the one that
     * arrives second finds it true and does nothing.
     */
    private AtomicBoolean jumpDone = new AtomicBoolean(false);
    /**
     * Guards cleanupOnce so that countdown end, cover click, skip click and timers cannot start
     * two navigations or finish twice.
     */
    private AtomicBoolean navigated = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int flags = getIntent().getFlags();
        // This flag marks an intent that brought an existing task to the front, so the launcher
        // closes at once and leaves that task's current screen showing.
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setSwipeBackEnabled(false);
        initPage(R.layout.activity_launcher);
    }

    @Override
    public void onBackClick(boolean goBack) {

    }

    @Override
    public boolean checkIntent(Intent intent) {
        String scheme = intent.getScheme();
        if (scheme != null && scheme.equals("butterfly")) {
            Uri uri = intent.getData();
            if (uri != null) {
                String host = uri.getHost();
                query = uri.getQuery();
                Logger.log(pageName, "host:" + host + "\ndata:" + query);
                // With the main page alive, the deep link is handed straight to it through
                // openMain and the splash is skipped.
                if (AppRouter.hasMainActivity()) {//判断首页是否存活
                    openMain();
                    finish();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Counts down once per second on the shared JumpManager counter: starting at 3 it
                // shows 3, 2 and 1, and the fourth message, about three seconds in, navigates.
                if (JumpManager.getInstance().second > 0) {
                    skipText.setText("跳过 " + JumpManager.getInstance().second);
                    skipText.setVisibility(View.VISIBLE);
                    JumpManager.getInstance().second--;
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    cleanupOnce();
                }
                break;
        }
    }


    @Override
    public void initData() {
        if (isGuide) {
            ImageView ivFirst = (ImageView) findViewById(R.id.iv_first);
            ivFirst.setImageResource(R.drawable.ic_first);
        }
        coverImage = (SimpleDraweeView) findViewById(R.id.iv_cover);
        skipText = (TextView) findViewById(R.id.tv_time);
        skipText.setVisibility(View.GONE);
    }


    @Override
    public void initListeners() {
        if (isFirstLaunch) {
            Logger.log(pageName, "isFirst true");
            try {
                // When permissions are missing, the rest of setup, including the fallback timer
                // below, waits; onRequestPermissionsResult or onResume calls this method again
                // once they are granted. An exception from the check is only printed, and setup
                // goes on.
                if (!PermissionUtils.checkPermissions(this, 0, true)) return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyApplication.initSdks((Context) this);
            DeviceInfo.initTelephony(activity);
            ActiveManager.getInstance().checkDeviceActive();
            TaskRunner.executeTimed(new Runnable() {

                @Override
                public void run() {
                    ActiveManager.reportDeviceException(null);
                }
            });
        }
        if (AppRouter.isLoggedIn()) {
            // Taken before the sync starts, so the waits below count from the start of the splash
            // and not from when the result arrives.
            final long startTime = System.currentTimeMillis();
            new AsyncLoadTask(activity, false) {
                @Override
                public Object doInBackground() {
                    return JumpManager.getInstance().syncServerTime();
                }

                @Override
                public void onResult(View dialogView, Object result) {
                    // A failed sync leaves the default launch background in place.
                    if (!(Boolean) result) {
                        coverImage.setBackgroundResource(R.drawable.bg_first_launcher);
                    }
                    if (jumpDone.compareAndSet(false, true)) {
                        // Timing example: if the sync took 300 ms, a valid cached jump waits 700
                        // ms more when splashMinDuration is 1000, or shows at once when it is 0;
                        // without one, navigation comes 1200 ms later, 1500 ms after the start.
                        long diff = System.currentTimeMillis() - startTime;
                        final JumpGsonInfo jumpInfo = JumpManager.getInstance().loadCachedJump();
                        // The cached jump is shown only when its tms is greater than the server
                        // time just synced.
                        if (jumpInfo != null && JumpManager.getInstance().tms > AppRouter.getServerTime()) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showAd(jumpInfo);
                                }

                            }, diff < splashMinDuration ? splashMinDuration - diff : 0);
                        } else {
                            coverImage.setBackgroundResource(R.drawable.bg_first_launcher);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cleanupOnce();
                                }
                            }, diff < splashDuration ? splashDuration - diff : 0);
                        }
                    }
                }
            };
        }
        // Fallback for logged-out users, who never start the sync, and for a sync slower than
        // splashDuration: a result arriving after 2000 ms finds jumpDone already set and does
        // nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (jumpDone.compareAndSet(false, true)) {
                    cleanupOnce();
                }
            }
        }, splashDuration);
    }

    private void showAd(final JumpGsonInfo info) {
        // Hides the guide image set in initData so the cover can be seen.
        if (isGuide) {
            findViewById(R.id.iv_first).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(JumpManager.getInstance().pic)) {
            coverImage.setBackgroundResource(R.drawable.bg_first_launcher);
        } else {
            // Clears the default background before the cover picture is loaded over it.
            coverImage.setBackgroundResource(0);
            ImageUtils.loadImage(coverImage, JumpManager.getInstance().pic);// 加载开屏广告
        }
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked jump goes into the public static field, so it stays readable after
                // this activity finishes.
                jumpInfo = info;
                cleanupOnce();
            }
        });
        findViewById(R.id.v_time).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cleanupOnce();
            }
        });
        // Starts the countdown handled in onMessage.
        handler.sendEmptyMessage(1);
    }

    private void cleanupOnce() {
        if (navigated.compareAndSet(false, true)) {
            if (AppRouter.isLoggedIn()) {
                if (TextUtils.isEmpty(query)) {
                    openMain();
                } else {
                    openMain();
                }
            } else {
                // A logged-out user gets an empty session id before the login page opens.
                ApiClient.setSessionId("");
                startActivity(new Intent(activity, LoginActivity.class));
            }
            // Finishing here removes the splash from the back stack, whichever page was opened.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtils.isGranted(grantResults)) {
            if (requestCode == permissionRequestCode) {
                initListeners();
            }
        } else {
            if (requestCode == permissionRequestCode) {
                // When no rationale should be shown, the system request may no longer appear, so a
                // dialog explains the permission and opens settings if it is still missing.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    permissionDialog = new PromptDialog(activity, false, "获取权限", "请允许权限“读取本机识别码”", "好的", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (PermissionUtils.checkPermissions(activity, permissionRequestCode, false)) {
                                initListeners();
                            } else {
                                PermissionUtils.openSettings(activity);
                            }
                        }
                    }, false);
                    permissionDialog.show();
                } else {
                    ToastUtils2.show2("请允许必要权限");
                    // Otherwise a toast is shown and the request is simply repeated.
                    PermissionUtils.checkPermissions(this, permissionRequestCode, true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers the return from the settings screen: if the permission is now granted while the
        // dialog is still up, the dialog closes and setup continues.
        if (permissionDialog != null && permissionDialog.isShowing() && PermissionUtils.checkPermissions(activity, permissionRequestCode, false)) {
            permissionDialog.cancel();
            initListeners();
        }
    }

    private void openMain() {
        Intent intent = new Intent(activity, MainActivity.class);
        if (!TextUtils.isEmpty(query)) {
            intent.putExtra("scheme", query);
        }
        // REORDER_TO_FRONT reuses a running main page, which then receives the scheme through
        // onNewIntent, instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        MyApplication.finishAllExceptMain();
    }

    @Override
    public void animateExitRight() {
        // Replaces the exit animation with a fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        isFirstLaunch = false;
        super.onDestroy();
    }
}
