/*
 * Collects the shared integer codes and string names used across the device code: task states,
 * error numbers, device modes, command numbers, image formats, folder names and key names. It also
 * turns a result code into a response status string. getRetStr builds that status either as JSON
 * through fastjson or as XML through Android's XmlSerializer. It picks success or failure by
 * comparing the code with 5, and for failures it asks getErrMsg for a text. getErrMsg is a plain
 * switch with a fallback, and neither method keeps state of its own between calls.
 */
package com.hikvision.smarteyes.smartdev.data;

import android.util.Xml;

import com.alibaba.fastjson.JSONObject;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Holds only static members. Every field is a compile-time constant, so javac copies its value
 * into each class that reads it, and a changed number here reaches those classes only after they
 * are recompiled too.
 */
public class SmartConsts {
    /** 任务为空闲等待*/
    public static final int SMART_SUCESS = 0;
    /** 任务请求成，等待客户端做任务操作*/
    public static final int SMART_WAIT_SUCESS = 1;
    /** 任务请求成，需要等待客户端操作使用控件等，需要等待*/
    public static final int SMART_WAIT_NEEDED = 2;
    /** 设备处于忙态*/
    public static final int SMART_OPERATE_BUSY = 3;

    // API_ERRCODE:
    /** 错误码回传:  操作成功*/
    public static final int ERRCODE_SUCCESS=0;
    /**
     * A second success value, 1, next to ERRCODE_SUCCESS. getRetStr writes this same 1 as the
     * errorCode of every success response, whatever code it was given.
     */
    public static final int ERRCODE_SUCCESS_1=1;
    /** 没有找到设备*/
    public static final int ERRCODE_NODEVICE=-1;
    /** 参数非法*/
    public static final int ERRCODE_INDEXERR=-2;
    /** 超时错误*/
    public static final int ERRCODE_TIMEOUT=-3;
    /** 函数被取消*/
    public static final int ERRCODE_CANCEL=-4;
    /** 设备处于非空闲态*/
    public static final int ERRCODE_DEVBUSY=-5;
    /** 设备文件操作错误*/
    public static final int ERRCODE_UPIMAGE=-6;
    /** 当前没有操作列表*/
    public static final int ERRCODE_DEVLIST=-7;
    /** 接收数据错误*/
    public static final int ERRCODE_IORECV=-9;
    /** 发送数据错误*/
    public static final int ERRCODE_IOSEND=-8;
    /** 获取句柄错误*/
    public static final int ERRCODE_HANDLE_NULL=-10;
    /** CRC校验错误*/
    public static final int ERRCODE_CRC=-11;
    /** 分配内存失败*/
    public static final int ERRCODE_MEMORY_OVER=-12;
    /** 寻找身份证错误*/
    public static final int ERRCODE_ID_CARD_FIND=-13;
    /** 身份证读取错误*/
    public static final int ERRCODE_ID_CARD_READ=-14;
    /** 请打开天线*/
    public static final int ERRCODE_ANTENNA_ON=-15;
    /** 网络发送失败*/
    public static final int ERRCODE_TCPIOSEND=-16;
    /** 网络接收失败*/
    public static final int ERRCODE_TCPIORECV=-17;
    /** 服务器启动失败*/
    public static final int ERRCODE_TCPSERVER_INI=-18;
    /** 网络状态错误*/
    public static final int ERRCODE_TCP_STATE=-19;
    /** 头像保存错误*/
    public static final int ERRCODE_SAVE_IDBMP=-20;
    /** 身份模块读取错误*/
    public static final int ERRCODE_READ_ID_MODULE=-21;
    /** 身份证信息恢复错误*/
    public static final int ERRCODE_RESET_ID=-22;
    /** 证件信息数据错误*/
    public static final int ERRCODE_ID_MSG=-23;
    /** 请打开天线*/
    public static final int ERRCODE_ANTENNA_OFF=-24;
    //Hiboard mode
    /** 无效模式*/
    public static final int HIBOARD_INVALID=0;
    /** 闸机模式*/
    public static final int HIBOARD_IDENTITY=1;
    /** 建模工作站*/
    public static final int HIBOARD_CAPBUILD=2;
    /** 建模采集终端*/
    public static final int HIBOARD_PICBUILD=3;
    /** 人脸建模请求指令*/
    public static final int HIBOARD_REMOTE_CMD_100=100;
    /** 证件类型请求*/
    public static final int HIBOARD_REMOTE_CMD_101=101;
    /** 查看设备是否在线请求指令*/
    public static final int HIBOARD_REMOTE_CMD_102=102;
    /** 设备模块信息请求指令*/
    public static final int HIBOARD_REMOTE_CMD_103=103;
    /** 设备升级请求指令*/
    public static final int HIBOARD_REMOTE_CMD_104=104;
    /** 图片建模请求指令*/
    public static final int HIBOARD_REMOTE_CMD_105=105;
    /** 文件导入请求指令*/
    public static final int HIBOARD_REMOTE_CMD_106=106;
    /** 取消导入请求指令*/
    public static final int HIBOARD_REMOTE_CMD_107=107;
    /** 人脸信息删除请求指令*/
    public static final int HIBOARD_REMOTE_CMD_108=108;
    /** 建模命令按钮建模按钮取消请求指令*/
    public static final int HIBOARD_REMOTE_CMD_109=109;
    /** 全局清除命令*/
    public static final int HIBOARD_REMOTE_CMD_110=110;
    /** 设备离线或者在线通知（暂未使用）*/
    public static final int REMOTE_CMD_200=200;
    //人脸建模操作状态算法查询命令
    /**建模开始*/
    public static final int CERTFACE_MODE_START = 0;
    /**建模过程*/
    public static final int CERTFACE_MODE_PAUSE = 1;
    /**建模完成*/
    public static final int CERTFACE_MODE_FINISH = 2;
    //common error code for smartdev
    public static final int SMART_ERR_1010 = 1010;
    /**
     * SMART_ERR codes run without a gap from 1010 to 1028. getErrMsg has text only for 1017, 1018,
     * 1019 and 1022 to 1025, so a failure response for any other of these carries the message
     * unknow err.
     */
    public static final int SMART_ERR_1011 = 1011;
    public static final int SMART_ERR_1012 = 1012;
    public static final int SMART_ERR_1013 = 1013;
    public static final int SMART_ERR_1014 = 1014;
    public static final int SMART_ERR_1015 = 1015;
    public static final int SMART_ERR_1016 = 1016;
    public static final int SMART_ERR_1017 = 1017;
    public static final int SMART_ERR_1018 = 1018;
    public static final int SMART_ERR_1019 = 1019;
    public static final int SMART_ERR_1020 = 1020;
    public static final int SMART_ERR_1021 = 1021;
    public static final int SMART_ERR_1022 = 1022;
    public static final int SMART_ERR_1023 = 1023;
    public static final int SMART_ERR_1024 = 1024;
    public static final int SMART_ERR_1025 = 1025;
    public static final int SMART_ERR_1026 = 1026;
    public static final int SMART_ERR_1027 = 1027;
    public static final int SMART_ERR_1028 = 1028;

    //common error code for db modules
    public static final int DB_ERR_1000 = 1000;
    /**
     * DB_ERR codes occupy 1000 to 1008 and 1101 to 1145. None has a case in getErrMsg, so each is
     * reported with the fallback text.
     */
    public static final int DB_ERR_1001 = 1001;
    public static final int DB_ERR_1002 = 1002;
    public static final int DB_ERR_1003 = 1003;
    public static final int DB_ERR_1004 = 1004;
    public static final int DB_ERR_1005 = 1005;
    public static final int DB_ERR_1006 = 1006;
    public static final int DB_ERR_1007 = 1007;
    public static final int DB_ERR_1008 = 1008;
    public static final int DB_ERR_1101 = 1101;
    public static final int DB_ERR_1102 = 1102;
    public static final int DB_ERR_1103 = 1103;
    public static final int DB_ERR_1104 = 1104;
    public static final int DB_ERR_1105 = 1105;
    public static final int DB_ERR_1106 = 1106;
    public static final int DB_ERR_1107 = 1107;
    public static final int DB_ERR_1108 = 1108;
    public static final int DB_ERR_1109 = 1109;
    public static final int DB_ERR_1110 = 1110;
    public static final int DB_ERR_1111 = 1111;
    public static final int DB_ERR_1112 = 1112;
    public static final int DB_ERR_1113 = 1113;
    public static final int DB_ERR_1114 = 1114;
    public static final int DB_ERR_1115 = 1115;
    public static final int DB_ERR_1116 = 1116;
    public static final int DB_ERR_1117 = 1117;
    public static final int DB_ERR_1118 = 1118;
    /**
     * 1119 is skipped here, and 1125 to 1127 are skipped before DB_ERR_1128, so the numbering is
     * not contiguous.
     */
    public static final int DB_ERR_1120 = 1120;
    public static final int DB_ERR_1121 = 1121;
    public static final int DB_ERR_1122 = 1122;
    public static final int DB_ERR_1123 = 1123;
    public static final int DB_ERR_1124 = 1124;
    public static final int DB_ERR_1128 = 1128;
    public static final int DB_ERR_1129 = 1129;
    public static final int DB_ERR_1130 = 1130;
    public static final int DB_ERR_1131 = 1131;
    public static final int DB_ERR_1132 = 1132;
    public static final int DB_ERR_1133 = 1133;
    public static final int DB_ERR_1134 = 1134;
    public static final int DB_ERR_1135 = 1135;
    public static final int DB_ERR_1136 = 1136;
    public static final int DB_ERR_1137 = 1137;
    public static final int DB_ERR_1138 = 1138;
    public static final int DB_ERR_1139 = 1139;
    public static final int DB_ERR_1140 = 1140;
    public static final int DB_ERR_1141 = 1141;
    public static final int DB_ERR_1142 = 1142;
    public static final int DB_ERR_1143 = 1143;
    public static final int DB_ERR_1144 = 1144;
    public static final int DB_ERR_1145 = 1145;

    /**
     * Bare folder names with no separator, to be joined onto some base directory. The INNER
     * variants below differ only by a leading dot, which hides a folder from default listings on
     * Android's Linux file system.
     */
    public static final String FACE_PIC_DIR = "facePic";
    public static final String FACE_MODEL_DIR = "faceModel";

    /**
     * A single name rather than a full path, like the folder names around it.
     */
    public static final String DB_FOLDER_PATH = "face_sdk_lib";
    public static final String FACE_PIC_DIR_INNER = ".facePic";
    public static final String FACE_MODEL_DIR_INNER = ".faceModel";
    /**
     * The product is folded at compile time to 819200, which stays well inside the int range.
     */
    public static final int DB_FACE_PIC_MAX_DATA_LIMIT = 800*1024;
    public static final String DB_STORAGE = "aGlrMTIzLg==";
    /**
     * The value _id is the column name that Android's CursorAdapter requires for row identifiers.
     */
    public static final String DB_DYNAMIC_FACE_ID = "_id";
    /**
     * The picture, path, model data and model data type names share the facePic and faceModel
     * wording with the folder constants, but they are separate strings and changing one does not
     * change the other.
     */
    public static final String DB_DYNAMIC_FACE_PIC_DATA = "facePicData";
    public static final String DB_DYNAMIC_FACE_PATH = "facePicPath";
    public static final String DB_DYNAMIC_FACE_MODEL_DATA = "faceModelData";
    public static final String DB_DYNAMIC_FACE_MODEL_DATATYPE = "faceModelDataType";
    /**
     * Plain key strings. Anything stored earlier under a key is found again only while the string
     * stays exactly the same, so renaming a value here loses access to stored entries.
     */
    public static final String SP_DYNAMIC_FIELD_KEY = "face_pic_field_key";
    public static final String DB_SP_NAME = "smartfacesp";
    public static final String SP_FACE_LIB_PATH = "face_lib_path_key";
    public static final String DEV_FACE_CONFIG_KEY = "face_config_key";
    public static final String DEV_SDK_CONFIG_KEY = "sdk_config_key";
    public static final String DEV_INFO_INITED_KEY = "dev_info_key";
    /**
     * Fixed sizes kept as constants so that every reader and writer of this data agrees on them.
     * Any change has to be matched wherever the data is parsed.
     */
    public static final int DB_MODEL_FILE_HEADER_SIZE = 32;
    public static final int FACE_MODEL_LENGTH = 272;
    /**
     * A file name with an extension but no folder part.
     */
    public static final String FACE_MODEL_INNER_BIN = "inner.m";
    public static final String SP_HIBOARD_TASK = "hiboard_task_status";
    public static final String SP_FACELIB_TASK = "face_lib_task";
    public static final String SP_ISNEW_PATH = "is_use_new_path";

    /**
     * An absolute path that ends in a slash, so a file name can be appended directly without
     * adding a separator.
     */
    public static final String FACE_DOWNLOAD_PATH = "/sdcard/faceDown/";

    /**
     * MODE values run from 0 to 5 and do not line up with the FACE_TASK values below. For example,
     * MODE_FACE_DETECT is 3 while FACE_TASK_DETECT is 5, so a value from one set must not be
     * passed where the other is expected.
     */
    public static final int MODE_FACE_COMPARE = 0;
    public static final int MODE_FACE_CERT_COMPARE = 1;
    public static final int MODE_FACE_CERT_BUILDMODEL = 2;
    public static final int MODE_FACE_DETECT = 3;
    public static final int MODE_FACE_CAPTURE = 4;
    public static final int MODE_FACE_CAPTURE_SINGLE = 5;

    // common start
    public static final int FACE_TASK_EMPTY = 0;
    /**
     * Task numbers 1 to 7 follow FACE_TASK_EMPTY. Zero is the only value meaning that no task is
     * set.
     */
    public static final int FACE_TASK_PIC_BUILD = 1;
    public static final int FACE_TASK_CAP_BUILD = 2;
    public static final int FACE_TASK_SINGLE_CAPTURE = 3;
    public static final int FACE_TASK_CAPTURE = 4;
    public static final int FACE_TASK_DETECT = 5;
    public static final int FACE_TASK_IDENTITY = 6;
    public static final int FACE_TASK_CERT_IDENTITY = 7;
    /** 黑板上的人脸建模终端*/
    public static final int SOLO_REMOTE_CMD_0 = 0;
    /** 大眼睛人脸建模*/
    public static final int SOLO_REMOTE_CMD_1 = 1;
    /** Solo-P通道1角度人脸算法识别和检测*/
    public static final int SOLO_REMOTE_CMD_2 = 2;
    /** Solo-P通道2角度人脸建模*/
    public static final int SOLO_REMOTE_CMD_3 = 3;
    /** Solo-P人证比对模式人脸模型请求*/
    public static final int SOLO_REMOTE_CMD_4 = 4;
    /** Solo人脸建模请求*/
    public static final int SOLO_REMOTE_CMD_5 = 5;
    /** 人证比对模式*/
    public static final int SOLO_REMOTE_CMD_6 = 6;
    /** 捕捉编码模式*/
    public static final int SOLO_REMOTE_CMD_7 = 7;
    /** 默认展示推送*/
    public static final int SOLO_REMOTE_CMD_8 = 8;
    /** 通过人脸获取证件指令*/
    public static final int REMOTE_CMD_202 = 202;
    /** 人证比对模式人脸模型请求（通过判断进行指令推送）*/
    public static final int REMOTE_CMD_203 = 203;
    //任务类型
    /**停止任务*/
    public static final int TASK_PARAM_STOP = 0;
    /**人脸检测*/
    public static final int TASK_PARAM_DETECT = 1;
    /**捕捉编码*/
    public static final int TASK_PARAM_CAPTURE = 2;
    /**识别*/
    public static final int TASK_PARAM_RECOG = 3;
    /**建证对比*/
    public static final int TASK_PARAM_CERTCOMPARE = 4;
    /**读证*/
    public static final int TASK_PARAM_CERTREAD = 5;
    //Hi_common_device common
    /** 设备支持格式和回传为智慧之眼 */
    public static final int DEV_TYPE_SMARTEYES = 2;
    /** 设备支持格式和回传为超脑*/
    public static final int DEV_TYPE_SUPERBRAIN = 4;
    /** 设备支持格式和回传为暗眼Lite */
    public static final int DEV_TYPE_DARKEYES = 3;
    /** 设备在线 */
    public static final int DEV_STATUS_ONLINE = 1;
    /** 设备升级中 */
    public static final int DEV_STATUS_UPGRADE = 2;
    /** 正常建模模式*/
    public static final int DEV_OPERATE_BUILDMODEL = 0;
    /** usb导入模式或者接收到的gpio是导入*/
    public static final int DEV_OPERATE_USB_IMPORT = 1;

    /** 主动识别功能*/
    public static final int DEV_SMARTDATA_IDENTIFY = 0;

    /** usb导出模式*/
    public static final int DEV_OPERATE_USB_EXPORT = 2;
    /**
     * Completes the device type set as 1 to 4, together with the SMARTEYES, DARKEYES and
     * SUPERBRAIN values above.
     */
    public static final int DEV_TYPE_ANDROID = 1;
    /**
     * With ONLINE 1, UPGRADE 2 and DOWNLOADFILE 4, these two fill the status values 0 to 4. Each
     * status has its own number, so a status can be compared by value alone.
     */
    public static final int DEV_STATUS_REMOTE_DISCONNECT = 3;
    public static final int DEV_STATUS_OFFLINE = 0;
    //dev smart data type
    /** 户外抓拍(设备进行主动报警检测)*/
    public static final int DEV_SMARTDATA_LOCATION = 1;
    /** 设备进行主动抓拍*/
    public static final int DEV_SMARTDATA_CAPTURE = 2;
    /** 以识别为单位的建证对比进行设备主动推送*/
    public static final int DEV_SMARTDATA_CERTFACE = 3;
    /** 设备推送过来身份证信息进行人脸数据请求*/
    public static final int DEV_SMARTDATA_IDCARDINFO = 4;
    /** 发送缓存大小为100，相当于是获取发送数据的有效长度*/
    public static final int DEV_MAX_SMARTDATA_CACHED = 100;
    /** 工作站当前状态指令*/
    public static final int DEV_STATUS_DOWNLOADFILE = 4;
    /** 捕捉编码模式*/
    public static final int DEV_CAPTURE_ONCE = 1;
    /** 建模采集模式*/
    public static final int DEV_CAPTURE_CONTINUE = 2;
    /** 原始数据格式YUV420P*/
    public static final int DEV_FACE_ORIGIN_TYPE_YUV_I420 = 0;
    /** 原始数据格式YV12*/
    public static final int DEV_FACE_ORIGIN_TYPE_YUV_YV12 = 1;
    /** 原始数据格式YUV420(U、V交织)*/
    public static final int DEV_FACE_ORIGIN_TYPE_YUV_NV12 = 2;
    /** 原始数据格式NV21(V、U交织)*/
    public static final int DEV_FACE_ORIGIN_TYPE_YUV_NV21 = 3;
    /** 原始数据格式RGB*/
    public static final int DEV_FACE_ORIGIN_TYPE_YUV_RGB24 = 4;
    /** 原始数据格式JPG*/
    public static final int DEV_FACE_PICTURE_TYPE_JPG = 5;
    /** 原始数据格式PNG*/
    public static final int DEV_FACE_PICTURE_TYPE_PNG = 6;

    //dev data source
    /** 原始数据进行本地摄像头输入*/
    public static final  int SMART_DATASRC_CAMERA = 1;
    /** 原始数据从图片输入*/
    public static final  int SMART_DATASRC_PICTURE = 2;
    /** 原始数据从外部网络输入*/
    public static final  int SMART_DATASRC_STREAM = 3;
    // common end

    //错误码
    public static final int DEV_ERR_1201 = 1201;
    /**
     * DEV_ERR codes start at 1201 and are grouped in runs with gaps, at 1209, 1219 and 1227 to
     * 1229. The SMART, DB and DEV ranges never overlap, so getErrMsg can key its text on the
     * number alone.
     */
    public static final int DEV_ERR_1202 = 1202;
    public static final int DEV_ERR_1203 = 1203;
    public static final int DEV_ERR_1204 = 1204;
    public static final int DEV_ERR_1205 = 1205;
    public static final int DEV_ERR_1206 = 1206;
    public static final int DEV_ERR_1207 = 1207;
    public static final int DEV_ERR_1208 = 1208;
    public static final int DEV_ERR_1210 = 1210;
    public static final int DEV_ERR_1211 = 1211;
    public static final int DEV_ERR_1212 = 1212;
    public static final int DEV_ERR_1213 = 1213;
    public static final int DEV_ERR_1214 = 1214;
    public static final int DEV_ERR_1215 = 1215;
    public static final int DEV_ERR_1216 = 1216;
    public static final int DEV_ERR_1217 = 1217;
    public static final int DEV_ERR_1218 = 1218;
    public static final int DEV_ERR_1220 = 1220;
    public static final int DEV_ERR_1221 = 1221;
    public static final int DEV_ERR_1222 = 1222;
    public static final int DEV_ERR_1223 = 1223;
    public static final int DEV_ERR_1224 = 1224;
    public static final int DEV_ERR_1225 = 1225;
    public static final int DEV_ERR_1226 = 1226;
    /**
     * 1236 is one of only three DEV codes with a text in getErrMsg, picture format not support.
     */
    public static final int DEV_ERR_1230 = 1230;
    public static final int DEV_ERR_1231 = 1231;
    public static final int DEV_ERR_1232 = 1232;
    public static final int DEV_ERR_1233 = 1233;
    public static final int DEV_ERR_1234 = 1234;
    public static final int DEV_ERR_1235 = 1235;
    public static final int DEV_ERR_1236 = 1236;
    public static final int DEV_ERR_1237 = 1237;
    public static final int DEV_ERR_1238 = 1238;
    /**
     * 1239 maps to build model outtime. in getErrMsg.
     */
    public static final int DEV_ERR_1239 = 1239;
    public static final int DEV_ERR_1240 = 1240;
    public static final int DEV_ERR_1241 = 1241;
    public static final int DEV_ERR_1242 = 1242;
    public static final int DEV_ERR_1243 = 1243;
    public static final int DEV_ERR_1244 = 1244;
    public static final int DEV_ERR_1245 = 1245;
    public static final int DEV_ERR_1246 = 1246;
    public static final int DEV_ERR_1247 = 1247;
    /**
     * 1248 maps to build model failed., the last DEV code with a text.
     */
    public static final int DEV_ERR_1248 = 1248;

    /**
     * A second block of DEV codes, with 1254 and 1257 to 1268 absent.
     */
    public static final int DEV_ERR_1250 = 1250;
    public static final int DEV_ERR_1251 = 1251;
    public static final int DEV_ERR_1252 = 1252;
    public static final int DEV_ERR_1253 = 1253;
    public static final int DEV_ERR_1255 = 1255;
    public static final int DEV_ERR_1256 = 1256;
    /**
     * 1269 to 1299 form an unbroken run. None of these codes has text in getErrMsg.
     */
    public static final int DEV_ERR_1269 = 1269;
    public static final int DEV_ERR_1270 = 1270;
    public static final int DEV_ERR_1271 = 1271;
    public static final int DEV_ERR_1272 = 1272;
    public static final int DEV_ERR_1273 = 1273;
    public static final int DEV_ERR_1274 = 1274;
    public static final int DEV_ERR_1275 = 1275;
    public static final int DEV_ERR_1276 = 1276;
    public static final int DEV_ERR_1277 = 1277;
    public static final int DEV_ERR_1278 = 1278;
    public static final int DEV_ERR_1279 = 1279;
    public static final int DEV_ERR_1280 = 1280;
    public static final int DEV_ERR_1281 = 1281;
    public static final int DEV_ERR_1282 = 1282;
    public static final int DEV_ERR_1283 = 1283;
    public static final int DEV_ERR_1284 = 1284;
    public static final int DEV_ERR_1285 = 1285;
    public static final int DEV_ERR_1286 = 1286;
    public static final int DEV_ERR_1287 = 1287;
    public static final int DEV_ERR_1288 = 1288;
    public static final int DEV_ERR_1289 = 1289;
    public static final int DEV_ERR_1290 = 1290;
    public static final int DEV_ERR_1291 = 1291;
    public static final int DEV_ERR_1292 = 1292;
    public static final int DEV_ERR_1293 = 1293;
    public static final int DEV_ERR_1294 = 1294;
    public static final int DEV_ERR_1295 = 1295;
    public static final int DEV_ERR_1296 = 1296;
    public static final int DEV_ERR_1297 = 1297;
    public static final int DEV_ERR_1298 = 1298;
    public static final int DEV_ERR_1299 = 1299;
    /**
     * The last codes jump from 1303 to 1310 and then run on to 1312.
     */
    public static final int DEV_ERR_1301 = 1301;
    public static final int DEV_ERR_1302 = 1302;
    public static final int DEV_ERR_1303 = 1303;
    public static final int DEV_ERR_1310 = 1310;

    public static final int DEV_ERR_1311 = 1311;
    public static final int DEV_ERR_1312 = 1312;

    /**
     * File names and a folder name looked up on removable storage. The spelling FORLDER stands as
     * it is in the constant's name.
     */
    public static final String USB_FACE_LIB_INFO = "faceInfo.xls";
    public static final String USB_FACE_LIB_FORLDER_NAME = "smartFaceLib";
    public static final String USB_FACE_LIB_IMPORT_LOG = "importLog.txt";
    /**
     * Import types take the values 0 to 2, with ALLCOVER being 0 even though it is declared after
     * 1 and 2.
     */
    public static final int USB_IMPORT_TYPE_SAVE_LOCAL = 1;
    public static final int USB_IMPORT_TYPE_SAVE_USB = 2;
    public static final int USB_IMPORT_TYPE_ALLCOVER = 0;
    /**
     * Three compare model values, 0 to 2. Nothing in this class interprets them.
     */
    public static final int COMPARE_MODEL_0 = 0;
    public static final int COMPARE_MODEL_1 = 1;
    public static final int COMPARE_MODEL_2 = 2;

    /**
     * Builds one response status document for requestURl and errCode. With isJson true it returns
     * a JSON string, and otherwise it returns an XML string. Both formats carry the same six
     * fields in the same order, with values taken from the same threshold test on errCode.
     */
    public static final String getRetStr(String requestURl, int errCode,boolean isJson) {
        if (isJson) {
            JSONObject retObject = new JSONObject();
            // Any errCode below 5 is reported as success with statusCode 1 and errorCode 1, so the
            // caller's code is not echoed. For example, 3 produces statusCode 1, statusString ok
            // and errorMsg ok.
            if (errCode < 5) {
                retObject.put("requestURL", requestURl);
                retObject.put("statusCode", 1);
                retObject.put("statusString", "ok");
                retObject.put("subStatusCode", "ok");
                retObject.put("errorCode", 1);
                retObject.put("errorMsg", "ok");
            } else {
                // Failure branch, for codes of 5 and above. For example, 1239 yields statusCode 2,
                // statusString failed, errorCode 1239 and errorMsg build model outtime. An
                // unmapped code such as 1100 gets errorMsg unknow err.
                retObject.put("requestURL", requestURl);
                retObject.put("statusCode", 2);
                retObject.put("statusString", "failed");
                retObject.put("subStatusCode", "failed");
                retObject.put("errorCode", errCode);
                retObject.put("errorMsg", getErrMsg(errCode));
            }
            // The JSON branch has no try block, so an exception thrown here would reach the caller
            // instead of turning into null.
            return retObject.toJSONString();
        } else {
            // The XML branch writes into an in-memory StringWriter, so the document exists only as
            // the returned string.
            XmlSerializer serializer = Xml.newSerializer();
            try {
                StringWriter writer = new StringWriter();
                serializer.setOutput(writer);
                // Passing true writes an XML declaration marked standalone, with utf-8 as the
                // declared encoding.
                serializer.startDocument("utf-8", true);
                ConfigUtils.getFaceConfig();
                // ResponseStatus is the single root element. Its children follow the same order as
                // the JSON keys: requestURL, statusCode, statusString, subStatusCode, errorCode
                // and errorMsg.
                serializer.startTag(null, "ResponseStatus");
                serializer.startTag(null, "requestURL");
                serializer.text(requestURl);
                serializer.endTag(null, "requestURL");

                serializer.startTag(null, "statusCode");
                // Each child element repeats the errCode < 5 test, so all six values switch
                // together between their success and failure forms.
                if (errCode < 5) {
                    serializer.text("1");
                } else {
                    serializer.text("2");
                }
                serializer.endTag(null, "statusCode");

                serializer.startTag(null, "statusString");
                if (errCode < 5) {
                    serializer.text("ok");
                } else {
                    serializer.text("failed");
                }
                serializer.endTag(null, "statusString");

                serializer.startTag(null, "subStatusCode");
                if (errCode < 5) {
                    serializer.text("ok");
                } else {
                    serializer.text("failed"); //状态信息
                }
                serializer.endTag(null, "subStatusCode");

                serializer.startTag(null, "errorCode");
                if (errCode < 5) {
                    serializer.text("1");
                } else {
                    // String concatenation turns the int into decimal text. For example, 1236
                    // becomes "1236", and the value always has at least 5 here.
                    serializer.text("" + errCode); //错误码
                }
                serializer.endTag(null, "errorCode");

                serializer.startTag(null, "errorMsg");
                if (errCode < 5) {
                    serializer.text("ok");
                } else {
                    // getErrMsg always returns a non-null string, so text() receives either a
                    // mapped message or the fallback.
                    serializer.text(getErrMsg(errCode)); //错误信息
                }
                serializer.endTag(null, "errorMsg");

                serializer.endTag(null, "ResponseStatus");
                // endDocument closes any tag still open and flushes the serializer, which is why
                // the writer is read only after this call.
                serializer.endDocument();
                writer.toString();
                // Returns everything the serializer wrote into the StringWriter, starting with the
                // declaration.
                return writer.toString();
            } catch (Exception ex) {
                // Any exception from setting up or writing the XML makes the method return null,
                // so callers of the XML form have to handle a null result.
                return null;
            }
        }
    }

    /**
     * Maps a code to a short English text through a switch with no fall-through. Only eleven codes
     * have entries, and every other value, negative ones included, returns the initial fallback.
     */
    public static final String getErrMsg(int errCode) {
        // The fallback text is kept whenever no case matches, so the method never returns null.
        String errMsg = "unknow err.";
        switch (errCode) {
            // getRetStr never passes 0 here, because it treats any code below 5 as success, so
            // this case only serves direct callers.
            case 0:
                errMsg = "succ.";
                break;
            // The download and parse codes from 1017 to 1025 are matched directly by number, and
            // their values equal the SMART_ERR constants of the same suffix.
            case 1019:
                errMsg = "download server failed.";
                break;
            case 1018:
                errMsg = "download server return failed.";
                break;
            case 1017:
                errMsg = "download file save failed.";
                break;
            case 1022:
                errMsg = "json parse failed.";
                break;
            case 1023:
                errMsg = "data check failed.";
                break;
            case 1024:
                errMsg = "url error.";
                break;
            case 1025:
                errMsg = "device not support.";
                break;
            // The last three cases are DEV_ERR codes. Every other DEV, DB or SMART code falls
            // through to the fallback text.
            case 1236:
                errMsg = "picture format not support.";
                break;
            case 1239:
                errMsg = "build model outtime.";
                break;
            case 1248:
                errMsg = "build model failed.";
                break;
        }
        return errMsg;
    }

}
