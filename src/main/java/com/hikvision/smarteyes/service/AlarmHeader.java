/*
 * Parses the fixed 12-byte header at the start of a received buffer into three ints, each decoded
 * by BytesUtils.recvBufToInt from its own 4-byte slice; arraySize is that header length.
 */
package com.hikvision.smarteyes.service;

import com.hikvision.smarteyes.util.BytesUtils;

public class AlarmHeader {

    public static final int arraySize = 12;

    private int magic;
    private int byteId;
    private int dataLen;

    public int getMagic() {
        return magic;
    }

    public int getByteId() {
        return byteId;
    }

    public int getDataLen() {
        return dataLen;
    }

    /**
     * The buffer needs at least arraySize bytes: magic comes from offsets 0-3, byteId from 4-7 and
     * dataLen from 8-11.
     */
    public static AlarmHeader createFromBuf(byte[] bytes) {
        AlarmHeader alarmHeader = new AlarmHeader();
        alarmHeader.magic = BytesUtils.recvBufToInt(bytes, 0, 4);
        alarmHeader.byteId = BytesUtils.recvBufToInt(bytes, 4, 4);
        alarmHeader.dataLen = BytesUtils.recvBufToInt(bytes, 8, 4);
        return alarmHeader;
    }

    @Override
    public String toString() {
        return "AlarmHeader[" +
                "magic = " + magic + "," +
                "byteId = " + byteId + "," +
                "dataLen = " + dataLen + "," +
                "]";
    }
}
