package unnamed;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    private State state = State.IDLE;

    /**
     * Offset 0 is EXPANDED, an absolute offset of at least appBarLayout.getTotalScrollRange() is COLLAPSED, anything
     * between is IDLE. onStateChanged fires only on a change.
     */
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (offset == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            state = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    public enum State {
        //展开到最大
        EXPANDED,

        //折叠起来的位置
        COLLAPSED,

        //介于展开和折叠之间
        IDLE
    }
}
