/*
 * Forwards terminal settings calls to an ITermConfigService: display mode, over-scan, HDMI
 * resolution, volume, face-compare parameters, power plan, NTP, screen lock, component lists,
 * generic request/response and default restore. Each public method fetches the service again
 * through getService, which asks FocSignSetManager for it. If the service is missing, a method
 * returns 3010, or null for object results. Otherwise it makes one remote call, prints any
 * RemoteException, and returns -1 or null in that case. isConfigServiceAvailable also checks a
 * system property before looking for the service. The only shared state is the lazily created
 * singleton and the static field that each getService call overwrites.
 */
package com.melrovo.devsetting.config;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.melrovo.constant.ErrorCode;
import com.melrovo.devsetting.ComponentMeta;
import com.melrovo.devsetting.FaceCompareCfg;
import com.melrovo.devsetting.FocSignSetManager;
import com.melrovo.devsetting.ITermConfigService;
import com.melrovo.devsetting.LcdHdmiConfig;
import com.melrovo.devsetting.NtpServer;
import com.melrovo.devsetting.Request;
import com.melrovo.devsetting.Response;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TerminalConfigManager {
    private static final String TAG = "TerminalConfigManager";

    /**
     * Lazily created single instance, filled in by getInstance.
     */
    static TerminalConfigManager mInstance = null;
    /**
     * Holds the service reference from the latest getService call; the public methods use a local
     * variable of the same name instead of this field.
     */
    private static ITermConfigService mService;

    private TerminalConfigManager() {
    }

    /**
     * The first null test skips the lock once the instance exists. The second test, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static TerminalConfigManager getInstance() {
        if (mInstance == null) {
            synchronized (TerminalConfigManager.class) {
                if (mInstance == null) {
                    mInstance = new TerminalConfigManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns 3000 when the property check fails, 3010 when it passes but no service is returned,
     * and 0 when both pass. For example, property "0" gives 3000 without asking for the service,
     * and property "1" with a service present gives 0.
     */
    public int isConfigServiceAvailable() {
        if (!isAvailable()) {
            return 3000;
        }

        if (getService() == null) {
            return 3010;
        }
        return 0;
    }

    /**
     * Only the exact string "1" passes. A missing property comes back from getProperty as the
     * empty string and fails the isEmpty test, while values such as "0" or "true" fail the equals
     * test. The property is read twice, once per test.
     */
    private boolean isAvailable() {
        return !TextUtils.isEmpty(getProperty("com.melrovo.devsetting"))
                && getProperty("com.melrovo.devsetting").equals("1");
    }

    /**
     * Calls the hidden platform method android.os.SystemProperties.get(String) by reflection. The
     * class object is passed as the receiver, which invoke ignores for a static method.
     */
    private String getProperty(String name) {
        try {
            try {
                Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                Method get = SystemProperties.getMethod("get", new Class[]{String.class});
                return (String) get.invoke(SystemProperties, new Object[]{name});
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Asks FocSignSetManager on every call instead of reusing the stored value. A service that
     * appears later is therefore picked up on the next call, and a lost one yields null.
     */
    private static ITermConfigService getService() {
        mService = FocSignSetManager.getInstance().getTermConfigService();
        return mService;
    }

    /**
     * Each int wrapper below follows the same steps. It fetches the service, and if that is null
     * it records 3010 with ErrorCode and returns 3010. Otherwise it returns the service's own
     * result, or -1 if the remote call throws RemoteException.
     */
    public int setEnableDviMode(int enableMode) {
        Log.d(TAG, "setEnableDviMode()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }
        // -1 survives as the result only when the remote call throws before assigning ret.
        int ret = -1;
        try {
            ret = mService.setEnableDviMode(enableMode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getDviMode() {
        Log.d(TAG, "getDviMode()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }
        int ret = -1;
        try {
            ret = mService.getDviMode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Forwards the flag to the service's over-scan setter rather than a method named for scaling.
     */
    public int setEnableScaleMode(int enableMode) {
        Log.d(TAG, "setEnableScacleMode()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }
        int ret = -1;
        try {
            ret = mService.setOverScan(enableMode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads the value from the service's over-scan getter.
     */
    public int getScaleMode() {
        Log.d(TAG, "getScacleMode()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }
        int ret = -1;
        try {
            ret = mService.getOverScan();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Passes the caller's LcdHdmiConfig to the service as is, with no checks here.
     */
    public int setLedHdmiRes(LcdHdmiConfig lcdHdmiCfg) {
        Log.d(TAG, "setLedHdmiRes()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }

        int ret = -1;
        try {
            ret = mService.setLedHdmiRes(lcdHdmiCfg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null both when the service is missing and when the remote call fails. Only the first
     * case sets ErrorCode, so callers must check ErrorCode to tell the two apart.
     */
    public LcdHdmiConfig getLedHdmiRes() {
        Log.d(TAG, "getLedHdmiRes()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return null;
        }

        LcdHdmiConfig ret = null;
        try {
            ret = mService.getLedHdmiRes();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getVolumePlanStatus() {
        Log.d(TAG, "getVolumePlanStatus()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }
        int ret = -1;
        try {
            ret = mService.getVolumePlanStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The status value is passed to the service without any range check here.
     */
    public int setVolumePlanStatus(int status) {
        Log.d(TAG, "setVolumePlanStatus()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }
        int ret = -1;
        try {
            ret = mService.setVolumePlanStatus(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int setVolume(int vol) {
        Log.d(TAG, "setVolume()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }
        int ret = -1;
        try {
            ret = mService.setVolume(vol);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Logs after the call so the message carries the result, e.g. "getVolume()-1" after a remote
     * failure.
     */
    public int getVolume() {
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }
        int ret = -1;
        try {
            ret = mService.getVolume();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getVolume()" + ret);
        return ret;
    }

    public int setVolumeMode(int mode) {
        Log.d(TAG, "setVolumeMode()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }
        int ret = -1;
        try {
            ret = mService.setVolumeMode(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getVolumeMode() {
        Log.d(TAG, "getVolumeMode()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }
        int ret = -1;
        try {
            ret = mService.getVolumeMode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The config object goes to the service unchanged. The result is 3010, -1 or the service's own
     * code.
     */
    public int setFaceParamConfig(FaceCompareCfg config) {
        Log.d(TAG, "setFaceParamConfig()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }
        int ret = -1;
        try {
            ret = mService.setFaceParamConfig(config);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Like getLedHdmiRes, null covers both a missing service and a failed remote call.
     */
    public FaceCompareCfg getFaceParamConfig() {
        Log.d(TAG, "getFaceParamConfig()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return null;
        }
        FaceCompareCfg ret = null;
        try {
            ret = mService.getFaceParamConfig();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns 3010 without calling ErrorCode.setErrorCode, unlike most methods here, so any
     * previously recorded error code stays as it was.
     */
    public int getPowerPlanStatus() {
        Log.d(TAG, "getPowerPlanStatus()");
        ITermConfigService mService = getService();
        if (mService == null) {
            return 3010;
        }
        int ret = -1;
        try {
            ret = mService.getPowerPlanStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Also returns 3010 without recording it through ErrorCode.
     */
    public int setPowerPlanStatus(int status) {
        Log.d(TAG, "setPowerPlanStatus()");
        ITermConfigService mService = getService();
        if (mService == null) {
            return 3010;
        }
        int ret = -1;
        try {
            ret = mService.setPowerPlanStatus(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * There are three outcomes. A missing service gives null. A RemoteException gives the empty
     * ArrayList made below, because the assignment from the remote call never completes. Success
     * gives whatever list the service returns.
     */
    public List<ComponentMeta> getComponentList() {
        Log.d(TAG, "getComponentList()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return null;
        }
        List<ComponentMeta> metaList = new ArrayList<>();
        try {
            metaList = mService.getComponentList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return metaList;
    }

    /**
     * Gives null for a missing service or a failed remote call, and otherwise the service's
     * NtpServer.
     */
    public NtpServer getNtpServer() {
        Log.d(TAG, "getNtpServer()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return null;
        }

        NtpServer ntpServer = null;
        try {
            ntpServer = mService.getNtpServer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ntpServer;
    }

    /**
     * Hands the NtpServer to the service unchanged and returns 3010, -1 or the service's code.
     */
    public int setNtpServer(NtpServer ntpConfig) {
        Log.d(TAG, "setNtpServer()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }

        int ret = -1;
        try {
            ret = mService.setNtpServer(ntpConfig);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reads the lock flag from the service. 3010 here means no service, not a lock state.
     */
    public int getEnableScreenLock() {
        Log.d(TAG, "getEnableScreenLock()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }
        int ret = -1;
        try {
            ret = mService.getEnableScreenLock();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int setEnableScreenLock(int status) {
        Log.d(TAG, "setEnableScreenLock()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }

        int ret = -1;
        try {
            ret = mService.setEnableScreenLock(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Generic pass-through: the Request goes to the service and its Response comes back. Null
     * means either no service (ErrorCode set) or a failed remote call (ErrorCode not set here).
     */
    public Response transConfig(Request request) {
        Log.d(TAG, "transConfig()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return null;
        }

        Response response = null;
        try {
            response = mService.transConfig(request);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Follows the same three outcomes as getComponentList: null, an empty list on RemoteException,
     * or the service's list.
     */
    public List<ComponentMeta> getAutoStartComponentList() {
        Log.d(TAG, "getAutoStartComponentList()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return null;
        }

        List<ComponentMeta> list = new ArrayList<>();
        try {
            list = mService.getAutoStartComponentList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sends a single ComponentMeta to the service rather than a list. The result is 3010, -1 or
     * the service's code.
     */
    public int setAutoStartComponentList(ComponentMeta componentMeta) {
        Log.d(TAG, "setAutoStartComponentList()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }

        int ret = -1;
        try {
            ret = mService.setAutoStartComponentList(componentMeta);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Asks the service to restore its default parameters. As with the other int wrappers, 3010
     * means no service and -1 means the remote call threw.
     */
    public int recoveryDefaultParam() {
        Log.d(TAG, "recoveryDefaultParam()");
        ITermConfigService mService = getService();
        if (mService == null) {
            ErrorCode.setErrorCode(3010);
            return 3010;
        }
        int ret = -1;
        try {
            ret = mService.recoveryDefaultParam();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
