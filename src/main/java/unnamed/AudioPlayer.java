/*
 * Plays audio through a single MediaPlayer and keeps local copies of audio in the record directory
 * that AudioRecorder supplies. Cached and downloaded files are looked up and written by file name
 * under that directory, and a file found or written there is kept in audioFile. play replaces any
 * earlier player. The completion and error callbacks release the player they belong to before
 * reporting to the PlayerListener that was given to play. stop clears both the player and the
 * listener.
 */
package unnamed;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String TAG = "aaq";

	private MediaPlayer player;
	private PlayerListener listener;
	public File audioFile;

	/**
	 * Takes the file name from the path and looks for it in the record directory. A file under
	 * 1024 bytes counts as not cached, so a 900-byte file returns null. Only a hit is stored in
	 * audioFile.
	 */
	public File findCachedFile(String path) {
		String filename = AppRouter.getFileNameFromPath(path);
		if (TextUtils.isEmpty(filename)) {
			return null;
		}
		File file = new File(AudioRecorder.getRecordDir(), filename);
		if (file.exists() && file.length() >= 1024) {
			audioFile = file;
			return file;
		}
		return null;
	}

	/**
	 * When name is empty, the file name comes from the url. A failed write deletes the partial
	 * file. Any exception, such as a malformed URL or an unreachable host, yields null.
	 */
	public File downloadFile(String url, String name) {
		if (TextUtils.isEmpty(name)) {
			name = AppRouter.getFileNameFromPath(url);
		}
		if (!TextUtils.isEmpty(name)) {
			File file = new File(AudioRecorder.getRecordDir(), name);
			try {
				if (writeStream(file, new URL(url).openStream())) {
					audioFile = file;
					return file;
				} else {
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The path is resolved against the record directory, so a bare file name is expected. Empty
	 * input returns false.
	 */
	public static boolean deleteFile(String path) {
		boolean deleted = false;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(AudioRecorder.getRecordDir(), path);
			deleted = file.delete();
		}
		return deleted;
	}

	/**
	 * Deletes every file in the record directory whose name contains key and counts the matches.
	 * An exception stops the scan and returns the count so far.
	 */
	public static int deleteCachedFiles(String key) {
		int count = 0;
		try {
			File dir = AudioRecorder.getRecordDir();
			if (dir == null) {
				return 0;
			}
			for (File file : dir.listFiles()) {
				if (file.getName().contains(key)) {
					file.delete();
					count++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Copies the stream one byte at a time through 8 KB buffers. It returns false only when
	 * reading or writing throws; errors while flushing or closing are logged but leave the result
	 * true.
	 */
	private boolean writeStream(File file, InputStream iStream) {
		boolean noErrors = true;
		BufferedInputStream iBuffer = null;
		BufferedOutputStream oBuffer = null;
		try {
			iBuffer = new BufferedInputStream(iStream, 8192);
			oBuffer = new BufferedOutputStream(new FileOutputStream(file), 8192);
			int byteChar;
			while ((byteChar = iBuffer.read()) != -1) {
				oBuffer.write(byteChar);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			noErrors = false;
		} finally {
			try {
				if (oBuffer != null) {
					oBuffer.flush();
					oBuffer.close();
				}
				if (iBuffer != null) {
					iBuffer.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return noErrors;
	}

	/**
	 * Releasing the previous player first keeps only one playing at a time. prepare is
	 * synchronous, so this call blocks until the source is ready. On failure the new player is
	 * released and nulled, false is returned, and the listener is left as it was.
	 */
	public synchronized boolean play(String url, PlayerListener callback) {
		boolean result = false;
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(url);
			player.prepare();
			player.start();
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			listener = callback;
			result = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!result) {
			player.release();
			player = null;
		}
		return result;
	}

	public synchronized void stop() {
		try {
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
				player.release();
				player = null;
			}
			listener = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A callback from a player that is no longer current is released without telling the listener.
	 * Only the current player reports success, with zero codes.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp.equals(player)) {
			player.stop();
			player.release();
			player = null;
		} else {
			mp.stop();
			mp.release();
			return;
		}
		if (listener != null) {
			listener.onResult(true, 0, 0);
		}
	}

	/**
	 * Unlike onCompletion, an error from a stale player still reaches the listener, with
	 * MediaPlayer's what and extra codes passed through.
	 */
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

	/**
	 * Called with true and zeros on completion, or with false and MediaPlayer's what and extra
	 * codes on error.
	 */
	public interface PlayerListener {
		void onResult(boolean success, int param1, int discription);
	}
}
