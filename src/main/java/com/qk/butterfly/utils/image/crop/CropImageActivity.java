/*
 * Lets the user crop a region from an image and returns it, writing it to a caller-given URI or,
 * when none is given, just closing. onCreate reads options from intent extras and takes the source
 * bitmap from the "data" extra, or decodes it from the intent URI with EXIF rotation applied. It
 * then calls startCrop, which shows the image and places a centred crop box through a background
 * task that waits on the main thread. The save button crops with cropAndSave, optionally scaling
 * with resizeAndCrop, and saveBitmap writes the result on a background task behind a progress
 * dialog that ProgressTask ties to the activity lifecycle.
 */
package com.qk.butterfly.utils.image.crop;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qk.butterfly.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import unnamed.CropOverlay;
import unnamed.ImageUtils;
import unnamed.TaskRunner;

/**
 * The activity can crop specific region of interest from an image.
 */
public class CropImageActivity extends MonitoredActivity {

    /**
     * Set by cropAndSave so that a second tap on save while a save is running does nothing; it is
     * not reset, because saving ends by finishing the activity.
     */
    boolean saving;

    /**
     * Aspect ratio for the crop box: both nonzero locks the ratio, while either being zero leaves
     * the box free and square to start.
     */
    private int aspectX;
    private int aspectY;

    /**
     * Created with the activity, so posted runnables run on the main thread, where the view
     * updates from background tasks are made.
     */
    private final Handler handler = new Handler();

    // These are various options can be specified in the intent.
    private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * When set, the cropped image is compressed into this URI and RESULT_OK is returned; when
     * null, nothing is written.
     */
    private Uri saveUri = null;
    private boolean setWallpaper = false;
    private boolean circleCrop = false;
    /**
     * Requested output size; zero in either dimension means the crop keeps its own pixel size.
     */
    private int outputX;
    private int outputY;
    /**
     * With a fixed output size, true scales the crop to fit through resizeAndCrop, and false
     * copies a centred window of it at 1:1.
     */
    private boolean scale;
    private boolean scaleUpIfNeeded = true;
    private CropImageView cropView;
    private CropOverlay highlightView;
    private Bitmap sourceBitmap;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_image_crop);

        cropView = (CropImageView) findViewById(R.id.image);
        cropView.activity = this;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Any non-null circleCrop string turns on a round crop and defaults the ratio to 1:1,
            // which the aspectX and aspectY extras read below can still override.
            if (extras.getString("circleCrop") != null) {
                circleCrop = true;
                aspectX = 1;
                aspectY = 1;
            }

            saveUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (saveUri != null) {
                String outputFormatString = extras.getString("outputFormat");
                if (outputFormatString != null) {
                    // The string must name a Bitmap.CompressFormat constant, such as PNG; for any
                    // other text valueOf throws.
                    outputFormat = Bitmap.CompressFormat.valueOf(outputFormatString);
                }
            } else {
                setWallpaper = extras.getBoolean("setWallpaper");
            }

            // A bitmap passed directly under data takes priority; the URI is read only when this
            // is absent.
            sourceBitmap = extras.getParcelable("data");

            aspectX = extras.getInt("aspectX", aspectX);
            aspectY = extras.getInt("aspectY", aspectY);
            outputX = extras.getInt("outputX");
            outputY = extras.getInt("outputY");
            scale = extras.getBoolean("scale", true);
            scaleUpIfNeeded = extras.getBoolean("scaleUpIfNeeded", true);
        }
        // With no bitmap in the extras, it is decoded from the intent's data URI, and the activity
        // finishes at once if there is no URI or decoding yields null.
        if (sourceBitmap == null) {
            InputStream is = null;
            try {
                Uri mImageUri = intent.getData();
                ContentResolver contentResolver = getContentResolver();
                if (mImageUri == null) {
                    finish();
                    return;
                }
                is = contentResolver.openInputStream(mImageUri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // An inSampleSize of n decodes about 1/n of the width and height, which keeps
                // large images small in memory.
                options.inSampleSize = ImageUtils.estimateSampleSize(is);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                if (bitmap == null) {
                    finish();
                    return;
                }
                // The URI path is the fallback for the EXIF lookup; when the provider has a media
                // DATA column, the content URI is resolved through it to a real file path.
                String path = mImageUri.getPath();
                try {
                    Cursor actualimagecursor = managedQuery(mImageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (null != actualimagecursor && actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
                        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        actualimagecursor.moveToFirst();
                        String img_path = actualimagecursor.getString(actual_image_column_index);
                        path = new File(img_path).getAbsolutePath();
                        if (actualimagecursor != null && !actualimagecursor.isClosed()) {
                            actualimagecursor.close();
                        }
                    }
                } catch (Exception e) {
                    path = mImageUri.getPath();
                }
                // The EXIF orientation becomes a rotation in degrees, and the bitmap is redrawn
                // rotated so it displays upright, with filtering on for smooth edges.
                int rotate = getExifRotation(path);
                Matrix m = new Matrix();
                m.setRotate(rotate);
                sourceBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Null here means the extras held no bitmap and loading failed, so the caller sees
        // RESULT_CANCELED.
        if (sourceBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Make UI fullscreen.
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        findViewById(R.id.discard).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelCrop();
                    }
                });
        findViewById(R.id.save).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cropAndSave();
                    }
                });

        // The crop UI starts only after the source bitmap has been confirmed.
        startCrop();
    }

    @Override
    public void onBackPressed() {
        cancelCrop();
    }

    /**
     * Back and the discard button both end here, so the caller gets RESULT_CANCELED when the user
     * leaves without saving.
     */
    private void cancelCrop() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Places the crop overlay once the image view has its matrix; it runs on the startCrop
     * background task, captures the matrix there and posts the overlay setup to the main thread.
     */
    Runnable cropSetupTask = new Runnable() {
        float scaleFactor;
        Matrix originMatrix;

        {
            scaleFactor = 1f;
        }

        // Builds a centred crop box from the shorter side, shrunk on one axis to the aspect ratio.
        // For a 400x300 image at 16:9 the box starts at 300x300, its height becomes 300*9/16 = 168
        // by integer division, and it is placed at x = 50, y = 66.
        private void setupHighlight() {
            CropOverlay hv = new CropOverlay(cropView);

            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);

            int cropWidth = Math.min(width, height);
            int cropHeight = Math.min(width, height);

            if (aspectX != 0 && aspectY != 0) {
                if (aspectX > aspectY) {
                    cropHeight = cropHeight * aspectY / aspectX;
                } else {
                    cropWidth = cropWidth * aspectX / aspectY;
                }
            }

            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            // The final flag locks the ratio only when both aspect values are nonzero.
            hv.setup(originMatrix, imageRect, cropRect, circleCrop, aspectX != 0 && aspectY != 0);

            cropView.addHighlightView(hv);
        }

        public void run() {
            originMatrix = cropView.getImageMatrix();

            scaleFactor = 1f / scaleFactor;
            Runnable runnable = new Runnable() {
                public void run() {
                    setupHighlight();
                    cropView.invalidate();
                    // The overlay is enabled and kept for saving only when it is the view's single
                    // one; with any other count highlightView stays null and save does nothing.
                    if (cropView.highlightViews.size() == 1) {
                        highlightView = cropView.highlightViews.get(0);
                        highlightView.setEnabled(true);
                    }
                }
            };
            handler.post(runnable);
        }
    };

    /**
     * Sets the image, then, on a background task behind a progress dialog, waits for main-thread
     * layout work before placing the crop box.
     */
    private void startCrop() {
        if (isFinishing()) {
            return;
        }
        cropView.setImageBitmap(sourceBitmap, true);
        Runnable r = new Runnable() {
            public void run() {
                // The latch blocks this background thread until the posted main-thread step has
                // set and centred the image, so cropSetupTask reads the image matrix only after
                // that.
                final CountDownLatch latch = new CountDownLatch(1);
                final Bitmap b = sourceBitmap;
                handler.post(new Runnable() {
                    public void run() {
                        // Replaces the shown bitmap and recycles the old one only when the
                        // captured bitmap differs from the current one and is not null.
                        if (b != sourceBitmap && b != null) {
                            if (cropView == null) {
                                cropView = (CropImageView) findViewById(R.id.image);
                            }
                            cropView.setImageBitmap(b, true);
                            if (sourceBitmap != null && !sourceBitmap.isRecycled())
                                sourceBitmap.recycle();
                            sourceBitmap = b;
                        }
                        // A scale of exactly 1 means the view has not zoomed the image, so it is
                        // centred on both axes.
                        if (cropView.getScale() == 1F) {
                            cropView.center(true, true);
                        }
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // An interrupt while waiting is rethrown unchecked; ProgressTask's finally
                    // block still dismisses the dialog.
                    throw new RuntimeException(e);
                }
                cropSetupTask.run();
            }
        };
        showProgressAndRun(CropImageActivity.this, null, "Please wait...", r, handler);
    }

    /**
     * The dialog is indeterminate and not cancellable; the job runs on TaskRunner, and
     * ProgressTask dismisses the dialog when the job ends.
     */
    private static void showProgressAndRun(MonitoredActivity activity, final String title, final String message, final Runnable job, final Handler handler) {
        final ProgressDialog d = ProgressDialog.show(activity, title, message, true, false);
        Runnable j = new ProgressTask(activity, job, d, handler);
        TaskRunner.executeTimed(j);
    }

    /**
     * Runs a job off the main thread while keeping its progress dialog in step with the activity:
     * hidden on stop, shown on start, and dismissed on destroy or after the job finishes.
     */
    static class ProgressTask extends MonitoredActivity.LifecycleListener implements Runnable {
        private final MonitoredActivity activity;
        private final Runnable task;
        private final ProgressDialog dialog;
        private final Handler handler;

        public ProgressTask(MonitoredActivity activity, Runnable task, ProgressDialog d, final Handler handler) {
            this.activity = activity;
            this.dialog = d;
            this.task = task;
            // Registering here means that a destroy during the job dismisses the dialog before the
            // window goes away.
            this.activity.addLifecycleListener(this);
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                // Posted in finally so the dialog is dismissed on the main thread even when the
                // job throws.
                handler.post(dismissRunnable);
            }
        }

        private final Runnable dismissRunnable = new Runnable() {
            public void run() {
                activity.removeLifecycleListener(ProgressTask.this);
                // Skips the dismiss when the dialog no longer has a window.
                if (dialog.getWindow() != null) {
                    dialog.dismiss();
                }
            }
        };

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
            dismissRunnable.run();
            handler.removeCallbacks(dismissRunnable);
        }

        @Override
        public void onActivityStopped(MonitoredActivity activity) {
            dialog.hide();
        }

        @Override
        public void onActivityStarted(MonitoredActivity activity) {
            dialog.show();
        }
    }

    /**
     * Crops the current selection into a new RGB_565 bitmap, recycles the source, shows the result
     * and saves it on a background task. It does nothing before the overlay exists or while a save
     * is in progress.
     */
    private void cropAndSave() {
        if (highlightView == null) {
            return;
        }

        if (saving) {
            return;
        }
        saving = true;
        Bitmap b;
        // A fixed output size without scaling copies a centred window at 1:1. A 300x300 selection
        // into 200x100 gives dx 50 and dy 100, so the source is inset to its middle 200x100. A
        // 100x100 selection into 200x200 gives dx -50, so the destination is inset by 50 and the
        // crop sits centred on an unfilled border.
        if (outputX != 0 && outputY != 0 && !scale) {
            b = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(b);

            Rect srcRect = highlightView.getImageRect();
            // Cleared so that later taps on save return early at the null check.
            highlightView = null;
            Rect dstRect = new Rect(0, 0, outputX, outputY);

            int dx = (srcRect.width() - dstRect.width()) / 2;
            int dy = (srcRect.height() - dstRect.height()) / 2;

            srcRect.inset(Math.max(0, dx), Math.max(0, dy));

            dstRect.inset(Math.max(0, -dx), Math.max(0, -dy));

            canvas.drawBitmap(sourceBitmap, srcRect, dstRect, null);

            cropView.clear();
            sourceBitmap.recycle();
        } else {
            // Otherwise the selection is copied at its own pixel size, then scaled to the output
            // size when one is set and scale is true.
            Rect srcRect = highlightView.getImageRect();
            highlightView = null;

            int dx = srcRect.width();
            int dy = srcRect.height();

            b = Bitmap.createBitmap(dx, dy, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(b);
            Rect dstRect = new Rect(0, 0, dx, dy);
            canvas.drawBitmap(sourceBitmap, srcRect, dstRect, null);

            cropView.clear();
            sourceBitmap.recycle();

            if (outputX != 0 && outputY != 0 && scale) {
                Matrix m = new Matrix();
                b = resizeAndCrop(m, b, outputX, outputY, scaleUpIfNeeded, true);

            }
        }

        final Bitmap bitmap = b;
        cropView.setImageBitmap(b, true);
        cropView.center(true, true);
        cropView.highlightViews.clear();
        // Saving runs off the main thread behind a progress dialog; bitmap is final so the
        // runnable can use it.
        showProgressAndRun(CropImageActivity.this, null, "saving...", new Runnable() {
            public void run() {
                saveBitmap(bitmap);
            }
        }, handler);
    }

    /**
     * Writes at quality 100 in outputFormat and sets RESULT_OK with an intent whose action is the
     * URI string; on an IOException no result is set. Recycling is posted to the main thread after
     * the view is cleared, and the activity finishes either way.
     */
    private void saveBitmap(Bitmap croppedImage) {
        final Bitmap b = croppedImage;
        if (saveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(saveUri);
                if (outputStream != null) {
                    croppedImage.compress(outputFormat, 100, outputStream);
                }
                Bundle extras = new Bundle();
                setResult(RESULT_OK, new Intent(saveUri.toString()).putExtras(extras));
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        handler.post(new Runnable() {
            public void run() {
                cropView.clear();
                b.recycle();
            }
        });
        finish();
    }

    /**
     * Custom variant of 'Bitmap.createScaledBitmap' which maintains aspect ratio.
     *
     * @param m                Matrix used for scaling
     * @param in               The bitmap to scale/crop
     * @param outWidth         Desired output width
     * @param outHeight        Desired output height
     * @param scaleUpIfNeeded  if true, scale up the image if it's too small, if false, center it on a canvas of the output size
     * @param recycleOldBitmap if true, the input bitmap will be recycled
     * @return the scaled and cropped bitmap
     */
    private static Bitmap resizeAndCrop(Matrix m, Bitmap in, int outWidth, int outHeight, boolean scaleUpIfNeeded, boolean recycleOldBitmap) {
        // A positive difference means the input is larger than the output on that axis.
        int width = in.getWidth() - outWidth;
        int height = in.getHeight() - outHeight;

        // When the input is too small and may not grow, it is centred on a blank canvas of the
        // output size. For a 100x50 input into 80x80, width is 20 and height -30, so the source is
        // (10,0)-(90,50) and the destination (0,15)-(80,65).
        if (!scaleUpIfNeeded && (width < 0 || height < 0)) {
            Bitmap b = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);

            int dx1 = Math.max(0, width / 2);
            int dy1 = Math.max(0, height / 2);

            int dx2 = Math.min(outWidth, in.getWidth());
            int dy2 = Math.min(outHeight, in.getHeight());

            Rect srcRect = new Rect(dx1, dy1, dx1 + dx2, dy1 + dy2);
            int dx = (outWidth - srcRect.width()) / 2;
            int dy = (outHeight - srcRect.height()) / 2;

            Rect dstRect = new Rect(dx, dy, outWidth - dx, outHeight - dy);
            canvas.drawBitmap(in, srcRect, dstRect, null);

            if (recycleOldBitmap) {
                in.recycle();
            }

            return b;
        }

        // The scale comes from the height when the input is relatively wider and from the width
        // otherwise, so the scaled image covers the output on both axes. Scales from 0.9 to 1 are
        // skipped and the extra pixels are cropped instead.
        float fromRatio = (float) in.getWidth() / in.getHeight();
        float toRatio = (float) outWidth / outHeight;

        Bitmap out = null;

        if (fromRatio > toRatio) // input bitmap has a wider aspect ratio than
            // the destination, need to create a mask on the x-axis
        {
            float scale = outHeight / (float) in.getHeight();
            if (scale < .9F || scale > 1F) {
                m.setScale(scale, scale);
            } else {
                m = null;
            }
        } else {
            float scale = outWidth / (float) in.getWidth();
            if (scale < .9F || scale > 1F) {
                m.setScale(scale, scale);
            } else {
                m = null;
            }
        }
        if (m != null) {
            // For a 200x100 input into 50x50, the scale is 0.5, giving a 100x50 bitmap.
            out = Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), m, true);
            if (recycleOldBitmap && out != in) {
                in.recycle();
            }
        } else {
            out = in;
        }

        width = out.getWidth() - outWidth;
        height = out.getHeight() - outHeight;

        int dx = Math.max(0, width);
        int dy = Math.max(0, height);

        // Crops from the centre; in the example width is 50 and height 0, so the crop starts at
        // (25,0) and is 50x50.
        Bitmap b = Bitmap.createBitmap(out, dx / 2, dy / 2, outWidth, outHeight);

        if (b != out) {
            // out has a new bitmap, recyle ours, which will no longer be used
            if (recycleOldBitmap || out != in) {
                out.recycle();
            }
        }
        return b;
    }

    @Override
    public void onDestroy() {
        // Releases the view's image and the source bitmap when the activity is destroyed.
        if (cropView != null) {
            cropView.clear();
            cropView = null;
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (highlightView != null) {
            highlightView = null;
        }
        super.onDestroy();
    }

    /**
     * Maps the EXIF orientation tag to degrees; an unreadable file, a missing tag, normal
     * orientation or a mirrored value all give 0.
     */
    public int getExifRotation(String filepath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }
        return 0;
    }
}
