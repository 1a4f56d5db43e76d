/*
 * Stand-in for the native "udt" library that garvalix.UDTAgent loads: the stream over plain TCP
 * instead of UDT. Connect opens host:port and sends the session id and a newline; RecvLoop reads
 * frames (pts, type, length as 4-byte big-endian words, then the data) and hands each to
 * UDTAgent.fireData until Disconnect or the stream's end. One stream at a time, as UDTAgent has.
 */
#include <jni.h>
#include <netdb.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static volatile int sock = -1;
static volatile int stopping = 0;
static long received = 0;

static int read_full(int fd, unsigned char *buf, int len) {
    int got = 0;
    while (got < len) {
        int n = (int) recv(fd, buf + got, len - got, 0);
        if (n <= 0) return -1;
        got += n;
    }
    return 0;
}

static int word(const unsigned char *b) {
    return (int) (((unsigned) b[0] << 24) | ((unsigned) b[1] << 16) | ((unsigned) b[2] << 8) | b[3]);
}

JNIEXPORT jint JNICALL Java_garvalix_UDTAgent_Connect(JNIEnv *env, jobject self, jstring host, jstring port,
                                                      jstring id, jint auth) {
    const char *h = (*env)->GetStringUTFChars(env, host, 0);
    const char *p = (*env)->GetStringUTFChars(env, port, 0);
    const char *s = (*env)->GetStringUTFChars(env, id, 0);
    struct addrinfo hints, *res = 0;
    int fd = -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(h, p, &hints, &res) == 0) {
        fd = socket(res->ai_family, SOCK_STREAM, 0);
        if (fd >= 0 && connect(fd, res->ai_addr, res->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
        freeaddrinfo(res);
    }
    if (fd >= 0) {
        send(fd, s, strlen(s), 0);
        send(fd, "\n", 1, 0);
    }
    (*env)->ReleaseStringUTFChars(env, host, h);
    (*env)->ReleaseStringUTFChars(env, port, p);
    (*env)->ReleaseStringUTFChars(env, id, s);
    stopping = 0;
    received = 0;
    sock = fd;
    return fd >= 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_garvalix_UDTAgent_RecvLoop(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID fire = (*env)->GetStaticMethodID(env, cls, "fireData", "(II[B)V");
    unsigned char head[12];
    int fd = sock;
    int rc = 0;
    if (fd < 0 || fire == 0) return -1;
    for (;;) {
        if (read_full(fd, head, 12) != 0) break;
        int pts = word(head), type = word(head + 4), len = word(head + 8);
        if (len < 0 || len > (16 << 20)) break;
        unsigned char *data = malloc(len > 0 ? len : 1);
        if (read_full(fd, data, len) != 0) {
            free(data);
            break;
        }
        jbyteArray arr = (*env)->NewByteArray(env, len);
        (*env)->SetByteArrayRegion(env, arr, 0, len, (jbyte *) data);
        free(data);
        received++;
        (*env)->CallStaticVoidMethod(env, cls, fire, pts, type, arr);
        (*env)->DeleteLocalRef(env, arr);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    rc = stopping ? 0 : -1;
    close(fd);
    sock = -1;
    return rc;
}

JNIEXPORT jint JNICALL Java_garvalix_UDTAgent_Disconnect(JNIEnv *env, jobject self) {
    stopping = 1;
    if (sock >= 0) shutdown(sock, SHUT_RDWR);
    return 0;
}

JNIEXPORT jint JNICALL Java_garvalix_UDTAgent_SetBufSize(JNIEnv *env, jobject self, jint size) {
    return 0;
}

JNIEXPORT jint JNICALL Java_garvalix_UDTAgent_ReadKa(JNIEnv *env, jobject self) {
    return (jint) received;
}

JNIEXPORT jdouble JNICALL Java_garvalix_UDTAgent_ReadRTT(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jobject JNICALL Java_garvalix_UDTAgent_Info(JNIEnv *env, jobject self) {
    jclass cls = (*env)->FindClass(env, "garvalix/UDTInfo");
    if (cls == 0) return 0;
    return (*env)->AllocObject(env, cls);
}

JNIEXPORT jint JNICALL Java_garvalix_UDTAgent_SetClear(JNIEnv *env, jobject self, jint auth) {
    return 0;
}
