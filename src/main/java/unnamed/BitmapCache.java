package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存 for chat pictures and avatars, keyed by URL or local picture name: a memory cache of
 * up to an eighth of the heap, backed, where a caller asks for it with onDisk, by a file per key in
 * the app's private folder (PathUtils.getLocalPath).
 */
public class BitmapCache {

    private static final LruCache<String, Bitmap> memory =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /**
     * The cached bitmap of key: from memory, else (with onDisk) from its file. null when neither
     * has it.
     */
    public static Bitmap get(Context context, String key, boolean onDisk) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Bitmap bitmap = memory.get(key);
        if (bitmap == null && onDisk) {
            File file = new File(PathUtils.getLocalPath(key));
            if (file.isFile()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    memory.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Caches bitmap under key; with onDisk it is also written to the key's file unless that file
     * already exists (a local picture's own file).
     */
    public static void put(Context context, String key, boolean onDisk, Bitmap bitmap) {
        if (TextUtils.isEmpty(key) || bitmap == null) {
            return;
        }
        memory.put(key, bitmap);
        if (onDisk) {
            File file = new File(PathUtils.getLocalPath(key));
            if (file.exists()) {
                return;
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The cached bitmap of url, else downloaded and cached. Runs the download on the calling
     * thread, so it must not be the main one. null when the download fails.
     */
    public static Bitmap loadBitmap(Context context, String url, boolean onDisk) {
        Bitmap bitmap = get(context, url, onDisk);
        if (bitmap == null) {
            bitmap = ImageUtils.fetchBitmap(url);
            put(context, url, onDisk, bitmap);
        }
        return bitmap;
    }
}
