/*
 * Queues face pictures for enrollment and turns each into a stored face model, either with the
 * on-device recognition engine (capability 1, Solo) or with an attached board (capability 2,
 * Hiboard). startBuildModel appends beans and import-task paths to synchronized lists and starts a
 * single BuildThread. That thread switches build mode on for the first queued bean and passes each
 * bean through ansyBuild, which dispatches to soloBuild or hiBuild and then insertData. It reports
 * results through the listener or MessageHandle. When the queue drains, it switches build mode
 * off, restarts the saved recognition task, prunes finished import paths from preferences and
 * posts a toast. On the board path, the model arrives asynchronously through setFaceFeature, which
 * hiBuild polls.
 */
package com.hikvision.smarteyes.db;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.hikvision.dmb.capability.InfoCapabilityApi;
import com.hikvision.dmb.system.InfoSystemApi;
import com.hikvision.smarteyes.R;
import com.hikvision.smarteyes.data.EventMessage;
import com.hikvision.smarteyes.data.EventType;
import com.hikvision.smarteyes.facelib.MessageHandle;
import com.hikvision.smarteyes.service.CallbackDataBean;
import com.hikvision.smarteyes.service.CallbackDataListener;
import com.hikvision.smarteyes.smartdev.android.Recognition;
import com.hikvision.smarteyes.smartdev.android.SoloData;
import com.hikvision.smarteyes.smartdev.data.SmartConsts;
import com.hikvision.smarteyes.smartdev.data.TaskParam;
import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.smartdev.hiboard.FaceFeature;
import com.hikvision.smarteyes.smartdev.hiboard.FacePicBean;
import com.hikvision.smarteyes.smartdev.hiboard.HiAlarmServer;
import com.hikvision.smarteyes.smartdev.hiboard.HiBoardMgr;
import com.hikvision.smarteyes.util.BytesUtils;
import com.hikvision.smarteyes.util.FileUtils;
import com.hikvision.smarteyes.util.HCNetUtils;
import com.hikvision.smarteyes.util.PicUtils;
import com.hikvision.smarteyes.util.SPUtils;
import com.hikvision.smarteyes.util.YuvUtil;
import com.hikvision.smarteyes.util.log.DLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 模  块：人脸库处理类
 * 类  名：FaceBuildMgr
 */
public class FaceBuildMgr {

    /**
     * Created eagerly when the class loads, so getInstance normally returns this object without
     * building another.
     */
    private static FaceBuildMgr instance = new FaceBuildMgr();
    /**
     * Grace period read once at construction; BuildThread uses it only on DS-D60 devices, waiting
     * switchDelay * 10 polls of 100 ms (about switchDelay seconds) on an empty queue before
     * leaving build mode.
     */
    private int switchDelay = -1;
    private List<String> faceTaskList;//人脸导入任务的路径
    private List<FaceBuildBean> faceBuildBeanList;
    private List<FaceBuildBean> faceBuildBeanResultList;
    /**
     * Volatile because setFaceFeature writes it from another thread while hiBuild polls it on the
     * build thread.
     */
    private volatile FaceFeature faceFeature;
    /**
     * -1 means no Solo handle exists; buildModeChange(true) creates handle 0 and
     * buildModeChange(false) destroys it and resets this to -1.
     */
    private int soloHandleId = -1;
    /**
     * Recognition task restarted by BuildThread after build mode is switched off, so normal
     * recognition resumes once the queue drains.
     */
    private TaskParam taskParam;
    private boolean isBuildModeling;
    private CallbackDataListener callbackDataListener;
    private FaceBuildMgr() {
        switchDelay = FileUtils.readDealySwitch();
        faceBuildBeanList = Collections.synchronizedList(new ArrayList<>());
        faceBuildBeanResultList = Collections.synchronizedList(new ArrayList<>());
        faceTaskList = Collections.synchronizedList(new ArrayList<>());
        isBuildModeling = false;
    }

    public static FaceBuildMgr getInstance() {
        if (instance == null) {
            instance = new FaceBuildMgr();
        }
        return instance;
    }

    public void setCallbackDataListener(CallbackDataListener callbackDataListener) {
        this.callbackDataListener = callbackDataListener;
    }

    /**
     * Upper bound on stored models; insertData refuses new rows with 1118 once FaceDBHelper's
     * model map reaches it.
     */
    private int maxLibLimit = 50000;

    public void setMaxLibLimit(int maxLibLimit) {
        this.maxLibLimit = maxLibLimit;
    }

    public boolean isBuildModeling() {
        return isBuildModeling;
    }
    public int getModelType() {
        // modelType stays 0 until getSupport has run, so the first call triggers capability
        // detection.
        if(modelType == 0){
            getSupport();
        }
        return modelType;
    }

    public List<FaceBuildBean> getFaceBuildBeanResultList() {
        return faceBuildBeanResultList;
    }

    private int modelType;
    /**
     * Cached result of getSupport; 0 means not detected yet.
     */
    private int capType = 0;//0.无人脸 1，Solo，2，Hiboard

    /**
     * 功能描述：获取人脸功能支持的设备类型
     *
     * @return 返回设备的类型，1为Solo设备，2为Hiboard设备
     */
    public int getSupport() {
        // After the first call capType is 1 or 2, so the capability APIs are queried only on that
        // first call.
        if (capType != 0) {
            return capType;
        }
        int type = 0;
        String hiCap = InfoCapabilityApi.isSupportHisiFace();
        // The literal string "null" is treated like a missing value; any other text goes to
        // Integer.parseInt, which throws on non-numeric input.
        if (hiCap != null && !hiCap.equals("null")) {
            int iHiCap = Integer.parseInt(hiCap);
            if (iHiCap > 0) {
                type = 2;
            }
        }
        // Checked after the board capability, so when both report a positive value the result is 1
        // (Solo).
        String soloCap = InfoCapabilityApi.isSupportAndroidFace();
        if (soloCap != null && !soloCap.equals("null")) {
            int iSoloCap = Integer.parseInt(soloCap);
            if (iSoloCap > 0) {
                type = 1;
            }
        }
        // With neither capability reported, the device is treated as Solo rather than unsupported.
        if (type == 0) {
            type = 1;
        }
        // The model type stored with every FaceInfo follows the capability: 10001 for Solo, 20000
        // otherwise.
        if(type == 1){
            modelType = 10001;
        }else{
            modelType = 20000;
        }
        return capType = type;
    }

    public void setTaskParam(TaskParam taskParam) {
        DLog.i(TAG, "setTaskParam: taskParam = " + taskParam);
        this.taskParam = taskParam;
    }

    /**
     * Switches the engine between build mode and normal mode and returns 0, or 1206 when
     * getSupport yields 0. Turning on sets the flag first, sends callback cmd 200, then prepares
     * the engine. Turning off destroys the Solo handle; on the board it only logs.
     */
    private int buildModeChange(boolean onOff) {
        if (onOff) {
            isBuildModeling = onOff;
        }
        int support = getSupport();
        if (support == 0) {
            DLog.e(TAG, "buildModeChange: cap is valid.");
            isBuildModeling = false;
            return 1206;
        }
        if (onOff) {
            if (callbackDataListener != null) {
                CallbackDataBean callbackDataBean = new CallbackDataBean();
                callbackDataBean.setType(support);
                callbackDataBean.setCmd(200);
                callbackDataListener.callback(callbackDataBean);
            }
            if (support == 1) {
                // The handle is created at most once per build session; the createHandle result is
                // only logged, and soloHandleId is set to 0 either way.
                if (soloHandleId < 0) {
                    soloHandleId = 0;
                    int createHandle = Recognition.getInstace().createHandle(soloHandleId,
                            "/data/ARM_model_mobile_dfr_v2.0_build20191104.bin", 4);
                    DLog.i(TAG, "buildModeChange: createHandle ret = " + createHandle);
                }
            } else {
                // Board path: the alarm server is started before the picture-build task is
                // requested. The request is retried every 100 ms for as long as the board answers
                // busy, with no upper bound on the wait.
                HiAlarmServer.getInstance().startServer();
                int hiBoardTask = HiBoardMgr.get().hiBoardTask(SmartConsts.FACE_TASK_PIC_BUILD);
                //先判断人脸导入任务是不是已经开启
                while (hiBoardTask == SmartConsts.SMART_OPERATE_BUSY) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    hiBoardTask = HiBoardMgr.get().hiBoardTask(SmartConsts.FACE_TASK_PIC_BUILD);
                }
                DLog.i(TAG, "buildModeChange: hiboard set FACE_TASK_PIC_BUILD ret = " + hiBoardTask);
            }
        } else {
            if (support == 1) {
                DLog.i(TAG, "buildModeChange: destroyHandle handleid = " + soloHandleId);
                int destroyHandle = Recognition.getInstace().destroyHandle(soloHandleId);
                soloHandleId = -1;
                DLog.i(TAG, "buildModeChange: destroyHandle ret = " + destroyHandle);
            } else {
                DLog.i(TAG, "buildModeChange: stop build hiboard .");
            }
        }
        isBuildModeling = onOff;
        return 0;
    }

    /**
     * Queues work and ensures a build thread exists; a null or empty list adds no beans, a null
     * path adds no task path, and the return value is always 1. Being synchronized on this
     * instance pairs with the thread's exit block so a bean queued during shutdown is not
     * stranded.
     */
    public synchronized int startBuildModel(List<FaceBuildBean> buildBeanList, String path) {
        if (buildBeanList != null && !buildBeanList.isEmpty()) {
            faceBuildBeanList.addAll(buildBeanList);
            DLog.i(TAG, "startBuildModel: enter,add size = " + buildBeanList.size() + ",faceBuildBeanList size = "
                    + faceBuildBeanList.size());
        }
        if (path != null) {
            faceTaskList.add(path);
            DLog.i(TAG, "startBuildModel: enter,facePath = " + path);
        }
        // Only one build thread runs; later calls just queue beans and paths for it. The thread
        // clears this field itself when it exits, under this lock and only with no bean queued.
        if (buildThread == null) {
            buildThread = new BuildThread();
            buildThread.setName("BT" + System.currentTimeMillis());
            buildThread.start();
            DLog.i(TAG, "startBuildModel: start build thread name = " + buildThread.getName());
        } else {
            DLog.i(TAG, "startBuildModel: buildThread  state = " + buildThread.getState().toString());
        }
        return 1;
    }

    /**
     * Single worker that drains faceBuildBeanList in FIFO order and handles the build-mode
     * transitions around it.
     */
    class BuildThread extends Thread {
        /**
         * Beans processed since the last drain; feeds the progress percentage and is reset when
         * the queue empties.
         */
        private int buildNum = 0;
        private int delayCount = 0;//稍延时判断的次数
        @Override
        public void run() {
            while (true) {
                if (faceBuildBeanList.isEmpty()) {
                    // Exit only when the queue is empty and build mode is already off. After a
                    // drain the next pass reaches this branch because buildModeChange(false) has
                    // cleared the flag.
                    if (!isBuildModeling) {//不建膜状态，退出线程
                        synchronized (FaceBuildMgr.this) {
                            // Re-checked under the lock startBuildModel uses. Either
                            // startBuildModel saw a live thread and this continue picks the bean
                            // up, or it sees null and starts a new thread.
                            if (!faceBuildBeanList.isEmpty()) {
                                continue;
                            }
                            buildThread = null;
                        }
                        DLog.i(TAG, "BuildThread run: stop thread.");
                        break;
                    }
                    // On DS-D60 devices, a short wait lets more beans arrive before leaving build
                    // mode; any new bean resets the counter and resumes building.
                    if (InfoSystemApi.getDeviceType().startsWith("DS-D60") && switchDelay > 0) {
                        try {
                            Thread.sleep(100);
                            if (!faceBuildBeanList.isEmpty()) {
                                delayCount = 0;
                                continue;
                            }
                            ++delayCount;
                            // Example: switchDelay = 3 allows 30 empty polls of 100 ms, about 3
                            // seconds, before the drain sequence below runs.
                            if (delayCount < switchDelay * 10) {
                                continue;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Drain sequence: reset counters, send callback cmd 203, leave build mode,
                    // restart the saved task, prune import paths, then toast.
                    buildNum = 0;
                    delayCount = 0;
                    DLog.i(TAG, "BuildThread run: stop build.");
                    if (callbackDataListener != null) {
                        CallbackDataBean callbackDataBean = new CallbackDataBean();
                        callbackDataBean.setType(FaceBuildMgr.this.getSupport());
                        callbackDataBean.setCmd(203);
                        callbackDataListener.callback(callbackDataBean);
                    }
                    buildModeChange(false);
                    if (taskParam != null) {
                        int oldTaskRet = 0;
                        if (FaceBuildMgr.getInstance().getSupport() == 1) {
                            oldTaskRet = Recognition.getInstace().startTask(taskParam);
                        } else if (FaceBuildMgr.getInstance().getSupport() == 2) {
                            oldTaskRet = HiBoardMgr.get().startTask(taskParam);
                        }
                        DLog.i(TAG, "buildModeChange: restart task = " + oldTaskRet);
                    }
                    // Removes the paths queued through startBuildModel from the JSON string list
                    // saved under "face_lib_task", rewriting the remainder or removing the key
                    // when none remain. If the preference is empty, the continue skips
                    // faceTaskList.clear(), so those paths stay queued for the next drain.
                    if (!faceTaskList.isEmpty()) {
                        String value = SPUtils.get().getString("face_lib_task");
                        if (value == null || value.isEmpty()) {
                            continue;
                        }
                        List<String> faceTask = JSON.parseArray(value).toJavaList(String.class);
                        for (int i = 0; i < faceTaskList.size(); ++i) {
                            String scanPath = faceTaskList.get(i);
                            if ((faceTask == null || !faceTask.contains(scanPath))) {
                                continue;
                            }
                            faceTask.remove(scanPath);
                            DLog.i(TAG, "BuildThread run: list remove path = " + scanPath);
                        }
                        if (!faceTask.isEmpty()) {
                            value = JSON.toJSONString(faceTask);
                            SPUtils.get().putValue("face_lib_task", value);
                        } else {
                            SPUtils.get().remove("face_lib_task");
                        }
                        faceTaskList.clear();
                    }
                    EventBus.getDefault().post(new EventMessage(EventType.EventType_Toast, R.string.toast_face_update_done));
                    // Loops back; with build mode now off and an empty queue, the next pass exits
                    // the thread.
                    continue;
                } else {
                    if (!isBuildModeling) {
                        // First bean after an idle period re-enters build mode, recreating the
                        // Solo handle or re-requesting the board task.
                        buildModeChange(true);
                    }
                }
                // Only this thread removes from the list, so the isEmpty check above guarantees an
                // element is present.
                FaceBuildBean faceBuildBean = faceBuildBeanList.remove(0);
                DLog.i(TAG, "BuildThread run: build model bean = " + faceBuildBean);
                int buildRet = ansyBuild(faceBuildBean);
                DLog.i(TAG, "BuildThread run: build model ret ->" + buildRet);
                ++buildNum;
                EventBus.getDefault().post(new EventMessage(EventType.EventType_Toast_Interval, R.string.toast_face_update_build));
                // Beans carrying a task id report success or failure to MessageHandle. The rest
                // are kept in the result list, and the listener gets a cmd 202 progress callback.
                if (faceBuildBean.getTaskId() != null) {
                    MessageHandle.releasePicResultProgress(faceBuildBean.getFaceUuid(),
                            faceBuildBean.getTaskId(), buildRet == 0, SmartConsts.getErrMsg(buildRet));
                } else {
                    addBuildResult(faceBuildBean, buildRet);
                    if (callbackDataListener != null) {
                        int support = FaceBuildMgr.this.getSupport();
                        CallbackDataBean callbackDataBean = new CallbackDataBean();
                        callbackDataBean.setType(support);
                        callbackDataBean.setCmd(202);
                        SoloData soloData = new SoloData();
                        int size = buildNum + faceBuildBeanList.size();
                        if (size > 0) {
                            // Percentage of the current run; e.g. 3 built and 7 still queued gives
                            // 3 * 100 / 10 = 30.
                            soloData.setStatus(buildNum * 100 / size);
                            callbackDataBean.setData(JSON.toJSONString(soloData));
                            callbackDataListener.callback(callbackDataBean);
                        }
                        DLog.i(TAG, "BuildThread run: callback pro callbackDataBean = " + callbackDataBean);
                    }
                }
            }
        }
    }
    private BuildThread buildThread;

    /**
     * Returns 0 on success or an error code, and stores the code on the bean except when loading
     * the optimized JPEG fails. A bean that already carries a non-zero code is returned as is
     * without building.
     */
    private int ansyBuild(FaceBuildBean faceBuildBean) {
        if (faceBuildBean.getErrCode() != 0) {
            return faceBuildBean.getErrCode();
        }
        if(faceBuildBean.getPicPath() == null || faceBuildBean.getPicPath().isEmpty()){
            faceBuildBean.setErrCode(1237);
            return 1237;
        }
        byte[] imgBuf = PicUtils.getOptimalJpg(faceBuildBean.getPicPath(), 0);
        if (imgBuf == null) {//打开图片失败
            return 1235;
        }
        // 保存优化的图片
        FileUtils.saveByteFile(faceBuildBean.getPicPath(),imgBuf);
        int ret;
        if (getSupport() == 1) {
            ret = soloBuild(faceBuildBean, imgBuf);
        } else if (getSupport() == 2) {
            ret = hiBuild(faceBuildBean, imgBuf);
        } else {
            ret = 1206;
        }
        faceBuildBean.setErrCode(ret);
        return ret;
    }

    /**
     * Decodes the JPEG, converts it to NV21 and asks the recognition engine for a model using
     * soloHandleId, which buildModeChange(true) must have created. Any engine failure is reported
     * as 1297; on success the model is stored with status 1.
     */
    private int soloBuild(FaceBuildBean faceBuildBean, byte[] imgBuf) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length);
        if (bitmap == null) {
            DLog.i(TAG, "soloBuild: bitmap == null");
            return 1237;
        }
        Recognition.FACE_MODEL_DATA faceModelData = new Recognition.FACE_MODEL_DATA();
        YuvUtil.YuvBean yuvBean = YuvUtil.bitmapToNV21(bitmap);
        int ret = Recognition.getInstace().frBuildModel(soloHandleId, Recognition.YUV_TYPE.YUV_NV21,
                yuvBean.data, yuvBean.data.length, yuvBean.width, yuvBean.height,
                Recognition.ROTATION_ANGLE.ROTATION0, faceModelData);
        Log.i(TAG, "soloBuild: frBuildModel ret = " + ret);

        if (ret == 0) {
            FaceInfo faceInfo = new FaceInfo();
            faceInfo.setPicPath(faceBuildBean.getPicPath());
            faceInfo.setFaceUuid(faceBuildBean.getFaceUuid());
            faceInfo.setThirdUuid(faceBuildBean.getThirdUuid());
            faceInfo.setModelType(modelType);
            faceInfo.setModelStatus(1);
            ret = insertData(faceInfo, faceModelData.byFaceModelData,
                    faceModelData.nFaceModelDataLen, faceBuildBean.getTaskId() == null ? false : true);
            DLog.i(TAG, "soloBuild: insertData ret = " + ret);
        } else {
            DLog.i(TAG, "soloBuild: frBuildModel failed.ret = " + ret);
            ret = 1297;
        }
        return ret;
    }

    private int hiBuild(FaceBuildBean faceBuildBean, byte[] imgBuf) {
        // Cleared before sending so a feature left from the previous bean cannot be taken as this
        // picture's result.
        faceFeature = null;
        int ret = sendPicData(faceBuildBean, imgBuf);
        if (ret != 0) {
            Log.i(TAG, "hiBuild: failed,ret = " + ret);
            return ret;
        }
        int loop = 0;
        // Polls every 20 ms for setFaceFeature; after 151 sleeps (about 3 seconds) it gives up
        // with 1239.
        while (faceFeature == null) {
            try {
                Thread.sleep(20);
                ++loop;
                if (loop > 150) {
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (loop > 150) {
            Log.i(TAG, "hiBuild: failed,timeout ");
            return 1239;
        }
        // Only a face status of 2 counts as a usable model; a missing header or any other status
        // yields 1248. Success stores the model with status 0.
        if (faceFeature.getFacePicHeader() == null || faceFeature.getFacePicHeader().getFaceStatus() != 2) {
            DLog.i(TAG, "hiBuild: build failed,status = " + (faceFeature.getFacePicHeader() == null
                    ? null : faceFeature.getFacePicHeader().getFaceStatus()));
            ret = 1248;
        } else {
            FaceInfo faceInfo = new FaceInfo();
            faceInfo.setPicPath(faceBuildBean.getPicPath());
            faceInfo.setFaceUuid(faceBuildBean.getFaceUuid());
            faceInfo.setThirdUuid(faceBuildBean.getThirdUuid());
            faceInfo.setModelType(modelType);
            faceInfo.setModelStatus(0);
            ret = insertData(faceInfo, faceFeature.getFaceModel(),
                    faceFeature.getFaceModel().length, faceBuildBean.getTaskId() == null ? false : true);
            DLog.i(TAG, "hiBuild: insertData ret = " + ret);
        }
        return ret;
    }

    /**
     * Sends the picture to the board as one buffer and returns 0 when HCNetUtils reports 1, else
     * 1247. It fails early with 1205 when the board login id is negative, or 1235 when the picture
     * options cannot be read.
     */
    private int sendPicData(FaceBuildBean faceBuildBean, byte[] imgBuf) {
        if(HiBoardMgr.get() != null && HiBoardMgr.get().getLoginId() < 0){
            DLog.i(TAG, "sendPicData: getLoginId valid.");
            return 1205;
        }
        if (imgBuf == null) {//数据异常
            DLog.i(TAG, "sendPicData: picData == null");
            return 1237;
        }
        int[] options = PicUtils.getPicOptions(imgBuf);
        if (options == null || options.length < 2) {
            //打开失败
            return 1235;
        }
        // The first two values from PicUtils.getPicOptions are passed with 1 into FacePicBean,
        // whose config buffer becomes the payload.
        FacePicBean facePicBean = new FacePicBean(1, options[0], options[1], imgBuf);
        // Layout: three 4-byte integers at offsets 0, 4 and 8 (12, 1 and the payload size, written
        // by htonlIntToSendBuffer), then the payload at offset 12. E.g. a 1000-byte payload gives
        // a 1012-byte buffer.
        byte[] sendBuf = new byte[facePicBean.getAllSize() + 8 + 4];
        BytesUtils.htonlIntToSendBuffer(sendBuf, 12, 0, 4);
        BytesUtils.htonlIntToSendBuffer(sendBuf, 1, 4, 4);
        BytesUtils.htonlIntToSendBuffer(sendBuf, facePicBean.getAllSize(), 8, 4);
        System.arraycopy(facePicBean.createCfgBuff(), 0, sendBuf, 12, facePicBean.getAllSize());
        int sendRet = HCNetUtils.setLargeData(DevCons.BOARD_IP, DevCons.BOARD_LOGIN_PORT, sendBuf);
        int ret = 1247;
        if (sendRet == 1) {
            Log.i(TAG, "startFacePicDownload: send succ.");
            ret = 0;
        } else if(sendRet == 2){
            Log.e(TAG, "startFacePicDownload: send ret error. ret = " + sendRet);
        }else {
            Log.e(TAG, "startFacePicDownload: send local error. ret = " + sendRet + ",errdesc = "
                    + DevCons.getErrDesc(sendRet));
        }
        return ret;
    }
    /**
     * 功能描述：插入人脸信息
     */
    private int insertData(FaceInfo faceInfo, byte[] faceModel, int modelLen, boolean isDelPicFile) {
        Log.i(TAG, "insertData:  cfi = " + faceInfo + ",model len = " + modelLen);
        int ret;
        if (FaceDBHelper.get().getModelMapSize() >= maxLibLimit) {
            ret = 1118;
            return ret;
        }
        boolean saveModelFile = FileUtils.saveModelFile(faceModel, "/data/FaceSdkDb/faceModel/", faceInfo.getFaceUuid());
        if (saveModelFile) {//保存特征值文件
            faceInfo.setModelPath("/data/FaceSdkDb/faceModel/" + faceInfo.getFaceUuid());
            Log.i(TAG, "insertData: model save succ.");
            boolean savePicFile;
            String enPicFile = "/data/FaceSdkDb/facePic/" + faceInfo.getFaceUuid();
            byte[] jpgData = PicUtils.getSavedJpg(faceInfo.getPicPath());
            savePicFile = FileUtils.saveEncPicFile(jpgData, enPicFile);
            if (isDelPicFile) {//删除照片
                FileUtils.deleteFile(faceInfo.getPicPath());
            }
            if (savePicFile) {
                // The row points at the encrypted copy instead of the source picture path.
                faceInfo.setPicPath(enPicFile);
                ret = FaceDBHelper.get().updateOrInsertData(faceInfo);
                Log.i(TAG, "insertData:  cfi = " + faceInfo + ",model len = " + modelLen);
            } else {//加密图片保存失败
                ret = 1021;
            }
        } else {//特征值文件存失败
            ret = 1020;
        }
        return ret;
    }


    /**
     * Entry point for the board's asynchronous result; hiBuild waits for this to become non-null.
     */
    public void setFaceFeature(FaceFeature faceFeature) {
        this.faceFeature = faceFeature;
    }

    private static final String TAG = "FaceBuildMgr";
    /**
     * Records the final code on the bean and keeps it for getFaceBuildBeanResultList; used only
     * for beans without a task id.
     */
    private void addBuildResult(FaceBuildBean faceBuildBean, int buildRet) {
        faceBuildBean.setErrCode(buildRet);
        faceBuildBeanResultList.add(faceBuildBean);
    }

    /**
     * Only detaches the listener; a running build thread keeps working and skips its callbacks.
     */
    public void destroy() {
        callbackDataListener = null;
    }

}
