package com.hikvision.smarteyes.aidl;

// 人脸数据回调：type 1 Solo / 2 HiBoard，cmd 结果类型，data JSON，pfd 图片等大数据（可为空）
interface IFaceDataListener {
    void faceDataCall(int type, int cmd, String data, in ParcelFileDescriptor pfd);
}
