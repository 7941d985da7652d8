/*
 * Decodes one face rect from the DSP's byte buffer and holds it as four floats. createFormBuf is
 * the only decoder; the setters build or change a rect in code.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import com.hikvision.smarteyes.util.BytesUtils;

/**
 * DSP人脸框：x, y, width, height 四个4字节浮点数，共16字节。
 */
public class DspRectF {
    /**
     * The number of bytes one rect uses, so the next rect in a buffer starts at offset +
     * arraySize.
     */
    public static final int arraySize = 16;

    private float x;
    private float y;
    private float width;
    private float height;

    /**
     * Reads the floats in host order, lowest byte first, at offset, offset+4, offset+8 and
     * offset+12. buf must hold 16 bytes from offset, or an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public static DspRectF createFormBuf(byte[] buf, int offset) {
        DspRectF rect = new DspRectF();
        rect.x = BytesUtils.recvBufToFloat(buf, offset, 4);
        rect.y = BytesUtils.recvBufToFloat(buf, offset + 4, 4);
        rect.width = BytesUtils.recvBufToFloat(buf, offset + 8, 4);
        rect.height = BytesUtils.recvBufToFloat(buf, offset + 12, 4);
        return rect;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "DspRectF{x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "}";
    }
}
