package unnamed;

/**
 * A home tab page that reacts when its tab is tapped again while already selected.
 */
public interface TabPage {
    void onTabReselected();
}
