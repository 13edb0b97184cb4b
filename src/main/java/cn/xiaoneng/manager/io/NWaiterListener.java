package cn.xiaoneng.manager.io;

/**
 * Minimal listener: connection status as an int and each message body as a raw string.
 */
public interface NWaiterListener {
	
	//重连，网络状态 错误回调信息
	void onIMConnectStatus(int status);
	//收到消息 ，会话列表返回消息，还有会话推出消息回调
	void onReceiveMsg(String body);
	
}
