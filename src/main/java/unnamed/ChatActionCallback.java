package unnamed;

/**
 * 列表/选择对话框的选择回调：group 为分组（单组对话框总为 0），position 为被点中的行。
 */
public interface ChatActionCallback {
    void onSelect(int group, int position);
}
