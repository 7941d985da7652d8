/*
 * Carries the outcome of one camera login: a success flag, a code whose meaning depends on that
 * flag, and channel details.
 */
package com.hikvision.smarteyes.smartdev.stream;

/**
 * IPC登录结果：成功时resultCode为登录ID，失败时为错误码；以及起始通道、通道数和通道类型。
 */
public class IPCLoginResult {
    private boolean success;
    /**
     * Check success first: the same int is a login id when it is true and an error code when it is
     * false.
     */
    private int resultCode;
    /**
     * The three channel fields can only be set; this class gives no getters for them.
     */
    private int m_iStartChan;
    private int m_iChanNum;
    private int m_iChanType;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setM_iStartChan(int m_iStartChan) {
        this.m_iStartChan = m_iStartChan;
    }

    public void setM_iChanNum(int m_iChanNum) {
        this.m_iChanNum = m_iChanNum;
    }

    public void setM_iChanType(int m_iChanType) {
        this.m_iChanType = m_iChanType;
    }
}
