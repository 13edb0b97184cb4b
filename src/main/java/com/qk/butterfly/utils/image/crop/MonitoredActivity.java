package com.qk.butterfly.utils.image.crop;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Activity that tells registered listeners when it starts, stops and is destroyed, so work tied
 * to it (such as a progress dialog) can follow it.
 */
public class MonitoredActivity extends Activity {

    private final ArrayList<LifecycleListener> listeners = new ArrayList<>();

    public void addLifecycleListener(LifecycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onActivityStopped(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onActivityDestroyed(this);
        }
    }

    /**
     * Override the events of interest; the others do nothing.
     */
    public static class LifecycleListener {
        public void onActivityStarted(MonitoredActivity activity) {
        }

        public void onActivityStopped(MonitoredActivity activity) {
        }

        public void onActivityDestroyed(MonitoredActivity activity) {
        }
    }
}
