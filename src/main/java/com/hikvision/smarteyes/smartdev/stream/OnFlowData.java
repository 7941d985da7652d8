/*
 * Receives streamed packets with type and length, and one preview result.
 */
package com.hikvision.smarteyes.smartdev.stream;

public interface OnFlowData {
    void onData(int type, byte[] data, int len);

    void onResult(boolean isSuccess);
}
