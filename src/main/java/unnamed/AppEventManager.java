package unnamed;

/**
 * Holds the listener of the screen that asked to be closed on an app event.
 */
public class AppEventManager {

    private static AppEventManager instance;

    private FinishListener finishListener;

    public static synchronized AppEventManager getInstance() {
        if (instance == null) {
            instance = new AppEventManager();
        }
        return instance;
    }

    /**
     * A later call replaces the listener set before.
     */
    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

    public interface FinishListener {
        void onFinish();
    }
}
