package com.melrovo.devsetting;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device's term-config system service, which the system publishes in
 * ServiceManager under FocSignSetManager.TERM_CONFIG_SERVICE. It keeps the values it is given and
 * returns them (0 or null until set); recoveryDefaultParam forgets them all. The component list is
 * the installed packages.
 */
public class TermConfigService extends ITermConfigService.Stub {
    private final Context mContext;
    private final Map<String, Object> mValues = new ConcurrentHashMap<>();

    public TermConfigService(Context context) {
        mContext = context;
    }

    private int set(String name, Object value) {
        if (value == null) {
            mValues.remove(name);
        } else {
            mValues.put(name, value);
        }
        return 0;
    }

    private int getInt(String name) {
        Object value = mValues.get(name);
        return value == null ? 0 : (Integer) value;
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String name) {
        return (T) mValues.get(name);
    }

    @Override
    public int setEnableDviMode(int enableMode) {
        return set("dviMode", enableMode);
    }

    @Override
    public int getDviMode() {
        return getInt("dviMode");
    }

    @Override
    public int setOverScan(int enableMode) {
        return set("overScan", enableMode);
    }

    @Override
    public int getOverScan() {
        return getInt("overScan");
    }

    @Override
    public int setLedHdmiRes(LcdHdmiConfig lcdHdmiCfg) {
        return set("ledHdmiRes", lcdHdmiCfg);
    }

    @Override
    public LcdHdmiConfig getLedHdmiRes() {
        return get("ledHdmiRes");
    }

    @Override
    public int getVolumePlanStatus() {
        return getInt("volumePlanStatus");
    }

    @Override
    public int setVolumePlanStatus(int status) {
        return set("volumePlanStatus", status);
    }

    @Override
    public int setVolume(int vol) {
        return set("volume", vol);
    }

    @Override
    public int getVolume() {
        return getInt("volume");
    }

    @Override
    public int setVolumeMode(int mode) {
        return set("volumeMode", mode);
    }

    @Override
    public int getVolumeMode() {
        return getInt("volumeMode");
    }

    @Override
    public int setFaceParamConfig(FaceCompareCfg config) {
        return set("faceParamConfig", config);
    }

    @Override
    public FaceCompareCfg getFaceParamConfig() {
        return get("faceParamConfig");
    }

    @Override
    public int getPowerPlanStatus() {
        return getInt("powerPlanStatus");
    }

    @Override
    public int setPowerPlanStatus(int status) {
        return set("powerPlanStatus", status);
    }

    @Override
    public List<ComponentMeta> getComponentList() {
        List<ComponentMeta> list = new ArrayList<>();
        for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
            list.add(new ComponentMeta(info.packageName, info.versionName));
        }
        return list;
    }

    @Override
    public NtpServer getNtpServer() {
        return get("ntpServer");
    }

    @Override
    public int setNtpServer(NtpServer ntpConfig) {
        return set("ntpServer", ntpConfig);
    }

    @Override
    public int getEnableScreenLock() {
        return getInt("screenLock");
    }

    @Override
    public int setEnableScreenLock(int status) {
        return set("screenLock", status);
    }

    /**
     * Sets the request's key when it carries a value, and answers with the key's value.
     */
    @Override
    public Response transConfig(Request request) {
        if (request == null || request.getKey() == null) {
            return new Response(-1, null);
        }
        String name = "config." + request.getKey();
        if (request.getValue() != null) {
            set(name, request.getValue());
        }
        return new Response(0, get(name));
    }

    /**
     * The auto-start list holds the one component last set.
     */
    @Override
    public List<ComponentMeta> getAutoStartComponentList() {
        ComponentMeta meta = get("autoStart");
        return meta == null ? Collections.emptyList() : Collections.singletonList(meta);
    }

    @Override
    public int setAutoStartComponentList(ComponentMeta componentMeta) {
        return set("autoStart", componentMeta);
    }

    @Override
    public int recoveryDefaultParam() {
        mValues.clear();
        return 0;
    }
}
