package unnamed;

/**
 * 首页的一个标签页；再次点中已选中的标签时回调。
 */
public interface TabPage {
    void onTabReselected();
}
