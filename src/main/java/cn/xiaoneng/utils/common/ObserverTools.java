/*
 * Keeps one `Observable` per integer channel in a static map. `addXNObserver` wraps a listener as
 * a `java.util.Observer` that forwards the posted int. `setMsg` posts to the main looper, marks
 * the instance changed and notifies, so listeners always run on the main thread.
 */
package cn.xiaoneng.utils.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 按通道（ObMsgBean 的常量）分的观察者：setMsg 在主线程通知这个通道的每个观察者。
 */
public class ObserverTools extends Observable {

    private static final Map<Integer, ObserverTools> tools = new HashMap<Integer, ObserverTools>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnObserverToolListener {
        void onNext(int type, Object... args);
    }

    private ObserverTools() {
    }

    /**
     * Synchronized so concurrent first calls for the same channel share one instance instead of
     * replacing each other in the map.
     */
    public static synchronized ObserverTools getInstance(int type) {
        ObserverTools tool = tools.get(type);
        if (tool == null) {
            tool = new ObserverTools();
            tools.put(type, tool);
        }
        return tool;
    }

    public void addXNObserver(Context context, final OnObserverToolListener listener) {
        addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Only the int message is forwarded; the varargs part of `onNext` is always empty
                // here.
                listener.onNext((Integer) arg);
            }
        });
    }

    public void setMsg(final int msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // `notifyObservers` does nothing unless `setChanged` was called first, so this
                // order is required.
                setChanged();
                notifyObservers(msg);
            }
        });
    }
}
