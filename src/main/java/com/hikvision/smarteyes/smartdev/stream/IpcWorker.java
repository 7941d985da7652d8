/*
 * Runs logins, previews, stops and logouts against network cameras through the network SDK, one
 * job per camera ID. Each IPCLoginRun is a Runnable that sits on a pool thread and drains its own
 * small task queue, so the calls queued for one ID run strictly one after another while different
 * IDs run in parallel. Callers take an ID from getID, fetch or create the job with getIPC, then
 * queue work through its async methods. When a job's loop ends, it removes itself from the shared
 * map, and the next getIPC for that ID builds a new one.
 */
package com.hikvision.smarteyes.smartdev.stream;

import android.util.Log;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_PREVIEWINFO;
import com.hikvision.smarteyes.util.log.DLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Module 模块名称: - Module<IpcWorker>
 * @Description 功能描述: - Description<处理多个ipc的登录操作.同一个workerID交替进行登录,预览,登出操作,不同workID之间是并行的>
 */

public class IpcWorker {
    private static final String TAG = "IpcWorker";
    /**
     * Single shared instance, created on first getInstance call and also handed to every new
     * IPCLoginRun.
     */
    private static volatile IpcWorker mWoker;
    /**
     * Static counter that hands out IDs. It is shared by every caller, so two fetchers never get
     * the same ID until it wraps.
     */
    private static AtomicInteger mWorkID = new AtomicInteger(0);
    /**
     * Live jobs keyed by ID. Every read and write locks on this map itself, because getIPC runs on
     * caller threads and removeWorkID runs on pool threads.
     */
    private HashMap<Integer, IPCLoginRun> mWorkList = new HashMap<>();
    /**
     * Each job holds a pool thread until its loop ends, so at most 12 IDs are active at once. A
     * thirteenth job waits in the executor's queue until one finishes.
     */
    private final Executor mExecutor = Executors.newFixedThreadPool(12);


    /**
     * 线程安全的单例
     * @return
     */
    public synchronized static IpcWorker getInstance() {
        // The method is already synchronized, so the inner double check only repeats the same
        // guard.
        if(mWoker==null){
            synchronized (IpcWorker.class){
                if(mWoker==null){
                    mWoker = new IpcWorker();
                }
            }
        }
        return mWoker;
    }

    /**
     * 每个IPC分配一个id
     * @return
     */
    public int getID(){
        //当ID耗尽 就重置为0
        if(mWorkID.get()>=Integer.MAX_VALUE){
            // Resets once the counter reaches Integer.MAX_VALUE, so the increment below never
            // overflows into negative IDs.
            mWorkID.set(0);
        }
        // Returns the value before incrementing, so the first ID handed out is 0.
        return mWorkID.getAndIncrement();
    }

    /**
     * 获取workID对应的任务,不存在则新建,并提交到线程池执行
     * @param workID
     * @return
     */
    public IPCLoginRun getIPC(int workID){
        // Looking up, creating and submitting the job all happen under the map lock, so two
        // callers asking for the same new ID get one job and one submitted thread.
        synchronized (mWorkList){
            IPCLoginRun run = mWorkList.get(workID);
            if(run==null){
                Log.d(TAG, "add new WorkID :"+workID);
                // Passes the static singleton, which getInstance has already set by the time any
                // caller can reach this method.
                run = new IPCLoginRun(workID, mWoker);
                mWorkList.put(workID, run);
                if(mWorkList.containsKey(workID)){
                    Log.d(TAG, "add success :"+workID);
                }
                //使用线程池,减少线程创建销毁的消耗
                mExecutor.execute(run);
            }
            Log.d(TAG,"run size:"+mWorkList.size());
            return run;
        }
    }

    /**
     * 内部通知移除队列
     * @param workID
     */
    private void removeWorkID(int workID){
        // Called from the end of a job's run loop. After this, getIPC with the same ID creates and
        // starts a fresh job.
        synchronized (mWorkList){
            if(mWorkList.containsKey(workID)){
                mWorkList.remove(workID);
                Log.d(TAG, "remove WorkID :"+workID);
            }

        }
    }

    /**
     * One camera's job. Its state fields are written by the queuing thread and read by the pool
     * thread, and the queue fixes the order in which tasks act on them.
     */
    public static class IPCLoginRun implements Runnable{
        private final String TAG = "IPCLoginRun";
        /**
         * Login handle from the SDK, or -1 before login or after a failed login. Preview and
         * logout tasks use whatever value it holds when they run.
         */
        private int mLoginID = -1;
        private WeakReference<IpcWorker> mWorker;
        private IpcBean mIPC;
        /**
         * Milliseconds addTask waits for room in the queue. POOL_TIMEOUT is how long one poll
         * waits before rechecking isRun.
         */
        private static final int WAIT_TIMEOUT = 500;
        private static final int POOL_TIMEOUT = 300;
        private int workID = -1;
        /**
         * Login state: IDLE until loginAynsc, LOGING once a login is queued, LOGOUT once logout is
         * asked for. LOGOUT suppresses login callbacks still pending.
         */
        private static final int LoginSEQ_IDLE = 0;
        private static final int LoginSEQ_LOGING = 1;
        private static final int LoginSEQ_LOGOUT = 2;
        private int loginSEQ = LoginSEQ_IDLE;
        private int mStreamType = 0;
        public static final int MAIN_STREAM = 0;
        public static final int SUB_STREAM = 1;

        public IPCLoginRun setStreamType(int type){
            this.mStreamType = type;
            return this;
        }
        public void setLoginId(int id){
            mLoginID = id;
        }
        private boolean isRun = true;
        /**
         * Holds at most 6 pending tasks. Callers queuing faster than the worker drains them block
         * in addTask.
         */
        private ArrayBlockingQueue<Runnable> mTasks = new ArrayBlockingQueue<Runnable>(6);
        private onLoginListener listener;
        private int playId;

        public IPCLoginRun(int workID, IpcWorker worker){
            this.workID = workID;
            mWorker = new WeakReference<> (worker);
        }

        @Override
        public void run() {
            //阻塞等待任务,超时300ms
            while(isRun){
                try {
                    // The timed poll lets the loop notice isRun becoming false within about 300 ms
                    // even when no tasks arrive.
                    Runnable runnable = mTasks.poll(POOL_TIMEOUT,TimeUnit.MILLISECONDS);
                    if(runnable!=null){
                        runnable.run();
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only printed. The loop keeps running until a queued task
                    // clears isRun.
                    e.printStackTrace();
                }
            }
            // Drops tasks queued after the stop task and releases references to the listener and
            // device once the loop has exited.
            mTasks.clear();
            listener = null;
            mIPC = null;
            // The worker is held weakly. If the singleton were gone, the map entry would simply
            // not be removed.
            if(mWorker!=null&&mWorker.get()!=null){
                mWorker.get().removeWorkID(workID);
            }
            Log.d(TAG,"end login task : "+workID);
        }

        /**
         * 外部获取是否需要重登
         * @param ipc
         * @return
         */
        public boolean needRelogin(IpcBean ipc){
            // No valid login handle always means login is needed, whatever ipc is.
            if(mLoginID<0){
                Log.d(TAG, "mLoginID "+mLoginID);
                return true;
            }

            if(ipc==null){
                return false;
            }

            // With a previous login recorded, login again only if the requested device differs by
            // equals(). With no device recorded but a handle set by setLoginId, the method returns
            // true.
            if(mIPC != null){
                Log.d(TAG, "mIPC is :"+ipc.equals(mIPC));
                return !ipc.equals(mIPC);
            }

            return true;
        }

        /**
         * 登录ipc
         * @param ipc
         * @param listener
         */
        public void loginAynsc(final IpcBean ipc, onLoginListener listener){
            // Device, listener and state are set on the caller thread before the task is queued,
            // so a later logoutAynsc can still cancel the callback.
            this.mIPC = ipc;
            this.listener = listener;
            loginSEQ = LoginSEQ_LOGING;

            addTask(new Runnable() {
                @Override
                public void run() {
                    NET_DVR_DEVICEINFO_V30 deviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
                    Log.d(TAG, "login:"+ipc.getIpAddress());
                    IPCLoginResult result = new IPCLoginResult();
                    // Blocking SDK login on the worker thread. It fills deviceInfoV30 and stores
                    // the handle for later preview and logout tasks.
                    mLoginID = HCNetSDK.getInstance().NET_DVR_Login_V30(ipc.getIpAddress()
                            , ipc.getPortNo(),
                            ipc.getUserName(), ipc.getPassWord(),
                            deviceInfoV30);
                    // On failure the SDK's last error code goes to the listener, unless logout was
                    // requested in the meantime.
                    if (mLoginID < 0) {//login failed
                        int errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                        Log.d(TAG, ipc.getIpAddress()+"login failed :"+errorCode);
                        //回调返回登录失败
                        if(loginSEQ!=LoginSEQ_LOGOUT&&IPCLoginRun.this.listener!=null){
                            result.setSuccess(false);
                            result.setResultCode(errorCode);
                            IPCLoginRun.this.listener.onResult(result);
                        }
                    } else { // login sucess
                        result.setSuccess(true);
                        result.setResultCode(mLoginID);
                        result.setM_iStartChan(0);
                        result.setM_iChanNum(0);
                        result.setM_iChanType(0);
                        // Analog channels take precedence. Digital channels are used only when
                        // there are no analog ones.
                        if (deviceInfoV30.byChanNum > 0) {//模拟通道
                            result.setM_iStartChan(deviceInfoV30.byStartChan);
                            result.setM_iChanNum(deviceInfoV30.byChanNum);
                            result.setM_iChanType(1); //CHANTYPE模拟通道
                        } else if (deviceInfoV30.byIPChanNum > 0) {
                            result.setM_iStartChan(deviceInfoV30.byStartDChan);
                            // The digital count combines a low and a high byte. For example, 4 low
                            // and 1 high gives 4 + 1*256 = 260 channels.
                            result.setM_iChanNum(deviceInfoV30.byIPChanNum
                                    + deviceInfoV30.byHighDChanNum * 256);
                            result.setM_iChanType(0);//CHANTYPE数字通道
                        }
                        //回调返回登录成功
                        Log.d(TAG, ipc.getIpAddress()+"login success :"+mLoginID+"seq:"+loginSEQ);
                        if(loginSEQ!=LoginSEQ_LOGOUT&&IPCLoginRun.this.listener!=null){
                            IPCLoginRun.this.listener.onResult(result);
                        }
                    } // end else login success
                }
            });
        }

        public void playAsync(final SdkFlowFetch.RealDataCallback callBack){
            //回调 连续尝试预览
            addTask(new Runnable() {
                @Override
                public void run() {
                    // Always previews channel 1 with the stream type set through setStreamType,
                    // using a blocking stream mode.
                    NET_DVR_PREVIEWINFO mNET_DVR_PREVIEWINFO = new NET_DVR_PREVIEWINFO();
                    mNET_DVR_PREVIEWINFO.lChannel = 1;
                    mNET_DVR_PREVIEWINFO.dwStreamType = mStreamType;
                    mNET_DVR_PREVIEWINFO.bBlocked = 1;
                    playId = HCNetSDK.getInstance().NET_DVR_RealPlay_V40(mLoginID, mNET_DVR_PREVIEWINFO, callBack);
                    int num = 0;
                    // Retries every 500 ms and gives up once num passes 100, so a failing preview
                    // makes up to 102 attempts over about 50 seconds, during which this job runs
                    // nothing else.
                    while (playId<0){
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        playId = HCNetSDK.getInstance().NET_DVR_RealPlay_V40(mLoginID, mNET_DVR_PREVIEWINFO, callBack);
                        num++;
                        if (num>100){
                            DLog.i(TAG, "run: NET_DVR_RealPlay_V40 retry failed.preview failed.");
                            break;
                        }
                    }
                    DLog.i(TAG, "run: playId = " + playId + ", loginID = " + mLoginID);
                    // Reports the final handle, which is still negative if all retries failed.
                    callBack.onPlayId(playId);
                }
            });
        }

        /**
         * Always queues a stop of the current preview handle. With quit set, it then queues the
         * loop exit, which ends the job after the stop runs.
         */
        public void stopAynsc(boolean quit){
            addTask(new Runnable() {
                @Override
                public void run() {
                    HCNetSDK.getInstance().NET_DVR_StopRealPlay(playId);
                }
            });
            if(quit){
                addTask(new Runnable() {
                    @Override
                    public void run() {
                        isRun = false;
                    }
                });
            }
        }

        /**
         * 登出ipc
         */
        public void logoutAynsc(){
            // Clearing the listener here, on the caller thread, means any login already queued
            // finishes without calling back.
            listener = null;
            if(loginSEQ!=LoginSEQ_IDLE){
                loginSEQ = LoginSEQ_LOGOUT;
                addTask(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "start logout :"+mLoginID);
                        if(mLoginID>=0){
                            HCNetSDK.getInstance().NET_DVR_Logout_V30(mLoginID);
                        }
                    }
                });
            }
            // The loop exit is queued even if no login ever happened, so the job's thread is
            // always released.
            addTask(new Runnable() {
                @Override
                public void run() {
                    isRun = false;
                }
            });
        }

        private void addTask(Runnable runnable){
            try {
                // If the queue stays full for the whole 500 ms, offer returns false and the task
                // is not queued.
                mTasks.offer(runnable,WAIT_TIMEOUT,TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
