/*
 * Stand-in for the SVGA player's SVGADynamicEntity (com.opensource.svgaplayer): the SVGA player is
 * a renderer and is not served. The pictures the app puts into an animation's named slots.
 */
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class SVGADynamicEntity {

    final Map<String, Bitmap> dynamicImages = new HashMap<>();

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        dynamicImages.put(forKey, bitmap);
    }
}
