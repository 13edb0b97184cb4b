package unnamed;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the live-room dialog fragments.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * Shows the dialog unless this instance is already added, so a double tap opens one copy.
     */
    public void showDialog(FragmentManager manager, String tag) {
        if (isAdded()) {
            return;
        }
        show(manager, tag);
        manager.executePendingTransactions();
    }
}
