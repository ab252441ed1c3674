package com.cocos.push.service;

/**
 * One connection event: 0 connect, 2 connected, 3 connect failed, 4 packet received, 7 send.
 */
public final class ExecuteTask implements Runnable {
	private final int type;
	private final Packet packet;

	public ExecuteTask(int type) {
		this(type, 0, 0, null);
	}

	/**
	 * arg1 and arg2 are not kept; only type and packet reach PushExecutor.
	 */
	public ExecuteTask(int type, int arg1, int arg2, Packet packet) {
		this.type = type;
		this.packet = packet;
	}

	public final void run() {
		PushExecutor.execute(this.type, this.packet);
	}
}
