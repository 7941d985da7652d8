package com.hikvision.smarteyes.aidl;

parcelable FrCertBuildModelParam;
