/*
 * Stand-in for the network SDK's native library (hcnetsdk, a closed library): only the calls the app
 * reaches through JNA (HCNetSDKByJNA). The capture asks the camera stand-in (standin.hcnet.IpCamera)
 * for a picture and its phase data over loopback, in the format of standin.hcnet.Wire. The logins
 * come from the SDK's Java stand-in (com.hikvision.netsdk.HCNetSDK) through hcnetsdk_set_login.
 */
#include <arpa/inet.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define CMD_CAPTURE 8            /* Wire.CAPTURE */
#define ERR_NETWORK 1            /* Wire.ERR_NETWORK */
#define ERR_NO_USER 4            /* Wire.ERR_NO_USER */
#define ERR_REFUSED 5            /* Wire.ERR_REFUSED */
#define BUFF_SIZE (2 * 1024 * 1024) /* the caller's picture and phase buffers */

typedef struct {
    uint32_t dwJpegPicLen;
    char *pJpegPicBuff;
    uint32_t dwP2PDataLen;
    char *pP2PDataBuff;
    char *pVisiblePicBuff;
} NET_DVR_JPEGPICTURE_WITH_APPENDDATA;

typedef struct login { int id; char ip[64]; int port; int token; struct login *next; } login_t;

static login_t *logins;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static __thread int last_error;

/* ip NULL forgets the login */
void hcnetsdk_set_login(int id, const char *ip, int port, int token) {
    pthread_mutex_lock(&lock);
    login_t **p = &logins;
    while (*p && (*p)->id != id) p = &(*p)->next;
    if (*p) { login_t *old = *p; *p = old->next; free(old); }
    if (ip) {
        login_t *l = calloc(1, sizeof(login_t));
        l->id = id; l->port = port; l->token = token;
        strncpy(l->ip, ip, sizeof(l->ip) - 1);
        l->next = logins; logins = l;
    }
    pthread_mutex_unlock(&lock);
}

int NET_DVR_GetLastError(void) { return last_error; }

static int read_all(int fd, void *buf, size_t n) {
    char *b = buf;
    while (n > 0) {
        ssize_t r = recv(fd, b, n, 0);
        if (r <= 0) return -1;
        b += r; n -= (size_t) r;
    }
    return 0;
}

static int read_int(int fd, uint32_t *v) {
    if (read_all(fd, v, 4)) return -1;
    *v = ntohl(*v);
    return 0;
}

/* reads one length-prefixed block into dst (at most BUFF_SIZE) */
static int read_block(int fd, char *dst, uint32_t *len, uint32_t *left) {
    if (*left < 4 || read_int(fd, len) || *len > *left - 4 || *len > BUFF_SIZE) return -1;
    *left -= 4 + *len;
    return read_all(fd, dst, *len);
}

int NET_DVR_CaptureJPEGPicture_WithAppendData(int user, int channel, NET_DVR_JPEGPICTURE_WITH_APPENDDATA *pic) {
    login_t l;
    int found = 0;
    pthread_mutex_lock(&lock);
    for (login_t *p = logins; p; p = p->next) if (p->id == user) { l = *p; found = 1; break; }
    pthread_mutex_unlock(&lock);
    if (!found || pic == NULL) { last_error = ERR_NO_USER; return 0; }

    int fd = socket(AF_INET, SOCK_STREAM, 0);
    struct timeval tv = {5, 0};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
    struct sockaddr_in addr = {0};
    addr.sin_family = AF_INET;
    addr.sin_port = htons((uint16_t) l.port);
    uint32_t req[4] = {htonl(CMD_CAPTURE), htonl((uint32_t) l.token), htonl(4), htonl((uint32_t) channel)};
    uint32_t status, left;
    if (inet_pton(AF_INET, l.ip, &addr.sin_addr) != 1 || connect(fd, (struct sockaddr *) &addr, sizeof(addr))
        || send(fd, req, sizeof(req), 0) != sizeof(req) || read_int(fd, &status) || read_int(fd, &left)) {
        close(fd);
        last_error = ERR_NETWORK;
        return 0;
    }
    if (status != 0) { close(fd); last_error = (int) status; return 0; }
    int bad = read_block(fd, pic->pJpegPicBuff, &pic->dwJpegPicLen, &left)
              || read_block(fd, pic->pP2PDataBuff, &pic->dwP2PDataLen, &left);
    close(fd);
    if (bad) { last_error = ERR_REFUSED; return 0; }
    return 1;
}
