/*
 * A static entry point that sets up three services with one Context and then hands them out by
 * name. init must come before getService, and the AtomicBoolean initFlag links the two. destroy
 * clears the flag so init can run again. Failures return early and record a numeric code in
 * ErrorCode, which getLastError reads back as text.
 */
package com.melrovo.focsignservice;

import android.content.Context;
import android.util.Log;

import com.melrovo.communicate.openapi.CommunicateApi;
import com.melrovo.constant.ErrorCode;
import com.melrovo.devsetting.Settings;
import com.melrovo.storage.DataAccess;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @description: 对外提供的服务类
 */

public class FocSignService {
    private static final String TAG = "FocSignService";

    /**
     * These are the only keys getService maps. Any other string returns null without setting an
     * error code.
     */
    public static final String SERVICE_COMMUNICATE = "communicate";
    public static final String SERVICE_SET = "setting";
    public static final String SERVICE_STORAGE = "storage";

    /**
     * The flag becomes true only after all three init calls return. If one throws, it stays false
     * and a later init runs all three again.
     */
    private static AtomicBoolean initFlag = new AtomicBoolean(false);
    private static int errCode =  -1;

    /**
     * 初始化各个服务
     */
    public static void init(Context context) {
        // A null context records 1001 and returns before any service is touched, so the flag stays
        // false.
        if(context == null){
            ErrorCode.setErrorCode(1001);
            return;
        }

        // A second init records 1003 and leaves the running services unchanged. Call destroy first
        // to initialise again.
        if (initFlag.get()) {
            ErrorCode.setErrorCode(1003);
            return;
        }
        CommunicateApi.get().init(context);
        Settings.getApi().init(context);
        DataAccess.Companion.getInstance().init(context);
        initFlag.set(true);
    }

    /*
     * @description : 获取service
     *
     */
    public static Object getService(@ServiceName String serviceName) {
        // Before init, or after destroy, this records 1002 and returns null, so callers must
        // null-check the result.
        if (!initFlag.get()) {
            Log.d(TAG, "haven't init !");
            ErrorCode.setErrorCode(1002);
            return null;
        }

        // A null serviceName gets past the flag check and then throws NullPointerException from
        // the string switch.
        switch (serviceName) {
            case SERVICE_COMMUNICATE:
                return CommunicateApi.get();
            case SERVICE_SET:
                return Settings.getApi();
            case SERVICE_STORAGE:
                return DataAccess.Companion.getInstance();
            default:
                return null;
        }
    }

    /**
     * 获取最近一次执行结果错误码
     */
    public static String getLastError() {
        // The methods here set a code only on failure. After a successful call, this still
        // describes the earlier failure.
        return ErrorCode.getErrDesc();
    }

    /**
     * 释放资源
     */
    public static void destroy() {
        // Only the communicate and setting services are shut down. DataAccess receives no call
        // here. This runs even if init never did.
        CommunicateApi.get().quit();
        Settings.getApi().destroy();
        initFlag.set(false);
    }


    /**
     * With SOURCE retention and no members, this annotation only marks the parameter for readers
     * and tools. Nothing enforces it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ServiceName {
    }
}
