/*
 * Back and top-right tap callbacks that setTitleBar wires to title-bar views.
 */
package unnamed;

import android.view.View;

public interface TitleBarListener {
    void onBackClick(boolean from_keycode_back);
    void onClickTopRight(View v);
}
