package cn.xiaoneng.network;

import cn.xiaoneng.network.message.NIMMessage;

/**
 * Status 10 is the only success code; NIMClient reports 10 when a transport is already up and 20
 * after a user disconnect.
 */
public interface NIMCallback {
	
	/**
	 * //消息状态

	STATUS_CODE_SENT:0 // = 发送成功 ；/否则发送失败

	// 客户端状态：
							10  连接成功
							20  网络异常
							21  登录异常
							22  设备在线容量超限制
							23  订阅主题失败
							24  注册设备失败
							25  连不到IP错误
							26  服务器返回404
							27  服务器返回503
							28  发起连接超时
	 */
	//登陆连接状态回调，其中status==10连接成功，其他都是失败  注意掉线会回调多次
	public void onLoginStatus(int status);
	
	//接收消息
	public void onMessageArrived(NIMMessage msg);
	
	//onMessageSendStatus 发送回调
	public void onMessageSendStatus(String msg_id,boolean msg_status);

}
