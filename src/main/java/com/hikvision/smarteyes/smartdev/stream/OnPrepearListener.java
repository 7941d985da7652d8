/*
 * Reports whether preparation succeeded, or an error code and message.
 */
package com.hikvision.smarteyes.smartdev.stream;

public interface OnPrepearListener {
    void onSuccess();

    void onErr(int code, String msg);
}
