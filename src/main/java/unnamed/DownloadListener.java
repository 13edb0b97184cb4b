/*
 * Callback receiving APK download state changes with byte counts.
 */
package unnamed;

public interface DownloadListener {
    void onStateChanged(int state, String apkName, int downloadSize, int totalSize);
}
