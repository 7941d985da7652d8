package com.hikvision.smarteyes.aidl;

import com.hikvision.smarteyes.aidl.CreateHandleParam;
import com.hikvision.smarteyes.aidl.DestroyHandleParam;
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

// SmartFaceService的远程接口。Params whose results the algorithm fills are inout.
interface FaceRemoteInterface {
    int RegisterFaceDataListener(IFaceDataListener ifdl);
    int UnRegisterFaceDataListener(IFaceDataListener ifdl);
    int setParam(String paramStr);
    int setFaceTask(String sdtParamStr);
    int setFrameData(in ParcelFileDescriptor pfd, int length, String sftfStr);
    int addCloudFaceList(in ParcelFileDescriptor pfd, int length);
    int faceBuildModel(in ParcelFileDescriptor pfd, int length);
    int delCloudFaceData(String faceUuid);
    int delAllFaceData();
    ParcelFileDescriptor getCloudFaceData(String faceUuid, int dataType);
    ParcelFileDescriptor getAllCloudFace();
    ParcelFileDescriptor getfaceBuildResult();
    String getFaceConfig();
    String getVersionInfo();
    int setFaceConfig(String sfcStr);

    int CreateHandle(in CreateHandleParam param);
    int DestroyHandle(in DestroyHandleParam destroyHandleParam);
    int FrRectLandMarkDetect(inout FrRectLandMarkDetectParam param);
    int FrBuildModel(inout FrBuildModelParam param);
    int FrBuildModel2(inout FrBuildModel2Param param);
    int FrFaceModelLibDownload(in ParcelFileDescriptor pfd, int faceBytesSize);
    int FrFaceConfig(in FrFaceConfigParam param);
    int FrFaceCompare(inout FrFaceCompareParam param);
    int FrFaceCompare2(inout FrFaceCompare2Param param);
    int FrCertBuildModel(in FrCertBuildModelParam param);
    int FrCertCompare(inout FrCertCompareParam param);
    int SendBytes(in SendBytesParam param);

    int RegisterListener(IFaceCompareListener listener);
    int UnRegisterListener(IFaceCompareListener listener);
    int RegisterFaceRectListener(IFaceRectListener listener);
    int UnRegisterFaceRectListener(IFaceRectListener listener);

    int setPicParcelFileDescriptor(in ParcelFileDescriptor pfd, int length);
    int setCertParcelFileDescriptor(in ParcelFileDescriptor pfd, int length);
    int setLibParcelFileDescriptor(in ParcelFileDescriptor pfd, int faceBytesSize);

    int GetHandleID();
    int GetHandleIDState(int nId);
    int DestoryErrHandle();
}
