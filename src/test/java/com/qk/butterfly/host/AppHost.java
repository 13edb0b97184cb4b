package com.qk.butterfly.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.server.BackendServer;
import unnamed.ApiClient;

/**
 * The host's part of a start under Robolectric, standing in for what Android does around the app:
 * it starts the launcher that the manifest's MAIN/LAUNCHER filter names, starts each activity and
 * service the app asks for, moves them through their lifecycles, answers permission requests as a
 * user who allows them, and lets the app's own main looper run in real time. It opens no screen
 * itself. It prints each activity it reaches and each toast, and writes a PNG of each screen.
 * The one thing it changes in the app is the backend address: through the app's own switch
 * (ApiClient.debugMode and setBaseUrl) it points the app at the backend stand-in.
 */
public class AppHost {

    /** One step of the main looper; the host sleeps as long, so the app's threads keep pace. */
    private static final long STEP_MS = 50;

    private final Application app = RuntimeEnvironment.getApplication();
    private final File screens;
    /** The back stack: the top is last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Object, Boolean> answered = new IdentityHashMap<>();
    private final Map<Activity, Boolean> shot = new IdentityHashMap<>();
    /** Each activity reached, in order. */
    public final List<String> reached = new ArrayList<>();
    /** Each toast shown, in order. */
    public final List<String> toasts = new ArrayList<>();
    private int shots;
    private BackendServer backend;

    public AppHost(File screens) {
        this.screens = screens;
        screens.mkdirs();
    }

    /** Starts the backend stand-in on free loopback ports and points the app at it. */
    public BackendServer startBackend() throws IOException {
        backend = BackendServer.start();
        ApiClient.debugMode = true;
        ApiClient.setBaseUrl(backend.baseUrl());
        return backend;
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

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Writes the PNG of each screen still open that has none yet, and stops the backend. */
    public void finish() {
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
        answerPermissions();
        startServices();
        startActivities();
        closeFinished();
    }

    private void readToasts() {
        int n = ShadowToast.shownToastCount();
        while (toasts.size() < n) {
            String text = ShadowToast.getTextOfLatestToast();
            toasts.add(text);
            System.out.println("toast: " + text);
        }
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
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
                System.out.println("service: " + cn.getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void startActivities() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // The system's permission dialog: answered in answerPermissions.
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                start(intent);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null) {
                System.out.println("no activity for " + intent);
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
                        c.newIntent(intent).restart().start().resume();
                        old.stop();
                    } else {
                        c.pause().newIntent(intent).resume();
                    }
                    return;
                }
            }
        }
        ActivityController<? extends Activity> below = current();
        if (below != null) {
            snapshot(below.get());
            below.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup();
        reached.add(cls.getName());
        System.out.println("activity: " + cls.getName());
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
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
            if (wasTop && next != null && !next.get().isFinishing()) {
                next.restart().start().resume();
            }
        }
    }

    /** Draws the activity's window into a PNG under the screens folder, once per activity. */
    private void snapshot(Activity a) {
        if (shot.containsKey(a) || a.getWindow() == null) {
            return;
        }
        shot.put(a, true);
        View root = a.getWindow().getDecorView();
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File f = new File(screens, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.out.println("screen: " + f.getPath());
    }
}
