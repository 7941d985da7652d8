/*
 * Holds the audio settings that AudioCodec.setAudioParam hands to the native SetAudioParam call,
 * plus nested classes of int constants for filling those settings. A caller sets the public fields
 * on one instance and passes it in, usually after picking nCodecType from AudioEncodeType. The
 * nested classes have no behaviour and no link to the fields beyond their values, so the meaning
 * of each number is decided by the native side. Nothing here checks ranges, so a value outside the
 * listed constants or outside [0~100] for nVolume still reaches native code as written.
 */
package com.hikvision.audio;

/**
 * Every field starts at 0. That matches AUDIO_TYPE_PCM for nCodecType and DEFAULT in AudioMicType,
 * but no named sample rate, channel count, bit rate or bit width.
 */
public class AudioCodecParam {

    /**
     * 采样率
     */
    public int nSampleRate;

    /**
     * 音频通道数目，1为mono, 2为stereo
     */
    public int nChannel;

    /**
     * 码率（类型无关）
     */
    public int nBitRate;

    /**
     * 音频位宽，2为16BIT，3为8BIT
     */
    public int nBitWidth;

    /**
     * 音量大小[0~100]。
     */
    public int nVolume;

    /**
     * 音频编码的类型，编码时指定该参数，自动设置该结构其它参数
     */
    public int nCodecType;


    /**
     * Values are in hertz, so 44.1K is stored as 44100, not 44000.
     */
    public static class AudioSampleRate {

        /**
         * 采样率8K
         */
        public static final int AUDIO_SAMPLERATE_8K = 8000;
        /**
         * 采样率16K
         */
        public static final int AUDIO_SAMPLERATE_16K = 16000;
        /**
         * 采样率32K
         */
        public static final int AUDIO_SAMPLERATE_32K = 32000;
        /**
         * 采样率44.1K
         */
        public static final int AUDIO_SAMPLERATE_44K = 44100;


        public static final int AUDIO_SAMPLERATE_48K = 48000;
    }

    /**
     * The values equal the channel count itself, so 1 means mono and 2 means stereo.
     */
    public static class AudioChannel {

        /**
         * 单声道
         */
        public static final int AUDIO_CHANNEL_MONO = 1;
        /**
         * 双声道
         */
        public static final int AUDIO_CHANNEL_STEREO = 2;

    }

    /**
     * These codes do not equal bit or byte counts: 8-bit is 3 and 16-bit is 2. Use the constants
     * rather than writing 8 or 16 into nBitWidth.
     */
    public static class AudioBitWidth {

        /**
         * 8位
         */
        public static final int AUDIO_WIDTH_8BIT = 3;
        /**
         * 16位
         */
        public static final int AUDIO_WIDTH_16BIT = 2;
    }

    /**
     * AudioCodecParam has no field for a mic type, so these values are not carried by this object.
     */
    public static class AudioMicType {

        /**
         * 普通MIC
         */
        public static final int AUDIO_MIC = 1;

        /**
         * 摄像头MIC
         */
        public static final int AUDIO_CAMCORDER = 2;


        /**
         * DEFAULT is 0, below both named sources.
         */
        public static final int DEFAULT = 0;
    }

    /**
     * Most rates are whole kbps times 1000, in bits per second, e.g. AUDIO_BITRATE_64K is 64000.
     */
    public static class AudioBitRate {

        /**
         * 码率8Kbps
         */
        public static final int AUDIO_BITRATE_8K = 8000;
        /**
         * 码率16Kbps
         */
        public static final int AUDIO_BITRATE_16K = 16000;
        /**
         * 码率24K bps
         */
        public static final int AUDIO_BITRATE_24K = 24000;
        /**
         * 码率32Kbps
         */
        public static final int AUDIO_BITRATE_32K = 32000;
        /**
         * 码率40Kbps
         */
        public static final int AUDIO_BITRATE_40K = 40000;

        /**
         * 码率48Kbps
         */

        public static final int AUDIO_BITRATE_48K = 48000;
        /**
         * 码率56kbps
         */
        public static final int AUDIO_BITRATE_56K = 56000;
        /**
         * 码率64kbps
         */
        public static final int AUDIO_BITRATE_64K = 64000;
        /**
         * 码率80kbps
         */
        public static final int AUDIO_BITRATE_80K = 80000;
        /**
         * 码率96kbps
         */
        public static final int AUDIO_BITRATE_96K = 96000;
        /**
         * 码率112kbps
         */
        public static final int AUDIO_BITRATE_112K = 112000;
        /**
         * 码率128kbps
         */
        public static final int AUDIO_BITRATE_128K = 128000;
        /**
         * 码率144kbps
         */
        public static final int AUDIO_BITRATE_144K = 144000;
        /**
         * 码率192kbps
         */
        public static final int AUDIO_BITRATE_192K = 192000;
        /**
         * 码率160kbps
         */
        public static final int AUDIO_BITRATE_160K = 160000;


        /**
         * The name gives the value divided by 100, not in K like the rates above.
         */
        public static final int AUDIO_BITRATE_53 = 5300;

        public static final int AUDIO_BITRATE_63 = 6300;

    }

    /**
     * These values go into nCodecType and into AudioCodec.openAudioEncoder/openAudioDecoder. They
     * run without gaps from 0 (PCM) to 8 (G729).
     */
    public static class AudioEncodeType {

        /**
         * PCM格式
         */
        public static final int AUDIO_TYPE_PCM = 0;

        /**
         * G711a格式
         */
        public static final int AUDIO_TYPE_G711A = 1;

        /**
         * G711u格式
         */
        public static final int AUDIO_TYPE_G711U = 2;

        /**
         * G722格式
         */
        public static final int AUDIO_TYPE_G722 = 3;

        /**
         * G726格式
         */
        public static final int AUDIO_TYPE_G726 = 4;

        /**
         * MPEG2格式
         */
        public static final int AUDIO_TYPE_MPEG2 = 5;

        /**
         * AAC格式
         */
        public static final int AUDIO_TYPE_AAC = 6;

        /**
         * G723格式
         */
        public static final int AUDIO_TYPE_G723 = 7;

        /**
         * G729格式
         */
        public static final int AUDIO_TYPE_G729 = 8;

    }

}
