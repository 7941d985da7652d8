package com.hikvision.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Reads 16-bit mono PCM from an AudioRecord on a thread of its own, frame by frame. Each frame goes
 * to the capture callback as it is, then through the encoder of the shared AudioCodec to the record
 * callback.
 */
class AudioRecoder {
    private static final String TAG = "AudioRecoder";

    private AudioRecord mAudioRecord = null;
    private AudioCodec mAudioCodec = null;
    private Thread mRecordThread = null;
    private AudioEngineCallBack.RecordDataCallBack mRecordCallBack = null;
    private AudioEngineCallBack.CaptureDataCallBack mCaptureCallBack = null;

    private byte[] mPcmBuffer = null;
    private byte[] mEncOutBuffer = null;

    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int RECORD_STATUS_START = 0;
    private static final int RECORD_STATUS_STOP = 1;
    private static final int RECORD_STATUS_RELEASE = 2;

    private int mAudioType = AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711A;
    private int mSampleRateInHz = 8000;
    private int mAudioSource = MediaRecorder.AudioSource.DEFAULT;
    /**
     * PCM bytes that make one frame for the encoder; set by initAudioFormat.
     */
    private int mEncInSize = 320;

    /**
     * State cycle is RELEASE -> START <-> STOP -> RELEASE (closeRecord), as in AudioPlayer.
     */
    private volatile int mRecordState = RECORD_STATUS_RELEASE;

    public AudioRecoder(AudioCodec pAudioEncoder) {
        mAudioCodec = pAudioEncoder;
    }

    /**
     * Only from RELEASE are the format, encoder, buffers and AudioRecord built; from STOP the
     * existing AudioRecord resumes.
     */
    public synchronized int startRecord(int audioType) {
        if (mRecordState == RECORD_STATUS_START) {
            return -2147483628;
        }

        if (mRecordState == RECORD_STATUS_RELEASE) {
            initAudioFormat(audioType);
            // PCM (type 0) goes out as captured and needs no encoder.
            if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_PCM != mAudioType) {
                int iRet = mAudioCodec.openAudioEncoder(audioType);
                if (0 != iRet) {
                    return iRet;
                }
            }

            mPcmBuffer = new byte[mEncInSize];
            mEncOutBuffer = new byte[mEncInSize];

            int iRecordBufferSize = Math.max(AudioRecord.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT), mEncInSize * 2);
            try {
                mAudioRecord = new AudioRecord(mAudioSource, mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT, iRecordBufferSize);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "new AudioRecord exception: " + e.toString());
                return Integer.MIN_VALUE;
            }
        }

        try {
            mAudioRecord.startRecording();
        } catch (IllegalStateException e) {
            Log.i(TAG, "AudioRecord startRecording exception: " + e.toString());
            mAudioRecord.release();
            mAudioRecord = null;
            mRecordState = RECORD_STATUS_RELEASE;
            return -2147483639;
        }

        Log.i(TAG, "start record");
        mRecordState = RECORD_STATUS_START;
        final AudioRecord pAudioRecord = mAudioRecord;
        final byte[] pPcmBuffer = mPcmBuffer;
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                recordLoop(pAudioRecord, pPcmBuffer);
            }
        }, TAG);
        mRecordThread.start();

        return 0;
    }

    /**
     * Fills whole frames from the AudioRecord until the state leaves START.
     */
    private void recordLoop(AudioRecord pAudioRecord, byte[] pPcmBuffer) {
        int iOffset = 0;
        while (mRecordState == RECORD_STATUS_START) {
            int iRead = pAudioRecord.read(pPcmBuffer, iOffset, pPcmBuffer.length - iOffset);
            if (iRead < 0) {
                Log.i(TAG, "AudioRecord read error: " + iRead);
                break;
            }
            iOffset += iRead;
            if (iOffset < pPcmBuffer.length) {
                continue;
            }
            iOffset = 0;
            if (!encodeFrame()) {
                break;
            }
        }
    }

    private synchronized boolean encodeFrame() {
        if (mRecordState != RECORD_STATUS_START) {
            return false;
        }
        if (null != mCaptureCallBack) {
            mCaptureCallBack.onCaptureDataCallBack(mPcmBuffer, mEncInSize);
        }
        if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_PCM == mAudioType) {
            if (null != mRecordCallBack) {
                mRecordCallBack.onRecordDataCallBack(mPcmBuffer, mEncInSize);
            }
            return true;
        }
        int iEncSize = mAudioCodec.encodeAudioData(mPcmBuffer, mEncInSize, mEncOutBuffer);
        if (iEncSize < 0) {
            // An encode error drops this frame only.
            Log.i(TAG, "encode error: " + iEncSize);
        } else if (null != mRecordCallBack && iEncSize > 0) {
            mRecordCallBack.onRecordDataCallBack(mEncOutBuffer, iEncSize);
        }
        return true;
    }

    /**
     * Stops the AudioRecord and waits for the record thread; a partly filled frame is dropped.
     */
    public int stopRecord() {
        Thread recordThread;
        synchronized (this) {
            if (mRecordState != RECORD_STATUS_START) {
                return -2147483628;
            }
            mRecordState = RECORD_STATUS_STOP;
            mAudioRecord.stop();
            recordThread = mRecordThread;
            mRecordThread = null;
        }
        // A callback may stop the recorder from the record thread itself.
        if (recordThread != Thread.currentThread()) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Log.i(TAG, "stop record");
        return 0;
    }

    /**
     * AudioRecord and buffers are released and the callbacks cleared. The next startRecord rebuilds
     * everything from RELEASE.
     */
    public int closeRecord() {
        if (mRecordState == RECORD_STATUS_START) {
            stopRecord();
        }
        synchronized (this) {
            if (mRecordState == RECORD_STATUS_RELEASE) {
                return -2147483644;
            }
            mAudioRecord.release();
            mAudioRecord = null;
            mRecordCallBack = null;
            mCaptureCallBack = null;
            mPcmBuffer = null;
            mEncOutBuffer = null;
            mRecordState = RECORD_STATUS_RELEASE;
        }
        return 0;
    }

    /**
     * Only the sample rate is used; it takes effect at the next startRecord from RELEASE.
     */
    public void setAudioRecordParam(AudioCodecParam pParam) {
        mSampleRateInHz = pParam.nSampleRate;
    }

    /**
     * Sets the PCM bytes of one frame for the encoder of each type, from AudioCodec's sizes.
     */
    protected void initAudioFormat(int iAudioType) {
        this.mAudioType = iAudioType;
        if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_PCM == iAudioType || AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711A == iAudioType || AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711U == iAudioType) { //pcm, g711
            mEncInSize = AudioCodec.G711_DEC_SIZE;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G722 == iAudioType) { //g722
            mEncInSize = AudioCodec.G722_DEC_SIZE;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G726 == iAudioType) { //g726
            mEncInSize = AudioCodec.G726_DEC_SIZE;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_MPEG2 == iAudioType) { //mp2
            mEncInSize = AudioCodec.MPEG2_DEC_SIZE;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_AAC == iAudioType) { //aac
            mEncInSize = AudioCodec.AAC_ENC_SIZE;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G723 == iAudioType) { //g723
            mEncInSize = AudioCodec.G723_DEC_SIZE;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G729 == iAudioType) { //g729
            mEncInSize = AudioCodec.G729_DEC_SIZE;
        }
    }

    public synchronized void setAudioDataCallBack(AudioEngineCallBack.RecordDataCallBack pCallBack) {
        this.mRecordCallBack = pCallBack;
    }

    public synchronized void setAudioDataCallBack(AudioEngineCallBack.CaptureDataCallBack pCallBack) {
        this.mCaptureCallBack = pCallBack;
    }

    /**
     * Chooses the microphone by AudioCodecParam.AudioMicType; it takes effect at the next startRecord
     * from RELEASE.
     */
    public synchronized int setMicroPhone(int iEnable) {
        if (AudioCodecParam.AudioMicType.DEFAULT == iEnable) {
            mAudioSource = MediaRecorder.AudioSource.DEFAULT;
        } else if (AudioCodecParam.AudioMicType.AUDIO_MIC == iEnable) {
            mAudioSource = MediaRecorder.AudioSource.MIC;
        } else if (AudioCodecParam.AudioMicType.AUDIO_CAMCORDER == iEnable) {
            mAudioSource = MediaRecorder.AudioSource.CAMCORDER;
        } else {
            return -2147483645;
        }
        return 0;
    }
}
