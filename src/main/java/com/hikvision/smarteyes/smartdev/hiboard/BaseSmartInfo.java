/*
 * Base holder for a model payload: an integer data type plus the raw byte array. The no-argument
 * constructor records the local creation time in milliseconds, which toString reports alongside
 * the type.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

/**
 * 模型类的基类
 */
public class BaseSmartInfo {
    protected static String TAG = "BaseSmartInfo";

    protected int dataType = 0; // 具体数据类型
    protected byte[] smartData; // 模型数据

    private long timeMs; // 取smartInfo的本地时间

    public BaseSmartInfo() {
        timeMs = System.currentTimeMillis();
    }

    /**
     * Stores the given array reference as is, so later changes through either reference are
     * visible in both.
     */
    public BaseSmartInfo(int dataType, byte[] smartData) {
        this.dataType = dataType;
        this.smartData = smartData;
    }

    public int getDataType() {
        return dataType;
    }

    public byte[] getSmartData() {
        return smartData;
    }

    @Override
    public String toString() {
        return "BaseSmartInfo[" +
                  "dataType = " + dataType +
                ",timeMs = " + timeMs +
                "]";
    }
}
