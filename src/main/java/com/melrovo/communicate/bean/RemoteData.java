package com.melrovo.communicate.bean;

/**
 * One message between the device and the managing platform: a request that the platform sends
 * to the device, or an upload that the device sends to the platform.
 */
public abstract class RemoteData {
}
