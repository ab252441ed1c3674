/*
 * One protocol frame: a 24-byte header of six big-endian ints (version, body length, command,
 * sequence, flags, checksum) followed by the body bytes. Outgoing frames are built with the
 * two-argument constructor and serialized by toBytes. Incoming ones are created empty by
 * SocketTransport and filled through the protected setters. Command 1002 carries no body.
 */
package com.cocos.push.service;

import java.io.Serializable;
import java.util.Random;

public final class Packet implements Serializable {
    /**
     * Shared by all packets to draw sequence numbers.
     */
    private static Random random = new Random();
    private int version = 1;
    private int cmd; //协议
    private int seq; //序列号
    private int flags = 0;
    private int checksum = 0;
    private int bodyLength; //正文长度
    private String body = null;

    public Packet() {

    }

    /**
     * For any command other than 1002, body must be non-null because its encoded length is taken
     * here. The encoding is the platform default charset, the same one toBytes uses.
     */
    public Packet(int cmd, String body) {
        this.cmd = cmd;
        this.body = body;

        // 如果是心跳包,bodylen为0
        if (this.cmd != 1002) {
            // 计算body的长度
            this.bodyLength = body.getBytes().length;
        }
        // Math.abs maps Integer.MIN_VALUE to itself, so one draw in 2^32 stays negative.
        this.seq = Math.abs(random.nextInt());
    }

    /**
     * Writes the most significant byte first: the shift is 24 for ix 0 and 0 for ix 3, so
     * 0x01020304 becomes {1, 2, 3, 4}.
     */
    private static byte[] intToBytes(int num) {
        byte[] byteNum = new byte[4];
        for (int ix = 0; ix < 4; ++ix) {
            int offset = 32 - (ix + 1) * 8;
            byteNum[ix] = (byte) (num >> offset);
        }
        return byteNum;
    }

    protected final void setVersion(int version) {
        this.version = version;
    }

    protected final void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public final int getCmd() {
        return cmd;
    }

    protected final void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
    }

    public final int getBodyLength() {
        return bodyLength;
    }

    public final void setSeq(int seq) {
        this.seq = seq;
    }

    public final int getSeq() {
        return seq;
    }

    protected final void setFlags(int flags) {
        this.flags = flags;
    }

    protected final void setChecksum(int checksum) {
        // checksum
        this.checksum = checksum;
    }

    protected final void setBody(String body) {
        this.body = body;
    }

    /**
     * Never returns null; an unset body reads as the empty string.
     */
    public final String getBody() {
        if (body != null) {
            return body;
        }

        return "";
    }

    /**
     * The buffer is sized from bodyLength, but the length field is recomputed from body, so the
     * two must match for a consistent frame. A heartbeat writes length 0 and no body bytes, giving
     * exactly 24 bytes.
     */
    public final byte[] toBytes() {
        // 解析pack成字节流
        byte[] bytes = new byte[bodyLength + 24];
        byte[] bytesTemp = null;

        bytesTemp = intToBytes(version);
        System.arraycopy(bytesTemp, 0, bytes, 0, 4);

        if (this.cmd == 1002) {
            // 如果是心跳包,bodylen为0
            bytesTemp = intToBytes(0);
            System.arraycopy(bytesTemp, 0, bytes, 4, 4);
        } else {
            // 计算body的实际长度
            bytesTemp = intToBytes(body.getBytes().length);
            System.arraycopy(bytesTemp, 0, bytes, 4, 4);
        }

        bytesTemp = intToBytes(cmd);
        System.arraycopy(bytesTemp, 0, bytes, 8, 4);

        bytesTemp = intToBytes(seq);
        System.arraycopy(bytesTemp, 0, bytes, 12, 4);

        bytesTemp = intToBytes(flags);
        System.arraycopy(bytesTemp, 0, bytes, 16, 4);

        bytesTemp = intToBytes(checksum);
        System.arraycopy(bytesTemp, 0, bytes, 20, 4);

        // The body starts right after the header at offset 24.
        if (this.cmd != 1002) {
            byte[] bodyBytes = body.getBytes();
            System.arraycopy(bodyBytes, 0, bytes, 24, bodyLength);
        }

        return bytes;
    }

}
