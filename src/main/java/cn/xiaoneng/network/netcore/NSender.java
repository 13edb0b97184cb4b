package cn.xiaoneng.network.netcore;

import cn.xiaoneng.network.message.NIMMessage;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Consumer thread that hands queued outgoing messages to NIMLogicManager.sendMsg in arrival order.
 */
public class NSender implements Runnable {

	private boolean isConnected;
	private Thread senderThread;
	private NIMLogicManager manager;
	private LinkedBlockingQueue<NIMMessage> sendMsgQueue = new LinkedBlockingQueue<NIMMessage>();

	
	/**
	 * 构造函数
     */
	public NSender(String threadName, NIMLogicManager manager){
		this.manager = manager;
		senderThread = new Thread(this, threadName);
	}

	/**
	 * 启动发送队列
	 */
	public void start(){
		isConnected = true;
		try {
			// A finished thread cannot be started again; the exception path then runs the loop on
			// the calling thread.
			if (!senderThread.isAlive()) {
				senderThread.start();
			}
		} catch (Exception e) {
			senderThread.run();
		}
	}

    /**
     * 停止发送队列
     */
	public void stop(){
		isConnected = false;
	}

	/**
	 * 添加到队列
     */
    public void sendMessage(NIMMessage message){
        sendMsgQueue.add(message);
    }

	@Override
	public void run() {
		while (isConnected) {
			try {
				NIMMessage message = sendMsgQueue.take();
				// stop takes effect only after take returns, and the message taken then is
				// dropped, not sent.
				if (isConnected) {
					if (message != null) {
						manager.sendMsg(message);
					}
				} else {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
