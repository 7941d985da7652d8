package com.hikvision.netsdk;

/**
 * Stand-in for the network SDK's live-stream callback (the SDK is a closed library): one call per
 * packet of a preview that {@link HCNetSDK#NET_DVR_RealPlay_V40} started. Type 1 is the stream's
 * system header, other types carry stream data.
 */
public interface RealPlayCallBack {
    void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
