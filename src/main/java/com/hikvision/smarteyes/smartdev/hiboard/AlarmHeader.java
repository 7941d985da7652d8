/*
 * Parses the fixed header of an incoming alarm message from a byte buffer into three integers:
 * packet length, checksum and data type. The fields are private and have only getters, so
 * createFromBuf is the only way to fill them.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 告警消息包头格式
 */
public class AlarmHeader {
    public static final int arraySize = 16;

    private int length;     // 包长度
    private int checkSum;   // 校验和
    private int dataType;   // 数据类型

    public int getLength() {
        return length;
    }

    public int getCheckSum() {
        return checkSum;
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Reads three 4-byte fields at offsets 0, 4 and 8 through BytesUtils.recvBufToInt2, so buf
     * must hold at least 12 bytes. Nothing past offset 11 is read.
     */
    public static AlarmHeader createFromBuf(byte[] buf) {
        int offset = 0;
        AlarmHeader ret = new AlarmHeader();

        ret.length = BytesUtils.recvBufToInt2(buf, offset, 4);
        offset += 4;

        ret.checkSum = BytesUtils.recvBufToInt2(buf, offset, 4);
        offset += 4;

        ret.dataType = BytesUtils.recvBufToInt2(buf, offset, 4);

        return ret;
    }

    @Override
    public String toString() {
        return "AlarmHeader[" +
                "length = " + length +
                ",checkSum = " + checkSum +
                ",dataType = " + dataType +
                "," +
                "]";
    }
}
