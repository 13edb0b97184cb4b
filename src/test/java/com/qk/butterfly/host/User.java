package com.qk.butterfly.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;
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
                    + ", dialog in front: " + frontDialog() + ", toasts: " + host.toasts);
        }
    }

    /** Waits until an activity of the class has been reached, though it may have closed since. */
    public void waitForReached(Class<? extends Activity> cls) {
        waitUntil("reaching " + cls.getSimpleName(), () -> host.reached.contains(cls.getName()));
    }

    /** Waits until the toast shows. */
    public void waitForToast(String text) {
        waitUntil("toast " + text, () -> host.toasts.contains(text));
    }

    /** Waits until the toast has shown this many times in all. */
    public void waitForToast(String text, int times) {
        waitUntil("toast " + text + " ×" + times, () -> host.toasts.stream().filter(text::equals).count() >= times);
    }

    /** Presses the back key on the screen on top. */
    public void back() {
        host.screen();
        host.top().onBackPressed();
        host.run(100);
    }

    /** Presses the back key on the dialog in front (one that can be cancelled closes). */
    public void backInDialog() {
        host.screen();
        frontDialog().onBackPressed();
        host.run(100);
    }

    /** Lets the app run for a while, as a user who waits. */
    public void idle(long millis) {
        host.run(millis);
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
        tap(inDialog(id));
    }

    /** Types the text into the field of the dialog in front. */
    public void typeInDialog(int id, String text) {
        ((TextView) inDialog(id)).setText(text);
        host.run(100);
    }

    /** The view in the newest showing dialog that holds it, once it shows and is enabled. */
    private View inDialog(int id) {
        View[] found = new View[1];
        waitUntil("dialog view " + name(id), () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            found[0] = null;
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                Dialog d = shown.get(i);
                View v = d.isShowing() ? d.findViewById(id) : null;
                found[0] = usable(v) ? v : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The dialog in front: the last shown that still shows (one closed before it uncovers it). */
    public static Dialog frontDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Taps what shows the text on the screen on top (its nearest clickable view, or its row in a list). */
    public void clickText(String text) {
        tapNearest(showing(text));
    }

    /** Taps what shows the text inside the view of the id on the screen on top (a list among others). */
    public void clickText(int within, String text) {
        View[] found = new View[1];
        waitUntil("text " + text + " in " + name(within), () -> {
            View root = root();
            found[0] = root == null ? null : withText(root.findViewById(within), text);
            return found[0] != null && !covered();
        });
        tapNearest(found[0]);
    }

    /** Pulls the list of the id that shows on screen (of several pages) down from its top and lets go, as a user refreshes it. */
    public void pull(int id) {
        View[] found = new View[1];
        host.screen();
        waitUntil("list " + name(id) + " on screen", () -> {
            found[0] = root() == null ? null : inSight(root(), id);
            return found[0] != null && !covered();
        });
        View list = found[0];
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1210; y += 50) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1300, android.view.MotionEvent.ACTION_UP, 100, 1210, 0));
        host.run(100);
    }

    /** Presses and holds what shows the text on the screen on top (its nearest view that takes a long press). */
    public void longClickText(String text) {
        View v = showing(text);
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        host.screen();
        v.performLongClick();
        host.run(100);
    }

    /** Taps the row of a list on the screen on top that shows the text. */
    public void clickRow(String text) {
        View row = showing(text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        host.screen();
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.run(100);
    }

    /** The view showing the text on the screen on top, once no dialog covers it. */
    private View showing(String text) {
        View[] found = new View[1];
        waitUntil("text " + text, () -> {
            found[0] = withText(root(), text);
            return found[0] != null && !covered();
        });
        return found[0];
    }

    /** Taps what shows the text in the newest showing dialog (its nearest clickable view). */
    public void clickTextInDialog(String text) {
        View[] found = new View[1];
        waitUntil("dialog text " + text, () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            found[0] = null;
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                Dialog d = shown.get(i);
                found[0] = d.isShowing() && d.getWindow() != null ? withText(d.getWindow().getDecorView(), text) : null;
            }
            return found[0] != null;
        });
        tapNearest(found[0]);
    }

    /** Taps the view's nearest clickable ancestor, or its row when it sits in a list. */
    private void tapNearest(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                host.screen();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                host.run(100);
                return;
            }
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

    /** The first view of the id that shows and lies within the screen. */
    private static View inSight(View v, int id) {
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v.getId() == id && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = inSight(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
