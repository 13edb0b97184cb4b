/*
 * Interface for passing a dialog and a create flag back to the caller.
 */
package unnamed;

import android.app.Dialog;

public interface DialogCallback {
    void onResult(Dialog dialog, boolean create);
}
