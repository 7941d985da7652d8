/*
 * Stand-in for the closed face algorithm interface (libAFRInterface): the JNI functions of
 * Recognition. It keeps handles 0-3, the face library, the compare threshold and the certificate
 * model, and drives the detection engine (libFaceEngine) and the recognition library
 * (libdfr_android_new), which it finds beside itself when a handle is created. Compare results are
 * also reported through Recognition.faceCompareCall: mode 0 library compare, 1 certificate compare,
 * 2 compare of a handle's last model.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <libgen.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_HANDLE 4
#define MODEL_LEN 272
#define SLOT_LEN 1024
#define DEFAULT_SIMILARITY 0.8f

#define SUCC 0
#define E_HANDLE_NULL 101
#define E_HANDLE_RANGE 102
#define E_HANDLE_NOTNULL 103
#define E_PARAM_MODE 110
#define E_LIB_LEN 111
#define E_LIB_MEM 112
#define E_INDEX 113
#define E_QUALITY 114
#define E_UNKNOWN_FACE 118
#define E_PIC_NULL 119
#define E_PIC_SIZE 120
#define E_INIT 201

#define MODE_COMPARE 0
#define MODE_CERT_COMPARE 1
#define MODE_COMPARE2 2

#define DATA_CLASS "com/hikvision/smarteyes/smartdev/android/FACE_RECT_KEYLANDMARK_DATA"

typedef int (*detect_fn)(const unsigned char *, int, int, float *);
typedef int (*build_fn)(const unsigned char *, int, int, int, int, int, unsigned char *);
typedef float (*compare_fn)(const unsigned char *, const unsigned char *);

typedef struct {
    int created;
    unsigned char *pic; /* luma plane of the last picture detected on this handle */
    int width, height;
    float face[15];
    int faces;
    unsigned char model[MODEL_LEN]; /* last model built on this handle */
    int has_model;
} handle_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static handle_t handles[MAX_HANDLE];
static detect_fn engine_detect;
static build_fn dfr_build;
static compare_fn dfr_compare;
static int lib_num;
static int *lib_ids;
static unsigned char *lib_models;
static float similarity = DEFAULT_SIMILARITY;
static unsigned char cert_model[MODEL_LEN];
static int has_cert;

static void *find(const char *lib, const char *name)
{
    Dl_info info;
    char self[4096], path[4200];
    void *so;

    if (!dladdr((void *)find, &info) || !info.dli_fname)
        return NULL;
    snprintf(self, sizeof(self), "%s", info.dli_fname);
    snprintf(path, sizeof(path), "%s/%s", dirname(self), lib);
    so = dlopen(path, RTLD_NOW);
    return so ? dlsym(so, name) : NULL;
}

static int load_algorithms(void)
{
    if (!engine_detect)
        engine_detect = (detect_fn)find("libFaceEngine.so", "FaceEngine_Detect");
    if (!dfr_build)
        dfr_build = (build_fn)find("libdfr_android_new.so", "DEEP_FR_BuildModel");
    if (!dfr_compare)
        dfr_compare = (compare_fn)find("libdfr_android_new.so", "DEEP_FR_Compare");
    return engine_detect && dfr_build && dfr_compare ? SUCC : E_INIT;
}

static int check_handle(int id)
{
    if (id < 0 || id >= MAX_HANDLE)
        return E_HANDLE_RANGE;
    return handles[id].created ? SUCC : E_HANDLE_NULL;
}

/* Takes the luma plane of a YUV picture into handle h and detects its face. */
static int take_picture(JNIEnv *env, handle_t *h, int type, jbyteArray pic, int size, int w, int ht)
{
    long need = (long)w * ht;

    if (type < 0 || type > 3)
        return E_PARAM_MODE;
    if (pic == NULL)
        return E_PIC_NULL;
    if (w <= 0 || ht <= 0 || need * 3 / 2 > size || need * 3 / 2 > (*env)->GetArrayLength(env, pic))
        return E_PIC_SIZE;
    free(h->pic);
    h->pic = malloc(need);
    (*env)->GetByteArrayRegion(env, pic, 0, (jsize)need, (jbyte *)h->pic);
    h->width = w;
    h->height = ht;
    h->faces = engine_detect(h->pic, w, ht, h->face);
    return SUCC;
}

static int build_model(handle_t *h, unsigned char *model)
{
    if (!h->faces)
        return E_QUALITY;
    dfr_build(h->pic, h->width, (int)(h->face[0] * h->width + 0.5f), (int)(h->face[1] * h->height + 0.5f),
              (int)(h->face[2] * h->width + 0.5f), (int)(h->face[3] * h->height + 0.5f), model);
    return SUCC;
}

/* Best library match for model: its index, or -1 with an empty library. */
static int best_match(const unsigned char *model, float *sim)
{
    int i, best = -1;

    *sim = 0;
    for (i = 0; i < lib_num; i++) {
        float s = dfr_compare(model, lib_models + (long)i * MODEL_LEN);
        if (best < 0 || s > *sim) {
            best = i;
            *sim = s;
        }
    }
    return best;
}

static void set_float(JNIEnv *env, jobject obj, const char *name, float v)
{
    jfloatArray arr = (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "[F"));
    if (arr != NULL && (*env)->GetArrayLength(env, arr) > 0)
        (*env)->SetFloatArrayRegion(env, arr, 0, 1, &v);
}

static void set_int(JNIEnv *env, jobject obj, const char *name, int v)
{
    jintArray arr = (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "[I"));
    if (arr != NULL && (*env)->GetArrayLength(env, arr) > 0)
        (*env)->SetIntArrayRegion(env, arr, 0, 1, &v);
}

/* Fills a FACE_RECT_KEYLANDMARK_DATA with the face found on handle h. */
static void fill_rect(JNIEnv *env, jobject data, const handle_t *h)
{
    static const char *names[] = {"fXLeftFR", "fYTopFR", "fWidthFR", "fHeightFR", "fBoxConfidene",
                                  "fLeftEyeX", "fLeftEyeY", "fRightEyeX", "fRightEyeY", "fNoseTipX",
                                  "fNoseTipY", "fLeftMouseX", "fLeftMouseY", "fRightMouseX", "fRightMouseY"};
    int i;

    if (data == NULL)
        return;
    (*env)->SetIntField(env, data, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, data), "nFaceTargetNum", "I"), h->faces);
    if (!h->faces)
        return;
    for (i = 0; i < 15; i++)
        set_float(env, data, names[i], h->face[i]);
    set_int(env, data, "nOrientation", 0);
}

/* Fills a FACE_COMPARE_RESULT: one entry on a match, none otherwise. */
static void fill_result(JNIEnv *env, jobject result, int matched, int id, float sim)
{
    if (result == NULL)
        return;
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, result), "nFaceNum", "I"), matched);
    if (matched) {
        set_int(env, result, "nFaceId", id);
        set_float(env, result, "nFaceSim", sim);
    }
}

/* Reports a compare result through Recognition.faceCompareCall, with the face found on handle h. */
static void report(JNIEnv *env, jobject thiz, int mode, int status, int faceId, float sim, const handle_t *h)
{
    jclass cls = (*env)->FindClass(env, DATA_CLASS);
    jobject data = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    jmethodID call = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "faceCompareCall",
                                         "(IIIIFL" DATA_CLASS ";)V");

    fill_rect(env, data, h);
    (*env)->CallVoidMethod(env, thiz, call, mode, 0, status, faceId, sim, data);
}

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_hikvision_smarteyes_smartdev_android_Recognition_##name

JNI(jint, CreateHandle)(JNIEnv *env, jobject thiz, jint id, jstring workpath, jint modeltar)
{
    int ret;

    pthread_mutex_lock(&lock);
    if (id < 0 || id >= MAX_HANDLE)
        ret = E_HANDLE_RANGE;
    else if (handles[id].created)
        ret = E_HANDLE_NOTNULL;
    else if ((ret = load_algorithms()) == SUCC)
        handles[id].created = 1;
    pthread_mutex_unlock(&lock);
    return ret;
}

JNI(jint, DestroyHandle)(JNIEnv *env, jobject thiz, jint id)
{
    int ret;

    pthread_mutex_lock(&lock);
    ret = check_handle(id);
    if (ret == SUCC) {
        free(handles[id].pic);
        memset(&handles[id], 0, sizeof(handle_t));
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNI(jint, FrRectLandMarkDetect)(JNIEnv *env, jobject thiz, jint id, jint type, jbyteArray pic, jint size,
                                jint w, jint h, jint rotate, jobject data)
{
    int ret;

    pthread_mutex_lock(&lock);
    ret = check_handle(id);
    if (ret == SUCC)
        ret = take_picture(env, &handles[id], type, pic, size, w, h);
    if (ret == SUCC)
        fill_rect(env, data, &handles[id]);
    pthread_mutex_unlock(&lock);
    return ret;
}

static void fill_model(JNIEnv *env, jobject out, const unsigned char *model)
{
    jclass cls = (*env)->GetObjectClass(env, out);
    jbyteArray arr = (*env)->GetObjectField(env, out, (*env)->GetFieldID(env, cls, "byFaceModelData", "[B"));

    (*env)->SetIntField(env, out, (*env)->GetFieldID(env, cls, "nFaceModelDataLen", "I"), MODEL_LEN);
    if (arr != NULL && (*env)->GetArrayLength(env, arr) >= MODEL_LEN)
        (*env)->SetByteArrayRegion(env, arr, 0, MODEL_LEN, (const jbyte *)model);
}

JNI(jint, FrBuildModel)(JNIEnv *env, jobject thiz, jint id, jint type, jbyteArray pic, jint size,
                        jint w, jint h, jint rotate, jobject out)
{
    int ret;

    pthread_mutex_lock(&lock);
    ret = check_handle(id);
    if (ret == SUCC)
        ret = take_picture(env, &handles[id], type, pic, size, w, h);
    if (ret == SUCC)
        ret = build_model(&handles[id], handles[id].model);
    if (ret == SUCC) {
        handles[id].has_model = 1;
        if (out != NULL)
            fill_model(env, out, handles[id].model);
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

/* Builds the model of face rectIndex of the picture last detected on the handle. */
JNI(jint, FrBuildModel2)(JNIEnv *env, jobject thiz, jint id, jint rectIndex, jobject out)
{
    int ret;

    pthread_mutex_lock(&lock);
    ret = check_handle(id);
    if (ret == SUCC && handles[id].pic == NULL)
        ret = E_PIC_NULL;
    else if (ret == SUCC && (rectIndex < 0 || rectIndex >= handles[id].faces))
        ret = E_INDEX;
    if (ret == SUCC)
        ret = build_model(&handles[id], handles[id].model);
    if (ret == SUCC) {
        handles[id].has_model = 1;
        if (out != NULL)
            fill_model(env, out, handles[id].model);
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNI(jint, FrFaceModelLibDownload)(JNIEnv *env, jobject thiz, jobject lib)
{
    jclass cls;
    jintArray ids, lens;
    jbyteArray data;
    int num, i, ret = SUCC;
    jint *len;

    if (lib == NULL)
        return E_LIB_LEN;
    cls = (*env)->GetObjectClass(env, lib);
    num = (*env)->GetIntField(env, lib, (*env)->GetFieldID(env, cls, "nFaceNum", "I"));
    ids = (*env)->GetObjectField(env, lib, (*env)->GetFieldID(env, cls, "nFaceId", "[I"));
    lens = (*env)->GetObjectField(env, lib, (*env)->GetFieldID(env, cls, "nFaceModelInputDataLen", "[I"));
    data = (*env)->GetObjectField(env, lib, (*env)->GetFieldID(env, cls, "byFaceModelInputData", "[B"));
    if (num < 0 || ids == NULL || lens == NULL || data == NULL
        || (*env)->GetArrayLength(env, ids) < num || (*env)->GetArrayLength(env, lens) < num)
        return E_LIB_LEN;
    if ((long)(*env)->GetArrayLength(env, data) < (long)num * SLOT_LEN)
        return E_LIB_MEM;
    len = malloc(sizeof(jint) * (num + 1));
    (*env)->GetIntArrayRegion(env, lens, 0, num, len);
    for (i = 0; i < num; i++)
        if (len[i] != MODEL_LEN)
            ret = E_LIB_MEM;
    if (ret == SUCC) {
        pthread_mutex_lock(&lock);
        free(lib_ids);
        free(lib_models);
        lib_ids = malloc(sizeof(int) * (num + 1));
        lib_models = malloc((long)MODEL_LEN * num + 1);
        (*env)->GetIntArrayRegion(env, ids, 0, num, (jint *)lib_ids);
        for (i = 0; i < num; i++)
            (*env)->GetByteArrayRegion(env, data, i * SLOT_LEN, MODEL_LEN, (jbyte *)lib_models + (long)i * MODEL_LEN);
        lib_num = num;
        pthread_mutex_unlock(&lock);
    }
    free(len);
    return ret;
}

JNI(jint, FrFaceConfig)(JNIEnv *env, jobject thiz, jobject config)
{
    float sim;

    if (config == NULL)
        return E_PARAM_MODE;
    sim = (*env)->GetFloatField(env, config, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, config), "fSimilarity", "F"));
    pthread_mutex_lock(&lock);
    similarity = sim > 0 ? sim : DEFAULT_SIMILARITY;
    pthread_mutex_unlock(&lock);
    return SUCC;
}

/* Compares model against the library, fills result and reports it in the given mode. */
static int compare_lib(JNIEnv *env, jobject thiz, int mode, const unsigned char *model, const handle_t *h,
                       jobject result)
{
    float sim;
    int best = best_match(model, &sim);
    int status, faceId;

    if (best < 0)
        return E_LIB_LEN;
    status = sim >= similarity ? SUCC : E_UNKNOWN_FACE;
    faceId = status == SUCC ? lib_ids[best] : -1;
    fill_result(env, result, status == SUCC, faceId, sim);
    report(env, thiz, mode, status, faceId, sim, h);
    return status;
}

JNI(jint, FrFaceCompare)(JNIEnv *env, jobject thiz, jint id, jint type, jbyteArray pic, jint size,
                         jint w, jint h, jint rotate, jobject result)
{
    unsigned char model[MODEL_LEN];
    int ret;

    pthread_mutex_lock(&lock);
    ret = check_handle(id);
    if (ret == SUCC)
        ret = take_picture(env, &handles[id], type, pic, size, w, h);
    if (ret == SUCC)
        ret = build_model(&handles[id], model);
    if (ret == SUCC)
        ret = compare_lib(env, thiz, MODE_COMPARE, model, &handles[id], result);
    pthread_mutex_unlock(&lock);
    return ret;
}

/* Compares the model last built on the handle against the library. */
JNI(jint, FrFaceCompare2)(JNIEnv *env, jobject thiz, jint id, jobject result)
{
    int ret;

    pthread_mutex_lock(&lock);
    ret = check_handle(id);
    if (ret == SUCC && !handles[id].has_model)
        ret = E_PIC_NULL;
    if (ret == SUCC)
        ret = compare_lib(env, thiz, MODE_COMPARE2, handles[id].model, &handles[id], result);
    pthread_mutex_unlock(&lock);
    return ret;
}

JNI(jint, FrCertBuildModel)(JNIEnv *env, jobject thiz, jint id, jint type, jbyteArray pic, jint size, jint w, jint h)
{
    int ret;

    pthread_mutex_lock(&lock);
    ret = check_handle(id);
    if (ret == SUCC)
        ret = take_picture(env, &handles[id], type, pic, size, w, h);
    if (ret == SUCC)
        ret = build_model(&handles[id], cert_model);
    has_cert = ret == SUCC;
    pthread_mutex_unlock(&lock);
    return ret;
}

/* Compares the picture's face against the certificate model and reports it as mode 1. */
JNI(jint, FrCertCompare)(JNIEnv *env, jobject thiz, jint id, jint type, jbyteArray pic, jint size,
                         jint w, jint h, jint rotate, jobject result)
{
    unsigned char model[MODEL_LEN];
    float sim = 0;
    int ret;

    pthread_mutex_lock(&lock);
    ret = check_handle(id);
    if (ret == SUCC && !has_cert)
        ret = E_LIB_LEN;
    if (ret == SUCC)
        ret = take_picture(env, &handles[id], type, pic, size, w, h);
    if (ret == SUCC)
        ret = build_model(&handles[id], model);
    if (ret == SUCC) {
        sim = dfr_compare(model, cert_model);
        ret = sim >= similarity ? SUCC : E_UNKNOWN_FACE;
        fill_result(env, result, ret == SUCC, 0, sim);
        report(env, thiz, MODE_CERT_COMPARE, ret, 0, sim, &handles[id]);
    }
    pthread_mutex_unlock(&lock);
    return ret;
}
