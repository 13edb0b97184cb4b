/*
 * Base fragment that builds its view once from a layout, loads data in the background and turns
 * the result into a loading, empty, retry or content state, and also runs a progress dialog and
 * fragment navigation. Subclasses call attachLayout before the view is created. It inflates
 * rootView and runs bindViews, initViews and initData in that order, and onCreateView then returns
 * that same rootView each time. loadData calls loadDataInBackground off the main thread and posts
 * the result through handler to onDataLoaded, or to the empty or retry state. Main-page fragments
 * are kept in MainActivity's list, and when one's view is destroyed, the main page that is then
 * last in the list is posted over EventBus.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qk.butterfly.R;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.view.activity.MyActivity;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseFragment extends CoreFragment implements TitleBarListener {

    /**
     * Simple class name, used as the log tag and as the analytics page name in onResume and
     * onPause.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Time showProgress last displayed the dialog; 0 means dismissProgress has nothing to cancel.
     */
    private long loadStartTime;
    protected View rootView;
    protected LayoutInflater inflater;
    protected MyActivity activity;
    protected ProgressDialog progressDialog;

    /**
     * The no-argument constructor ties it to the looper of the thread that constructs the
     * fragment. loadData and dismissProgress post to it, and exceptions from onMessage are printed
     * rather than thrown.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                onMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private boolean attached;

    private boolean mainPage;

    /**
     * 加载资源的方法
     *
     * @param layoutResID 布局文件id
     * @param b           true 表示是主页面
     */
    protected void attachLayout(int layoutResID, boolean b) {
        // Updated even when already attached, so a later call can change how onCreateView treats
        // the page.
        this.mainPage = b;

        if (attached) {
            return;
        }

        // 获取activity
        activity = (MyActivity) getActivity();

        inflater = activity.getLayoutInflater();
        // The frame layout only supplies layout params; attachToRoot is false, so rootView stays
        // detached until onCreateView returns it.
        rootView = inflater.inflate(layoutResID, (ViewGroup) activity.findViewById(R.id.framelayout), false);

        // Views are bound before initViews and initData run, so both can use them.
        bindViews();

        // 创建视图
        initViews();

        // 加载数据
        initData();


        // Set only after all three hooks return, so if one of them throws, the fragment stays
        // unattached and a later call inflates again.
        attached = true;

        trackSelect();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is reused across view recreations and must already be set by attachLayout. If
        // it still has an old parent, all of that parent's children are cleared so rootView can be
        // attached again.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViewsInLayout();
        }

        // Registered on every view creation and unregistered in onDestroyView, so the two calls
        // stay paired.
        EventBus.getDefault().register(this);

        if (mainPage) {
            MainActivity.addFragment(this);
            return wrapView(rootView);
        }
        return rootView;
    }

    protected void setTitleBar(String left, String title, Object rightItem) {
        ViewStateHelper.setTitleBar(rootView.findViewById(R.id.v_title), this, left, title, rightItem);
    }

    protected void setTitleBar(String title, Object rightItem) {
        setTitleBar("", title, rightItem);
    }

    protected void setTitleBar(String title) {
        setTitleBar("", title, null);
    }


    public void addFragment(Fragment fragment) {
        addFragment(fragment, 0, null);
    }

    /**
     * Adds the fragment only if it is not already added. name serves as both the tag and the back
     * stack entry name, and may be null; parentId is passed as the transition constant.
     */
    public void addFragment(Fragment fragment, int parentId, String name) {
        FragmentTransaction tx = getFragmentManagerCompat().beginTransaction();
        setTransitionAnim(tx);
        if (!fragment.isAdded()) {
            if (name != null) {
                tx.add(com.qk.butterfly.R.id.container, fragment, name);
            } else {
                tx.add(com.qk.butterfly.R.id.container, fragment);
            }
            tx.addToBackStack(name);
            tx.setTransition(parentId);
            tx.commit();
        }
    }

    protected void setTransitionAnim(FragmentTransaction fragmentTransaction) {
        // Enter, exit, pop-enter and pop-exit animations: a new page slides in from the right, and
        // popping reverses the slide.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * addFragment and popBackStack both go through this, so overriding it redirects navigation to
     * another manager.
     */
    protected FragmentManager getFragmentManagerCompat() {
        return getFragmentManager();
    }

    protected void popBackStack() {
        getFragmentManagerCompat().popBackStack();
    }

    /**
     * fragment被销毁时的回调方法
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainActivity.removeFragment(this);
        // After this fragment leaves the list, the main page now last in it is posted as an event.
        // Unregistering comes afterwards, so this fragment's own onEvent can receive that post
        // too.
        if (MainActivity.fragments != null && MainActivity.fragments.size() > 0
                && mainPage) {
            EventBus
                    .getDefault()
                    .post(
                            (BaseFragment) MainActivity.fragments.get(MainActivity.fragments
                                    .size() - 1));
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the loading view, then runs loadDataInBackground through TaskExecutor, where an
     * exception counts as a null result. errorCode and msg go to the empty or retry state, and
     * clearCache goes to setLoading.
     */
    protected void loadData(final View inLoading, final boolean clearCache, final int errorCode, final String msg) {
        showLoading(inLoading);
        // 后台线程加载数据，结果在主线程处理
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = loadDataInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
                // Drops the result if the fragment is being removed or its activity is gone or
                // finishing, so no views are touched after that.
                if (isRemoving() || activity == null || activity.isFinishing()) {
                    return;
                }
                final Object data = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null result shows retry. A BaseResult with isNoDate shows empty,
                            // and any other BaseResult calls onDataLoaded and then setLoading. Any
                            // other type only calls onDataLoaded: a List result, for example,
                            // reaches onDataLoaded, but setLoading is not called here.
                            if (data != null) {
                                if (data instanceof BaseResult) {
                                    if (((BaseResult) data).isNoDate()) {
                                        showEmpty(inLoading, errorCode, msg);
                                    } else {
                                        onDataLoaded(inLoading, data);
                                        setLoading(inLoading, clearCache);
                                    }
                                } else {
                                    onDataLoaded(inLoading, data);
                                }
                            } else {
                                showRetry(inLoading, errorCode, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    protected void loadData(View inLoading) {
        loadData(inLoading, false, 0, null);
    }

    protected void onDataLoaded(View loadingRefer, Object result) {
        onDataLoaded(result);
    }


    /**
     * The default returns null, so a subclass that does not override it always ends in the retry
     * state.
     */
    protected Object loadDataInBackground() {
        return null;
    }

    protected void onDataLoaded(Object result) {

    }

    /**
     * A null container falls back to rootView, so the in_loading view is searched for in the whole
     * page.
     */
    public View findLoadingView(View inLoading) {
        if (inLoading == null) {
            inLoading = rootView;
        }
        return inLoading.findViewById(R.id.in_loading);
    }

    protected void showLoading(View inLoading) {
        ViewStateHelper.showLoading(findLoadingView(inLoading));
    }

    protected void hideLoading(View inLoading) {
        setLoading(inLoading, false);
    }

    protected void showEmpty(View inLoading, int errorCode, String msg) {
        ViewStateHelper.showEmptyState(
                findLoadingView(inLoading), errorCode, msg);
    }

    /**
     * The retry click reloads with clearCache false and the same errorCode and msg, so a second
     * failure shows this same state again.
     */
    public void showRetry(final View inLoading, final int errorCode, final String msg) {
        ViewStateHelper.showErrorState(findLoadingView(inLoading),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The click is ignored while ClipboardHelper.isNetworkAvailable(activity,
                        // true) reports no network.
                        if (!ClipboardHelper.isNetworkAvailable(activity, true)) {
                            return;
                        }

                        loadData(inLoading, false, errorCode, msg);
                    }
                });
    }

    /**
     * hideLoading passes false here, while loadData passes its own clearCache flag.
     */
    protected void setLoading(View inLoading, boolean loading) {
        ViewStateHelper.hideLoading(findLoadingView(inLoading), loading);
    }

    /**
     * 显示loadingView
     *
     * @param title      loading的title
     * @param msg        loading的msg
     * @param cancelable 是否可以取消
     */
    public void showProgress(final String title, final String msg,
                             final boolean cancelable) {
        // Runs on the UI thread, so callers can be on any thread; the first call creates the
        // dialog and later calls reuse it.
        activity.runOnUiThread(new Runnable() {

            public void run() {
                try {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(getActivity());
                    }
                    progressDialog.setTitle(title);
                    // An empty or null msg falls back to the default loading text.
                    progressDialog.setMessage(TextUtils.isEmpty(msg) ? "加载中..."
                            : msg);

                    progressDialog.setCancelable(cancelable);

                    loadStartTime = System.currentTimeMillis();

                    progressDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 取消loading
     */
    public void dismissProgress() {

        // Does nothing unless showProgress has run since the last dismissProgress, because
        // loadStartTime is reset to 0 here.
        if (progressDialog != null && loadStartTime > 0) {
            final long earlyTime = System.currentTimeMillis()
                    - loadStartTime;

            loadStartTime = 0;

            // Keeps the dialog up for at least 500 ms. Dismissing 200 ms after showing delays the
            // cancel by 300 ms, while dismissing after 800 ms cancels at once.
            if (earlyTime < 500) {
                try {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                progressDialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500 - earlyTime);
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
     * 马上取消loading
     */
    public void dismissProgressNow() {
        // Cancels at once, with no minimum time, and leaves loadStartTime unchanged.
        if (progressDialog != null) {

            try {
                progressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void initData() {

    }

    protected void releaseResources() {

    }

    protected void initViews() {
    }

    protected void bindViews() {
    }

    protected void onMessage(Message msg) {

    }

    protected void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * Receives the fragment posted in onDestroyView; it does nothing here, so subclasses override
     * it to react.
     */
    @Subscribe
    public void onEvent(BaseFragment event) {

    }

    public void trackSelect() {
        Logger.log(tag, "onSelect");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume rechecks user activity with false and starts the analytics page; onPause
        // ends the same page by tag.
        ActiveManager.getInstance().checkUserActive(false);
        MobclickAgent.onPageStart(tag);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Clearing all handler callbacks also drops a delayed cancel from dismissProgress and
            // any loadData result still queued; dismissProgressNow then closes the dialog
            // directly.
            handler.removeCallbacksAndMessages(null);
        }
        dismissProgressNow();
        releaseResources();
        super.onDestroy();
    }


    @Override
    public void onBackClick(boolean finish) {
        // The finish flag is ignored, and back always pops this fragment manager's back stack.
        popBackStack();
    }

    @Override
    public void onClickTopRight(View v) {
    }
}
