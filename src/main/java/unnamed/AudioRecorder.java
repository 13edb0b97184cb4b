/*
 * Records microphone audio to an AMR narrowband file in a shared record directory on external
 * storage, then keeps or discards it. startRecord prepares a fresh MediaRecorder through
 * startRecording and then starts it. stopRecord finishes the recording, and saveRecord renames the
 * file while release deletes it. The base file name and maximum duration are fixed at
 * construction, and audioFile tracks the current recording across these calls.
 */
package unnamed;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class AudioRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String TAG = "aar";

	private MediaRecorder recorder;
	private MediaPlayer player;
	private RecorderListener listener;
	private int maxDuration;
	private String fileName;
	public File audioFile;

	public AudioRecorder(String name, int max) {
		fileName = name;
		maxDuration = max;
	}

	/**
	 * Creates the directory on first use and returns null when it neither exists nor can be
	 * created.
	 */
	public static File getRecordDir() {
		File dir = new File(AppRouter.getExternalDir() + "/qkbutterfly/audio/record/");
		if (dir.exists() || dir.mkdirs()) {
			return dir;
		}
		return null;
	}

	/**
	 * Deletes any earlier recording first. It then sets source, format, encoder and limit in the
	 * order MediaRecorder requires before prepare. A failed prepare releases the recorder and
	 * returns false. This method does not start recording.
	 */
	public boolean startRecording() {
		if (audioFile != null) {
			audioFile.delete();
		}
		audioFile = newRecordFile(fileName);
		if (audioFile == null) {
			return false;
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioChannels(1);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setMaxDuration(maxDuration);
		recorder.setOutputFile(audioFile.getAbsolutePath());
		try {
			recorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			return false;
		}
		return true;
	}

	/**
	 * For the name abc this gives record_abc.amr, so recorders built with the same name reuse the
	 * same file.
	 */
	private File newRecordFile(String newfileName) {
		String name = "record_" + newfileName + ".amr";
		return new File(getRecordDir(), name);
	}

	public boolean startRecord() {
		if (startRecording()) {
			try {
				recorder.start();
				return true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				recorder.release();
				recorder = null;
			}
		}
		return false;
	}

	/**
	 * Any exception, including one from a null recorder, is only logged.
	 */
	public void stopRecord() {
		try {
			recorder.stop();
			recorder.release();
			recorder = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The target is saveName inside the record directory. audioFile is cleared even when the
	 * rename fails, so release will no longer delete that file.
	 */
	public void saveRecord(String saveName) {
		if (audioFile != null) {
			File nameFile = new File(getRecordDir(), saveName);
			boolean isRename = audioFile.renameTo(nameFile);
			if (isRename)
				Logger.log(TAG, "saveFile:" + saveName);
			audioFile = null;
		}
	}

	/**
	 * Also deletes an unsaved recording, so call saveRecord first to keep it.
	 */
	public void release() {
		try {
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
				player.release();
				player = null;
			}
			if (audioFile != null) {
				audioFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp.equals(player)) {
			player.stop();
			player.release();
			player = null;
		} else {
			mp.stop();
			mp.release();
		}
		if (listener != null) {
			listener.onResult(true, 0, 0);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp.equals(player)) {
			player.stop();
			player.release();
			player = null;
		} else {
			mp.stop();
			mp.release();
		}
		if (listener != null) {
			listener.onResult(false, what, extra);
		}
		return false;
	}

	public interface RecorderListener {
		void onResult(boolean success, int param1, int discription);
	}
}
