/*
 * Tests camera and microphone access by actually opening the devices, releasing them afterwards
 * whether or not the test worked.
 */
package cn.xiaoneng.utils.permisions;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 6.0 以下及个别机型上，权限要靠实际打开设备来判断
 */
public class PermisionUtils {

    private PermisionUtils() {
    }

    /**
     * 相机能否打开
     */
    public static boolean cameraIsCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            // Reading the camera parameters and writing them back uses the device beyond `open`.
            // Any exception here means the camera is reported as unusable.
            camera.setParameters(camera.getParameters());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                // The camera is always released, so the test does not keep other users from
                // opening it.
                camera.release();
            }
        }
    }

    /**
     * 录音被拒绝（无法开始录音）时返回 true
     */
    public static boolean checkAudioPermission(Context context) {
        // `getMinBufferSize` can return a negative error code. `Math.max` then gives a usable
        // buffer of at least 1024 bytes for 8000 Hz mono 16-bit input.
        int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 1024));
            record.startRecording();
            // Checking the recording state catches a start that throws no exception but does not
            // record.
            boolean recording = record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            record.stop();
            return !recording;
        } catch (Exception e) {
            return true;
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }
}
