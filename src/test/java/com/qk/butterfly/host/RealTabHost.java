package com.qk.butterfly.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Android's own TabHost under Robolectric (robolectric.properties names these shadows): they
 * stand in for Robolectric's built-in TabHost and TabSpec shadows, which keep tabs and indicators
 * in lists of their own and find the tab widget only in an activity's window, so a
 * FragmentTabHost inflated in a fragment gets no tab widget and switches no tab. Having no
 * methods of their own, they let TabHost run as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
