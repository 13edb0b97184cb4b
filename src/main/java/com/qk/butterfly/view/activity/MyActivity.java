/*
 * Base page for the app's screens. A subclass calls initPage, setLayout or setContentLayout, which
 * checks the intent, sets the layout, hides v_title if asked and then runs the initViews, initData
 * and initListeners hooks in that order. loadAsync runs loadData on a TaskRunner thread and posts
 * the result back through handler to the main thread. There it shows the data, an empty state or a
 * retry state inside the in_loading view. The progress dialog and any dialogs added with addDialog
 * are cancelled once by cleanupOnce, which runs from onPause when the page is finishing or else
 * from onDestroy. The lifecycle callbacks also report to Bugtags, MobclickAgent, AppRouter and
 * ActiveManager.
 */
package com.qk.butterfly.view.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bugtags.library.Bugtags;
import com.qk.butterfly.MyApplication;
import com.qk.butterfly.R;
import com.qk.butterfly.main.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import unnamed.ActiveManager;
import unnamed.ApiClient;
import unnamed.AppRouter;
import unnamed.ClipboardHelper;
import unnamed.JsonResult;
import unnamed.TaskRunner;
import unnamed.TitleBarListener;
import unnamed.ViewStateHelper;

// 页面基类
public class MyActivity extends SwipeBackActivity implements TitleBarListener {

    /**
     * Simple name of the runtime subclass, not of MyActivity. It is the page name given to
     * MobclickAgent page start and end, and the log tag used by subclasses.
     */
    public final String pageName = getClass().getSimpleName();

    /**
     * Lets anonymous Runnables and listeners reach the page, where `this` would mean the inner
     * object.
     */
    public MyActivity activity = this;

    private final long lastSyncTime = ApiClient.lastSyncTime;

    /**
     * 是否准备完成
     */
    private boolean readyFlag = true;
    /**
     * 是否正在加载数据
     */
    private boolean loadingFlag;

    /**
     * 是否还需执行一次清理
     */
    private boolean cleanupPending = true;

    /**
     * 信息和定时消息Handler
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // Both loadAsync and dismissProgressWithMinDelay post through this handler, and onDestroy
        // drops everything still queued on it.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Exceptions thrown by a subclass's onMessage are printed here instead of escaping
                // to the main looper.
                onMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Created lazily by showProgress and reused by every later call.
     */
    protected ProgressDialog progressDialog;
    /**
     * Set when the progress dialog is shown and reset to 0 by dismissProgressWithMinDelay. A value
     * above 0 means a timed dismissal is still owed.
     */
    protected long loadStartTime;
    /**
     * Dialogs to cancel at cleanup, created on the first addDialog call. It may hold the same
     * dialog twice.
     */
    private List<Dialog> dialogs;

    /**
     * 尝试获取可加载的状态
     *
     * @return 是否可加载
     */
    public synchronized boolean compareAndSetReady(boolean expect, boolean update) {
        // Compare-and-set under the page's lock, so it succeeds only when the flag equals expect.
        // Example: with readyFlag true, (true,false) returns true and clears the flag, and a
        // second identical call returns false.
        if (readyFlag == expect) {
            readyFlag = update;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 尝试获取可加载的状态
     *
     * @return 是否可加载
     */
    public boolean tryAcquireReady() {
        // Passing (true,true) never changes the flag. It only reports whether readyFlag is
        // currently true.
        return compareAndSetReady(true, true);
    }

    /**
     * 尝试获取加载数据状态
     *
     * @return 是否可执行加载数据
     */
    public synchronized boolean compareAndSetLoading(boolean expect, boolean update) {
        // loadingFlag starts false, so (false,true) claims loading once. Later claims fail until
        // some caller resets it with (true,false).
        if (loadingFlag == expect) {
            loadingFlag = update;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for every page, after the platform onCreate.
        MyApplication.initSdks(this);
    }

    @Override
    public void finish() {
        // overridePendingTransition takes effect only when called right after finish, so it must
        // stay after super.finish().
        super.finish();
        // animateExit is never set back to true, so after finishWithoutAnimation every later
        // finish on this page also skips the animation.
        if (animateExit) {
            animateExitRight();
        } else {
            overridePendingTransition(0, 0);
        }
    }

    private boolean animateExit = true;

    public void finishWithoutAnimation() {
        animateExit = false;
        finish();
    }

    /**
     * 调用此方法，完成页面加载
     *
     * @param resID 需要加载 的布局, 0表示使用已设置的布局
     */
    protected void initPage(int resID) {
        // When checkIntent returns false, nothing is set up, not even the layout. Closing the page
        // is then up to the subclass.
        if (!checkIntent(getIntent())) {
            return;
        }
        // resID 0 keeps whatever layout was set earlier.
        if (resID != 0)
            setContentView(resID);
        // titleBarEnabled is read only here, so setTitleBarEnabled must be called before initPage.
        // Layouts without v_title are left alone.
        if (!titleBarEnabled && findViewById(R.id.v_title) != null) {
            findViewById(R.id.v_title).setVisibility(View.GONE);
        }
        // Views exist before initData runs, and listeners are attached last, once the data is set.
        initViews();
        initData();
        initListeners();
    }

    /**
     * 同 initPage：设置布局并初始化页面
     */
    protected void setLayout(int resID) {
        initPage(resID);
    }

    /**
     * 同 initPage：设置布局并初始化页面
     */
    protected void setContentLayout(int resID) {
        initPage(resID);
    }

    /**
     * 是否显示布局里的标题栏 v_title，需在 initPage 之前设置
     */
    private boolean titleBarEnabled = true;

    public void setTitleBarEnabled(boolean enabled) {
        titleBarEnabled = enabled;
    }

    /**
     * 状态栏文字和图标是否用深色（Android 6.0 起）
     */
    public void setStatusBarDark(boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so on older devices this does
        // nothing. OR sets only that bit and AND-NOT clears only that bit, keeping the other UI
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 是否可以右滑关闭页面
     */
    public void setSwipeBackEnabled(boolean enabled) {
        setSwipeBackEnable(enabled);
    }

    /**
     * 检查启动Intent
     */
    protected boolean checkIntent(Intent intent) {
        return true;
    }

    /**
     * 初始化控件
     */
    protected void initViews() {
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 给控件设置监听器
     */
    protected void initListeners() {
    }

    /**
     * 空的扩展方法，供子类覆盖
     */
    protected void onExtraHook() {
    }

    /**
     * 显示 标题 标签，用于本页面
     */
    protected void showTitleTip(String title, String message, Object dot) {
        // showTip, setTitle and showTitleMessage all pass an empty title through here to
        // ViewStateHelper, along with the page's v_title view.
        ViewStateHelper.setTitleBar(findViewById(R.id.v_title), this, title, message, dot);
    }

    /**
     * 显示 标签，用于本页面
     */
    protected void showTip(String message, Object dot) {
        showTitleTip("", message, dot);
    }

    /**
     * 显示 标题 和右上角文字，用于本页面
     */
    protected void setTitle(String title, String topRight) {
        // The title goes into the message slot and topRight into the dot slot of showTip.
        showTip(title, topRight);
    }

    /**
     * 显示 标题 消息，用于本页面
     */
    protected void showTitleMessage(String message) {
        showTitleTip("", message, null);
    }

    /**
     * 加载数据，注意：此方法需在异步线程里执行
     */
    protected Object loadData() {
        // The default null is treated by loadAsync as a failed load, which shows the retry state.
        return null;
    }

    /**
     * 显示加载的数据
     *
     * @param data 数据
     */
    protected void showDataOn(View view, Object data) {
        // By default the view is ignored and only the data is passed on to onDataLoaded.
        onDataLoaded(data);
    }

    /**
     * 显示数据时的回调
     *
     * @param data
     */
    protected void onDataLoaded(Object data) {
    }

    /**
     * 在异步线程中加载数据，加载完后在主线程显示加载的数据
     *
     * @param view         加载视图所在的父视图，为null时使用本页面
     * @param showDataOnce 显示数据后传给setLoadingVisible的值
     * @param errorCode    数据无时，显示的图标
     * @param errorMsg     数据无时，显示的信息
     */
    protected void loadAsync(final View view, final boolean showDataOnce, final int errorCode,
                             final String errorMsg) {
        // Touches views before the worker starts, so loadAsync must be called on the main thread.
        showLoading(view);
        TaskRunner.executeTimed(new Runnable() {
            @Override
            public void run() {
                Object data = null;
                try {
                    // An exception from loadData leaves data null, which leads to the retry state.
                    data = loadData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nothing is posted once the page is finishing, so a closing page gets no view
                // updates.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                final Object finalData = data;
                // The handler was created during construction on the main thread, so this Runnable
                // runs there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (finalData != null) {
                                // A JsonResult that reports no data gets the plain empty state,
                                // with no retry. Any other non-null result is shown, and then the
                                // loading view is set to showDataOnce.
                                if (finalData instanceof JsonResult) {
                                    if (((JsonResult) finalData).isNoDate()) {
                                        showError(view, errorCode, errorMsg);
                                    } else {
                                        showDataOn(view, finalData);
                                        setLoadingVisible(view, showDataOnce);
                                    }
                                } else {
                                    showDataOn(view, finalData);
                                    setLoadingVisible(view, showDataOnce);
                                }
                            } else {
                                // A null result shows the retry state. Clicking it repeats this
                                // load with the same error code and message, but with showDataOnce
                                // set to false.
                                showErrorWithRetry(view, errorCode, errorMsg);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            try {
                                // Any exception while showing the data closes the page.
                                activity.finish();
                            } catch (Exception ignored1) {
                                ignored1.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    protected void loadAsync(View view) {
        // The defaults hide the loading view after the data is shown, with error code 0 and no
        // message.
        loadAsync(view, false, 0, null);
    }

    public View findLoadingView(View view) {
        // With a null view, in_loading is looked up in the page's own layout.
        return view == null ? activity.findViewById(R.id.in_loading) : view.findViewById(R.id.in_loading);
    }

    /**
     * 显示加载动画
     */
    public void showLoading(View view) {
        ViewStateHelper.showLoading(findLoadingView(view));
    }

    /**
     * 结束加载，设置是否显示动画
     */
    public void setLoadingVisible(View view, boolean visible) {
        ViewStateHelper.hideLoading(findLoadingView(view), visible);
    }

    /**
     * 关闭加载动画
     */
    public void closeLoading(View view) {
        setLoadingVisible(view, false);
    }

    /**
     * 显示提示
     */
    public void showError(View view, int errorCode, String errorMsg) {
        ViewStateHelper.showEmptyState(findLoadingView(view), errorCode, errorMsg);
    }

    /**
     * 显示提示和可刷新的界面
     */
    public void showErrorWithRetry(final View view, final int errorCode, final String errorMsg) {
        ViewStateHelper.showErrorState(findLoadingView(view), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry runs only if ClipboardHelper reports a network connection.
                if (ClipboardHelper.isNetworkAvailable(activity, true)) {
                    loadAsync(view, false, errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 显示提示和可刷新的界面
     */
    public void showLoadingNet(final View view) {
        ViewStateHelper.showErrorState(findLoadingView(view), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClipboardHelper.isNetworkAvailable(activity, true)) {
                    // Retries with loadAsync's default arguments.
                    loadAsync(view);
                }
            }
        });
    }

    /**
     * 显示页面进度条
     */
    public void showProgress(final String title, final String message, final boolean cancelable) {
        // Posted to the UI thread so any thread may call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // One dialog is reused, and each call updates its title, message and
                    // cancelable flag.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    loadStartTime = System.currentTimeMillis();
                    progressDialog.setTitle(title);
                    // A null or empty message falls back to the default loading text.
                    progressDialog.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
                    progressDialog.setCancelable(cancelable);
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示页面进度条
     */
    public void showProgressMessage(String message) {
        showProgress(null, message, false);
    }

    /**
     * 显示默认的页面进度条
     */
    public void showDefaultProgress() {
        showProgress(null, null, false);
    }


    /**
     * 关闭页面进度条，进度条数据最少要显示500毫秒
     */
    public void dismissProgressWithMinDelay() {
        // dismissProgress does not reset loadStartTime, but this method does. A second call here
        // therefore does nothing until the dialog is shown again.
        if (progressDialog != null && loadStartTime > 0) {
            long useTime = System.currentTimeMillis() - loadStartTime;
            loadStartTime = 0;
            // Example: shown 200 ms ago, so the cancel is posted 300 ms later. Shown 800 ms ago,
            // so it is cancelled at once.
            if (useTime < 500) {
                try {
                    // Going through the handler means onDestroy drops a pending cancel, while
                    // cleanupOnce still cancels the dialog.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressDialog.cancel();
                            } catch (Exception ignored) {
                            }
                        }
                    }, 500 - useTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 关闭页面进度条
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开其它页面
     *
     * @param cls 要打开的页面
     */
    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 添加需要跟随页面销毁的Dialog
     */
    public void addDialog(Dialog dialog) {
        try {
            // Dialogs added while finishing are ignored, since the cleanup may already have run.
            if (!isFinishing()) {
                if (dialogs == null) {
                    dialogs = new ArrayList<>();
                }
                dialogs.add(dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除要跟随销毁的Dialog
     */
    public void removeDialog(Dialog dialog) {
        try {
            if (dialogs != null) {
                // A dialog added twice is removed only once per call.
                dialogs.remove(dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭所有页面上的Dialog
     */
    public void dismissAllDialogs() {
        try {
            // The progress dialog is cancelled only when showing. The listed dialogs are cancelled
            // regardless.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            if (dialogs != null) {
                for (Dialog dialog : dialogs) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
                // The list is emptied so the cancelled dialogs are not held or cancelled again.
                dialogs.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面在finish时将被清理一次
     */
    protected void onCleanup() {
    }

    /**
     * 一次性清理
     */
    private synchronized void cleanupOnce() {
        // Both onPause (when finishing) and onDestroy call this. The lock and the flag make the
        // body run only the first time.
        if (cleanupPending) {
            dismissAllDialogs();
            onCleanup();
            cleanupPending = false;
        }
    }

    /**
     * 不修改字体大小
     */
    @Override
    public Resources getResources() {
        // Resets the configuration to defaults on every call, so fontScale is 1 and the system
        // font size does not change text size.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and sent to onBackClick(true). Other keys go through default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick(true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 信息回调
     */
    protected void onMessage(Message msg) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Bugtags sees each touch before normal dispatch, and the return value is unchanged.
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Static reference to the page that is now in front.
        MyApplication.currentActivity = this;
        // Pairs with AppRouter.recordBackTime in onPause.
        AppRouter.onResumeFromBackground();
        Bugtags.onResume(this);
        ActiveManager.getInstance().checkUserActive(false);
        // Pairs with onPageEnd in onPause, using the same pageName.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppRouter.recordBackTime();
        Bugtags.onPause(this);
        // Cleanup runs early when finishing, so dialogs close before the window goes away.
        if (isFinishing()) {
            cleanupOnce();
        }
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    /**
     * 页面退出动画
     */
    protected void animateExitRight() {
        // Enter animation 0 means the page underneath appears without animation.
        overridePendingTransition(0, R.anim.out_to_right);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops pending loadAsync posts and delayed progress dismissals before the page is
            // torn down.
            handler.removeCallbacksAndMessages(null);
        }
        cleanupOnce();
        super.onDestroy();
    }

    @Override
    public void onClickTopRight(View view) {
        // 默认不处理
    }

    /**
     * 返回处理
     */
    @Override
    public void onBackClick(boolean firstClick) {
        //如果是主界面
        if (activity instanceof MainActivity) {
            // For MainActivity, back only pops the fragment back stack and never finishes the page
            // here.
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

}
