package unnamed;

import com.qk.butterfly.MyApplication;

import java.io.File;

public class PathUtils {

    /**
     * Path of the file kept for a local picture key (a "chatpic" name) or a cached picture: the
     * app's private folder, under the key itself when it is a plain file name and under a name made
     * from its hash otherwise (URLs carry slashes).
     */
    public static String getLocalPath(String key) {
        String name = key.matches("[\\w.\\-]+") ? key : "bmp_" + Integer.toHexString(key.hashCode());
        return new File(MyApplication.appContext.getFilesDir(), name).getPath();
    }
}
