/*
 * Static helpers for images in an Android app: loading into Fresco drawee views with resizing and
 * rounding, decoding, scaling and compressing bitmaps, saving them to app-private, external and
 * gallery storage, and drawing QR codes with an optional centered logo. Every loader that targets
 * a SimpleDraweeView funnels through loadImage, which builds the request and controller; the shape
 * variants change the view's hierarchy only when loadImage accepted the URI. initFresco must run
 * before any Fresco-based method is used. compressImageFile chains computeTargetSize,
 * calculateInSampleSize and readExifRotation, and the fetch methods pass downloads through
 * limitBitmapSize or scaleBitmap. Several methods read resources through MyApplication.appContext,
 * so that static must be set before they run.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.qk.butterfly.MyApplication;
import com.qk.butterfly.R;
import com.qk.butterfly.image.ImageBrowseActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * 图片处理工具类
 */
public class ImageUtils {
    /**
     * Tag passed to Logger.log by the private-file methods, taken from the class's simple name.
     */
    private static final String logTag = ImageUtils.class.getSimpleName();

    /**
     * 初始化Fresco
     */
    public static void initFresco(Context context) {
        // Builds the global pipeline config; must run once, before any other method here touches
        // Fresco, because the drawee builders and the image pipeline come from this
        // initialization. Downsampling lets ResizeOptions decode large images at a reduced size
        // rather than only resizing after a full decode, and progressive JPEGs render in passes.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(context, config);
    }

    /**
     * 加载图片,宽高均大于0时按指定尺寸缩放
     */
    public static boolean loadImage(SimpleDraweeView simpleDraweeView, String imageUri, int width, int height) {
        // Returns true only when a request was attached, not when the image has arrived; the shape
        // helpers rely on this to skip hierarchy changes for a null view or an empty URI.
        if (simpleDraweeView == null) {
            return false;
        }
        if (TextUtils.isEmpty(imageUri)) {
            // An empty URI detaches the controller so the view stops showing the previous
            // request's image.
            simpleDraweeView.setController(null);
            return false;
        }
        Uri uri = Uri.parse(imageUri);
        // Resizing applies only when both sizes are positive, so 0 or a negative in either
        // dimension loads at full size. FULL_FETCH lets the request go past the caches to the
        // URI's source.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setLocalThumbnailPreviewsEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(true)
                .setResizeOptions(width > 0 && height > 0 ? new ResizeOptions(width, height) : null)
                .build();

        // Passing the old controller lets Fresco reuse it instead of allocating a new one on every
        // bind; animated formats start on their own.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .setAutoPlayAnimations(true)
                .build();
        simpleDraweeView.setController(controller);
        return true;
    }

    /**
     * Loads at natural size, leaving the hierarchy's rounding as it is.
     */
    public static boolean loadImage(SimpleDraweeView simpleDraweeView, String imageUri) {
        return loadImage(simpleDraweeView, imageUri, 0, 0);
    }

    /**
     * 加载圆形图片
     */
    public static void loadResizedImage(SimpleDraweeView simpleDraweeView, String imageUri, int width, int height, int borderWidth, int borderColor) {
        // Applies circular rounding to whatever loadImage started; when the view has no hierarchy,
        // a default one is built from the application context's resources so the rounding has
        // somewhere to go. A border in borderColor is drawn only for a positive width.
        if (loadImage(simpleDraweeView, imageUri, width, height)) {
            GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
            if (hierarchy == null) {
                hierarchy = new GenericDraweeHierarchyBuilder(MyApplication.appContext.getResources())
                        .build();
                simpleDraweeView.setHierarchy(hierarchy);
            }
            RoundingParams roundingParams = RoundingParams.asCircle();
            if (borderWidth > 0) {
                roundingParams.setBorder(borderColor, borderWidth);
            }
            hierarchy.setRoundingParams(roundingParams);
        }
    }

    /**
     * 加载圆形图片,不限制尺寸
     */
    public static void loadPlainImage(SimpleDraweeView simpleDraweeView, String imageUri) {
        // Circular image at full size with no border; zero width and height disable resizing in
        // loadImage.
        loadResizedImage(simpleDraweeView, imageUri, 0, 0, 0, 0);
    }

    /**
     * Rounds chosen corners after a successful load. fromCornersRadii takes radii in the order
     * top-left, top-right, bottom-right, bottom-left, so code 3 sets top-left and bottom-left.
     * Example: quadrants 2 with radius 10 gives (0, 0, 10, 10), rounding only the bottom edge.
     */
    public static void loadRoundedImage(SimpleDraweeView simpleDraweeView, String imageUrl, int width, int height, int cornerRadius, int quadrants, int borderWidth, int borderColor) {
        if (loadImage(simpleDraweeView, imageUrl, width, height)) {
            GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
            if (hierarchy == null) {
                hierarchy = new GenericDraweeHierarchyBuilder(MyApplication.appContext.getResources())
                        .build();
                simpleDraweeView.setHierarchy(hierarchy);
            }
            RoundingParams roundingParams;
            // 1:上方两角 2:下方两角 3:左侧两角 4:右侧两角 其他:四角
            switch (quadrants) {
                case 1:
                    roundingParams = RoundingParams.fromCornersRadii(cornerRadius, cornerRadius, 0, 0);
                    break;
                case 2:
                    roundingParams = RoundingParams.fromCornersRadii(0, 0, cornerRadius, cornerRadius);
                    break;
                case 3:
                    roundingParams = RoundingParams.fromCornersRadii(cornerRadius, 0, 0, cornerRadius);
                    break;
                case 4:
                    roundingParams = RoundingParams.fromCornersRadii(0, cornerRadius, cornerRadius, 0);
                    break;
                default:
                    roundingParams = RoundingParams.fromCornersRadius(cornerRadius);
                    break;
            }
            if (borderWidth > 0) {
                roundingParams.setBorder(borderColor, borderWidth);
            }
            hierarchy.setRoundingParams(roundingParams);
        }

    }

    public static void loadRoundedImageWithRadius(SimpleDraweeView simpleDraweeView, String imageUri, int width, int height, int cornerRadius) {
        // Quadrant code 0 falls to the default branch, rounding all four corners with no border.
        loadRoundedImage(simpleDraweeView, imageUri, width, height, cornerRadius, 0, 0, 0);
    }

    /**
     * 加载头像
     */
    private static void loadAvatar(SimpleDraweeView simpleDraweeView, String avatar, int defaultRes, int shape, int rounded, int rectFunc, int width, int borderColor) {
        // Avatars are always requested at 360 by 360. defaultRes -1 selects the built-in round
        // head placeholder, a positive id uses that drawable, and 0 or any other negative leaves
        // the hierarchy's placeholder as it was.
        if (loadImage(simpleDraweeView, avatar, 360, 360)) {
            GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
            if (hierarchy == null) {
                hierarchy = new GenericDraweeHierarchyBuilder(MyApplication.appContext.getResources())
                        .build();
                simpleDraweeView.setHierarchy(hierarchy);
            }
            if (defaultRes == -1) {
                hierarchy.setPlaceholderImage(ResourcesCompat.getDrawable(simpleDraweeView.getResources(), R.drawable.ic_head_round, null), ScalingUtils.ScaleType.CENTER_CROP);
            } else if (defaultRes > 0) {
                hierarchy.setPlaceholderImage(ResourcesCompat.getDrawable(simpleDraweeView.getResources(), defaultRes, null), ScalingUtils.ScaleType.CENTER_CROP);
            }
            // Center-crop on both placeholder and image keeps non-square avatars filling the view.
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            RoundingParams roundingParams;
            // shape 0 is a circle, 1 uses rectFunc with the same corner codes as loadRoundedImage,
            // and any other value gives square corners, which still lets a border be drawn. The
            // width parameter is the border width.
            if (shape == 0) {
                roundingParams = RoundingParams.asCircle();
            } else if (shape == 1) {
                switch (rectFunc) {
                    case 1:
                        roundingParams = RoundingParams.fromCornersRadii(rounded, rounded, 0, 0);
                        break;
                    case 2:
                        roundingParams = RoundingParams.fromCornersRadii(0, 0, rounded, rounded);
                        break;
                    case 3:
                        roundingParams = RoundingParams.fromCornersRadii(rounded, 0, 0, rounded);
                        break;
                    case 4:
                        roundingParams = RoundingParams.fromCornersRadii(0, rounded, rounded, 0);
                        break;
                    default:
                        roundingParams = RoundingParams.fromCornersRadius(rounded);
                        break;
                }
            } else {
                roundingParams = RoundingParams.fromCornersRadius(0);
            }
            if (width > 0) {
                roundingParams.setBorder(borderColor, width);
            }
            hierarchy.setRoundingParams(roundingParams);
        }

    }

    public static void loadDefaultAvatar(SimpleDraweeView simpleDraweeView, String imageUri) {
        // Circle with the round head placeholder and no border.
        loadAvatar(simpleDraweeView, imageUri, -1,
                0, 0, 0, 0, 0);
    }

    public static void loadRoundedAvatar(SimpleDraweeView simpleDraweeView, String imageUri, int rounded) {
        // All four corners rounded by rounded pixels, since rectFunc 0 hits the default branch.
        loadAvatar(simpleDraweeView, imageUri, -1,
                1, rounded, 0, 0, 0);
    }

    public static void loadAvatarWithPlaceholder(SimpleDraweeView simpleDraweeView, String imageUri, int rounded) {
        loadAvatar(simpleDraweeView, imageUri, R.drawable.ic_loading_nothing,
                1, rounded, 0, 0, 0);
    }

    public static void loadBanner(SimpleDraweeView simpleDraweeView, String imageUri) {
        // Banners are downsized to fit 720 by 300 and get 5 dp corners converted to pixels.
        loadRoundedImageWithRadius(simpleDraweeView, imageUri, 720, 300, ScreenUtil.dpToPx(5));
    }

    public static void loadWithDefaultRadius(SimpleDraweeView simpleDraweeView, String imageUri) {
        loadRoundedImageWithRadius(simpleDraweeView, imageUri, 0, 0, ScreenUtil.dpToPx(5));
    }


    /**
     * 生成res资源协议uri
     */
    private static String buildResUri(SimpleDraweeView simpleDraweeView, int drawableId) {
        return "res://" + simpleDraweeView.getContext().getPackageName() + "/" + drawableId;
    }

    public static void loadResource(SimpleDraweeView simpleDraweeView, int drawableId) {
        // Resource images load at natural size and keep whatever rounding the hierarchy already
        // has.
        loadImage(simpleDraweeView, buildResUri(simpleDraweeView, drawableId), 0, 0);
    }

    /**
     * 生成本地文件file协议uri
     */
    private static String buildFileUri(String path) {
        return "file://" + path;
    }

    public static void loadFile(SimpleDraweeView simpleDraweeView, String picPath, int width, int height) {
        loadImage(simpleDraweeView, buildFileUri(picPath), width, height);
    }

    /**
     * 回收Bitmap
     */
    public static void recycleImage(ImageView imageView) {
        // A null view is ignored.
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // Only a BitmapDrawable's bitmap is recycled; other drawables are just detached. The
        // bitmap is recycled in place, so any other holder of the same Bitmap can no longer draw
        // it.
        if (drawable != null && (drawable instanceof BitmapDrawable)) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // The view is cleared after recycling so it never tries to draw the recycled bitmap.
        imageView.setImageBitmap(null);
    }

    /**
     * 获取路径下文件
     */
    public static File getPrivateFile(Context context, String picName) {
        // Only builds the path under the app's files directory; it does not check whether the file
        // exists.
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            return new File(filesDir, picName);
        }
        return null;
    }

    /**
     * 将Bitmap保存到私有路径下
     */
    public static File savePrivateBitmap(Context context, String strFileName, Bitmap bmp) {
        // Returns null when encoding throws and also when the files directory is unavailable;
        // otherwise the written file. PNG is lossless, so the quality value 80 has no effect on
        // the output.
        File file = null;
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            file = new File(filesDir, strFileName);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                bmp.compress(Bitmap.CompressFormat.PNG, 80, bos);
                bos.flush();
                bos.close();
                Logger.log(logTag, "savePic:" + strFileName);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return file;
    }

    /**
     * 将Bitmap保存到相册
     */
    public static boolean saveToGallery(Context context, Bitmap bmp) {
        // Writes into a vgmap folder at the external storage root, named by the current
        // milliseconds. A failed mkdir surfaces as the FileNotFoundException below and returns
        // false.
        File appDir = new File(Environment.getExternalStorageDirectory(), "vgmap");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Registering with MediaStore is best effort: a failure is only printed, and the method
        // still returns true once the file itself was written.
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The scan broadcast asks the media scanner to index the new file so gallery apps can list
        // it.
        Intent intentBroadcast = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file));
        context.sendBroadcast(intentBroadcast);
        return true;
    }

    /**
     * 设置图片,按需播放动画
     */
    public static void setImageResourceAnimated(ImageView imageView, int resourceId, boolean stopStop) {
        // When stopStop is true the current drawable must be an AnimationDrawable; otherwise the
        // cast throws, is caught and printed, and the image stays set but static.
        try {
            imageView.setImageResource(resourceId);
            if (stopStop) {
                AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                animationDrawable.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setAndStartAnimation(ImageView imageView, int resourceId) {
        // Sets the resource and starts it as a frame animation.
        setImageResourceAnimated(imageView, resourceId, true);
    }

    /**
     * 安全设置图片(替换imageView.setImageResource)
     */
    public static void setImageResourceSafely(ImageView imageView, int resourceId) {
        try {
            // Drawee views are routed through loadResource so Fresco loads the resource into them.
            if (imageView instanceof SimpleDraweeView) {
                loadResource((SimpleDraweeView) imageView, resourceId);
                return;
            }

            // Ids of 0 or below clear the image instead of attempting a decode.
            if (resourceId <= 0) {
                imageView.setImageDrawable(null);
                return;
            }
            // From API 21 the resource is decoded at full size through the app context. Older
            // versions decode the raw stream with inPurgeable and inInputShareable, which let
            // those platforms reclaim the pixel memory. Only Exception subclasses are caught and
            // printed.
            if (Build.VERSION.SDK_INT >= 21) {
                Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.appContext.getResources(), resourceId, null);
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setAdjustViewBounds(true);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inInputShareable = true;
                Bitmap bitmap;
                try (InputStream is = MyApplication.appContext.getResources().openRawResource(resourceId)) {
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                }
                imageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安全设置背景图片
     */
    public static void setBackgroundResourceSafely(View view, int resourceId) {
        try {
            // Same rule as setImageResourceSafely: ids of 0 or below clear the background.
            if (resourceId <= 0) {
                view.setBackground(null);
                return;
            }
            // API 21 and up use the framework loader, which also handles non-bitmap drawables; the
            // older path decodes the raw resource as a bitmap with purgeable options and wraps it
            // in a BitmapDrawable.
            if (Build.VERSION.SDK_INT >= 21) {
                view.setBackgroundResource(resourceId);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inInputShareable = true;
                Bitmap bitmap;
                try (InputStream is = MyApplication.appContext.getResources().openRawResource(resourceId)) {
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                }
                view.setBackground(new BitmapDrawable(MyApplication.appContext.getResources(), bitmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清理图片
     */
    public static void clearViews(View... views) {
        // Each view is cleared in its own try so one failure does not stop the rest; null entries
        // are skipped, and the outer catch covers a null varargs array.
        try {
            for (View view : views) {
                if (view != null) {
                    try {
                        // ImageViews lose their drawable but keep their background; every other
                        // view loses its background.
                        if (view instanceof ImageView) {
                            ((ImageView) view).setImageDrawable(null);
                        } else {
                            view.setBackground(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearImage(ImageView imageView) {
        // A null view throws inside the try and is only printed.
        try {
            imageView.setImageDrawable(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static Bitmap decodeResourceBitmap(int defaultAvatarRes) {
        // Decodes the resource at full size through the application context's resources.
        return BitmapFactory.decodeResource(MyApplication.appContext.getResources(), defaultAvatarRes, null);
    }

    /**
     * 从私有路径中读取图片
     */
    public static Bitmap loadPrivateBitmap(Context context, String picName) {
        // Returns null when the files directory is unavailable or the file is missing; decodeFile
        // may also return null for data it cannot decode.
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            File file = new File(filesDir, picName);
            if (file.exists()) {
                Logger.log(logTag, "getPic:" + picName);
                return BitmapFactory.decodeFile(file.getPath());
            }
        }
        return null;
    }

    /**
     * 从url中获取bitmap
     */
    public static Bitmap fetchBitmap(String url) {
        // Returns null for an empty URL, a null or zero-size result, or any exception from the
        // download; a valid bitmap is capped to 1280 pixels on its longer side by limitBitmapSize.
        if (TextUtils.isEmpty(url)) {
            Logger.log(logTag, "getBitmap: url is empty");
            return null;
        }
        try {
            Bitmap bitmap = HttpUtil.downloadBitmap(url);
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                return limitBitmapSize(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从url中获取bitmap
     */
    public static Bitmap fetchScaledBitmap(String url, int width, int height) {
        // Same checks as fetchBitmap, but the result is fitted into width by height with
        // scaleBitmap, which scales each axis separately.
        if (TextUtils.isEmpty(url)) {
            Logger.log(logTag, "getBitmap: url is empty");
            return null;
        }
        try {
            Bitmap bitmap = HttpUtil.downloadBitmap(url);
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                return scaleBitmap(bitmap, width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除私有图片
     */
    public static void deletePrivatePic(Context context, String picName) {
        try {
            // Logs after calling delete whether or not the deletion succeeded; a missing file or
            // directory is a no-op.
            File filesDir = context.getFilesDir();
            if (filesDir != null) {
                File file = new File(filesDir, picName);
                if (file.exists()) {
                    file.delete();
                    Logger.log(logTag, "deletPic:" + picName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File saveTempJpeg(String picName, Bitmap bitmap) {
        // Temp JPEGs go under a fixed subfolder of AppRouter's external directory; the tree is
        // created on demand and null is returned if it cannot be. An existing file of the same
        // name is overwritten, and a write failure also returns null.
        String dirPath = AppRouter.getExternalDir().getPath() + "/qkbutterfly/image/temp/";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        File file = new File(dir, picName);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * 把一个bitmap变成圆形
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        // Null input returns null.
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // Crops a square whose side is the shorter dimension. A tall image keeps its top square,
        // rows 0 to width; a wide image keeps the horizontally centered square. Example: 300 by
        // 200 gives clip 50, source rect (50, 0, 250, 200), destination (0, 0, 200, 200) and
        // radius 100. Radius and clip use integer division, so odd sizes drop half a pixel.
        if (width <= height) {
            roundPx = width / 2;
            left = 0;
            top = 0;
            right = width;
            bottom = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = bottom;
            dst_bottom = bottom;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = bottom;
            dst_bottom = bottom;
        }

        // The output is square because width or height was overwritten above to match the shorter
        // side.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // The canvas starts fully transparent; an opaque circle is painted as a mask, then SRC_IN
        // draws the cropped source only where that circle has alpha, leaving the corners
        // transparent. The mask color itself never shows.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }


    /**
     * 根据资源文件大小推荐采样率
     */
    public static int estimateSampleSize(InputStream inputStream) {
        // Guesses a subsample factor from available(): over 2 MiB gives 4, over 1 MiB gives 2, and
        // anything else, a null stream or an IOException gives 1. The result depends on how many
        // bytes the stream reports as readable without blocking, which need not be its full
        // length.
        int size = 1;
        if (inputStream == null) {
            return size;
        }
        int available;
        try {
            available = inputStream.available();
        } catch (IOException e) {
            e.printStackTrace();
            return size;
        }
        if (available > 2 * 1024 * 1024) {
            size = 4;
        } else if (available > 1024 * 1024) {
            size = 2;
        }
        return size;
    }

    /**
     * 根据解码范围计算采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Reads outWidth and outHeight, so options must come from a bounds-only decode. Example: a
        // 4000 by 3000 source with target 1000 by 750 gives both ratios 4; 12,000,000 pixels over
        // 16 is 750,000, within the cap of 1,500,000, so 4 is kept. Otherwise the loop raises the
        // factor one step at a time until the decoded pixel count fits within twice the requested
        // area.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize += 1;
            }
        }
        return inSampleSize;
    }

    /**
     * 获取目标尺寸
     */
    public static int[] computeTargetSize(BitmapFactory.Options options, final int limitSize) {
        // Fits the source inside a limitSize square while keeping its aspect ratio: the longer
        // side becomes limitSize and the other is scaled and truncated. Example: 3000 by 4000 with
        // limit 1000 has ratio 0.75, giving 750 by 1000. Images within the limit keep their size;
        // a square over the limit takes the else branch and becomes limitSize on both sides.
        int[] target = new int[]{0, 0};
        final float sourceWidth = options.outWidth;
        final float sourceHeight = options.outHeight;
        final float ratio = sourceWidth / sourceHeight;

        if (sourceWidth > limitSize || sourceHeight > limitSize) {
            if (sourceWidth > sourceHeight) {
                target[0] = limitSize;
                target[1] = (int) (limitSize / ratio);
            } else {
                target[0] = (int) (limitSize * ratio);
                target[1] = limitSize;
            }
        } else {
            target[0] = (int) sourceWidth;
            target[1] = (int) sourceHeight;
        }
        return target;
    }

    /**
     * Copies byte by byte through 8 KB buffers and returns true only after reaching end of stream.
     * Both streams are closed in finally, including the caller's input stream wrapped by bis; a
     * failure while flushing or closing is printed but does not change the result.
     */
    public static boolean copyStreamToFile(File file, InputStream inputStream) {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        boolean copied = false;
        try {
            bis = new BufferedInputStream(inputStream, 8192);
            bos = new BufferedOutputStream(new FileOutputStream(
                    file), 8192);

            int i;
            while ((i = bis.read()) != -1) {
                bos.write(i);
            }
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }

                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return copied;
    }


    /**
     * 读取对应的exif文件旋转角度
     */
    public static int readExifRotation(String path) {
        // Maps EXIF orientation to a clockwise angle for the three pure rotations; normal,
        // mirrored and transposed orientations, a missing tag and an unreadable file all give 0.
        ExifInterface exifInterface;
        int exOrientation;
        int rotateAngle = 0;
        try {
            exifInterface = new ExifInterface(path);
            exOrientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        switch (exOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotateAngle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotateAngle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotateAngle = 270;
                break;
            default:
        }
        return rotateAngle;
    }

    /**
     * 压缩图片(修改文件本身)
     */
    public static boolean compressImageFile(File imageFile, int quality) {
        // Rewrites the file in place as JPEG at the given quality, fitted within 1000 pixels on
        // its longer side and turned upright per EXIF. Returns false for a null or missing file,
        // an undecodable image or an output that cannot be opened.
        if (imageFile == null || !imageFile.exists()) {
            return false;
        }
        FileOutputStream fos = null;
        Bitmap bitmap = null;
        Bitmap newBitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first decode reads only dimensions, so the sample size is chosen before any
            // pixels are allocated.
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 1;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
            // Example: 4000 by 3000 gives target 1000 by 750 and sample size 4, so the real decode
            // yields 1000 by 750.
            int[] targetSize = computeTargetSize(opts, 1000);
            opts.inSampleSize = calculateInSampleSize(opts, targetSize[0], targetSize[1]);
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);

            if (bitmap != null) {
                // After the full decode, outWidth and outHeight hold the subsampled size, so the
                // scale below closes the gap between that size and the exact target; in the
                // example both factors are 1.0.
                int bitmapWidth = opts.outWidth;
                int bitmapHeight = opts.outHeight;

                //压缩bitmap
                float scaleWidth = (float) targetSize[0] / bitmapWidth;
                float scaleHeight = (float) targetSize[1] / bitmapHeight;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);

                // Rotation goes into the pixels because the re-encoded JPEG carries no orientation
                // tag from the original.
                int degree = ImageUtils.readExifRotation(imageFile.getAbsolutePath());
                if (degree > 0) {
                    matrix.postRotate(degree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                }

                // Builds the scaled and rotated copy from the whole decoded bitmap.
                newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);

                if (newBitmap != null) {
                    try {
                        // false truncates the source file, replacing its contents with the
                        // compressed result.
                        fos = new FileOutputStream(imageFile, false);
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                        return true;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            // Both bitmaps are recycled and the stream flushed and closed on every path, including
            // the early return true.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (newBitmap != null) {
                newBitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 缩放图片
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float w, float h) {
        // Returns the same instance when it already fits both bounds. Otherwise each axis is
        // scaled independently, so aspect ratio is not kept and a side already below its bound can
        // grow: 2000 by 100 into 500 by 500 uses factors 0.25 and 5, giving 500 by 500. Filtering
        // is on.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= w && height <= h) {
            return bitmap;
        }
        // 计算缩放比例
        float scaleWidth = w / width;
        float scaleHeight = h / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }


    /**
     * 限制图片大小
     */
    public static Bitmap limitBitmapSize(Bitmap bitmap) {
        // Scales uniformly so the longer side becomes 1280, returning the input unchanged when
        // both sides are within that. Example: 2560 by 1440 gives factor 0.5 and a 1280 by 720
        // copy.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 限制图片的最大宽高
        final int MAX_SIZE = 1280;
        if (width > MAX_SIZE || height > MAX_SIZE) {
            Matrix matrix = new Matrix();
            width = height = width < height ? height : width;

            float dx = MAX_SIZE * 1f / width;

            matrix.postScale(dx, dx);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    //Uri Path 转换
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        // A null URI returns null, while a null cursor throws IllegalArgumentException. Only a
        // query with exactly one row yields a path, read from the DATA column;
        // getColumnIndexOrThrow throws if the provider has no such column. The cursor is closed on
        // every path after the query.
        if (contentUri == null) {
            return null;
        }

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(contentUri, null, null, null, null);
        if (cursor == null)
            throw new IllegalArgumentException("Query on " + contentUri + " returns null result.");
        try {
            if ((cursor.getCount() != 1) || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
        } finally {
            cursor.close();
        }
    }


    /**
     * 将图片写入相册
     *
     * @param context 上下文
     * @param bmp     图片
     *
     * @return 图片的文件路径
     */
    public static String insertBitmapToMediaStore(final Context context, Bitmap bmp) {
        // Names the entry IMG_ plus the current local date and time; a fixed locale keeps the name
        // from depending on the device's language setting.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);

        //生成图片名
        String name = "IMG_" + dateFormat.format(new Date()) + ".jpg";

        //将图片插入到系统图库
        ContentResolver contentResolver = context.getContentResolver();
        String path;
        try {
            // insertImage returns the new entry's content URI as a string; any exception during
            // the insert, the path lookup or the scanner connection makes the method return null.
            String id = MediaStore.Images.Media.insertImage(contentResolver, bmp, name, "");
            //查询刚插入的图片
            Uri uri = Uri.parse(id);
            path = getRealPathFromUri(context, uri);

            // The callbacks use a one-element holder because the anonymous client is created in
            // the same expression as the connection and cannot refer to it otherwise. The scan is
            // asynchronous, and the path is returned before it finishes.
            final MediaScannerConnection[] connection = new MediaScannerConnection[1];
            connection[0] = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                    // Once connected, the scanner is asked to index the resolved path as JPEG; the
                    // connection is dropped when that scan completes.
                    connection[0].scanFile(path, "image/jpeg");
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    connection[0].disconnect();
                }
            });
            connection[0].connect();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return path;
    }


    /**
     * 从缓存获取图片，并保存到图库
     *
     * @param context 上下文
     * @param uri     图片Uri
     */
    public static void saveImageFromUri(final Context context, Uri uri) {
        // Looks the URI up only in Fresco's in-memory bitmap cache, without disk or network, and
        // shows a toast with the saved path, or a not-found message when the callback gets a null
        // bitmap.
        Logger.log(logTag, "saveToAlbum : " + uri.getPath());
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchImageFromBitmapCache(request, null);
        try {
            // CallerThreadExecutor runs the callback on whichever thread delivers the result, so
            // the gallery insert and toast happen there.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                     @Override
                                     public void onNewResultImpl(Bitmap bitmap) {
                                         if (bitmap != null) {
                                             String path = insertBitmapToMediaStore(context, bitmap);
                                             if (!TextUtils.isEmpty(path)) {
                                                 ToastUtils2.show2("图片已保存至" + path);
                                             }
                                         } else {
                                             ToastUtils2.show2("原图不存在");
                                         }
                                     }

                                     @Override
                                     public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                                     }

                                 },
                    CallerThreadExecutor.getInstance());
        } finally {
            try {
                // Closing the data source and any result reference it holds releases the cached
                // image once subscription returns.
                dataSource.close();
                CloseableReference.closeSafely(dataSource.getResult());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动图片浏览器
     */
    public static void openImageBrowser(Context context, int index, String[] imageUrls) {
        // The browser receives the URL array under urls and the starting index under position. No
        // FLAG_ACTIVITY_NEW_TASK is added, so the context is expected to be an Activity.
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        intent.putExtra("urls", imageUrls);
        intent.putExtra("position", index);
        context.startActivity(intent);
    }


    public static Bitmap createQrCode(String qrContent, int qrCodeWidth, int qrCodeHeight, Bitmap logoBitmap) {
        if (TextUtils.isEmpty(qrContent)) {
            return null;
        }

        Bitmap scaledBitmap = null;
        // Without a logo, width and height stay 0, making the logo region empty so every pixel
        // comes from the QR matrix.
        int hitX = qrCodeWidth / 2;
        int hitY = qrCodeHeight / 2;
        int width = 0;
        int height = 0;
        if (logoBitmap != null) {
            Matrix matrix = new Matrix();
            // The logo is scaled uniformly to at most one fifth of each QR dimension. Example: a
            // 500 by 500 code with a 200 by 100 logo gives factors 0.5 and 1.0, so 0.5 is used,
            // producing a 100 by 50 logo placed at (200, 225).
            float scaleWidth = (qrCodeWidth * 1.0f / 5) / logoBitmap.getWidth();
            float scaleHeight = (qrCodeHeight * 1.0f / 5) / logoBitmap.getHeight();
            float scale = Math.min(scaleWidth, scaleHeight);
            matrix.postScale(scale, scale);
            scaledBitmap = Bitmap.createBitmap(logoBitmap, 0, 0, logoBitmap.getWidth(), logoBitmap.getHeight(), matrix, true);
        }

        if (scaledBitmap != null) {
            width = scaledBitmap.getWidth();
            height = scaledBitmap.getHeight();
            hitX = (qrCodeWidth - width) / 2;
            hitY = (qrCodeHeight - height) / 2;
        }

        // UTF-8 lets non-ASCII content encode, level H is the highest error correction so the code
        // stays readable with its center covered by the logo, and margin 0 removes the quiet zone.
        // An encoding failure returns null.
        Map<EncodeHintType, Object> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 0);

        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(qrContent, BarcodeFormat.QR_CODE, qrCodeWidth, qrCodeHeight, hints);
        } catch (WriterException e) {
            return null;
        }

        int[] pixels = new int[qrCodeWidth * qrCodeHeight];

        for (int y = 0; y < qrCodeHeight; y++) {
            for (int x = 0; x < qrCodeWidth; x++) {
                if (x >= hitX && x < hitX + width
                        && y >= hitY && y < hitY + height) {
                    // Inside the logo rectangle, only pixels whose ARGB value is exactly 0 fall
                    // back to the QR module; any other logo pixel, including partly transparent
                    // ones, is copied as is.
                    int pixel = scaledBitmap.getPixel(x - hitX, y - hitY);
                    // logo透明处显示二维码本身
                    if (pixel == 0) {
                        if (matrix.get(x, y)) {
                            pixel = 0xff000000;
                        } else {
                            pixel = 0xffffffff;
                        }
                    }
                    pixels[y * qrCodeWidth + x] = pixel;
                } else {
                    // Set modules become opaque black, unset ones opaque white.
                    if (matrix.get(x, y)) {
                        pixels[y * qrCodeWidth + x] = 0xff000000;
                    } else {
                        pixels[y * qrCodeWidth + x] = 0xffffffff;
                    }
                }
            }
        }

        // pixels is row-major with stride qrCodeWidth, matching the setPixels call.
        Bitmap bitmap = Bitmap.createBitmap(qrCodeWidth, qrCodeHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, qrCodeWidth, 0, 0, qrCodeWidth, qrCodeHeight);
        return bitmap;
    }
}
