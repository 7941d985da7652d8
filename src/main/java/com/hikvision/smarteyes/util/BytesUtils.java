package com.hikvision.smarteyes.util;

import java.nio.charset.StandardCharsets;

/**
 * 字节缓冲区编解码：板端协议和PFD数据。
 * intToSendBuffer/recvBufToInt/recvBufToInt2 use the host order (little-endian, lowest byte first);
 * the htonl methods use the network order (big-endian), as CommHead.htonlIntToByteArray does.
 */
public class BytesUtils {

    /**
     * Writes the len lowest bytes of value at offset, lowest byte first. len 1 writes one byte.
     */
    public static void intToSendBuffer(byte[] buf, int value, int offset, int len) {
        for (int i = 0; i < len; i++) {
            buf[offset + i] = (byte) (value >> (8 * i));
        }
    }

    /**
     * Writes the len lowest bytes of value at offset, highest of them first (network order).
     */
    public static void htonlIntToSendBuffer(byte[] buf, int value, int offset, int len) {
        for (int i = 0; i < len; i++) {
            buf[offset + len - 1 - i] = (byte) (value >> (8 * i));
        }
    }

    /**
     * Returns the bytes in reverse order, as htonl turns a host-order value into network order.
     */
    public static byte[] htonlBytes(byte[] bytes) {
        byte[] ret = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            ret[i] = bytes[bytes.length - 1 - i];
        }
        return ret;
    }

    public static void floatToSendBuffer(byte[] buf, float value, int offset, int len) {
        intToSendBuffer(buf, Float.floatToIntBits(value), offset, len);
    }

    /**
     * Copies the UTF-8 bytes of str to offset, cut at the end of buf. A null string writes nothing.
     */
    public static void stringToSendBuffer(byte[] buf, String str, int offset) {
        if (str == null) {
            return;
        }
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, buf, offset, Math.min(bytes.length, buf.length - offset));
    }

    /**
     * Reads len bytes at offset, lowest byte first: the reverse of intToSendBuffer.
     */
    public static int recvBufToInt(byte[] buf, int offset, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            value |= (buf[offset + i] & 0xff) << (8 * i);
        }
        return value;
    }

    /**
     * The board's structures are in the host order too (FacePicHeader writes with intToSendBuffer and
     * reads back with this).
     */
    public static int recvBufToInt2(byte[] buf, int offset, int len) {
        return recvBufToInt(buf, offset, len);
    }

    public static float recvBufToFloat(byte[] buf, int offset, int len) {
        return Float.intBitsToFloat(recvBufToInt(buf, offset, len));
    }

    /**
     * Reads a text of at most len bytes that ends at the first zero byte.
     */
    public static String recvBufToString(byte[] buf, int offset, int len) {
        int end = offset;
        while (end < offset + len && end < buf.length && buf[end] != 0) {
            end++;
        }
        return new String(buf, offset, end - offset, StandardCharsets.UTF_8);
    }

    public static int oneByteToInt(byte b) {
        return b & 0xff;
    }
}
