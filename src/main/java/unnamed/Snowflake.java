/*
 * Holds the size, position, fall speed, rotation and spin of one snowflake and builds random ones
 * from a drawable resource. Bitmaps are cached per resource id in a static map shared by all
 * flakes, so flakes made from the same drawable draw the same bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public class Snowflake {
    /**
     * Positions and size are in pixels, speed in pixels per second, and rotation and spin in
     * degrees and degrees per second.
     */
    int width, height;
    float speedY;
    float positionX, positionY;
    float rotation;
    float rotationSpeed;
    Bitmap bitmap;
    static HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();

    static Snowflake create(float bound, int res, Context context) {
        Snowflake snowflake = new Snowflake();

        // The resource is decoded on every call, cached or not, and used to read the flake's width
        // and height.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), res);
        snowflake.width = bmp.getWidth();
        snowflake.height = bmp.getHeight();

        // Places the flake at a random x from 0 up to the bound minus its width, so it starts
        // fully inside horizontally.
        snowflake.positionX = (float)Math.random() * (bound - snowflake.width);
        // Starts between one bitmap height and one bitmap height plus one screen height above the
        // top, so flakes enter at staggered times.
        snowflake.positionY = -(snowflake.height + (float)Math.random() * ScreenUtil.screenHeight);
        // Falls at 50 to 100 dp per second, converted to pixels.
        snowflake.speedY = ScreenUtil.dpToPx(50) + (float)Math.random() * ScreenUtil.dpToPx(50);
        // Starts tilted between -90 and 90 degrees and spins at -45 to 45 degrees per second,
        // either direction.
        snowflake.rotation = (float) Math.random() * 180 - 90;
        snowflake.rotationSpeed = (float) Math.random() * 90f - 45f;

        snowflake.bitmap = bitmapCache.get(res);
        if (snowflake.bitmap == null) {
            // Scaling to the bitmap's own size leaves its size unchanged; the first result for
            // each resource id is kept and reused.
            snowflake.bitmap = Bitmap.createScaledBitmap(bmp, snowflake.width, snowflake.height, true);
            bitmapCache.put(res, snowflake.bitmap);
        }

        return snowflake;
    }
}
