/*
 * Runs a device firmware upgrade through the HCNetSDK on one background worker thread that takes
 * queued tasks in order. startUpgrade queues a login (skipped when a login id was given through
 * setlUserID), then the call that opens the upgrade handle, then a progress poll. Each poll
 * re-queues itself about every 1.1 s and reports state to the IUpgradeProgress callback. Once
 * upgrading has ended, the poll queues stopUpgrade, which closes the handle and queues a release
 * task that logs out and ends the worker loop. lUserID, handle and isProgress are shared between
 * the caller's thread and the worker.
 */
package com.hikvision.smarteyes.smartdev.hiboard.upgrade;

import android.util.Log;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 通用升级实现类
 */

public class GeneralUpgradeImpl implements IUpgradeHelper {
    /**
     * Replaced only when it is null or its thread has ended, so every task of one upgrade runs on
     * the same thread.
     */
    private UpgradeWorker progressQuery; //查询进度工作线程

    /**
     * -1 means no login: startUpgrade then queues loginDevice, and logoutDevice resets the value
     * to -1.
     */
    private int lUserID = -1; //登录句柄
    /**
     * -1 means no upgrade is open; the upgrade task sets it and stopUpgrade closes it and resets
     * it.
     */
    private int handle = -1; //升级句柄
    private String filepath;  //文件路径
    private String errMsg = ""; //错误原因
    private String TAG = "GeneralUpgradeImpl";

    private String devIp; //设备ip
    private int port; //设备端口
    private String devName; //设备用户名
    private String devPwd; //设备密码
    /**
     * The poll chain continues while this is true. It becomes false on a failed start, on success,
     * on an error state or through the release task, and is set back to true only when a new
     * worker is made.
     */
    private boolean isProgress = true;// 是否正在升级
    private IUpgradeProgress iUpgradeProgress;

    @Override
    public void init() {
        // Called from the UpgradeExecute constructor, before this class makes any login or upgrade
        // call.
        HCNetSDK.getInstance().NET_DVR_Init();
    }

    public void setDevInfo(String ip, int port, String userName, String userPwd) {
        this.devIp = ip;
        this.devName = userName;
        this.devPwd = userPwd;
        this.port = port;
    }

    public void setlUserID(int lUserID) {
        this.lUserID = lUserID;
    }


    @Override
    public void startUpgrade(String filepath, IUpgradeProgress upgradeProgress) {
        iUpgradeProgress = upgradeProgress;
        this.filepath = filepath;
        // A worker is created on the first start and again once the last one has ended; calls
        // while it runs reuse the same thread and queue.
        if (progressQuery == null || !progressQuery.isAlive()) {
            isProgress = true;
            progressQuery = new UpgradeWorker();
            progressQuery.start();
        }
        // Login is queued ahead of the upgrade task, so that task reads the id the login wrote; a
        // failed login leaves a negative id, and the upgrade task still runs with it.
        if (lUserID == -1) {
            progressQuery.addTask(new Runnable() {
                @Override
                public void run() {
                    loginDevice();
                }
            });
        }

        progressQuery.addTask(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "userId: " + lUserID);
                handle = HCNetSDK.getInstance().NET_DVR_Upgrade(lUserID, filepath);
                if (handle == -1) {
                    Log.d(TAG, "start upgrade failed" + filepath);
                    isProgress = false;
                    // With isProgress false, the poll queued next goes straight to its stop
                    // branch; the error code is the SDK's last error as text.
                    iUpgradeProgress.onResult(false, "" + HCNetSDK.getInstance().NET_DVR_GetLastError());
                } else {
                    Log.d(TAG, "start upgrade success");
                }
            }
        });

        // Queued last so it runs after handle has been set by the task before it.
        progressQuery.addTask(new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        });

    }

    /**
     * 登录设备
     */
    private void loginDevice() {
        NET_DVR_DEVICEINFO_V30 mDeviceInfo = new NET_DVR_DEVICEINFO_V30();
        lUserID = HCNetSDK.getInstance().NET_DVR_Login_V30(devIp, port, devName, devPwd, mDeviceInfo);
        if (lUserID < 0) {
            Log.e(TAG, "loginDevice: " + "failed" + HCNetSDK.getInstance().NET_DVR_GetLastError() + " ip: " + devIp
                    + " port: " + port + "devName:" + devName);
        } else {
            Log.d(TAG, "loginDevice: " + "success");
        }
    }

    /**
     * 登出设备
     */
    private void logoutDevice() {
        if (lUserID >= 0)
            HCNetSDK.getInstance().NET_DVR_Logout_V30(lUserID);
        lUserID = -1;
    }


    /**
     * 查询升级进度
     */
    private void updateProgress() {
        // Ends the chain: no further poll is queued, and stopUpgrade runs as a separate task on
        // the worker.
        if (!isProgress) { //不在升级中
            progressQuery.addTask(new Runnable() {
                @Override
                public void run() {
                    stopUpgrade();
                }
            });
            return;
        }
        try {
            // Sleeping on the worker also holds back every task queued behind this poll for the
            // same 1.1 s.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "updateProgress: " + handle);
        // 1 means done and 2 means still upgrading; any other value is reported as a failure with
        // the raw state as its code, e.g. state 3 gives onResult(false, "3").
        int upgradeStatue = HCNetSDK.getInstance().NET_DVR_GetUpgradeState(handle);
        if (upgradeStatue == 1) {
            iUpgradeProgress.onResult(true, null);
            isProgress = false;
        } else if (upgradeStatue == 2) {//升级中
            int upgradeProgress = HCNetSDK.getInstance().NET_DVR_GetUpgradeProgress(handle);
            iUpgradeProgress.onProgress(upgradeProgress);
        } else {//异常
            isProgress = false;
            iUpgradeProgress.onResult(false, "" + upgradeStatue);
        }
        // Re-queued in every case: after success or an error isProgress is false, so the next run
        // leads to stopUpgrade and then to the release task.
        progressQuery.addTask(new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        });
    }

    /**
     * 停止进度查询
     */
    private void stopProgress() {
        isProgress = false;
    }

    @Override
    public boolean stopUpgrade() {
        // Relies on startUpgrade having made the worker. release only queues the logout, so the
        // handle below is closed first and the logout runs later.
        progressQuery.release();
        if (handle != -1) {
            Log.d(TAG, "stopUpgrade: ");
            HCNetSDK.getInstance().NET_DVR_UploadClose(handle);
            handle = -1;
        }
        return true;
    }

    @Override
    public String errMsg() {
        return errMsg;
    }

    @Override
    public int getType() {
        return UpgradeConstant.TYPE_MAIN_APP;
    }

    @Override
    public boolean isPkgValid(String path) {
        // Every package passes, so UpgradeExecute.start goes on to startUpgrade.
        return true;
    }

    //升级工作线程，用于部分耗时操作，如升级进度查询
    private class UpgradeWorker extends Thread {
        /**
         * Cleared only by the release task, which runs on this same thread.
         */
        private boolean isRun = true;
        private Queue<Runnable> task = new ConcurrentLinkedQueue<>();

        @Override
        public void run() {
            // Tasks run one at a time in the order they were offered; an empty queue is checked
            // again every 100 ms.
            while (isRun) {
                Runnable runnable = task.poll();
                if (runnable != null) {
                    runnable.run();
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Tasks still waiting after release are dropped without running.
            task.clear();
        }

        public void release() {
            // Running release as a queued task lets every earlier task finish before logout and
            // loop exit.
            addTask(new Runnable() {
                @Override
                public void run() {
                    logoutDevice();
                    stopProgress();
                    isRun = false;
                }
            });
        }

        public void addTask(Runnable runnable) {
            task.offer(runnable);
        }
    }

}
