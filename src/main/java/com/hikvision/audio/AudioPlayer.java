/*
 * Plays encoded or raw audio through an Android AudioTrack in stream mode, decoding through the
 * AudioCodec supplied by the engine. startPlay, stopPlay and closePlay move a three-state machine
 * between RELEASE, START and STOP, and inputData accepts bytes only in START. Incoming bytes are
 * appended to a cache and consumed per codec: AAC is split at ADTS headers, PCM goes straight to
 * the track, MPEG2 is decoded per input chunk, and the other codecs are cut into fixed-size
 * frames. Bytes that cannot be consumed yet are moved to the front of the cache for the next call,
 * and each decoded block goes to the optional data callback before the track.
 */
package com.hikvision.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private final boolean DEBUG = false;

    private AudioTrack mAudioPlayer = null;
    private AudioCodec mAudioCodec = null;
    private AudioEngineCallBack.PlayDataCallBack mDataCallBack = null;

    /**
     * startPlay allocates these buffers with sizes from initAudioFormat, and closePlay drops them.
     * mDataBuffer caches incoming bytes, mDecInBuffer holds one frame for the decoder, and
     * mDecOutBuffer receives the decoded PCM.
     */
    private byte[] mDecOutBuffer = null;
    private byte[] mDataBuffer = null;
    private byte[] mDecInBuffer = null;

    /**
     * The track is always opened as mono 16-bit PCM, whatever bit width the engine was given.
     */
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int ADTS_LENGTH = 7; //ADTS header length (bytes)
    private static final int PLAY_STATUS_START = 0;
    private static final int PLAY_STATUS_STOP = 1;
    private static final int PLAY_STATUS_RELEASE = 2;


    private int mAudioType = AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711A;
    private int mSampleRateInHz = 8000;
    private int mDataBufferSize = 8000;
    private int mDecInBufferSize = 320;
    /**
     * Counts the valid bytes at the start of mDataBuffer. inputData keeps the unconsumed tail
     * there between calls, and stop and close reset it to 0.
     */
    private int mDataBufferOffset = 0;
    private int mDecOutSize = 640;
    private int mPlayBufferSize = 0;

    /**
     * Starts as RELEASE, so the first startPlay builds the track.
     */
    private int mPlayState = PLAY_STATUS_RELEASE;

    public AudioPlayer(AudioCodec pAudioDecoder){
        mAudioCodec = pAudioDecoder;
    }


    /**
     * Only from RELEASE, or after a failed play dropped the track, are the format, decoder,
     * buffers and AudioTrack built. From STOP the existing track simply resumes, so a different
     * audioType is not applied until closePlay.
     */
    public int startPlay(int audioType){
        if (mPlayState ==  PLAY_STATUS_START) {
            return -2147483628;
        }

        if (mPlayState == PLAY_STATUS_RELEASE || null == mAudioPlayer) {
            //initial audio info
            initAudioFormat(audioType);

            Log.d(TAG, "audioType == " + audioType);
            Log.d(TAG, "mAudioType == " + mAudioType);
            // open decoder
            if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_PCM != mAudioType) {
                int iRet = mAudioCodec.openAudioDecoder(audioType);
                if (0 != iRet) {
                    return iRet;
                }
            }

            mDecInBuffer = new byte[mDecInBufferSize];
            mDecOutBuffer = new byte[mDecOutSize];
            mDataBuffer = new byte[mDataBufferSize];
            if (null == mDecInBuffer || null == mDecOutBuffer || mDataBuffer == null) {
                return -2147483646;
            }

            // open playback device by audio format
            mPlayBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);
            try {
                mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT
                        , mPlayBufferSize, AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "new AudioTrack exception: " + e.toString());
                return Integer.MIN_VALUE;
            }

            // Both channels get a fixed half gain on every newly built track.
            mAudioPlayer.setStereoVolume(0.5f, 0.5f);
        }

        try {
            // play() runs on every successful start, both on a newly built track and on one that
            // stopPlay paused.
            mAudioPlayer.play();
        } catch (IllegalStateException e) {
            Log.i(TAG, "AudioTrack play exception: " + e.toString());
            mAudioPlayer.release();
            mAudioPlayer = null;
            return -2147483639;
        }

        Log.i(TAG, "start play");
        mPlayState = PLAY_STATUS_START;

        return 0;
    }

    /**
     * pause followed by flush drops audio the track had queued, and resetting the offset discards
     * cached input bytes. The track itself is kept, so the next startPlay only resumes it.
     */
    public synchronized int stopPlay() {
        if (mPlayState != PLAY_STATUS_START) {
            return -2147483628;
        }

        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
            mAudioPlayer.flush();

            Log.i(TAG, "stop play");
        }
        //reset data buffer
        mDataBufferOffset = 0;
        mPlayState = PLAY_STATUS_STOP ;

        return 0;
    }

    /**
     * Works from START or STOP. It releases the track and buffers and clears the data callback, so
     * the next startPlay rebuilds everything.
     */
    public synchronized int closePlay() {
        if (mPlayState == PLAY_STATUS_RELEASE) {
            return -2147483644;
        }

        if (mAudioPlayer != null) {
            mAudioPlayer.flush();
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;

            Log.i(TAG, "stop play");
        }
        //release
        mDataCallBack = null;
        mDecOutBuffer = null;
        mDecInBuffer = null;
        mDataBuffer = null;
        mDataBufferOffset = 0;
        mPlayState = PLAY_STATUS_RELEASE;

        return 0;
    }

    /**
     * Synchronized with stopPlay, closePlay and the callback setter, so the cache, track and
     * callback are not changed in the middle of a decode pass.
     */
    public synchronized int inputData(byte[] pBuf,int iBufSize) {
        if (mPlayState != PLAY_STATUS_START) {
            return -2147483628;
        }
        if ((iBufSize <= 0) || (null == pBuf)) {
            return -2147483645;
        }

        //copy data to cache
        if ((mDataBufferOffset + iBufSize) > mDataBuffer.length) {
            return -2147483631;
        }

        //copy buf to local cache
        System.arraycopy(pBuf, 0, mDataBuffer, mDataBufferOffset, iBufSize);
        mDataBufferOffset += iBufSize;

        if (mAudioType == AudioCodecParam.AudioEncodeType.AUDIO_TYPE_AAC) {
            int offset = 0;
            // Inside this loop iDataBufOffset marks where the unconsumed bytes begin in
            // mDataBuffer, and mDataBufferOffset counts how many remain from there.
            int iDataBufOffset = 0;
            int iByte2 = 0;
            while (mDataBufferOffset >= ADTS_LENGTH) {

                //looking for ADTS syncword
                for (offset = iDataBufOffset; offset < iDataBufOffset + mDataBufferOffset - 2; offset++) {
                    iByte2 = mDataBuffer[offset + 1];
                    if ((mDataBuffer[offset] == (byte) 0xFF) && ((iByte2 == (byte) 0xF9) || (iByte2 == (byte) 0xF1))) {
                        break;
                    }
                }
                // Reaching the scan limit means no header start was found, so all buffered bytes
                // are dropped, including a trailing 0xFF that might begin a header.
                if (offset == iDataBufOffset + mDataBufferOffset - 2) {

                    //can't find the ADTS header, then discard all buffered data.
                    mDataBufferOffset = 0;
                    break;
                }
                // Bytes skipped before the header are discarded by shrinking the remaining count
                // by the distance scanned.
                mDataBufferOffset = mDataBufferOffset + iDataBufOffset - offset;
                if (mDataBufferOffset < ADTS_LENGTH) {
                    //incomplete header, keep it for the next input
                    iDataBufOffset = offset;
                    break;
                }
                //extract the original data and decode
                int aacFrameLength = ((mDataBuffer[offset + 3] & 0x03) << 11) + ((mDataBuffer[offset + 4] & 0xFF) << 3) + ((mDataBuffer[offset + 5] & 0xE0) >> 5);
                // A length below the header size or above the 2048-byte decode buffer counts as
                // corrupt.
                if (aacFrameLength >= ADTS_LENGTH && aacFrameLength <= mDecInBufferSize) {
                    if (aacFrameLength > mDataBufferOffset) {
                        //incomplete frame, keep it for the next input
                        iDataBufOffset = offset;
                        break;
                    }
                    System.arraycopy(mDataBuffer, offset, mDecInBuffer, 0, aacFrameLength);

                    int iDecSize = mAudioCodec.decodeAudioData(mDecInBuffer, aacFrameLength, mDecOutBuffer);
                    if (iDecSize < 0) {
                        //means decode data error, just ignore the real pcm buffer.
                        //ignore pcm buffer and clear data.
                        mDataBufferOffset = 0;
                        return -2147483640;
                    }
                    // The callback sees each decoded block before the track does, and only when
                    // the block is nonempty.
                    if (null != mDataCallBack && iDecSize > 0) {
                        mDataCallBack.onPlayDataCallBack(mDecOutBuffer,iDecSize);
                    }
                    mAudioPlayer.write(mDecOutBuffer, 0, iDecSize);

                    mDataBufferOffset -= aacFrameLength;
                    iDataBufOffset = offset + aacFrameLength;
                } else {
                    // A bad frame length drops the whole cache, as a decode failure does.
                    mDataBufferOffset = 0;
                    return -2147483630;
                }
            }
            //re-arrange data.
            System.arraycopy(mDataBuffer, iDataBufOffset, mDataBuffer, 0, mDataBufferOffset);
        } else if (mAudioType == AudioCodecParam.AudioEncodeType.AUDIO_TYPE_PCM) {
            // PCM is written straight from pBuf, not from the cache. Then as many bytes as were
            // written are removed from the front of the cache.
            int iBytesWritten = mAudioPlayer.write(pBuf, 0, iBufSize);

            if (iBytesWritten < 0) {
                mDataBufferOffset = 0;
                return -2147483640;
            } else {
                mDataBufferOffset -= iBytesWritten;
                System.arraycopy(mDataBuffer,iBytesWritten,mDataBuffer,0,mDataBufferOffset);
            }
        } else if (mAudioType == AudioCodecParam.AudioEncodeType.AUDIO_TYPE_MPEG2) {
            // Each MPEG2 input chunk goes to the decoder in a single call, and the same number of
            // bytes is then removed from the front of the cache.
            int iDecSize = mAudioCodec.decodeAudioData(pBuf, iBufSize, mDecOutBuffer);
            if (iDecSize < 0) {
                mDataBufferOffset = 0;
                return -2147483640;
            } else {
                if (null != mDataCallBack) {
                    mDataCallBack.onPlayDataCallBack(mDecOutBuffer, iDecSize);
                }

                mAudioPlayer.write(mDecOutBuffer, 0, iDecSize);
            }
            mDataBufferOffset -= iBufSize;
            System.arraycopy(mDataBuffer, iBufSize, mDataBuffer, 0, mDataBufferOffset);
        } else {
            // The remaining codecs use fixed-size frames. For example, with a frame size of 320
            // and 700 cached bytes, two frames are decoded and the 60 leftover bytes move to the
            // front.
            int iFrameCount = mDataBufferOffset / mDecInBufferSize;
            int iDecSize = 0;

            for (int i = 0; i < iFrameCount; i++) {
                //copy one encoded frame to mDecInBuffer and then decode
                System.arraycopy(mDataBuffer, i * mDecInBufferSize, mDecInBuffer, 0, mDecInBufferSize);

                iDecSize = mAudioCodec.decodeAudioData(mDecInBuffer, mDecInBufferSize, mDecOutBuffer);
                // A decode failure partway through drops all cached data, including frames after
                // the failing one, though earlier frames have already been written to the track.
                if (iDecSize < 0) {
                    mDataBufferOffset = 0;
                    return -2147483640;
                } else {
                    if (null != mDataCallBack) {
                        mDataCallBack.onPlayDataCallBack(mDecOutBuffer,iDecSize);
                    }

                    mAudioPlayer.write(mDecOutBuffer, 0, iDecSize);
                    mDataBufferOffset -= mDecInBufferSize;
                }
            }
            //re-arrange remaining data
            iFrameCount = iFrameCount * mDecInBufferSize;
            System.arraycopy(mDataBuffer, iFrameCount, mDataBuffer, 0, mDataBufferOffset);
        }

        return 0;
    }

    public void setAudioPlayParam(AudioCodecParam pParam){
        // Only the sample rate is taken, and it matters only when startPlay next builds a track.
        mSampleRateInHz  =  pParam.nSampleRate;
    }

    /**
     * Sets the decoder frame size and output size for the given type. PCM and unknown types return
     * false and keep the previous sizes, and startPlay ignores the result. AAC raises
     * mDataBufferSize to 102400, and no branch lowers it again.
     */
    protected  boolean initAudioFormat(int iAudioType) {
        this.mAudioType = iAudioType;
        if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711U == iAudioType || AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711A == iAudioType) { //g711
            mDecInBufferSize = AudioCodec.G711_ENC_SIZE;
            mDecOutSize = AudioCodec.G711_DEC_SIZE;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G722 == iAudioType) { //g722
            mDecInBufferSize = AudioCodec.G722_ENC_SIZE;
            mDecOutSize = AudioCodec.G722_DEC_SIZE;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G723 == iAudioType) { //g723
            mDecInBufferSize = AudioCodec.G723_ENC_SIZE;
            mDecOutSize = AudioCodec.G723_DEC_SIZE;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G726 == iAudioType) { //g726
            mDecInBufferSize = AudioCodec.G726_ENC_SIZE;
            mDecOutSize = AudioCodec.G726_DEC_SIZE;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G729 == iAudioType) { //g729
            mDecInBufferSize = AudioCodec.G729_ENC_SIZE;
            mDecOutSize = AudioCodec.G729_DEC_SIZE;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_AAC == iAudioType) { //aac
            mDecInBufferSize = 2048;
            mDecOutSize = 2048;
            mDataBufferSize = 102400;
        } else if (AudioCodecParam.AudioEncodeType.AUDIO_TYPE_MPEG2 == iAudioType) { //mp2
            mDecInBufferSize = AudioCodec.MPEG2_ENC_SIZE;
            mDecOutSize = AudioCodec.MPEG2_DEC_SIZE;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Swapped under the same lock inputData holds, so a change never lands in the middle of a
     * decode pass.
     */
    public  synchronized void setAudioDataCallBack(AudioEngineCallBack.PlayDataCallBack pCallBack) {
        this.mDataCallBack = pCallBack;
    }

    public  synchronized void setErrorInfoCallBack(AudioEngineCallBack.ErrorInfoCallBack pCallBack){
    }
}
