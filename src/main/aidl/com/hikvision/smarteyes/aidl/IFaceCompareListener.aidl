package com.hikvision.smarteyes.aidl;

// 比对结果回调（旧接口）
interface IFaceCompareListener {
    void faceCompareCall(int type, int id1, int id2, int rectnum, float fScore);
}
