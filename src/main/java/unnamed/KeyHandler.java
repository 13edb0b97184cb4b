/*
 * Callback a tab page supplies to handle back-key presses itself.
 */
package unnamed;

import android.view.KeyEvent;

/**
 * 组件处理键盘事件
 */
public interface KeyHandler {
	void onKey(int keyCode, KeyEvent event);
}
