/*
 * Stand-in for the SVGA player's SVGAVideoEntity (com.opensource.svgaplayer): the SVGA player is a
 * renderer and is not served. A parsed animation; the stand-in parser parses nothing, so none is
 * ever made.
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
}
