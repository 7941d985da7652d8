package com.melrovo.devsetting;

import com.melrovo.devsetting.ComponentMeta;
import com.melrovo.devsetting.FaceCompareCfg;
import com.melrovo.devsetting.LcdHdmiConfig;
import com.melrovo.devsetting.NtpServer;
import com.melrovo.devsetting.Request;
import com.melrovo.devsetting.Response;

/**
 * The device's term-config system service, published in ServiceManager under
 * FocSignSetManager.TERM_CONFIG_SERVICE. Setters answer 0 when the value was taken.
 */
interface ITermConfigService {
    int setEnableDviMode(int enableMode);
    int getDviMode();
    int setOverScan(int enableMode);
    int getOverScan();
    int setLedHdmiRes(in LcdHdmiConfig lcdHdmiCfg);
    LcdHdmiConfig getLedHdmiRes();
    int getVolumePlanStatus();
    int setVolumePlanStatus(int status);
    int setVolume(int vol);
    int getVolume();
    int setVolumeMode(int mode);
    int getVolumeMode();
    int setFaceParamConfig(in FaceCompareCfg config);
    FaceCompareCfg getFaceParamConfig();
    int getPowerPlanStatus();
    int setPowerPlanStatus(int status);
    List<ComponentMeta> getComponentList();
    NtpServer getNtpServer();
    int setNtpServer(in NtpServer ntpConfig);
    int getEnableScreenLock();
    int setEnableScreenLock(int status);
    Response transConfig(in Request request);
    List<ComponentMeta> getAutoStartComponentList();
    int setAutoStartComponentList(in ComponentMeta componentMeta);
    int recoveryDefaultParam();
}
