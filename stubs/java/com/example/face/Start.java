/*
 * Stand-in for the face-liveness SDK's entry point (com.example.face.Start): the SDK is not in the
 * tree nor served, and it needs the camera and its vendor's servers, so no face check runs here.
 * setFaceStart answers the way the SDK's screen does, on the main looper: the activity gets its
 * result for request 100 (RESULT_OK) whose "result" is not "验证成功", so the app's handler reports
 * the check as failed.
 */
package com.example.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public final class Start {

    /** the request code the callers' onActivityResult waits for */
    public static final int REQUEST_CODE = 100;

    private Start() {
    }

    public static void setFaceStart(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                Intent data = new Intent().putExtra("result", "人脸识别不可用");
                try {
                    // A result comes to an activity only from a screen it started; none is
                    // started here, so the result is handed in the same way directly.
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
