/*
 * Stand-in for libfun_funcore, the device's native video decoder/renderer and .fsx decryption,
 * which cannot be had. It plays nothing real:
 *  - FuncoreHelper.fsxLoad returns the file's bytes unchanged (it decodes nothing), so runs use
 *    plain-text .fsx files; funDecode/funEncode return the string's bytes unchanged.
 *  - FunVvInterface gets, for any url, an endless live stream (duration 0, not seekable) of
 *    silent 8 kHz mono PCM16 paced by the wall clock and a 176x144 RGB565 picture whose colour
 *    changes every second. The url is not opened.
 *  - statsChanged(type, status) is called back on the calling thread: playOpen gives 62 then
 *    13/1, playPause 13/2, playStart 13/1, playStop 13/0.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define RATE		8000
#define BLOCK_MS	100
#define BLOCK_BYTES	(RATE * 2 * BLOCK_MS / 1000)
#define VIDEO_W		176
#define VIDEO_H		144
#define FRAME_MS	100

static int s_fit;		/* pad the picture to 256x256 for GL */
static int s_playing;
static long s_t0;		/* wall clock ms at stream position 0 */
static int s_apos;		/* stream position (ms) of the next audio block */
static int s_atime;		/* time of the last audio block read */
static int s_vpos;		/* time of the next video frame */
static int s_vtime;

static long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

static void stats(JNIEnv *env, jobject thiz, int type, int status)
{
	jclass c = (*env)->GetObjectClass(env, thiz);
	jmethodID m = (*env)->GetMethodID(env, c, "statsChanged", "(II)V");
	if (m != NULL && !(*env)->ExceptionCheck(env))
		(*env)->CallVoidMethod(env, thiz, m, type, status);
}

static jbyteArray to_bytes(JNIEnv *env, const char *p, long n)
{
	jbyteArray a = (*env)->NewByteArray(env, (jsize)n);
	if (a != NULL)
		(*env)->SetByteArrayRegion(env, a, 0, (jsize)n, (const jbyte *)p);
	return a;
}

/* ---- com.milavia.common.FuncoreHelper ---- */

JNIEXPORT jbyteArray JNICALL Java_com_milavia_common_FuncoreHelper_fsxLoad(JNIEnv *env, jobject thiz, jstring path)
{
	jbyteArray ans = NULL;
	const char *p;
	FILE *f;
	if (path == NULL)
		return NULL;
	p = (*env)->GetStringUTFChars(env, path, NULL);
	f = p ? fopen(p, "rb") : NULL;
	if (f != NULL) {
		long n;
		char *buf;
		fseek(f, 0, SEEK_END);
		n = ftell(f);
		fseek(f, 0, SEEK_SET);
		buf = n >= 0 ? malloc(n + 1) : NULL;
		if (buf != NULL && (long)fread(buf, 1, n, f) == n)
			ans = to_bytes(env, buf, n);
		free(buf);
		fclose(f);
	}
	if (p)
		(*env)->ReleaseStringUTFChars(env, path, p);
	return ans;
}

static jbyteArray string_bytes(JNIEnv *env, jstring s)
{
	jbyteArray ans;
	const char *p;
	if (s == NULL)
		return NULL;
	p = (*env)->GetStringUTFChars(env, s, NULL);
	if (p == NULL)
		return NULL;
	ans = to_bytes(env, p, (long)strlen(p));
	(*env)->ReleaseStringUTFChars(env, s, p);
	return ans;
}

JNIEXPORT jbyteArray JNICALL Java_com_milavia_common_FuncoreHelper_funDecode(JNIEnv *env, jobject thiz, jstring s)
{
	return string_bytes(env, s);
}

JNIEXPORT jbyteArray JNICALL Java_com_milavia_common_FuncoreHelper_funEncode(JNIEnv *env, jobject thiz, jstring s)
{
	return string_bytes(env, s);
}

/* ---- com.milavia.player.FunVvInterface ---- */

#define FVI(ret, name) JNIEXPORT ret JNICALL Java_com_milavia_player_FunVvInterface_##name

FVI(void, playInit)(JNIEnv *env, jobject thiz, jstring filesDir)
{
}

FVI(void, playOpen)(JNIEnv *env, jobject thiz, jstring url, jboolean bUseOpengl)
{
	s_fit = bUseOpengl;
	s_apos = s_atime = s_vpos = s_vtime = 0;
	s_t0 = now_ms();
	s_playing = 1;
	stats(env, thiz, 62, 0);
	stats(env, thiz, 13, 1);
}

FVI(void, playQuit)(JNIEnv *env, jobject thiz)
{
	s_playing = 0;
}

FVI(void, playStop)(JNIEnv *env, jobject thiz)
{
	s_playing = 0;
	stats(env, thiz, 13, 0);
}

FVI(void, playPause)(JNIEnv *env, jobject thiz)
{
	s_playing = 0;
	stats(env, thiz, 13, 2);
}

FVI(void, playStart)(JNIEnv *env, jobject thiz)
{
	s_t0 = now_ms() - s_apos;
	s_playing = 1;
	stats(env, thiz, 13, 1);
}

FVI(void, playSeek)(JNIEnv *env, jobject thiz, jint nPos)
{
}

FVI(void, setIAP)(JNIEnv *env, jobject thiz, jint nType)
{
}

FVI(void, setProxy)(JNIEnv *env, jobject thiz, jstring host, jint nPort)
{
}

FVI(jint, getAudioChannels)(JNIEnv *env, jobject thiz) { return 1; }
FVI(jint, getAudioSamplesPerSec)(JNIEnv *env, jobject thiz) { return RATE; }
FVI(jint, getMinAudioBuf)(JNIEnv *env, jobject thiz) { return BLOCK_BYTES; }
FVI(jint, getVideoWidth)(JNIEnv *env, jobject thiz) { return VIDEO_W; }
FVI(jint, getVideoHeight)(JNIEnv *env, jobject thiz) { return VIDEO_H; }
FVI(jint, getVideoFitWidth)(JNIEnv *env, jobject thiz) { return s_fit ? 256 : VIDEO_W; }
FVI(jint, getVideoFitHeight)(JNIEnv *env, jobject thiz) { return s_fit ? 256 : VIDEO_H; }
FVI(jboolean, bVideo)(JNIEnv *env, jobject thiz) { return JNI_TRUE; }
FVI(jboolean, bSeekAble)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
FVI(jint, getDuration)(JNIEnv *env, jobject thiz) { return 0; }
FVI(jint, getStreamPersent)(JNIEnv *env, jobject thiz) { return 100; }
FVI(jint, getAudioSampleTime)(JNIEnv *env, jobject thiz) { return s_atime; }
FVI(jint, getVideoSampleTime)(JNIEnv *env, jobject thiz) { return s_vtime; }

/* one block of silence once the wall clock has reached it (at most 200 ms ahead) */
FVI(jint, readAudioSample)(JNIEnv *env, jobject thiz, jbyteArray data, jint size)
{
	static const jbyte zero[BLOCK_BYTES];
	int n = size < BLOCK_BYTES ? size : BLOCK_BYTES;
	if (!s_playing || data == NULL || n <= 0 || s_apos > now_ms() - s_t0 + 200)
		return 0;
	(*env)->SetByteArrayRegion(env, data, 0, n, zero);
	s_atime = s_apos;
	s_apos += BLOCK_MS;
	return n;
}

/* one frame in one colour (native-order RGB565, rows top first) */
FVI(jint, readVideoSample)(JNIEnv *env, jobject thiz, jbyteArray data, jint size)
{
	static const unsigned short colours[] = { 0xf800, 0x07e0, 0x001f, 0xffe0 };
	unsigned short c;
	jbyte *p;
	int i, n;
	if (data == NULL || s_vpos > s_atime + 1000)
		return 0;
	n = (*env)->GetArrayLength(env, data);
	if (size < n)
		n = size;
	n &= ~1;
	p = (*env)->GetByteArrayElements(env, data, NULL);
	if (p == NULL)
		return 0;
	c = colours[(s_vpos / 1000) % 4];
	for (i = 0; i < n; i += 2)
		memcpy(p + i, &c, 2);
	(*env)->ReleaseByteArrayElements(env, data, p, 0);
	s_vtime = s_vpos;
	s_vpos += FRAME_MS;
	return n;
}
