/*
 * Base for SDK screens, which supply their layout resource through initLayout.
 */
package cn.xiaoneng.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * SDK 页面的基类：无标题栏，布局由 initLayout() 给出。
 */
public abstract class NBaseActivity extends Activity {

    public abstract int initLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(initLayout());
    }
}
