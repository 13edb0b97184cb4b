package unnamed;

/**
 * 直播间状态回调：LiveRoomManager 用它通知首页的小窗（房间事件与房间状态变化）。
 */
public interface LiveCallback {
    /**
     * 房间事件：房间 id、封面地址和标题，首页据此显示直播小窗。
     */
    void onRoomEvent(long roomId, String cover, String title);

    /**
     * 房间状态变化（0 关闭，1 直播中，2 离开等），只在值真正改变时回调。
     */
    void onStatusChanged(int state);
}
