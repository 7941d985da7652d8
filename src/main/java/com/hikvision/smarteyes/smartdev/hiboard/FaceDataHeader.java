/*
 * Packs a fixed 44-byte face data header: createCfgBuff writes dataIdx, modelDataLen, an encoded
 * name and status into one array. The name area holds only what setNameCode last produced, and
 * stays zero until a non-empty name has been set.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import com.hikvision.smarteyes.util.BytesUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class FaceDataHeader {
    public static final int arraySize = 44;
    private static final int MAX_NAME_LEN = 8;

    private int dataIdx;
    private int modelDataLen;
    private byte[] nameArray = new byte[0];
    private int status;

    /**
     *  create cfg buff.
     * @return bytes include cfg information.
     */
    public byte[] createCfgBuff() {
        byte[] cfgBuf = new byte[arraySize];

        // Offsets: dataIdx at 0, modelDataLen at 4, name bytes at 8 to 39, status at 40. The
        // 32-byte name area holds eight 4-byte character slots, so even a full name cannot spill
        // into status.
        BytesUtils.intToSendBuffer(cfgBuf, dataIdx, 0, 4);
        BytesUtils.intToSendBuffer(cfgBuf, modelDataLen, 4, 4);
        System.arraycopy(nameArray, 0, cfgBuf, 8, nameArray.length);
        BytesUtils.intToSendBuffer(cfgBuf, status, 40, 4);

        return cfgBuf;
    }

    public int getDataIdx() {
        return dataIdx;
    }

    public void setDataIdx(int dataIdx) {
        this.dataIdx = dataIdx;
    }

    public int getModelDataLen() {
        return modelDataLen;
    }

    public void setModelDataLen(int modelDataLen) {
        this.modelDataLen = modelDataLen;
    }

    public void setNameCode(String name) {
        // A null or empty name leaves the previous nameArray unchanged.
        if (name == null || name.isEmpty()) return;

        int len = name.length();
        // Names longer than eight characters are cut to their first eight.
        if (name.length() > MAX_NAME_LEN) len = MAX_NAME_LEN;

        // each character is GB2312-encoded into its own 4-byte slot
        nameArray = new byte[len * 4];

        for (int i = 0; i < len; i++) {
            String linestr = name.substring(i, i + 1);
            byte[] value;
            try {
                // In GB2312 an ASCII character encodes to one byte and a Chinese character to two.
                // So 张三 fills two slots with two bytes each, and the rest of each slot stays zero.
                // An encoding failure only prints, and that slot stays zero.
                value = linestr.getBytes("GB2312");
                System.arraycopy(BytesUtils.htonlBytes(value), 0, nameArray, i * 4,  value.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "FaceDataHeader{" +
                "dataIdx=" + dataIdx +
                ", modelDataLen=" + modelDataLen +
                ", status=" + status +
                ", nameArray=" + Arrays.toString(nameArray) +
                '}';
    }
}
