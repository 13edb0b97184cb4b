/*
 * Stand-in for Baidu location's LocationClient (com.baidu.location): the Baidu location SDK is not
 * served and needs Baidu's servers and the device's radios, so no position can be had here. A
 * started client answers its listeners on the main looper with a location that holds no fix: once
 * per start, or once each scan span (1000 ms or more) until stopped.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable answer = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            for (BDAbstractLocationListener listener : listeners) {
                listener.onReceiveLocation(new BDLocation());
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        handler.removeCallbacks(answer);
        handler.post(answer);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(answer);
    }
}
