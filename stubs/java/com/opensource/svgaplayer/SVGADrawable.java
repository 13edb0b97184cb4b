/*
 * Stand-in for the SVGA player's SVGADrawable (com.opensource.svgaplayer): the SVGA player is a
 * renderer and is not served. An animation with its slot pictures, as an SVGAImageView shows it;
 * the stand-in draws no movie, only the pictures the app put into its slots, each centred.
 */
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class SVGADrawable extends Drawable {

    private final SVGAVideoEntity videoItem;
    private final SVGADynamicEntity dynamicItem;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this(videoItem, new SVGADynamicEntity());
    }

    public SVGADrawable(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem;
    }

    SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    @Override
    public void draw(Canvas canvas) {
        for (Bitmap picture : dynamicItem.dynamicImages.values()) {
            canvas.drawBitmap(picture, getBounds().exactCenterX() - picture.getWidth() / 2f,
                    getBounds().exactCenterY() - picture.getHeight() / 2f, null);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
