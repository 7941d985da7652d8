/*
 * Decodes a captured face picture from a device buffer and passes the JPEG bytes on as a
 * ParcelFileDescriptor over shared memory. createFormBuf reads five 4-byte ints and a start tag,
 * then checks that the declared picture length fits in the buffer. It copies the picture out and
 * hands it to sendPic, which writes it into a MemoryFile and returns a duplicated descriptor. A
 * bad length returns early with picPfd left null, while wrong start or end tags are only logged.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.hikvision.smarteyes.util.BytesUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FaceCapture extends BaseSmartInfo {
    private transient ParcelFileDescriptor picPfd; // handed on as the callback's pfd, not in its JSON
    private int dataLen;
    private int dataIdx;
    private int width;
    private int height;
    private int faceId;
    private String faceUuid;
    private String thirdUuid;

    /*
     * Parses the face capture from the buffer, starting at the given offset.
     * The picture data is framed by a start tag and an end tag.
     */
    public static FaceCapture createFormBuf(byte[] bytes, int offset) {

        FaceCapture faceCapture = new FaceCapture();
        faceCapture.dataType = DevCons.FACE_UPLOAD_CAPTURE_IMG;

        // Header layout from offset: dataLen, dataIdx, width, height, faceId and the start tag,
        // each 4 bytes, so the picture begins 24 bytes past offset.
        int index = offset;
        faceCapture.dataLen = BytesUtils.recvBufToInt2(bytes, index, 4);
        index += 4;
        faceCapture.dataIdx = BytesUtils.recvBufToInt2(bytes, index, 4);
        index += 4;
        faceCapture.width = BytesUtils.recvBufToInt2(bytes, index, 4);
        index += 4;
        faceCapture.height = BytesUtils.recvBufToInt2(bytes, index, 4);
        index += 4;
        faceCapture.faceId = BytesUtils.recvBufToInt2(bytes, index, 4);
        index+=4;

        int startTag = BytesUtils.recvBufToInt2(bytes, index, 4);

        int picOffset = index + 4;
        // Rejects a negative length or one that runs past the end of the buffer. Comparing against
        // bytes.length - picOffset avoids int overflow in picOffset + dataLen. Example: a 100-byte
        // buffer at offset 0 gives picOffset 24 and leaves 76 bytes, so dataLen 80 returns early.
        if (faceCapture.dataLen < 0 || picOffset > bytes.length
                || faceCapture.dataLen > bytes.length - picOffset) {
            Log.i(TAG, "FaceCapture data error,pic length out of range.dataLen = " + faceCapture.dataLen);
            return faceCapture;
        }

        // The picture is copied out so that sendPic receives exactly dataLen bytes rather than the
        // whole frame.
        byte[] picBytes = new byte[faceCapture.dataLen];
        System.arraycopy(bytes, picOffset, picBytes, 0, picBytes.length);

        faceCapture.picPfd = sendPic(picBytes);

        // The end tag is taken from the last four bytes of the whole buffer, not from the bytes
        // right after the picture. A tag mismatch only logs, and the object is still returned with
        // its descriptor.
        int endTag = BytesUtils.recvBufToInt2(bytes, bytes.length - 4, 4);
        if (startTag != DevCons.JPG_PICTURE_START || endTag != DevCons.JPG_PICTURE_END) {
            Log.i(TAG, "FaceCapture data error,pic start or end error.PIC_START = " + Integer.toHexString(startTag));
            Log.i(TAG, "FaceCapture data error,pic start or end error.PIC_END = " + Integer.toHexString(endTag));
        }

        return faceCapture;
    }

    /**
     * Returns null if the MemoryFile cannot be created or written, or if the reflective lookup or
     * call fails; each of these errors is only printed.
     */
    public static ParcelFileDescriptor sendPic(byte[] bytes) {
        MemoryFile memoryFile = null;
        OutputStream out = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            memoryFile = new MemoryFile("cap-pic", bytes.length);
            out = memoryFile.getOutputStream();
            out.write(bytes);
            Method method;
            try {
                // getFileDescriptor is not public API on MemoryFile, so it is looked up and
                // invoked by reflection.
                method = memoryFile.getClass().getDeclaredMethod("getFileDescriptor");
                FileDescriptor fileDescriptor = (FileDescriptor) method.invoke(memoryFile);
                // dup gives a separate descriptor, so closing the MemoryFile in the finally block
                // does not close the returned one. The caller owns it and must close it.
                parcelFileDescriptor = ParcelFileDescriptor.dup(fileDescriptor);
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (memoryFile != null) memoryFile.close();
        }

        return parcelFileDescriptor;
    }

    @Override
    public String toString() {
        return "FaceCapture{" +
                "picPfd=" + picPfd +
                ", dataLen=" + dataLen +
                ", dataIdx=" + dataIdx +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public ParcelFileDescriptor getPicPfd() {
        return picPfd;
    }

    public void setPicPfd(ParcelFileDescriptor picPfd) {
        this.picPfd = picPfd;
    }

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public int getDataIdx() {
        return dataIdx;
    }

    public void setDataIdx(int dataIdx) {
        this.dataIdx = dataIdx;
    }

    public String getFaceUuid() {
        return faceUuid;
    }

    public void setFaceUuid(String faceUuid) {
        this.faceUuid = faceUuid;
    }

    public String getThirdUuid() {
        return thirdUuid;
    }

    public void setThirdUuid(String thirdUuid) {
        this.thirdUuid = thirdUuid;
    }
}
