/*
 * Builds an Android dialog on the DialogTheme style from a layout id and fills its optional views:
 * close button, icon, title, content, description, and either one confirm button or a left/right
 * pair. The long constructor sets the content view and cancelability, then hands every display
 * argument to setupContent, which looks each view up by id, so setContentView must come first.
 * Chained setters then adjust text size, gravity, close handling and window shape, and return the
 * same dialog. show and dismiss keep the owning MyActivity's dialog registry in step with what is
 * on screen, and dismiss also notifies an optional DismissListener.
 */
package unnamed;

import android.app.Dialog;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

public class BaseDialog extends Dialog {
    /**
     * Owning screen; show registers this dialog with it and dismiss unregisters it, and both steps
     * are skipped when it is null.
     */
    public MyActivity activity = null;

    public BaseDialog(MyActivity activity, boolean cancelable, int layoutId) {
        super(activity, R.style.DialogTheme);
        this.activity = activity;
        setContentView(layoutId);
        setCancelable(cancelable);
    }

    public BaseDialog(
            MyActivity activity,
            boolean cancelable,
            int layoutId,
            boolean onlyClose,
            int smallIcon,
            Object title,
            Object content,
            Object description,
            String texts,
            View.OnClickListener left,
            String okText,
            View.OnClickListener right,
            final boolean dismissOnClick) {

        super(activity, R.style.DialogTheme);
        this.activity = activity;
        setContentView(layoutId);
        setCancelable(cancelable);

        setupContent(
                onlyClose,
                smallIcon,
                title,
                content,
                description,
                texts,
                left,
                okText,
                right,
                dismissOnClick);
    }

    //装配内容..
    public void setupContent(
            boolean onlyClose,
            int smallIcon,
            Object title,
            Object content,
            Object description,
            String texts,
            View.OnClickListener left,
            String okText,
            View.OnClickListener right,
            final boolean dismissOnClick) {

        // The close view is optional in a layout: when it is absent nothing happens; when present,
        // onlyClose decides whether it shows and cancels the dialog on tap or is removed with
        // GONE.
        View vClose = findViewById(R.id.v_close);
        if (vClose != null) {
            if (onlyClose) {
                vClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseDialog.this.cancel();
                    }
                });
                vClose.setVisibility(View.VISIBLE);
            } else {
                vClose.setVisibility(View.GONE);
            }
        }

        // Zero or a negative id leaves the layout's icon alone; a positive id requires an iv_icon
        // ImageView in the layout.
        if (smallIcon > 0) {
            ((ImageView) findViewById(R.id.iv_icon)).setImageResource(smallIcon);
        }

        //标题
        if (title != null) {
            // Title accepts a SpannableString or a String; an empty String, null or any other type
            // leaves whatever text the layout already holds.
            if (title instanceof SpannableString) {
                ((TextView) findViewById(R.id.tv_title)).setText((SpannableString) title);
            } else if (title instanceof String) {
                String sTitle = (String) title;

                if (sTitle.length() > 0) {
                    ((TextView) findViewById(R.id.tv_title)).setText(sTitle);
                }
            }
        }

        //内容
        if (content != null) {
            if (content instanceof SpannableString) {
                ((TextView) findViewById(R.id.tv_content)).setText((SpannableString) content);
            } else if (content instanceof String) {
                String sContent = (String) content;

                if (sContent.length() > 0) {
                    ((TextView) findViewById(R.id.tv_content)).setText(sContent);
                }
            }
        }

        // Unlike title and content, the description view is made visible only once text is
        // actually set, so an absent or empty description keeps its layout visibility.
        if (description != null) {
            if (description instanceof SpannableString) {
                TextView tvDes = (TextView) findViewById(R.id.tv_des);
                tvDes.setText((SpannableString) description);
                tvDes.setVisibility(View.VISIBLE);
            } else if (description instanceof String) {
                String sDes = (String) description;

                if (sDes.length() > 0) {
                    TextView tvDes = (TextView) findViewById(R.id.tv_des);
                    tvDes.setText(sDes);
                    tvDes.setVisibility(View.VISIBLE);
                }
            }
        }

        // Only tv_ok and v_two are null-checked before use; tv_left and tv_right must exist when
        // texts is non-empty, and tv_ok must exist when it is empty.
        TextView tvOK = (TextView) findViewById(R.id.tv_ok);
        View vTwo = findViewById(R.id.v_two);
        TextView tvLeft = (TextView) findViewById(R.id.tv_left);
        TextView tvRight = (TextView) findViewById(R.id.tv_right);

        // A non-empty texts picks the two-button row, where texts labels the left button and
        // okText the right one; for example texts "No" with an empty okText gives a right button
        // with the fixed default label. Otherwise a single tv_ok button is shown.
        if (!TextUtils.isEmpty(texts)) {
            if (tvOK != null) {
                tvOK.setVisibility(View.GONE);
            }

            if (vTwo != null) {
                vTwo.setVisibility(View.VISIBLE);
            }

            tvLeft.setText(texts);
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel runs before the caller's listener, so the listener sees an already
                    // closing dialog; with dismissOnClick false the dialog stays open and only the
                    // listener runs.
                    if (dismissOnClick) {
                        BaseDialog.this.cancel();
                    }

                    if (left != null) {
                        left.onClick(v);
                    }
                }
            });


            tvRight.setText(TextUtils.isEmpty(okText) ? ("确定") : okText);
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissOnClick) {
                        BaseDialog.this.cancel();
                    }

                    if (right != null) {
                        right.onClick(v);
                    }
                }
            });
        } else {
            // The single button reuses the right listener; the left listener is ignored in this
            // branch.
            if (vTwo != null) {
                vTwo.setVisibility(View.GONE);
            }

            tvOK.setVisibility(View.VISIBLE);
            tvOK.setText(TextUtils.isEmpty(okText) ? ("确定") : okText);
            tvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissOnClick) {
                        BaseDialog.this.cancel();
                    }

                    if (right != null) {
                        right.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * Forces the close view visible and makes it cancel the dialog; a layout without v_close
     * throws inside the try and the dialog is returned unchanged.
     */
    public BaseDialog showCloseButton() {
        try {
            View vClose = findViewById(R.id.v_close);
            vClose.setVisibility(View.VISIBLE);
            vClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseDialog.this.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * The value goes to TextView.setTextSize(float), so it is read as scaled pixels.
     */
    public BaseDialog setContentTextSize(int i) {
        try {
            ((TextView) findViewById(R.id.tv_content)).setTextSize(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Replaces any close handler set by setupContent or showCloseButton, since a view holds only
     * one click listener.
     */
    public BaseDialog setCloseListener(final View.OnClickListener closeListener, final boolean dismissOnClick) {
        try {
            View vClose = findViewById(R.id.v_close);
            vClose.setVisibility(View.VISIBLE);
            vClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissOnClick) {
                        BaseDialog.this.cancel();
                    }

                    if (closeListener != null) {
                        closeListener.onClick(v);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Every call anchors the window to the bottom at full width with wrapped height; noMoreGray
     * removes the background dim, and bottom only adds the DialogBottomAnim slide animation.
     */
    public BaseDialog setWindowStyle(boolean noMoreGray, boolean bottom) {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        if (noMoreGray) {
            window.setDimAmount(0f);
        }

        if (bottom) {
            window.setWindowAnimations(R.style.DialogBottomAnim);
        }

        return this;
    }

    /*
     * 设置成从下方滑出的窗口
     */
    public BaseDialog setBottomStyle() {
        setWindowStyle(true, true);
        return this;
    }

    /*
     * 设置成屏幕宽度、高度随内容的窗口
     */
    public BaseDialog setFullWidth() {
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return this;
    }

    /*
     * 设置成全屏窗口
     */
    public BaseDialog setFullScreen() {
        // Fills the screen in both directions and adds a translucent status bar on KitKat and
        // later, where that flag exists.
        Window win = getWindow();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        return this;
    }

    /**
     * Follows the same rules as the description branch of setupContent; null simply fails both
     * instanceof checks and changes nothing.
     */
    public BaseDialog setDescription(Object description) {
        if (description instanceof SpannableString) {
            TextView tvDes = (TextView) findViewById(R.id.tv_des);
            tvDes.setText((SpannableString) description);
            tvDes.setVisibility(View.VISIBLE);
        } else if (description instanceof String) {
            String sDes = (String) description;

            if (sDes.length() > 0) {
                TextView tvDes = (TextView) findViewById(R.id.tv_des);
                tvDes.setText(sDes);
                tvDes.setVisibility(View.VISIBLE);
            }
        }

        return this;
    }

    public BaseDialog setContentGravity(int gravity) {
        try {
            ((TextView) findViewById(R.id.tv_content)).setGravity(gravity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Registering before super.show lets the activity track the dialog; any exception from either
     * step is printed and swallowed, so the caller never sees it.
     */
    public void show() {
        try {
            if (activity != null && (activity instanceof MyActivity)) {
                activity.addDialog(this);
            }

            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional hook fired at the start of every dismiss, which cancel also reaches through the
     * platform Dialog.
     */
    public DismissListener dismissListener = null;

    /**
     * Order is listener first, then removal from the activity registry, then the real dismiss; an
     * exception at any step skips the later ones and is only printed.
     */
    public void dismiss() {
        try {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }

            if (activity != null && (activity instanceof MyActivity)) {
                activity.removeDialog(this);
            }

            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback with no arguments, invoked by dismiss.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
