package com.qk.butterfly.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * A user in front of the screen the host runs: types into the fields and taps the views that
 * show, on the screen on top or in the dialog in front of it, and waits for what the screen
 * shows. Every wait steps the host's looper in real time until its condition holds, up to a
 * generous timeout, so the drive keeps pace with the app's own threads and the backend.
 */
public class User {

    private static final long TIMEOUT_MS = 30000;

    private final AppHost host;

    public User(AppHost host) {
        this.host = host;
    }

    /** Waits until an activity of the class is on top; returns it. */
    public <T extends Activity> T waitFor(Class<T> cls) {
        return cls.cast(host.runUntil(cls, TIMEOUT_MS));
    }

    /** The screen on top. */
    public Activity top() {
        return host.top();
    }

    public void waitUntil(String what, BooleanSupplier condition) {
        if (!host.runUntil(condition, TIMEOUT_MS)) {
            throw new AssertionError("timed out waiting for " + what + "; on top: " + host.top()
                    + ", toasts: " + host.toasts);
        }
    }

    /** Waits until the toast shows. */
    public void waitForToast(String text) {
        waitUntil("toast " + text, () -> host.toasts.contains(text));
    }

    /** Types the text into the field on the screen on top. */
    public void type(int id, String text) {
        ((TextView) onScreen(id)).setText(text);
        host.run(100);
    }

    /** Taps the view on the screen on top, once it shows, is enabled and no dialog covers it. */
    public void click(int id) {
        tap(onScreen(id));
    }

    /** Taps the view by touch, a press and a release at its middle (views that read touches, not clicks). */
    public void touch(int id) {
        View v = onScreen(id);
        host.screen();
        gesture(v, 0, 0);
    }

    /** Drags down on the view from its top by the distance in pixels, then lets go (pull to refresh). */
    public void pull(int id, int distance) {
        View v = onScreen(id);
        host.screen();
        gesture(v, 10, distance);
    }

    /** Presses the back key on the screen on top. */
    public void back() {
        host.screen();
        host.top().onBackPressed();
        host.run(100);
    }

    /** A press at the middle of the view, moves down in steps to the distance, and a release. */
    private void gesture(View v, int steps, int distance) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = steps == 0 ? v.getHeight() / 2f : 1;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x, y + distance * i / (float) steps, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10 + 10, MotionEvent.ACTION_UP,
                x, y + distance, 0));
        host.run(100);
    }

    /** Taps the view in the dialog in front. */
    public void clickInDialog(int id) {
        View[] found = new View[1];
        waitUntil("dialog view " + name(id), () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            found[0] = d != null && d.isShowing() ? d.findViewById(id) : null;
            return usable(found[0]);
        });
        tap(found[0]);
    }

    /** Writes the screen as it shows now to a PNG of its own, named after what it shows. */
    public void screen(String name) {
        host.screen(name);
    }

    /** Whether a dialog shows in front of the screen on top. */
    public boolean dialogShown() {
        return covered();
    }

    /** Taps what shows the text on the screen on top (its nearest clickable view). */
    public void clickText(String text) {
        View[] found = new View[1];
        waitUntil("text " + text, () -> {
            found[0] = withText(root(), text);
            return found[0] != null && !covered();
        });
        View v = found[0];
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        tap(v);
    }

    /** Waits until a view on the screen on top shows the text. */
    public void waitForText(String text) {
        waitUntil("text " + text, () -> withText(root(), text) != null);
    }

    private View onScreen(int id) {
        View[] found = new View[1];
        waitUntil("view " + name(id) + " on screen", () -> {
            View root = root();
            found[0] = root == null ? null : root.findViewById(id);
            return usable(found[0]) && !covered();
        });
        return found[0];
    }

    /** Taps the view; the screen as the user saw it goes to its PNG first. */
    public void tap(View v) {
        host.screen();
        v.performClick();
        host.run(100);
    }

    private String name(int id) {
        return host.top() == null ? String.valueOf(id) : host.top().getResources().getResourceEntryName(id);
    }

    private View root() {
        Activity top = host.top();
        return top == null || top.getWindow() == null ? null : top.getWindow().getDecorView();
    }

    private static boolean usable(View v) {
        return v != null && v.isShown() && v.isEnabled();
    }

    /** A dialog in front of the screen on top (a progress dialog, a prompt). */
    private boolean covered() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && c == host.top()) {
                return true;
            }
        }
        return false;
    }

    private static View withText(View v, String text) {
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
