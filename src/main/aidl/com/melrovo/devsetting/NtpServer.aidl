package com.melrovo.devsetting;

parcelable NtpServer;
