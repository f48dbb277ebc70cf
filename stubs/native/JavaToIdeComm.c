/*
 * Stand-in for the native JavaToIdeComm bridge library, which reached a RAID controller through
 * its driver. This one reaches the controller stand-in (stubs/java/ControllerStandIn.java) over a
 * TCP socket on this machine instead.
 *
 * Settings, read as Java system properties when a connection is opened:
 *   javatoidecomm.port  port of the local controller stand-in used by directConnect (default 4242)
 *   javatoidecomm.host  machine that every address given to netConnect is pointed at
 *                       (default 127.0.0.1, this machine); the port given to netConnect is kept
 *
 * Wire format to the stand-in, one request at a time:
 *   "<COMMAND> <controller> <argument1> <argument2> <length>\n" then <length> bytes of payload;
 *   the reply is "<length>\n" then <length> bytes.
 * Calls come from several Java threads (RemoveDrive and ScanDrive while an exchange runs), so every
 * call holds one mutex for the whole request and reply.
 */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int connection = -1;
static int maxBufferSize = 0;
static char errorLog[512] = "";

static void setError(const char *what)
{
    snprintf(errorLog, sizeof errorLog, "%s: %s", what, strerror(errno));
}

/* Reads a Java system property into buffer, or copies the fallback when it is not set. */
static void getSetting(JNIEnv *env, const char *name, const char *fallback, char *buffer, size_t size)
{
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, systemClass, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, systemClass, getProperty,
                                                            (*env)->NewStringUTF(env, name));
    snprintf(buffer, size, "%s", fallback);
    if (value != NULL)
    {
        const char *text = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(buffer, size, "%s", text);
        (*env)->ReleaseStringUTFChars(env, value, text);
    }
}

static void closeConnection(void)
{
    if (connection != -1)
        close(connection);
    connection = -1;
}

/*
 * Opens the connection to host:port in place of the current one. On failure the current one is
 * kept, since CommLink then goes on with its previous link, and the system's error text is kept.
 */
static int openConnection(const char *host, int port)
{
    struct addrinfo hints, *addresses;
    char service[16];
    int result, opened;

    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    result = getaddrinfo(host, service, &hints, &addresses);
    if (result != 0)
    {
        snprintf(errorLog, sizeof errorLog, "%s: %s", host, gai_strerror(result));
        return 0;
    }
    opened = socket(addresses->ai_family, addresses->ai_socktype, addresses->ai_protocol);
    if (opened == -1 || connect(opened, addresses->ai_addr, addresses->ai_addrlen) != 0)
    {
        setError("connect");
        if (opened != -1)
            close(opened);
        opened = -1;
    }
    freeaddrinfo(addresses);
    if (opened == -1)
        return 0;
    closeConnection();
    connection = opened;
    return 1;
}

static int writeAll(const char *data, size_t length)
{
    while (length > 0)
    {
        ssize_t written = send(connection, data, length, MSG_NOSIGNAL);
        if (written <= 0)
            return 0;
        data += written;
        length -= (size_t) written;
    }
    return 1;
}

static int readAll(char *data, size_t length)
{
    while (length > 0)
    {
        ssize_t got = recv(connection, data, length, 0);
        if (got <= 0)
        {
            if (got == 0)
                errno = ECONNRESET;
            return 0;
        }
        data += got;
        length -= (size_t) got;
    }
    return 1;
}

/*
 * Sends one request and returns the reply as a malloc'ed string, or NULL with errorLog set.
 * The caller holds the lock.
 */
static char *request(const char *command, int controller, int argument1, int argument2, const char *payload)
{
    char header[128];
    size_t length = payload == NULL ? 0 : strlen(payload);
    size_t index = 0;
    long replyLength;
    char *reply;

    if (connection == -1)
    {
        snprintf(errorLog, sizeof errorLog, "Not connected to a controller");
        return NULL;
    }
    snprintf(header, sizeof header, "%s %d %d %d %zu\n", command, controller, argument1, argument2, length);
    if (!writeAll(header, strlen(header)) || !writeAll(payload == NULL ? "" : payload, length))
    {
        setError("send");
        closeConnection();
        return NULL;
    }
    /* the reply's length line */
    while (index < sizeof header - 1)
    {
        if (!readAll(header + index, 1))
        {
            setError("receive");
            closeConnection();
            return NULL;
        }
        if (header[index] == '\n')
            break;
        index++;
    }
    header[index] = '\0';
    replyLength = strtol(header, NULL, 10);
    reply = malloc((size_t) replyLength + 1);
    if (reply == NULL || replyLength < 0 || !readAll(reply, (size_t) replyLength))
    {
        setError("receive");
        free(reply);
        closeConnection();
        return NULL;
    }
    reply[replyLength] = '\0';
    return reply;
}

JNIEXPORT void JNICALL Java_JavaToIdeComm_directConnect(JNIEnv *env, jobject self)
{
    char port[32];

    getSetting(env, "javatoidecomm.port", "4242", port, sizeof port);
    pthread_mutex_lock(&lock);
    openConnection("127.0.0.1", atoi(port));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_JavaToIdeComm_netConnect(JNIEnv *env, jobject self, jstring address, jint port)
{
    char host[256];
    int opened;

    getSetting(env, "javatoidecomm.host", "127.0.0.1", host, sizeof host);
    pthread_mutex_lock(&lock);
    opened = openConnection(host, port);
    pthread_mutex_unlock(&lock);
    return opened ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_JavaToIdeComm_exchange(JNIEnv *env, jobject self, jint controller, jstring message)
{
    const char *text = (*env)->GetStringUTFChars(env, message, NULL);
    char *reply;
    jstring result;

    pthread_mutex_lock(&lock);
    reply = request("EXCHANGE", controller, 0, 0, text);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, message, text);
    result = (*env)->NewStringUTF(env, reply == NULL ? "" : reply);
    free(reply);
    return result;
}

JNIEXPORT void JNICALL Java_JavaToIdeComm_RemoveDrive(JNIEnv *env, jobject self, jint controller, jint pathId, jint targetId)
{
    pthread_mutex_lock(&lock);
    free(request("REMOVE", controller, pathId, targetId, NULL));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_JavaToIdeComm_getHandleCount(JNIEnv *env, jobject self)
{
    char *reply;
    int count = 0;

    pthread_mutex_lock(&lock);
    if (connection != -1)
    {
        reply = request("COUNT", 0, 0, 0, NULL);
        if (reply != NULL)
            count = atoi(reply);
        free(reply);
    }
    pthread_mutex_unlock(&lock);
    return count;
}

JNIEXPORT void JNICALL Java_JavaToIdeComm_setMaxBufferSize(JNIEnv *env, jobject self, jint newMaxBufferSize)
{
    maxBufferSize = newMaxBufferSize;
}

JNIEXPORT jboolean JNICALL Java_JavaToIdeComm_ScanDrive(JNIEnv *env, jobject self)
{
    char *reply;
    int scanned;

    pthread_mutex_lock(&lock);
    reply = request("SCAN", 0, 0, 0, NULL);
    scanned = reply != NULL && strcmp(reply, "true") == 0;
    pthread_mutex_unlock(&lock);
    free(reply);
    return scanned ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_JavaToIdeComm_getErrorLog(JNIEnv *env, jobject self)
{
    jstring result;

    pthread_mutex_lock(&lock);
    result = (*env)->NewStringUTF(env, errorLog);
    pthread_mutex_unlock(&lock);
    return result;
}
