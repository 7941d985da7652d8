package com.hikvision.smarteyes.aidl;

parcelable CreateHandleParam;
