package com.hikvision.smarteyes.aidl;

parcelable FrCertCompareParam;
