/*
 * Stand-in for the closed audio codec library "AudioEngine" (libAudioEngine.so) that
 * com.hikvision.audio.AudioCodec loads: the JNI functions of AudioCodec's natives.
 * Ports, encoder and decoder per port. PCM (type 0) is copied, G.711 A-law (1) and u-law (2)
 * are really encoded and decoded (16-bit little-endian PCM <-> 8-bit G.711). The other codec
 * types of AudioCodecParam.AudioEncodeType answer AE_ERR_NOT_SUPPORTED when opened.
 * SetWriteFile(true) appends the PCM of a port (decoded output and encoder input) to
 * <audio.pcm.dir>/audio_port<N>_dec.pcm and _enc.pcm (setting audio.pcm.dir, default java.io.tmpdir).
 * The AEC reference index is kept; no echo cancellation is done.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define AE_OK 0
#define AE_ERR_PARAM ((jint)0x80000003)         /* bad port, buffer or value */
#define AE_ERR_ORDER ((jint)0x80000004)         /* coder used before it is opened */
#define AE_ERR_NOT_SUPPORTED ((jint)0x80000005) /* codec type this stand-in does not code */

#define MAX_PORTS 32

typedef struct {
    int used;
    int dec_type, enc_type; /* -1: not open */
    int sample_rate, channel, bit_rate, bit_width, volume, codec_type;
    int aec_ref_index;
    FILE *dec_file, *enc_file;
} Port;

static Port ports[MAX_PORTS];
static pthread_mutex_t ports_lock = PTHREAD_MUTEX_INITIALIZER;

/* port numbers are 1..MAX_PORTS; 0 means none */
static Port *port_of(jint n) {
    if (n < 1 || n > MAX_PORTS || !ports[n - 1].used) return NULL;
    return &ports[n - 1];
}

static void close_files(Port *p) {
    if (p->dec_file) fclose(p->dec_file);
    if (p->enc_file) fclose(p->enc_file);
    p->dec_file = p->enc_file = NULL;
}

/* ---- G.711 (ITU-T G.711, segment law) ---- */
static int segment(int v) { /* v: 0..0x7FFF magnitude, shifted as the law needs */
    int seg = 0;
    while (v > 0x1F && seg < 7) { v >>= 1; seg++; }
    return seg;
}

static unsigned char linear_to_alaw(short pcm) {
    int v = pcm >> 3; /* 13-bit */
    int mask = 0xD5;
    if (v < 0) { mask = 0x55; v = -v - 1; }
    if (v > 0xFFF) v = 0xFFF;
    int seg = segment(v);
    int mant = seg ? (v >> seg) & 0x0F : (v >> 1) & 0x0F;
    return (unsigned char)(((seg << 4) | mant) ^ mask);
}

static short alaw_to_linear(unsigned char a) {
    a ^= 0x55;
    int seg = (a >> 4) & 7;
    int v = ((a & 0x0F) << 4) + 8;
    if (seg) v = (v + 0x100) << (seg - 1);
    return (short)((a & 0x80) ? v : -v);
}

static unsigned char linear_to_ulaw(short pcm) {
    int v = pcm >> 2; /* 14-bit */
    int mask = 0xFF;
    if (v < 0) { mask = 0x7F; v = -v; }
    v += 33; /* bias */
    if (v > 0x1FFF) v = 0x1FFF;
    int seg = segment(v >> 1) ;
    int mant = (v >> (seg + 1)) & 0x0F;
    return (unsigned char)(((seg << 4) | mant) ^ mask);
}

static short ulaw_to_linear(unsigned char u) {
    u = ~u;
    int v = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
    return (short)((u & 0x80) ? (0x84 - v) : (v - 0x84));
}

/* ---- helpers ---- */
static int check_buffers(JNIEnv *env, jbyteArray in, jint size, jbyteArray out, jint out_need) {
    if (!in || !out || size <= 0) return 0;
    if ((*env)->GetArrayLength(env, in) < size) return 0;
    return (*env)->GetArrayLength(env, out) >= out_need;
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_GetPort(JNIEnv *env, jobject self) {
    jint n = 0;
    pthread_mutex_lock(&ports_lock);
    for (int i = 0; i < MAX_PORTS; i++) {
        if (!ports[i].used) {
            memset(&ports[i], 0, sizeof(Port));
            ports[i].used = 1;
            ports[i].dec_type = ports[i].enc_type = -1;
            ports[i].aec_ref_index = -1;
            n = i + 1;
            break;
        }
    }
    pthread_mutex_unlock(&ports_lock);
    return n;
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_FreePort(JNIEnv *env, jobject self, jint n) {
    pthread_mutex_lock(&ports_lock);
    Port *p = port_of(n);
    if (p) { close_files(p); p->used = 0; }
    pthread_mutex_unlock(&ports_lock);
    return p ? AE_OK : AE_ERR_PARAM;
}

static jint set_coder(Port *p, int *slot, jint type) {
    if (!p || type < -1 || type > 8) return AE_ERR_PARAM;
    if (type > 2) return AE_ERR_NOT_SUPPORTED;
    *slot = type; /* -1: closed */
    return AE_OK;
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_OpenAudioDecoder(JNIEnv *env, jobject self, jint n, jint type) {
    Port *p = port_of(n);
    return type < 0 ? AE_ERR_PARAM : set_coder(p, p ? &p->dec_type : NULL, type);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_CloseAudioDecoder(JNIEnv *env, jobject self, jint n) {
    Port *p = port_of(n);
    return set_coder(p, p ? &p->dec_type : NULL, -1);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_OpenAudioEncoder(JNIEnv *env, jobject self, jint n, jint type) {
    Port *p = port_of(n);
    return type < 0 ? AE_ERR_PARAM : set_coder(p, p ? &p->enc_type : NULL, type);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_CloseAudioEncoder(JNIEnv *env, jobject self, jint n) {
    Port *p = port_of(n);
    return set_coder(p, p ? &p->enc_type : NULL, -1);
}

/* returns the PCM byte count written to out */
JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_DecodeAudioData(JNIEnv *env, jobject self, jint n,
        jbyteArray in, jint size, jbyteArray out) {
    Port *p = port_of(n);
    if (!p) return AE_ERR_PARAM;
    if (p->dec_type < 0) return AE_ERR_ORDER;
    jint pcm_size = p->dec_type == 0 ? size & ~1 : size * 2;
    if (!check_buffers(env, in, size, out, pcm_size)) return AE_ERR_PARAM;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    if (p->dec_type == 0) {
        memcpy(dst, src, pcm_size);
    } else {
        for (jint i = 0; i < size; i++) {
            unsigned char c = (unsigned char)src[i];
            short s = p->dec_type == 1 ? alaw_to_linear(c) : ulaw_to_linear(c);
            dst[2 * i] = (jbyte)(s & 0xFF);
            dst[2 * i + 1] = (jbyte)((s >> 8) & 0xFF);
        }
    }
    if (p->dec_file) fwrite(dst, 1, pcm_size, p->dec_file);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    return pcm_size;
}

/* returns the encoded byte count written to out */
JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_EncodeAudioData(JNIEnv *env, jobject self, jint n,
        jbyteArray in, jint size, jbyteArray out) {
    Port *p = port_of(n);
    if (!p) return AE_ERR_PARAM;
    if (p->enc_type < 0) return AE_ERR_ORDER;
    size &= ~1;
    jint enc_size = p->enc_type == 0 ? size : size / 2;
    if (!check_buffers(env, in, size, out, enc_size)) return AE_ERR_PARAM;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    if (p->enc_file) fwrite(src, 1, size, p->enc_file);
    if (p->enc_type == 0) {
        memcpy(dst, src, size);
    } else {
        for (jint i = 0; i < enc_size; i++) {
            short s = (short)(((unsigned char)src[2 * i]) | (src[2 * i + 1] << 8));
            dst[i] = (jbyte)(p->enc_type == 1 ? linear_to_alaw(s) : linear_to_ulaw(s));
        }
    }
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    return enc_size;
}

static jint int_field(JNIEnv *env, jobject obj, const char *name) {
    jclass c = (*env)->GetObjectClass(env, obj);
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, c, name, "I"));
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_SetAudioParam(JNIEnv *env, jobject self, jint n, jobject param) {
    Port *p = port_of(n);
    if (!p || !param) return AE_ERR_PARAM;
    p->sample_rate = int_field(env, param, "nSampleRate");
    p->channel = int_field(env, param, "nChannel");
    p->bit_rate = int_field(env, param, "nBitRate");
    p->bit_width = int_field(env, param, "nBitWidth");
    p->volume = int_field(env, param, "nVolume");
    p->codec_type = int_field(env, param, "nCodecType");
    return AE_OK;
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_SetAecBufRefIndex(JNIEnv *env, jobject self, jint n, jint index) {
    Port *p = port_of(n);
    if (!p || index < -1 || index > 3) return AE_ERR_PARAM;
    p->aec_ref_index = index;
    return AE_OK;
}

/* the setting audio.pcm.dir, else java.io.tmpdir */
static void pcm_dir(JNIEnv *env, char *buf, size_t len) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring tmp = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "java.io.tmpdir"), NULL);
    jstring dir = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "audio.pcm.dir"), tmp);
    const char *s = (*env)->GetStringUTFChars(env, dir, NULL);
    snprintf(buf, len, "%s", s);
    (*env)->ReleaseStringUTFChars(env, dir, s);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_SetWriteFile(JNIEnv *env, jobject self, jint n, jboolean write) {
    Port *p = port_of(n);
    if (!p) return AE_ERR_PARAM;
    close_files(p);
    if (!write) return AE_OK;
    char dir[512], path[600];
    pcm_dir(env, dir, sizeof dir);
    snprintf(path, sizeof path, "%s/audio_port%d_dec.pcm", dir, (int)n);
    p->dec_file = fopen(path, "ab");
    snprintf(path, sizeof path, "%s/audio_port%d_enc.pcm", dir, (int)n);
    p->enc_file = fopen(path, "ab");
    if (!p->dec_file || !p->enc_file) { close_files(p); return AE_ERR_PARAM; }
    return AE_OK;
}
