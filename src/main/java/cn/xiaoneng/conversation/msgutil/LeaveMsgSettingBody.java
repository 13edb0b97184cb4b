package cn.xiaoneng.conversation.msgutil;

/**
 * 留言表单的一项设置（NConverCoreListener.onLeaveMsgInfo 的列表元素）。
 */
public class LeaveMsgSettingBody {
}
