package com.qk.butterfly.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The device's own camera and picture picker, as apps of their own (not the app's): the camera
 * takes ACTION_IMAGE_CAPTURE and ACTION_VIDEO_CAPTURE, and on its shutter writes a plain picture
 * (a JPEG of a simple scene, another colour each shot) or a short video file (an MP4 box with
 * empty media) to the output that the intent names (EXTRA_OUTPUT); with none, a photo comes back
 * as a small bitmap in the "data" extra and a video as a new file in DCIM/Camera whose uri is the
 * result's data, as camera apps answer. The picker takes ACTION_GET_CONTENT for pictures and lists
 * the media store's pictures by name; a tap returns that picture's uri. Back in either cancels.
 */
public final class DeviceApps {

    /** Each shot the camera took, in order. */
    public static int shots;

    private DeviceApps() {
    }

    /** Puts the camera and the picker on the device. */
    static void install(Application app) {
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addAction(MediaStore.ACTION_VIDEO_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        add(app, new ComponentName("com.android.camera", Camera.class.getName()), capture);
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pick.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        add(app, new ComponentName("com.android.documentsui", Picker.class.getName()), pick);
    }

    static void add(Application app, ComponentName screen, IntentFilter filter) {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
    }

    /** A screen of the device's apps: the back key cancels. */
    abstract static class Screen extends Activity {
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            }
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
    }

    /** The camera's screen: a preview label and the shutter. */
    public static class Camera extends Screen {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            boolean video = MediaStore.ACTION_VIDEO_CAPTURE.equals(getIntent().getAction());
            LinearLayout screen = new LinearLayout(this);
            screen.setOrientation(LinearLayout.VERTICAL);
            screen.setBackgroundColor(Color.BLACK);
            TextView preview = new TextView(this);
            preview.setText(video ? "相机 · 录像" : "相机 · 拍照");
            preview.setTextColor(Color.WHITE);
            preview.setPadding(40, 40, 40, 400);
            screen.addView(preview);
            TextView shutter = new TextView(this);
            shutter.setText("快门");
            shutter.setTextSize(22);
            shutter.setBackgroundColor(Color.RED);
            shutter.setTextColor(Color.WHITE);
            shutter.setPadding(60, 30, 60, 30);
            shutter.setOnClickListener(v -> shoot(video));
            screen.addView(shutter);
            setContentView(screen);
        }

        private void shoot(boolean video) {
            shots++;
            Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Intent result = new Intent();
            try {
                if (video && output == null) {
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                    dir.mkdirs();
                    output = Uri.fromFile(new File(dir, "VID_" + shots + ".mp4"));
                    result.setData(output);
                }
                Bitmap picture = video ? null : picture();
                if (!video && output == null) {
                    result.putExtra("data", Bitmap.createScaledBitmap(picture, 160, 120, true));
                } else {
                    try (OutputStream out = output.getScheme().equals("file")
                            ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
                        if (video) {
                            out.write(mp4());
                        } else {
                            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        }
                    }
                }
                System.out.println("camera: shot " + shots + (video ? " (video) " : " (photo) ") + (output == null ? "as data" : output));
                setResult(RESULT_OK, result);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            finish();
        }

        private static Bitmap picture() {
            Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new LinearGradient(0, 0, 640, 480, Color.HSVToColor(new float[]{shots * 67 % 360, 0.5f, 0.9f}),
                    Color.WHITE, Shader.TileMode.CLAMP));
            canvas.drawPaint(paint);
            paint.setShader(null);
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(120, 300, 520, 440, paint);
            canvas.drawCircle(480, 120, 60, paint);
            return bmp;
        }

        /** A short MP4: its file-type box and a media box of one second's empty data. */
        private static byte[] mp4() {
            byte[] file = new byte[24 + 8 + 4000];
            byte[] head = "\0\0\0\u0018ftypisom\0\0\u0002\0isommp41".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            System.arraycopy(head, 0, file, 0, head.length);
            int size = 8 + 4000;
            byte[] mdat = {(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size, 'm', 'd', 'a', 't'};
            System.arraycopy(mdat, 0, file, 24, 8);
            return file;
        }
    }

    /** The picture picker: the media store's pictures by name; a tap picks one. */
    public static class Picker extends Screen {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout list = new LinearLayout(this);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(Color.WHITE);
            try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    File file = new File(c.getString(0));
                    TextView row = new TextView(this);
                    row.setText(file.getName());
                    row.setTextSize(18);
                    row.setPadding(40, 30, 40, 30);
                    row.setOnClickListener(v -> {
                        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                        finish();
                    });
                    list.addView(row);
                }
            }
            setContentView(list);
        }
    }
}
