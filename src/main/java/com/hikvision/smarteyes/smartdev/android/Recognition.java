/*
 * Wraps a native face-recognition library behind JNI methods and runs a background task loop that
 * feeds camera frames or ID-card photos into it. The public fr* wrappers guard four native handle
 * slots with proStatus (0 free, 1 created and idle, 2 busy) and return ANDROID_HANDLE_PROCESSING
 * when a slot is busy. startTask sets taskType and starts one TaskThread. That thread polls
 * frameData (supplied by setFrameData), runs detection, library comparison, certificate comparison
 * or a card read on handle 1, then clears frameData so each frame is handled once. Results and
 * card data leave through callbackDataListener as CallbackDataBean objects, with native codes
 * mapped to outward codes by transformErro; the nested Parcelable structs are the in/out arguments
 * of the native calls.
 */
package com.hikvision.smarteyes.smartdev.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.hikvision.smarteyes.certface.IdCardAnalysis;
import com.hikvision.smarteyes.certface.IdCardDriver;
import com.hikvision.smarteyes.certface.Record;
import com.hikvision.smarteyes.db.FaceDBHelper;
import com.hikvision.smarteyes.db.FaceInfo;
import com.hikvision.smarteyes.db.PfdInfo;
import com.hikvision.smarteyes.service.CallbackDataBean;
import com.hikvision.smarteyes.service.CallbackDataListener;
import com.hikvision.smarteyes.smartdev.data.SmartConsts;
import com.hikvision.smarteyes.smartdev.data.TaskParam;
import com.hikvision.smarteyes.util.BytesUtils;
import com.hikvision.smarteyes.util.PicUtils;
import com.hikvision.smarteyes.util.YuvUtil;
import com.hikvision.smarteyes.util.log.DLog;

/**
 * @Classname Recognition
 * @Description 直接调动人脸识别算法库的接口
 */

public class Recognition {
    /**调用algorithm库的接口返回 START*/
    /*SDK通用错误码*/
    public static final int RECOGNITION_SUCC = 0; /**<调用成功*/
    /**
     * Raw return values of the native library; transformErro maps each to the outward code used in
     * callbacks, for example 101 becomes 1275 and 118 becomes 1243.
     */
    public static final int ARF_E_HANDLE_NULL = 101;/**<Handle入参为空*/
    public static final int ARF_E_HANDLE_RANGE = 102; /**<Handle不在范围内*/
    public static final int ARF_E_HANDLE_NOTNULL = 103;  /**<Handle不为空*/
    public static final int ARF_E_PARAM_MODE_TARGET = 110;  /**<MODE不在枚举类型范围内*/
    public static final int ARF_E_PARAM_LIB_LEN = 111;  /**<对比底库个数错误*/
    public static final int ARF_E_PARAM_COMPARE_LIBLEN = 112; /**<mulit模式对比人脸底库内存大小错误*/
    public static final int ARF_E_PARAM_MODE_INDEX = 113;  /**mulit模式对比人脸、底库索引越界*/
    public static final int ARF_E_COMPARE_QUALITY = 114;  /**<对比人脸质量不好*/
    public static final int ARF_E_COMPARE_EYE_DISTANCE = 115; /**<对比人脸的瞳距过小*/
    public static final int ARF_E_COMPARE_EYE_ANGEL_HOR = 116; /**<对比人脸水平旋转角过大*/
    public static final int ARF_E_COMPARE_EYE_ANGEL_VER = 117;  /**<对比人脸垂直旋转角过大*/
    public static final int ARF_E_COMPARE_UNKNOW_FACE = 118;  /**<未知人脸*/
    /**
     * Not produced by the native side: the Java wrappers return it when proStatus for the handle
     * is above 1; transformErro maps it to 1274.
     */
    public static final int ANDROID_HANDLE_PROCESSING = 301; /**<handle 正在执行*/

    /**
     * Used by readCert to reach IdCardDriver, so setmContext must be called before any certificate
     * task runs.
     */
    private Context mContext = null;
    /**
     * Per-slot handle state indexed by handle number 0..3: 0 means no handle, 1 means created and
     * idle, 2 means a native call is in progress; getHandleID, createHandle, destroyHandle, the
     * fr* wrappers and destoryErrHandle all read or write it.
     */
    private int proStatus[] = {0,0,0,0};
    /**
     * Stays -1 until readCert first builds a certificate model; it is then set to 2 and a handle
     * is created in slot 2 once, later reads reuse it.
     */
    private int certModelId = -1;
    /**
     * Last parsed ID-card record; readCert writes it before any face work and sendIDCardInfo reads
     * it, so both must run in that order on the same thread.
     */
    private Record mRecord;
    /**
     * Second delivery path for results, used by faceCompareCall only when no callbackDataListener
     * is set.
     */
    public interface FaceCompareResultListener{
        void onResult(int mode, int rectId, int flag, int faceId, float sim, FACE_RECT_KEYLANDMARK_DATA data);
    }
    private FaceCompareResultListener faceCompareResultListener;
    /**
     * Latest frame; TaskThread consumes it and sets it to null after each task, on stop, and when
     * its YUV data is empty, so a frame is processed at most once.
     */
    private FrameData frameData;
    /**
     * Copied from each frame in setFrameData; when positive it replaces rectId in the callback
     * payload.
     */
    private int faceSeq = 0;
    /**
     * Size of the id and similarity arrays in FACE_COMPARE_RESULT, so at most 30 matches fit in
     * one result.
     */
    static final int MAX_TARGET_FACE_NUM = 30;/**<最大对比数目*/
    /**
     * Output of the model-building calls: a fixed 1024-byte buffer of which only the first
     * nFaceModelDataLen bytes are meaningful.
     */
    public static class FACE_MODEL_DATA implements Parcelable{
        public int nFaceModelDataLen; /**在下面数组里面存储的人脸模型的实际长度*/
        public byte byFaceModelData[];/**<最大1024字节*/
        public FACE_MODEL_DATA(){
            nFaceModelDataLen = 0;
            byFaceModelData = new  byte[1024];
        }


        /**
         * Reads in the same order writeToParcel writes (length, then array); createByteArray
         * returns an array of the parcelled length.
         */
        protected FACE_MODEL_DATA(Parcel in) {
            nFaceModelDataLen = in.readInt();
            byFaceModelData = in.createByteArray();
        }

        public static final Creator<FACE_MODEL_DATA> CREATOR = new Creator<FACE_MODEL_DATA>() {
            @Override
            public FACE_MODEL_DATA createFromParcel(Parcel in) {
                return new FACE_MODEL_DATA(in);
            }

            @Override
            public FACE_MODEL_DATA[] newArray(int size) {
                return new FACE_MODEL_DATA[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public void print(String tag){
            String str = "";
            str += "nFaceModelDataLen = "+ nFaceModelDataLen+",";
            str += "byFaceModelData = "+ byFaceModelData+"]";
            Log.i(tag,"FACE_MODEL_DATA = "+ str);
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(nFaceModelDataLen);
            parcel.writeByteArray(byFaceModelData);
        }
    }/**<构建模型接口返回结构体*/
    /**
     * A library of nFaceNum feature models, each in its own 1024-byte slot in
     * byFaceModelInputData; slot i starts at byte i*1024, so num = 3 gives a 3072-byte area.
     */
    public static class FACE_MODEL_LIB_DATA implements Parcelable{
        public int nFaceNum;  /**底库人脸特征集合里单个特征数据的个数*/
        public int nFaceId[]; /**描述底库人脸特征集合里每个人脸特征数据对应的ID号*/
        public int nFaceModelInputDataLen[];  /**底库人脸特征数据集合存储区域数组*/
        public byte byFaceModelInputData[];  /**底库人脸特征数据集合存储区域数组*/
        public FACE_MODEL_LIB_DATA(int num){
            nFaceNum = num;
            nFaceId = new int[num];
            nFaceModelInputDataLen = new int[num];
            byFaceModelInputData = new byte[1024*num];
        }
        /**
         * Indexes at or past nFaceNum are ignored without error. Otherwise dataLen bytes from the
         * start of bytes go into slot index; dataLen must fit in 1024 and bytes must hold dataLen
         * bytes. Example: index 2, dataLen 512 writes bytes 2048..2559.
         */
        public void setItemData(int index,int faceId,int dataLen,byte bytes[]){
            if(index>=nFaceNum){
                return;
            }else {
                nFaceId[index] = faceId;
                nFaceModelInputDataLen[index] = dataLen;
                System.arraycopy(bytes,0,byFaceModelInputData,(index*1024),dataLen);
            }

        }



        protected FACE_MODEL_LIB_DATA(Parcel in) {
            nFaceNum = in.readInt();
            nFaceId = in.createIntArray();
            nFaceModelInputDataLen = in.createIntArray();
            byFaceModelInputData = in.createByteArray();
        }

        public static final Creator<FACE_MODEL_LIB_DATA> CREATOR = new Creator<FACE_MODEL_LIB_DATA>() {
            @Override
            public FACE_MODEL_LIB_DATA createFromParcel(Parcel in) {
                return new FACE_MODEL_LIB_DATA(in);
            }

            @Override
            public FACE_MODEL_LIB_DATA[] newArray(int size) {
                return new FACE_MODEL_LIB_DATA[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Flattens to: 4-byte count, nFaceNum 4-byte ids, nFaceNum 4-byte lengths, then the whole
         * model area. For 2 faces: 8 + 8 + 4 + 2048 = 2068 bytes; readData expects exactly this
         * layout.
         */
        public byte[] getData() {
            int size = (nFaceNum * 4) + (nFaceNum * 4) + 4 + (nFaceNum * 1024);
            byte[] data = new byte[size];
            BytesUtils.intToSendBuffer(data, nFaceNum, 0, 4);
            // 跳过开头4字节的人脸个数
            int index = 4;
            for(int i=0;i<nFaceNum;i++){
                BytesUtils.intToSendBuffer(data, nFaceId[i], index, 4);
                index += 4;
            }

            // The length block follows all ids rather than being interleaved with them; readData
            // depends on this ordering.
            for(int i=0;i<nFaceNum;i++){
                BytesUtils.intToSendBuffer(data,nFaceModelInputDataLen[i],index,4);
                index += 4;
            }
            // Copies the full area including unused slot tails, so every model keeps its fixed
            // i*1024 offset in the buffer.
            System.arraycopy(byFaceModelInputData,0,data,index,byFaceModelInputData.length);

            return data;
        }

        /**
         * Inverse of getData: the count is read first so the new object's arrays can be sized,
         * then ids, lengths, and exactly nFaceNum*1024 model bytes; data must be at least as long
         * as getData output for that count or arraycopy throws.
         */
        public static FACE_MODEL_LIB_DATA readData(byte[] data) {
            int index = 0;
            int nFaceNum = BytesUtils.recvBufToInt(data,index,4);
            FACE_MODEL_LIB_DATA lib_data = new FACE_MODEL_LIB_DATA(nFaceNum);
            index += 4;
            for(int i=0;i<nFaceNum;i++){
                lib_data.nFaceId[i] = BytesUtils.recvBufToInt(data,index,4);
                index += 4;
            }
            for(int i=0;i<nFaceNum;i++){
                lib_data.nFaceModelInputDataLen[i] = BytesUtils.recvBufToInt(data,index,4);
                index += 4;
            }

            System.arraycopy(data,index,lib_data.byFaceModelInputData,0,lib_data.byFaceModelInputData.length);
            return lib_data;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(nFaceNum);
            parcel.writeIntArray(nFaceId);
            parcel.writeIntArray(nFaceModelInputDataLen);
            parcel.writeByteArray(byFaceModelInputData);
        }
    }/**<人脸模型库，用于下载底库接口必须三个字段*/
    /**
     * Thresholds and selection settings handed to the library through frFaceConfig.
     */
    public static class FACE_COMPARE_CONFIG implements Parcelable {
        public int  nEyeDistance;/**<选取多大的人脸;人脸的瞳距（最小60）*/
        public int  nDecType; /**<比对模型*/
        public int  nFaceSelectType; /**<人脸选择类型 默认为0*/
        public float fLiveThreshold; /**<活体检测阈值*/
        public float fQuality;/**<人脸质量阈值*/
        public float fSimilarity;/**<相似度阈值*/
        public float fWidth; /**<待识别图像的宽度*/
        public float fHeight;/**<待识别图像的高度*/
        public float fX; /**<画面中心的X轴坐标*/
        public float fY; /**<画面中心的Y轴坐标*/

        public FACE_COMPARE_CONFIG(){

        }

        /**
         * Reads the same six fields writeToParcel writes and in the same order (three floats, then
         * three ints); changing one side requires changing the other.
         */
        protected FACE_COMPARE_CONFIG(Parcel in) {
            fLiveThreshold = in.readFloat();
            fQuality = in.readFloat();
            fSimilarity = in.readFloat();
            nEyeDistance = in.readInt();
            nDecType = in.readInt();
            nFaceSelectType = in.readInt();
        }

        public static final Creator<FACE_COMPARE_CONFIG> CREATOR = new Creator<FACE_COMPARE_CONFIG>() {
            @Override
            public FACE_COMPARE_CONFIG createFromParcel(Parcel in) {
                return new FACE_COMPARE_CONFIG(in);
            }

            @Override
            public FACE_COMPARE_CONFIG[] newArray(int size) {
                return new FACE_COMPARE_CONFIG[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeFloat(fLiveThreshold);
            parcel.writeFloat(fQuality);
            parcel.writeFloat(fSimilarity);
            parcel.writeInt(nEyeDistance);
            parcel.writeInt(nDecType);
            parcel.writeInt(nFaceSelectType);
        }
    }/**<人脸识别配置结构体*/
    /**
     * Filled in place by the native compare calls; only the first nFaceNum entries of the two
     * 30-element arrays are valid.
     */
    public static class FACE_COMPARE_RESULT implements Parcelable {
        public int nFaceNum;
        public int nFaceId[];
        public float nFaceSim[] ;
        public FACE_COMPARE_RESULT(){
            nFaceNum = 0;
            // nFaceNum gives how many entries are filled.
            nFaceId = new int[MAX_TARGET_FACE_NUM];
            nFaceSim = new float[MAX_TARGET_FACE_NUM];
        }

        protected FACE_COMPARE_RESULT(Parcel in) {
            nFaceNum = in.readInt();
            nFaceId = in.createIntArray();
            nFaceSim = in.createFloatArray();
        }

        public static final Creator<FACE_COMPARE_RESULT> CREATOR = new Creator<FACE_COMPARE_RESULT>() {
            @Override
            public FACE_COMPARE_RESULT createFromParcel(Parcel in) {
                return new FACE_COMPARE_RESULT(in);
            }

            @Override
            public FACE_COMPARE_RESULT[] newArray(int size) {
                return new FACE_COMPARE_RESULT[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(nFaceNum);
            parcel.writeIntArray(nFaceId);
            parcel.writeFloatArray(nFaceSim);
        }
        /**
         * Logs one line per filled entry, repeating the count on each; nothing is logged when
         * nFaceNum is 0.
         */
        public void print(String tag){
            String resultStr = "";
            for(int i=0;i<nFaceNum;i++){
                resultStr = "[";
                resultStr += "nFaceNum = "+ nFaceNum+",";
                resultStr += "nFaceId = "+ nFaceId[i]+",";
                resultStr += "nFaceSim = "+ nFaceSim[i]+",";
                Log.i(tag,"FACE_COMPARE_RESULT "+i+" = "+resultStr);
            }

        }
    }/**<用于人脸对比比对结构体*/
    /***旋转角度
     *
     **/
    public static class ROTATION_ANGLE{
        /**
         * Degree values passed as the rotate argument; the task loop always passes ROTATION0.
         */
        public static final int ROTATION0 = 0;
        public static final int ROTATION90 = 90;
        public static final int ROTATION180 = 180;
        public static final int ROTATION270 = 270;

    }
    public static class COMPARE_MODEL{
        public static final int COMPARE_MODEL_0 = 0;/**<比对模型暂时使用0*/
        public static final int COMPARE_MODEL_1 = 1;
        public static final int COMPARE_MODEL_2 = 2;

    }
    /**
     * Pixel-format codes passed as the type argument; the task loop and readCert always use
     * YUV_NV21.
     */
    public static class YUV_TYPE{
        public static final int YUV_I420 = 0;
        public static final int YUV_YV12  = 1;
        public static final int YUV_NV12 = 2;
        public static final int YUV_NV21 = 3;
        public static final int YUV_RGB24 = 4;

    }
    /**
     * Values for FACE_COMPARE_CONFIG.nFaceSelectType; the last entry is the count of selection
     * modes, not a mode.
     */
    public static class FACE_SELECT_TYPE{
        public static final int VCA_PROC_FR_SELECT_MOST_CENTER = 0; /**<离屏幕中心最近*/
        public static final int VCA_PROC_FR_SELECT_BIGGEST          =1; /**<选人脸面积最大的*/
        public static final int VCA_PROC_FR_SELECT_HIGHEST_CONF = 2; /**<置信度*/
        public static final int VCA_PROC_FR_NO_SELECT               =3; /**<不选*/
        public static final int VCA_PROC_FR_SELECT_TYPE_NUMBER =4; /**<选人支持最大数*/
    }
    /**调用algorithm库的接口返回 END*/


    /**静态变量*/
    private static final String TAG = "Recognition";
    /**
     * Must equal the length of proStatus; getHandleID and destoryErrHandle both loop up to it.
     */
    private static final int MAX_HANDLE = 4;
    private TaskThread taskThread;
    private CallbackDataListener callbackDataListener;
    /**
     * False until the first recognition iteration downloads the face library; afterwards the
     * download repeats only when FaceDBHelper reports a change.
     */
    private boolean isFaceLibDone = false;

    /**
     * Written by startTask and read on every TaskThread iteration, so changing it switches the
     * running loop's behaviour on its next pass.
     */
    private int taskType = 0;

    private static Recognition mRecognition;

    private static final Object destroyLock = new Object();
    /**
     * Loads the three native libraries the JNI methods below depend on; being private, the only
     * way to get an instance is getInstace.
     */
    private Recognition(){



        System.loadLibrary("dfr_android_new");
        System.loadLibrary("FaceEngine");
        System.loadLibrary("AFRInterface");

    }

    /**
     * Synchronized so concurrent first calls create a single instance and load the libraries only
     * once.
     */
    public static synchronized Recognition getInstace(){
        if(mRecognition == null){
            DLog.i(TAG, "getInstace new instances.");
            mRecognition = new Recognition();
        }
        return mRecognition;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /*
     **@func:创建算法库的句柄
     **@param:handleindex:0,1,2,3
     **       workpath：算法库文件的路径
     **       modltar：未使用，固定以2（静态模型）创建
     * */
    public int createHandle(int handleindex,String workpath,int modltar){
        // modltar is ignored and 2 is always passed. The slot becomes 1 on success and 0 on any
        // failure, so getHandleID can hand a failed slot out again.
        int ret = CreateHandle(handleindex,  workpath,2);
        if(ret != RECOGNITION_SUCC){
            proStatus[handleindex] = 0;
        }else {
            proStatus[handleindex] = 1;
        }
        return ret;
    }

    /*
     **@func:销毁算法库的句柄
     * */
    public int destroyHandle(int handleindex){
        int ret;
        // DestroyHandle calls are serialised on destroyLock, so the worker thread in
        // destoryErrHandle and a direct caller cannot destroy at the same moment.
        synchronized (destroyLock){
            ret = DestroyHandle(handleindex);
        }
        // A slot is freed when the destroy succeeded or the handle was already null (101); any
        // other error leaves proStatus unchanged.
        if(ret == RECOGNITION_SUCC || ret == ARF_E_HANDLE_NULL){
            proStatus[handleindex] = 0;
        }
        return ret;
    }

    /**
     * @Description
     * 由输入图像得到相应的人脸特征点
     *
     * @return
     * RECOGNITION_SUCC	调用成功
     *
     **/
    public int frRectLandMarkDetect (int hd,int type,byte[]imageData,int len,int width,int height,int rotate,FACE_RECT_KEYLANDMARK_DATA dat){
        // Busy guard used by every handle-based wrapper: a status above 1 means another call is
        // running on this handle, so 301 is returned without touching the native side.
        if(proStatus[hd] > 1){
            Log.i(TAG, "frRectLandMarkDetect: proStatus = "+proStatus[hd]);
            return  ANDROID_HANDLE_PROCESSING;
        }
        // Marking the slot 2 before the native call and 1 after it lets destoryErrHandle wait for
        // an in-flight call to finish before destroying the handle.
        proStatus[hd] = 2;
        int ret = FrRectLandMarkDetect(hd, type,imageData,len,width,height,rotate,dat);
        Log.i(TAG,"FrRectLandMarkDetect finish");
        proStatus[hd] = 1;
        return ret;
    }

    /**
     * @Description
     *
     * 由输入图像得到模型
     *
     * @return
     * RECOGNITION_SUCC	调用成功
     * ERROR			调用失败
     **/
    public int frBuildModel (int hd, int type, byte[] picData, int size ,int width, int height, int rotate,FACE_MODEL_DATA model_data){
        if(proStatus[hd] > 1){
            Log.i(TAG, "frPureBuildModel: proStatus = "+proStatus[hd]);
            return  ANDROID_HANDLE_PROCESSING;
        }
        proStatus[hd] = 2;
        // Fills model_data in place with the model built from the picture; ret is the raw native
        // code.
        int ret = FrBuildModel(hd,type,picData,size,width,height,rotate,model_data);
        proStatus[hd] = 1;
        return ret;
    }


    /**
     * @Description
     * 纯建模型
     **/
    public int frBuildModel2 (int hd, int mode, FACE_MODEL_DATA face_model_data){
        if(proStatus[hd] > 1){
            Log.i(TAG, "frPureBuildModel: proStatus = "+proStatus[hd]);
            return  ANDROID_HANDLE_PROCESSING;
        }
        proStatus[hd] = 2;
        // Builds into face_model_data without an input image, under the same busy guard as the
        // image-based call.
        int ret = FrBuildModel2(hd,mode,face_model_data);
        proStatus[hd] = 1;
        return ret;
    }
    /**
     * @Description
     * 人脸比对库下载
     *
     * @return int
     * #RECOGNITION_SUCC			下发模式值成功
     **/
    public int frFaceModelLibDownload(FACE_MODEL_LIB_DATA face_model_lib_data ){
        // Takes no handle and has no busy guard; the library download and the config call below go
        // straight to the native side.
        return FrFaceModelLibDownload(face_model_lib_data);
    }
    public int frFaceConfig(FACE_COMPARE_CONFIG face_compare_config){
        return FrFaceConfig(face_compare_config);
    }
    /**
     * @Description
     *比对接口
     *
     * @return int
     * 封装调用人脸底库图片的比对接口
     **/
    public int frFaceCompare (int hd, int type, byte[] picData, int size ,int width, int height, int rotate,FACE_COMPARE_RESULT face_compare_result){
        if(proStatus[hd] >  1){
            Log.i(TAG, "frPureBuildModel: proStatus = "+proStatus[hd]);
            return  ANDROID_HANDLE_PROCESSING;
        }
        proStatus[hd] = 2;
        // Compares the face in the picture against the downloaded library, filling
        // face_compare_result in place.
        int ret = FrFaceCompare(hd, type,picData,size,width, height, rotate, face_compare_result);
        proStatus[hd] = 1;
        return ret;
    }
    public int frFaceCompare2 (int hd,FACE_COMPARE_RESULT face_compare_result){
        if(proStatus[hd] >  1){
            Log.i(TAG, "frPureBuildModel: proStatus = "+proStatus[hd]);
            return  ANDROID_HANDLE_PROCESSING;
        }
        proStatus[hd] = 2;
        // Comparison without an input image, under the same busy guard.
        int ret = FrFaceCompare2(hd,face_compare_result);
        proStatus[hd] = 1;
        return ret;

    }


    /**
     * @Description
     * 用于身份证照片建模
     *
     * @return int
     * 生成比对模型
     *
     **/
    public int frCertBuildModel (int hd, int type, byte[] picData, int size ,int width, int height){
        if(proStatus[hd] > 1){
            Log.i(TAG, "frCertBuildModel: proStatus = "+proStatus[hd]);
            return  ANDROID_HANDLE_PROCESSING;
        }
        proStatus[hd] = 2;
        // Builds the certificate model on handle hd; there is no output object, only the return
        // code.
        int ret = FrCertBuildModel(hd, type,picData,size,width, height);
        proStatus[hd] = 1;
        return ret;
    }
    /**
     * @Description
     * 用于活体检测，对外界使功能检测
     *
     * @return int
     * 只有当活体检测有效时才能比对成功
     *
     **/
    public int frCertCompare (int hd, int type, byte[] picData, int size ,int width, int height, int rotate,FACE_COMPARE_RESULT face_compare_result){
        if(proStatus[hd] > 1){
            Log.i(TAG, "frCertBuildModel: proStatus = "+proStatus[hd]);
            return  ANDROID_HANDLE_PROCESSING;
        }
        proStatus[hd] = 2;
        // Compares the frame against the certificate model, filling face_compare_result in place.
        int ret = FrCertCompare(hd,type,picData,size,width,height,rotate,face_compare_result);
        proStatus[hd] = 1;
        return ret;
    }

    /**
     * @func:	得到线程句柄id，没有空闲句柄时返回1283
     */
    public synchronized int  getHandleID(){
        // Synchronized, and marks the slot 1 before returning, so two callers never get the same
        // index. Example: statuses {1,0,2,0} return 1. It does not create the native handle; the
        // caller still calls createHandle with this index.
        for (int i = 0;i<MAX_HANDLE;i++){
            if(proStatus[i] == 0){
                proStatus[i] = 1;
                return i;
            }
        }
        // 1283 is outside 0..3, so callers must check the value before using it as a handle index.
        return 1283;
    }

    public int getHandleIDState(int hIndex){
        // No bounds check: hIndex must be 0..3.
        return proStatus[hIndex];
    }

    public int destoryErrHandle(){
        DLog.i(TAG,"destoryErrHandle");

        // Statuses are snapshotted on the calling thread, so slots claimed after this call are not
        // destroyed by the worker.
        final int[] status = new int[MAX_HANDLE];

        for (int i=0;i<MAX_HANDLE;i++){
            status[i] = proStatus[i];
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Idle slots (1) are destroyed at once; busy slots (2) are polled every 100 ms
                // until their call returns and are then destroyed; free slots (0) are skipped. The
                // method returns 0 before any of this finishes.
                for (int i=0;i<MAX_HANDLE;i++){
                    if(status[i] == 1){
                        destroyHandle(i);
                    }else if(status[i] == 2){
                        while (proStatus[i] == 2){
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        destroyHandle(i);
                    }
                }
            }
        }).start();
        return 0;
    }


    public void setCompareResultListner(FaceCompareResultListener faceCompareResultListener){
        this.faceCompareResultListener = faceCompareResultListener;
    }

    public void setCallbackDataListener(CallbackDataListener callbackDataListener){
        this.callbackDataListener = callbackDataListener;
    }

    /**
     * @func:	输出人脸比对成功与否
     */
    private void faceCompareCall(final int mode,final int rectId,final int status,final int faceId,
                                 final float sim, final FACE_RECT_KEYLANDMARK_DATA face_rect_keylandmark_data) {

        DLog.i(TAG, "faceCompareCall:" +
                    "mode = "+mode+" rectId = "+rectId
                    +",status = "+status +",faceId = "+faceId+",sim = "+sim);
        // callbackDataListener takes precedence over faceCompareResultListener; each delivery runs
        // on a new thread so the task loop is not held up by the database lookup or the consumer.
        if (callbackDataListener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SoloData soloData = new SoloData();
                    // The face database is queried only for mode 0 with status 0; when faceId has
                    // no record a placeholder id string is sent instead.
                    if(mode == 0 && status == 0){
                        FaceInfo info = FaceDBHelper.get().queryData(faceId);
                        if(info != null){
                            soloData.setFaceId(info.getFaceUuid());
                            soloData.setThirdUuid(info.getThirdUuid());
                        }else {
                            soloData.setFaceId("unknow id.");
                        }

                    }
                    soloData.setMode(mode);
                    // A positive faceSeq from the last frame overrides rectId: faceSeq 7 with
                    // rectId 0 sends 7.
                    if (faceSeq > 0) {
                        soloData.setRectId(faceSeq);
                    } else {
                        soloData.setRectId(rectId);
                    }
                    soloData.setSim(sim);
                    // The status is converted to the outward code, for example 114 becomes 1240.
                    soloData.setStatus(transformErro(status));
                    if (face_rect_keylandmark_data != null)
                        soloData.setList(face_rect_keylandmark_data.getRectDataList());
                    CallbackDataBean callbackDataBean = new CallbackDataBean();
                    // type 1 with cmd equal to mode; the payload is the SoloData as JSON.
                    // Detection in the task loop uses mode 3.
                    callbackDataBean.setType(1);
                    callbackDataBean.setCmd(mode);
                    callbackDataBean.setData(new Gson().toJson(soloData));
                    callbackDataListener.callback(callbackDataBean);
                }
            }).start();
        } else if (faceCompareResultListener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    faceCompareResultListener.onResult(mode,rectId, status, faceId, sim,face_rect_keylandmark_data);
                }
            }).start();
        }else{
            DLog.i(TAG, "faceCompareCall:faceCompareResultListener is null.");
        }
    }

    public boolean isTaskRunning(){
        // taskThread is only assigned in startTask and never set back to null, so this stays true
        // once a task has started.
        if (taskThread != null) {
            return true;
        }else
        {
            return false;
        }

    }

    /**
     * Always updates taskType, so a second call switches the running loop to the new task; only
     * the first call creates and starts the thread. Always returns RECOGNITION_SUCC.
     */
    public synchronized int startTask(TaskParam taskParam){
        DLog.i(TAG,"startTask: taskParam = "+taskParam);
        taskType = taskParam.getTaskCmd();
        if(taskThread == null) {
            taskThread = new TaskThread();
            taskThread.setName("FTT-"+System.currentTimeMillis());
            taskThread.start();
            DLog.i(TAG,"startTask:start task = "+taskType+",taskThread name = "+taskThread.getName());
        }
        return RECOGNITION_SUCC;
    }

    public void setFrameData(FrameData frameData){
        // Replaces any frame the loop has not consumed yet; frameData must not be null because
        // getFaceSeq is called on it.
        this.frameData = frameData;
        faceSeq = frameData.getFaceSeq();
    }



    /**JNI*/
    private native int CreateHandle(int  handleId,String workpath, int modeltar);/**< 创建算法库句柄 */
    private native int DestroyHandle(int  handleId);/* 销毁算法库句柄 */
    /**
     * Native functions fill the passed output objects in place and return one of the raw codes
     * listed at the top of the class.
     */
    private native int FrRectLandMarkDetect (int handleId, int type, byte[] picData, int size ,int width, int height, int rotate, FACE_RECT_KEYLANDMARK_DATA face_rect_keylandmark_data);
    private native int FrBuildModel (int handleId, int type, byte[] picData, int size ,int width, int height, int rotate,FACE_MODEL_DATA face_model_data);
    private native int FrBuildModel2 (int handleId, int type,FACE_MODEL_DATA face_model_data);
    private native int FrFaceModelLibDownload(FACE_MODEL_LIB_DATA face_model_lib_data);
    private native int FrFaceConfig(FACE_COMPARE_CONFIG face_compare_config);
    private native int FrFaceCompare (int handleId, int type, byte[] picData, int size ,int width, int height, int rotate,FACE_COMPARE_RESULT face_compare_result);
    private native int FrFaceCompare2 (int handleId,FACE_COMPARE_RESULT face_compare_result);
    private native int FrCertBuildModel (int handleId, int type, byte[] picData, int size ,int width, int height);
    private native int FrCertCompare(int handleId,int type,byte[] picData,int size,int width,int height,int rotate,FACE_COMPARE_RESULT face_compare_result);

    // 将算法库返回值转换为对外错误码，未知值原样返回
    private int transformErro(int erro){
        // Worked cases: 0 stays 0, 127 becomes 1293, 301 becomes 1274; a value with no case, such
        // as 999, is returned as 999.
        switch (erro){
            case RECOGNITION_SUCC:/**<调用成功*/
                erro = 0;
                break;
            case ARF_E_HANDLE_NULL:/**<Handle入参为空*/
                erro = 1275;
                break;
            case ARF_E_HANDLE_RANGE:/**<Handle不在范围内*/
                erro = 1276;
                break;
            case ARF_E_HANDLE_NOTNULL:  /**<Handle不为空*/
                erro = 1277;
                break;
            case ARF_E_PARAM_MODE_TARGET: /**<MODE不在枚举类型范围内*/
                erro = 1278;
                break;
            case ARF_E_PARAM_LIB_LEN: /**<对比底库个数错误*/
                erro = 1279;
                break;
            case ARF_E_PARAM_COMPARE_LIBLEN:  /**<mulit模式对比人脸底库内存大小错误*/
                erro = 1281;
                break;
            case ARF_E_PARAM_MODE_INDEX: /**mulit模式对比人脸、底库索引越界*/
                erro = 1282;
                break;
            case ARF_E_COMPARE_QUALITY: /**<对比人脸质量不好*/
                erro = 1240;
                break;
            case ARF_E_COMPARE_EYE_DISTANCE: /**<对比人脸的瞳距过小*/
                erro = 1241;
                break;
            case ARF_E_COMPARE_EYE_ANGEL_HOR: /**<对比人脸水平旋转角过大*/
                erro = 1242;
                break;
            case ARF_E_COMPARE_EYE_ANGEL_VER: /**<对比人脸垂直旋转角过大*/
                erro = 1298;
                break;
            case ARF_E_COMPARE_UNKNOW_FACE: /**<未知人脸*/
                erro = 1243;
                break;
            case 119: /** 输入图片数据为空 */
                erro = 1285;
                break;
            case 120:/** 图像尺寸有问题 */
                erro = 1286;
                break;
            case 121: /**调用了DEEP_FR_BuildPureModel函数*/
                erro = 1287;
                break;
            case 122: /**<抠图库返回值错误*/
                erro = 1288;
                break;
            case 123:
                erro = 1289;
                break;
            case 124: /**<比对库返回值错误*/
                erro = 1290;
                break;
            case 125: /**<比对库返回值错误>*/
                erro = 1291;
                break;
            case 126: /**<0~4之间代表成功，-1人脸质量不好，-2翻转角度较大，-3瞳距较小，-4人脸置信度较低*/
                erro = 1292;
                break;
            case 127: /**<假体*/
                erro = 1293;
                break;
            case 128: /** 深度人脸识别引擎内部错误*/
                erro = 1294;
                break;
            case 129: /** 无效的模式输入*/
                erro = 1295;
                break;
            case 130: /** 用户取消某项操作导致调用失败*/
                erro = 1296;
                break;
            case 131: /** 底图库值错误*/
                erro = 1297;
                break;
            case 132: /** 外部传进的算法库错误*/
                erro = 1299;
                break;
            case 201: /**算法库初始化失败，没有算法库或者算法库中没有所需函数*/
                erro = 1269;
                break;
            case 202: /**底库信息不足，无法建立抠图库*/
                erro = 1270;
                break;
            case 203: /**没有内存池*/
                erro = 1271;
                break;
            case 204: /**所需数据文件丢失*/
                erro = 1272;
                break;
            case 205: /**引擎错误*/
                erro = 1273;
                break;
            case ANDROID_HANDLE_PROCESSING: /**<handle 正在执行*/
                erro = 1274;
                break;
            default:
                break;
        }
        return erro;
    }

    class TaskThread extends Thread{
        @Override
        public void run() {
            super.run();
            // Creates native handle 1 through the JNI method directly rather than createHandle, so
            // proStatus[1] is not updated; every task below also calls the natives on handle 1
            // directly, outside the busy guard.
            int ret =CreateHandle(1,"/data/ARM_model_mobile_dfr_v2.0_build20191104.bin",2);
            Log.i(TAG,"TaskThread run: CreateHandle 1 ret = "+ret);
            int idleLoops = 0;
            // Runs for the lifetime of the thread, doing at most one task per frame per iteration.
            while (true){
                // 0: 无任务
                if(taskType == SmartConsts.TASK_PARAM_STOP){
                    if(certFaceThread != null) {
                        certFaceThread.setRead(false);
                        certFaceThread = null;
                    }
                    frameData = null;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    idleLoops++;
                    continue;
                }
                // 5: 仅读身份证，不需要图像帧
                if(taskType != SmartConsts.TASK_PARAM_CERTREAD) {
                    if (frameData == null) {
                        // With a listener, a frame is requested by sending cmd 8, then the loop
                        // waits in 20 ms steps; the break comes after the eleventh sleep, about
                        // 220 ms, before starting over. Without a listener it just sleeps 500 ms.
                        if (callbackDataListener != null) {
                            CallbackDataBean dataBean = new CallbackDataBean();
                            dataBean.setType(1);
                            dataBean.setCmd(8);
                            callbackDataListener.callback(dataBean);
                            int count = 0;
                            while (frameData == null) {
                                try {
                                    Thread.sleep(20);
                                    count += 1;
                                    if (count > 10) {
                                        break;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            continue;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.i(TAG, "TaskThread run:callbackDataListener is null.");
                        continue;
                    }
                    // A frame with no YUV data or only one byte is dropped and the loop starts
                    // over.
                    if (frameData.getYuvData() == null || (frameData.getYuvData().length <= 1)) {
                        frameData = null;
                        continue;
                    }
                }
                Log.i(TAG,"run: start face task.");
                switch (taskType){

                    // Detection and capture are handled identically: landmark detection, then a
                    // mode 3 callback whose status is always 0 regardless of ret, carrying the
                    // detected rectangles.
                    case SmartConsts.TASK_PARAM_DETECT:
                    case SmartConsts.TASK_PARAM_CAPTURE: {
                        FACE_RECT_KEYLANDMARK_DATA face_rect_keylandmark_data = new FACE_RECT_KEYLANDMARK_DATA();
                        ret = FrRectLandMarkDetect(1, YUV_TYPE.YUV_NV21, frameData.getYuvData(),
                                frameData.getYuvData().length,
                                frameData.getDataWidth(),
                                frameData.getDataHeight(),
                                ROTATION_ANGLE.ROTATION0,
                                face_rect_keylandmark_data);
                        faceCompareCall(3, 0, 0, 0, 0, face_rect_keylandmark_data);
                        Log.i(TAG, "run: FrRectLandMarkDetect ret = " + ret);
                        break;
                    }
                    case SmartConsts.TASK_PARAM_RECOG: {

                        // The library is downloaded on the first recognition pass or when the
                        // database flags a change; the flag is cleared before reading the data, so
                        // a change made during the download raises it again for the next pass.
                        if (!isFaceLibDone
                                || FaceDBHelper.get().isFaceLibChange()
                                ) {
                            FaceDBHelper.get().setFaceLibChange(false);
                            FACE_MODEL_LIB_DATA model_lib_data = FaceDBHelper.get().getAndroidFaceLibData();
                            ret = FrFaceModelLibDownload(model_lib_data);
                            DLog.i(TAG, "FrFaceModelLibDownload ret = " + ret);
                            isFaceLibDone = true;
                        }
                        FACE_COMPARE_RESULT face_compare_result = new FACE_COMPARE_RESULT();
                        ret = FrFaceCompare(1, YUV_TYPE.YUV_NV21,
                                frameData.getYuvData(), frameData.getYuvData().length,
                                frameData.getDataWidth(),
                                frameData.getDataHeight(),
                                ROTATION_ANGLE.ROTATION0,
                                face_compare_result);
                        Log.i(TAG, "run: FrFaceCompare ret = " + ret);
                        break;
                    }
                    case SmartConsts.TASK_PARAM_CERTCOMPARE: {
                        // Starts the card reader thread once; it keeps reading the card and
                        // building the certificate model on handle 2 while this loop compares
                        // frames on handle 1.
                        if (certFaceThread == null) {
                            certFaceThread = new CertFaceThread();
                            certFaceThread.setRead(true);
                            certFaceThread.start();
                        }
                        FACE_COMPARE_RESULT face_compare_result = new FACE_COMPARE_RESULT();
                        ret = FrCertCompare(1, YUV_TYPE.YUV_NV21,
                                frameData.getYuvData(), frameData.getYuvData().length,
                                frameData.getDataWidth(),
                                frameData.getDataHeight(),
                                ROTATION_ANGLE.ROTATION0,
                                face_compare_result);
                        Log.i(TAG, "run: FrCertCompare ret = " + ret);
                        break;
                    }
                    // Reads the card without building a face model and reports with cmd 6.
                    case SmartConsts.TASK_PARAM_CERTREAD:
                        ret = readCert(false);
                        sendIDCardInfo(6,ret);
                        Log.i(TAG,"run: readCert ret = "+ret);
                        break;
                    default:
                        break;
                }
                // Cleared after every task so the next iteration waits for a new frame.
                frameData = null;

            }
        }
    }

    /**
     * While isRead is true, reads the card with face model building every 50 ms and reports each
     * result with cmd 2, failures included; the task loop sets isRead false on stop.
     */
    class CertFaceThread extends  Thread{
        private boolean isRead = false;
        public void setRead(boolean read){
            isRead = read;
        }

        @Override
        public void run() {
            super.run();
            while (isRead) {
                int ret = readCert(true);
                sendIDCardInfo(2,ret);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    CertFaceThread certFaceThread;

    /**
     * Return codes: 1250 when no reader device is found, 1253 when the read or the card's handling
     * throws, 1252 when there is no card, 1251 for other reader results. Reader results 0 and 1
     * both count as success.
     */
    private int readCert(boolean isCertWithFace){//读卡
        final int READ_IC_SUCC = 0;
        int devNum =0;
        // Buffer of 2304 bytes handed to the reader to receive the full card record.
        byte[] cardInfo = new byte[2304];

        devNum = IdCardDriver.getInstance(mContext).mxGetDevNum();
        // Returns 1250 before any read attempt when the reader reports no devices.
        if(devNum <= 0){
            return 1250;
        }
        int ret;

        try{

            ret = IdCardDriver.getInstance(mContext).mxReadCardFullInfo(cardInfo);

        }catch (Exception ex){
            ex.printStackTrace();
            DLog.e(TAG, "readCert: mxReadCardFullInfo failed.");
            return 1253;
        }
        int erro = 1251;
        // Reader results 0 and 1 both parse the card into mRecord; a read-only call returns 0
        // right after parsing.
        switch (ret){
            case 0://读卡成功
            case 1:
                erro = READ_IC_SUCC;
                try {
                    Record record = new Record();
                    mRecord =  IdCardAnalysis.analysisIdCardInfo(cardInfo,record);
                    if(!isCertWithFace){
                        return READ_IC_SUCC;
                    }

                    Bitmap bmp = record.getCardBitmap();
                    if(bmp != null){
                        YuvUtil.YuvBean yuvBean = YuvUtil.bitmapToNV21(bmp);
                        // The first face read creates the certificate handle in slot 2 through
                        // createHandle, so proStatus[2] tracks it; later reads reuse that slot.
                        if(certModelId < 0){
                            certModelId = 2;
                            createHandle(certModelId,"/data/ARM_model_mobile_dfr_v2.0_build20191104.bin",2);
                        }
                        Log.i(TAG, "readCert: yuvBean = "+yuvBean);
                        // The raw native build code becomes the result, so callers see unmapped
                        // values such as 114 rather than 1240.
                        erro = FrCertBuildModel(certModelId,YUV_TYPE.YUV_NV21,yuvBean.data,yuvBean.data.length,yuvBean.width,yuvBean.height);
                        DLog.i(TAG,"frCertBuildModel result = "+erro);

                    }else{
                        // A parsed card without a photo returns 1251.
                        return 1251;
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    Log.e(TAG, "something wrong happened");
                    erro = 1253;
                }
                return erro;
            // 0x80 means no card and gives 1252; -100 and any other reader value keep the default
            // 1251.
            case 0x80:
                DLog.e(TAG, "无卡");
                erro = 1252;
                break;
            case -100:
                DLog.e(TAG, "身份证id获取失败");
                break;
            default:
                DLog.e(TAG, "读卡器返回值为"+ret);
                break;

        }
        return erro;
    }

    private void sendIDCardInfo(int type, int err){
        // The bean carries cmd = type (2 or 6 in the shown callers); on failure it carries only
        // type and cmd, and callbackDataListener must be non-null.
        CallbackDataBean callbackDataBean = new CallbackDataBean();
        callbackDataBean.setType(1);
        callbackDataBean.setCmd(type);
        Record record = mRecord;
        if(err == RECOGNITION_SUCC){
            DLog.i(TAG,"sendIDCardInfo: record = "+record+",err = "+err);
            // The card photo, when present, is converted by PicUtils, wrapped in a PfdInfo with an
            // empty FaceInfo and attached to the bean as pfd data.
            if(record.getCardBitmap() != null){
                byte[] cardPicData = PicUtils.getBytesByBmp(record.getCardBitmap(),100);
                PfdInfo pfdInfo = new PfdInfo(0,2);
                pfdInfo.setCloudFaceInfo(new FaceInfo());
                pfdInfo.setPicData(cardPicData);
                byte[] pfd = pfdInfo.createPfdData();
                callbackDataBean.writeDataToPfd(pfd);
            }
            // The bitmap is dropped before serialising so the JSON holds only the text fields; it
            // is also gone from mRecord, so a later send of the same record has no picture.
            record.setCardBitmap(null);
            callbackDataBean.setData(new Gson().toJson(record));
        }
        callbackDataListener.callback(callbackDataBean);
    }

}
