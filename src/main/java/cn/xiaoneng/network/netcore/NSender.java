package cn.xiaoneng.network.netcore;

import cn.xiaoneng.network.message.NIMMessage;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Consumer thread that hands queued outgoing messages to NIMLogicManager.sendMsg in arrival order.
 */
public class NSender implements Runnable {

	private volatile boolean isConnected;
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
			// A finished thread cannot be started again, so a new one with the same name is
			// created for it.
			if (!senderThread.isAlive()) {
				if (senderThread.getState() == Thread.State.TERMINATED) {
					senderThread = new Thread(this, senderThread.getName());
				}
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
		senderThread.interrupt();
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
				// stop interrupts a waiting take, so the sender ends without taking a message.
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
