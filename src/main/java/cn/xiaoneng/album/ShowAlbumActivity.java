/*
 * Opens the system content picker for images and copies the chosen item into the global picture
 * directory. It then hands the copy's path to NSDKMsgUtils.sendFileMsg with msgtype 12. The
 * activity shows no layout of its own and finishes after every result, including a cancel.
 */
package cn.xiaoneng.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 相册：用系统的图片选择器选一张图，作为图片消息发出。
 */
public class ShowAlbumActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start launches the picker. After recreation, such as a rotation, the
        // pending result still arrives, so launching again would open a second picker.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The millisecond timestamp gives each pick its own file name, for example
            // album_1700000000000.jpg, whatever the picked image's real format.
            File file = new File(GlobalUtilFactory.getGlobalUtil().picdir, "album_" + System.currentTimeMillis() + ".jpg");
            // When the copy fails, nothing is sent and the activity still finishes.
            if (copyToFile(this, data.getData(), file)) {
                NSDKMsgUtils.getInstance().sendFileMsg(file.getAbsolutePath(), 12);
            }
        }
        finish();
    }

    /**
     * 把 uri 的内容复制到本地文件
     */
    public static boolean copyToFile(Context context, Uri uri, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Creates the target directory first, so the first save into an absent picture
            // directory does not fail.
            file.getParentFile().mkdirs();
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1. Any exception, including a failed open,
            // ends in false.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
