/*
 * Stand-in for Bugtags (com.bugtags.library): a bug-reporting service, not served, whose servers
 * cannot be reached here. It reports nothing, so each hook the app calls has nothing to do.
 */
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

public final class Bugtags {

    private Bugtags() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }

    public static void setUserData(String key, String value) {
    }
}
