package com.melrovo.constant;

/**
 * The last error code the SDK set, and its description for FocSignService.getLastError().
 */
public class ErrorCode {

    private static volatile int sErrorCode = 0;

    public static void setErrorCode(int code) {
        sErrorCode = code;
    }

    /**
     * The last code set, followed by what it means, such as "1002: not initialised, call init
     * first".
     */
    public static String getErrDesc() {
        int code = sErrorCode;
        String desc;
        switch (code) {
            case 0:
                desc = "no error";
                break;
            case 1001:
                desc = "the context is null";
                break;
            case 1002:
                desc = "not initialised, call init first";
                break;
            case 1003:
                desc = "already initialised";
                break;
            case 3010:
                desc = "the term-config service is not available";
                break;
            default:
                desc = "unknown error";
                break;
        }
        return code + ": " + desc;
    }
}
