package unnamed;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Fragment base under BaseFragment.
 */
public class CoreFragment extends Fragment {

    /**
     * Main pages are stacked over each other in MainActivity's container. The wrapper is opaque
     * and takes every touch, so the page underneath neither shows through nor gets the taps.
     */
    protected View wrapView(View view) {
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.setBackgroundColor(Color.WHITE);
        frame.setClickable(true);
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }
}
