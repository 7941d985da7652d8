package com.hikvision.audio;

/**
 * The callbacks of AudioEngine, one per callback mode. The buffer is reused after the call returns:
 * copy the first size bytes to keep them.
 */
public interface AudioEngineCallBack {

    /**
     * PLAY_DATA_CALLBACK: the decoded 16-bit PCM of each frame handed to the speaker.
     */
    interface PlayDataCallBack extends AudioBaseCallBack {
        void onPlayDataCallBack(byte[] data, int size);
    }

    /**
     * RECORDE_DATA_CALLBACK: each frame of microphone audio encoded in the record codec type.
     */
    interface RecordDataCallBack extends AudioBaseCallBack {
        void onRecordDataCallBack(byte[] data, int size);
    }

    /**
     * CAPTURE_DATA_CALLBACK: each frame of 16-bit PCM as captured from the microphone, before encoding.
     */
    interface CaptureDataCallBack extends AudioBaseCallBack {
        void onCaptureDataCallBack(byte[] data, int size);
    }

    /**
     * ERROR_INFO_CALLBACK: accepted by the engine and the player, which report no errors through it.
     */
    interface ErrorInfoCallBack extends AudioBaseCallBack {
    }
}
