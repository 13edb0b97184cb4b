/*
 * Runs the client's connection and messaging logic as one shared instance, and initManager must
 * run before connectNIM because it builds the message creator, the HTTP and MQTT connections and
 * the sender and receiver queues. When the config's connection type is 0, connectNIM tries the
 * MQTT long connection first and falls back to the HTTP short connection after repeated failures
 * or 10 s without a result; otherwise it goes straight to HTTP. A successful login starts the
 * sender and receiver threads and schedules the keep-alive on GlobalTimer. Outgoing messages pass
 * through NSender into sendMsg and stay in sendingMsgMap until a type-5 receipt arrives or the
 * periodic check gives up. Incoming messages pass through NReceiver into receive, which also
 * watches version gaps to pull missed messages over HTTP.
 */
package cn.xiaoneng.network.netcore;

import android.text.TextUtils;

import cn.xiaoneng.network.NIMCallback;
import cn.xiaoneng.network.config.NIMClientConfig;
import cn.xiaoneng.network.connect.http.IMHttpConnection;
import cn.xiaoneng.network.connect.mqtt.NIMMqttConnection;
import cn.xiaoneng.network.message.MessageCreater;
import cn.xiaoneng.network.message.NIMMessage;
import cn.xiaoneng.network.utils.GlobalTimer;
import cn.xiaoneng.network.utils.NLogger.NLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NIMLogicManager {

	private static NIMLogicManager manager = null;

	private IMHttpConnection httpConnection;
	private NIMMqttConnection mqttConnection;
	private NSender nSender;
	private NReceiver nReceiver;
	private NIMClientConfig config;
	private NIMCallback nimCallback;
	public MessageCreater creater;
	public String sessionId;
	/**
	 * Set by onConnectResult for type 1 and type 0 respectively; sendKalive and sendMsg read them
	 * to choose a channel.
	 */
	public boolean httpConnectSuccess;
	public boolean mqttConnectionSuccess;
	/**
	 * Written only by updataMqttStatus; sendMsg publishes over MQTT only when this and
	 * mqttConnectionSuccess are both true.
	 */
	private boolean mqttStatus;

	/**
	 * 当前的连接状态
	 */
	private int currentStatus;
	/**
	 * Values reported through nimCallback.onLoginStatus; currentStatus is set to 0 while an
	 * attempt is running, which the 10 s check in longConnection relies on.
	 */
	public static final int STATUS_LOGIN_SUCCESS = 10;
	public static final int STATUS_LOGIN_FAILED = 11;
	public static final int STATUS_DISCONNECTED = 20;
	/**
	 * 客户端最后消息时间
	 */
	public long lastMsgTime = 0;// 默认最后一次时间
	/**
	 *用户的客户端本地最大的消息ID号
	 */
	public static long localMaxVersion;
	/**
	 * 客户端拉消息时间
	 */
	public static volatile long nextCheckInterval;
	/**
	 * 保持kalive的命令
	 */
	private ConnectKaliveRun kaliveRun;
	/**
	 * Delay in ms given to GlobalTimer when the keep-alive is scheduled.
	 */
	public long kalive_timeout = 90 * 1000;
	private boolean isConnecting;
	/**
	 * Pause in ms between retries of either connection kind.
	 */
	private int ConnectionInterval = 3000;

	/**
	 * 拉消息定时器
	 */
	private static PullMsgRunnable pullMsgRun;


	/**
	 * Monitor held by longConnection and shortConnection, whose timed waits on it also serve as
	 * the pauses between attempts.
	 */
	private byte[] lock = new byte[0];
	// 检测发送消息状态
	private CheckSendMsgStatusRunnable checkSendMsgStatusRunnable;
	//长连接失败次数
	private int longConnectCount;
	//短连接失败次数
	private int shortConnectionCount = 0;
	//尝试连接长连接间隔
	private long tryConnectionInterval = 5000;
	//尝试连接使用长长连接时间戳
	private long lastTryConnectTime = 0;
	//长连接等待超时时间
	private long longConnectionWaitTime;

	/**
	 * Messages sent but not yet acknowledged, keyed by message id; the sender thread adds entries
	 * in sendMsg and the receiver thread removes them in sendMessageResult, hence the concurrent
	 * map.
	 */
	private Map<String, NIMMessage> sendingMsgMap = new ConcurrentHashMap<String, NIMMessage>();
	/**
	 * Incremented for each resend made in the 10 to 20 s age band.
	 */
	private int longTimeSendCount = 0;

	private NIMLogicManager() {
	}

	/**
	 * 单例获取instance
	 */
	public static NIMLogicManager getInstance() {
		// Created on the first call and returned on every later one.
		if (manager == null)
			manager = new NIMLogicManager();
		return manager;
	}

	/**
	 * 初始化IMManager
	 */
	public void initManager(NIMClientConfig config, NIMCallback nimCallback) {
		NLogger.t("IMCC-client").i("初始化NIMLogicManager");
		this.config = config;
        this.nimCallback = nimCallback;
		// The session id is "android" followed by the current epoch milliseconds; it is
		// regenerated after a failed login and before an HTTP reconnect in
		// longConnectionException.
		sessionId = "android" + System.currentTimeMillis();
		currentStatus = 0;
        NLogger.t("IMCC-client").i("构造NIMLogicManager, session = %s", sessionId);

		// References are cleared and rebuilt, so calling initManager again gives new connections
		// and queues rather than reusing the old ones.
		creater = null;
		httpConnection = null;
		mqttConnection = null;
		nSender = null;
		nReceiver = null;
		kaliveRun = null;

		// The creator gets this manager, and the sender and receiver keep it to call sendMsg and
		// receive from their threads.
		creater = new MessageCreater();
		creater.initCreater(this, config);
		httpConnection = new IMHttpConnection(config, this);
		mqttConnection = new NIMMqttConnection(config, this);
		nSender = new NSender("sender", this);
		nReceiver = new NReceiver("receiver", this);
		// Flags and counters reset so the next connectNIM starts from a first attempt.
		httpConnectSuccess = false;
		mqttConnectionSuccess = false;
		isConnecting = false;
		kaliveRun = new ConnectKaliveRun();
		longConnectCount = 0;
		shortConnectionCount = 0;

		NLogger.t("IMCC-client").i("初始化NIMLogicManager  完毕");
	}

	private void longConnection(){
		synchronized (lock) {
			// Upper bound on how long the calling thread waits for the MQTT handshake before
			// falling back to HTTP.
			longConnectionWaitTime = 10 * 1000;
			//长连接开启
			if (mqttConnection != null) {
				try{
					NLogger.t("IMCC-长连接").i("长连接开始...");
					mqttConnection.start();
					// The handshake reports through this callback; success resets the retry count
					// and records a type-0 login.
					mqttConnection.longHandshakeConnection(new NConnectionCallback() {
						@Override
						public void onSuccessed() {
							NLogger.t("IMCC-长连接").i("长连接连接成功...");
							longConnectCount = 0;
							onConnectResult(true, 0);
						}

						@Override
						public void onFailed() {
							NLogger.t("IMCC-长连接").e("长连接连接失败...");
							//关闭连接
							longConnectCount++;
							mqttConnectionSuccess = false;
							// Tears down MQTT, the queues, the keep-alive and the pull task before
							// any retry.
							disConnectLongConnection();
							try{
								lock.wait(ConnectionInterval);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							// With the count starting at 0, the first failure makes it 1 and
							// retries once; the second makes it 2 and falls back to
							// shortConnection.
							if(longConnectCount < 2){
								NLogger.t("IMCC-长连接").i("长连接连接 重试 ...");
								longConnection();
							}else{
								NLogger.t("IMCC-长连接").e("长连接连接 重试失败  开始短连接 ...");
								shortConnection();
							}
						}
					});

				}catch (Exception e) {
					// An exception from starting MQTT or the handshake goes straight to the short
					// connection, with no MQTT retry.
					shortConnection();
				}
			}

			try {
				// Blocks for up to 10 s; if by then neither channel has succeeded and status is
				// still 0, the long attempt is dropped, 2 s pass, and HTTP is tried.
				lock.wait(longConnectionWaitTime);
				if(!mqttConnectionSuccess && currentStatus == 0 && !httpConnectSuccess){
					NLogger.t("IMCC-长连接").i("长连接开始 10s 无响应...");
					disConnectLongConnection();
					lock.wait(2000);
					shortConnection();
                }
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void shortConnection(){
		synchronized (lock) {
			if (httpConnection != null) {
				// Skipped once MQTT has succeeded, so a late HTTP attempt does not run beside a
				// working long connection.
				if(!mqttConnectionSuccess){
					NLogger.t("IMCC-短连接").i("短连接开始...");
					// The return code 2 is the only value treated as success; any other value
					// counts as a failure.
					int retCode = httpConnection.shortConnectIM();
                    //短连接成功
                    if(retCode == 2){
                        shortConnectionCount = 0;
                        onConnectResult(true, 1);
						// In long-first mode a working HTTP session still triggers a background
						// attempt to bring MQTT back.
						if(config.getConnectionType() == 0){
							tryConnectLongConnection(6);
						}
						NLogger.t("IMCC-短连接").i("短连接 连接成功...");
                    }else{
                        shortConnectionCount++;
						try{
							lock.wait(ConnectionInterval);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

						// Two attempts in total: after the second failure the counter goes back to
						// 0 and a failed login is reported.
						if(shortConnectionCount < 2){
							NLogger.t("IMCC-短连接").i("短连接 连接失败... 开始重试 count = %s ",shortConnectionCount);
							shortConnection();
						}else{
							shortConnectionCount = 0;
                            onConnectResult(false, -1);
                        }
                    }
				}
			}
		}
	}


	/**
	 * 长连接情况下短连接中尝试启用长连接
     */
	private void tryConnectLongConnection(int delay){
		long current = System.currentTimeMillis();
		// Throttled to one attempt per 5000 ms through lastTryConnectTime; calls at t and t+3000
		// start only one thread.
		if(current-lastTryConnectTime > tryConnectionInterval) {
			lastTryConnectTime = current;
			try {
				// Runs on its own thread so the caller, such as the sender thread inside sendMsg,
				// is not held up by the handshake.
				new Thread(new Runnable() {
					@Override
					public void run() {
						NLogger.t("IMCC-恢复长连接").i("正在尝试恢复长连接.....进行中");
						// Start errors are swallowed and the handshake is tried regardless.
						try {
							mqttConnection.start();
						} catch (Exception e) {
						}
						mqttConnection.longHandshakeConnection(new NConnectionCallback() {
							@Override
							public void onSuccessed() {
								// Success is reported as a type-0 login, which starts the queues
								// if they are stopped and reschedules the keep-alive.
								onConnectResult(true, 0);
								mqttConnectionSuccess = true;
								NLogger.t("IMCC-恢复长连接").i("恢复长连接成功!!!");
							}
							@Override
							public void onFailed() {
								// Failure only clears the MQTT flag; an existing HTTP session
								// keeps working.
								mqttConnectionSuccess = false;
								NLogger.t("IMCC-恢复长连接").i("恢复长连接失败!!!");
							}
						});
					}
				}).start();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 处理登录结果
	 */
	private void onConnectResult(boolean result, int type){
        NLogger.t("IMCC-连接").i("IM连接结果：%s; 连接类型：%s", result, type);
		// Type 0 marks MQTT and type 1 marks HTTP; the type passed with a failure is not
		// inspected.
		if(result){//连接成功
			if(type == 0){
				mqttConnectionSuccess = true;
			} else if(1 == type){
				httpConnectSuccess = true;
			}
			// start only launches a thread when none is alive, so repeated successes do not create
			// extra sender or receiver threads.
			nSender.start();
			nReceiver.start();
			// kaliveRun is recreated here if stopKalive cleared it.
			if (null == kaliveRun) {
				kaliveRun = new ConnectKaliveRun();
			}
			// stopKalive may have nulled the runnable, so it is recreated above before being
			// scheduled again.
			GlobalTimer.getInstance().addRunable(kaliveRun, kalive_timeout);
			currentStatus = STATUS_LOGIN_SUCCESS;
			nimCallback.onLoginStatus(currentStatus);
		}else{
			mqttConnectionSuccess = false;
			httpConnectSuccess = false;
			// The next attempt then runs under a new session id.
			sessionId = "android" + System.currentTimeMillis();
			currentStatus = STATUS_LOGIN_FAILED;
			nimCallback.onLoginStatus(currentStatus);
		}
		// Cleared in both outcomes so connectNIM accepts another call.
		isConnecting = false;
	}


	/**
	 * 创建连接
	 */
	public void connectNIM() {
		// Overlapping calls are ignored until onConnectResult clears the flag; note that
		// connectNIM blocks its caller, since longConnection waits up to 10 s or more.
		if (isConnecting) {
			return;
		}
		isConnecting = true;
		// Status 0 marks an attempt in progress for longConnection's timeout check.
		currentStatus = 0;
		NLogger.t("IMCC-IM连接").i("连接开始 连接优先级: %d", config.getConnectionType());
		if(config.getConnectionType() == 0){
			longConnection();
        }else{
			shortConnection();
        }
	}

	/**
	 * 断开与server的连接并且清除队列
	 */
	public void disconnectAll() {
		// Reports nothing to the callback; it only marks the client disconnected and stops tasks,
		// queues and MQTT.
		currentStatus = STATUS_DISCONNECTED;
		mqttConnectionSuccess = false;
		httpConnectSuccess = false;

		stopPullMsgTask();
		stopKalive();

		nSender.stop();
		nReceiver.stop();

		//短连接无处理
		mqttConnection.initiativeDisconnect();
		if (null != checkSendMsgStatusRunnable) {
			GlobalTimer.getInstance().removeRunable(checkSendMsgStatusRunnable);
			checkSendMsgStatusRunnable = null;
		}
		NLogger.t("IMCC-连接").e("用户断开连接成功... ");
	}


	/**
	 * Unlike disconnectAll it leaves httpConnectSuccess and currentStatus untouched, so an HTTP
	 * session can carry on once the queues restart.
	 */
	private void disConnectLongConnection(){
		mqttConnectionSuccess = false;

		stopPullMsgTask();
		stopKalive();

		nSender.stop();
		nReceiver.stop();

		//短连接无处理
		mqttConnection.initiativeDisconnect();
		mqttConnection.currentConnectState = 3;
		mqttConnection.stop();
	}
	/**
	 * Nulling the runnable tells onConnectResult and longConnectionException to build a new one
	 * before rescheduling.
	 */
	public void stopKalive() {
		if (null != kaliveRun) {
			GlobalTimer.getInstance().removeRunable(kaliveRun);
			kaliveRun = null;
			NLogger.t("IMCC-IM连接").e("用户停止kalive... ");
		}
	}

	/**
	 * 保持长链接
	 */
	private void sendKalive() {
		// MQTT takes priority; when neither flag is set nothing is sent.
		if (mqttConnectionSuccess){
			NLogger.t("IMCC-kalive").i("长连接 发送kalive ... ");
			mqttConnection.sendKalive();
		}else if(httpConnectSuccess){
			httpConnection.sendKeepLive();
			NLogger.t("IMCC-kalive").i("短连接 发送kalive ... ");
		}
	}
	/**
	 * 发送消息接口
	 */
	public void sendMessage(NIMMessage message) {
		NLogger.t("IMCC-发送消息").i("发送消息, 加入缓存池, 消息内容: %s ", message.toString());
		// Only queues the message; the real send happens later on the sender thread through
		// sendMsg.
		nSender.sendMessage(message);
	}
	/**
	 * 真实发送消息接口
	 */
	protected void sendMsg(NIMMessage message) {
		if (message == null) return;
		// The expire field holds the send time, from which the status check measures a message's
		// age.
		message.setExpire(System.currentTimeMillis());
		// 发送消息
		if (config.getConnectionType() == 0) {
			// In long-first mode HTTP carries the message whenever either MQTT flag is false.
			if (mqttConnectionSuccess && mqttStatus) {
				NLogger.t("IMCC-发送消息").i("......长连接发送消息......");
				mqttConnection.publish(message);
			} else {
				NLogger.t("IMCC-发送消息").i("......短连接发送消息......");
				httpConnection.sendMessage(message.getType(), message);
			}
		}
		else {
			httpConnection.sendMessage(message.getType(), message);
		}

		// Tracked whichever channel was used, and the status check is scheduled again with a 4000
		// ms delay.
		sendingMsgMap.put(message.getMessageid(), message);
		checkSendMsgStatusTask(); // 检测发送结果

		// 长连接不可用时尝试恢复长连接
		if (0 == config.getConnectionType() && !mqttConnectionSuccess && currentStatus == STATUS_LOGIN_SUCCESS) {
			NLogger.t("IMCC-发送消息").i("发送消息, 此时长连接不可用, 重试恢复长连接");
			tryConnectLongConnection(1);
		}
	}

	/**
	 * 发送消息结果的判定
	 * 1) 长连接:  发送消息成功判定;  长连接发送给服务端, 发送消息结果
	 * 2) 短连接:   暂时无
     */
	public void sendMessageResult(String msgID){
		// Empty ids and ids no longer tracked are ignored, so a duplicate receipt or one arriving
		// after the 30 s failure reports nothing.
		if (!TextUtils.isEmpty(msgID) && sendingMsgMap.remove(msgID) != null) {
			NLogger.t("IMCC-发送消息").i("发送消息结果: true ,  messageID: %s", msgID);
			nimCallback.onMessageSendStatus(msgID, true);
		}
	}


	/**
	 * 开启发送状态检测
	 */
	private void checkSendMsgStatusTask(){
		// One runnable is reused and rescheduled for each sent message.
		if(null == checkSendMsgStatusRunnable){
			checkSendMsgStatusRunnable = new CheckSendMsgStatusRunnable();
		}
		GlobalTimer.getInstance().addRunable(checkSendMsgStatusRunnable, 4000);
    }

	class CheckSendMsgStatusRunnable implements Runnable{

		private CheckSendMsgStatusRunnable() {
		}

		@Override
		public void run() {
			// Removes itself from the timer once every tracked message has been acknowledged or
			// failed.
			if(sendingMsgMap.size() == 0){
				// 停止
				GlobalTimer.getInstance().removeRunable(checkSendMsgStatusRunnable);
				checkSendMsgStatusRunnable = null;
				return;
            }
			Iterator<Map.Entry<String, NIMMessage>> iterator = sendingMsgMap.entrySet().iterator();
			while (iterator.hasNext()){
				Map.Entry<String, NIMMessage> next = iterator.next();
				long expire = next.getValue().getExpire();
				long currentTime = System.currentTimeMillis();
				long differTimer = currentTime - expire;

				//5s到10s之间, 通过短连接重发
				if(differTimer < 10*1000 && differTimer >5*1000){
					httpConnection.sendMessage(next.getValue().getType(), next.getValue());
					continue;
                }

				//大于10s, 小于20s, 通过短连接重发并计数
				if(differTimer > 10*1000 && differTimer < 20*1000){
					httpConnection.sendMessage(next.getValue().getType(), next.getValue());
					longTimeSendCount++;
					continue;
				}

				//大于30s返回false
				if(differTimer > 30 * 1000){
					// Only the call that actually removes the entry reports, so a receipt arriving
					// at the same moment does not produce two results.
					if (sendingMsgMap.remove(next.getKey()) != null) {
						nimCallback.onMessageSendStatus(next.getKey(), false);
						NLogger.t("IMCC-发送消息").i("发送消息结果: false ,  messageID: %s", next.getKey());
					}
				}

			}

		}
	}

	/**
	 * 接收消息接口
	 */
	public void receiveMessage(NIMMessage message) {
		NLogger.t("IMCC-接收消息").i("接收消息, 加入缓存池, 消息内容: %s ", message.toString());
		nReceiver.receiveMessage(message);
	}

	/**
	 * 接收消息分发接口
	 */
	public void receive(NIMMessage message) {
		// Updated for every message type; the polling task compares against it.
		lastMsgTime = System.currentTimeMillis();

		NLogger.t("IMCC-接收消息").i("消息内容: %s", message.toString());

		// A type-5 receipt carries the acknowledged message id in its target id, while type 6 is
		// delivered to the callback.
		if (message.getType() == 5) {// 接到消息回执
			sendMessageResult(message.getTargetid());

		} else if (message.getType() == 6) {// 接到消息
			nimCallback.onMessageArrived(message);
		}

		// 收到消息, 判断回执消息是否连续.
		checkMessageVession(message);
	}

	/**
	 * 校验消息回执id
	 */
	private void checkMessageVession(NIMMessage message) {
		// localMaxVersion is static and survives initManager; e.g. with local 7, version 8
		// advances it to 8, version 10 pulls from 8 and leaves it at 7, and version 7 or lower
		// changes nothing.
		if (localMaxVersion == 0) {// 本地无版本 直接赋值
			localMaxVersion = message.getVersionid();
		} else if (localMaxVersion + 1 < message.getVersionid()) {// 发来的消息版本和自己版本不连续 表示中间发生了丢失  拉取历史消息
			NLogger.t("IMCC-拉历史消息").i("开始按版本拉取消息,版本号: %s", localMaxVersion);
			pullMessage(localMaxVersion);
		} else if (localMaxVersion + 1 == message.getVersionid()) {// 发来的消息版本和自己版本是连续的  修改版本为新版本
			localMaxVersion = message.getVersionid();
		}
		NLogger.t("IMCC-拉取消息").i("当前版本号 : %s", localMaxVersion);
	}

	/**
	 * 拉取历史消息
	 *
	 * @param versionId
	 *            当前的版本号
	 */
	public synchronized void pullMessage(final long versionId) {
		NLogger.t("IMCC-拉历史消息").i("执行拉取消息操作, 传入版本号 : %s", versionId);
		// Asks for messages after the given version, so 7 requests from 8 onwards.
		httpConnection.pullMessage(versionId + 1);
	}

	/**
	 * 长连接发送消息失败的回执
     */
	public void onLongConnectionSendMsgFailed(NIMMessage nimMessage) {
		// MQTT send failures are retried once over HTTP here, independent of sendingMsgMap
		// tracking.
		NLogger.t("IMCC-发送消息").e("长连接发送消息失败, 尝试短连接发送  消息内容: %s",nimMessage.toString());
		httpConnection.sendMessage(nimMessage.getType(), nimMessage);
	}

	/**
	 * 开启轮询拉消息
	 */
	public void startPullMessageTask(long checkInterval) {
		// Only one polling task exists, and an interval of 0 leaves polling off.
		if (null != pullMsgRun) {
			return;
		}

		if (0 == checkInterval) {
			return;
		}
		nextCheckInterval = checkInterval;
		pullMsgRun = new PullMsgRunnable();
		GlobalTimer.getInstance().addRunable(pullMsgRun, nextCheckInterval);
	}

	/**
	 * 停止轮询拉消息
	 */
	public void stopPullMsgTask() {
		// pullMsgRun is static, so this stops the task no matter which manager scheduled it.
		if (pullMsgRun != null) {
			GlobalTimer.getInstance().removeRunable(pullMsgRun);
			pullMsgRun = null;
			NLogger.t("IMCC-拉历史消息").e("停止轮询拉取消息... ");
		}
	}


	class PullMsgRunnable implements Runnable {

		public PullMsgRunnable() {
			NLogger.t("IMCC-拉历史消息").i("启动轮序拉消息");
		}
		@Override
		public void run() {
			NLogger.t("IMCC-拉历史消息").i("启动轮序拉消息  准备...");
			long currentTime = System.currentTimeMillis();
			// 1. 客户端最后一条消息时间不为0 2.定时时间不为0 3.距最后一条消息已超过定时时间
			if ((lastMsgTime != 0) && (nextCheckInterval != 0) && (currentTime - lastMsgTime) > nextCheckInterval) {
				NLogger.t("IMCC-拉历史消息").i("轮序拉消息  版本号: %s", localMaxVersion);
				pullMessage(localMaxVersion);
			}
		}
	}


	/**
	 * 定时发送kalive保持连接
	 */
	class ConnectKaliveRun implements Runnable {

		private ConnectKaliveRun() {
		}

		@Override
		public void run() {
			sendKalive();
		}
	}

	/**
	 * 长连接异常: 断开长连接, 短连接未连接时重新建立短连接
     */
	public void longConnectionException() {
		// MQTT is always torn down; without an HTTP login a new session and short connection
		// follow, otherwise the queues and keep-alive stopped by disConnectLongConnection restart
		// over HTTP.
		disConnectLongConnection();
		if(!httpConnectSuccess){
			sessionId = "android" + System.currentTimeMillis();
			NLogger.t("IMCC-发送消息").e("连续三次发送消息失败, 启动重连");
			shortConnection();
		}else{
			nSender.start();
			nReceiver.start();
			if (null == kaliveRun) {
				kaliveRun = new ConnectKaliveRun();
			}
			GlobalTimer.getInstance().addRunable(kaliveRun, kalive_timeout);
		}
	}

	/**
	 * Only writer of mqttStatus, which sendMsg checks before publishing over MQTT.
	 */
	public void updataMqttStatus(boolean status) {
		NLogger.t("IMCC-发送消息").e("mqtt 当前状态 : "+status);
		mqttStatus = status;
	}

}
