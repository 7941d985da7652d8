package com.hikvision.smarteyes.aidl;

import com.hikvision.smarteyes.smartdev.android.FACE_RECT_KEYLANDMARK_DATA;

// 实时画框回调（旧接口）
interface IFaceRectListener {
    void faceRectCall(int type, in FACE_RECT_KEYLANDMARK_DATA data);
}
