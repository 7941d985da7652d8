/*
 * Runs as an Android bound service that exposes face detection, modeling, comparison and
 * face-database operations to other processes through the FaceRemoteInterface binder, which is
 * also registered with ServiceManager when the service is started. Each binder call parses its
 * JSON or shared-memory input and forwards it to Recognition, HiBoardMgr, FaceBuildMgr or
 * FaceDBHelper, choosing among them by the detected face capability or by a type field in the
 * request. Results flow back two ways: the engines push CallbackDataBean items into a queue that
 * the main-thread handler drains to data listeners, and compare or rectangle results arrive
 * through onResult and are broadcast to listeners. All three listener kinds share one
 * RemoteCallbackList and are told apart by their registration cookie. Raw image frames are staged
 * in the shared byYUV and certYuv buffers, so a frame upload must come before the detect, build or
 * compare call that reads it.
 */
package com.hikvision.smarteyes.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.MemoryFile;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hikvision.smarteyes.aidl.CreateHandleParam;
import com.hikvision.smarteyes.aidl.DestroyHandleParam;
import com.hikvision.smarteyes.aidl.FaceRemoteInterface;
import com.hikvision.smarteyes.aidl.FrBuildModel2Param;
import com.hikvision.smarteyes.aidl.FrBuildModelParam;
import com.hikvision.smarteyes.aidl.FrCertBuildModelParam;
import com.hikvision.smarteyes.aidl.FrCertCompareParam;
import com.hikvision.smarteyes.aidl.FrFaceCompare2Param;
import com.hikvision.smarteyes.aidl.FrFaceCompareParam;
import com.hikvision.smarteyes.aidl.FrFaceConfigParam;
import com.hikvision.smarteyes.aidl.FrRectLandMarkDetectParam;
import com.hikvision.smarteyes.aidl.IFaceCompareListener;
import com.hikvision.smarteyes.aidl.IFaceDataListener;
import com.hikvision.smarteyes.aidl.IFaceRectListener;
import com.hikvision.smarteyes.aidl.SendBytesParam;
import com.hikvision.smarteyes.data.EventMessage;
import com.hikvision.smarteyes.data.EventType;
import com.hikvision.smarteyes.db.FaceBuildBean;
import com.hikvision.smarteyes.db.FaceBuildMgr;
import com.hikvision.smarteyes.db.FaceDBHelper;
import com.hikvision.smarteyes.db.FaceInfo;
import com.hikvision.smarteyes.db.PfdInfo;
import com.hikvision.smarteyes.facelib.FaceLibHandle;
import com.hikvision.smarteyes.facelib.MessageHandle;
import com.hikvision.smarteyes.smartdev.android.FACE_RECT_KEYLANDMARK_DATA;
import com.hikvision.smarteyes.smartdev.android.FrameData;
import com.hikvision.smarteyes.smartdev.android.Recognition;
import com.hikvision.smarteyes.smartdev.data.ConfigUtils;
import com.hikvision.smarteyes.smartdev.data.FaceConfig;
import com.hikvision.smarteyes.smartdev.data.ParamData;
import com.hikvision.smarteyes.smartdev.data.SmartConsts;
import com.hikvision.smarteyes.smartdev.data.TaskParam;
import com.hikvision.smarteyes.smartdev.hiboard.CalibrationThread;
import com.hikvision.smarteyes.smartdev.hiboard.HiAlarmServer;
import com.hikvision.smarteyes.smartdev.hiboard.HiBoardMgr;
import com.hikvision.smarteyes.smartdev.hiboard.upgrade.UpgradeMgr;
import com.hikvision.smarteyes.util.BytesUtils;
import com.hikvision.smarteyes.util.CrashUtil;
import com.hikvision.smarteyes.util.FileUtils;
import com.hikvision.smarteyes.util.SPUtils;
import com.hikvision.smarteyes.util.ThreadPoolUtil;
import com.hikvision.smarteyes.util.log.DLog;

import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 说明：远程服务，对外提供人脸相关功能的操作
 */
public class SmartFaceService extends Service implements Recognition.FaceCompareResultListener {
	public static final String ACTION_SERVICE_SMARTFACE_SERVICE = "com.hikvision.smarteyes.SMARTFACE_SERVICE";
	private static final String TAG = "SmartFaceService";
	/**
	 * Handler message codes: queued callback data ready, resume an interrupted face-library
	 * download, and show a toast whose obj is a string resource id.
	 */
	private static final int MSG_SEND_CALL_DATA = 0x01;
	private static final int MSG_FACE_TASK_RECOVERY = 0x02;
	private static final int MSG_TOAST_SHOW = 0x03;
	// 远程回调管理
	private RemoteCallbackList remoteCallback = new RemoteCallbackList();

	/**
	 * Shared frame buffer read by the detect, build and compare calls; SendBytes replaces it with
	 * a buffer sized to each new frame, so its length is not fixed after the first chunked upload.
	 */
	private byte[] byYUV = new byte[5529600];
	/**
	 * Certificate image buffer filled only by setCertParcelFileDescriptor and read by
	 * FrCertBuildModel; uploads longer than its length are rejected.
	 */
	private byte[] certYuv = new byte[19300];
	private String faceRectcallback = "faceRectcallback";
	private String faceComparecallback = "faceComparecallback";
	private String faceDataCallback = "faceDataCallback";

	/**
	 * True when the next SendBytes call begins a new frame; the calls that consume byYUV set it
	 * back to true.
	 */
	private boolean start = true;
	/**
	 * Write position inside byYUV for chunked uploads, reset to 0 whenever a new frame begins.
	 */
	private int yuvOffset = 0;
	private Map<String, byte[]> byteMaps = new HashMap<>();
	private SmartFaceService mContext;
	/**
	 * Volatile because it is written on binder callbacks and read by the capability-polling thread
	 * in initSmartDev.
	 */
	private volatile boolean isBind = false;
	/**
	 * Synchronized because engine threads add beans while the main-thread handler removes them in
	 * sendCallData.
	 */
	private List<CallbackDataBean> callbackDataBeanList = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Shared by FaceBuildMgr, Recognition and HiAlarmServer; null beans are dropped, and once
	 * onDestroy has nulled the handler, beans are still queued but nothing is posted to deliver
	 * them.
	 */
	private CallbackDataListener callbackDataListener = new CallbackDataListener() {
		@Override
		public void callback(CallbackDataBean bean) {
			if (bean == null) {
				DLog.i(TAG, "callback: bean is null.");
				return;
			}
			// 进行数据回调
			callbackDataBeanList.add(bean);
			if (handler != null) {
				handler.sendEmptyMessage(MSG_SEND_CALL_DATA);
			}
		}
	};
	/**
	 * Face capability detected at startup: -1 until initSmartDev sees FaceBuildMgr report a
	 * positive value; 2 selects the HiBoard path in the listener and unregister calls.
	 */
	private int capa = -1;
	/**
	 * Time of the last toast shown, used by onEvent to throttle interval toasts.
	 */
	private long toastTime = 0L;
	/**
	 * Client interface version taken from the "interface_version" intent extra, default 0; values
	 * of 3 or more select data-listener mode at startup.
	 */
	private int ifVersion = 0;

	/**
	 * Created without an explicit Looper, so it runs on the thread that builds the service; all
	 * callback delivery, download recovery and toasts therefore execute on that thread one at a
	 * time.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

				// Several posts may pile up, but each run of sendCallData empties the queue, so
				// later runs find nothing to send.
				case MSG_SEND_CALL_DATA:
					sendCallData();
					break;

				case MSG_FACE_TASK_RECOVERY:
					recoveryFaceDownloadTask();
					break;

				case MSG_TOAST_SHOW:
					Toast.makeText(mContext, getString((int) msg.obj), Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * 远程调用接口
	 */
	private final FaceRemoteInterface.Stub stub = new FaceRemoteInterface.Stub() {

		// Puts the engine into data-callback mode: on capability 2 the HiBoard alarm server starts
		// and feeds callbackDataListener, otherwise Recognition gets the data listener and its
		// compare listener is cleared. Returns 0 on success and 1001 if registration fails or
		// throws.
		@Override
		public int RegisterFaceDataListener(IFaceDataListener ifdl) {
			boolean ret = false;
			try {
				ret = remoteCallback.register(ifdl, faceDataCallback);
				DLog.i(TAG, "RegisterFaceDataListener start capa = " + capa);
				if (capa == 2) {
					// 针对海思平台的需求
					HiBoardMgr.get().init();
					HiAlarmServer.getInstance().setCallbackDataListener(callbackDataListener);
					HiAlarmServer.getInstance().startServer();
				} else {
					Recognition.getInstace().setCallbackDataListener(callbackDataListener);
					Recognition.getInstace().setmContext(mContext);
					Recognition.getInstace().setCompareResultListner(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			DLog.i(TAG, "RegisterFaceDataListener ret = " + ret);
			return ret ? 0 : 1001;
		}

		// A stop task is sent before unregistering unless FaceBuildMgr is currently building
		// models, so an ongoing build is not interrupted; capability 2 also stops the alarm
		// server.
		@Override
		public int UnRegisterFaceDataListener(IFaceDataListener ifdl) {
			// 未在建模时停止任务
			if (!FaceBuildMgr.getInstance().isBuildModeling()) {
				TaskParam taskParam = new TaskParam();
				taskParam.setTaskCmd(SmartConsts.TASK_PARAM_STOP);
				if (capa == 2) {
					HiBoardMgr.get().startTask(taskParam);
					HiAlarmServer.getInstance().stopServer();
				} else {
					Recognition.getInstace().startTask(taskParam);
				}
			}

			if (remoteCallback == null) {
				return 0;
			}
			boolean ret = false;
			try {
				ret = remoteCallback.unregister(ifdl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DLog.i(TAG, "UnRegisterFaceDataListener ret = " + ret);
			return ret ? 0 : 1001;
		}

		// Only capability 2 acts on parameters: type 1 sets the board's image source, type 2
		// starts stream transfer when an IPC bean is present and stops it otherwise. Capability 1
		// and any other value return 0 without doing anything.
		@Override
		public int setParam(String paramStr) {
			int ret = 0;
			ParamData paramData = JSON.parseObject(paramStr, ParamData.class);
			if (FaceBuildMgr.getInstance().getSupport() == 1) {

			} else if (FaceBuildMgr.getInstance().getSupport() == 2) {
				if (paramData.getParamType() == 1) { // 设置海思平台入图方式
					ret = HiBoardMgr.get().setHiboardDataSrc(paramData.getDataSrcParam());
				} else if (paramData.getParamType() == 2) { // 设置海思直播流参数
					if (paramData.getIpcBean() != null) {
						ret = HiBoardMgr.get().startStreamTrans(paramData.getIpcBean());
					} else {
						ret = HiBoardMgr.get().stopStreamTrans();
					}
				}
			}
			DLog.i(TAG, "setParam: paramData = " + paramData + ",ret = " + ret);
			return ret;
		}

		// Capability 2 records the task in FaceBuildMgr before the modeling check, so the task is
		// stored even when dispatch is refused with return code 2. Capabilities other than 1 or 2
		// return 0.
		@Override
		public int setFaceTask(String sdtParamStr) {
			TaskParam sdtParam = JSON.parseObject(sdtParamStr, TaskParam.class);
			int ret = 0;
			if (FaceBuildMgr.getInstance().getSupport() == 1) {
				ret = Recognition.getInstace().startTask(sdtParam);
			} else if (FaceBuildMgr.getInstance().getSupport() == 2){
				FaceBuildMgr.getInstance().setTaskParam(sdtParam);
				// 如果正在建模则不下发任务
				if (FaceBuildMgr.getInstance().isBuildModeling()) {
					return 0x02;
				}
				ret = HiBoardMgr.get().startTask(sdtParam);
			}
			return ret;
		}

		// Reads exactly length bytes from the caller's descriptor, attaches them to the FrameData
		// parsed from JSON and routes by dataType: 0 goes to Recognition, 1 to HiBoard, and any
		// other value is dropped while 0 is still returned.
		@Override
		public int setFrameData(ParcelFileDescriptor pfd, int length, String sftfStr) {
			FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
			try {
				byte[] bytes = new byte[length];
				new DataInputStream(fis).readFully(bytes, 0, length);
				FrameData frameData = JSON.parseObject(sftfStr, FrameData.class);
				frameData.setYuvData(bytes);
				if (frameData.getDataType() == 0) {
					Recognition.getInstace().setFrameData(frameData);
				} else if (frameData.getDataType() == 1) {
					HiBoardMgr.get().sendPicData(frameData);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "setCertParcelFileDescriptor erro :" + e.getMessage());
				return 1003;
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					pfd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		// The payload is a JSON array of face UUID strings decoded with the platform default
		// charset; the database helper's result is returned directly, and any exception yields
		// 1003.
		@Override
		public int addCloudFaceList(ParcelFileDescriptor pfd, int length) {
			FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
			try {
				byte[] bytes = new byte[length];
				new DataInputStream(fis).readFully(bytes, 0, length);
				String listStr = new String(bytes);
				List<String> faceUuidList = JSON.parseArray(listStr, String.class);
				return FaceDBHelper.get().addCloudFaceList(faceUuidList);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "setCertParcelFileDescriptor erro :" + e.getMessage());
				return 1003;
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					pfd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The payload is a JSON array of FaceBuildBean items that starts a model build; build
		// results are collected later through getfaceBuildResult.
		@Override
		public int faceBuildModel(ParcelFileDescriptor pfd, int length) {
			FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
			try {
				byte[] bytes = new byte[length];
				new DataInputStream(fis).readFully(bytes, 0, length);
				String fbbListStr = new String(bytes);
				// 下发建模数据
				List<FaceBuildBean> fbbList = JSON.parseArray(fbbListStr, FaceBuildBean.class);
				return FaceBuildMgr.getInstance().startBuildModel(fbbList, null);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "setCertParcelFileDescriptor erro :" + e.getMessage());
				return 1003;
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					pfd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public int delCloudFaceData(String faceUuid) {
			return FaceDBHelper.get().deleteData(faceUuid);
		}

		@Override
		public int delAllFaceData() {
			return FaceDBHelper.get().deleteAll();
		}

		// Packs the stored record, picture and/or model into a PfdInfo blob and returns it in
		// shared memory. An unknown UUID gives status 1310. dataType 3 reads the model, 2 the
		// picture, 4 both, and any other type carries status 0 with no data.
		@Override
		public ParcelFileDescriptor getCloudFaceData(String faceUuid, int dataType) {
			// 首先根据参数拼接出业务本地数据
			DLog.i(TAG, "getCloudFaceData: faceUuid = " + faceUuid);
			FaceInfo faceInfo = FaceDBHelper.get().queryData(faceUuid);
			PfdInfo pfdInfo = null;
			byte[] data = null;
			if (faceInfo == null) {
				// 没找到对应的数据
				pfdInfo = new PfdInfo(1310, dataType);
				data = pfdInfo.createPfdData();
			} else {
				int ret = 0;
				byte[] picData = null;
				byte[] modelData = null;
				if (dataType == 3) { // 获取模板数据
					modelData = FileUtils.readModelFile(faceInfo.getModelPath());
					ret =  modelData == null ? 1312 : 0;
				} else if (dataType == 2) { // 获取图片数据
					picData = FileUtils.readPicFile(faceInfo.getPicPath());
					ret = picData == null ? 1311 : 0;
				} else if (dataType == 4) { // 获取图片和模板数据
					picData = FileUtils.readPicFile(faceInfo.getPicPath());
					modelData = FileUtils.readModelFile(faceInfo.getModelPath());
					// With dataType 4 the model check runs second, so when both files are missing
					// the status ends as 1312 rather than 1311.
					if (picData == null) {
						ret = 1311;
					}
					if (modelData == null) {
						ret = 1312;
					}
				}
				pfdInfo = new PfdInfo(ret, dataType);
				pfdInfo.setCloudFaceInfo(faceInfo);
				pfdInfo.setModelData(modelData);
				pfdInfo.setPicData(picData);
				data = pfdInfo.createPfdData();
			}

			/**
			 *
			 * 向远程服务写入特征值和图片
			 *
			 */
			OutputStream os = null;
			MemoryFile mf = null;
			try {
				// 根据需要分配的内存长度，创建一个内部内存
				mf = new MemoryFile("data", data.length);
				//向内存写入数据
				os = mf.getOutputStream();
				os.write(data);
				//生成
				Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
				FileDescriptor des = (FileDescriptor) method.invoke(mf);
				//创建一个内存数据的复制
				ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(des);
				Log.i("CallbackDataBean", "writeDataToPfd: write pfd = " + pfd);
				return pfd;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (mf != null) {
					mf.close();
				}
			}
			// Reached only when writing or the reflective lookup throws, so the caller receives
			// null instead of a descriptor.
			return null;
		}

		// Returns every stored face UUID as a length-prefixed JSON array in shared memory; for
		// example one UUID "a" gives JSON ["a"] of 5 bytes, so the blob is 9 bytes with 5 in the
		// 4-byte prefix.
		@Override
		public ParcelFileDescriptor getAllCloudFace() {
			List<FaceInfo> cfiList = FaceDBHelper.get().queryAllData(null);
			List<String> faceUuidList = new ArrayList<>();
			if (cfiList != null) {
				DLog.i(TAG, "getAllCloudFace: cfiList size = " + cfiList.size());
				for (int i = 0; i < cfiList.size(); i++) {
					faceUuidList.add(cfiList.get(i).getFaceUuid());
				}
			}

			byte[] rawBytes = null;
			if (!faceUuidList.isEmpty()) {
				rawBytes = new Gson().toJson(faceUuidList).getBytes();
			}

			byte[] data = null;
			// With no stored faces the blob is only the 4-byte prefix holding 0, so the reader
			// always finds a length field.
			if (rawBytes == null) {
				data = new byte[4];
				BytesUtils.intToSendBuffer(data, 0, 0, 4);
			} else {
				data = new byte[rawBytes.length + 4];
				BytesUtils.intToSendBuffer(data, rawBytes.length, 0, 4);
				System.arraycopy(rawBytes, 0, data, 4, rawBytes.length);
			}

			/**
			 *
			 * 向远程服务写入数据
			 *
			 */
			OutputStream os = null;
			MemoryFile mf = null;
			try {
				// 根据需要分配的内存长度，创建一个内部内存
				mf = new MemoryFile("data", data.length);
				//向内存写入数据
				os = mf.getOutputStream();
				os.write(data);
				//生成
				Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
				FileDescriptor des = (FileDescriptor) method.invoke(mf);
				//创建一个内存数据的复制
				ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(des);
				DLog.i("CallbackDataBean", "writeDataToPfd: write pfd = " + pfd);
				return pfd;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (mf != null) {
					mf.close();
				}
			}
			return null;
		}

		// Hands out the accumulated build results once: serializing and clearing happen under the
		// list's own lock, so results added by the builder in between are neither lost nor sent
		// twice. An empty list serializes to "[]", giving a 6-byte blob with 2 in the prefix.
		@Override
		public ParcelFileDescriptor getfaceBuildResult() {
			List<FaceBuildBean> fbbResultList = FaceBuildMgr.getInstance().getFaceBuildBeanResultList();
			String listStr;
			synchronized (fbbResultList) {
				listStr = JSON.toJSONString(fbbResultList);
				fbbResultList.clear();
			}
			DLog.i(TAG, "getfaceBuildResult: listStr = " + listStr);
			byte[] bytes = listStr.getBytes();
			// 预留四个字节存放数据的长度
			byte[] data = new byte[bytes.length + 4];
			BytesUtils.intToSendBuffer(data, bytes.length, 0, 4);
			System.arraycopy(bytes, 0, data, 4, bytes.length);
			// 向远程调用侧写入数据
			OutputStream os = null;
			MemoryFile mf = null;
			try {
				// 根据需要分配的内存长度，创建一个内部内存
				mf = new MemoryFile("data", data.length);
				// 向内存写入数据
				os = mf.getOutputStream();
				os.write(data);
				//生成
				Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
				FileDescriptor des = (FileDescriptor) method.invoke(mf);
				//创建一个内存数据的复制
				ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(des);
				DLog.i("CallbackDataBean", "writeDataToPfd: write pfd = " + pfd);
				return pfd;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (mf != null) {
					mf.close();
				}
			}
			return null;
		}

		// The config is serialized with Gson and returned as a JSON string; setFaceConfig accepts
		// the same form.
		@Override
		public String getFaceConfig() {
			FaceConfig faceConfig = ConfigUtils.getFaceConfig();
			return new Gson().toJson(faceConfig);
		}

		@Override
		public String getVersionInfo() {
			String sv = FileUtils.readVersionInfo();
			DLog.i(TAG, "getVersionInfo sv = " + sv);
			return sv;
		}

		@Override
		public int setFaceConfig(String sfcStr) {
			FaceConfig faceConfig = new Gson().fromJson(sfcStr, new TypeToken<FaceConfig>(){}.getType());
			DLog.i(TAG, "setFaceConfig: faceConfig = " + faceConfig);
			return ConfigUtils.setFaceConfig(faceConfig);
		}

		// Creates a Recognition handle with the caller's id and thread count, always loading the
		// model file at the fixed path given here.
		@Override
		public int CreateHandle(CreateHandleParam param) throws RemoteException {
			int ret = 0;
			DLog.i(TAG, "============CreateHandle=============");
			ret = Recognition.getInstace().createHandle(param.getHanleId(), "/data/ARM_model_mobile_dfr_v2.0_build20191104.bin", param.getThreadNum());
			DLog.i(TAG, "CreateHandle ret = " + ret);
			return ret;
		}

		@Override
		public int DestroyHandle(DestroyHandleParam destroyHandleParam) throws RemoteException {
			DLog.i(TAG, "==============DestroyHandle==============");
			int ret = 0;
			ret = Recognition.getInstace().destroyHandle(destroyHandleParam.getHandleId());
			DLog.i(TAG, "DestroyHandle ret = " + ret);
			return ret;
		}

		// Runs detection on the frame previously staged in byYUV by SendBytes or
		// setPicParcelFileDescriptor, then sets start so the next SendBytes begins a new frame.
		@Override
		public int FrRectLandMarkDetect(FrRectLandMarkDetectParam param) throws RemoteException {
			DLog.i(TAG, "===========FrRectLandMarkDetect: ============");
			int ret = Recognition.getInstace().frRectLandMarkDetect(param.getHandleId(), param.getnTypeYUV(), byYUV, param.getnLen(), param.getnWidth(), param.getnHeight(), param.getnRotation(), param.getRect_landmark_data());
			DLog.i(TAG, "FrRectLandMarkDetect res = " + ret);
			start = true;
			return ret;
		}

		// Builds a model from the staged byYUV frame; like the other byYUV consumers it resets
		// start afterwards.
		@Override
		public int FrBuildModel(FrBuildModelParam param) throws RemoteException {
			DLog.i(TAG, "================FrBuildModel==================" + byteMaps.size());
			int ret = Recognition.getInstace().frBuildModel(param.getHandleId(), param.getnTypeYUV(), byYUV, param.getnLen(), param.getnWidth(), param.getnHeight(), param.getnRotation(), param.getOutData());
			DLog.i(TAG, "FrBuildModel ret = " + ret);
			start = true;
			return ret;
		}

		// Works only from the handle's earlier detection result, selected by rect index, so it
		// neither reads byYUV nor resets start.
		@Override
		public int FrBuildModel2(FrBuildModel2Param param) throws RemoteException {
			DLog.i(TAG, "==FrBuildModel2==");
			DLog.i(TAG, "byteMaps.size() = " + byteMaps.size());
			int ret = Recognition.getInstace().frBuildModel2(param.getHandleId(), param.getRectIndex(), param.getOutData());
			DLog.i(TAG, "FrBuildModel2 ret = " + ret);
			return ret;
		}

		// Reads faceBytesSize bytes, parses them into a model-library structure and passes it to
		// Recognition; a negative size returns 1003 before allocation, and the descriptor is
		// closed on every path.
		@Override
		public int FrFaceModelLibDownload(ParcelFileDescriptor pfd, int faceBytesSize) throws RemoteException {
			DLog.i(TAG, "==FrFaceModelLibDownload==");
			FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
			int ret = 0;
			try {
				if (faceBytesSize < 0) {
					return 1003;
				}
				byte[] recvBuff = new byte[faceBytesSize];
				new DataInputStream(fis).readFully(recvBuff, 0, faceBytesSize);
				Recognition.FACE_MODEL_LIB_DATA faceModelLibData = Recognition.FACE_MODEL_LIB_DATA.readData(recvBuff);
				ret = Recognition.getInstace().frFaceModelLibDownload(faceModelLibData);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "setCertParcelFileDescriptor erro :" + e.getMessage());
				return 1003;
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					pfd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			DLog.i(TAG, "FrFaceModelLibDownload ret = " + ret);
			return ret;
		}

		// The caller's region is overwritten with x=0, y=0, width=1, height=1 before the config is
		// applied, so any region sent by the client is ignored.
		@Override
		public int FrFaceConfig(FrFaceConfigParam param) throws RemoteException {
			DLog.i(TAG, "==FrFaceConfig==");
			int ret = 0;
			Recognition.FACE_COMPARE_CONFIG config = param.getRecognition_config();
			config.fX = 0;
			config.fHeight = 1;
			config.fY = 0;
			config.fWidth = 1;
			ret = Recognition.getInstace().frFaceConfig(config);
			DLog.i(TAG, "FrFaceConfig ret = " + ret);
			return ret;
		}

		@Override
		public int FrFaceCompare(FrFaceCompareParam param) throws RemoteException {
			DLog.i(TAG, "==FrFaceCompare== ");
			int ret = 0;
			ret = Recognition.getInstace().frFaceCompare(param.getHandleId(), param.getnTypeYUV(), byYUV, param.getnLen(), param.getnWidth(), param.getnHeight(), param.getnRotation(), param.getResult());
			DLog.i(TAG, "FrFaceCompare ret = " + ret);
			start = true;
			return ret;
		}

		@Override
		public int FrFaceCompare2(FrFaceCompare2Param param) throws RemoteException {
			DLog.i(TAG, "==FrFaceCompare2==");
			int ret = 0;
			ret = Recognition.getInstace().frFaceCompare2(param.getHandleId(), param.getResult());
			DLog.i(TAG, "FrFaceCompare2 ret = " + ret);
			return ret;
		}

		// Reads certYuv, which must first be filled by setCertParcelFileDescriptor; start is not
		// reset here.
		@Override
		public int FrCertBuildModel(FrCertBuildModelParam param) throws RemoteException {
			DLog.i(TAG, "==FrCertBuildModel== ");
			int ret = Recognition.getInstace().frCertBuildModel(param.getHandleId(), param.getnTypeYUV(), certYuv, param.getnLen(), param.getnWidth(), param.getnHeight());
			DLog.i(TAG, "FrCertBuildModel ret = " + ret);
			return ret;
		}

		@Override
		public int FrCertCompare(FrCertCompareParam param) throws RemoteException {
			DLog.i(TAG, "==FrCertCompare=== ");
			int ret = 0;
			ret = Recognition.getInstace().frCertCompare(param.getHandleId(), param.getnTypeYUV(), byYUV, param.getnLen(), param.getnWidth(), param.getnHeight(), param.getnRotation(), param.getResult());
			DLog.i(TAG, "FrCertCompare ret = " + ret);
			start = true;
			return ret;
		}

		// Reassembles a frame sent in chunks: the first call after start allocates a buffer of
		// nLen and rewinds the offset, and later calls append. For example, nLen=10 with chunks of
		// 6 and 4 moves the offset to 6 then 10, and a further chunk of 1 is rejected because 1 >
		// 10-10.
		@Override
		public int SendBytes(SendBytesParam param) throws RemoteException {
			if (start) {
				// A negative length returns before start is cleared, so the next call still starts
				// a new frame.
				if (param.getnLen() < 0) {
					return 1003;
				}
				yuvOffset = 0;
				byYUV = null;
				byYUV = new byte[param.getnLen()];
			}
			start = false;
			byte[] chunk = param.getByYUV();
			// A null chunk or one that would overrun the buffer is rejected with 1003, but start
			// has already been cleared, so later chunks continue appending to the same frame.
			if (chunk == null || chunk.length > byYUV.length - yuvOffset) {
				return 1003;
			}
			System.arraycopy(chunk, 0, byYUV, yuvOffset, chunk.length);
			yuvOffset += chunk.length;
			return 0;
		}

		// Reads exactly length bytes from the descriptor; if the read fails, the buffer is still
		// returned, with only the bytes that arrived filled in.
		private byte[] readFromMemoryFile(FileDescriptor fd, int length) {
			Log.i(TAG, "readFromMemoryFile FileDescriptor fd = " + fd);
			FileInputStream fis = new FileInputStream(fd);
			byte[] buffer = new byte[length];
			try {
				new DataInputStream(fis).readFully(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return buffer;
		}

		// Switches Recognition into compare mode: the data listener is cleared and this service
		// becomes the result listener, so results reach onResult and are broadcast to listeners
		// registered with the compare cookie.
		@Override
		public int RegisterListener(IFaceCompareListener listener) {
			DLog.i(TAG, "=================RegisterListener================");
			boolean ret = false;
			try {
				Recognition.getInstace().setCallbackDataListener(null);
				Recognition.getInstace().setmContext(mContext);
				Recognition.getInstace().setCompareResultListner(mContext);
				ret = remoteCallback.register(listener, faceComparecallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DLog.i(TAG, "RegisterListener ret = " + ret);
			return ret ? 0 : 1001;
		}

		// After unregistering, error handles are destroyed through Recognition; the return value
		// reflects only the unregister result.
		@Override
		public int UnRegisterListener(IFaceCompareListener listener) {
			DLog.i(TAG, "=================UnRegisterListener================");
			if (remoteCallback == null) {
				return 0;
			}
			boolean ret = false;
			try {
				ret = remoteCallback.unregister(listener);
				Recognition.getInstace().destoryErrHandle();
			} catch (Exception e) {
				e.printStackTrace();
			}
			DLog.i(TAG, "UnRegisterListener ret = " + ret);
			return ret ? 0 : 1001;
		}

		// Rectangle listeners receive types 3 and 4 from onResult; registration changes no engine
		// mode.
		@Override
		public int RegisterFaceRectListener(IFaceRectListener listener) {
			DLog.i(TAG, "=================RegisterFaceRectListener================");
			boolean ret = false;
			try {
				ret = remoteCallback.register(listener, faceRectcallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DLog.i(TAG, "RegisterFaceRectListener ret = " + ret);
			return ret ? 0 : 1001;
		}

		@Override
		public int UnRegisterFaceRectListener(IFaceRectListener listener) {
			DLog.i(TAG, "=================UnRegisterFaceRectListener================");
			if (remoteCallback == null) {
				return 0;
			}
			boolean ret = false;
			try {
				ret = remoteCallback.unregister(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DLog.i(TAG, "UnRegisterFaceRectListener ret = " + ret);
			return ret ? 0 : 1001;
		}

		// Copies the picture into byYUV from offset 0 without resizing it, so the allowed length
		// is whatever byYUV currently holds, which after SendBytes may be the last chunked frame's
		// size rather than the initial capacity. Neither start nor yuvOffset changes.
		@Override
		public int setPicParcelFileDescriptor(ParcelFileDescriptor pfd, int length) {
			FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
			try {
				if (length < 0 || length > byYUV.length) {
					return 1003;
				}
				new DataInputStream(fis).readFully(byYUV, 0, length);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "setPicParcelFileDescriptor erro :" + e.getMessage());
				return 1003;
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					pfd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		// Fills certYuv from offset 0; lengths above its fixed capacity return 1003 before
		// anything is read.
		@Override
		public int setCertParcelFileDescriptor(ParcelFileDescriptor pfd, int length) {
			FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
			try {
				if (length < 0 || length > certYuv.length) {
					return 1003;
				}
				new DataInputStream(fis).readFully(certYuv, 0, length);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "setCertParcelFileDescriptor erro :" + e.getMessage());
				return 1003;
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					pfd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		// Reads and parses the model-library bytes but passes nothing on; returns 0 on success and
		// 1003 on a negative size or read error.
		@Override
		public int setLibParcelFileDescriptor(ParcelFileDescriptor pfd, int faceBytesSize) throws RemoteException {
			FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
			try {
				if (faceBytesSize < 0) {
					return 1003;
				}
				byte[] recvBuff = new byte[faceBytesSize];
				new DataInputStream(fis).readFully(recvBuff, 0, faceBytesSize);
				Recognition.FACE_MODEL_LIB_DATA.readData(recvBuff);

			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "setCertParcelFileDescriptor erro :" + e.getMessage());
				return 1003;
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					pfd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return 0;
		}

		@Override
		public int GetHandleID() throws RemoteException {
			DLog.i(TAG, "=================GetHandleID================");
			int ret = Recognition.getInstace().getHandleID();
			DLog.i(TAG, "GetHandleID ret = " + ret);
			return ret;
		}

		@Override
		public int GetHandleIDState(int nId) throws RemoteException {
			DLog.i(TAG, "=================GetHandleIDState================");
			int ret = Recognition.getInstace().getHandleIDState(nId);
			DLog.i(TAG, "GetHandleIDState ret = " + ret);
			return ret;
		}

		@Override
		public int DestoryErrHandle() throws RemoteException {
			DLog.i(TAG, "=================DestoryErrHandle================");
			int ret = Recognition.getInstace().destoryErrHandle();
			DLog.i(TAG, "DestoryErrHandle ret = " + ret);
			return ret;
		}
	};

	/**
	 * Records the client's interface version and the bound state; the polling thread in
	 * initSmartDev reads both once the capability is known.
	 */
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		ifVersion = intent.getIntExtra("interface_version", 0);
		isBind = true;
		DLog.i(TAG, "onBind: enter ifVersion = " + ifVersion + ",capa = " + capa);
		return stub;
	}

	/**
	 * The version read here goes into a local variable and is only logged; the ifVersion field
	 * keeps its earlier value.
	 */
	@Override
	public void onRebind(Intent intent) {
		int ifVersion = intent.getIntExtra("interface_version", 0);
		DLog.i(TAG, "onRebind: enter ifVersion = " + ifVersion + ",capa = " + capa);
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		isBind = false;
		DLog.i(TAG, "onUnbind: enter");
		return super.onUnbind(intent);
	}

	/**
	 * Publishes the binder under "SMARTFACE_SERVICE" in ServiceManager so it can be fetched by
	 * name as well as through bindService; the intent can be null when the system restarts the
	 * service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DLog.i(TAG, "onStartCommand: enter");
		ServiceManager.addService("SMARTFACE_SERVICE", stub);
		if (intent != null) {
			ifVersion = intent.getIntExtra("interface_version", 0);
			DLog.i(TAG, "onStartCommand: enter ifVersion = " + ifVersion + ",capa = " + capa);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Startup order: logging first so later steps can log, then the crash handler and
	 * SharedPreferences, which deleteFaceDownPath and recovery read, then model files, the message
	 * thread and the callback listener before capability detection starts. The database, EventBus
	 * subscription, upgrade manager and calibration thread come last.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化DLog模块
		DLog.init("face_service_log.txt");
		mContext = this;
		Thread.setDefaultUncaughtExceptionHandler(new CrashUtil());// 注册崩溃捕获程序
		// 初始化SharedPrefrence模块
		SPUtils.get().init(mContext);
		DLog.i(TAG, "onCreate: enter");
		if (!FileUtils.isBinExist()) { // 拷贝模型文件
			DLog.i(TAG, "onCreate: copy bin file.");
			FileUtils.copyFilesFassets(SmartFaceService.this);
		}
		FileUtils.saveDealySwitchExist();
		// 初始化消息队列线程
		MessageHandle.get().init(this);
		// 设置数据回调接口
		FaceBuildMgr.getInstance().setCallbackDataListener(callbackDataListener);
		// 初始化人脸仪
		initSmartDev();
		// 删除人脸底库下载路径
		deleteFaceDownPath();
		// 获取人脸数据库实例
		FaceDBHelper.getInstance(mContext);
		EventBus.getDefault().register(this);
		// 初始化升级模块
		upgradeMgr = new UpgradeMgr(mContext);
		upgradeMgr.init();
		// 启动校准线程
		new CalibrationThread().start();
	}

	/**
	 * Runs on the thread pool; a saved "face_lib_task" entry means a download was interrupted, so
	 * recovery is posted to the handler after 60 seconds, otherwise the download directory is
	 * cleared.
	 */
	private void deleteFaceDownPath() {
		// 没有下载人脸库任务的时候删除之前下载的文件数据
		ThreadPoolUtil.getInstance().exe(new Runnable() {
			@Override
			public void run() {
				if (SPUtils.get().contain("face_lib_task")) {
					handler.sendEmptyMessageDelayed(MSG_FACE_TASK_RECOVERY, 60000L);
				} else {
					FileUtils.deleteAllFile("/sdcard/faceDown/", false);
				}
			}
		});
	}

	private UpgradeMgr upgradeMgr;

	/**
	 * Polls FaceBuildMgr every 500 ms with no upper bound until a positive capability appears,
	 * then copies it into capa. If no client is bound by then, nothing is wired and the register
	 * calls do it later; otherwise ifVersion 3 or above matches RegisterFaceDataListener and lower
	 * versions match RegisterListener.
	 */
	private void initSmartDev() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 确定人脸能力
				boolean isGetCapa = false;
				while (!isGetCapa) {
					try {
						// 判断是否获取到了人脸能力
						if (FaceBuildMgr.getInstance().getSupport() > 0) {
							DLog.i(TAG, "onCreate: face capa = " + FaceBuildMgr.getInstance().getSupport());
							isGetCapa = true;
							capa = FaceBuildMgr.getInstance().getSupport();
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!isBind) {
					return;
				}
				if (ifVersion >= 3) {
					if (capa == 2) {
						// 针对海思平台的需求
						HiBoardMgr.get().init();
						HiAlarmServer.getInstance().setCallbackDataListener(callbackDataListener);
						HiAlarmServer.getInstance().startServer();
					} else {
						Recognition.getInstace().setCallbackDataListener(callbackDataListener);
						Recognition.getInstace().setmContext(mContext);
						Recognition.getInstace().setCompareResultListner(null);
					}
				} else {
					Recognition.getInstace().setCallbackDataListener(null);
					Recognition.getInstace().setmContext(mContext);
					Recognition.getInstace().setCompareResultListner(mContext);
				}
			}
		}).start();
	}

	/**
	 * 提示接收
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEvent(EventMessage em) {

		switch (em.getMsgType()) {

			case EventType.EventType_Toast_Interval:
				long nowTime = System.currentTimeMillis();
				if ((nowTime - toastTime) < 4000L) {
					return;
				}
				toastTime = System.currentTimeMillis();
				Message msg = handler.obtainMessage(MSG_TOAST_SHOW, em.getData());
				handler.sendMessage(msg);
				break;

			case EventType.EventType_Toast:
				toastTime = System.currentTimeMillis();
				Message msgStatus = handler.obtainMessage(MSG_TOAST_SHOW, em.getData());
				handler.sendMessage(msgStatus);

			default:
				break;
		}
	}

	/**
	 * Drains the whole queue at the first listener registered with the data cookie, so each bean
	 * reaches a single data listener; beginBroadcast and finishBroadcast must stay paired around
	 * the loop.
	 */
	private void sendCallData() {
		int n = remoteCallback.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				if (remoteCallback.getBroadcastCookie(i).equals(faceDataCallback)) {
					while (!callbackDataBeanList.isEmpty()) {
						CallbackDataBean bean = callbackDataBeanList.remove(0);
						IFaceDataListener listener = ((IFaceDataListener) remoteCallback.getBroadcastItem(i));
						if (bean != null) {
							listener.faceDataCall(bean.getType(), bean.getCmd(), bean.getData(), bean.getPfd());
						}
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		remoteCallback.finishBroadcast();
	}

	/**
	 * Reparses each saved face-library file path through FaceLibHandle; the saved task entry is
	 * removed only when at least one file returns a nonzero result, and stays when all return 0.
	 */
	private void recoveryFaceDownloadTask() {
		DLog.i(TAG, "recoveryFaceDownloadTask: enter.");
		// 获取底库文件下载路径
		String faceLibTaskStr = SPUtils.get().getString("face_lib_task");
		List<String> taskList = null;
		if (faceLibTaskStr != null && !faceLibTaskStr.isEmpty()) {
			// The preference holds a JSON array of file paths; an empty or absent value skips
			// recovery.
			taskList = JSON.parseArray(faceLibTaskStr).toJavaList(String.class);
		}
		if (taskList != null && !taskList.isEmpty()) {
			FaceLibHandle handle = new FaceLibHandle();
			boolean isFinish = false;
			for (int i = 0 ; i < taskList.size(); i++) {
				String filePath = taskList.get(i);
				int ret = handle.parseFaceLibFile(filePath, "publishData");
				if (ret != 0) {
					isFinish = true;
				}
				DLog.i(TAG, "recoveryFaceDownloadTask: parseFaceLibFile ret " + filePath + ",ret = " + ret);
			}

			if (isFinish) { // 有文件解析失败时移除恢复任务标志
				SPUtils.get().remove("face_lib_task");
			}
		}
	}
	/**
	 * Tears down the subsystems started in onCreate; nulling the handler stops
	 * callbackDataListener from posting further deliveries.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		DLog.i(TAG, "onDestroy: enter");
		if (upgradeMgr != null) {
			upgradeMgr.destroy();
		}
		MessageHandle.get().quit();
		FaceBuildMgr.getInstance().destroy();
		if (FaceDBHelper.get() != null) {
			FaceDBHelper.get().destroy();
		}
		HiBoardMgr.get().destroy();
		SPUtils.get().release(); // 注销SPUtils模块
		EventBus.getDefault().unregister(this);
		handler.removeCallbacksAndMessages(null);
		handler = null;
		mContext = null;
	}

	/**
	 * Routes engine results by type: 0 to 2 go to compare listeners with ids and score, 3 and 4 go
	 * to rect listeners with landmark data, and other types are ignored. Being synchronized keeps
	 * concurrent engine callbacks from overlapping their broadcasts.
	 */
	@Override
	public synchronized void onResult(int type, int id1, int id2, int rectnum, float fScore, FACE_RECT_KEYLANDMARK_DATA pFaceRectKeyLandMarkData) {

		if (type >= 0 && type < 3) {
			// 人脸仪结果数据回调
			if (remoteCallback == null) {
				DLog.i(TAG, "onResult: remoteCallback == null");
				return;
			}
			int n = remoteCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					if (remoteCallback.getBroadcastCookie(i).equals(faceComparecallback)) {
						Log.i(TAG, "onResult:" + faceComparecallback);
						((IFaceCompareListener) remoteCallback.getBroadcastItem(i)).faceCompareCall(type, id1, id2, rectnum, fScore);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			remoteCallback.finishBroadcast();
		} else if (type >= 3 && type <= 4) {
			// 人脸仪实时画框数据回调
			int n = remoteCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					if (remoteCallback.getBroadcastCookie(i).equals(faceRectcallback)) {
						Log.e(TAG, "onResult:" + faceRectcallback);
						((IFaceRectListener) remoteCallback.getBroadcastItem(i)).faceRectCall(type, pFaceRectKeyLandMarkData);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			remoteCallback.finishBroadcast();
		}
	}

}
