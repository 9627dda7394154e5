/*
 * Stand-in for the device's EGL natives behind javax.microedition.khronos.egl
 * (com.google.android.gles_jni.EGLImpl). Robolectric loads javax.* outside its sandbox, so
 * EGLContext.getEGL() (ActPlayer.onResume) reaches the real EGLImpl and GLImpl, whose natives
 * the host lacks. The tests load this file as a JVM agent (-agentpath), where the JVM also looks
 * for natives: the classes initialise and eglGetError reports no error (no context is lost).
 */
#include <jni.h>

#define EGL_SUCCESS 0x3000

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_google_android_gles_1jni_EGLImpl__1nativeClassInit(JNIEnv *env, jclass cls)
{
}

/* EGLImpl's constructor makes an EGLContextImpl, which makes a GLImpl */
JNIEXPORT void JNICALL Java_com_google_android_gles_1jni_GLImpl__1nativeClassInit(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jint JNICALL Java_com_google_android_gles_1jni_EGLImpl_eglGetError(JNIEnv *env, jobject thiz)
{
	return EGL_SUCCESS;
}
