package com.hikvision.smarteyes.aidl;

parcelable FrBuildModelParam;
