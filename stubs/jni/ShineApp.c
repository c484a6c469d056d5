/*
 * Stand-in for the game engine, the native library ShineApp. It implements each native method that
 * the Java code calls: each logs its name and arguments through android.util.Log under the tag
 * "ShineEngine", so that what reached the engine can be read back, and does nothing else.
 * Nothing is written to stdout.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define ENGINE_TAG "ShineEngine"

static void logCall(JNIEnv *env, const char *format, ...)
{
	char line[512];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, ENGINE_TAG);
	jstring msg = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, d, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* Logs a call whose arguments are a value already written out and a Java string. */
static void logStringCall(JNIEnv *env, const char *name, const char *value, jstring text)
{
	const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
	logCall(env, "%s(%s, %s)", name, value, chars ? chars : "null");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT jboolean JNICALL Java_com_alrilin_sdk_TheActivity_nativeOnCreate(JNIEnv *env, jclass cls)
{
	logCall(env, "nativeOnCreate()");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_alrilin_sdk_TheActivity_nativeOnPause(JNIEnv *env, jclass cls)
{
	logCall(env, "nativeOnPause()");
}

JNIEXPORT void JNICALL Java_com_alrilin_sdk_TheActivity_nativeOnResume(JNIEnv *env, jclass cls)
{
	logCall(env, "nativeOnResume()");
}

JNIEXPORT void JNICALL Java_com_alrilin_sdk_TheActivity_nativeOnStop(JNIEnv *env, jclass cls)
{
	logCall(env, "nativeOnStop()");
}

JNIEXPORT void JNICALL Java_com_alrilin_sdk_TheActivity_nativeOnTouch(JNIEnv *env, jclass cls,
		jint pointerId, jint action, jfloat x, jfloat y)
{
	logCall(env, "nativeOnTouch(%d, %d, %.2f, %.2f)", pointerId, action, x, y);
}

JNIEXPORT void JNICALL Java_com_alrilin_sdk_TheActivity_nativeOnKey(JNIEnv *env, jclass cls,
		jint source, jint action, jint keyCode)
{
	logCall(env, "nativeOnKey(%d, %d, %d)", source, action, keyCode);
}

JNIEXPORT void JNICALL Java_com_alrilin_sdk_TheActivity_nativeOnJoystickMove(JNIEnv *env, jclass cls,
		jint stick, jfloat x, jfloat y)
{
	logCall(env, "nativeOnJoystickMove(%d, %.2f, %.2f)", stick, x, y);
}

JNIEXPORT void JNICALL Java_com_alrilin_sdk_TheActivity_nativeAssertResult(JNIEnv *env, jclass cls, jint result)
{
	logCall(env, "nativeAssertResult(%d)", result);
}

JNIEXPORT void JNICALL Java_com_alrilin_sdk_TheActivity_nativeDownloadResult(JNIEnv *env, jclass cls,
		jboolean succeeded, jstring url)
{
	logStringCall(env, "nativeDownloadResult", succeeded ? "true" : "false", url);
}

JNIEXPORT jint JNICALL Java_com_alrilin_sdk_TheActivity_purchaseResult(JNIEnv *env, jobject self,
		jint result, jstring description)
{
	char value[16];
	snprintf(value, sizeof value, "%d", result);
	logStringCall(env, "purchaseResult", value, description);
	return result;
}

JNIEXPORT void JNICALL Java_com_alrilin_sdk_TheActivity_surfaceCreated(JNIEnv *env, jobject self, jobject holder)
{
	logCall(env, "surfaceCreated()");
}

JNIEXPORT void JNICALL Java_com_alrilin_sdk_TheActivity_surfaceChanged(JNIEnv *env, jobject self,
		jobject holder, jint format, jint width, jint height)
{
	logCall(env, "surfaceChanged(%d, %d, %d)", format, width, height);
}

JNIEXPORT void JNICALL Java_com_alrilin_sdk_TheActivity_surfaceDestroyed(JNIEnv *env, jobject self, jobject holder)
{
	logCall(env, "surfaceDestroyed()");
}
