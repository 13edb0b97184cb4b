package cn.xiaoneng.network.netcore;

import cn.xiaoneng.network.message.NIMMessage;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Consumer thread that hands queued received messages to NIMLogicManager.receive in arrival order.
 */
public class NReceiver implements Runnable{

	private volatile boolean isConnected;
	private NIMMessage pendingMessage;
	private Thread receiverThread;
	private NIMLogicManager manager;
	private LinkedBlockingQueue<NIMMessage> receiveMsgQueue = new LinkedBlockingQueue<NIMMessage>();
	
	public NReceiver(String threadName, NIMLogicManager manager){
		this.manager = manager;
		receiverThread = new Thread(this, threadName);
	}
	
	public void start(){
		isConnected = true;
		try {
			// A finished thread cannot be started again, so a new one with the same name is made.
			if (!receiverThread.isAlive()) {
				if (receiverThread.getState() == Thread.State.TERMINATED) {
					receiverThread = new Thread(this, receiverThread.getName());
				}
				receiverThread.start();
			}
		} catch (Exception e) {
			receiverThread.run();
		}
	}
	
	public void stop(){
		isConnected = false;
	}

    /**
     * 添加到消息队列中
     */
    public void receiveMessage(NIMMessage message){
        receiveMsgQueue.add(message);
    }

	@Override
	public void run() {
		while(isConnected){
			try {
				NIMMessage message = pendingMessage != null ? pendingMessage : receiveMsgQueue.take();
				pendingMessage = null;
				// stop takes effect only after take returns, and the message taken then is
				// kept for the next start.
				if(isConnected){
					if(message != null){
                        manager.receive(message);
					}
				}
				else{
					pendingMessage = message;
					break;
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
