/*
 * Launches the system camera for a video or a photo. When the camera returns, it saves the result
 * under the SDK's file or picture directory and sends it as a file message: type 14 for video, 12
 * for a photo. `isSupportRecord` (default true) picks the capture action and how the result is
 * read. The activity always finishes after handling the result, or at once if no camera app can be
 * started.
 */
package cn.xiaoneng.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.xiaoneng.album.ShowAlbumActivity;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍摄：用系统相机拍照（isSupportRecord 为 false）或录像，作为图片 / 视频消息发出。
 */
public class RecordVideoActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;
    private boolean isSupportRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSupportRecord = getIntent().getBooleanExtra("isSupportRecord", true);
        // Launching only on first creation prevents a second camera launch when the activity is
        // recreated, for example after a rotation.
        if (savedInstanceState == null) {
            Intent intent = new Intent(isSupportRecord ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                startActivityForResult(intent, REQUEST_CAPTURE);
            } catch (Exception e) {
                // If no app can handle the capture intent, the activity closes instead of staying
                // empty.
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null) {
            GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
            long now = System.currentTimeMillis();
            if (isSupportRecord && data.getData() != null) {
                File file = new File(globalUtil.filedir, "video_" + now + ".mp4");
                // The video's content Uri is copied to a timestamped .mp4 file. The message is
                // sent only if the copy succeeds.
                if (ShowAlbumActivity.copyToFile(this, data.getData(), file)) {
                    NSDKMsgUtils.getInstance().sendFileMsg(file.getAbsolutePath(), 14);
                }
            } else if (!isSupportRecord && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                File file = new File(globalUtil.picdir, "camera_" + now + ".jpg");
                try {
                    // The picture directory may not exist yet, so it is created before writing.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    // The photo is sent only after it has been written as a JPEG at quality 90.
                    // Any I/O error skips the send.
                    NSDKMsgUtils.getInstance().sendFileMsg(file.getAbsolutePath(), 12);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Finishing here also covers a cancelled capture and results that match neither branch.
        finish();
    }
}
