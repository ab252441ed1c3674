/*
 * A thread that owns one TCP socket and runs a small state machine: state 1 connects and state 2
 * receives, while the active and closed flags drive its loops. open records the target and
 * activates the machine. run then connects, reports through PushClient.onConnected or
 * onConnectFailed, and on success blocks in receiveLoop. receiveLoop splits the byte stream into
 * Packets with parseFrames and hands each one to PushClient.onReceive. close tears down the socket
 * and streams and ends the loops; write sends bytes only in state 2.
 */
package com.cocos.push.service;

import com.cocos.push.service.cache.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class SocketTransport extends Thread {
	static {
		// Set in a static block so it takes effect before this class opens any socket, making
		// address lookup prefer IPv6.
		System.setProperty("java.net.preferIPv6Addresses", "true");
	}

	private String host;
	private int port;
	private Socket socket = null;
	/**
	 * 1 means connect next; 2 means connected and receiving.
	 */
	private byte state = 1;
	private volatile boolean active;
	private DataOutputStream output;
	private DataInputStream input;
	/**
	 * Set by close and never cleared, so after close the thread's outer loop ends and the object
	 * cannot be reused.
	 */
	private volatile boolean closed = false;
	/**
	 * Bytes of an incomplete frame left over from the previous read, placed in front of the next
	 * buffer.
	 */
	private byte[] pending = null;

	protected SocketTransport() {
	}

	/**
	 * Returns every complete frame found in pending plus buffer, in order, and keeps any trailing
	 * partial frame in pending. For example, 10 pending bytes and a 40-byte read make 50. A header
	 * giving body length 20 consumes 44, and the last 6 bytes become pending.
	 */
	private List parseFrames(byte[] buffer) {
		List<Packet> packets = new ArrayList();
		
		
		if (pending != null && pending.length > 0) {
			byte[] newBuf = new byte[buffer.length + pending.length];
			System.arraycopy(pending, 0, newBuf, 0, pending.length);
			System.arraycopy(buffer, 0, newBuf, pending.length, buffer.length);
			buffer = newBuf;
			pending = null;
		}
		
		
		for (int pos = 0; pos < buffer.length;) {
			int remain = buffer.length - pos;
			if (remain < 24) {
				// 保留剩余的字节数
				pending = new byte[remain];
				System.arraycopy(buffer, pos, pending, 0, remain);
				break; // 长度不够,等待下次

			}
			// Reads the six header ints in order: version, body length, command, sequence, flags,
			// checksum.
			int[] header = new int[6];
			{
				byte[] fieldBytes = new byte[4];
				int field = 0;
				int offset = 0;
				while (field < 6) {
					System.arraycopy(buffer, pos + offset, fieldBytes, 0, 4);
					offset += 4;
					header[field] = bytesToInt(fieldBytes);
					field++;
				}
			}

			// length
			if (header[1] < 0) {
				// A negative length cannot be framed, so the buffered bytes are dropped. The
				// exception reaches receiveLoop's catch, which closes the connection.
				pending = null;
				throw new IllegalStateException("invalid body length "
						+ header[1]);
			}
			// The header is complete but the body is not, so the whole frame, header included, is
			// kept and re-parsed on the next read.
			if (remain - 24 < header[1]) {
				pending = new byte[remain];
				System.arraycopy(buffer, pos, pending, 0,
						remain);
				break; // 长度不够,等待下次

			}
			
			
			// 构造Packet
			Packet pack = new Packet();
			pack.setVersion(header[0]);
			pack.setBodyLength(header[1]);
			pack.setCmd(header[2]);
			pack.setSeq(header[3]);
			pack.setFlags(header[4]);
			pack.setChecksum(header[5]);

			byte[] bodyBytes = new byte[header[1]];
			System.arraycopy(buffer, pos + 24, bodyBytes, 0,
					header[1]);
			// Decoded with the platform default charset, matching Packet.toBytes.
			pack.setBody(new String(bodyBytes));

			packets.add(pack);

			// Skips past this frame's header and body to the next frame.
			pos += header[1] + 24;
		}
		return packets;
	}

	// 接收数据
	private void receiveLoop() {
		try {
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();

			while (true) {
				
				// Blocks with no timeout, because setSoTimeout(0) was set when connecting.
				int bytesRead = input.read(buffer, 0, 1024);
				// A read of -1 at end of stream ends the loop. The reconnect callback runs only if
				// close was not already called, that is, while closed is false and active is true.
				if (bytesRead <= 0 || !socket.isConnected() || socket.isClosed()) {
					Logger.debug("socket connect failed");
					if (!closed && active) {
						close();
						PushClient.onConnectionChanged();
					}
					return;
				}
				// dataBuffer holds only the current read, since it is reset after parsing;
				// leftovers carry over through pending instead.
				dataBuffer.write(buffer, 0, bytesRead);
				List packets = parseFrames(dataBuffer.toByteArray());
				for (int i = 0; i < packets.size(); i++) {
					PushClient.onReceive((Packet) packets.get(i));
				}
				dataBuffer.reset();
			}
		} catch (Exception e) {
			Logger.error("socket receive exception " + e.getMessage());
			if (!closed && active) {
				close();
				PushClient.onConnectionChanged();
			}
		}
	}

	/**
	 * Inverse of Packet.intToBytes: {0, 0, 1, 2} gives 258. The 0xff mask keeps a byte such as
	 * 0xFF from sign-extending into the higher bits.
	 */
	private static int bytesToInt(byte[] bytes) {
		int num = 0;
		int bt = 4;
		for (int ix = 0; ix < bt; ++ix) {
			int offset = (bt - ix - 1) * 8;
			//有符号的变换成无符号
			int unsignedByte = bytes[ix] & 0xff;
			num += unsignedByte << offset;
		}
		return num;
	}

	/**
	 * Clears active and sets closed first, so both run loops stop. Closing the socket also makes a
	 * read blocked in receiveLoop throw.
	 */
	public final void close() {


		Logger.verbose("socket close... ");
		closed = true;
		active = false;
		state = 1;
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
			if (input != null) {
				input.close();
				input = null;
			}
			if (output != null) {
				output.close();
				output = null;
			}

			this.pending = null;
		} catch (IOException e) {
			Logger.verbose("socket close exception " + e.getMessage());
		}

	}

	/**
	 * Only records the target and reactivates the machine; the connection itself is made on the
	 * transport thread.
	 */
	protected final void open(String host, int port) {
		this.host = host;
		this.port = port;
		state = 1;
		active = true;
	}

	/**
	 * Returns false without throwing when there is no connected socket, the state is not 2, or the
	 * write fails.
	 */
	protected final boolean write(byte[] bytes) {
		// 发送消息
		boolean written = false;

		try {
			if (socket != null && socket.isConnected() && output != null
					&& !socket.isOutputShutdown() && state == 2) {
				output.write(bytes);
				output.flush();
				written = true;
			} else {
				if (state != 2) {
					Logger
							.verbose("CCTransportManager.writeBuf state != running");
				}
			}
		} catch (Exception e) {
			Logger.verbose("socket write buff exception " + e.getMessage());
		}
		return written;
	}

	/**
	 * The outer loop keeps the thread alive until close; the inner loop runs the state machine
	 * only while active is set.
	 */
	public final void run() {
		// 连接服务器，获取数据流
		for (; !closed;) {
			while (active) {
				switch (state) {
				case 1:
					try {
						InetSocketAddress address = new InetSocketAddress(host,
								port);
						Logger.verbose("connect ip:" + host + " port:" + port);
						socket = new Socket();
						socket.setSoTimeout(0);// 设置阻塞时间
						socket.setTcpNoDelay(true);
						// Waits up to 10 seconds to connect. On failure, close ends this thread,
						// so a later PushClient.connect finds it dead and builds a new transport.
						socket.connect(address, 10000);
						
						output = new DataOutputStream(socket.getOutputStream());
						input = new DataInputStream(socket.getInputStream());

						if (socket.isConnected()) {
							state = 2;
							PushClient.onConnected();
						} else {
							close();
							PushClient.onConnectFailed();
						}
					} catch (Exception e) {
						Logger.error("socket connect2Server connect exception. "
								+ port);
						close();
						PushClient.onConnectFailed();
					}
					break;
				case 2:
					// 接收消息
					receiveLoop();
					break;
				}
			}
		}
	}
}
