package com.qk.butterfly.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.qk.butterfly.MyApplication;

import stubs.server.BackendServer;
import unnamed.ApiClient;

/**
 * The host's part of a start under Robolectric, standing in for what Android does around the app:
 * it starts the launcher that the manifest's MAIN/LAUNCHER filter names, starts each activity and
 * service the app asks for, moves them through their lifecycles, answers permission requests as a
 * user who allows them, and lets the app's own main looper run in real time. It opens no screen
 * itself. It prints each activity it reaches and each toast, and writes a PNG of each screen (an
 * activity, or a fragment it put on its back stack). It hands each result an activity sets back
 * to the activity that started it for one. The one thing it changes in the app is the backend
 * address: through the app's own switch (ApiClient.debugMode and setBaseUrl) it points the app at
 * the backend stand-in. As the device, it can hold pictures in its gallery (addGalleryPicture),
 * and it runs Fresco without the native code that is built for Android devices only. It opens
 * links as Android does (view), holds other apps that a user installs (install), removes the
 * app's task as the recent screens do (removeTask), has a camera and a picture picker (DeviceApps),
 * and does the web engine's part of loading a WebView's page (loadPages). Its apps may hold an
 * account (holdAccount: QQ, WeChat, Weibo), and its network takes those platforms' open APIs to
 * the backend stand-in (routePlatforms).
 */
public class AppHost {

    /** One step of the main looper; the host sleeps as long, so the app's threads keep pace. */
    private static final long STEP_MS = 50;

    private final Application app = RuntimeEnvironment.getApplication();
    private final File screens;
    /** The back stack: the top is last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Object, Boolean> answered = new IdentityHashMap<>();
    private final Map<Activity, File> shot = new IdentityHashMap<>();
    /** The PNG of each screen an activity showed: itself, or a fragment it put on its back stack. */
    private final Map<Activity, Map<String, File>> pageShots = new IdentityHashMap<>();
    /** Intents started for a result, with their request codes, as the app started them. */
    private final Map<Intent.FilterComparison, Integer> forResult = new HashMap<>();
    /** An activity started for a result: the intent that started it and the activity to answer. */
    private final Map<Activity, Intent> requests = new IdentityHashMap<>();
    private final Map<Activity, Activity> callers = new IdentityHashMap<>();
    private Gallery gallery;
    /** Each activity reached, in order. */
    public final List<String> reached = new ArrayList<>();
    /** Each toast shown, in order. */
    public final List<String> toasts = new ArrayList<>();
    /** Each notification posted, as "title / text", in order. */
    public final List<String> notifications = new ArrayList<>();
    private final Map<Notification, Boolean> posted = new IdentityHashMap<>();
    /** Each intent the app started that no activity on the device takes (an installer, a browser). */
    public final List<Intent> unresolved = new ArrayList<>();
    /** The services running, by class: a start reaches the running one, as on Android. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Each page a WebView loaded: "status title url", or "failed url". */
    public final List<String> pages = new ArrayList<>();
    /** The url each WebView on screen last loaded, once the host has loaded it. */
    private final Map<WebView, String> loaded = new IdentityHashMap<>();
    private int shots;
    private BackendServer backend;
    /** The user left the app with the Home key. */
    private boolean away;

    public AppHost(File screens) {
        this.screens = screens;
        screens.mkdirs();
        // The app's set-up, which its first screen runs once; then the image pipeline again as
        // ImageUtils.initFresco sets it, with Fresco's device-only native code off.
        MyApplication.initSdks(app);
        ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(app)
                .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                .setDownsampleEnabled(true);
        config.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(app, config.build());
        // The device's shared storage (the gallery's and the recordings' place) is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceApps.install(app);
    }

    /** Starts the backend stand-in on free loopback ports and points the app at it. */
    public BackendServer startBackend() throws IOException {
        backend = BackendServer.start();
        ApiClient.debugMode = true;
        ApiClient.setBaseUrl(backend.baseUrl());
        ApiClient.devSiteUrl = backend.baseUrl();
        routePlatforms(backend.baseUrl());
        return backend;
    }

    /**
     * The device's network takes the platforms' open APIs (https to api.weixin.qq.com,
     * api.weibo.com, graph.qq.com) to the backend stand-in, which plays them, as
     * <base><host><path>; other addresses go as they would. The JVM takes one such factory, so the
     * first host sets it and each later one points it at its own backend (a system property).
     */
    private static void routePlatforms(String base) throws IOException {
        if (System.getProperty("host.platforms") == null) {
            URL https = new URL("https://localhost/");
            List<String> hosts = Arrays.asList("api.weixin.qq.com", "api.weibo.com", "graph.qq.com");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected int getDefaultPort() {
                    return 443;
                }

                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return hosts.contains(u.getHost()) ? new URL(System.getProperty("host.platforms") + u.getHost() + u.getFile()).openConnection()
                            : new URL(https, u.toExternalForm()).openConnection();
                }
            });
        }
        System.setProperty("host.platforms", base);
    }

    /**
     * QQ, WeChat or Weibo on the device (com.tencent.mobileqq, com.tencent.mm, com.sina.weibo)
     * signed in to the platform's account id: the device's account of that type, which the
     * platform's stand-in answers for.
     */
    public void holdAccount(String packageName, String id) {
        AccountManager.get(app).addAccountExplicitly(new Account(id, packageName), null, null);
    }

    /** Starts the activity that the manifest names as the launcher. */
    public void launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        main.setClassName(app, found.get(0).activityInfo.name);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main);
    }

    /**
     * A link opened outside the app (a browser, a chat): ACTION_VIEW goes to the activity whose
     * manifest filter takes its scheme.
     */
    public void view(String uri) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The user removes the app's task from the recent screens: each of its activities is
     * destroyed, the one on top first. A launch after it starts the app's screens anew.
     */
    public void removeTask() {
        boolean onTop = true;
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            snapshot(c.get());
            c.get().finish();
            if (onTop) {
                c.pause().stop();
            }
            c.destroy();
            onTop = false;
        }
        requests.clear();
        callers.clear();
        run(500);
    }

    /**
     * Another app on the device (QQ, WeChat, a pay app), so that the package manager finds its
     * package; a link with one of its schemes opens its screen, OtherApp.
     */
    public void install(String packageName, String... schemes) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (schemes.length > 0) {
            ComponentName screen = new ComponentName(packageName, OtherApp.class.getName());
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            for (String scheme : schemes) {
                filter.addDataScheme(scheme);
            }
            DeviceApps.add(app, screen, filter);
        }
    }

    /** The screen of another app that a link opened: it shows the app and the link, and does nothing. */
    public static class OtherApp extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView text = new TextView(this);
            text.setText(getIntent().getComponent().getPackageName() + "\n" + getIntent().getDataString());
            setContentView(text);
        }
    }

    /** Lets the app run for the given time: its looper, its timers and its navigation. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += STEP_MS) {
            step();
        }
    }

    /** Runs until the top activity is of the given class, or the time is up; returns the top. */
    public Activity runUntil(Class<? extends Activity> cls, long millis) {
        for (long t = 0; t < millis; t += STEP_MS) {
            step();
            Activity top = top();
            if (cls.isInstance(top)) {
                run(500);
                return top();
            }
        }
        throw new AssertionError("did not reach " + cls.getSimpleName() + ", reached " + reached);
    }

    /** Runs until the condition holds, or the time is up; tells whether it holds. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis; t += STEP_MS) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step();
        }
        return condition.getAsBoolean();
    }

    /**
     * The device side: a picture in the gallery, a JPEG of the given size on external storage
     * with its row in the media store (MediaStore.Images), where picture pickers find it. It
     * holds a drawn figure and its name, so it weighs what a small photo does.
     */
    public File addGalleryPicture(String name, int width, int height) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.rgb(250, 200, 120));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(60, 120, 200));
        canvas.drawCircle(width / 2f, height / 2.5f, Math.min(width, height) / 5f, paint);
        canvas.drawOval(width / 5f, height * 0.65f, width * 0.8f, height * 1.2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 10f);
        canvas.drawText(name, width / 20f, height / 8f, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        gallery().pictures.add(0, file);
        return file;
    }

    private Gallery gallery() {
        if (gallery == null) {
            gallery = new Gallery();
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        }
        return gallery;
    }

    /**
     * The device side: a song in the media store (MediaStore.Audio), an MP3 file of the given
     * length in Music/ on external storage with its row (title, artist, duration), where music
     * pickers find it. The file holds a second of silent MPEG frames; the row gives the length.
     */
    public File addMusic(String name, String title, String artist, long durationMs) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        File file = new File(dir, name);
        byte[] frame = new byte[417]; // one 128 kbit/s, 44.1 kHz frame of silence, 26 ms
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 38; i++) {
                out.write(frame);
            }
        }
        gallery().songs.add(new Object[]{file, title, artist, durationMs});
        return file;
    }

    /**
     * The media store's image and audio tables, as far as a query reads them: path, date and id of
     * a picture; id, title, artist, album, duration, size, path and whether it is music of a song.
     * A delete by path drops a song.
     */
    private static class Gallery extends ContentProvider {
        final List<File> pictures = new ArrayList<>();
        /** Each song: file, title, artist, duration ms. */
        final List<Object[]> songs = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().contains("/audio/")) {
                return songs(projection);
            }
            String[] columns = projection != null ? projection : new String[]{
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < pictures.size(); i++) {
                File f = pictures.get(i);
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    switch (columns[c]) {
                        case MediaStore.Images.Media._ID:
                            row[c] = pictures.size() - i;
                            break;
                        case MediaStore.Images.Media.DATA:
                            row[c] = f.getPath();
                            break;
                        case MediaStore.Images.Media.DATE_ADDED:
                            row[c] = f.lastModified() / 1000;
                            break;
                        default:
                            break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        private Cursor songs(String[] projection) {
            String[] columns = projection != null ? projection : new String[]{MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_MUSIC};
            List<Object[]> sorted = new ArrayList<>(songs);
            sorted.sort((a, b) -> ((String) a[1]).compareTo((String) b[1]));
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] song : sorted) {
                File f = (File) song[0];
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    switch (columns[c]) {
                        case MediaStore.Audio.Media._ID:
                            row[c] = songs.indexOf(song) + 1;
                            break;
                        case MediaStore.Audio.Media.TITLE:
                            row[c] = song[1];
                            break;
                        case MediaStore.Audio.Media.ARTIST:
                            row[c] = song[2];
                            break;
                        case MediaStore.Audio.Media.DURATION:
                            row[c] = song[3];
                            break;
                        case MediaStore.Audio.Media.SIZE:
                            row[c] = f.length();
                            break;
                        case MediaStore.Audio.Media.DATA:
                            row[c] = f.getPath();
                            break;
                        case MediaStore.Audio.Media.IS_MUSIC:
                            row[c] = 1;
                            break;
                        default:
                            row[c] = columns[c].equals(MediaStore.Audio.Media.ALBUM) ? "" : 0;
                            break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = songs.size();
            songs.removeIf(song -> args != null && args.length > 0 && ((File) song[0]).getPath().equals(args[0]));
            return before - songs.size();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Writes the PNG of the screen on top and of each one still open that has none yet; stops the backend. */
    public void finish() {
        screen();
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            snapshot(c.get());
        }
        if (backend != null) {
            backend.stop();
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(STEP_MS, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        readToasts();
        readNotifications();
        answerPermissions();
        startServices();
        startActivities();
        closeFinished();
        loadPages();
    }

    /**
     * The web engine's part, which Robolectric's WebView leaves out: a url that the app loads into
     * a WebView on the screen on top is fetched over HTTP; a page that comes (whatever its HTTP
     * status) has started and finished loading, one that cannot be reached fails with
     * onReceivedError, as a device's WebView tells its client. No script runs.
     */
    private void loadPages() {
        Activity top = top();
        if (top == null || top.getWindow() == null) {
            return;
        }
        List<WebView> webs = new ArrayList<>();
        findWebViews(top.getWindow().getDecorView(), webs);
        for (WebView web : webs) {
            String url = shadowOf(web).getLastLoadedUrl();
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (url == null || client == null || url.equals(loaded.get(web))) {
                continue;
            }
            loaded.put(web, url);
            client.onPageStarted(web, url, null);
            try {
                HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                http.setConnectTimeout(2000);
                http.setReadTimeout(5000);
                int status = http.getResponseCode();
                String html;
                try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
                    html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
                String page = status + " " + (title.find() ? title.group(1) : "") + " " + url;
                pages.add(page);
                System.out.println("page: " + page + " " + html.replaceAll("<[^>]*>", " ").trim());
                client.onPageFinished(web, url);
            } catch (IOException e) {
                pages.add("failed " + url);
                System.out.println("page: failed " + url + " " + e);
                client.onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
            }
        }
    }

    static void findWebViews(View v, List<WebView> found) {
        if (v instanceof WebView) {
            found.add((WebView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findWebViews(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    private void readToasts() {
        // Each toast, also when several came in one step.
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (int i = toasts.size(); i < shown.size(); i++) {
            String text = ReflectionHelpers.getField(Shadow.extract(shown.get(i)), "text");
            toasts.add(text);
            System.out.println("toast: " + text);
        }
    }

    private void readNotifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (posted.put(n, true) == null) {
                String text = shade(n);
                notifications.add(text);
                System.out.println("notification: " + text);
            }
        }
    }

    /**
     * The device's network: connected by the given type (ConnectivityManager.TYPE_WIFI,
     * TYPE_MOBILE), or down for -1; the system then sends CONNECTIVITY_ACTION, as Android does.
     */
    public void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        System.out.println("network: " + (info == null ? "down" : type == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, info == null));
        run(200);
    }

    /** The system's permission dialog, answered "allow". */
    private void answerPermissions() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            Activity a = c.get();
            ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            if (req == null || answered.containsKey(req)) {
                continue;
            }
            answered.put(req, true);
            shadowOf(app).grantPermissions(req.requestedPermissions);
            int[] results = new int[req.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        }
    }

    @SuppressWarnings("unchecked")
    private void startServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName cn = intent.getComponent();
            if (cn == null) {
                continue;
            }
            try {
                ServiceController<? extends Service> running = services.get(cn.getClassName());
                if (running == null) {
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
                    running = Robolectric.buildService(cls, intent).create();
                    services.put(cn.getClassName(), running);
                    System.out.println("service: " + cn.getClassName());
                }
                running.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void startActivities() {
        Intent intent;
        // an activity may ask for a result while it is created (the one on top then)
        while (forResults() && (intent = shadowOf(app).getNextStartedActivity()) != null) {
            // The system's permission dialog: answered in answerPermissions.
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                start(intent);
            }
        }
    }

    private boolean forResults() {
        if (top() != null) {
            ShadowActivity.IntentForResult r;
            while ((r = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                if (r.requestCode >= 0) {
                    forResult.put(new Intent.FilterComparison(r.intent), r.requestCode);
                }
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null) {
                System.out.println("no activity for " + intent);
                unresolved.add(intent);
                return;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        if ((flags & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().getClass() == cls && !c.get().isFinishing()) {
                    ActivityController<? extends Activity> old = current();
                    if (old != c) {
                        snapshot(old.get());
                        old.pause();
                        stack.remove(c);
                        stack.add(c);
                        c.newIntent(intent).restart().resume();
                        old.stop();
                    } else {
                        c.pause().newIntent(intent).resume();
                    }
                    return;
                }
            }
        }
        ActivityController<? extends Activity> below = current();
        boolean wasAway = away;
        away = false;
        if (wasAway && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && below != null && inStack(cls)) {
            // the app's task comes back to the front as the user left it
            below.restart().resume();
            return;
        }
        if (below != null && !wasAway) {
            snapshot(below.get());
            below.pause();
        }
        // a copy: Robolectric names the class in the intent it is given, and the asker's is kept as it asked
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, new Intent(intent));
        stack.add(c);
        if (below != null && forResult.remove(new Intent.FilterComparison(intent)) != null) {
            requests.put(c.get(), intent);
            callers.put(c.get(), below.get());
        }
        c.setup();
        String name = app.getPackageName().equals(cn.getPackageName()) ? cls.getName()
                : cn.getPackageName() + "/" + cls.getSimpleName();
        reached.add(name);
        System.out.println("activity: " + name);
        if (below != null && !below.get().isFinishing() && !wasAway) {
            below.stop();
        }
    }

    private boolean inStack(Class<? extends Activity> cls) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass() == cls) {
                return true;
            }
        }
        return false;
    }

    /** The Home key: the user leaves the app, whose screen on top pauses and stops. */
    public void home() {
        ActivityController<? extends Activity> top = current();
        snapshot(top.get());
        top.pause().stop();
        away = true;
        System.out.println("home: the app is in the background");
    }

    /** Taps the latest notification whose title or text holds the text; tells whether one did. */
    public boolean openNotification(String text) {
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (shade(n).contains(text)) {
                try {
                    n.contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }
        }
        return false;
    }

    /** A notification as the shade shows it: "title / text". */
    private static String shade(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private ActivityController<? extends Activity> current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private void closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            snapshot(c.get());
            stack.remove(i);
            c.pause().stop().destroy();
            ActivityController<? extends Activity> next = current();
            boolean back = wasTop && next != null && !next.get().isFinishing();
            if (back) {
                next.restart(); // restarts and starts it
            }
            Intent request = requests.remove(c.get());
            Activity caller = callers.remove(c.get());
            if (caller != null && !caller.isFinishing()) {
                ShadowActivity done = shadowOf(c.get());
                shadowOf(caller).receiveResult(request, done.getResultCode(), done.getResultIntent());
            }
            if (back) {
                next.resume();
            }
        }
    }

    /** Draws the screen on top into its PNG now, as the user sees it (again, if it has one). */
    public void screen() {
        if (top() != null) {
            draw(top());
        }
    }

    /** Draws the activity's window into a PNG under the screens folder, if it has none yet. */
    private void snapshot(Activity a) {
        if (!shot.containsKey(a)) {
            draw(a);
        }
    }

    /** The dialogs in front of the activity, each in its own window where its gravity puts it. */
    private static void drawDialogs(Activity a, Canvas canvas, int width, int height) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c != a || !d.isShowing() || d.getWindow() == null) {
                continue;
            }
            WindowManager.LayoutParams lp = d.getWindow().getAttributes();
            View v = d.getWindow().getDecorView();
            v.measure(spec(lp.width, width), spec(lp.height, height));
            Rect at = new Rect();
            Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, v.getMeasuredWidth(), v.getMeasuredHeight(),
                    new Rect(0, 0, width, height), at);
            v.layout(0, 0, at.width(), at.height());
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            canvas.translate(at.left, at.top);
            v.draw(canvas);
            canvas.restore();
        }
    }

    private static int spec(int size, int max) {
        return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(max, size == WindowManager.LayoutParams.MATCH_PARENT
                ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    /** Draws the screen on top as it shows now, dialogs too, into a PNG of its own named after it. */
    public void screen(String name) {
        if (top() != null) {
            draw(top(), name);
        }
    }

    /** The activity's name, and the fragment on top of its back stack when it has put one there. */
    private static String page(Activity a) {
        String name = a.getClass().getSimpleName();
        if (a instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            for (int i = fragments.size() - 1; i >= 0 && fm.getBackStackEntryCount() > 0; i--) {
                if (fragments.get(i).isVisible()) {
                    return name + "-" + fragments.get(i).getClass().getSimpleName();
                }
            }
        }
        return name;
    }

    private void draw(Activity a) {
        draw(a, null);
    }

    private void draw(Activity a, String name) {
        if (a.getWindow() == null) {
            return;
        }
        View root = a.getWindow().getDecorView();
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        drawDialogs(a, canvas, dm.widthPixels, dm.heightPixels);
        String page = name == null ? page(a) : a.getClass().getSimpleName() + "-" + name;
        File f = name == null ? pageShots.computeIfAbsent(a, k -> new HashMap<>()).get(page) : null;
        if (f == null) {
            f = new File(screens, String.format("%02d-%s.png", ++shots, page));
            if (name == null) {
                pageShots.get(a).put(page, f);
                shot.put(a, f);
            }
            System.out.println("screen: " + f.getPath());
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
