/*
 * On a background thread, keeps a local JSON version record up to date, logs in to the board,
 * reads its firmware versions and, if the app version lacks the expected build prefix, copies the
 * bundled package out of assets and upgrades through UpgradeExecute and GeneralUpgradeImpl.
 * Progress and completion reach a Handler bound to the thread that made this object, which shows
 * toasts and a notification. destroy stops any upgrade, cleans up the SDK if login initialized it,
 * and clears mContext and handler. Clearing them ends the login retry loop and makes late
 * callbacks do nothing. isInit records whether NET_DVR_Init succeeded.
 */
package com.hikvision.smarteyes.smartdev.hiboard.upgrade;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.BytesUtils;
import com.hikvision.smarteyes.util.FileUtils;
import com.hikvision.smarteyes.util.HCNetUtils;
import com.hikvision.smarteyes.util.log.DLog;

import java.io.File;

public class UpgradeMgr {
    private static final String TAG = "UpgradeMgr";

    /**
     * Written by destroy and read by SyncThread and the callbacks on other threads; null marks the
     * manager as destroyed.
     */
    private volatile Context mContext;
    /**
     * Set by the first successful NET_DVR_Init inside login; destroy calls Cleanup only when it is
     * true.
     */
    private boolean isInit = false;

    public UpgradeMgr(Context context){
        mContext = context;
    }

    public void init(){
        // Returns at once; each call starts another thread.
        new SyncThread().start();
    }

    public void destroy(){
        // Null until startUpgrade has made an executor, so before an upgrade only the SDK cleanup
        // applies.
        if(upgradeExecute != null){
            upgradeExecute.stop();
        }

        if(isInit){
            HCNetSDK.getInstance().NET_DVR_Cleanup();
        }
        mContext = null;
        handler = null;
    }

    public class SyncThread extends Thread{

        @Override
        public void run() {
            DLog.i(TAG, "hiboard upgrade thread enter.");

            // With no record, a new one holding only the SDK fields is saved. An existing record
            // is rewritten only when it parses to null or its SDK version differs.
            String infoString = FileUtils.readVersionInfo();
            Gson gson = new Gson();
            if(null == infoString){
                SmartVersionInfo newInfo = new SmartVersionInfo();
                newInfo.setSdkVersion("V1.3.0 build 20200506");
                newInfo.setSdkPw("aGlrMTIzLg==");
                String versionInfo = gson.toJson(newInfo, new TypeToken<SmartVersionInfo>() {
                }.getType());

                FileUtils.saveVersionInfo(versionInfo);

                DLog.i(TAG, "not support and save version info.");
            }else{
                SmartVersionInfo info = gson.fromJson(infoString, new TypeToken<SmartVersionInfo>() {}.getType());

                if(info == null || info.getSdkVersion() == null || !info.getSdkVersion().equals("V1.3.0 build 20200506")){
                    DLog.i(TAG, "update sdk version.");

                    if(info == null) {
                        // A null parse result is replaced by an empty object, so the save below
                        // still writes the SDK fields.
                        info = new SmartVersionInfo();
                    }

                    info.setSdkVersion("V1.3.0 build 20200506");
                    info.setSdkPw("aGlrMTIzLg==");

                    String versionInfo = gson.toJson(info, new TypeToken<SmartVersionInfo>() {
                    }.getType());

                    FileUtils.saveVersionInfo(versionInfo);
                }else{
                    DLog.i(TAG, "no need update sdk version.");
                }
            }

            // Login is retried every 5 s until destroy. The thread ends then or through one of the
            // returns below.
            while(mContext != null) {
                SmartVersionInfo sbi;
                // Returns -1 on any failed login.
                int id = login(DevCons.BOARD_IP, DevCons.BOARD_LOGIN_PORT, "admin", "YOUR_DEVICE_PASSWORD");
                if(id >= 0){
                    DLog.i(TAG, "hiboard login succ.");

                    // A package left by an earlier run is removed before it is decided whether to
                    // upgrade.
                    if (FileUtils.isFileExists("/data/digicap.dav")) {
                        FileUtils.deleteFile("/data/digicap.dav");
                    }

                    sbi = getSmartBoardInfo(id);
                    // Retries every 2 s, for as long as it takes, until a reply parses.
                    while (sbi == null) {
                        try {
                            Thread.sleep(2000);
                        }catch (InterruptedException e){
                            e.printStackTrace();
                        }
                        sbi = getSmartBoardInfo(id);
                        DLog.i(TAG, "hiboard getSmartBoardInfo sbi = " + sbi);
                    }

                    // Any app version that does not start with this prefix, including an empty
                    // one, leads to an upgrade.
                    boolean needUpdate = !sbi.getAppVersion().startsWith("build 20200506");

                    // The saved record now holds the board's versions along with the SDK fields,
                    // replacing the earlier file.
                    sbi.setSdkVersion("V1.3.0 build 20200506");
                    sbi.setSdkPw("aGlrMTIzLg==");

                    String versionInfo = gson.toJson(sbi, new TypeToken<SmartVersionInfo>() {
                    }.getType());

                    FileUtils.saveVersionInfo(versionInfo);

                    if(!needUpdate){
                        DLog.i(TAG, "hiboard not need upgrade.");
                        HCNetSDK.getInstance().NET_DVR_Logout_V30(id);
                        HCNetSDK.getInstance().NET_DVR_Cleanup();
                        return;
                    }

                    // The package is copied into /data/, which gives the path passed to
                    // startUpgrade; after destroy there is no context and it counts as failed.
                    Context context = mContext;
                    if(context == null || !FileUtils.copyFilesFassets(context.getApplicationContext(), "digicap.dav", "/data/")){
                        DLog.e(TAG, "hiboard thread copyFilesFassets failed.");
                        HCNetSDK.getInstance().NET_DVR_Logout_V30(id);
                        HCNetSDK.getInstance().NET_DVR_Cleanup();
                        return;
                    }

                    DLog.i(TAG, "hiboard start upgrade");
                    // The return value is ignored. This thread ends here, while the upgrade goes
                    // on on the GeneralUpgradeImpl worker.
                    startUpgrade(id, "/data/digicap.dav");
                    return;
                }else {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    UpgradeExecute upgradeExecute = null;
    /**
     * Time of the last progress toast, in milliseconds, used to throttle them.
     */
    private long time = 0;

    /**
     * what 0 carries the progress percent in arg1 and what 1 means the upgrade is done; messages
     * that arrive after destroy are dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mContext == null) { // destroyed
                return;
            }
            switch (msg.what) {
                case 0: {
                    // At most one progress toast per 2 s: updates at 0, 1.5 and 2.1 s give toasts
                    // at 0 and 2.1 s.
                    if(System.currentTimeMillis() - time < 2000)
                        return;
                    time = System.currentTimeMillis();
                    Toast.makeText(mContext, "智能小板升级中，请勿断电！升级进度：" + msg.arg1, Toast.LENGTH_SHORT).show();
                    break;
                }
                case 1:
                    Toast.makeText(mContext, "智能小板升级完成。", Toast.LENGTH_SHORT).show();
                    // Runs only after the mContext check above, which the notification needs.
                    showUpgradeNotification();
                    break;
                default:
                    break;
            }
        }
    };

    public int login(String ip, int port, String username, String pwd){
        NET_DVR_DEVICEINFO_V30 mDeviceInfo = new NET_DVR_DEVICEINFO_V30();

        if (!isInit){
            // Tried again on each login until NET_DVR_Init succeeds once.
            isInit = HCNetSDK.getInstance().NET_DVR_Init();
            Log.i(TAG, "NET_DVR_Init = " + isInit);
        }

        int iLogID = HCNetSDK.getInstance().NET_DVR_Login_V30(ip, port, username, pwd, mDeviceInfo);

        if (iLogID < 0) {
            // The error code is not kept; the caller sees only -1.
            HCNetSDK.getInstance().NET_DVR_GetLastError();
            return -1;
        } else {
            DLog.i(TAG,"NET_DVR_Login is Successful! ip = "+ip+",iLogID = " + iLogID);
            return iLogID;
        }
    }

    /**
     * Returns -1 when the path is missing or is a directory, and 1 once the upgrade has been
     * started asynchronously. Passing logid makes GeneralUpgradeImpl skip its own login, and its
     * stop later logs this id out.
     */
    public int startUpgrade(final int logid, String path) {
        File f = new File(path);
        if (f.isDirectory() || !f.exists()){
            DLog.i(TAG,"startUpgrade file not exist. ");
            return -1;
        }

        GeneralUpgradeImpl generalUpgrade = new GeneralUpgradeImpl();
        generalUpgrade.setlUserID(logid);
        upgradeExecute = new UpgradeExecute(path,generalUpgrade.getType(),generalUpgrade,new IUpgradeProgress() {
            @Override
            public void onProgress(int progress) {
                DLog.i(TAG,"startUpgrade onProgress = "+progress);
                // Copied to a local so that destroy clearing the field on another thread between
                // the check and the send cannot break the send.
                Handler h = handler;
                if (h != null) {
                    h.sendMessage(h.obtainMessage(0,progress,0));
                }
            }

            @Override
            public void onResult(boolean isSuccess, String errCode) {
                DLog.i(TAG,"startUpgrade onResult  isSuccess = "+isSuccess);
                // A reboot is requested only after a successful upgrade, and the completion message
                // follows it; a failure is only logged.
                if (!isSuccess) {
                    return;
                }
                // Reboots the board with the same login id used for the upgrade.
                HCNetSDK.getInstance().NET_DVR_RebootDVR(logid);

                Handler h = handler;
                if (h != null) {
                    h.sendMessage(h.obtainMessage(1));
                }
            }
        });
        upgradeExecute.start();
        return 1;
    }

    private void showUpgradeNotification() {
        String title = "升级提示";
        String content = "智能小板升级成功。";
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "");
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // A fixed id, so a later success notification replaces the earlier one.
        manager.notify(11, builder.build());
    }

    private SmartVersionInfo getSmartBoardInfo(int iLogID){
        // The request is only the 4-byte command code at offset 0.
        byte[] sendBuffer = new byte[4];
        // 4字节命令码
        BytesUtils.intToSendBuffer(sendBuffer, DevCons.GET_SMART_BOARD_INFO, 0, 4);
        byte[] recvBuffer = HCNetUtils.getData(iLogID, sendBuffer);
        // A null reply makes this return null; SyncThread then retries.
        if (recvBuffer == null) {
            Log.e(TAG,"getSmartBoardInfo failed.");
            return null;
        }
        SmartVersionInfo info = SmartVersionInfo.createFromBuf(recvBuffer,0);
        DLog.i(TAG,"SmartVersionInfo = "+info);
        return info;
    }
}
