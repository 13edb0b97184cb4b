/*
 * Lazily creates one holder, shared across the process, around a java.util.Observable, so
 * observers can be registered or cleared from anywhere. getInstance uses double-checked locking on
 * the volatile field, so only one instance is ever built.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

public class ObservableHolder {

    private Notifier observable;
    private static volatile ObservableHolder instance;

    private ObservableHolder() {
        observable = new Notifier();
    }

    public static ObservableHolder getInstance() {
        if (instance == null) {
            synchronized (ObservableHolder.class) {
                if (instance == null) {
                    instance = new ObservableHolder();
                }
            }
        }
        return instance;
    }

    public void addObserver(Observer observer) {
        observable.addObserver(observer);
    }

    /**
     * Removes every registered observer, not only the caller's.
     */
    public void clearObservers() {
        observable.deleteObservers();
    }

    public static class Notifier extends Observable {
    }
}
