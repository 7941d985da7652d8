package com.hikvision.smarteyes.aidl;

parcelable SendBytesParam;
