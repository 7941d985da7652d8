/*
 * Callback contract through which a CallbackDataBean result is delivered.
 */
package com.hikvision.smarteyes.service;

public interface CallbackDataListener {
    public void  callback(CallbackDataBean bean);
}
