package com.hikvision.smarteyes.aidl;

parcelable FrBuildModel2Param;
