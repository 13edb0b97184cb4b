package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * Writes data to a temporary file of that name in the app's external folder and returns it;
     * null when there is no data or the write fails. The caller deletes the file when done.
     */
    public static File saveTextFile(byte[] data, String name) {
        if (data == null) {
            return null;
        }
        File dir = new File(AppRouter.getExternalDir(), "qkbutterfly/temp");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
