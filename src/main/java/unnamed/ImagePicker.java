package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.qk.butterfly.utils.image.crop.CropImageActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照、相册与裁剪. The album is the app's own picker (ImageSelectActivity), which returns the
 * picked file's path in the "url" extra; cropping runs in the app's CropImageActivity.
 */
public class ImagePicker {

    private static final String FILE_PROVIDER = "com.qk.butterfly.fileProvider";

    /**
     * A new empty JPEG file in the app's external picture folder, named by the time.
     */
    public static File createImageFile() throws IOException {
        File dir = new File(AppRouter.getExternalDir(), "qkbutterfly/image");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File file = File.createTempFile("IMG_" + time + "_", ".jpg", dir);
        return file;
    }

    /**
     * Starts the camera, which writes the photo to output. A file: URI is handed to the camera
     * through the app's FileProvider.
     */
    public static void openCamera(Activity activity, int requestCode, Uri output) {
        Uri target = output;
        if ("file".equals(output.getScheme())) {
            target = FileProvider.getUriForFile(activity, FILE_PROVIDER, new File(output.getPath()));
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils2.show2("没有可用的相机");
        }
    }

    public static void selectImage(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImageSelectActivity.class), requestCode);
    }

    /**
     * Crops input to a square of at most 640 pixels, saved as JPEG to output.
     */
    public static void cropImage(Activity activity, int requestCode, Uri input, Uri output) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.setDataAndType(input, "image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }
}
