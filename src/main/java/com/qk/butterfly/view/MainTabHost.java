package com.qk.butterfly.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * The home screen's bottom tab host (android:id/tabhost in activity_main); each tab shows a
 * fragment in the container given to setup.
 */
public class MainTabHost extends FragmentTabHost {

    public MainTabHost(Context context) {
        super(context);
    }

    public MainTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
