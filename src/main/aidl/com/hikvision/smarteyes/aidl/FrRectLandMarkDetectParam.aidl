package com.hikvision.smarteyes.aidl;

parcelable FrRectLandMarkDetectParam;
