/*
 * Downloads an APK over HTTP into a downloadApk folder under AppRouter's external directory and
 * reports each stage in two ways: as a local broadcast with action com.qk.butterfly.A_D, and
 * through an optional DownloadListener. STATE is 0 at the start, 1 for progress, 2 once the file
 * is in place and -1 on final failure. After a download it can launch the package installer.
 * getApkPath builds the same final path that downloadApk writes, so isApkDownloaded and installApk
 * find the file it produced.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.qk.butterfly.view.activity.MyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {
    public static final String TAG = "aao";

    /**
     * Runs the whole download on the calling thread with blocking I/O and returns the .apk file,
     * or null once every attempt has failed. tryCount counts extra attempts: a call with tryCount
     * 2 that keeps failing runs up to three downloads, each a recursive call with the count
     * lowered by one.
     */
    public static File downloadApk(final MyActivity activity, DownloadListener downloadListener,
                                   final String url, String apkName, boolean isAutoInstall, int tryCount) {

        // 回调
        final DownloadListener listener = downloadListener;

        String dir = AppRouter.getExternalDir() + "/downloadApk";
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        //下载到临时文件是 .temp 结尾的，后续需要改回 .apk
        String tmpFilePath = dir + "/" + apkName + ".temp";
        // Bytes go to name.temp and only the final rename produces name.apk, so a partial download
        // never appears at the path that getApkPath and isApkDownloaded check.
        String apkFilePath = dir + "/" + apkName + ".apk";
        boolean isNeedRetry = false;

        HttpURLConnection conn = null;
        InputStream inStream = null;
        FileOutputStream outStream = null;

        File tmpFile = new File(tmpFilePath);
        File apkFile = null;

        try {
            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();
            // A connect or read that exceeds six seconds throws, and the catch block below decides
            // whether to retry.
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(6000);
            inStream = conn.getInputStream();
            outStream = new FileOutputStream(tmpFile);

            conn.connect();
            final int totalBytes = conn.getContentLength();

            if (conn.getResponseCode() < 400) {

                //开始下载
                Intent taskIntent = new Intent();
                taskIntent.setAction("com.qk.butterfly.A_D");
                taskIntent.putExtra("STATE", 0);
                taskIntent.putExtra("NAME", apkName);
                taskIntent.putExtra("SIZE_DOWNLOAD", 0);
                taskIntent.putExtra("SIZE_TOTAL", totalBytes);
                // LocalBroadcastManager delivers only to receivers registered in this process.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(taskIntent);

                if (listener != null) {
                    listener.onStateChanged(0, apkName, 0, totalBytes);
                }

                int byteRead;
                int totalRead = 0;
                byte[] buffer = new byte[1024];
                long lastTs = System.currentTimeMillis();
                while ((byteRead = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, byteRead);
                    totalRead += byteRead;
                    long curTs = System.currentTimeMillis();
                    // Reports progress at most once per elapsed second. With lastTs at 10000 ms, a
                    // chunk finishing at 11000 reports nothing and one at 11001 does. Chunks in
                    // between are still written.
                    if (curTs-1000L > lastTs) {
                        //更新进度
                        int percent = (int) (totalRead * 100L / totalBytes);
                        // The 100L makes the multiplication long, so large byte counts cannot
                        // overflow int; 512000 of 2048000 bytes gives 25.
                        Logger.d(TAG, "downloadApk "+ apkName +" percent:" + percent);
                        lastTs = curTs;

                        //更新进度
                        Intent progressIntent = new Intent();
                        progressIntent.setAction("com.qk.butterfly.A_D");
                        progressIntent.putExtra("STATE", 1);
                        progressIntent.putExtra("NAME", apkName);
                        progressIntent.putExtra("SIZE_DOWNLOAD", totalRead);
                        progressIntent.putExtra("SIZE_TOTAL", totalBytes);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(progressIntent);

                        if (listener != null) {
                            listener.onStateChanged(1, apkName, totalRead, totalBytes);
                        }
                    }
                }
            } else {
                Logger.d(TAG, "downloadApk "+ apkName +" 连接超时:" + conn.getResponseCode());
            }

            // Closing here flushes the file before the rename; the finally block repeats these
            // calls and only prints errors from them.
            conn.disconnect();
            outStream.close();
            inStream.close();


            //重命名，从 .temp 改成 .apk
            apkFile = new File(apkFilePath);
            tmpFile.renameTo(apkFile);

            //recv apk ok
            Intent readyIntent = new Intent();
            readyIntent.setAction("com.qk.butterfly.A_D");
            readyIntent.putExtra("STATE", 2);
            readyIntent.putExtra("NAME", apkName);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(readyIntent);

            if (listener != null) {
                listener.onStateChanged(2, apkName, 0, 0);
            }
            if (isAutoInstall) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From API level N the installer gets a FileProvider content URI with a
                    // temporary read grant so it can open the file; older systems take a plain
                    // file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri fileUri = FileProvider.getUriForFile(activity, "com.qk.butterfly.fileProvider", apkFile);
                        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show2("自动安装失败");
                    // Network I/O in this method means it runs off the main thread, so the
                    // fallback dialog is built through runOnUiThread; confirming it opens the
                    // download URL in a browser.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PromptDialog(activity,
                                    false, "自动安装失败", "将使用浏览器下载安装包", "好的",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                        }
                                    }, true)
                                    .show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // e.toString() holds the exception class and message, so the "open failed" check below
            // matches local file-open errors, which another attempt would not cure.
            String msg = e.toString();
            Logger.d(TAG, "downloadApk "+ apkName +" 下载失败:" + msg);
            // 网络可用、不是文件打开失败且还有重试次数时重新下载
            if (ClipboardHelper.isNetworkAvailable(activity, false)
                    && (msg == null || !msg.contains("open failed"))
                    && tryCount > 0) {
                isNeedRetry = true;
            }
            if (isNeedRetry) {
                // This attempt's connection and streams are closed by its own finally only after
                // the nested attempt returns; the nested result is passed through unchanged.
                return downloadApk(activity, listener, url, apkName, isAutoInstall, tryCount - 1);
            }

            // Only the innermost failing attempt gets here, so a failed call chain sends exactly
            // one STATE -1 broadcast and listener call.
            if (!isNeedRetry) {
                Intent errorIntent = new Intent();
                errorIntent.setAction("com.qk.butterfly.A_D");
                errorIntent.putExtra("STATE", -1);
                errorIntent.putExtra("NAME", apkName);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(errorIntent);

                if (listener != null) {
                    listener.onStateChanged(-1, apkName, 0, 0);
                }
            }
            return null;
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return apkFile;
    }

    /**
     * 进度格式化
     */
    public static String formatProgress(int current, int total) {
        // Bytes become mebibytes (1024 * 1024): 1572864 and 10485760 give "1.5M/10.0M".
        // String.format uses the default locale, so the decimal mark may differ.
        float curMB = (float) current / 1024 / 1024;
        float totalMB = (float) total / 1024 / 1024;
        String progress = String.format("%.1fM/%.1fM", curMB, totalMB);
        return progress;
    }

    /**
     * @param apkName
     * @return 安装包下载目录加上apk名
     */
    public static String getApkPath(String apkName) {
        // Matches the final path in downloadApk: "game" becomes <external
        // dir>/downloadApk/game.apk.
        apkName += ".apk";
        return AppRouter.getExternalDir() + "/downloadApk/" + apkName;
    }

    public static boolean installApk(Context context, String apkName) {
        try {
            // Same installer intent as the auto-install branch of downloadApk but without
            // FLAG_ACTIVITY_NEW_TASK; any exception, such as from the FileProvider lookup, returns
            // false.
            File apkFile = new File(getApkPath(apkName));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri fileUri = FileProvider.getUriForFile(context, "com.qk.butterfly.fileProvider", apkFile);
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // A package that is not installed makes getPackageInfo throw NameNotFoundException,
            // which leads to false.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否已下载
     */
    public static boolean isApkDownloaded(String apkName) {
        String downloadFilePath = ApkDownloader.getApkPath(apkName);
        File downloadFile = new File(downloadFilePath);
        // Only the renamed .apk counts; a leftover .temp file does not.
        return downloadFile.exists();
    }

    /**
     * 启动系统设置-应用详情页
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        context.startActivity(intent);
    }
}
