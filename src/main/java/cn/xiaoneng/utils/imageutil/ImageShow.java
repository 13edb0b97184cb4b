/*
 * Loads images into `ImageView`s as a lazily created shared instance. The default image and the
 * url tag are set on the view first. A cached local file is decoded on the calling thread.
 * Otherwise the file is downloaded and decoded on a pool thread, and the result is posted back to
 * the main thread. `show` applies a bitmap only if the view's tag still matches the url, so
 * recycled views are not overwritten with stale images.
 */
package cn.xiaoneng.utils.imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.http.NtThreadPools;

import java.io.File;

/**
 * SDK 的图片显示：先显示默认图，本地有缓存文件就用它，否则下载到本地再显示。
 */
public class ImageShow {

    private static ImageShow instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageShow() {
    }

    public static synchronized ImageShow getInstance(Context context) {
        if (instance == null) {
            instance = new ImageShow();
        }
        return instance;
    }

    /**
     * 显示 url 的图片。localPath 为缓存文件；saveLocal 为 false 时下载到临时文件，用后删除。
     * progressView 在加载期间显示，onLoaded 在图片显示后执行（都可为 null）。
     */
    public void DisplayImage(int type, final String localPath, final String url, final ImageView imageView,
                             final View progressView, int defaultRes, final int errorRes, final boolean saveLocal,
                             final Runnable onLoaded) {
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(defaultRes);
        // The tag records which url this view is waiting for. `show` compares against it after the
        // download finishes.
        imageView.setTag(url);
        if (!TextUtils.isEmpty(localPath) && new File(localPath).isFile()) {
            // A cache hit is decoded right away on the caller's thread. A file that fails to
            // decode gives null, and the error image is shown.
            show(imageView, url, BitmapFactory.decodeFile(localPath), errorRes, onLoaded);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                // When saving, the download goes to `localPath`. Otherwise it goes to a cache-dir
                // file made unique with `System.nanoTime`.
                File target = !TextUtils.isEmpty(localPath) && saveLocal ? new File(localPath)
                        : new File(imageView.getContext().getCacheDir(), "xn_img_" + System.nanoTime());
                File file = NHttpUitls.getInstance().doGetFile(url, target);
                final Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
                if (file != null && !saveLocal) {
                    // Temporary downloads are deleted after decoding, because the bitmap is
                    // already in memory.
                    file.delete();
                }
                // View changes must happen on the main thread, so the result is posted there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                        show(imageView, url, bitmap, errorRes, onLoaded);
                    }
                });
            }
        });
    }

    /**
     * 显示本地资源（加载动画等）；资源是帧动画时开始播放
     */
    public void DisplayImage(int type, String dir, int res, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(res);
        Drawable drawable = imageView.getDrawable();
        // Only frame animations are started. Other drawables are simply shown.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    private void show(ImageView imageView, String url, Bitmap bitmap, int errorRes, Runnable onLoaded) {
        // 视图已被复用给别的图片时不再改它
        if (!TextUtils.equals(String.valueOf(imageView.getTag()), String.valueOf(url))) {
            return;
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(errorRes);
        }
        // `onLoaded` runs on success and after the error image alike.
        if (onLoaded != null) {
            onLoaded.run();
        }
    }
}
