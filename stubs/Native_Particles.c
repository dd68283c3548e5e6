/*
 * Stand-in for libNative_Particles, the native particle renderer, which is not rebuilt here.
 * It implements the native methods of com.kevin.particles.Native_Particles that the app calls,
 * draws nothing, and logs each call with its arguments through android.util.Log under the tag
 * "Native_Particles".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_kevin_particles_Native_1Particles_##name

static void logCall(JNIEnv *env, const char *format, ...)
{
	char message[256];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof message, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d",
			"(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "Native_Particles");
	jstring text = (*env)->NewStringUTF(env, message);
	(*env)->CallStaticIntMethod(env, log, d, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

NATIVE(onSurfaceCreated)(JNIEnv *env, jclass cls, jobject gl, jobject config,
		jint max_width, jint max_height)
{
	logCall(env, "onSurfaceCreated(%d, %d)", max_width, max_height);
}

NATIVE(onSurfaceChanged)(JNIEnv *env, jclass cls, jobject gl, jint width, jint height)
{
	logCall(env, "onSurfaceChanged(%d, %d)", width, height);
}

NATIVE(onDrawFrame)(JNIEnv *env, jclass cls, jobject gl)
{
	logCall(env, "onDrawFrame()");
}

NATIVE(init)(JNIEnv *env, jclass cls)
{
	logCall(env, "init()");
}

NATIVE(initGL)(JNIEnv *env, jclass cls)
{
	logCall(env, "initGL()");
}

NATIVE(onTouchEvent)(JNIEnv *env, jclass cls, jint touchType, jfloat x, jfloat y)
{
	logCall(env, "onTouchEvent(%d, %.1f, %.1f)", touchType, x, y);
}

NATIVE(onOffsetsChanged)(JNIEnv *env, jclass cls, jfloat xOffset, jfloat yOffset,
		jfloat xOffsetStep, jfloat yOffsetStep, jint xPixelOffset, jint yPixelOffset)
{
	logCall(env, "onOffsetsChanged(%.2f, %.2f, %.2f, %.2f, %d, %d)", xOffset, yOffset,
			xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
}

NATIVE(loadTextures)(JNIEnv *env, jclass cls, jintArray bitmap, jint width, jint height,
		jint textureNo)
{
	jint first = 0;
	if ((*env)->GetArrayLength(env, bitmap) > 0) {
		(*env)->GetIntArrayRegion(env, bitmap, 0, 1, &first);
	}
	logCall(env, "loadTextures(%d, %d, %d, %08x)", textureNo, width, height, (unsigned) first);
}

NATIVE(setStyle)(JNIEnv *env, jclass cls, jint styleID)
{
	logCall(env, "setStyle(%d)", styleID);
}

NATIVE(setParameter)(JNIEnv *env, jclass cls, jint type, jint value)
{
	logCall(env, "setParameter(%d, %d)", type, value);
}
