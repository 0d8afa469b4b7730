/*
 * Stand-in for the native WzPlayer engine (libwzplayer), a decoder and renderer that can't be had
 * here and is not rebuilt. It implements the natives of WzPlayerV1 and WzPlayerRender: it opens
 * readable local files (a WAV file's duration comes from its header), keeps the player's state in
 * WzPlayerBase's codes and the position that seek sets, and runs the local server as a loopback
 * socket that listens. It decodes, draws and plays nothing.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_HANDLES 64

/* WzPlayerBase's state codes */
enum { STATE_INIT = 0, STATE_STOP = 1, STATE_PLAYING = 2, STATE_PAUSE = 3, STATE_UNINIT = 4 };

typedef struct {
    int used;
    int state;
    int audio;
    double duration;
    double pos;
    double volume;
    int width, height;
} player_t;

typedef struct {
    int used;
    int state;
    int left, top, width, height;
} render_t;

static player_t players[MAX_HANDLES];
static render_t renders[MAX_HANDLES];
static int server_fd = -1;

static player_t *player(jint h)
{
    return (h > 0 && h <= MAX_HANDLES && players[h - 1].used) ? &players[h - 1] : NULL;
}

static render_t *render(jint h)
{
    return (h > 0 && h <= MAX_HANDLES && renders[h - 1].used) ? &renders[h - 1] : NULL;
}

static int is_open(player_t *p)
{
    return p && p->state != STATE_UNINIT;
}

static unsigned le32(const unsigned char *b)
{
    return b[0] | (b[1] << 8) | (b[2] << 16) | ((unsigned)b[3] << 24);
}

/* Seconds of sound in a WAV file (data size over byte rate), or -1 when it is no WAV file. */
static double wav_duration(FILE *f)
{
    unsigned char head[12], chunk[8], fmt[16];
    unsigned byte_rate = 0;
    if (fread(head, 1, 12, f) != 12 || memcmp(head, "RIFF", 4) || memcmp(head + 8, "WAVE", 4))
        return -1;
    while (fread(chunk, 1, 8, f) == 8) {
        unsigned size = le32(chunk + 4);
        if (!memcmp(chunk, "fmt ", 4) && size >= 16) {
            if (fread(fmt, 1, 16, f) != 16)
                return -1;
            byte_rate = le32(fmt + 8);
            size -= 16;
        } else if (!memcmp(chunk, "data", 4)) {
            return byte_rate ? (double)size / byte_rate : -1;
        }
        if (fseek(f, size + (size & 1), SEEK_CUR))
            return -1;
    }
    return -1;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_init(JNIEnv *env, jobject self, jstring cls)
{
    for (int i = 0; i < MAX_HANDLES; i++) {
        if (!players[i].used) {
            memset(&players[i], 0, sizeof(player_t));
            players[i].used = 1;
            players[i].state = STATE_UNINIT;
            players[i].volume = 1.0;
            return i + 1;
        }
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_quit(JNIEnv *env, jobject self, jint h)
{
    player_t *p = player(h);
    if (p)
        p->used = 0;
}

/* 0 for a readable local file, the part after any scheme; -1 otherwise. */
JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_open(JNIEnv *env, jobject self, jint h, jstring name,
        jint width, jint height, jint media, jint render_type, jint audio_type)
{
    player_t *p = player(h);
    if (!p || !name)
        return -1;
    const char *url = (*env)->GetStringUTFChars(env, name, NULL);
    const char *scheme = strstr(url, "://");
    FILE *f = fopen(scheme ? scheme + 3 : url, "rb");
    (*env)->ReleaseStringUTFChars(env, name, url);
    p->state = STATE_UNINIT;
    p->duration = p->pos = 0;
    if (!f)
        return -1;
    double seconds = wav_duration(f);
    fclose(f);
    p->audio = seconds >= 0;
    p->duration = p->audio ? seconds : 0;
    p->width = width;
    p->height = height;
    p->state = STATE_INIT;
    return 0;
}

static jint set_state(jint h, int state)
{
    player_t *p = player(h);
    if (!is_open(p))
        return -1;
    p->state = state;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_play(JNIEnv *env, jobject self, jint h, jint flag)
{
    return set_state(h, STATE_PLAYING);
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_resume(JNIEnv *env, jobject self, jint h)
{
    return set_state(h, STATE_PLAYING);
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_pause(JNIEnv *env, jobject self, jint h)
{
    return set_state(h, STATE_PAUSE);
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_stop(JNIEnv *env, jobject self, jint h)
{
    jint ret = set_state(h, STATE_STOP);
    if (ret == 0)
        player(h)->pos = 0;
    return ret;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_close(JNIEnv *env, jobject self, jint h)
{
    player_t *p = player(h);
    if (!p)
        return -1;
    p->state = STATE_UNINIT;
    p->duration = p->pos = 0;
    return 0;
}

JNIEXPORT void JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_seek(JNIEnv *env, jobject self, jint h, jdouble fact)
{
    player_t *p = player(h);
    if (is_open(p))
        p->pos = fact;
}

JNIEXPORT jdouble JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_curpos(JNIEnv *env, jobject self, jint h)
{
    player_t *p = player(h);
    return p ? p->pos : 0;
}

JNIEXPORT jdouble JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_duration(JNIEnv *env, jobject self, jint h)
{
    player_t *p = player(h);
    return p ? p->duration : 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_getState(JNIEnv *env, jobject self, jint h)
{
    player_t *p = player(h);
    return p ? p->state : STATE_UNINIT;
}

/* The yes-or-no queries answer 0 for yes. */
JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_isPlaying(JNIEnv *env, jobject self, jint h)
{
    player_t *p = player(h);
    return (p && p->state == STATE_PLAYING) ? 0 : 1;
}

/* Stopped is neither playing nor paused. */
JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_isStopped(JNIEnv *env, jobject self, jint h)
{
    player_t *p = player(h);
    return (p && (p->state == STATE_PLAYING || p->state == STATE_PAUSE)) ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_isAudio(JNIEnv *env, jobject self, jint h)
{
    player_t *p = player(h);
    return (is_open(p) && p->audio) ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_isVideo(JNIEnv *env, jobject self, jint h)
{
    player_t *p = player(h);
    return (is_open(p) && !p->audio) ? 0 : 1;
}

JNIEXPORT void JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_volume(JNIEnv *env, jobject self, jint h, jdouble volume)
{
    player_t *p = player(h);
    if (p)
        p->volume = volume;
}

JNIEXPORT jdouble JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_getVolume(JNIEnv *env, jobject self, jint h)
{
    player_t *p = player(h);
    return p ? p->volume : 0;
}

JNIEXPORT void JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_resize(JNIEnv *env, jobject self, jint h, jint width, jint height)
{
    player_t *p = player(h);
    if (p) {
        p->width = width;
        p->height = height;
    }
}

/* Nothing is decoded, so there is no video size, subtitle, buffer or surface to report. */
JNIEXPORT void JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_setVideoPercent(JNIEnv *env, jobject self, jint h,
        jint video_width, jint view_width, jint visible_width)
{
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_loadSubtitle(JNIEnv *env, jobject self, jint h, jstring name)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_getVideoWidth(JNIEnv *env, jobject self, jint h)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_getVideoHeight(JNIEnv *env, jobject self, jint h)
{
    return 0;
}

JNIEXPORT jdouble JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_buffering(JNIEnv *env, jobject self, jint h)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_bufferSize(JNIEnv *env, jobject self, jint h)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_initSurface(JNIEnv *env, jobject self, jint h)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_drawSurface(JNIEnv *env, jobject self, jint h, jint not_show)
{
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_destorySurface(JNIEnv *env, jobject self, jint h)
{
    return 0;
}

/* http://127.0.0.1:<port>/<path, percent-encoded>?type=<media type> */
JNIEXPORT jstring JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_EncodeUrl(JNIEnv *env, jclass cls, jstring name,
        jint port, jint media)
{
    static const char hex[] = "0123456789ABCDEF";
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    size_t len = strlen(path);
    char url[64 + 3 * len];
    int n = snprintf(url, 64, "http://127.0.0.1:%d/", (int)port);
    for (const unsigned char *c = (const unsigned char *)path; *c; c++) {
        if (*c == '/' && c == (const unsigned char *)path)
            continue;
        if ((*c >= 'A' && *c <= 'Z') || (*c >= 'a' && *c <= 'z') || (*c >= '0' && *c <= '9') || strchr("-._~/", *c)) {
            url[n++] = *c;
        } else {
            url[n++] = '%';
            url[n++] = hex[*c >> 4];
            url[n++] = hex[*c & 15];
        }
    }
    snprintf(url + n, 32, "?type=%d", (int)media);
    (*env)->ReleaseStringUTFChars(env, name, path);
    return (*env)->NewStringUTF(env, url);
}

/* 0 once the loopback port listens; nonzero when it can't be bound. */
JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_StartWzplayerServer(JNIEnv *env, jclass cls, jint port)
{
    struct sockaddr_in addr;
    int one = 1;
    if (server_fd >= 0)
        close(server_fd);
    server_fd = socket(AF_INET, SOCK_STREAM, 0);
    if (server_fd < 0)
        return 1;
    setsockopt(server_fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one));
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons((unsigned short)port);
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (bind(server_fd, (struct sockaddr *)&addr, sizeof(addr)) || listen(server_fd, 8)) {
        close(server_fd);
        server_fd = -1;
        return 1;
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_StopWzplayerServer(JNIEnv *env, jclass cls)
{
    if (server_fd >= 0)
        close(server_fd);
    server_fd = -1;
}

/* WzPlayerRender: a handle that keeps the viewport and state it is given. */
JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerRender_init(JNIEnv *env, jobject self)
{
    for (int i = 0; i < MAX_HANDLES; i++) {
        if (!renders[i].used) {
            memset(&renders[i], 0, sizeof(render_t));
            renders[i].used = 1;
            return i + 1;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerRender_quit(JNIEnv *env, jobject self, jint h)
{
    render_t *r = render(h);
    if (r)
        r->used = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerRender_done(JNIEnv *env, jobject self, jint h)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerRender_resize(JNIEnv *env, jobject self, jint h,
        jint left, jint top, jint width, jint height)
{
    render_t *r = render(h);
    if (r) {
        r->left = left;
        r->top = top;
        r->width = width;
        r->height = height;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerRender_render(JNIEnv *env, jobject self, jint h)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerRender_create(JNIEnv *env, jobject self, jint h)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerRender_state(JNIEnv *env, jobject self, jint h, jint state)
{
    render_t *r = render(h);
    if (r)
        r->state = state;
    return 0;
}
