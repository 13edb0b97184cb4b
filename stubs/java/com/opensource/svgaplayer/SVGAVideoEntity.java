/*
 * Stand-in for the SVGA player's SVGAVideoEntity (com.opensource.svgaplayer): the SVGA player is a
 * renderer and is not served. A parsed movie: only its length (frames at fps), as the stand-in
 * parser reads it.
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    final int frames;
    final int fps;

    SVGAVideoEntity(int frames, int fps) {
        this.frames = frames;
        this.fps = fps;
    }
}
