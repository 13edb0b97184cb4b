package cn.xiaoneng.push;

/**
 * 推送通道（由推送模块 cn.xiaoneng.xiaonengchatpush 实现，见 PushManagerFactory）。
 */
public enum PushType {
}
