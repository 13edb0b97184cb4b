/*
 * Holds one process-wide NChat4Waiter, built by the nested holder class and returned by
 * getInstance, with a public listener field that callers set to receive recent chat message
 * results as JSON.
 */
package cn.xiaoneng.waiterapi;

import org.json.JSONObject;

public class NChat4Waiter {

	private NChat4Waiter() {}
	
	static class NchatFactory{
		private static NChat4Waiter ins = new NChat4Waiter();

		private NchatFactory() {}
	}
	
	public static NChat4Waiter getInstance(){
		return NchatFactory.ins;
	}
	
	/** 聊天相关监听 */
	public NOnchatListener chatListener = null;
	
	public void setChatListener(NOnchatListener chatListener) {
		this.chatListener = chatListener;
	}
	
	public interface NOnchatListener{
		
		/** 最近聊天消息申请回调 */
		public void onLastMsg(JSONObject result);
	}
}
