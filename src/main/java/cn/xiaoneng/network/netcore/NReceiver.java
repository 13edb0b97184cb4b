package cn.xiaoneng.network.netcore;

import cn.xiaoneng.network.message.NIMMessage;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Consumer thread that hands queued received messages to NIMLogicManager.receive in arrival order.
 */
public class NReceiver implements Runnable{

	private boolean isConnected;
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
			// A finished thread cannot be started again; the exception path then runs the loop on
			// the calling thread.
			if (!receiverThread.isAlive()) {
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
				NIMMessage message = receiveMsgQueue.take();
				// stop takes effect only after take returns, and the message taken then is
				// dropped.
				if(isConnected){
					if(message != null){
                        manager.receive(message);
					}
				}
				else{
					break;
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
