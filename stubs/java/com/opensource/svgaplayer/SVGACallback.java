/*
 * Stand-in for the SVGA player's SVGACallback (com.opensource.svgaplayer): the SVGA player is a
 * renderer and is not served. What an SVGAImageView reports to while it plays.
 */
package com.opensource.svgaplayer;

public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
