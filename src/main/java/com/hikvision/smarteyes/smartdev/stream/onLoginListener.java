/*
 * Receives the result of one asynchronous login on the job's thread.
 */
package com.hikvision.smarteyes.smartdev.stream;

/**
 * IPC登录结果回调
 */

public interface onLoginListener {
    void onResult(IPCLoginResult result);
}
