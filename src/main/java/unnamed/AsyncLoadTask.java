/*
 * Runs a subclass's doInBackground through TaskRunner.executeTimed and then hands the outcome to
 * callbacks on the activity's UI thread. A non-null result goes to onResult. A null result,
 * including one left by a thrown exception, goes to onBeforeShow. onAfterShow runs after either
 * one. Each constructor starts the work at once, optionally showing a progress message first and
 * dismissing it before the callbacks are posted.
 */
package unnamed;

import android.view.View;

import com.qk.butterfly.view.activity.MyActivity;

public abstract class AsyncLoadTask {
    /**
     * toggleLoading decides whether progress is shown. The dismiss path is always
     * dismissProgressWithMinDelay.
     */
    public AsyncLoadTask(MyActivity activity, boolean toggleLoading, String loadingMsg) {
        this.load(activity, toggleLoading, null, loadingMsg, true);
    }

    public AsyncLoadTask(MyActivity activity, boolean toggleLoading) {
        this.load(activity, toggleLoading, null, null, true);
    }

    /**
     * The parameter roles are swapped here: progress is always shown, and the boolean picks the
     * dismiss path. When it is false, toggleLoading calls closeLoading instead of
     * dismissProgressWithMinDelay.
     */
    public AsyncLoadTask(MyActivity activity, String loadingMsg, boolean toggleLoading) {
        this.load(activity, true, null, loadingMsg, toggleLoading);
    }

    public AsyncLoadTask(MyActivity activity, String loadingMsg) {
        this.load(activity, true, null, loadingMsg, true);
    }

    public AsyncLoadTask(MyActivity activity) {
        this.load(activity, true, null, null, true);
    }

    protected abstract Object doInBackground();

    /**
     * content is null from every constructor, so every callback receives a null View.
     */
    private void load(final MyActivity activity, final boolean toggleLoading, final View content, String loadingMsg, final boolean loading) {
        // A null activity means nothing runs: no progress, no background work and no callbacks.
        if (activity == null) {
            return;
        }
        if (toggleLoading) {
            activity.showProgressMessage(loadingMsg);
        }
        TaskRunner.executeTimed(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                // A thrown exception is printed and the result stays null, so it is handled like
                // an empty result through onBeforeShow.
                try {
                    result = doInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the activity is finishing when the work ends, the progress is not dismissed
                // and no callback runs.
                if (!activity.isFinishing()) {
                    if (toggleLoading) {
                        // Called on the background thread, before the UI callbacks are posted. The
                        // method is synchronized and catches its own exceptions.
                        AsyncLoadTask.this.toggleLoading(activity, loading);
                    }
                    final boolean hasResult = result != null;
                    final Object finalResult = result;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On internal builds, exceptions from callbacks are not caught and
                            // propagate on the UI thread. Elsewhere each call has its own try, so
                            // a failing onResult still lets onAfterShow run.
                            if (AppUpdater.isInternalBuild) {
                                if (hasResult) {
                                    AsyncLoadTask.this.onResult(content, finalResult);
                                } else {
                                    AsyncLoadTask.this.onBeforeShow(content);
                                }
                                AsyncLoadTask.this.onAfterShow(content);
                                return;
                            }
                            try {
                                if (hasResult) {
                                    AsyncLoadTask.this.onResult(content, finalResult);
                                } else {
                                    AsyncLoadTask.this.onBeforeShow(content);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                AsyncLoadTask.this.onAfterShow(content);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 切换页面载入状态
     */
    private synchronized void toggleLoading(MyActivity activity, boolean isLoading) {
        // isLoading comes from the constructor's loading flag. Any exception while dismissing is
        // printed and swallowed.
        try {
            if (isLoading) {
                activity.dismissProgressWithMinDelay();
            } else {
                activity.closeLoading(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the non-null result from doInBackground on the UI thread; content is always null
     * here.
     */
    protected abstract void onResult(View content, Object result);

    /**
     * Called in place of onResult when the result is null; the default does nothing.
     */
    protected void onBeforeShow(View content) {
    }

    protected void onAfterShow(View content) {
    }

}
