/*
 * Stand-in for the SVGA player's SVGAParser (com.opensource.svgaplayer): the SVGA player is a
 * renderer and is not served. It parses nothing: each parse answers onError on the main looper (as
 * the real parser answers after its download), so the app's effect queue moves on.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    public void parse(URL url, final ParseCompletion callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError();
            }
        });
    }
}
