/*
 * Declares seven consecutive int codes, 1000 to 1006, each naming one chat window action, from
 * showing or hiding the loading animation to resending the last unsent message.
 */
package cn.xiaoneng.newchatwindow.entry;

/**
 * @function 聊天界面消息Handler
 */

public class ChatMsgBean {

    public final static int SHOW_LOADING = 1000; //显示加载动画
    public final static int HINT_LOADING = 1001; //隐藏加载动画，显示未接入状态
    public final static int PULL_BOTTOM = 1002; //用户选择提问接口，可以用户如果在聊天界面，则会自动拉至底部
    public final static int REFRESH_AVATAR = 1003;//头像曾经加载失败，更新
    public final static int SEND_LAST_TIME = 1004;//更新上一条消息发送时间
    public final static int START_BUBBLE_ANIMAL = 1005;//开始执行随机气泡动画
    public final static int RESEND_FAILED_MSG = 1006;//自动补发上一条未成功发送的消息
}
