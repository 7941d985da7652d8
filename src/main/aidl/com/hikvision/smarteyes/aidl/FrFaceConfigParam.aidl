package com.hikvision.smarteyes.aidl;

parcelable FrFaceConfigParam;
