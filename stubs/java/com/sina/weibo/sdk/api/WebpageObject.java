/*
 * Stand-in for the Weibo SDK's WebpageObject (com.sina.weibo.sdk.api): the served 11.x SDK lacks
 * the classes the code calls. The web page part of a Weibo share.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {

    public String identify;
    public String description;
    public String actionUrl;
    public String defaultText;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        this.thumbImage = bitmap;
    }
}
