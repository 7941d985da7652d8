package com.hikvision.smarteyes.aidl;

parcelable FrFaceCompareParam;
