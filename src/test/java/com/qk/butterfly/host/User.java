package com.qk.butterfly.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

    public void waitUntil(String what, BooleanSupplier condition) {
        if (!host.runUntil(condition, TIMEOUT_MS)) {
            throw new AssertionError("timed out waiting for " + what + "; on top: " + host.top()
                    + ", toasts: " + host.toasts);
        }
    }

    /** Waits the given time, the app running meanwhile. */
    public void idle(long millis) {
        host.run(millis);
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

    /** Taps what shows the text in the dialog in front, else on the screen on top (its nearest clickable view). */
    public void clickText(String text) {
        View[] found = new View[1];
        waitUntil("text " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            found[0] = covered() && d != null && d.isShowing() ? withText(d.getWindow().getDecorView(), text)
                    : withText(root(), text);
            return found[0] != null;
        });
        View v = found[0];
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                // a row of a list: the list takes the tap as an item click
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                host.screen();
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                host.run(100);
                return;
            }
            v = (View) v.getParent();
        }
        tap(v);
    }

    /** Presses the Home key: the app goes to the background. */
    public void home() {
        host.screen();
        host.home();
        host.run(100);
    }

    /** Pulls down the shade and taps the notification that shows the text, once it shows. */
    public void openNotification(String text) {
        waitUntil("notification " + text, () -> host.notifications().stream().anyMatch(n -> n.contains(text)));
        System.out.println("notifications: " + host.notifications());
        host.openNotification(text);
        host.run(500);
    }

    /** Presses the device's back key: the dialog in front takes it, else the screen on top. */
    public void back() {
        waitUntil("a screen", () -> host.top() != null);
        host.screen();
        Dialog d = ShadowDialog.getLatestDialog();
        if (covered() && d != null && d.isShowing()) {
            d.onBackPressed();
        } else {
            host.top().onBackPressed();
        }
        host.run(100);
    }

    /** Taps the view of that id in the row of the list on top that shows the text. */
    public void clickInRow(String text, int id) {
        View[] found = new View[1];
        waitUntil("a row with " + text, () -> {
            View v = withText(root(), text);
            while (v != null && !(v.getParent() instanceof AdapterView)) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            found[0] = v == null ? null : v.findViewById(id);
            return usable(found[0]) && !covered();
        });
        tap(found[0]);
    }

    /** Taps the item at the position of the list or grid shown in (or as) the view on top. */
    public void clickItem(int id, int position) {
        AdapterView<?>[] found = new AdapterView<?>[1];
        waitUntil("items in " + name(id), () -> {
            View root = root();
            found[0] = root == null ? null : shownList(root.findViewById(id));
            return found[0] != null && found[0].getChildCount() > position && !covered();
        });
        AdapterView<?> list = found[0];
        host.screen();
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        host.run(100);
    }

    /** Presses what shows the text on top (its nearest view with a long press), holds it and lets go. */
    public void hold(String text, long millis) {
        View[] found = new View[1];
        waitUntil("text " + text, () -> {
            found[0] = withText(root(), text);
            return found[0] != null && !covered();
        });
        View v = found[0];
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        host.screen();
        v.performLongClick();
        host.run(millis);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        host.run(100);
    }

    /** Drags the view on top from right to left, as a finger turns a page. */
    public void swipeLeft(int id) {
        View v = onScreen(id);
        host.screen();
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        float w = v.getWidth();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        host.run(1000);
    }

    /** Waits until a view on the screen on top, or in the dialog in front, shows the text. */
    public void waitForText(String text) {
        waitUntil("text " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return withText(root(), text) != null
                    || d != null && d.isShowing() && withText(d.getWindow().getDecorView(), text) != null;
        });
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
    private void tap(View v) {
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

    private static AdapterView<?> shownList(View v) {
        if (v instanceof AdapterView && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            return (AdapterView<?>) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                AdapterView<?> found = shownList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
