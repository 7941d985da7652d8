package com.hikvision.smarteyes.smartdev.android;

parcelable FACE_RECT_KEYLANDMARK_DATA;
