/*
 * Stand-in for the SVGA player's SVGAParser (com.opensource.svgaplayer): the SVGA player is a
 * renderer and is not served. It downloads the file on its own thread and reads only the movie's
 * frames and fps from the movie.spec of an SVGA 1.x file (a zip): that answers onComplete, on the
 * main looper, with a movie that has no pictures or sprites; anything else (a picture, a failed
 * download) answers onError, so the app's effect queue moves on.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    public void parse(final URL url, final ParseCompletion callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SVGAVideoEntity movie = read(url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (movie != null) {
                            callback.onComplete(movie);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }).start();
    }

    private static SVGAVideoEntity read(URL url) {
        try (ZipInputStream zip = new ZipInputStream(url.openStream())) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if ("movie.spec".equals(entry.getName())) {
                    ByteArrayOutputStream spec = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                        spec.write(buffer, 0, n);
                    }
                    JSONObject movie = new JSONObject(new String(spec.toByteArray(), StandardCharsets.UTF_8))
                            .getJSONObject("movie");
                    return new SVGAVideoEntity(movie.getInt("frames"), movie.getInt("fps"));
                }
            }
        } catch (Exception e) {
            // not an SVGA 1.x file, or no download
        }
        return null;
    }
}
