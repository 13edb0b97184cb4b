package cn.xiaoneng.manager.io;

/**
 * IM 连接状态回调（NIMManager 转发 NIMCallback.onLoginStatus）：10 连接成功，其他为失败或断开。
 */
public interface OnIMCallback {
    void onLoginStatus(int status);
}
