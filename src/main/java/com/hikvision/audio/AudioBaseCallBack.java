package com.hikvision.audio;

/**
 * Common type of the callbacks handed to AudioEngine.setAudioCallBack; the engine casts it to the
 * AudioEngineCallBack type that the callback mode names.
 */
public interface AudioBaseCallBack {
}
