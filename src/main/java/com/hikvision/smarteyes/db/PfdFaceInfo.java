/*
 * Packs a face record, picture bytes and model bytes into one length-prefixed buffer, and reads
 * such a buffer back from a ParcelFileDescriptor. createPfdData writes five 4-byte integers (total
 * length, type, then info, picture and model lengths), followed by the Gson JSON of the FaceInfo
 * and the two byte arrays. readPfd consumes the total length and returns the rest. readPfdData
 * parses the type and lengths from that rest and fills the three fields. All integers go through
 * BytesUtils, so both ends must use its byte order.
 */
package com.hikvision.smarteyes.db;

import android.os.ParcelFileDescriptor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hikvision.smarteyes.util.BytesUtils;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class PfdFaceInfo {
    FaceInfo cloudFaceInfo;
    byte[] picData;
    byte[] modelData;

    /**
     * 生成pfd数据
     */
    public byte[] createPfdData(int type) {
        // Any type other than 1 is sent as the total length and the type, with zero lengths and
        // no payload.
        if(type != 1) {
            byte[] sendBuf = new byte[4 + 4 + 4 + 4 + 4];
            BytesUtils.intToSendBuffer(sendBuf, sendBuf.length, 0, 4);
            BytesUtils.intToSendBuffer(sendBuf, type, 4, 4);
            return sendBuf;
        }

        int infoLen = 0;
        int picLen = 0;
        int modeldLen = 0;
        byte[] infoData = null;
        if(cloudFaceInfo != null) {
            // infoLen is the encoded byte count, which can differ from the string length;
            // readPfdData decodes with new String, so both sides rely on the same default charset.
            infoData = new Gson().toJson(cloudFaceInfo).getBytes();
            infoLen = infoData.length;
        }

        if(picData != null) {
            picLen = picData.length;
        }

        if(modelData != null) {
            modeldLen = modelData.length;
        }

        //总长度+type+info长度+pic长度+modeld长度
        int allByteLen = 4 + 4 + 4 + 4 + 4 + infoLen + picLen + modeldLen;
        // Example: 10 bytes of JSON, 100 of picture and 512 of model give 20 + 622 = 642 bytes,
        // with the payload starting at offset 20.
        byte[] sendBuf = new byte[allByteLen];
        int offset = 0;

        //总长度
        BytesUtils.intToSendBuffer(sendBuf, allByteLen, offset, 4);
        offset += 4;

        //type
        BytesUtils.intToSendBuffer(sendBuf, type, offset, 4);
        offset += 4;

        //info长度
        BytesUtils.intToSendBuffer(sendBuf, infoLen, offset, 4);
        offset += 4;

        //pic长度
        BytesUtils.intToSendBuffer(sendBuf, picLen, offset, 4);
        offset += 4;

        //modeld长度
        BytesUtils.intToSendBuffer(sendBuf, modeldLen, offset, 4);
        offset += 4;

        // Sections follow in a fixed order of info, picture, model; a null section has length 0
        // and takes no space.
        if(infoData != null) {
            System.arraycopy(infoData, 0, sendBuf, offset, infoLen);
            offset += infoLen;
        }

        if(picData != null) {
            System.arraycopy(picData, 0, sendBuf, offset, picLen);
            offset += picLen;
        }

        if(modelData != null) {
            System.arraycopy(modelData, 0, sendBuf, offset, modelData.length);
        }

        return sendBuf;
    }

    public int readPfdData(ParcelFileDescriptor pfd) {
        int type = 1;
        // The returned buffer starts at the type field because readPfd has already consumed the
        // total length; the first 16 bytes are the type and the three lengths.
        byte[] allBuf = readPfd(pfd);
        if(allBuf != null && allBuf.length >= 16) {
            int offset = 0;
            type = BytesUtils.recvBufToInt(allBuf, offset, 4);
            if(type == 1) {//success
                offset += 4;
                Gson gson = new Gson();
                int infoLen = BytesUtils.recvBufToInt(allBuf, offset, 4);
                offset += 4;
                int picLen = BytesUtils.recvBufToInt(allBuf, offset, 4);
                offset += 4;
                int modelLen = BytesUtils.recvBufToInt(allBuf, offset, 4);
                offset += 4;

                // Each section is copied only when its length is positive and fits in what
                // remains; otherwise it is skipped without moving offset. Trace: a 30-byte total
                // with 10 bytes of JSON gives a 30-byte buffer, the lengths end at 16, and 10 <=
                // 14, so bytes 16 to 25 are parsed.
                if(infoLen > 0 && infoLen <= allBuf.length - offset) {
                    byte[] infoData = new byte[infoLen];
                    System.arraycopy(allBuf, offset, infoData, 0, infoLen);
                    String jsonStr = new String(infoData);
                    // Gson fills a new FaceInfo from JSON keys that match its field names.
                    cloudFaceInfo = gson.fromJson(jsonStr, new TypeToken<FaceInfo>() {}.getType());
                    offset += infoLen;
                }

                if(picLen > 0 && picLen <= allBuf.length - offset) {
                    picData = new byte[picLen];
                    System.arraycopy(allBuf, offset, picData, 0, picLen);
                    offset += picLen;
                }

                if(modelLen > 0 && modelLen <= allBuf.length - offset) {
                    modelData = new byte[modelLen];
                    System.arraycopy(allBuf, offset, modelData, 0, modelLen);
                }
            }
        }

        return type;
    }

    /**
     * Reads a 4-byte total length, then the rest of that total. Both the stream and pfd are closed
     * before returning, so the descriptor can't be reused.
     */
    public byte[] readPfd(ParcelFileDescriptor pfd) {
        byte[] buf = null;
        FileInputStream inputStream = new FileInputStream(pfd.getFileDescriptor());
        try {
            byte[] lenBuf = new byte[4];
            new DataInputStream(inputStream).readFully(lenBuf);
            int allLen = BytesUtils.recvBufToInt(lenBuf, 0, 4);
            long statSize = pfd.getStatSize();
            // A negative length yields null, as does one larger than the file when its size is
            // known; getStatSize reports a negative value when the size is unknown, as for pipes.
            if(allLen < 0 || (statSize >= 0 && allLen > statSize)) {
                return null;
            }
            buf = new byte[allLen];
            // The total length counts its own 4 bytes, so the last 4 bytes of buf stay zero.
            int off = 0;
            int len;
            // read can return fewer bytes than asked, so the loop runs until allLen - 4 bytes
            // arrive or the stream ends; on an early end the rest of buf stays zero.
            while (off < buf.length - 4 && (len = inputStream.read(buf, off, buf.length - 4 - off)) > 0) {
                off += len;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Each close has its own try so a failure closing the stream still lets the descriptor
            // be closed.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                pfd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buf;
    }

    @Override
    public String toString() {
        return "PfdFaceInfo{" +
                "cloudFaceInfo=" + cloudFaceInfo +
                ", picData=" + picData +
                ", modelData=" + modelData +
                '}';
    }

    public FaceInfo getCloudFaceInfo() {
        return cloudFaceInfo;
    }

    public void setCloudFaceInfo(FaceInfo cloudFaceInfo) {
        this.cloudFaceInfo = cloudFaceInfo;
    }

    public byte[] getPicData() {
        return picData;
    }

    public void setPicData(byte[] picData) {
        this.picData = picData;
    }

    public byte[] getModelData() {
        return modelData;
    }

    public void setModelData(byte[] modelData) {
        this.modelData = modelData;
    }
}
