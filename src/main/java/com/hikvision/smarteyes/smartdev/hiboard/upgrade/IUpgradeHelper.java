package com.hikvision.smarteyes.smartdev.hiboard.upgrade;

/**
 * 不同升级类型的实现
 */
public interface IUpgradeHelper {

    /**
     * Called once from the UpgradeExecute constructor, before startUpgrade.
     */
    void init();

    /**
     * 升级
     * @param path 文件路径
     */
    void startUpgrade(String path, IUpgradeProgress progress);

    /**
     * 停止升级
     * @return boolean 是否停止成功
     */
    boolean stopUpgrade();

    /**
     * 错误消息
     * @return 错误信息
     */
    String errMsg();

    /**
     * @return 升级类型
     */
    int getType();

    /**
     * 检查升级包是否有效
     * @param path 升级包路径
     * @return boolean 是否有效
     */
    boolean isPkgValid(String path);

}
