package com.hikvision.smarteyes.util;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.log.DLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The board protocol over the network SDK: login and heartbeat, parameter buffers (set and get)
 * and large data packets (face library, pictures) sent to a logged-in device.
 */
public class HCNetUtils {
    private static final String TAG = "HCNetUtils";

    private static final int CMD_BEAT = 0x117001; // 心跳
    private static final int CMD_SET_DATA = 0x117002; // 参数设置
    private static final int CMD_GET_DATA = 0x117003; // 参数获取
    private static final int MAX_LARGE_DATA_SIZE = 10 * 1024 * 1024; // 大数据包最大值

    private static boolean isInit = false;
    /** "ip:port" of each device logged in, to its login id: large data goes over that login. */
    private static final Map<String, Integer> loginIds = new HashMap<>();

    /**
     * @return the login id, or -1 when the device can't be reached or refuses the login
     */
    public static synchronized int login(String ip, int port, String userName, String password) {
        if (!isInit) {
            isInit = HCNetSDK.getInstance().NET_DVR_Init();
        }
        int id = HCNetSDK.getInstance().NET_DVR_Login_V30(ip, port, userName, password,
                new NET_DVR_DEVICEINFO_V30());
        if (id < 0) {
            DLog.i(TAG, "login failed. ip = " + ip + ",err = " + HCNetSDK.getInstance().NET_DVR_GetLastError());
            return -1;
        }
        loginIds.put(ip + ":" + port, id);
        return id;
    }

    public static synchronized void logout(int loginId) {
        if (loginId < 0) {
            return;
        }
        HCNetSDK.getInstance().NET_DVR_Logout_V30(loginId);
        loginIds.values().remove(loginId);
    }

    /**
     * @return true when the device answers the heartbeat
     */
    public static boolean sendBeat(int loginId) {
        return HCNetSDK.getInstance().NET_DVR_TransData(loginId, CMD_BEAT, new byte[0]) != null;
    }

    /**
     * Sends one parameter buffer (type, then value, as the config beans build it).
     *
     * @return true when the device answers DEV_OK
     */
    public static boolean setData(int loginId, byte[] buffer) {
        if (buffer == null) {
            return false;
        }
        byte[] ret = HCNetSDK.getInstance().NET_DVR_TransData(loginId, CMD_SET_DATA, buffer);
        return ret != null && ret.length >= 4 && BytesUtils.recvBufToInt2(ret, 0, 4) == DevCons.DEV_OK;
    }

    /**
     * @return the device's answer to the request buffer, or null on a failure
     */
    public static byte[] getData(int loginId, byte[] buffer) {
        return HCNetSDK.getInstance().NET_DVR_TransData(loginId, CMD_GET_DATA, buffer);
    }

    /**
     * Sends a large data packet over the login held for ip and port.
     *
     * @return the device's result (DEV_OK, BOARD_BUFF_FULL, ...) or a local error LARGE_ERROR_*
     */
    public static int setLargeData(String ip, int port, byte[] buffer) {
        Integer loginId;
        synchronized (HCNetUtils.class) {
            loginId = loginIds.get(ip + ":" + port);
        }
        if (loginId == null) {
            return DevCons.LARGE_ERROR_NOT_LOGIN;
        }
        if (buffer.length > MAX_LARGE_DATA_SIZE) {
            return DevCons.LARGE_ERROR_DATA_TOO_LARGE;
        }
        byte[] ret = HCNetSDK.getInstance().NET_DVR_TransData(loginId, DevCons.LARGE_DATA_CMD, buffer);
        if (ret == null) {
            return DevCons.LARGE_ERROR_NET_EXCEPTION;
        }
        if (ret.length < 4) {
            return DevCons.LARGE_ERROR_RET_FAILED;
        }
        return BytesUtils.recvBufToInt2(ret, 0, 4);
    }

    public static synchronized void sdkDestory() {
        if (isInit) {
            HCNetSDK.getInstance().NET_DVR_Cleanup();
            isInit = false;
        }
        loginIds.clear();
    }
}
