/*
 * Stand-in for the Weibo SDK's ImageObject (com.sina.weibo.sdk.api): the served 11.x SDK lacks the
 * classes the code calls. The picture part of a Weibo share.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        this.image = bitmap;
    }
}
