/*
 * Declares the callbacks a conversation core uses to push IM connection state, send results,
 * incoming messages, and queue, member, group and session data to the chat display. It also
 * declares a few calls that go back into the core, such as loginIM, setPushEnable, initNtPush and
 * startPushTrail. Most payloads are plain strings left to the implementation to parse, while calls
 * such as onLeaveMsgInfo and onSettingsInfo pass typed fields.
 */
package cn.xiaoneng.manager.io;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.xiaoneng.conversation.msgutil.LeaveMsgSettingBody;
import cn.xiaoneng.manager.inf.outer.LorrolorCoreCallback;
import cn.xiaoneng.push.PushType;
import cn.xiaoneng.trailcollector.TrailCollector;

import java.util.List;

/**
 * 对话核心 展示聊天的协议回调及推送
 *
 */
public interface NConverCoreListener {
	//IM连接状态回调
	void onIMStatus(int state);
	//发送状态回调 success=true表示发送消息成功，false表示发送失败
	void onSendStatus(String messageId,boolean success);
	//接收消息的回调
	void onReceiveMsg(String msg);
	//客户自定义菜单栏事件响应 isCustomExtends主要为了区分是常用语还是产品自定义功能区  id是自定义item的标签
	void setCustomButton(int id, boolean isCustomExtends, View.OnClickListener listener);
	//超链接编辑回调，携带流水进入
	void getHyperMsg(String text);
	//创建超链接
	public void sendHyperText(String str);
	/**
	 * Hands over a URL string for opening in a separate page.
	 */
	void setHyper4OpenOtherPage(String url);
	//留言设置回调
	void onLeaveMsgInfo(String pid, String fid, int startid, int endid, String userid, String userName, List<LeaveMsgSettingBody> leaveMsgSettings);
	//系统消息（cooperate）
	void onConversationCooperate(String msg);
	//会话协同结果
	void onConversationCooperateResult(String msg);
	//排队信息
	void onQueueInformation(String msg);
	//个人信息
	void onUserInformation(String msg);
	//页面状态推送
	void onReceivePushMessage(Bundle bes);
	//谓语句推送
	void onPredictMessage(String msg);
	//用户直接转人工，无谓语句时，往服务器发送-request.
	void onRequestingKf();
	//会话列表
	void onConversationList(String msg);
	//会话成员信息
	void onConversationMemberInfo(String msg);
	//会话信息
	void onConversationInformation(String msg);
	//获取群组列表结果返回
	void onGetGroupListResult(String msg);
	//获取群组成员列表结果返回
	void onGetGroupUsersResult(String msg);
	//上机指引按钮显示隐藏通知
	void onNotifyChatVideo(int desID, String sessionID);
	//上机指引接受到用户申请的回调
	void onChatVideoLeave(String msg);
	//上机指引参数返回
	void onChatVideoResult(int itype, String s);
	//快捷提问
	void onFastQuestion(String subject);
	//初始化Ntalker推送
	void initNtPush(Context ctx, PushType channelType);
	//收到系统消息
	void onSystemMessage(String data);
	//会话中转的邀请评价
	void onInviteConversationEvaluation(String msg);
	//会话离开的回调
	void onConversationLeaved();
	//手动完成登录接口（手动login1、login2）
	void loginIM(LorrolorCoreCallback callback);
	//强制开启或关闭推送
	void setPushEnable(boolean bol);
	//监听用户的历史会话列表
	void onUserHistoryConversations(String historys);
	//监听机器人开关状态的变化
	void onRobotSwitchResult(String msg);
	//NTalker启动推送业务的监控。
	int startPushTrail(TrailCollector... trail);
	/**
	 * Delivers settings as separate fields: two version strings, an install mode, an isH5 flag
	 * held as an int, and a products string.
	 */
	void onSettingsInfo(String uiVersion,String coreVersion,int installMode,int isH5,String products);
	/**
	 * Signals that a conversation ended, with its payload as an unparsed string.
	 */
	void onConversationTerminated(String msg);
}
