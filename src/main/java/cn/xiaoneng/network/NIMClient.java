/*
 * Process-wide entry point that keeps one IM connection manager per user id and forwards connect,
 * publish and disconnect calls to it. init stores the callback and reuses the manager mapped to
 * the user id while either its MQTT or HTTP link is up. Otherwise it tears down every mapped
 * connection and builds a new one. connect, pulish and disconnect act on the imManager field set
 * there, so init with a non-empty user id has to run first.
 */
package cn.xiaoneng.network;

import android.text.TextUtils;

import cn.xiaoneng.network.config.NIMClientConfig;
import cn.xiaoneng.network.message.NIMMessage;
import cn.xiaoneng.network.netcore.NIMLogicManager;
import cn.xiaoneng.network.utils.NLogger.NLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NIMClient {
	private static NIMClient nimClient; 
	private NIMCallback nimCallback;
	protected NIMLogicManager imManager;
	/**
	 * 存放用户前一个连接
	 */
	private Map<String,NIMLogicManager> conMap = new ConcurrentHashMap<String, NIMLogicManager>();
	private NIMClient(){
	}
	
	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static NIMClient getInstance(){
		
		if(nimClient==null){
			nimClient = new NIMClient();
		}
		return nimClient;
	}
	
	
	/**
	 * 初始化
	 * @param config
	 * @param callback
	 */
	public void init(NIMClientConfig config,NIMCallback callback){
		// A null config or callback leaves earlier state untouched. An empty user id returns after
		// the callback is stored, so no manager is made.
		if(config==null||callback==null){
			return;
		}
		this.nimCallback = callback;
		String userid = config.get_userId();
		// 记录connect参数
		NLogger.t("IMCC-client").i("初始化 ，配置信息：%s", config.toString());
		if (TextUtils.isEmpty(userid)) {
			return;
		}
		
		imManager = conMap.get(userid);
		
		// A manager with both links down is treated like a missing one and replaced. For example,
		// mqtt false and http true keeps the existing manager.
		if (imManager == null ) {
		} else if (!imManager.mqttConnectionSuccess && !imManager.httpConnectSuccess) {
		} else {
			NLogger.t("IMCC-client").i("连接已存在 ，userid：%s", userid);
			return;
		}
		clearConnection();
		createConnection(config, callback, userid);
		return;
	}
	
	/**
	 * 连接
	 */
	public void createConnection(NIMClientConfig c,NIMCallback callback,String userid){
		NLogger.t("IMCC-client").i("创建新连接，userid：%s",userid);
		imManager = NIMLogicManager.getInstance();
		imManager.initManager(c,callback);
		conMap.put(userid,imManager);
	}
	
	private synchronized void clearConnection(){
		NLogger.t("IMCC-client").i("断开上一个连接"+conMap.size());
		if(conMap==null||conMap.size()==0){
			return;
		}
		for(Map.Entry<String, NIMLogicManager> entry:conMap.entrySet()){
			NIMLogicManager manager = entry.getValue();
			manager.disconnectAll();
			conMap.remove(manager);
		}
		conMap.clear();
	}
	/**
	 * 发起连接
	 * 连接包含1:http连接和Mqtt的长连接
	 */
	
	public void connect(){
		// Throws if init never created a manager. Status 10 is reported straight away when either
		// link is already up.
		if (imManager.mqttConnectionSuccess || imManager.httpConnectSuccess) {
			nimCallback.onLoginStatus(10);// 连接已经成功
			NLogger.t("IMCC-client").i("连接已存在 ，直接返回成功状态 10");
			return;
		}
		NLogger.t("IMCC-client").i("连接已存在 ，发起连接");
		imManager.connectNIM(); // 启动IM
	}
	
	/**
	 * 发送消息
	 * @param msg
	 */
	public void pulish(NIMMessage msg){
		if (imManager==null) {
			NLogger.t("IMCC-client").e("连接不存在, 发送消息 取消");
			return;
		}
		NLogger.t("IMCC-client").i("发送消息 用户调用");
		imManager.sendMessage(msg);
	}
	
	
	/**
	 * 用户主动断开连接
	 */
	public void disconnect(){
		if(imManager==null){
			return;
		}
		NLogger.t("IMCC-client").e("用户主动断开连接");
		imManager.disconnectAll();
		conMap.remove(imManager);
		imManager = null;
		// Status 20 tells the callback the link is gone after a deliberate disconnect.
		nimCallback.onLoginStatus(20);
	}
		
}
