/*
 * Packs face data into a byte message, or unpacks one from a ParcelFileDescriptor. Each message
 * starts with a 12-byte header holding the status code, the data type and the body length,
 * followed by a body whose layout depends on the type. createPfdData builds the message from the
 * values given to the constructor and setters. readPfdData reads one message, replaces status,
 * type and length with the header values, and fills the face info and byte arrays. Face info is
 * sent as Gson JSON text, preceded by its byte length.
 */
package com.hikvision.smarteyes.db;

import android.os.ParcelFileDescriptor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hikvision.smarteyes.util.BytesUtils;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class PfdInfo {

    /**
     * Success with no body: createPfdData returns null for this type, and readPfdData leaves the
     * face fields unchanged.
     */
    private static final int DATA_TYPE_1 = 0x01;

    /**
     * The body holds two 4-byte lengths (info, picture), then the JSON bytes, then the picture
     * bytes.
     */
    private static final int DATA_TYPE_2 = 0x02;

    /**
     * Same layout as type 2, except the second block holds modelData instead of the picture.
     */
    private static final int DATA_TYPE_3 = 0x03;

    /**
     * The body holds three 4-byte lengths (info, picture, model), followed by the three blocks in
     * that order.
     */
    private static final int DATA_TYPE_4 = 0x04;


    FaceInfo cloudFaceInfo;

    byte[] picData;


    byte[] modelData;

    private int statusCode;

    private int dataType;

    /**
     * Length of the body after the 12-byte header. It stays 0 until createPfdData computes it or
     * readPfdHeader reads it from header bytes 8 to 11.
     */
    private int dataLen = 0;

    /**
     * The status and type set here decide what createPfdData produces; readPfdData overwrites both
     * with the values from the received header.
     */
    public PfdInfo(int statusCode, int dataType) {

        this.statusCode = statusCode;
        this.dataType = dataType;
    }

    public byte[] createPfdData() {
        byte[] returnData = null;

        // Status goes at offset 0, type at 4 and body length at 8, each four bytes wide; offset 8
        // is written only once a body has been built.
        byte[] head = new byte[12];

        BytesUtils.intToSendBuffer(head, statusCode, 0, 4);
        BytesUtils.intToSendBuffer(head, dataType, 4, 4);

        if (statusCode == 0) {   //成功获取到数据
            if (dataType == DATA_TYPE_1) {
                returnData = null;
            } else if (dataType == DATA_TYPE_2 || dataType == DATA_TYPE_3) {
                // 模板数据（类型3）与图片数据（类型2）的排列相同
                byte[] picData = dataType == DATA_TYPE_2 ? this.picData : modelData;
                // Both the face info and the chosen array must be set; otherwise the result is
                // null even though the status is 0.
                if (cloudFaceInfo != null && picData != null) {

                    Gson gson = new Gson();
                    String infoStr = gson.toJson(cloudFaceInfo);
                    // getBytes uses the platform default charset, the same charset new String uses
                    // when readPfdData decodes these bytes.
                    byte[] infoBytes = infoStr.getBytes();

                    // Example: 50 bytes of JSON and a 1000-byte picture give dataLen 8 + 50 + 1000
                    // = 1058, a 1070-byte message, and the picture starting at offset 12 + 8 + 50
                    // = 70.
                    dataLen = 8 + infoBytes.length + picData.length;

                    returnData = new byte[12 + dataLen];

                    BytesUtils.intToSendBuffer(returnData, infoBytes.length, 12, 4);
                    BytesUtils.intToSendBuffer(returnData, picData.length, 12 + 4, 4);

                    System.arraycopy(infoBytes, 0, returnData, 12 + 8, infoBytes.length);
                    System.arraycopy(picData, 0, returnData, 12 + 8 + infoBytes.length, picData.length);

                    //拼装head
                    BytesUtils.intToSendBuffer(head, dataLen, 8, 4);
                    // The header is copied last because its length field can only be filled once
                    // dataLen has been computed.
                    System.arraycopy(head, 0, returnData, 0, head.length);
                } else {
                    returnData = null;
                }

            } else if (dataType == DATA_TYPE_4) {
                // Type 4 needs all three parts; if any of them is null, the result is null.
                if (cloudFaceInfo != null && picData != null && modelData != null) {

                    Gson gson = new Gson();
                    String infoStr = gson.toJson(cloudFaceInfo);
                    byte[] infoBytes = infoStr.getBytes();

                    // The three length fields take 12 bytes; for example, 50 bytes of JSON, a
                    // 1000-byte picture and a 500-byte model give 1562, so the message is 1574
                    // bytes.
                    dataLen = 12 + infoBytes.length + picData.length + modelData.length;

                    returnData = new byte[12 + dataLen];

                    BytesUtils.intToSendBuffer(returnData, infoBytes.length, 12, 4);
                    BytesUtils.intToSendBuffer(returnData, picData.length, 12 + 4, 4);
                    BytesUtils.intToSendBuffer(returnData, modelData.length, 12 + 8, 4);

                    System.arraycopy(infoBytes, 0, returnData, 12 + 8 + 4, infoBytes.length);
                    System.arraycopy(picData, 0, returnData, 12 + 8 + 4 + infoBytes.length, picData.length);
                    System.arraycopy(modelData, 0, returnData, 12 + 8 + 4 + infoBytes.length + picData.length, modelData.length);

                    //拼装head
                    BytesUtils.intToSendBuffer(head, dataLen, 8, 4);
                    System.arraycopy(head, 0, returnData, 0, head.length);
                } else {
                    returnData = null;
                }

            } else {  //其他数据
                returnData = null;
            }
        } else {  //数据获取失败，只需要返回失败错误码
            // With a nonzero status only the 12-byte header is returned, and its length field
            // stays zero.
            returnData = head;
        }

        return returnData;
    }

    public void readPfdData(ParcelFileDescriptor pfd) {
        // Null means an I/O error or a nonzero status; in that case the face fields keep their
        // earlier values.
        byte[] data = readPfdHeader(pfd);

        if (data != null) {
            // dataType now holds the type from the received header, not the one passed to the
            // constructor.
            if (dataType == DATA_TYPE_2 || dataType == DATA_TYPE_3) {
                Gson gson = new Gson();
                int infoLen = BytesUtils.recvBufToInt(data, 0, 4);
                int picLen = BytesUtils.recvBufToInt(data, 4, 4);
                byte[] infoBuf = new byte[infoLen];
                // Offsets mirror createPfdData: lengths at 0 and 4, JSON from 8, and the payload
                // right after the JSON. The lengths must fit inside data, or arraycopy throws.
                System.arraycopy(data, 8, infoBuf, 0, infoLen);
                String infoStr = new String(infoBuf);
                cloudFaceInfo = gson.fromJson(infoStr, new TypeToken<FaceInfo>() {
                }.getType());
                picData = new byte[picLen];
                System.arraycopy(data, 8 + infoLen, picData, 0, picLen);
                if (dataType == DATA_TYPE_3) { // 模板数据在图片数据的位置
                    // picData is cleared so that a type-3 result exposes its bytes only through
                    // modelData.
                    modelData = picData;
                    picData = null;
                }
            } else if (dataType == DATA_TYPE_4) {
                Gson gson = new Gson();
                int infoLen = BytesUtils.recvBufToInt(data, 0, 4);
                int picLen = BytesUtils.recvBufToInt(data, 4, 4);
                int modelLen = BytesUtils.recvBufToInt(data, 8, 4);
                byte[] infoBuf = new byte[infoLen];
                // The third length field shifts everything by 4 bytes, so the JSON starts at 12
                // here.
                System.arraycopy(data, 12, infoBuf, 0, infoLen);
                String infoStr = new String(infoBuf);
                cloudFaceInfo = gson.fromJson(infoStr, new TypeToken<FaceInfo>() {
                }.getType());
                picData = new byte[picLen];
                System.arraycopy(data, 12 + infoLen, picData, 0, picLen);
                modelData = new byte[modelLen];
                System.arraycopy(data, 12 + infoLen + picLen, modelData, 0, modelLen);
            }
        }
    }

    private byte[] readPfdHeader(ParcelFileDescriptor pfd) {
        FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
        // Preset to -1 so that a failure before the header is parsed leaves a nonzero status.
        statusCode = -1;
        byte[] data = null;
        try {
            byte[] head = new byte[12];
            // readFully blocks until all 12 bytes arrive. If the stream ends first it throws
            // EOFException, which lands in the catch and makes the method return null.
            new DataInputStream(fis).readFully(head);
            statusCode = BytesUtils.recvBufToInt(head, 0, 4);
            dataType = BytesUtils.recvBufToInt(head, 4, 4);
            dataLen = BytesUtils.recvBufToInt(head, 8, 4);

            if (statusCode == 0) {
                // The body is read only when the status is 0; on any other status, data stays
                // null.
                data = new byte[dataLen];

                new DataInputStream(fis).readFully(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream and the descriptor are both closed whatever the outcome, so the caller
            // cannot read from pfd again afterwards.
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                pfd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    @Override
    public String toString() {
        // Arrays print as their type and identity hash, not their contents.
        return "PfdInfo{" +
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
