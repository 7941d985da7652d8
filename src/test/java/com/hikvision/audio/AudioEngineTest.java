/*
 * Drives AudioEngine in play, record and intercom modes, and AudioPlayer directly for AAC. Each
 * test feeds in G.711 bytes or microphone samples and compares what reaches the play, record and
 * capture callbacks with expected frames. The microphone is Robolectric's shadow AudioRecord,
 * installed by useMicrophone before the engine opens. Each engine test keeps the order open,
 * setAudioParam, setAudioCallBack, start, stop, close, and
 * callsOutOfOrderOrWithWrongParametersAnswerErrorCodes checks the codes returned for calls made
 * out of that order.
 */
package com.hikvision.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The engine in each mode over the codec library, with Robolectric's AudioRecord as the microphone.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {

    /**
     * The codes the engine returns for a bad argument and for a call in the wrong state, as these
     * tests use them.
     */
    private static final int ERR_PARAM = -2147483645;
    private static final int ERR_STATE = -2147483644;

    /** 16-bit samples that G.711 u-law keeps exactly, and their u-law bytes. */
    private static final short[] MIC_SAMPLES = {0, 32124, 0, -32124};
    private static final byte[] MIC_ULAW = {(byte) 0xFF, (byte) 0x80, (byte) 0xFF, 0x00};

    /**
     * Filled from the recorder's source provider while the test reads it, hence a copy-on-write
     * list.
     */
    private final List<Integer> micSources = new CopyOnWriteArrayList<>();

    /** The microphone repeats MIC_SAMPLES, one read a little over a millisecond; each read notes the source. */
    private void useMicrophone() {
        ShadowAudioRecord.setSourceProvider(record -> {
            micSources.add(record.getAudioSource());
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                    // Samples go out little-endian, low byte first: 32124 (0x7D7C) becomes 0x7C,
                    // 0x7D. The pattern restarts at MIC_SAMPLES[0] on every read, and with an odd
                    // size the last byte is left as it was.
                    for (int i = 0; i + 1 < size; i += 2) {
                        short s = MIC_SAMPLES[(i / 2) % MIC_SAMPLES.length];
                        buf[offset + i] = (byte) s;
                        buf[offset + i + 1] = (byte) (s >> 8);
                    }
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored so that code further up can still see the
                        // interruption.
                        Thread.currentThread().interrupt();
                    }
                    return size;
                }
            };
        });
    }

    /**
     * Builds 16-bit mono parameters at volume 50; only the codec, sample rate and bit rate vary
     * between tests.
     */
    private static AudioCodecParam param(int codecType, int sampleRate, int bitRate) {
        AudioCodecParam p = new AudioCodecParam();
        p.nCodecType = codecType;
        p.nSampleRate = sampleRate;
        p.nBitRate = bitRate;
        p.nBitWidth = AudioCodecParam.AudioBitWidth.AUDIO_WIDTH_16BIT;
        p.nChannel = AudioCodecParam.AudioChannel.AUDIO_CHANNEL_MONO;
        p.nVolume = 50;
        return p;
    }

    private static AudioCodecParam g711(int codecType) {
        return param(codecType, 8000, 64000);
    }

    private static byte[] repeat(byte[] pattern, int times) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < times; i++) {
            out.write(pattern, 0, pattern.length);
        }
        return out.toByteArray();
    }

    /**
     * The expected PCM is the samples repeated the given number of times, each as two
     * little-endian bytes, the same layout the microphone writes; pcm({8}, 1) gives {8, 0}.
     */
    private static byte[] pcm(short[] samples, int times) {
        byte[] b = new byte[samples.length * 2 * times];
        for (int i = 0; i < b.length; i += 2) {
            short s = samples[(i / 2) % samples.length];
            b[i] = (byte) s;
            b[i + 1] = (byte) (s >> 8);
        }
        return b;
    }

    /**
     * Polls every 10 ms for up to 10 seconds, then fails with the count reached if fewer than
     * count frames arrived.
     */
    private static void waitFor(List<byte[]> frames, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (frames.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue("frames arrived: " + frames.size(), frames.size() >= count);
    }

    @Test
    public void playModeDecodesG711AlawForThePlayCallback() {
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_PLAY);
        assertEquals(0, engine.open());
        assertEquals(0, engine.setAudioParam(g711(AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711A), AudioEngine.PARAM_MODE_PLAY));
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        List<Integer> sizes = new CopyOnWriteArrayList<>();
        assertEquals(0, engine.setAudioCallBack((AudioEngineCallBack.PlayDataCallBack) (data, size) -> {
            sizes.add(size);
            played.write(data, 0, size);
        }, AudioEngine.PLAY_DATA_CALLBACK));
        assertEquals(0, engine.startPlay());

        // A-law 0xD5 = 8, 0xAA = 32256, 0x2A = -32256, 0x55 = -8; 400 bytes make two whole 160-byte
        // frames and keep 80 bytes for the next input.
        byte[] alaw = repeat(new byte[] {(byte) 0xD5, (byte) 0xAA, 0x2A, 0x55}, 100);
        assertEquals(0, engine.inputData(alaw, alaw.length));
        // Each 160-byte A-law frame decodes to 160 two-byte samples, hence 320 bytes per callback;
        // the 80 leftover bytes are not played yet.
        assertEquals(List.of(320, 320), sizes);
        assertArrayEquals(pcm(new short[] {8, 32256, -32256, -8}, 80), played.toByteArray());

        // These 80 bytes join the 80 held back to make a third frame, so one more callback
        // arrives.
        assertEquals(0, engine.inputData(alaw, 80));
        assertEquals(3, sizes.size());
        assertEquals(0, engine.stopPlay());
        assertEquals(0, engine.close());
    }

    @Test
    public void recordModeEncodesTheMicrophoneForRecordAndCaptureCallbacks() throws Exception {
        useMicrophone();
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_RECORDE);
        assertEquals(0, engine.open());
        assertEquals(0, engine.setAudioParam(g711(AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711U), AudioEngine.PARAM_MODE_RECORDE));
        assertEquals(0, engine.setMicroPhone(AudioCodecParam.AudioMicType.AUDIO_MIC));
        List<byte[]> recorded = new CopyOnWriteArrayList<>();
        List<byte[]> captured = new CopyOnWriteArrayList<>();
        engine.setAudioCallBack((AudioEngineCallBack.RecordDataCallBack) (data, size) ->
                recorded.add(java.util.Arrays.copyOf(data, size)), AudioEngine.RECORDE_DATA_CALLBACK);
        engine.setAudioCallBack((AudioEngineCallBack.CaptureDataCallBack) (data, size) ->
                captured.add(java.util.Arrays.copyOf(data, size)), AudioEngine.CAPTURE_DATA_CALLBACK);

        assertEquals(0, engine.startRecord());
        waitFor(recorded, 2);
        assertEquals(0, engine.stopRecord());
        // A second stop on a stopped recorder answers an error code, not 0.
        assertEquals(-2147483628, engine.stopRecord());
        int frames = recorded.size();
        // A 50 ms pause with no new frames shows that reading ended when stopRecord returned.
        Thread.sleep(50);
        assertEquals("nothing after stop", frames, recorded.size());

        // Every recorder the engine created asked for the MIC source, which is what setMicroPhone
        // with AUDIO_MIC leads to.
        assertEquals(List.of(MediaRecorder.AudioSource.MIC), micSources.stream().distinct().toList());
        // A record frame is 160 samples: 160 u-law bytes for the record callback, and the same
        // samples as 320 PCM bytes for the capture callback.
        assertArrayEquals(repeat(MIC_ULAW, 40), recorded.get(0));
        assertArrayEquals(pcm(MIC_SAMPLES, 40), captured.get(0));

        // resumes from stop on the same recorder
        assertEquals(0, engine.startRecord());
        waitFor(recorded, frames + 1);
        assertEquals(0, engine.close());
    }

    @Test
    public void intercomPlaysWhatItRecords() throws Exception {
        useMicrophone();
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_INTERCOM);
        assertEquals(0, engine.open());
        assertEquals(0, engine.setAudioParam(g711(AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711U), AudioEngine.PARAM_MODE_PLAY));
        assertEquals(0, engine.setAudioParam(g711(AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711U), AudioEngine.PARAM_MODE_RECORDE));
        List<byte[]> played = new CopyOnWriteArrayList<>();
        engine.setAudioCallBack((AudioEngineCallBack.PlayDataCallBack) (data, size) ->
                played.add(java.util.Arrays.copyOf(data, size)), AudioEngine.PLAY_DATA_CALLBACK);
        // the far end: what is recorded comes back to the speaker
        engine.setAudioCallBack((AudioEngineCallBack.RecordDataCallBack) (data, size) ->
                engine.inputData(data, size), AudioEngine.RECORDE_DATA_CALLBACK);

        assertEquals(0, engine.startPlay());
        // Play is started before recording, so the frames that the record callback passes to
        // inputData find the player running.
        assertEquals(0, engine.startRecord());
        waitFor(played, 2);
        assertEquals(0, engine.stopRecord());
        assertEquals(0, engine.stopPlay());
        // A played frame has been encoded to u-law and decoded again, and it equals the microphone
        // samples because u-law keeps them exactly.
        assertArrayEquals(pcm(MIC_SAMPLES, 40), played.get(1));
        assertEquals(0, engine.close());
    }

    /** An ADTS frame of the given length (header without CRC, zero payload). */
    private static byte[] adts(int length) {
        // Bytes 0 and 1 hold the 12-bit sync word with protection-absent set, so the header is 7
        // bytes. The 13-bit frame length, header included, is split into 2 bits in byte 3, 8 bits
        // in byte 4 and the top 3 bits of byte 5. For 102, byte 4 is 102>>3 = 12 and byte 5 is
        // (102<<5) & 0xFF = 0xC0.
        byte[] f = new byte[length];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xF1;
        f[3] = (byte) (length >> 11);
        f[4] = (byte) (length >> 3);
        f[5] = (byte) (length << 5);
        return f;
    }

    @Test
    public void aacFramesAreFoundByTheirSyncWordAcrossInputs() {
        // the codec library codes no AAC: here each frame decodes to as many bytes as it has
        AudioPlayer player = new AudioPlayer(new AudioCodec() {
            @Override
            public int openAudioDecoder(int nCodecType) {
                return 0;
            }

            @Override
            public int decodeAudioData(byte[] in, int size, byte[] out) {
                // Returning the input size makes each callback size equal to the whole frame as
                // the player cut it out.
                return size;
            }
        });
        List<Integer> sizes = new CopyOnWriteArrayList<>();
        player.setAudioDataCallBack((data, size) -> sizes.add(size));
        assertEquals(0, player.startPlay(AudioCodecParam.AudioEncodeType.AUDIO_TYPE_AAC));

        // joined in mid-stream: the tail of a frame, then a frame whose header comes in two inputs
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // Ten zero bytes with no sync word come before the frame's first 4 header bytes. The
        // player must skip them and hold the partial header until the next input completes the 120
        // bytes.
        joined.write(new byte[10], 0, 10);
        joined.write(adts(120), 0, 4);
        assertEquals(0, player.inputData(joined.toByteArray(), 14));
        assertEquals(0, player.inputData(java.util.Arrays.copyOfRange(adts(120), 4, 120), 116));
        // two frames in one input
        ByteArrayOutputStream two = new ByteArrayOutputStream();
        two.write(adts(100), 0, 100);
        two.write(adts(102), 0, 102);
        assertEquals(0, player.inputData(two.toByteArray(), 202));
        // Only whole frames reach the callback: 120 from the two split inputs, then 100 and 102
        // from the single input.
        assertEquals(List.of(120, 100, 102), sizes);

        // a damaged header (frame length 0) is dropped, and the next frame plays
        byte[] damaged = adts(100);
        // Zeroing bytes 4 and 5, with byte 3 already 0 for length 100, leaves a frame length of 0.
        damaged[4] = 0;
        damaged[5] = 0;
        assertEquals(-2147483630, player.inputData(damaged, 100));
        assertEquals(0, player.inputData(adts(100), 100));
        assertEquals(List.of(120, 100, 102, 100), sizes);
        assertEquals(0, player.closePlay());
    }

    @Test
    public void callsOutOfOrderOrWithWrongParametersAnswerErrorCodes() {
        AudioEngine play = new AudioEngine(AudioEngine.CAE_PLAY);
        // Before open, starting, setting parameters and closing are refused with the state error,
        // and an unknown mode number fails at open with the parameter error.
        assertEquals(ERR_STATE, play.startPlay());
        assertEquals(ERR_STATE, play.setAudioParam(g711(1), AudioEngine.PARAM_MODE_PLAY));
        assertEquals(ERR_STATE, play.close());
        assertEquals(ERR_STATE, new AudioEngine(AudioEngine.CAE_RECORDE).startRecord());
        assertEquals(ERR_PARAM, new AudioEngine(9).open());

        assertEquals(0, play.open());
        assertEquals(ERR_STATE, play.open());
        // With no parameters set yet, startPlay is refused, and the record-side calls are refused
        // in play mode.
        assertEquals(ERR_STATE, play.startPlay());
        assertEquals(ERR_STATE, play.startRecord());
        assertEquals(ERR_STATE, play.setMicroPhone(AudioCodecParam.AudioMicType.AUDIO_MIC));
        assertEquals(ERR_STATE, play.setAudioParam(g711(1), AudioEngine.PARAM_MODE_RECORDE));
        assertEquals(ERR_STATE, play.setAudioCallBack((AudioEngineCallBack.CaptureDataCallBack) (d, s) -> { },
                AudioEngine.CAPTURE_DATA_CALLBACK));
        // Codec 1 is refused at 16000 Hz and in stereo, while the 8000 Hz mono form built by g711
        // is accepted.
        assertEquals(ERR_PARAM, play.setAudioParam(param(1, 16000, 64000), AudioEngine.PARAM_MODE_PLAY));
        AudioCodecParam stereo = g711(1);
        stereo.nChannel = AudioCodecParam.AudioChannel.AUDIO_CHANNEL_STEREO;
        assertEquals(ERR_PARAM, play.setAudioParam(stereo, AudioEngine.PARAM_MODE_PLAY));
        // inputData before startPlay answers an error code.
        assertEquals(-2147483628, play.inputData(new byte[160], 160));

        // AAC passes the engine's checks, but the codec library codes only PCM and G.711
        assertEquals(0, play.setAudioParam(param(AudioCodecParam.AudioEncodeType.AUDIO_TYPE_AAC, 8000, 32000),
                AudioEngine.PARAM_MODE_PLAY));
        assertEquals(-2147483643, play.startPlay());
        assertEquals(0, play.close());

        AudioEngine record = new AudioEngine(AudioEngine.CAE_RECORDE);
        assertEquals(0, record.open());
        // An unknown microphone type fails with the parameter error, and stopping a recorder that
        // was never started answers an error code.
        assertEquals(ERR_PARAM, record.setMicroPhone(7));
        assertEquals(-2147483628, record.stopRecord());
        assertEquals(ERR_STATE, record.startPlay());
        assertEquals(0, record.close());
    }
}
