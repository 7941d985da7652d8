package com.hikvision.smarteyes.smartdev.stream;

import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 码流转发包头的字段编码。
 */
public class CommHead {

    /**
     * The 4 bytes of value in network order (highest byte first): 40 gives {0, 0, 0, 40}.
     */
    public static byte[] htonlIntToByteArray(int value) {
        byte[] bytes = new byte[4];
        BytesUtils.htonlIntToSendBuffer(bytes, value, 0, 4);
        return bytes;
    }
}
