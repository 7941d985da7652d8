package com.hikvision.netsdk;

/**
 * Stand-in for the network SDK's device information (the SDK is a closed library), filled by a
 * login: analog channels (count, first) and digital channels (first, count low and high byte).
 */
public class NET_DVR_DEVICEINFO_V30 {
    public byte byChanNum;
    public byte byStartChan;
    public byte byIPChanNum;
    public byte byHighDChanNum;
    public byte byStartDChan;
}
