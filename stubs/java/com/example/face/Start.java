/*
 * Stand-in for the face-liveness SDK's entry point (com.example.face.Start): the SDK is not in the
 * tree nor served, and it needs the camera and its vendor's servers, so no face is looked at here.
 * setFaceStart answers the way the SDK's screen does after a live face, on the main looper: the
 * activity gets its result for request 100 (RESULT_OK) with "result" 验证成功, a "delta" (the
 * vendor's token for the check) and "images", the two pictures the SDK took: image_best (the face)
 * and image_env (the surroundings), each a plain picture. The app uploads them and the server
 * decides (user/submit_auth).
 */
package com.example.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.UUID;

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
                HashMap<String, byte[]> images = new HashMap<>();
                images.put("image_best", picture(Color.rgb(230, 190, 160)));
                images.put("image_env", picture(Color.rgb(120, 160, 200)));
                Intent data = new Intent().putExtra("result", "验证成功")
                        .putExtra("delta", UUID.randomUUID().toString()).putExtra("images", images);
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

    /** A plain JPEG of one colour, as large as the SDK's pictures. */
    private static byte[] picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
