/*
 * Builds the 16-byte reply header sent back for an alarm message. It carries a length, a checksum
 * and a return value that the caller sets before serializing.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 告警返回消息包头格式
 */
public class AlarmRetHeader {
    public static final int arraySize = 16;

    private int length;     // 包长度
    private int checkSum;   // 校验和
    private int retVal;     // 返回值

    /**
     * The length field carries the header's own size, 16, and the checksum is fixed at 0. retVal
     * stays 0 until setRetVal is called.
     */
    public AlarmRetHeader() {
        length = AlarmRetHeader.arraySize;
        checkSum = 0;
    }

    public void setRetVal(int retVal) {
        this.retVal = retVal;
    }

    /**
     * Writes the three fields at offsets 0, 4 and 8 with BytesUtils.htonlIntToSendBuffer. Bytes 12
     * to 15 keep the zero that every new Java array starts with.
     */
    public byte[] createSendBuf() {
        int offset = 0;
        byte[] buf = new byte[AlarmRetHeader.arraySize];

        BytesUtils.htonlIntToSendBuffer(buf, this.length, offset, 4);
        offset += 4;

        BytesUtils.htonlIntToSendBuffer(buf, this.checkSum, offset, 4);
        offset += 4;

        BytesUtils.htonlIntToSendBuffer(buf, this.retVal, offset, 4);

        return buf;
    }
}
