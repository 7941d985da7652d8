package com.hikvision.smarteyes.aidl;

parcelable DestroyHandleParam;
