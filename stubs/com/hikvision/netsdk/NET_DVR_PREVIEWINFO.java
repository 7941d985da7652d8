package com.hikvision.netsdk;

/**
 * Stand-in for the network SDK's preview request (the SDK is a closed library): channel, stream
 * type (0 main, 1 sub) and whether the call blocks until the stream is open.
 */
public class NET_DVR_PREVIEWINFO {
    public int lChannel;
    public int dwStreamType;
    public int bBlocked;
}
