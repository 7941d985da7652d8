/*
 * Plain holder for parameter settings: a parameter type, a data source value, a face picture
 * transfer switch and an IpcBean. It has getters, setters and a toString that lists all four
 * fields.
 */
package com.hikvision.smarteyes.smartdev.data;

import com.hikvision.smarteyes.smartdev.stream.IpcBean;

//参数配置类
public class ParamData {

    private int paramType;
    private int dataSrcParam;
    private boolean facePicSwitch = false; //是否传输抠图

    /**
     * Stays null until setIpcBean is called, and toString then prints it as null.
     */
    private IpcBean ipcBean; //ipc属性

    public int getParamType() {
        return paramType;
    }

    public void setParamType(int paramType) {
        this.paramType = paramType;
    }

    public int getDataSrcParam() {
        return dataSrcParam;
    }

    public void setDataSrcParam(int dataSrcParam) {
        this.dataSrcParam = dataSrcParam;
    }

    public boolean isFacePicSwitch() {
        return facePicSwitch;
    }

    public void setFacePicSwitch(boolean facePicSwitch) {
        this.facePicSwitch = facePicSwitch;
    }

    public IpcBean getIpcBean() {
        return ipcBean;
    }

    public void setIpcBean(IpcBean ipcBean) {
        this.ipcBean = ipcBean;
    }

    @Override
    public String toString() {
        return "ParamData{" +
                "paramType=" + paramType +
                ", dataSrcParam=" + dataSrcParam +
                ", facePicSwitch=" + facePicSwitch +
                ", ipcBean=" + ipcBean +
                '}';
    }
}
