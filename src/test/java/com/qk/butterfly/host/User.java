package com.qk.butterfly.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * A user in front of the screen the host runs: types into the fields and taps the views that
 * show, on the screen on top or in the dialog in front of it, and waits for what the screen
 * shows. Every wait steps the host's looper in real time until its condition holds, up to a
 * generous timeout, so the drive keeps pace with the app's own threads and the backend.
 */
public class User {

    private static final long TIMEOUT_MS = 30000;

    private final AppHost host;
    private int toastsSeen;

    public User(AppHost host) {
        this.host = host;
    }

    /** The device the user holds. */
    public AppHost host() {
        return host;
    }

    /** The screen on top. */
    public Activity top() {
        return host.top();
    }

    /** Waits until an activity of the class is on top; returns it. */
    public <T extends Activity> T waitFor(Class<T> cls) {
        return cls.cast(host.runUntil(cls, TIMEOUT_MS));
    }

    /** Takes a picture in the device's camera (DeviceApps): the shutter; waits for the app's screen then. */
    public <T extends Activity> T shoot(Class<T> back) {
        waitFor(DeviceApps.Camera.class);
        clickText("快门");
        return waitFor(back);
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

    /** Waits until the toast shows after the one this last waited for (a toast may repeat). */
    public void waitForNextToast(String text) {
        waitUntil("toast " + text, () -> host.toasts.subList(toastsSeen, host.toasts.size()).contains(text));
        toastsSeen += host.toasts.subList(toastsSeen, host.toasts.size()).indexOf(text) + 1;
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

    /** Writes the screen as it shows now to a PNG of its own, named after what it shows. */
    public void screen(String name) {
        host.screen(name);
    }

    /** Whether a dialog shows in front of the screen on top. */
    public boolean dialogShown() {
        return covered();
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

    /** Presses and holds what shows the text on the screen on top (its nearest view that takes a long press, or its row in a list). */
    public void longClickText(String text) {
        View v = showing(text);
        while (!v.isLongClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView
                && ((AdapterView<?>) v.getParent()).getOnItemLongClickListener() != null)) {
            v = (View) v.getParent();
        }
        host.screen();
        if (v.isLongClickable() || !(v.getParent() instanceof AdapterView)) {
            v.performLongClick();
        } else {
            // a row of a list: the list's item long press
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
        }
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

    /** The view showing the text in the dialog in front, else on the screen on top once no dialog covers it. */
    private View showing(String text) {
        View[] found = new View[1];
        waitUntil("text " + text, () -> {
            Dialog d = frontDialog();
            found[0] = covered() && d != null ? withText(d.getWindow().getDecorView(), text) : withText(root(), text);
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the view of the id in the row that shows the text (the nearest one holding such a view). */
    public void clickInRow(String text, int id) {
        View[] found = new View[1];
        waitUntil("text " + text + " with " + name(id), () -> {
            found[0] = null;
            for (View v = withText(root(), text); v != null && found[0] == null;
                    v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                found[0] = usable(v, id);
            }
            return found[0] != null && !covered();
        });
        tap(found[0]);
    }

    /** Waits until the row that shows the text (the nearest view holding more) shows the other. */
    public void waitForTextInRow(String row, String text) {
        waitUntil(text + " beside " + row, () -> {
            View v = withText(root(), row);
            while (v != null && v.getParent() instanceof ViewGroup && ((ViewGroup) v.getParent()).getChildCount() < 2) {
                v = (View) v.getParent();
            }
            return v != null && v.getParent() instanceof View && withText((View) v.getParent(), text) != null;
        });
    }

    /** Taps a child of the view of the id (one with no text or id: a tile); -1 is the last. */
    public void clickChild(int parentId, int index) {
        ViewGroup parent = (ViewGroup) onScreen(parentId);
        View[] found = new View[1];
        waitUntil(name(parentId) + " child " + index, () -> {
            int i = index < 0 ? parent.getChildCount() + index : index;
            found[0] = i >= 0 && i < parent.getChildCount() ? parent.getChildAt(i) : null;
            return usable(found[0]);
        });
        tap(found[0]);
    }

    /** Turns the date picker in the dialog in front to the day (month 1 to 12). */
    public void setDateInDialog(int year, int month, int day) {
        DatePicker[] found = new DatePicker[1];
        waitUntil("a date picker", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            found[0] = d != null && d.isShowing() ? datePicker(d.getWindow().getDecorView()) : null;
            return found[0] != null;
        });
        found[0].updateDate(year, month - 1, day);
        host.run(100);
    }

    private static DatePicker datePicker(View v) {
        if (v instanceof DatePicker) {
            return (DatePicker) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                DatePicker found = datePicker(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /**
     * Presses the device's back key: the dialog still in front after a few seconds (one that
     * closes by itself, as a progress dialog, is waited out) takes it, else the key goes through
     * the activity's onKeyDown, as on a device (MyActivity turns it into onBackClick).
     */
    public void back() {
        waitUntil("a screen", () -> root() != null);
        host.runUntil(() -> !covered(), 3000);
        host.screen();
        Dialog d = frontDialog();
        Activity top = host.top();
        if (covered() && d != null) {
            d.onBackPressed();
        } else {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        host.run(100);
    }

    /** Presses the Home key: the app goes to the background. */
    public void home() {
        host.screen();
        host.home();
        host.run(100);
    }

    /** Pulls down the shade and taps the notification that shows the text, once it shows. */
    public void openNotification(String text) {
        waitUntil("notification " + text, () -> host.notifications.stream().anyMatch(n -> n.contains(text)));
        host.openNotification(text);
        host.run(500);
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

    /** Taps the middle of the words in the text on top (all its letters) that a link (a clickable span) covers, where they are drawn. */
    public void clickLink(String text, String words) {
        TextView[] found = new TextView[1];
        waitUntil("link " + words + " in " + text, () -> {
            found[0] = linked(root(), text, words);
            return found[0] != null && found[0].getLayout() != null && !covered();
        });
        TextView v = found[0];
        host.screen();
        int offset = v.getText().toString().indexOf(words) + words.length() / 2;
        android.text.Layout layout = v.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + v.getTotalPaddingLeft() - v.getScrollX();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + v.getTotalPaddingTop() - v.getScrollY();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        host.run(100);
    }

    /** A shown text of all those letters, holding the words under a clickable span; the one drawn last. */
    private static TextView linked(View v, String all, String words) {
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText() instanceof android.text.Spanned
                && all.contentEquals(((TextView) v).getText())) {
            android.text.Spanned text = (android.text.Spanned) ((TextView) v).getText();
            int at = text.toString().indexOf(words);
            if (at >= 0 && text.getSpans(at, at + words.length(), android.text.style.ClickableSpan.class).length > 0) {
                return (TextView) v;
            }
        }
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            TextView found = linked(((ViewGroup) v).getChildAt(i), all, words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The page shown in the WebView on the screen on top calls a method of the object the app
     * added with addJavascriptInterface under the name, as its script would (here on the main
     * thread; no script runs under Robolectric).
     */
    public void callPage(String name, String method, String arg) {
        Object bridge = shadowOf(webView()).getJavascriptInterface(name);
        try {
            Method m = bridge.getClass().getDeclaredMethod(method, String.class);
            if (!m.isAnnotationPresent(JavascriptInterface.class)) {
                throw new AssertionError(method + " is not open to pages");
            }
            m.setAccessible(true);
            host.screen();
            m.invoke(bridge, arg);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new AssertionError(e);
        } catch (InvocationTargetException e) {
            throw new AssertionError(e.getCause());
        }
        host.run(100);
    }

    /** Taps a link to the url on the page shown: the app's WebViewClient may take it, else the page goes there. */
    public void tapLink(String url) {
        WebView web = webView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        host.screen();
        if (!client.shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
        host.run(100);
    }

    private WebView webView() {
        WebView[] found = new WebView[1];
        waitUntil("a page on screen", () -> {
            List<WebView> webs = new ArrayList<>();
            AppHost.findWebViews(root(), webs);
            found[0] = webs.isEmpty() ? null : webs.get(0);
            return usable(found[0]) && !covered();
        });
        return found[0];
    }

    /** Waits until a view on the screen on top, or in the dialog in front, shows the text. */
    public void waitForText(String text) {
        waitUntil("text " + text, () -> {
            Dialog d = frontDialog();
            return withText(root(), text) != null
                    || d != null && withText(d.getWindow().getDecorView(), text) != null;
        });
    }

    /**
     * Waits until the pictures (SimpleDraweeView) of the ids within the view hold this many loaded
     * images, and their fade-in is over (it starts when they are first drawn).
     */
    public void waitForPictures(View within, int count, int... ids) {
        waitUntil(count + " pictures " + name(ids[0]), () -> pictures(within, ids) == count);
        host.screen();
        host.run(500);
    }

    private static int pictures(View v, int... ids) {
        int n = 0;
        for (int id : ids) {
            n += v.getId() == id && v instanceof SimpleDraweeView && ((SimpleDraweeView) v).getHierarchy().hasImage() ? 1 : 0;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += pictures(((ViewGroup) v).getChildAt(i), ids);
        }
        return n;
    }

    /** Waits until the view of the id on the screen on top shows the text. */
    public void waitForText(int id, String text) {
        waitUntil(name(id) + " showing " + text, () -> withText(root(), id, text) != null);
    }

    private View onScreen(int id) {
        View[] found = new View[1];
        waitUntil("view " + name(id) + " on screen", () -> {
            found[0] = usable(root(), id);
            return found[0] != null && !covered();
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

    /**
     * A view of the id that shows and is enabled, the one drawn last (on top: fragments may stack
     * several screens in one activity).
     */
    private static View usable(View v, int id) {
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v.getId() == id && usable(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = usable(g.getChildAt(i), id);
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
        return withText(v, View.NO_ID, text);
    }

    /** A shown view that shows the text, of the id unless that is NO_ID; the one drawn last. */
    private static View withText(View v, int id, String text) {
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v instanceof TextView && (id == View.NO_ID || v.getId() == id) && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = withText(g.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
}
