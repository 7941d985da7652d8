/*
 * Accepts a face library request, downloads the list file it names, and turns that list either
 * into deletions or into a batch of picture downloads followed by model building. handleFaceLib
 * parses the request and fetches the list file into /sdcard/faceDown/<taskId>. It then blocks the
 * calling thread until the download callback reports a code or about three seconds of polling
 * pass. parseFaceLibFile reads the list, and when the download manager is busy it parks the list
 * path in faceTaskList. startCacheTask, triggered from each onAllComplete callback, later replays
 * one parked path at a time.
 */
package com.hikvision.smarteyes.facelib;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.melrovo.communicate.bean.IsapiBean;
import com.hikvision.smarteyes.R;
import com.hikvision.smarteyes.data.EventMessage;
import com.hikvision.smarteyes.data.EventType;
import com.hikvision.smarteyes.db.FaceBuildBean;
import com.hikvision.smarteyes.db.FaceBuildMgr;
import com.hikvision.smarteyes.db.FaceDBHelper;
import com.hikvision.smarteyes.download.DownloadInfo;
import com.hikvision.smarteyes.download.FacePicDownloadInfo;
import com.hikvision.smarteyes.download.IDownloadListener;
import com.hikvision.smarteyes.download.IsapiFaceLib;
import com.hikvision.smarteyes.download.http.HttpDownloadMgr;
import com.hikvision.smarteyes.util.SPUtils;
import com.hikvision.smarteyes.util.ThreadPoolUtil;
import com.hikvision.smarteyes.util.log.DLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceLibHandle {
    private final String TAG = "FaceLibHandle";
    /**
     * Picture batches are deferred only when the manager reports more than this many tasks, so six
     * or more tasks park the list, while exactly five still let it start.
     */
    private final static int MAX_DOWN_LIMIT = 5;
    /**
     * Holds list paths waiting for the download manager to drain. parseFaceLibFile appends to it
     * and startCacheTask consumes it head-first, possibly from different callback and pool
     * threads, hence the synchronized wrapper.
     */
    private List<String> faceTaskList = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Returns 0 on success or an error code. It gives 1022 when the request JSON or its FaceLib
     * object cannot be parsed, 1023 for a missing operateType, bad taskId or missing URL, and 1016
     * on timeout. Otherwise it returns the download error code or parseFaceLibFile's code.
     */
    int handleFaceLib(IsapiBean requestMessage) {
        JSONObject faceLibJson = null;
        try {
            JSONObject json = new JSONObject(requestMessage.getData());
            faceLibJson = json.getJSONObject("FaceLib");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException leaves faceLibJson null, so both a malformed body and a missing
        // "FaceLib" key end here with 1022.
        if (faceLibJson == null) {
            DLog.d(TAG, "JSON Parse failed :" + requestMessage.getData());
            return 1022;
        }
        IsapiFaceLib face = JSON.parseObject(faceLibJson.toString(), IsapiFaceLib.class);
        if (face == null) {
            DLog.d(TAG, "JSON Parse failed :" + requestMessage.getData());
            return 1022;
        }
        if (face.getOperateType() == null) {
            DLog.d(TAG, "json invalid operateType empty.err = 1023");
            return 1023;
        }
        // deleteAll needs no file, so it returns before any path or download work.
        if (face.getOperateType().equals("deleteAll")) {
            //删除所有人脸库信息
            FaceDBHelper.get().deleteAll();
            DLog.i(TAG, "parseFaceLibFile: delete all data.");
            return 0;
        }
        //下载人脸文件
        String filePath = "/sdcard/faceDown/" + face.getTaskId();
        File file = new File(filePath);
        // Rejects a taskId that resolves outside the download root; for example, "../x"
        // canonicalises to /sdcard/x and fails the prefix test.
        if (!isInsideDir(new File("/sdcard/faceDown"), file)) {
            DLog.d(TAG, "taskId invalid,err = 1023");
            return 1023;
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        //设置下载任务
        DownloadInfo downloadInfo = new DownloadInfo();
        //文件的一些基本信息
        downloadInfo.setTaskId(face.getTaskId());
        downloadInfo.setFilePath(filePath + File.separator + "face_lib.dat");
        // The list file is fetched as a one-item batch, index 0 of 1.
        downloadInfo.setIndex(0);
        downloadInfo.setTotal(1);
        //下载类型
        String url = null;
        // A missing FaceFile, srcType or OSSInfo, or a srcType other than "oss" or "cloudStorage",
        // leaves url null, which returns 1023 below.
        String downType = face.getFaceFile() == null ? null : face.getFaceFile().getSrcType();
        if ("oss".equals(downType) && face.getFaceFile().getOSSInfo() != null) {
            url = face.getFaceFile().getOSSInfo().getURL();
        } else if ("cloudStorage".equals(downType)) {
            url = face.getFaceFile().getCloudStorageURL();
        }
        if (url == null || url.isEmpty()) {
            DLog.d(TAG, "url is empty,err = 1023");
            return 1023;
        }
        downloadInfo.setUrl(url);
        List<DownloadInfo> downTasks = new ArrayList<>();
        downTasks.add(downloadInfo);
        final String operate = face.getOperateType();
        // Shared with the listener: slot 0 is a done flag the wait loop polls, and slot 1 carries
        // the code to return. An array is used because the anonymous class can only capture
        // effectively final locals.
        final int result[] = {0, 0};
        HttpDownloadMgr.getInstance().downloadList(downTasks, new IDownloadListener<DownloadInfo>() {
            //下载失败
            @Override
            public void onFailed(DownloadInfo downloadInfo) {
                DLog.i(TAG, "handleFaceLib :onFailed downloadInfo = " + downloadInfo);
                result[0] = 1;
                result[1] = downloadInfo.getErrorCode();
            }

            //下载进度
            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                Log.i(TAG, "onProgress: " + downloadInfo);
            }

            //下载完成
            @Override
            public void onComplete(DownloadInfo downloadInfo) {
                DLog.i(TAG, "handleFaceLib :onComplete: downloadInfo = " + downloadInfo);
                // After a successful download, the returned code is whatever parseFaceLibFile
                // yields for the list, with operate choosing between deletion and picture
                // download.
                int err = -1;
                if (downloadInfo.getErrorCode() == 0) {
                    err = parseFaceLibFile(downloadInfo.getFilePath(), operate);
                } else {
                    err = downloadInfo.getErrorCode();
                }
                result[0] = 1;
                result[1] = err;

            }

            //全部下载完成
            @Override
            public void onAllComplete() {
                Log.i(TAG, "onAllComplete: ");
                //开始检查是否有缓存的任务
               startCacheTask();
            }
        });
        // Each pass sleeps 10 ms, so the limit of 300 passes gives roughly 3 seconds, with a log
        // line every 100 passes, about once a second. An interrupt only skips that pass's sleep.
        int time = 0;
        while (result[0] == 0) {
            try {
                Thread.sleep(10);
                time++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timeout only ends the wait; nothing here cancels the download itself.
            if (time > 30 * 10) {
                DLog.e("face lib download timeout = ");
                result[0] = 1;
                result[1] = 1016;//下载超时
            }
            if(time % 100 == 0){
                DLog.e("face lib wait time(s) = " +time/100);
            }
        }
        return result[1];
    }

    /**
     * Returns 0 when the list is empty, deletion was dispatched, the path was parked or the
     * picture batch was handed to the download manager. It returns 1017 when the file is missing
     * and 1022 on any parse failure, bad path or other exception. A 0 means the work was started,
     * not finished: deletion and model building run later on the thread pool.
     */
    public int parseFaceLibFile(String filePath, String operate) {
        File file = new File(filePath);
        if (!file.exists()) {
            DLog.e("face lib file not exist : " + filePath);
            return 1017;//文件不存在
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            // The list file is a JSON array whose entries map onto FacePicDownloadInfo, one per
            // face.
            List<FacePicDownloadInfo> facePicDownloadInfos = JSON.parseArray(new String(buffer)).toJavaList(FacePicDownloadInfo.class);
            if (facePicDownloadInfos == null || facePicDownloadInfos.isEmpty()) {
                return 0;
            }
            // Deletion runs on the pool and this returns at once, so the caller sees 0 whatever
            // the individual deletes return; each result is only logged.
            if (operate != null && operate.equals("deleteData")) {
                //删除人脸库
                DLog.i(TAG, "parseFaceLibFile: delete data.");
                ThreadPoolUtil.getInstance().exe(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < facePicDownloadInfos.size(); i++) {
                            FacePicDownloadInfo item = facePicDownloadInfos.get(i);
                            int result = FaceDBHelper.get().deleteData(item.getFPID());
                            DLog.i(TAG, "parseFaceLibFile: delete data FPID = " + item.getFPID()+",delete ret = "+result);
                            // One toast event is posted per deleted face, not one per batch.
                            EventBus.getDefault().post(new EventMessage(EventType.EventType_Toast_Interval, R.string.toast_face_update_delete));
                        }
                    }
                });
                return 0;
            }
            // The preference holds a JSON array of list-file paths. A path is added only if
            // absent, so replaying a parked path does not duplicate it.
            String taskCache = SPUtils.get().getString("face_lib_task");
            List<String> paths = null;
            if (taskCache != null && !taskCache.isEmpty()) {
                paths = JSON.parseArray(taskCache).toJavaList(String.class);
            }
            if (paths == null) {
                paths = new ArrayList<>();
            }
            if(!paths.contains(filePath)){
                paths.add(filePath);
                taskCache = JSON.toJSONString(paths);
                SPUtils.get().putValue("face_lib_task",taskCache);
                DLog.i(TAG, "parseFaceLibFile: add task to list.path = "+filePath);
            }
            // Parked paths are re-run by startCacheTask with operate "publishData", which reaches
            // this same check again.
            if (HttpDownloadMgr.getInstance().getDownTaskNum() > MAX_DOWN_LIMIT) {
                //设置缓存资源
                DLog.i(TAG, "parseFaceLibFile: download wait.path = "+filePath);
                faceTaskList.add(filePath);
                return 0;
            } else {
                DLog.i(TAG, "parseFaceLibFile: modify data.");
                //开始下载
                List<DownloadInfo> downTasks = new ArrayList<>();
                // Every picture of the batch is stored under the first entry's taskId, whatever
                // taskId later entries carry.
                String downloadPath = "/sdcard/faceDown/" + facePicDownloadInfos.get(0).getTaskId();
                File fileDir = new File(downloadPath);
                if (!isInsideDir(new File("/sdcard/faceDown"), fileDir)) {
                    DLog.e("face lib taskId invalid : " + downloadPath);
                    return 1022;
                }
                // Every FPID is checked before any directory is created or download queued, so one
                // FPID such as "../other" rejects the whole batch with 1022.
                for (int i = 0; i < facePicDownloadInfos.size(); i++) {
                    File picFile = new File(downloadPath + File.separator
                            + facePicDownloadInfos.get(i).getFPID());
                    if (!isInsideDir(fileDir, picFile)) {
                        DLog.e("face lib FPID invalid : " + facePicDownloadInfos.get(i).getFPID());
                        return 1022;
                    }
                }
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // As with the list file, srcType "oss" takes the OSS URL and "cloudStorage" the
                // cloud URL; any other type leaves the URL null.
                for (int i = 0; i < facePicDownloadInfos.size(); i++) {
                    FacePicDownloadInfo item = facePicDownloadInfos.get(i);
                    DownloadInfo downloadInfo = new DownloadInfo();
                    String url = null;
                    String downType = item.getPicUrl().getSrcType();
                    if (downType.equals("oss")) {
                        url = item.getPicUrl().getOSSInfo().getURL();
                    } else if (downType.equals("cloudStorage")) {
                        url = item.getPicUrl().getCloudStorageURL();
                    }
                    downloadInfo.setUrl(url);
                    // For example, the third of five pictures carries index 2 and total 5.
                    downloadInfo.setTotal(facePicDownloadInfos.size());
                    downloadInfo.setIndex(i);
                    // The FPID is both the face id and the file name, which is how onAllComplete
                    // pairs each picture file with its face.
                    downloadInfo.setFaceId(facePicDownloadInfos.get(i).getFPID());
                    downloadInfo.setThirdUuid(facePicDownloadInfos.get(i).getThirdUuid());
                    downloadInfo.setFilePath(downloadPath + File.separator
                            + facePicDownloadInfos.get(i).getFPID());
                    downloadInfo.setTaskId(facePicDownloadInfos.get(i).getTaskId());
                    downloadInfo.setErrorCode(0);
                    downTasks.add(downloadInfo);
                }
                HttpDownloadMgr.getInstance().downloadList(downTasks, new IDownloadListener<DownloadInfo>() {
                    @Override
                    public void onFailed(DownloadInfo downloadInfo) {
                        DLog.i(TAG, "parseFaceLibFile: onFailed: " + downloadInfo);
                    }

                    @Override
                    public void onProgress(DownloadInfo downloadInfo) {
                        Log.i(TAG, "onProgress: " + downloadInfo);
                    }

                    @Override
                    public void onComplete(DownloadInfo downloadInfo) {
                        Log.i(TAG, "parseFaceLibFile: onComplete: downloadInfo = " + downloadInfo);
                    }

                    @Override
                    public void onAllComplete() {
                        // Builds one bean per queued task from the same DownloadInfo objects
                        // handed to the manager. It reads each one's error code as it stands when
                        // the whole batch completes, so the builder receives every entry together
                        // with its current code.
                        List<FaceBuildBean> faceBuildBeanList = new ArrayList<>();
                        for (int i = 0; i < downTasks.size(); i++) {
                            FaceBuildBean bean = new FaceBuildBean();
                            bean.setFaceUuid(downTasks.get(i).getFaceId());
                            bean.setThirdUuid(downTasks.get(i).getThirdUuid());
                            bean.setPicPath(downTasks.get(i).getFilePath());
                            bean.setErrCode(downTasks.get(i).getErrorCode());
                            bean.setTaskId(downTasks.get(i).getTaskId());
                            faceBuildBeanList.add(bean);
                        }
                      // The next parked list is started before model building is submitted, so the
                      // following batch's downloads can overlap this batch's modelling.
                      startCacheTask();
                        //开始调用SDK建模
                        DLog.i(TAG, "parseFaceLibFile onAllComplete: startBuildModel list size = " + faceBuildBeanList.size());
                        ThreadPoolUtil.getInstance().exe(new Runnable() {
                            @Override
                            public void run() {
                                // The list file path is passed along with the beans.
                                FaceBuildMgr.getInstance().startBuildModel(faceBuildBeanList,filePath);
                            }
                        });

                    }
                });
            }
        } catch (Exception e) {
            // Any exception in the body, including a malformed array or a null PicUrl, ends here
            // as 1022. By then the path may already have been added to the preference list.
            e.printStackTrace();
            DLog.e("face file download failed :" + e.getMessage());
            return 1022;
        } finally {

            // The stream is closed on every exit, including the early returns inside the try.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the two locations are compared.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Appending the separator makes the base itself and siblings such as /sdcard/faceDownX
            // fail; only strict descendants pass.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalised counts as outside.
            return false;
        }
    }

    /**
     * Starts at most one parked list per call, on the thread pool. It is synchronized so the empty
     * check and the removal happen together when two batches finish at once.
     */
    private synchronized void startCacheTask() {
        if (faceTaskList.isEmpty()) {
            DLog.i(TAG, "getCacheTask: cache task is empty. ");
            return;
        }
        final String cachePath = faceTaskList.remove(0);
        if (cachePath != null) {
            //开启缓存的任务
            ThreadPoolUtil.getInstance().exe(new Runnable() {
                @Override
                public void run() {
                    // Replays with "publishData", so a parked list is always treated as a picture
                    // batch, never as a deletion.
                    int ret = parseFaceLibFile(cachePath, "publishData");
                    DLog.i(TAG, "getCacheTask: start cache task, cachePath = " + cachePath+",parseFaceLibFile ret = "+ret);
                }
            });
        }
    }
}
