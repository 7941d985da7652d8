package com.hikvision.smarteyes.smartdev.hiboard.upgrade;

/**
 * 升级进度回调接口
 */
public interface IUpgradeProgress {
    /**
     * 升级进度
     * @param progress 进度(0~100)
     */
    void onProgress(int progress);

    /**
     * 升级结果
     * @param isSuccess 是否升级成功
     */
    void onResult(boolean isSuccess, String errCode);
}
