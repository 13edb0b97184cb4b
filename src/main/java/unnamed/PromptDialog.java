/*
 * Builds prompts on the dialog_prompt layout, or on a caller-supplied layout in the last
 * constructor, by passing fixed choices to BaseDialog's long constructor: no icon and no
 * description, with a close button only where canClose is given.
 */
package unnamed;

import android.view.View;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

public class PromptDialog extends BaseDialog {
    /**
     * A single confirm button with no listener that closes the dialog on tap.
     */
    public PromptDialog(MyActivity act, boolean cancelable, Object title, Object content, String okText) {
        super(act, cancelable, R.layout.dialog_prompt,
                false, 0,
                title, content, null, null, null,
                okText, null, true);
    }

    /**
     * One button that runs okListener; dismissOnClick decides whether the tap also closes the
     * dialog.
     */
    public PromptDialog(MyActivity act, boolean cancelable, Object title, Object content, String okText, View.OnClickListener okListener, boolean dismissOnClick) {
        super(act, cancelable, R.layout.dialog_prompt,
                false, 0,
                title, content, null, null, null,
                okText, okListener, dismissOnClick);
    }

    /**
     * canClose shows the v_close view and makes it cancel the dialog.
     */
    public PromptDialog(MyActivity act, boolean cancelable, boolean canClose, Object title, Object content, String okText, View.OnClickListener okListener, boolean dismissOnClick) {
        super(act, cancelable, R.layout.dialog_prompt,
                canClose, 0,
                title, content, null, null, null,
                okText, okListener, dismissOnClick);
    }

    /**
     * texts labels the left button, which has no listener and closes the dialog only when
     * dismissOnClick is true; okText and okListener serve the right button.
     */
    public PromptDialog(MyActivity act, boolean cancelable, Object title, Object content, String texts, String okText, View.OnClickListener okListener, boolean dismissOnClick) {
        super(act, cancelable, R.layout.dialog_prompt,
                false, 0,
                title, content, null, texts, null,
                okText, okListener, dismissOnClick);
    }

    /**
     * The argument named okText fills BaseDialog's texts slot, so it labels the left button, and a
     * non-empty value selects the two-button row; rightText labels the right button.
     */
    public PromptDialog(MyActivity act, boolean cancelable, Object title, Object content, String okText, View.OnClickListener left, String rightText, View.OnClickListener right, boolean dismissOnClick) {
        super(act, cancelable, R.layout.dialog_prompt,
                false, 0,
                title, content, null, okText, left,
                rightText, right, dismissOnClick);
    }

    public PromptDialog(MyActivity act, boolean cancelable, boolean canClose, Object title, Object content, String okText, View.OnClickListener left, String rightText, View.OnClickListener right, boolean dismissOnClick) {
        super(act, cancelable, R.layout.dialog_prompt,
                canClose, 0,
                title, content, null, okText, left,
                rightText, right, dismissOnClick);
    }

    /**
     * Same mapping as the previous constructor, with a caller-supplied layout that must hold the
     * views setupContent uses.
     */
    public PromptDialog(MyActivity act, boolean cancelable, int layout,
                        boolean canClose, Object title, Object content, String okText, View.OnClickListener left, String rightText, View.OnClickListener right, boolean dismissOnClick) {
        super(act, cancelable, layout,
                canClose, 0,
                title, content, null, okText, left,
                rightText, right, dismissOnClick);
    }
}
