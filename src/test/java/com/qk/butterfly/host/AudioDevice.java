package com.qk.butterfly.host;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's microphone and speaker under Robolectric (robolectric.properties names these
 * shadows). Robolectric's MediaRecorder writes no file and its MediaPlayer knows no media: here a
 * recording leaves an AMR-NB file of silence as long as it ran (12.2 kbit/s, a 32-byte frame per
 * 20 ms), and a player plays a file for as long as its AMR frames last.
 */
public class AudioDevice {

    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    private static final int FRAME_BYTES = 32;

    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        private long started;

        @Override
        @Implementation
        protected void start() {
            super.start();
            started = System.currentTimeMillis();
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            byte[] frame = new byte[FRAME_BYTES];
            frame[0] = 0x3c; // mode 7, 12.2 kbit/s, good quality
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(AMR_HEADER);
                for (long t = started; t + 20 <= System.currentTimeMillis(); t += 20) {
                    out.write(frame);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Implements(MediaPlayer.class)
    public static class Speaker extends ShadowMediaPlayer {
        /** Each file played, in order. */
        public static final List<String> played = new CopyOnWriteArrayList<>();

        @Override
        @Implementation
        protected void setDataSource(String path) throws IOException {
            long frames = (new File(path).length() - AMR_HEADER.length) / FRAME_BYTES;
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) Math.max(0, frames * 20), 0));
            super.setDataSource(path);
            played.add(path);
            System.out.println("speaker: " + path + " (" + frames * 20 + " ms)");
        }
    }
}
