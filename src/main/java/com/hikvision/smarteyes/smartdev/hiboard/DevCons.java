/*
 * Collects the constants shared across the board code: timeouts, board event codes, result and
 * error codes, picture limits, upload types, model status values, get and set command codes, ports
 * and peer addresses. The address constants are read from JVM system properties when the class is
 * initialized, with built-in defaults as fallback. getErrDesc turns a numeric result code into a
 * short English description through a lazily filled map. Values in different groups overlap: 1 is
 * DEV_OK, EVENT_BOARD_DISABLE, FACE_UPLOAD_IDENTIFY_INFO, SET_FACE_FUNC_PARAM and
 * GET_SMART_ANALYZE_OUTPUT, so a code's meaning depends on where it is used.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误常量析类
 */
public final class DevCons {

    public static final int LOGIN_TIME = 30; // 模型板登陆超时
    public static final int OFFLINE_TIME = 3; // 离线判定时间

    /**
     * Board event codes run from 1 to 4, and the data-set result codes continue with 5 and 6, so
     * the six event values are distinct.
     */
    public static final int EVENT_BOARD_DISABLE = 1; // 算法板失效
    public static final int EVENT_BOARD_ONLINE = 2; // 算法板在线
    public static final int EVENT_BOARD_OFFLINE = 3; // 算法板离线
    public static final int EVENT_BOARD_UPGRADE = 4; // 算法板更新

    public static final int EVENT_DATA_SET_SUCC = 5; // 数据集成功
    public static final int EVENT_DATA_SET_FAILED = 6; // 数据集失败

    /**
     * Board-side results use small codes (1, 2, 14), while large-packet transfer errors start at
     * 1002 and picture-building errors at 1010, so these ranges don't collide.
     */
    public static final int DEV_OK = 1; // 处理成功
    public static final int BOARD_BUFF_FULL = 2; // DSP缓冲满
    public static final int BOARD_MODEL_UNKNOW_ERROR = 14; // 人脸模型板未知错误
    public static final int LARGE_ERROR_NOT_LOGIN = 1002; // 未登陆设备
    public static final int LARGE_ERROR_DATA_TOO_LARGE = 1003; // 发送包数据太大
    public static final int LARGE_ERROR_NET_EXCEPTION = 1004; // 网络异常
    public static final int LARGE_ERROR_RET_FAILED = 1005; // 处理失败

    public static final int FACE_BUILD_PIC_UNKNOW_ERROR = 1010; // 未知错误
    public static final int FACE_BUILD_PIC_NOT_EXISTS = 1011; // 图片文件不存在
    public static final int FACE_BUILD_PIC_FORMAT_ERROR = 1012; // 图片格式不支持
    public static final int FACE_BUILD_PIC_WIDTH_ERROR = 1013; // 图片宽度错误
    public static final int FACE_BUILD_PIC_HEIGHT_ERROR = 1014; // 图片高度错误
    public static final int FACE_BUILD_PIC_SIZE_ERROR = 1015; // 图片大小错误
    public static final int FACE_MODEL_LIB_EMPTY = 1016; // 模型库为空
    public static final int FACE_MODEL_DATA_EMPTY = 1017; // 模型数据为空
    public static final int FACE_BUILD_PIC_SEQ_EMPTY = 1018; // 数据序号为空

    /**
     * The only negative result code here. getErrDesc has no entry for it and returns "undefined
     * error".
     */
    public static final int FACE_LOCAL_DATAERROR = -1; // 本地数据错误

    public static final int MAX_FACE_SMART_DATA_NUM = 100; // 人脸模型板算法板最大支持算法数量

    public static final int LARGE_DATA_CMD = 0x117004; // 大数据包通讯协议号
    /**
     * 1 × 1024 × 1024 = 1,048,576 bytes.
     */
    public static final int MAX_FACE_BUILD_PIC_SIZE = 1 * 1024 * 1024; // 建模图片最大值
    public static final int MAX_FACE_BUILD_PIC_WIDTH = 1920; // 建模图片最大宽度
    /**
     * Together with MIN_FACE_BUILD_PIC_WH, these give a range of 64 to 1920 pixels for each side.
     */
    public static final int MAX_FACE_BUILD_PIC_HEIGHT = 1920; // 建模图片最大高度
    public static final int MIN_FACE_BUILD_PIC_WH = 64; // 建模图片最小宽高
    public static final int FACE_PICTURE_MAGIC = 0x12345678; // 人脸图片幻数
    public static final int FACE_BUILD_FORMAT = 11; // 建模图片格式
    /**
     * 0x40 is 64, well above the highest upload type defined below, which is 9.
     */
    public static final int FACE_UPLOAD_BUTT = 0x40; // smartData最大数值
    public static final int MAX_BATCH_BUILD_NUM = 5; // 批量建模最大数量

    /**
     * Upload types run from 0 to 9, with 0 marking an invalid type.
     */
    public static final int FACE_UPLOAD_INVALID = 0; // 无效上传类型
    public static final int FACE_UPLOAD_IDENTIFY_INFO = 1; // 识别信息
    public static final int FACE_UPLOAD_ATTR_INFO = 2; // 属性信息
    public static final int FACE_UPLOAD_CAPTURE_IMG = 3; // 抓拍图片
    public static final int FACE_UPLOAD_FEATURE_INFO = 4; // 特征信息
    public static final int FACE_UPLOAD_DEFEND_FAKE_INFO = 5; // 防伪信息
    public static final int FACE_UPLOAD_VCA_INFO = 6; // 智能分析信息
    public static final int FACE_UPLOAD_FACE_PERSON_NUM = 7; // 人数信息
    public static final int FACE_UPLOAD_POSITION = 8; // 人脸位置
    public static final int FACE_UPLOAD_KEY_POINT = 9; // 人脸关键点

    public static final int FACE_BUILD_WAIT_INTERVAL = 1000; // 批量建模等待间隔
    public static final int FACE_MODEL_LENGTH = 272; // 人脸特征值数据长度
    /**
     * These two markers and PICTURE_MAGIC have the top bit set, so as Java ints they hold negative
     * values. An int read with the same 32 bits compares equal, while a long holding the unsigned
     * value would not.
     */
    public static final int JPG_PICTURE_START = 0xff02fe01; // 海鸥板jpg格式标识头
    public static final int JPG_PICTURE_END = 0xff04fe03; // 海鸥板jpg格式标识尾
    public static final int PICTURE_MAGIC = 0x87654321; // 图片格式标识
    /**
     * Each System.getProperty call is evaluated once, when DevCons is initialized, so setting the
     * property later has no effect on these fields.
     */
    public static final String BOARD_LOGIN_IP = System.getProperty("smarteyes.board.peer.ip", "192.0.1.1"); // 海鸥板登陆IP
    public static final String BOARD_IP = System.getProperty("smarteyes.board.ip", "203.0.113.1"); // 海鸥板地址
    public static final String ALARM_IP = System.getProperty("smarteyes.alarm.ip", "192.0.1.2"); // 告警服务绑定地址
    public static final String CAMERA_IP = System.getProperty("smarteyes.camera.ip", "192.168.1.64"); // 校准相机地址
    public static final int BOARD_LOGIN_PORT = 8008; // 海鸥板文件传输端口
    public static final int BOARD_UPLOAD_PORT = 8009; // 海鸥板本地信息上传端口

    /**
     * Status values run from 0x00 to 0x0a; FACE_MODEL_STATUS_BUTT, 0x0b, is one past the last
     * status.
     */
    public static final int FACE_MODEL_STATUS_INVALID = 0x00; // 无效
    public static final int FACE_MODEL_STATUS_READY = 0x01; // 准备完毕可上传
    public static final int FACE_MODEL_STATUS_SUCCESS = 0x02; // 解码定位成功
    public static final int FACE_MODEL_STATUS_FAIL = 0x03; // 解码定位失败
    public static final int FACE_MODEL_STATUS_FORMAT_ERR = 0x04; // 格式错误
    public static final int FACE_MODEL_STATUS_RESOLUTION_ERR = 0x05; // 分辨率错误
    public static final int FACE_MODEL_STATUS_DECODE_ERR = 0x06; // 解码失败
    public static final int FACE_MODEL_STATUS_DETECT_ERR = 0x07; // 检测失败
    public static final int FACE_MODEL_STATUS_LOCATE_FAIL = 0x08; // 定位失败
    public static final int FACE_MODEL_STATUS_QUALITY_FAIL = 0x09; // 质量不符合要求
    public static final int FACE_MODEL_STATUS_MODEL_ERR = 0x0a; // 建模失败
    public static final int FACE_MODEL_STATUS_BUTT = 0x0b; // 状态值上限

    /**
     * GET_SMART_ANALYZE_OUTPUT shares the value 0x01 with SET_FACE_FUNC_PARAM.
     */
    public final static int GET_SMART_ANALYZE_OUTPUT = 0x01; // 人脸数据
    public final static int GET_SMART_BOARD_INFO = 0x20; // 算法板信息
    public final static int GET_SMART_BOARD_PARAM = 0x21; // 算法板参数


    /**
     * The set command codes are listed from 0x10 down to 0x01 and then 0x11 up to 0x15, covering
     * each value from 0x01 to 0x15 exactly once.
     */
    public final static int SET_FACE_LIVE_SWITCH = 0x10; // 活体功能开关
    public final static int SET_FACE_BUILD_SWITCH = 0x0f; // 人脸建模功能开关
    public final static int SET_FACE_MODE = 0x0e; // 人脸上传模式
    public final static int SET_PREVIEW_RESOLUTION = 0x0d; // 视频分辨率  实时预览和录像
    public final static int SET_FACE_MODEL = 0x0c; // 设置人脸数据集
    public final static int SET_FACE_FEATURE_DATASET = 0x0b; // 设置人脸特征库
    public final static int SET_VCA_SHOW_MODE = 0x0a; // 人脸链显示模式
    public final static int SET_FACE_QUALITY = 0x09; // 设置人脸图片品质
    public final static int SET_FACE_RULE = 0x08; // 人脸抓拍触发规则
    public final static int SET_VCA_UPLOAD_MODE = 0x07; // 结构化模型上传模式
    public final static int SET_FACE_ADVANCE_ATTR = 0x06; // 设置高级信息检测属性
    public final static int SET_FACE_ATTR_DECT_SWITCH = 0x05; // 人脸属性检测开关
    public final static int SET_FACE_SIMILAR = 0x04; // 设置人脸相似度
    public final static int SET_FACE_CAP_MODE = 0x03; // 设置人脸出图策略
    public final static int SET_FACE_FUNC_SWITCH = 0x02; // 人脸功能开关
    public final static int SET_FACE_FUNC_PARAM = 0x01; // 设置人脸功能参数
    public final static int SET_SMART_BOARD_TIME = 0x11; // 设置算法板时间
    public final static int SET_SMART_BOARD_PREVIEW_ROTATION = 0x12; // 设置算法板预览旋转
    public final static int SET_SMART_BOARD_FACE_PIC = 0x13; // 设置人脸算法所需图片数据
    public final static int SET_SMART_BOARD_SRC = 0x14; // 设置算法板视频源
    public final static int SET_SMART_BOARD_PIC_SWITCH = 0x15; // 算法板图片开关


    /**
     * Keyed by the decimal string of the code and filled on the first getErrDesc call.
     */
    private static Map<String, String> errMap = new HashMap<String, String>();

    /**
     * Fills the map only while it is empty, so the entries are added once. For example,
     * getErrDesc(1003) returns "send data is too large.", while 1010, 1018 and -1 have constants
     * but no entry and return "undefined error".
     */
    public static String getErrDesc(int errCode) {
        if (errMap.isEmpty()) {
            errMap.put(String.valueOf(DevCons.DEV_OK), "operate success.");
            errMap.put(String.valueOf(DevCons.BOARD_BUFF_FULL), "dsp buff size is full.");
            errMap.put(String.valueOf(DevCons.BOARD_MODEL_UNKNOW_ERROR), "face model board unknow error.");
            errMap.put(String.valueOf(DevCons.LARGE_ERROR_NOT_LOGIN), "not login devices.");
            errMap.put(String.valueOf(DevCons.LARGE_ERROR_DATA_TOO_LARGE), "send data is too large.");
            errMap.put(String.valueOf(DevCons.LARGE_ERROR_NET_EXCEPTION), "send socket exception.");
            errMap.put(String.valueOf(DevCons.LARGE_ERROR_RET_FAILED), "dev ret failed.");
            errMap.put(String.valueOf(DevCons.FACE_BUILD_PIC_NOT_EXISTS), "pictrue file not exist.");
            errMap.put(String.valueOf(DevCons.FACE_BUILD_PIC_FORMAT_ERROR), "pictrue format error.");
            errMap.put(String.valueOf(DevCons.FACE_BUILD_PIC_WIDTH_ERROR), "pictrue width error.");
            errMap.put(String.valueOf(DevCons.FACE_BUILD_PIC_HEIGHT_ERROR), "pictrue height error.");
            errMap.put(String.valueOf(DevCons.FACE_BUILD_PIC_SIZE_ERROR), "pictrue size error.");
            errMap.put(String.valueOf(DevCons.FACE_MODEL_LIB_EMPTY), "face model lib is empty.");
            errMap.put(String.valueOf(DevCons.FACE_MODEL_DATA_EMPTY), "face model data is empty.");
        }
        String key = String.valueOf(errCode);
        if (errMap.containsKey(key)) {
            return errMap.get(key);
        }
        return "undefined error";
    }
}
