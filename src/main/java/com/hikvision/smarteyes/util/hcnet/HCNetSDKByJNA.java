package com.hikvision.smarteyes.util.hcnet;

import com.sun.jna.Library;
import com.sun.jna.Structure;
import com.sun.jna.ptr.ByteByReference;

import java.util.Arrays;
import java.util.List;

/**
 * The network SDK's native calls reached through JNA: a picture with its appended phase data.
 */
public interface HCNetSDKByJNA extends Library {

    /**
     * The caller sets the three buffers; the capture fills them and the two lengths.
     */
    class NET_DVR_JPEGPICTURE_WITH_APPENDDATA extends Structure {
        public int dwJpegPicLen; // 图片长度
        public ByteByReference pJpegPicBuff = new ByteByReference(); // 图片缓冲区
        public int dwP2PDataLen; // 相位数据长度
        public ByteByReference pP2PDataBuff = new ByteByReference(); // 相位数据缓冲区
        public ByteByReference pVisiblePicBuff = new ByteByReference(); // 可见光图片缓冲区

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwJpegPicLen", "pJpegPicBuff", "dwP2PDataLen", "pP2PDataBuff",
                    "pVisiblePicBuff");
        }
    }

    boolean NET_DVR_CaptureJPEGPicture_WithAppendData(int lUserID, int lChannel,
                                                      NET_DVR_JPEGPICTURE_WITH_APPENDDATA lpJpegWithAppend);

    int NET_DVR_GetLastError();
}
