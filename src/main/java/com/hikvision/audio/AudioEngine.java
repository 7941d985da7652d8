/*
 * Runs a playback path, a capture path or both, chosen once by the constructor's mode, and routes
 * each public call to an AudioPlayer and/or an AudioRecoder that share one AudioCodec. Calls must
 * come in order: open, then setAudioParam, then start. open builds the components. setAudioParam
 * validates a parameter set with checkParam, stores it in per-direction fields and hands the first
 * accepted set to the components. close tears everything down and resets the parameter flags so
 * the cycle can run again. Every method reports through an int: 0 on success, a fixed negative
 * code, or whatever the delegated component returns.
 */
package com.hikvision.audio;

import android.util.Log;

public class AudioEngine {

    /**
     * Lifecycle flags: open sets isOpened and close clears it. setAudioParam sets isParamCorrect
     * and isParamSet, and only close clears them. Both directions share these flags.
     */
    private boolean isOpened = false;
    private boolean isParamSet = false;
    private boolean isParamCorrect = false;

    /**
     * Stays 0 when the constructor gets anything other than CAE_PLAY, CAE_RECORDE or CAE_INTERCOM,
     * and open then refuses to run.
     */
    private int mMode = 0;

    /**
     * Play-direction defaults, returned by getAudioParam until setAudioParam overwrites them.
     * Volume is held as a 0.0–1.0 fraction of the 0–100 value callers pass.
     */
    private int mPlayCodecType = AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711A;
    private int mPlayBitWidth = 2;
    private int mPlaySampleRate = 8000;
    private int mPlayBitRate = 64000;
    private int mPlayChannel = 1;
    private float mPlayVolume = 0.5f;

    /**
     * Record-direction defaults, with the same role as the play fields but no volume.
     */
    private int mRecordCodecType = AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711A;
    private int mRecordBitWidth = 2;
    private int mRecordSampleRate = 8000;
    private int mRecordBitRate = 64000;
    private int mRecordChannel = 1;

    /**
     * Built by open according to mMode and dropped by close. The single mAudioCodec instance is
     * handed to both the player and the recorder.
     */
    private AudioRecoder mAudioRecoder = null;
    private AudioPlayer  mAudioPlayer = null;
    private AudioCodec   mAudioCodec = null;

    public static final int CAE_PLAY = 1;       /*Play mode*/
    public static final int CAE_RECORDE = 2;    /*Record mode*/
    public static final int CAE_INTERCOM = 3;   /*Intercom mode: The same as Play + Record*/

    public static final int PARAM_MODE_RECORDE = 1;
    public static final int PARAM_MODE_PLAY = 2;

    /**
     * Selectors for setAudioCallBack. Each one needs pCallBack to implement the matching
     * AudioEngineCallBack interface.
     */
    public static final int PLAY_DATA_CALLBACK      = 1;
    public static final int RECORDE_DATA_CALLBACK   = 2;
    public static final int CAPTURE_DATA_CALLBACK   = 3;
    public static final int ERROR_INFO_CALLBACK     = 4;

    /**
     * An invalid mode is ignored here and only shows up later as an error from open.
     */
    public AudioEngine(int iMode) {
        if ((iMode == CAE_PLAY) || (iMode == CAE_RECORDE) || (iMode == CAE_INTERCOM)) {
            mMode = iMode;
        }
    }

    /**
     * Creates the codec first because the player and recorder constructors take it, so in intercom
     * mode both share one instance. A second open without close is rejected, which keeps running
     * components from being replaced.
     */
    public int open() {
        if ((mMode != CAE_PLAY) && (mMode != CAE_RECORDE) && (mMode != CAE_INTERCOM)) {
            return -2147483645;
        }
        if (isOpened) {
            return -2147483644;
        }

        mAudioCodec = new AudioCodec();

        // open player or recorder or both
        switch (mMode) {
            case CAE_PLAY:
                mAudioPlayer = new AudioPlayer(mAudioCodec);
                break;
            case CAE_RECORDE:
                mAudioRecoder = new AudioRecoder(mAudioCodec);
                break;
            case CAE_INTERCOM:
                mAudioPlayer = new AudioPlayer(mAudioCodec);
                mAudioRecoder = new AudioRecoder(mAudioCodec);
                break;
            default:
                if (null != mAudioCodec) {
                    mAudioCodec.release();
                    mAudioCodec = null;
                }
                return -2147483642;
        }

        isOpened = true;
        return 0;
    }

    /**
     * Closes the player, then the recorder, then releases the codec. iRet is overwritten by each
     * step, so the value returned is that of the last step that ran, normally the codec release.
     */
    public int close() {
        if (!isOpened) {
            return -2147483644;
        }
        int iRet = 0;
        if (null != mAudioPlayer) {
            iRet = mAudioPlayer.closePlay();
            mAudioPlayer = null;
        }
        if (null != mAudioRecoder) {
            iRet = mAudioRecoder.closeRecord();
            mAudioRecoder =null;
        }

        if (null != mAudioCodec) {
            iRet =mAudioCodec.release();
            mAudioCodec =null;
        }

        //clear param
        isParamCorrect = false;
        // Resetting isParamSet means that after the next open, setAudioParam forwards parameters
        // to the freshly built components again.
        isParamSet = false;
        isOpened = false;

        return iRet;
    }

    /**
     * start Play
     * @return AudioEngine error code
     * @Note start play
     */
    public int startPlay() {
        // isParamCorrect is set by a successful setAudioParam for either direction, so in intercom
        // mode setting only the record parameters is enough to pass this check.
        if (!isOpened || null == mAudioPlayer || !isParamCorrect) {
            return -2147483644;
        }
        if ((mMode != CAE_PLAY) && (mMode != CAE_INTERCOM)) {
            return -2147483647;
        }

        // Only the codec type is passed here. The sample rate reached the player earlier through
        // setAudioParam.
        return mAudioPlayer.startPlay(mPlayCodecType);
    }

    public int stopPlay() {
        if (!isOpened || null == mAudioPlayer) {
            return -2147483644;
        }
        if ((mMode != CAE_PLAY) && (mMode != CAE_INTERCOM)) {
            return -2147483647;
        }

        return mAudioPlayer.stopPlay();
    }

    /**
     * Hands encoded bytes to the player, which caches them and plays whole frames. The player
     * refuses data until startPlay has succeeded.
     */
    public int inputData(byte[] pBuf, int size) {
        if (!isOpened || null == mAudioPlayer) {
            return -2147483644;
        }
        if ((mMode != CAE_PLAY) && (mMode != CAE_INTERCOM)) {
            return -2147483647;
        }

        return mAudioPlayer.inputData(pBuf, size);
    }

    /**
     * start Record
     * @return AudioEngine error code
     * @Note start record
     */
    public int startRecord() {
        if (!isOpened || null == mAudioRecoder || !isParamCorrect) {
            return -2147483644;
        }
        if ((mMode != CAE_RECORDE) && (mMode != CAE_INTERCOM)) {
            return -2147483647;
        }

        if (!isParamCorrect) {
            return -2147483646;
        }

        // The recorder gets only the stored record codec type; its other settings came through
        // setAudioParam.
        return mAudioRecoder.startRecord(mRecordCodecType);
    }

    public int stopRecord() {
        if (!isOpened || null == mAudioRecoder) {
            return -2147483644;
        }
        if ((mMode != CAE_RECORDE) && (mMode != CAE_INTERCOM)) {
            return -2147483647;
        }

        return mAudioRecoder.stopRecord();
    }

    /**
     * Accepts only mono, 16- or 24-bit width, 4000–48000 Hz, volume 0–100 and codec type 0–8. It
     * then checks sample rate and bit rate against each codec's allowed pairs. A codec type within
     * range that matches none of the branches below passes on these general checks alone.
     */
    private boolean checkParam(AudioCodecParam pCodecParam) {
        if (null == pCodecParam) {
            return false;
        }
        if (pCodecParam.nCodecType < 0 || pCodecParam.nCodecType > 8) {
            return false;
        }
        if (pCodecParam.nVolume < 0 || pCodecParam.nVolume > 100) {
            return false;
        }
        if (1 != pCodecParam.nChannel) {
            return false;
        }
        if (pCodecParam.nBitWidth != 2 && pCodecParam.nBitWidth != 3) {
            //only 16bit or 24bit.
            return false;
        }
        //sample rate range
        if (pCodecParam.nSampleRate < 4000 || pCodecParam.nSampleRate > 48000) {
            return false;
        }

        //check codec type
        if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_PCM == pCodecParam.nCodecType) {//pcm
            if (8000 != pCodecParam.nSampleRate && 16000 != pCodecParam.nSampleRate) {
                return false;
            }
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711A == pCodecParam.nCodecType || AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711U == pCodecParam.nCodecType) {//g711a g711u
            if (8000 != pCodecParam.nSampleRate) {
                return false;
            }
            if (16000 != pCodecParam.nBitRate && 64000 != pCodecParam.nBitRate) {
                return false;
            }
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G722 == pCodecParam.nCodecType) { //g722
            if (16000 != pCodecParam.nSampleRate) {
                return false;
            }
            if (16000 != pCodecParam.nBitRate) {
                return false;
            }
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G723 == pCodecParam.nCodecType ) { //g723
            if (8000 != pCodecParam.nSampleRate) {
                return false;
            }
            if (5300 != pCodecParam.nBitRate && 6300 != pCodecParam.nBitRate) {
                return false;
            }
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G726 == pCodecParam.nCodecType ) { //g726
            if (8000 != pCodecParam.nSampleRate) {
                return false;
            }
            if (16000 != pCodecParam.nBitRate) {
                return false;
            }
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G729 == pCodecParam.nCodecType ) { //g729
            if (8000 != pCodecParam.nSampleRate) {
                return false;
            }
            if (8000 != pCodecParam.nBitRate) {
                return false;
            }
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_AAC == pCodecParam.nCodecType ) {//aac
            // For AAC the allowed bit rates depend on the sample rate. For example, 44100 Hz with
            // 64000 passes, 44100 Hz with 8000 fails, and 22050 Hz fails outright because it
            // matches no branch.
            if (8000 == pCodecParam.nSampleRate) {
                if (8000 != pCodecParam.nBitRate && 16000 != pCodecParam.nBitRate && 32000 != pCodecParam.nBitRate) {
                    return false;
                }
            } else if (16000 == pCodecParam.nSampleRate) {
                if (8000 != pCodecParam.nBitRate && 16000 != pCodecParam.nBitRate && 32000 != pCodecParam.nBitRate &&  64000 != pCodecParam.nBitRate) {
                    return false;
                }
            } else if (32000 == pCodecParam.nSampleRate) {
                if (8000 != pCodecParam.nBitRate && 16000 != pCodecParam.nBitRate && 32000 != pCodecParam.nBitRate &&  64000 != pCodecParam.nBitRate &&  128000 != pCodecParam.nBitRate) {
                    return false;
                }
            } else if (48000 == pCodecParam.nSampleRate || 44100 == pCodecParam.nSampleRate ) {
                if (16000 != pCodecParam.nBitRate && 32000 != pCodecParam.nBitRate && 64000 != pCodecParam.nBitRate &&  128000 != pCodecParam.nBitRate) {
                    return false;
                }
            } else {
                return false;
            }
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_MPEG2 == pCodecParam.nCodecType ) {//mp2
            // MPEG2 allows 8000–160000 at 16000 Hz but 32000–192000 at 32000, 44100 or 48000 Hz.
            // Any other rate, such as 24000 Hz, fails.
            if (16000 == pCodecParam.nSampleRate) {
                switch (pCodecParam.nBitRate) {
                    case 8000:
                    case 16000:
                    case 24000:
                    case 32000:
                    case 40000:
                    case 48000:
                    case 56000:
                    case 64000:
                    case 80000:
                    case 96000:
                    case 112000:
                    case 128000:
                    case 144000:
                    case 160000:
                        break;
                    default:
                        return false;
                }
            } else if (32000 == pCodecParam.nSampleRate || 44100 == pCodecParam.nSampleRate || 48000 == pCodecParam.nSampleRate) {
                switch (pCodecParam.nBitRate) {
                    case 32000:
                    case 48000:
                    case 56000:
                    case 64000:
                    case 80000:
                    case 96000:
                    case 112000:
                    case 128000:
                    case 160000:
                    case 192000:
                        break;
                    default:
                        return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * set Audio Param
     * @return AudioEngine error code
     * @Note set play or record mode
     */
    public int setAudioParam(AudioCodecParam pCodecParam, int iParamMode) {
        if (!isOpened) {
            return -2147483644;
        }

        // A direction the mode does not include is refused before the parameters are even
        // validated.
        if (iParamMode == PARAM_MODE_PLAY && mMode == CAE_RECORDE) {
            return -2147483644;
        }

        if (iParamMode == PARAM_MODE_RECORDE && mMode == CAE_PLAY) {
            return -2147483644;
        }

        if (!checkParam(pCodecParam)) {
            Log.e("AudioEngine", "audio param error");
            return -2147483645;
        }

        // save param to local variable
        if (iParamMode == PARAM_MODE_PLAY) {
            mPlayCodecType = pCodecParam.nCodecType;
            if (0 != pCodecParam.nSampleRate) {
                mPlaySampleRate = pCodecParam.nSampleRate;
            }
            if (0 != pCodecParam.nBitRate) {
                mPlayBitRate = pCodecParam.nBitRate;
            }
            if (0 != pCodecParam.nChannel) {
                mPlayChannel = pCodecParam.nChannel;
            }
            if (0 != pCodecParam.nBitWidth) {
                mPlayBitWidth = pCodecParam.nBitWidth;
            }
            // A volume of 0 is skipped, so it keeps the previous volume rather than muting. For
            // example, nVolume 75 is stored as 0.75f.
            if (0 != pCodecParam.nVolume) {
                mPlayVolume = pCodecParam.nVolume * 1.0f / 100;
            }
        } else if (iParamMode == PARAM_MODE_RECORDE) {
            mRecordCodecType = pCodecParam.nCodecType;
            if (0 != pCodecParam.nSampleRate) {
                mRecordSampleRate = pCodecParam.nSampleRate;
            }
            if (0 != pCodecParam.nBitRate) {
                mRecordBitRate = pCodecParam.nBitRate;
            }
            if (0 != pCodecParam.nChannel) {
                mRecordChannel = pCodecParam.nChannel;
            }
            if (0 != pCodecParam.nBitWidth) {
                mRecordBitWidth = pCodecParam.nBitWidth;
            }
        } else {
            return -2147483645;
        }

        isParamCorrect = true;

        // Only the first accepted call after open reaches the recorder, player and codec. Later
        // calls change only the stored fields that getAudioParam and the start methods read. The
        // same object goes to both recorder and player, whichever direction it was given for.
        if (!isParamSet) {
            //passing the audio param to  Record Play or AudioCodec
            if ( mAudioRecoder != null ) {
                mAudioRecoder.setAudioRecordParam(pCodecParam);
            }
            if ( mAudioPlayer != null ) {
                mAudioPlayer.setAudioPlayParam(pCodecParam);
            }
            // mAudioCodec is set here because isOpened guarantees that open created it.
            mAudioCodec.setAudioParam(pCodecParam);
            isParamSet = true;
        }

        return 0;
    }

    /**
     * Fills the caller's object from the stored fields instead of querying the components. Volume
     * is scaled back to 0–100, so the default 0.5f reads as 50, and the record direction leaves
     * nVolume untouched.
     */
    public int getAudioParam(AudioCodecParam pCodecParam, int iParaMode) {

        if (!isOpened) {
            return -2147483644;
        }
        if (null == pCodecParam) {
            return -2147483645;
        }
        if (iParaMode == PARAM_MODE_PLAY && mMode == CAE_RECORDE) {
            return -2147483644;
        }
        if (iParaMode == PARAM_MODE_RECORDE && mMode == CAE_PLAY) {
            return -2147483644;
        }

        if (iParaMode == PARAM_MODE_PLAY) {
            pCodecParam.nCodecType = mPlayCodecType;
            pCodecParam.nBitRate = mPlayBitRate;
            pCodecParam.nBitWidth = mPlayBitWidth;
            pCodecParam.nChannel = mPlayChannel;
            pCodecParam.nSampleRate = mPlaySampleRate;
            pCodecParam.nVolume = (int) (mPlayVolume * 100);
        } else if (iParaMode == PARAM_MODE_RECORDE) {
            pCodecParam.nCodecType = mRecordCodecType;
            pCodecParam.nBitRate = mRecordBitRate;
            pCodecParam.nBitWidth = mRecordBitWidth;
            pCodecParam.nChannel = mRecordChannel;
            pCodecParam.nSampleRate = mRecordSampleRate;
        } else {
            return -2147483645;
        }
        return 0;
    }

    public int setAudioCallBack(AudioBaseCallBack pCallBack, int iCallBackMode) {
        if (!isOpened) {
            // A not-opened engine is reported here with a different code from the one the other
            // methods use.
            return -2147483646;
        }
        if (iCallBackMode == PLAY_DATA_CALLBACK && mMode == CAE_RECORDE) {
            return -2147483644;
        }
        if ((mMode == CAE_PLAY) && (iCallBackMode ==RECORDE_DATA_CALLBACK || iCallBackMode ==CAPTURE_DATA_CALLBACK)) {
            return -2147483644;
        }

        // Each cast throws ClassCastException if pCallBack does not implement the interface for
        // the chosen mode. ERROR_INFO_CALLBACK is accepted in every mode but only reaches a player
        // when one exists.
        switch (iCallBackMode) {
            case PLAY_DATA_CALLBACK:
                mAudioPlayer.setAudioDataCallBack((AudioEngineCallBack.PlayDataCallBack)pCallBack);
                break;
            case RECORDE_DATA_CALLBACK:
                mAudioRecoder.setAudioDataCallBack((AudioEngineCallBack.RecordDataCallBack)pCallBack);
                break;
            case CAPTURE_DATA_CALLBACK:
                mAudioRecoder.setAudioDataCallBack((AudioEngineCallBack.CaptureDataCallBack)pCallBack);
                break;
            case ERROR_INFO_CALLBACK:
                if ( mAudioPlayer != null ) {
                    mAudioPlayer.setErrorInfoCallBack((AudioEngineCallBack.ErrorInfoCallBack)pCallBack);
                }
                break;
            default:
                return -2147483645;
        }
        return 0;
    }

    /**
     * Only the recorder handles the microphone, so play-only mode is refused. iEnable is passed
     * through unchanged.
     */
    public int setMicroPhone(int iEnable) {
        if (!isOpened) {
            return -2147483644;
        }
        if ((mMode == CAE_PLAY)) {
            return -2147483644;
        }

        if (mAudioRecoder == null ) {
            return -2147483644;
        }

        return mAudioRecoder.setMicroPhone(iEnable);

    }

    /**
     * Passes refIndex straight to the shared codec, in any mode, once opened.
     */
    public int setAECParam(int refIndex) {
        if (!isOpened) {
            return  -2147483644;
        }

        if (mAudioCodec == null) {
            return -2147483644;
        }

        return mAudioCodec.setAecRefIndex(refIndex);
    }

    /**
     * Precondition: open must have run, because mAudioCodec is used here without the open and null
     * checks the other methods make.
     */
    public int setWriteFile( boolean enable) {
        return  mAudioCodec.setWriteFile(enable);
    }

    public int getVersion() {
        // Packs three parts into one int: 3 in bits 16 and up, 1 in bits 8–15 and 2 in bits 0–7,
        // giving 196866 (0x030102).
        return 3 << 16 | 1 << 8 | 2;
    }
}
