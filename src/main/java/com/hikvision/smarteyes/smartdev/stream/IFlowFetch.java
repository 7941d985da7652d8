/*
 * Stream source methods: init, async prepare with a listener, fetch into a callback, stop and
 * release.
 */
package com.hikvision.smarteyes.smartdev.stream;

/**
 * 码流获取：准备（登录）、开始和停止拉流。
 */
public interface IFlowFetch {
    void init();

    void prepareAsync(OnPrepearListener listener);

    void startFetch(OnFlowData onFlowData);

    void stopFetch();

    void release();
}
