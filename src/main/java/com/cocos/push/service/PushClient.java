/*
 * Static front end over one shared SocketTransport. connect creates or restarts the transport
 * thread and points it at a host. send gates each packet on PushExecutor's connected, introduced
 * and ready flags before writing its bytes. The on* methods, called from the transport, turn
 * connection events and received packets into ExecuteTask dispatches or PushManager calls.
 * disconnect closes and drops the transport, so the next connect builds a new one.
 */
package com.cocos.push.service;

import android.text.TextUtils;

import com.cocos.push.service.cache.Logger;
import com.cocos.push.service.cache.NetworkState;

import org.json.JSONObject;

public final class PushClient {
	/**
	 * Null until the first connect, and again after disconnect.
	 */
	private static SocketTransport socketTransport = null;

	public static void onConnected() {
		TaskDispatcher.dispatch(new ExecuteTask(2));
		Logger.info("cocos push connect succeed!");
	}

	public static void connect(String host, int port) {
		if (socketTransport == null) {
			Logger.debug("mCCTrans is null");
			socketTransport = new SocketTransport();
			socketTransport.start();
			socketTransport.open(host, port);
		} else {
			Logger.debug("mCCTrans is not null. " + "isAlive "
					+ socketTransport.isAlive());
			if (!socketTransport.isAlive()) {
				// A Thread can be started only once, so starting one that has already run throws.
				// The catch then closes it and replaces it with a fresh transport.
				try {
					socketTransport.start();
				} catch (Exception e) {
					Logger.debug("mCCTrans start exception. " + e.toString());
					disconnect();

					socketTransport = new SocketTransport();
					socketTransport.start();
				}
			}
			// Both branches end with open, which records the address and marks the transport
			// active so its run loop attempts the connection.
			socketTransport.open(host, port);
		}
	}

	public static boolean send(Packet packet) {
		boolean ret = false;
		if (packet == null) {
			Logger.debug("send message pack = null");
		} else {
			new StringBuilder().append("send message: msgId=")
					.append(packet.getCmd()).append(", data=")
					.append(packet.getBody());

			// Command 1001 needs only a connection. Every other command also needs ready, except
			// as the register case below allows.
			if (packet != null
					&& 1001 == packet
							.getCmd()) {
				if (PushExecutor.connected) {
					ret = doSend(packet);
				} else {
					ret = false;
				}

			} else {
				boolean isReady = PushExecutor.ready;
				if (1003 == packet
						.getCmd()) {
					String data = packet.getBody();
					if (!TextUtils.isEmpty(data)) {
						// A body that is not valid JSON is ignored here, and the default ready
						// gate applies.
						try {
							JSONObject json = new JSONObject(data);
							if (json.has("action")) {
								String action = json
										.getString("action");
								if ("register"
										.equals(action)) {
									// A register action is allowed once introduced is set, before
									// ready is, since registration is what makes the client ready.
									isReady = PushExecutor.introduced;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (!PushExecutor.connected) {
					Logger.debug("send message error connect");
					ret = false;
				} else if (!isReady) {
					Logger.debug("send message error init");
					ret = false;
				} else {
					ret = doSend(packet);
				}
				if (!ret) {
					Logger.debug("send message failed");
				}
			}
		}
		return ret;
	}

	public static void onConnectFailed() {
		TaskDispatcher.dispatch(new ExecuteTask(3));
		Logger.info("cocos push connect fail");
	}

	/**
	 * Each non-null packet goes to the executor as code 4 with the packet attached; null is
	 * ignored.
	 */
	public static void onReceive(Packet pack) {
		if (pack != null) {
			TaskDispatcher.dispatch(new ExecuteTask(4, 0, 0,
					pack));
			Logger.verbose("receive message: msgId=" + pack.getCmd() + ", seq="
					+ pack.getSeq());
			new StringBuilder().append("receive message: bodylen=")
					.append(pack.getBodyLength()).append(", body=")
					.append(pack.getBody());

		}
	}

	/**
	 * Called after the transport has closed itself on a read failure. With any network present it
	 * asks PushManager to reconnect; otherwise it reports the connection lost.
	 */
	public static void onConnectionChanged() {
		if (NetworkState.getInstance().getNetworkType() != "none") {
			Logger.debug("cocos push on reconnect "
					+ NetworkState.getInstance().getNetworkType());
			PushManager.reconnect();
		} else {
			Logger.debug("cocos push on close connect "
					+ NetworkState.getInstance().getNetworkType());
			PushManager.onConnectionLost();
		}
	}

	private static boolean doSend(Packet pack) {
		Logger.verbose("send message:  msgId=" + pack.getCmd() + ", data="
				+ pack.getBody());
		// write returns false rather than throwing when the socket is not in its running state.
		boolean ret = socketTransport.write(pack.toBytes());
		Logger.verbose("send message:  ret=" + ret);
		return ret;
	}

	/**
	 * Does nothing without a transport. Otherwise close sets the flags that end the transport
	 * thread's loops, and the field is cleared.
	 */
	public static void disconnect() {
		if (socketTransport != null) {
			socketTransport.close();
			socketTransport = null;
		}
	}
}
