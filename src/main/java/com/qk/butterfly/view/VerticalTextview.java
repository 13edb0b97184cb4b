package com.qk.butterfly.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.qk.butterfly.gson.SquareInClass;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line ticker of public square messages: each entry slides up and out while the next slides
 * in, every interval given to startScrolling. The index listener hears which entry is shown.
 */
public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private final List<SquareInClass> items = new ArrayList<>();
    private int index = -1;
    private float textSizeSp = 14;
    private int textPadding;
    private int textColor = 0xFF666666;
    private long interval;
    private OnIndexChangedListener indexChangedListener;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollToNext();
            if (interval > 0) {
                postDelayed(this, interval);
            }
        }
    };

    public VerticalTextview(Context context) {
        this(context, null);
    }

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        setAnimationDuration(300);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        applyStyle(textView);
        return textView;
    }

    /**
     * @param textSizeSp text size in sp
     * @param padding    padding around the text in pixels
     * @param color      text colour
     */
    public void setTextStyle(float textSizeSp, int padding, int color) {
        this.textSizeSp = textSizeSp;
        this.textPadding = padding;
        this.textColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            applyStyle((TextView) getChildAt(i));
        }
    }

    private void applyStyle(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setPadding(textPadding, textPadding, textPadding, textPadding);
        textView.setTextColor(textColor);
    }

    public void setAnimationDuration(long duration) {
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(duration);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(duration);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * Replaces the entries; the ticker goes on from the start of the new list.
     */
    public void setItems(List<SquareInClass> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        index = -1;
    }

    /**
     * Shows the next entry, after the last one the first again. Does nothing without entries.
     */
    public void scrollToNext() {
        if (items.isEmpty()) {
            return;
        }
        index = (index + 1) % items.size();
        SquareInClass item = items.get(index);
        setText(TextUtils.isEmpty(item.nick_name) ? item.content : item.nick_name + "：" + item.content);
        if (indexChangedListener != null) {
            indexChangedListener.onIndexChanged(index);
        }
    }

    /**
     * Moves on to the next entry every interval milliseconds until the view leaves the window.
     */
    public void startScrolling(long interval) {
        this.interval = interval;
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, interval);
    }

    public void setOnIndexChangedListener(OnIndexChangedListener listener) {
        this.indexChangedListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (interval > 0) {
            removeCallbacks(scrollTask);
            postDelayed(scrollTask, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(scrollTask);
    }

    public interface OnIndexChangedListener {
        void onIndexChanged(int index);
    }
}
