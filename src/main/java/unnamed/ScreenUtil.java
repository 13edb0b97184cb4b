/*
 * Caches screen metrics and scale factors that map a 720 by 1280 design layout onto the real
 * screen. init fills the static fields once, using scaleH > 0 as its done flag. scaleWidth,
 * setLayoutSize and dpToPx read those fields, so they yield 0 until init has run.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class ScreenUtil {

    private static final String TAG = "aal";
    /**
     * 状态栏高度
     */
    public static int statusBarHeight;
    /**
     * 屏幕宽度
     */
    public static int screenWidth;
    /**
     * 屏幕高度
     */
    public static int screenHeight;

    /**
     * 屏幕密度
     */
    public static float density;

    /**
     * screenHeight/screenWidth
     * 屏幕高宽比例
     */
    public static float screenHwRatio;

    /**
     * 缩放倍数
     */
    public static float scaleW;
    public static float scaleH;

    public static void init(Context context) {

        if (scaleH > 0) return;

        statusBarHeight = getStatusBarHeight(context);
        Logger.d(TAG, "STATUS_H = " + statusBarHeight);

        DisplayMetrics displayMetric = context.getResources().getDisplayMetrics();
        screenWidth = displayMetric.widthPixels;
        screenHeight = displayMetric.heightPixels;
        Logger.d(TAG, "SCREEN_W = " + screenWidth);
        Logger.d(TAG, "SCREEN_H = " + screenHeight);

        density = displayMetric.density;
        Logger.d(TAG, "SCREEN_DENSITY = " + density);

        screenHwRatio = (float) screenHeight / (float) screenWidth;
        Logger.d(TAG, "SCREEN_HW_RATIO = " + screenHwRatio);

        // On a 1080 by 1920 screen both factors are 1.5, so a 100 px design width becomes 150 px.
        scaleW = (float) screenWidth / 720.0F;
        scaleH = (float) screenHeight / 1280.0F;
        Logger.d(TAG, "SCALE_W = " + scaleW);
        Logger.d(TAG, "SCALE_H = " + scaleH);
    }

    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            // Reads the internal status_bar_height dimension id by reflection; any failure leaves
            // the height at 0.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static int getRealScreenHeight(Activity activity) {
        Point size = new Point();
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getSize(size);//目的只是获取到x,y的大小

        return size.y;
    }

    public static int scaleWidth(int w) {
        return (int) (w * scaleW);
    }

    public static void setLayoutSize(ViewGroup.LayoutParams lp, int w, int h) {
        // Width and height are both multiplied by scaleW, which keeps the design aspect ratio;
        // zero or negative sizes leave that field of lp unchanged.
        if (w > 0) {
            lp.width = scaleWidth(w);
        }
        if (h > 0) {
            lp.height = scaleWidth(h);
        }
    }

    /**
     * 把dp单位转成像素
     */
    public static int dpToPx(int dp) {
        // Rounds half away from zero: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 and -10 dp
        // gives -28.
        return (int) (dp * density + (dp > 0 ? 0.5f : -0.5f));
    }
}
