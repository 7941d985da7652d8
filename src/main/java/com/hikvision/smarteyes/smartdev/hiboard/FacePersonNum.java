/*
 * Parses a face-count statistics record from the board: a model library count, then detection and
 * recognition counters for 3 video input channels and 4 decoder channels. createFormBuf fills the
 * fixed-size arrays in wire order, and toString walks them with the same fixed bounds. On the
 * wire, the three counters of each channel sit together; this class stores each kind of counter in
 * its own array, indexed by channel.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 功 能：人脸个数信息
 * 详 细：人脸识别板获取当前人脸识别个数，包括模型、人脸检测、人脸识别等等
 *
 * @see BaseSmartInfo
 */
public class FacePersonNum extends BaseSmartInfo {

    /**
     * These two sizes set both the array lengths and how many channel blocks are read from the
     * buffer, so changing either one changes the number of bytes the parser consumes.
     */
    private static final int MAX_VIP_CHAN_PER_DSP = 3; // 每个DSP可接的最大视频分析通道
    private static final int MAX_DEC_CHAN_PER_DSP = 4; // 每个DSP可接解码器的个数

    private int newModelNum; // 模型库数量
    private int[] viDectionNum = new int[MAX_VIP_CHAN_PER_DSP]; // 1-检测数目 统计的是截图人脸的个数
    private int[] viDectionTotleNum = new int[MAX_VIP_CHAN_PER_DSP]; // 当前所有人脸总数,
    private int[] viIdentifyNum = new int[MAX_VIP_CHAN_PER_DSP]; // 位置识别成功
    private int[] decDectionNum = new int[MAX_DEC_CHAN_PER_DSP]; // 解码人脸截图人脸数目
    private int[] decDectionTotleNum = new int[MAX_DEC_CHAN_PER_DSP]; // 当前所有人脸总数
    private int[] decIdentifyNum = new int[MAX_DEC_CHAN_PER_DSP]; // 位置识别成功

    /**
     * Consumes 92 bytes from offset: 4 for the model count, 4 skipped, then 3 video channels of 12
     * bytes each and 4 decoder channels of 12 bytes each. Example: the total count of video
     * channel 1 is read at offset + 8 + 12 + 4 = offset + 24.
     */
    public static FacePersonNum createFormBuf(byte[] buf, int offset) {
        FacePersonNum facePersonNum = new FacePersonNum();
        facePersonNum.dataType = DevCons.FACE_UPLOAD_FACE_PERSON_NUM;

        facePersonNum.setNewModelNum(BytesUtils.recvBufToInt2(buf, offset, 4));
        offset += 4;
        // 数组忽略4个字节
        offset += 4;
        // For each channel the order is detection count, total count, then identified count. The
        // three arrays are filled together, one channel index at a time.
        for (int j = 0; j < MAX_VIP_CHAN_PER_DSP; j++) {
            facePersonNum.viDectionNum[j] = BytesUtils.recvBufToInt2(buf, offset, 4);
            offset += 4;
            facePersonNum.viDectionTotleNum[j] = BytesUtils.recvBufToInt2(buf, offset, 4);
            offset += 4;
            facePersonNum.viIdentifyNum[j] = BytesUtils.recvBufToInt2(buf, offset, 4);
            offset += 4;
        }
        for (int k = 0; k < MAX_DEC_CHAN_PER_DSP; k++) {
            facePersonNum.decDectionNum[k] = BytesUtils.recvBufToInt2(buf, offset, 4);
            offset += 4;
            facePersonNum.decDectionTotleNum[k] = BytesUtils.recvBufToInt2(buf, offset, 4);
            offset += 4;
            facePersonNum.decIdentifyNum[k] = BytesUtils.recvBufToInt2(buf, offset, 4);
            offset += 4;
        }
        return facePersonNum;
    }

    public int[] getViDectionNum() {
        return viDectionNum;
    }

    /**
     * Any array passed to these setters must have at least 3 entries (video) or 4 entries
     * (decoder), because toString reads them up to those fixed bounds.
     */
    public void setViDectionNum(int[] viDectionNum) {
        this.viDectionNum = viDectionNum;
    }

    public int[] getViDectionTotleNum() {
        return viDectionTotleNum;
    }

    public void setViDectionTotleNum(int[] viDectionTotleNum) {
        this.viDectionTotleNum = viDectionTotleNum;
    }

    public int[] getViIdentifyNum() {
        return viIdentifyNum;
    }

    public void setViIdentifyNum(int[] viIdentifyNum) {
        this.viIdentifyNum = viIdentifyNum;
    }

    public int[] getDecDectionNum() {
        return decDectionNum;
    }

    public void setDecDectionNum(int[] decDectionNum) {
        this.decDectionNum = decDectionNum;
    }

    public int[] getDecDectionTotleNum() {
        return decDectionTotleNum;
    }

    public void setDecDectionTotleNum(int[] decDectionTotleNum) {
        this.decDectionTotleNum = decDectionTotleNum;
    }

    public int[] getDecIdentifyNum() {
        return decIdentifyNum;
    }

    public void setDecIdentifyNum(int[] decIdentifyNum) {
        this.decIdentifyNum = decIdentifyNum;
    }

    public int getNewModelNum() {
        return newModelNum;
    }

    public void setNewModelNum(int newModelNum) {
        this.newModelNum = newModelNum;
    }

    @Override
    public String toString() {
        // Prints all video channel counters first, then the decoder counters, then the model
        // count. The builder starts with room for 200 characters and grows when it needs more.
        StringBuilder info = new StringBuilder(200);
        for (int k = 0; k < MAX_VIP_CHAN_PER_DSP; k++) {
            info.append("viDectionNum-" + k + " = " + viDectionNum[k] + ",");
            info.append("viDectionTotleNum-" + k + " = " + viDectionTotleNum[k] + ",");
            info.append("viIdentifyNum-" + k + " = " + viIdentifyNum[k] + ",");
        }
        for (int k = 0; k < MAX_DEC_CHAN_PER_DSP; k++) {
            info.append("decDectionNum-" + k + " = " + decDectionNum[k] + ",");
            info.append("decDectionTotleNum-" + k + " = " + decDectionTotleNum[k] + ",");
            info.append("decIdentifyNum-" + k + " = " + decIdentifyNum[k] + ",");
        }
        return "FacePersonNum[(" + super.toString() + ")" +
                info.toString() +
                "newModelNum = " + newModelNum + ",]";
    }
}
