package com.hikvision.audio;

/**
 * SDK对外音频编解码类,所有方法使用JNI调用AudioSdk
 */
class AudioCodec {

    private static final String TAG = "AudioCodec";
    private int mPort = -1;

    //定义音频编解码时的数据缓冲大小。
    public static final int G711_ENC_SIZE = 320/2;        //G711编码时编码数据缓存大小
    public static final int G711_DEC_SIZE = 320;        //G711解码时解码数据缓存大小
    public static final int G726_ENC_SIZE = 1280/16;        //G726编码时编码数据缓存大小
    public static final int G726_DEC_SIZE = 2560/4;        //G726解码时解码数据缓存大小
    public static final int MPEG2_ENC_SIZE = 4608/32;    //MPEG2编码时编码数据缓存大小
    public static final int MPEG2_DEC_SIZE = 4608;        //MPEG2解码时解码数据缓存大小
    public static final int AAC_ENC_SIZE = 1280 / 2;    //AAC编码一次编码输入
    public static final int AAC_DEC_SIZE = 320;            //AAC解码时解码数据缓存大小
    public static final int G722_ENC_SIZE = 1280 / 16;                //G722编码时编码数据缓存大小
    public static final int G722_DEC_SIZE = 1280;                    //G722解码时解码数据缓存大小
    public static final int G723_ENC_SIZE = 40;                    //G723编码时编码数据缓存大小
    public static final int G723_DEC_SIZE = 2400;                    //G723解码时解码数据缓存大小
    public static final int G729_ENC_SIZE = 20/2;                    //G729编码时编码数据缓存大小
    public static final int G729_DEC_SIZE = 160;                    //G729解码时解码数据缓存大小

    static {
        System.loadLibrary("AudioEngine");
    }

    public AudioCodec() {
        mPort = GetPort();
    }

    /**
     * @return : 0表示成功，其他值为失败
     * @description : 释放SDK内存，需要释放资源时调用
     */
    public int release() {
        return FreePort(mPort);
    }

    /**
     * @param nCodecType : 音频编码的类型，编码时指定该参数，自动设置其
     *                   它参数
     * @return : 0表示成功，其他值为失败
     * @description : 打开音频解码器
     */
    public int openAudioDecoder(int nCodecType) {
        return OpenAudioDecoder(mPort, nCodecType);
    }

    /**
     * @param chPicBuf : 需要解码的音频数据
     * @param pPicSize : 需要解码的音频数据字节大小
     * @return : 返回解码得到的音频数据大小
     * @description : 解码指定数据
     */
    public int decodeAudioData(byte[] chPicBuf, int pPicSize, byte[] outChPicBuf) {
        return DecodeAudioData(mPort, chPicBuf, pPicSize, outChPicBuf);
    }


    /**
     * @param nCodecType : 音频编码的类型，编码时指定该参数，自动设置其
     *                   它参数
     * @return : 0表示成功，其他值为失败
     * @description : 打开音频编码器
     */
    public int openAudioEncoder(int nCodecType) {
        return OpenAudioEncoder(mPort, nCodecType);
    }

    /**
     * @param chPicBuf : 需要编码的PCM数据
     * @param pPicSize : 需要编码的音频数据字节大小
     * @return : 返回编码得到的音频数据大小
     * @description : 编码指定数据
     */
    public int encodeAudioData(byte[] chPicBuf, int pPicSize, byte[] outChPicBuf) {
        return EncodeAudioData(mPort, chPicBuf, pPicSize, outChPicBuf);
    }

    /**
     * @return : 0表示成功，其他值为失败
     * @description : 根据音频编解码类型设置参数
     */
    public int setAudioParam(AudioCodecParam codecParam) {
        return SetAudioParam(mPort, codecParam);
    }

    /**
     * @description AEC算法参考缓冲区索引
     * @param refIndex 参考缓冲区索引，-1-禁用；0-通道1；1-通道2；2-通道3；3-通道4
     */
    public int setAecRefIndex(int refIndex) {
        return SetAecBufRefIndex(mPort, refIndex);
    }

    /**
     * @description 是否写pcm文件，true-写入pcm,false-禁用写入
     */
    public int setWriteFile(boolean writeFile) {
        return SetWriteFile(mPort, writeFile);
    }


    public static class AudioParamDown {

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
    }


    /**
     * @return : 端口号，0表示错误
     * @description : 获取一个SDK端口号，之后操作均是基于该端口
     */
    private native int GetPort();

    /**
     * @param nPort : SDK返回的端口号，由GetPort获取
     * @return : 0表示成功，其他值为失败
     * @description : 释放端口号，结束调用SDK的操作，析构时需要调用
     */
    private native int FreePort(int nPort);

    /**
     * @param nPort      : SDK返回的端口号，由GetPort获取
     * @param nCodecType : 音频编码的类型
     * @return : 0表示成功，其他值为失败
     * @description : 打开音频解码器，得到解码后音频数据
     */
    private native int OpenAudioDecoder(int nPort, int nCodecType);


    /**
     * @param nPort : SDK返回的端口号，由GetPort获取
     * @return : 0表示成功，其他值为失败
     * @description : 释放解码器资源
     */
    private native int CloseAudioDecoder(int nPort);

    /**
     * @param nPort       : SDK返回的端口号，由GetPort获取
     * @param chPicBuf    : 需要解码的音频数据
     * @param pPicSize    : 需要解码的音频数据字节大小
     * @param outChPicBuf : 解码后的音频数据
     * @return : 返回解码得到的音频数据大小
     * @description : 解码接口，对指定数据进行解码，并输出为音频格式数据
     */
    private native int DecodeAudioData(int nPort, byte[] chPicBuf, int pPicSize, byte[] outChPicBuf);


    /**
     * @param nPort      : SDK返回的端口号，由GetPort获取
     * @param nCodecType : 音频编码的类型，编码时指定该参数，自动设置其它参数。
     * @return : 0表示成功，其他值为失败
     * @description : 打开音频编码器，对音频数据进行编码
     */
    private native int OpenAudioEncoder(int nPort, int nCodecType);

    /**
     * @param nPort : SDK返回的端口号，由GetPort获取
     * @return : 0表示成功，其他值为失败
     * @description : 释放编码器资源
     */
    private native int CloseAudioEncoder(int nPort);

    /**
     * @param nPort       : SDK返回的端口号，由GetPort获取
     * @param chPicBuf    : PCM数据
     * @param pPicSize    : PCM数据长度
     * @param outChPicBuf : 编码后数据
     * @return : 编码后数据长度
     * @description : 编码接口
     */
    private native int EncodeAudioData(int nPort, byte[] chPicBuf, int pPicSize, byte[] outChPicBuf);


    /**
     * @param nPort:     SDK返回的端口号，由GetPort获取
     * @param codecParam ： 音频参数
     * @return : 0表示成功，其他值为失败
     * @description : 音频参数
     */
    private native int SetAudioParam(int nPort, AudioCodecParam   codecParam);

    /**
     * @param nPort:    SDK返回的端口号，由GetPort获取
     * @param refIndex： AEC算法参考缓冲区索引
     * @return : 0表示成功，其他值为失败
     * @description : AEC算法参考缓冲区索引
     */
    private native int SetAecBufRefIndex(int nPort, int refIndex);


    /**
     * @param nPort:    SDK返回的端口号，由GetPort获取
     * @return : 0表示成功，其他值为失败
     * @description : 是否写pcm文件
     */
    private native int SetWriteFile(int nPort, boolean writeFile);
}
