package com.hikvision.smarteyes.aidl;

parcelable FrFaceCompare2Param;
