/*
 * Keeps a network SDK session with a board and drives its face-processing modes. A login thread
 * logs in, sends a heartbeat each second, and after every login runs hiOnline to reset a persisted
 * task, set the board clock and reapply the data source. Requests from startTask go through a
 * single pending slot to TaskThread, which applies them with hiBoardTask or hiBoardReset; these
 * send config beans one by one through setFaceParam. The synchronized setters share isSetComplete,
 * return 3 while another sequence runs and 1001 without a heartbeat. Frames, face model libraries
 * and an IPC stream relay are handled beside this.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hikvision.smarteyes.db.FaceBuildMgr;
import com.hikvision.smarteyes.db.FaceDBHelper;
import com.hikvision.smarteyes.smartdev.android.FrameData;
import com.hikvision.smarteyes.smartdev.data.ConfigUtils;
import com.hikvision.smarteyes.smartdev.data.FaceConfig;
import com.hikvision.smarteyes.smartdev.data.TaskParam;
import com.hikvision.smarteyes.smartdev.hiboard.configbean.BaseParam;
import com.hikvision.smarteyes.smartdev.hiboard.configbean.FaceAttrInfo;
import com.hikvision.smarteyes.smartdev.hiboard.configbean.FaceCapMode;
import com.hikvision.smarteyes.smartdev.hiboard.configbean.FaceLevel;
import com.hikvision.smarteyes.smartdev.hiboard.configbean.FaceLiveSwitch;
import com.hikvision.smarteyes.smartdev.hiboard.configbean.FaceQuality;
import com.hikvision.smarteyes.smartdev.hiboard.configbean.FaceRule;
import com.hikvision.smarteyes.smartdev.hiboard.configbean.FaceSimilar;
import com.hikvision.smarteyes.smartdev.hiboard.configbean.FaceSrc;
import com.hikvision.smarteyes.smartdev.hiboard.configbean.FaceSwitch;
import com.hikvision.smarteyes.smartdev.hiboard.configbean.HiboardTiming;
import com.hikvision.smarteyes.smartdev.hiboard.upgrade.SmartVersionInfo;
import com.hikvision.smarteyes.smartdev.stream.IpcBean;
import com.hikvision.smarteyes.smartdev.stream.StreamTransfor;
import com.hikvision.smarteyes.util.BytesUtils;
import com.hikvision.smarteyes.util.FileUtils;
import com.hikvision.smarteyes.util.HCNetUtils;
import com.hikvision.smarteyes.util.SPUtils;
import com.hikvision.smarteyes.util.log.DLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HiBoardMgr {
  private static final String TAG = "HiBoardMgr_Ser";
  private static HiBoardMgr instances;
  /**
   * Session handle from HCNetUtils.login; -1 means not logged in. The login thread sets it and
   * drops it after too many failed beats, and stop clears it.
   */
  private int loginId = -1;
  private LoginThread loginThread;
  private int loginCount = 0;
  /**
   * 0 means the last heartbeat succeeded, which isHeartBeat requires. It starts at 1, so no config
   * is sent before the first login; each failed beat adds one, and once it passes 3 the session is
   * dropped and it goes back to 1.
   */
  private int disconnCount = 1;
  /**
   * True once the stored face library has been sent, so setHiFaceLib can skip an unchanged resend;
   * cleared on relogin, in hiOnline and when an empty list is sent.
   */
  private boolean isFaceLibDone = false;
  /**
   * Last requested data source: 0 disabled, 2 makes identity tasks stop after the library step, 3
   * is required by startStreamTrans.
   */
  private int dataSrcParam = 1;
  /**
   * Active board task, 0 for none; mirrored in the "hiboard_task_status" preference so a later
   * hiOnline can tear a leftover task down.
   */
  private int currentTask = 0;
  /**
   * Single pending request; a startTask before TaskThread takes it replaces the earlier one.
   */
  private TaskParam taskParam;
  /**
   * False while a config sequence is sending; every setter restores it on each return path after
   * clearing it.
   */
  private boolean isSetComplete = true;
  private StreamTransfor streamTransfor;
  /**
   * Identifies the newest scheduled stream start; volatile so the starter thread sees stop or a
   * newer start.
   */
  private volatile Thread streamStarter;
  private TaskThread taskThread;
  private boolean isExeTask = true;

  public int getLoginId() {
    return loginId;
  }

  /**
   * Creates the manager on first use; destroy clears it, so a later call builds a fresh one with
   * default state.
   */
  public static synchronized HiBoardMgr get() {
    if (instances == null) {
      instances = new HiBoardMgr();
    }
    return instances;
  }

  private HiBoardMgr() {}

  /**
   * Starts the login loop once; further calls do nothing until stop clears loginThread.
   */
  public void init() {
    if (loginThread != null) {
      DLog.i(TAG, "init already.");
      return;
    }
    DLog.i(TAG, "init start.");
    loginThread = new LoginThread();
    loginThread.setStop(false);
    loginThread.start();
  }

  public int getCurrentTask() {
    return currentTask;
  }

  /**
   * Parses the version file JSON with Gson; returns null when the file cannot be read or its sdkPw
   * field is null, otherwise the SDK version string.
   */
  private String getSdkVersion() {
    String smartVersionInfo = FileUtils.readVersionInfo();
    if (smartVersionInfo == null) {
      DLog.i(TAG, "getSdkVersion: readVersionInfo is null.");
      return null;
    }

    Gson gson = new Gson();
    SmartVersionInfo versionInfo =
        gson.fromJson(smartVersionInfo, new TypeToken<SmartVersionInfo>() {}.getType());

    if (versionInfo== null || versionInfo.getSdkPw() == null) {
      DLog.i(TAG, "getSdkVersion: sdkpw is null.");
      return null;
    }
    return versionInfo.getSdkVersion();
  }

  /**
   * Serializes the bean with createCfgBuff and sends it under the current login; the boolean is
   * HCNetUtils.setData's result.
   */
  private boolean setFaceParam(BaseParam baseParam) {
    DLog.i(TAG, "setFaceParam : baseParam = " + baseParam);
    return (HCNetUtils.setData(getLoginId(), baseParam.createCfgBuff()));
  }

  /**
   * Sends the current time in milliseconds and the current time zone. Returns 3 busy, 1001 no
   * heartbeat, 0 sent, 1004 send failed.
   */
  private synchronized int devTiming() {
    if (!isSetComplete) {
      DLog.i(TAG, "devTiming: set not complete.");
      return 3;
    }
    isSetComplete = false;
    if (!isHeartBeat()) {
      DLog.i(TAG, "devTiming: heart beat interrupt.");
      isSetComplete = true;
      return 1001;
    }
    HiboardTiming hiboardTiming = new HiboardTiming();
    hiboardTiming.setMillisTime(System.currentTimeMillis());
    hiboardTiming.setTimeZone(HiboardTiming.getCurrentTimeZone());
    boolean setTimingComplete = setFaceParam(hiboardTiming);
    if (setTimingComplete) {
      DLog.i(TAG, "devTiming: timing succ.");
      isSetComplete = true;
      return 0;
    } else {
      DLog.i(TAG, "devTiming: timing failed.");
      isSetComplete = true;
      return 1004;
    }
  }

  /**
   * Runs on the login thread right after each successful login, when disconnCount is already 0.
   */
  private void hiOnline() {
    isFaceLibDone = false;
    /*
    * Exception retry processing
    * */
    int taskStatus = SPUtils.get().getInt("hiboard_task_status");
    // A nonzero stored status means the board was left in a task mode; currentTask is set so
    // hiBoardReset does not return early at 0, then the record is cleared even if the reset
    // failed.
    if (taskStatus != 0) {
      currentTask = taskStatus;
      int ret = hiBoardReset();
      DLog.i(TAG, "hiOnline: need hiBoardReset ret = " + ret);
      SPUtils.get().putValue("hiboard_task_status", 0);
    }
    // Result only matters to its own log line.
    devTiming();
    /*
    * config manage
    * */
    if (dataSrcParam != 1) {
      int ret = setHiboardDataSrc(dataSrcParam);
      DLog.i(TAG, "hiOnline: setHiboardDataSrc ret = " + ret);
    } else {
      int ret = setHiboardDataSrc(1);
      DLog.i(TAG, "hiOnline: setHiboardDataSrc 1 ret = " + ret);
    }
  }

  /**
   * Stores the request and starts the worker on first use. It always returns 0; the outcome of
   * applying the task is only logged.
   */
  public synchronized int startTask(TaskParam taskParam) {
    this.taskParam = taskParam;
    if (null == this.taskThread) {
      isExeTask = true;
      this.taskThread = new TaskThread();
      this.taskThread.start();
    }
    DLog.i(TAG, "startTask: taskParam = " + taskParam + ",taskThread status = " +
      this.taskThread.getState());
    return 0;
  }

  /**
   * Polls the pending slot every 100 ms until destroy clears isExeTask.
   */
  class TaskThread extends Thread {
    @Override
    public void run() {
      super.run();
      while (isExeTask) {
        if (taskParam == null) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          continue;
        }
        DLog.i(TAG, "TaskThread: start exe task = " + taskParam);
        // While face building is modelling, the pending request is dropped, not deferred.
        if (FaceBuildMgr.getInstance().isBuildModeling()) {
          DLog.i(TAG, "TaskThread: build model,stop task.");
          taskParam = null;
          continue;
        }
        TaskParam curTaskParam;
        // Take-and-clear under the manager lock, so a concurrent startTask lands either before
        // (and is taken now) or after (and stays for the next pass).
        synchronized (HiBoardMgr.this) {
          curTaskParam = taskParam;
          taskParam = null;
        }
        int cmd = curTaskParam.getTaskCmd();
        int ret;
        // A positive command selects a task mode; zero or negative resets the board.
        if (cmd > 0) {
          ret = hiBoardTask(cmd);
        } else {
          ret = hiBoardReset();
        }
        // 3 means another config sequence was running: the request is put back unless a newer one
        // arrived, and retried after 100 ms. Other codes, such as 1001, are not retried.
        if (ret == 3) {
          synchronized (HiBoardMgr.this) {
            if (taskParam == null) {
              taskParam = curTaskParam;
            }
          }
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          DLog.i(TAG, "TaskThread: busy ");
        } else {
          DLog.i(TAG, "TaskThread: succ,task = " + curTaskParam);
        }

      }
    }
  }

  /**
   * srcType 0 disables the current source: FaceSrc carries the previous source with enable false,
   * and 0 is remembered. Example: dataSrcParam 3 and srcType 0 send source 3 disabled and leave
   * dataSrcParam 0. Without a heartbeat srcType is still remembered, so hiOnline applies it after
   * the next login. Returns 0, 3, 1001 or 1028.
   */
  public synchronized int setHiboardDataSrc(int srcType) {
    if (!isSetComplete) {
      DLog.i(TAG, "setHiboardDataSrc: set not complete. ");
      return 3;
    }
    isSetComplete = false;
    if (!isHeartBeat()) {
      DLog.i(TAG, "setHiboardDataSrc: heart beat interrupt.");
      dataSrcParam = srcType;
      isSetComplete = true;
      return 1001;
    }
    FaceSrc faceSrc = new FaceSrc();
    if (srcType == 0) {
      faceSrc.setSmartSrc(dataSrcParam);
      faceSrc.setEnable(false);
      dataSrcParam = 0;
    } else {
      faceSrc.setSmartSrc(srcType);
      faceSrc.setEnable(true);
      dataSrcParam = srcType;
    }
    boolean faceSrcFlag = setFaceParam(faceSrc);
    DLog.i(TAG, "setHiboardDataSrc: FaceSrc = " + faceSrcFlag);
    isSetComplete = true;
    if (faceSrcFlag) {
      return 0;
    } else {
      return 1028;
    }
  }

  /**
   * Not synchronized and not gated by isSetComplete, so it can run during a config sequence.
   * Returns 1205 without a login, 0 on success and 1247 on any send error.
   */
  public int sendPicData(FrameData frameData) {
    if (get() != null && get().getLoginId() < 0) {
      DLog.i(TAG, "sendPicData: getLoginId valid.");
      return 1205;
    }
    byte[] data = frameData.getYuvData();
    FacePicBean facePicBean = new FacePicBean(frameData.getFaceSeq(),
      frameData.getDataWidth(), frameData.getDataHeight(), data);
    facePicBean.setDataTarget(6);
    // Three big-endian ints lead the payload: command 12, count 1 and payload length; a 1000-byte
    // payload gives a 1012-byte buffer.
    int headLen = 12;
    byte[] sendByte = new byte[headLen + facePicBean.getAllSize()];
    BytesUtils.htonlIntToSendBuffer(sendByte, 12, 0, 4);
    BytesUtils.htonlIntToSendBuffer(sendByte, 1, 4, 4);
    BytesUtils.htonlIntToSendBuffer(sendByte, facePicBean.getAllSize(), 8, 4);
    System.arraycopy(facePicBean.createCfgBuff(), 0, sendByte, headLen , facePicBean.getAllSize());

    int setLargeRet = HCNetUtils.setLargeData(DevCons.BOARD_IP,
      DevCons.BOARD_LOGIN_PORT,
      sendByte);
    int result = 0;
    if (setLargeRet == DevCons.DEV_OK) {
      Log.i(TAG, "startFacePicDownload: send succ.");
      result = 0;
    } else if (setLargeRet == DevCons.BOARD_BUFF_FULL){
      result = 1247;
      Log.e(TAG, "startFacePicDownload: send ret error. ret = " + setLargeRet);
    } else {
      result = 1247;
      Log.e(TAG, "startFacePicDownload: send local error. ret = " +
        setLargeRet + ",errdesc = " + DevCons.getErrDesc(setLargeRet));
    }
    return result;
  }

  public int startStreamTrans(final IpcBean ipcBean) {
    // Returns 1027 unless the data source is 3, and 1000 when IP, user name or password is null or
    // the port is negative.
    if (dataSrcParam != 3) {
      return 1027;
    }
    if (ipcBean == null || ipcBean.getIpAddress() == null || ipcBean.getPassWord() == null
      || ipcBean.getUserName() == null || ipcBean.getPortNo() < 0) {
      return 1000;
    }
    // Any running stream is stopped before a new one is scheduled.
    if (streamTransfor != null) {
      streamTransfor.stopTransfor();
      streamTransfor = null;
    }
    // The stream is created on a worker thread after a one-second pause, so a return of 0 only
    // means startup was scheduled. A stop or a newer start within the pause cancels it. Any
    // exception during startup stops the stream and clears it.
    (streamStarter = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(1000);
          if (streamStarter != Thread.currentThread()) {
            return;
          }
          streamTransfor = new StreamTransfor(ipcBean);
          streamTransfor.transforData();
          DLog.i(TAG, "startStreamTrans succ.");
        } catch (Exception e) {
          DLog.i(TAG, "startStreamTrans e=" + e.toString());
          if (streamTransfor != null) {
            streamTransfor.stopTransfor();
            streamTransfor = null;
          }
        }
      }
    })).start();
    DLog.i(TAG, "startStreamTrans end.");
    return 0;
  }

  /**
   * Clearing streamStarter makes a starter still in its pause return without creating a stream.
   * Always returns 0.
   */
  public int stopStreamTrans() {
    streamStarter = null;
    if (streamTransfor != null) {
      streamTransfor.stopTransfor();
      streamTransfor = null;
    }
    DLog.i(TAG, "stopStreamTrans end.");
    return 0;
  }
  /**
   * True only while logged in and the last beat succeeded.
   */
  private boolean isHeartBeat() {
    return disconnCount == 0 ?true:false;
  }

  /**
   * Puts the board into task mode taskType. Asking for the active task returns 0 without sending
   * anything, so config changes for it go through hiBoardConfig. Failed sends are only logged:
   * once past the busy and heartbeat checks it always returns 0.
   */
  public synchronized int hiBoardTask(int taskType) {
    if (currentTask == taskType) {
      DLog.i(TAG, "hiBoardTask: already task mode.");
      return 0;
    }
    if (!isSetComplete) {
      DLog.i(TAG, "hiBoardTask: set not complete.taskType = " + taskType);
      return 3;
    }
    boolean ret = false;
    /*
    * to invalid
    * */
    isSetComplete = false;
    if (!isHeartBeat()) {
      DLog.i(TAG, "hiBoardTask: heart beat interrupt.");
      isSetComplete = true;
      return 1001;
    }
    // A different task is torn down first; the lock is reentrant, and the flag is set true around
    // the call so hiBoardReset's busy check passes.
    if (currentTask != 0) {
      isSetComplete = true;
      hiBoardReset();
      isSetComplete = false;
    }
    // Task 1 is picture build: face mode 1 with the build switch on and score 20. Task 3 sends
    // nothing and is only recorded.
    if (taskType == 1) {
      FaceMode faceMode = new FaceMode();
      faceMode.setFaceMode(1);
      ret = setFaceParam(faceMode);
      DLog.i(TAG, "hiBoardTask: FACE_TASK_PIC_BUILD set faceMode = " + ret);
      FaceBuildSwitch faceBuildSwitch = new FaceBuildSwitch();
      faceBuildSwitch.setFaceBuildSwitch(true);
      faceBuildSwitch.setFaceScore(20);
      ret = setFaceParam(faceBuildSwitch);
      DLog.i(TAG, "hiBoardTask: FACE_TASK_PIC_BUILD faceBuildSwitch = " + ret);
    } else if (taskType == 3) {
      // nothing to set for this task type

    } else if (taskType == 4 ||
      taskType == 5 ||
      taskType == 6) {
      /*
      * setup face lib
      * */
      int faceLibRet = 0;
      // Task 6 sends the stored library; 4 and 5 send an empty model list, which also clears
      // isFaceLibDone so a later task 6 resends in full.
      if (taskType == 6) {
        faceLibRet = setHiFaceLib(false);
      } else {
        faceLibRet = setHiFaceLib(true);
      }
      if (faceLibRet != 0) {
        DLog.i(TAG, "hiBoardTask: FACE_TASK_IDENTITY setHiFaceLib failed,ret = " + faceLibRet);
      }
      // With data source 2 the identity settings are not sent.
      if (dataSrcParam == 2) {
        DLog.i(TAG, "hiBoardTask: FACE_TASK_IDENTITY dataSrcParam is pic.");
        isSetComplete = true;
        return 0;
      }
      FaceConfig faceConfig = ConfigUtils.getFaceConfig();
      FaceMode faceMode = new FaceMode();
      faceMode.setFaceMode(2);
      ret = setFaceParam(faceMode);
      DLog.i(TAG, "hiBoardTask: FACE_TASK_IDENTITY set faceMode = " + ret);

      // Capture is on for tasks 4 and 6 and off for 5; capture mode is 2 either way.
      if (taskType != 5) {
        FaceCapMode faceCapMode = new FaceCapMode();
        faceCapMode.setbCapture(true);
        faceCapMode.setCapMode(2);
        ret = setFaceParam(faceCapMode);
        DLog.i(TAG, "hiBoardTask: FACE_TASK_IDENTITY set FaceCapMode = " + ret);
      } else {
        FaceCapMode faceCapMode = new FaceCapMode();
        faceCapMode.setbCapture(false);
        faceCapMode.setCapMode(2);
        ret = setFaceParam(faceCapMode);
        DLog.i(TAG, "hiBoardTask: FACE_TASK_IDENTITY set FaceCapMode = " + ret);
      }
      FaceLevel faceLevel = new FaceLevel();
      faceLevel.setFaceLevel(1);
      ret = setFaceParam(faceLevel);
      DLog.i(TAG, "hiBoardTask: FACE_TASK_IDENTITY set faceLevel = " + ret);
      FaceSwitch faceSwitch = new FaceSwitch();
      faceSwitch.setFaceEnable(true);
      faceSwitch.setIdentifyEnable(true);
      faceSwitch.setQualityEnable(true);
      ret = setFaceParam(faceSwitch);
      DLog.i(TAG, "hiBoardTask: FACE_TASK_IDENTITY set FaceSwitch = " + ret);
      FaceQuality faceQuality = new FaceQuality();
      faceQuality.setEysDistRst(faceConfig.getEyeDistance());
      // Config score is a fraction scaled to a mark and floored at 20: 0.5 gives 50, 0.1 gives 10
      // and is sent as 20.
      int score = (int) (faceConfig.getFaceScore() * 100.0F);
      if (score < 20) {
        faceQuality.setMark(20);
      } else {
        faceQuality.setMark(score);
      }
      ret = setFaceParam(faceQuality);
      DLog.i(TAG, "hiBoardTask: FACE_TASK_IDENTITY set FaceQuality = " + ret);

      FaceLiveSwitch faceLiveSwitch = new FaceLiveSwitch();
      float liveThreshold = faceConfig.getLiveThreshold();
      // Liveness is on only above 0.001; the threshold is sent either way.
      if (liveThreshold > 0.001) {
        faceLiveSwitch.setOpen(true);
      } else {
        faceLiveSwitch.setOpen(false);
      }
      faceLiveSwitch.setLiveThreshold(liveThreshold);
      ret = setFaceParam(faceLiveSwitch);
      DLog.i(TAG, "hiBoardTask: FACE_TASK_IDENTITY set FaceLiveSwitch = " + ret);
      FaceRule faceRule = new FaceRule();
      // Default region is the whole frame in normalized corners: top-left, top-right,
      // bottom-right, bottom-left.
      PointF[] pointFs = new PointF[4];
      faceRule.setPointNum(4);
      pointFs[0] = new PointF(0, 0);
      pointFs[1] = new PointF(1, 0);
      pointFs[2] = new PointF(1, 1);
      pointFs[3] = new PointF(0, 1);
      // Select type 0, 1 and 3 map to rule types 2, 3 and 1; any other value leaves the bean's
      // default rule type.
      int excludeMode = faceConfig.getnFaceSelectType();
      if (excludeMode == 0) {
        faceRule.setRuleType(2);
      } else if (excludeMode == 1) {
        faceRule.setRuleType(3);
      } else if (excludeMode == 3) {
        faceRule.setRuleType(1);
      }
      // Pixel rect scaled to 0..1 and rounded to four places: left 960 and top 270 give 0.5 and
      // 0.25.
      if (faceConfig.getDetectRect() != null) {
        Rect rect = faceConfig.getDetectRect();
        // normalize against a 1920x1080 frame
        float left = fourDecimalFormat(rect.left * 1.0F / 1920.0F);
        float top = fourDecimalFormat(rect.top * 1.0F / 1080.0F);
        float right = fourDecimalFormat(rect.right * 1.0F / 1920.0F);
        float bottom = fourDecimalFormat(rect.bottom * 1.0F / 1080.0F);
        pointFs[0] = new PointF(left, top);
        pointFs[1] = new PointF(right, top);
        pointFs[2] = new PointF(right, bottom);
        pointFs[3] = new PointF(left, bottom);
      }
      faceRule.setPointFS(pointFs);
      ret = setFaceParam(faceRule);
      DLog.i(TAG, "hiBoardTask: FACE_TASK_IDENTITY set FaceRule = " + ret);
      FaceSimilar faceSimilar = new FaceSimilar();
      // Identify mode is fixed at 2 here, while hiBoardConfig derives it from the config.
      // Similarity is scaled like the score: 0.8 gives 80.
      faceSimilar.setFaceIdentifyMode(2);
      faceSimilar.setMaxIdenNum(30);
      faceSimilar.setSim(faceConfig.getFaceSim() * 100.0F);
      ret = setFaceParam(faceSimilar);
      DLog.i(TAG, "hiBoardTask: FACE_TASK_IDENTITY set FaceSimilar = " + ret);
      FaceAttrInfo faceAttrInfo = new FaceAttrInfo();
      faceAttrInfo.setEnable(faceConfig.isAttr());
      ret = setFaceParam(faceAttrInfo);
      DLog.i(TAG, "hiBoardTask: FACE_TASK_IDENTITY set FaceAttrInfo = " + ret);
    }
    // Recorded and persisted so hiOnline can reset the board after a restart.
    currentTask = taskType;
    SPUtils.get().putValue("hiboard_task_status", currentTask);
    isSetComplete = true;
    return 0;
  }

  /**
   * Returns the board to mode 0. No-op at task 0; 3 busy, 1001 no heartbeat. Task 4 first turns
   * capture off; tasks 4, 5 and 6 turn the face, identify and quality switches off; task 1 turns
   * the build switch off. Face mode 0 then follows, and 0 is returned whatever the sends returned.
   */
  private synchronized int hiBoardReset() {
    if (currentTask == 0) {
      return 0;
    }
    if (!isSetComplete) {
      DLog.i(TAG, "fastToFaceInvalidMode: set not complete.");
      return 3;
    }
    boolean ret = false;
    isSetComplete = false;
    if (!isHeartBeat()) {
      DLog.i(TAG, "fastToFaceInvalidMode: heart beat interrupt.");
      isSetComplete = true;
      return 1001;
    }

    if (currentTask == 4 ||
      currentTask == 5 ||
      currentTask == 6) {
      if (currentTask == 4) {
        FaceCapMode faceCapMode = new FaceCapMode();
        faceCapMode.setbCapture(false);
        ret = setFaceParam(faceCapMode);
        DLog.i(TAG, "closeFunction: FaceCapMode = " + ret);
      }
      FaceSwitch faceSwitch = new FaceSwitch();
      faceSwitch.setFaceEnable(false);
      faceSwitch.setIdentifyEnable(false);
      faceSwitch.setQualityEnable(false);
      ret = setFaceParam(faceSwitch);
      DLog.i(TAG, "closeFunction: FaceSwitch = " + ret);
    } else if (currentTask == 1) {
      FaceBuildSwitch faceBuildSwitch = new FaceBuildSwitch();
      faceBuildSwitch.setFaceBuildSwitch(false);
      ret = setFaceParam(faceBuildSwitch);
      DLog.i(TAG, "closeFunction: faceBuildSwitch = " + ret);
    }
    FaceMode faceMode = new FaceMode();
    faceMode.setFaceMode(0);
    ret = setFaceParam(faceMode);
    DLog.i(TAG, "closeFunction: faceMode = " + ret);
    currentTask = 0;
    SPUtils.get().putValue("hiboard_task_status", currentTask);
    isSetComplete = true;
    return 0;
  }

  /**
   * Pushes the current FaceConfig without changing task. Returns 0 when no task is active and 1201
   * when the config is null. Quality and detect rule go to any active task; liveness, similarity
   * and attributes only to task 6.
   */
  public synchronized int hiBoardConfig() {
    if (!isSetComplete) {
      DLog.i(TAG, "fastToUpdateConfig: set not complete.");
      return 3;
    }
    isSetComplete = false;
    if (!isHeartBeat()) {
      DLog.i(TAG, "fastToUpdateConfig: heart beat interrupt.");
      isSetComplete = true;
      return 1001;
    }
    if (currentTask == 0) {
      DLog.i(TAG, "fastToUpdateConfig: not to hiboard.");
      isSetComplete = true;
      return 0;
    }
    FaceConfig faceConfig = ConfigUtils.getFaceConfig();
    if (faceConfig == null) {
      isSetComplete = true;
      return 1201;
    }
    boolean updateRet = false;
    FaceQuality faceQuality = new FaceQuality();
    faceQuality.setEysDistRst(faceConfig.getEyeDistance());
    int score = (int) (faceConfig.getFaceScore() * 100.0F);
    if (score < 20) {
      faceQuality.setMark(20);
    } else {
      faceQuality.setMark(score);
    }
    updateRet = setFaceParam(faceQuality);
    DLog.i(TAG, "fastToUpdateConfig: set FaceQuality = " + updateRet);

    FaceLiveSwitch faceLiveSwitch = new FaceLiveSwitch();
    float liveThreshold = faceConfig.getLiveThreshold();
    if (liveThreshold > 0.001) {
      faceLiveSwitch.setOpen(true);
    } else {
      faceLiveSwitch.setOpen(false);
    }
    faceLiveSwitch.setLiveThreshold(liveThreshold);
    if (currentTask == 6) {
      updateRet = setFaceParam(faceLiveSwitch);
      DLog.i(TAG, "fastToUpdateConfig: set FaceLiveSwitch = " + updateRet);
    }

    FaceRule faceRule = new FaceRule();
    PointF[] pointFs = new PointF[4];
    faceRule.setPointNum(4);
    pointFs[0] = new PointF(0, 0);
    pointFs[1] = new PointF(1, 0);
    pointFs[2] = new PointF(1, 1);
    pointFs[3] = new PointF(0, 1);
    int excludeMode = faceConfig.getnFaceSelectType();
    if (excludeMode == 0) {
      faceRule.setRuleType(2);
    } else if (excludeMode == 1) {
      faceRule.setRuleType(3);
    } else if (excludeMode == 3) {
      faceRule.setRuleType(1);
    }
    if (faceConfig.getDetectRect() != null) {
      Rect rect = faceConfig.getDetectRect();
      float left = fourDecimalFormat(rect.left * 1.0F / 1920.0F);
      float top = fourDecimalFormat(rect.top * 1.0F / 1080.0F);
      float right = fourDecimalFormat(rect.right * 1.0F / 1920.0F);
      float bottom = fourDecimalFormat(rect.bottom * 1.0F / 1080.0F);
      pointFs[0] = new PointF(left, top);
      pointFs[1] = new PointF(right, top);
      pointFs[2] = new PointF(right, bottom);
      pointFs[3] = new PointF(left, bottom);
    }
    faceRule.setPointFS(pointFs);
    updateRet = setFaceParam(faceRule);
    DLog.i(TAG, "fastToUpdateConfig: set FaceRule = " + updateRet);
    FaceSimilar faceSimilar = new FaceSimilar();
    // Config detect type is offset by one: 0 gives identify mode 1.
    faceSimilar.setFaceIdentifyMode(faceConfig.getnDecType() + 1);
    faceSimilar.setMaxIdenNum(30);
    faceSimilar.setSim(faceConfig.getFaceSim() * 100.0F);
    if (currentTask == 6) {
      updateRet = setFaceParam(faceSimilar);
      DLog.i(TAG, "fastToUpdateConfig: set FaceSimilar = " + updateRet);
    }
    FaceAttrInfo faceAttrInfo = new FaceAttrInfo();
    faceAttrInfo.setEnable(faceConfig.isAttr());
    if (currentTask == 6) {
      updateRet = setFaceParam(faceAttrInfo);
      DLog.i(TAG, "fastToUpdateConfig: set FaceAttrInfo = " + updateRet);
    }
    isSetComplete = true;
    return 0;
  }

  /**
   * Rounds to four decimals with DecimalFormat's default HALF_EVEN mode. For example, 0.33333
   * becomes 0.3333. The US symbols keep the decimal point that parseFloat reads in any locale.
   */
  private float fourDecimalFormat(float value) {
    DecimalFormat decimalFormat = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
    String str = decimalFormat.format(value);
    return Float.parseFloat(str);
  }

  /**
   * The login loop ends on its next pass, within about a second. disconnCount 1 makes isHeartBeat
   * false at once, and a live session is logged out and the SDK torn down.
   */
  private void stop() {
    if (loginThread != null) {
      loginThread.setStop(true);
      loginThread = null;
    }
    disconnCount = 1;
    if (loginId >= 0) {
      HCNetUtils.logout(loginId);
      loginId = -1;
      HCNetUtils.sdkDestory();
    }
  }

  /**
   * true sends an empty list and clears isFaceLibDone. false sends the stored library unless it
   * was already sent and is unchanged. The done and change flags are updated before the download,
   * whatever its result.
   */
  private int setHiFaceLib(boolean isAddLib) {
    List<FaceLibData> modelDatas;
    if (isAddLib) {
      modelDatas = new ArrayList<>();
      isFaceLibDone = false;
    } else {
      if (isFaceLibDone && FaceDBHelper.get().isFaceLibChange() == false) {
        DLog.i(TAG, "face lib not need down.");
        return 0;
      }
      isFaceLibDone = true;
      FaceDBHelper.get().setFaceLibChange(false);
      modelDatas = FaceDBHelper.get().getHiboardFaceLibData();
    }
    return faceModelDownload(modelDatas);
  }

  private int faceModelDownload(List<FaceLibData> modelDatas) {
    // Returns 1205 without a login.
    if (loginId < 0) {
      return 1205;
    }
    int count = modelDatas.size();
    // 12-byte head, then all 272-byte models, then all 44-byte face headers
    int headLen = count * 316 + 12;
    byte[] sendByte = new byte[headLen];
    // Head fields are command 11, face count and payload length, each as a big-endian int.
    BytesUtils.htonlIntToSendBuffer(sendByte, 11, 0, 4);
    BytesUtils.htonlIntToSendBuffer(sendByte, count, 4, 4);
    BytesUtils.htonlIntToSendBuffer(sendByte,
      (headLen - 12), 8, 4);
    for (int i = 0; i < count; i++) {
      // One invalid entry aborts with 1232 before anything is sent.
      if (!modelDatas.get(i).checkData()) {
        Log.i(TAG, "faceModelDownload: face model " + i + " data is error.");
        return 1232;
      }
      FaceDataHeader faceDataHeader = new FaceDataHeader();
      faceDataHeader.setDataIdx(modelDatas.get(i).getId());
      faceDataHeader.setNameCode(modelDatas.get(i).getName());
      faceDataHeader.setModelDataLen(DevCons.FACE_MODEL_LENGTH);
      faceDataHeader.setStatus(2);
      // Model i goes into the model block in list order; its header goes at the same index in the
      // header block after all models.
      System.arraycopy(modelDatas.get(i).getModel(),
        0,
        sendByte,
        12 + i * DevCons.FACE_MODEL_LENGTH,
        DevCons.FACE_MODEL_LENGTH);
      System.arraycopy(faceDataHeader.createCfgBuff(),
        0,
        sendByte,
        12 +
          count * DevCons.FACE_MODEL_LENGTH +
          i * FaceDataHeader.arraySize,
        FaceDataHeader.arraySize);
    }
    DLog.i(TAG, "faceModelDownload model size = " + count);

    int ret[] = new int[1];
    ret[0] = -1;
    ret[0] = HCNetUtils.setLargeData(DevCons.BOARD_IP,
      DevCons.BOARD_LOGIN_PORT,
      sendByte);
    while (ret[0] == -1) {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    DLog.i(TAG, "faceModelDownload model ret = " + ret[0]);
    // 0 on DEV_OK, 1233 on any other SDK result.
    if (ret[0] == DevCons.DEV_OK) {
      return 0;
    } else {
      return 1233;
    }
  }

  /**
   * Each pass takes about one second plus the SDK call. While logged in it beats: success zeroes
   * disconnCount, and failure counts up and past 3 drops the session, so the next pass logs in
   * again and reruns hiOnline.
   */
  class LoginThread extends Thread {
    private boolean isStop = false;
    public void setStop(boolean stop) {
      isStop = stop;
    }
    @Override
    public void run() {
      while (!isStop) {
        if (loginId >= 0) {
          if(!HCNetUtils.sendBeat(loginId)) {
            disconnCount++;
            if (disconnCount > 3) {
              loginId = -1;
              disconnCount = 1;
              loginCount = 0;
              isFaceLibDone = false;
            }
            DLog.i(TAG, "Hiboard beat false");
          } else {
            disconnCount = 0;
          }
        } else {
          int ret = HCNetUtils.login(DevCons.BOARD_IP,
            DevCons.BOARD_LOGIN_PORT,
            "admin",
            "PASSWORD_PLACEHOLDER");
          DLog.i(TAG, "login hiboard.ret = " + ret);
          if (ret>=0) {
            loginId = ret;
            // Zeroed before hiOnline, whose setters return 1001 without a heartbeat.
            disconnCount = 0;
            hiOnline();
          } else {
            loginCount++;
            if (loginCount > 3) {
              loginCount = 0;
            }
          }
        }
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * The reset runs first while the session can still send, then the session is closed. TaskThread
   * exits after its current pass, and the next get builds a new manager.
   */
  public void destroy() {
    DLog.i(TAG, "destroy: enter.");
    hiBoardReset();
    stop();
    isExeTask = false;
    instances = null;
    DLog.i(TAG, "destroy: done.");
  }
}
