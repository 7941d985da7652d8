/*
 * Adapts the per-camera job in IpcWorker to IFlowFetch. prepareAsync logs in only when needed,
 * startFetch queues a preview whose packets return through RealDataCallback to the OnFlowData
 * sink, and stopFetch queues the stop and the loop exit. It holds one workId, taken lazily from
 * IpcWorker and reset to -1 on stop, so the next use gets a new job. The preview uses the login
 * handle on the same job, so prepareAsync comes before startFetch.
 */
package com.hikvision.smarteyes.smartdev.stream;

import android.util.Log;

import com.hikvision.netsdk.RealPlayCallBack;

/**
 * @Module 模块名称: - Module<SdkFlowFetch>
 * @Description 功能描述: - Description<通过IpcWorker登录IPC并拉取实时码流>
 */

public class SdkFlowFetch implements IFlowFetch{
	private static final String TAG = "SdkFlowFetch";
	private OnFlowData mOnFlowData;
	private IpcBean ipcBean;
	private int workId = -1;
	private int streamType = 0;

	private RealDataCallback realDataCallback;
	private long tSend;
	public SdkFlowFetch(){
		
	}

	public SdkFlowFetch setStreamType(int streamType){
		this.streamType = streamType;
		return this;
	}
	
	public void setIpcInfo(IpcBean ipcBean){
		this.ipcBean = ipcBean;
	}


	private void initWorker(){
		// Takes an ID only when none is held, so repeated calls reuse the same job.
		if(workId<0){
			workId = IpcWorker.getInstance().getID();
		}
	}

	/**
	 *  外部设置登录ID
	 * @param id
	 * @return  链式调用
	 */
	public SdkFlowFetch setLoginId(int id) {
		initWorker();
		IpcWorker.getInstance().getIPC(workId).setLoginId(id);
		return this;
	}

	@Override
	public void prepareAsync(final OnPrepearListener listener) {
		initWorker();
		if(IpcWorker.getInstance().getIPC(workId).needRelogin(ipcBean)){
			Log.d(TAG, "prepareAsync: start login");
			// The callback runs on the job's pool thread. In the no-login branch below, onSuccess
			// runs right away on the caller's thread.
			IpcWorker.getInstance().getIPC(workId).loginAynsc(ipcBean, new onLoginListener() {
				@Override
				public void onResult(IPCLoginResult result) {
					if(result.isSuccess()){

						listener.onSuccess();
					}else{
						listener.onErr(result.getResultCode(),null);
					}
				}
			});
		}else{
			Log.d(TAG, "prepareAsync: no need login");
			listener.onSuccess();
		}
	}

	@Override
	public void init() {

	}

	@Override
	public void startFetch(OnFlowData onFlowData) {
		mOnFlowData = onFlowData;
		startRealPlay();
	}


	/**
	 * isFirst and last_rev_t track when data last arrived. They are written from the SDK's
	 * callback thread.
	 */
	boolean isFirst=true;
	long last_rev_t = System.currentTimeMillis();
	private void startRealPlay() {
		realDataCallback = new RealDataCallback();
		IpcWorker.getInstance().getIPC(workId).setStreamType(streamType).playAsync(realDataCallback);
		tSend = System.currentTimeMillis();
	}

	public class RealDataCallback implements RealPlayCallBack {

		@Override
		public void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {
			if (mOnFlowData != null) {
				mOnFlowData.onData(iDataType, pDataBuffer, iDataSize);
			}
			// 1 为系统头数据
			if (iDataType == 1 || !isFirst) {
				last_rev_t = System.currentTimeMillis();
			}else{
				isFirst = false;
			}
		}

		public void onPlayId(int id){
			if (mOnFlowData != null) {
				mOnFlowData.onResult(id==-1);
			}
		}
	}

	@Override
	public void stopFetch() {
		// getIPC creates and starts a job if none exists for this ID, so stopping also ends such a
		// fresh job. The ID is then dropped so later calls start over.
		IpcWorker.getInstance().getIPC(workId).stopAynsc(true);
		workId = -1;
	}

	@Override
	public void release() {
		stopFetch();
	}


}
