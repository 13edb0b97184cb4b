package unnamed;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

/**
 * A prompt with one input line, on the dialog_prompt_edit layout. The confirm button hands the
 * dialog and its input to the listener, which decides what the text means.
 */
public class PromptEditDialog extends BaseDialog {

    private EditText editText;

    /**
     * @param hint             shown while the input is empty
     * @param inputKind        2 takes digits only, any other value takes text
     * @param dismissOnConfirm true closes the dialog before the listener runs; false leaves
     *                         closing to the listener, for input that may be rejected
     * @param password         hides the typed characters
     */
    public PromptEditDialog(MyActivity activity, boolean cancelable, boolean canClose, Object title, String hint,
                            int inputKind, String okText, final EditConfirmListener listener,
                            boolean dismissOnConfirm, boolean password) {
        super(activity, cancelable, R.layout.dialog_prompt_edit);
        editText = (EditText) findViewById(R.id.et_content);
        editText.setHint(hint);
        int type = inputKind == 2 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT;
        if (password) {
            type |= inputKind == 2 ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        editText.setInputType(type);
        setupContent(canClose, 0, title, null, null, null, null, okText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(v, PromptEditDialog.this, editText);
                }
            }
        }, dismissOnConfirm);
    }

    public interface EditConfirmListener {
        void onConfirm(View view, PromptEditDialog dialog, EditText editText);
    }
}
