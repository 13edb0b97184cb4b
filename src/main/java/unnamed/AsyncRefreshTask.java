/*
 * Background loader for pull-to-refresh lists. It runs doInBackground through
 * TaskRunner.executeTimed and then, on the activity's UI thread, calls onResult or onEmpty, then
 * onFinish, and then refreshComplete on the XRecyclerView. The constructor starts this at once. No
 * callback or refreshComplete runs when the activity is null or finishing.
 */
package unnamed;

import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.view.activity.MyActivity;

public abstract class AsyncRefreshTask {
    public AsyncRefreshTask(MyActivity activity, XRecyclerView recyclerView,boolean releaseMild) {
        this.load(activity, recyclerView,releaseMild);
    }

    private void load(final MyActivity activity, final XRecyclerView recyclerView, final boolean releaseMild) {
        TaskRunner.executeTimed(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    // An exception is printed and leaves result null, which routes to onEmpty.
                    result = AsyncRefreshTask.this.doInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean hasResult = result != null;
                // The running Runnable itself is passed to AppRouter's min-delay or short-delay
                // helper, chosen by releaseMild. This happens before the activity check, so it
                // runs even when no callbacks follow.
                if (releaseMild) {
                    AppRouter.runWithMinDelay(this);
                }else{
                    AppRouter.runWithShortDelay(this);
                }
                if (activity != null && !activity.isFinishing()) {
                    final Object finalResult = result;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Internal builds let callback exceptions propagate. In that case an
                            // exception in onResult or onFinish also skips the refreshComplete
                            // call below.
                            if (AppUpdater.isInternalBuild) {
                                if (hasResult) {
                                    AsyncRefreshTask.this.onResult(finalResult);
                                } else {
                                    AsyncRefreshTask.this.onEmpty();
                                }
                                AsyncRefreshTask.this.onFinish();
                            } else {
                                // Each callback has its own try here, so a failing onResult or
                                // onEmpty still lets onFinish run.
                                try {
                                    if (hasResult) {
                                        AsyncRefreshTask.this.onResult(finalResult);
                                    } else {
                                        AsyncRefreshTask.this.onEmpty();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    AsyncRefreshTask.this.onFinish();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                            // Kept in its own try so that, outside internal builds, the refresh
                            // indicator is always released even after callback failures.
                            try {
                                recyclerView.refreshComplete();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    protected abstract Object doInBackground();

    /**
     * Receives only non-null results, on the UI thread.
     */
    protected abstract void onResult(Object data);

    /**
     * Called on the UI thread when doInBackground returned null or threw; the default does
     * nothing.
     */
    protected void onEmpty() {
        
    }

    protected void onFinish() {
    }
}
