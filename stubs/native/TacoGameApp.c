/*
 * Stand-in for the native game engine libTacoGameApp, which is not part of this repository.
 * It implements only the com.telrobex.JniApp natives that the Java code calls, and writes each
 * call with its arguments to android.util.Log (tag "TacoEngine"), so a run shows what reached
 * the engine. It renders nothing and keeps no game state.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define FN(name) Java_com_telrobex_JniApp_##name

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[2048];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "TacoEngine");
	jstring msg = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, i, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buf, "null" for a null reference. */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t n)
{
	if (s == NULL) {
		snprintf(buf, n, "null");
		return buf;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, n, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

JNIEXPORT jboolean JNICALL FN(tacoShip)(JNIEnv *env, jclass c)
{
	say(env, "tacoShip() -> false");
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(tacoEnableLog)(JNIEnv *env, jclass c)
{
	say(env, "tacoEnableLog() -> true");
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(appPreventSleep)(JNIEnv *env, jclass c)
{
	say(env, "appPreventSleep() -> true");
	return JNI_TRUE;
}

/* There is no string table here: the key is its own text. */
JNIEXPORT jstring JNICALL FN(locString)(JNIEnv *env, jclass c, jstring key)
{
	char k[512];
	say(env, "locString(%s)", str(env, key, k, sizeof k));
	return key;
}

JNIEXPORT void JNICALL FN(update)(JNIEnv *env, jclass c)
{
	say(env, "update()");
}

JNIEXPORT void JNICALL FN(setDeviceInfo)(JNIEnv *env, jclass c, jstring osName, jstring osVersion,
		jint apiVersion, jfloat inches, jint ramTier)
{
	char name[512], version[512];
	say(env, "setDeviceInfo(%s, %s, %d, %g, %d)", str(env, osName, name, sizeof name),
			str(env, osVersion, version, sizeof version), apiVersion, inches, ramTier);
}

JNIEXPORT void JNICALL FN(oneTimeInit)(JNIEnv *env, jclass c, jobject assets, jstring filesPath,
		jint width, jint height, jstring lang, jstring countryCode, jstring countryName)
{
	char path[1024], language[64], code[64], country[256];
	say(env, "oneTimeInit(%s, %s, %d, %d, %s, %s, %s)", assets ? "assets" : "null",
			str(env, filesPath, path, sizeof path), width, height,
			str(env, lang, language, sizeof language), str(env, countryCode, code, sizeof code),
			str(env, countryName, country, sizeof country));
}

JNIEXPORT void JNICALL FN(touchBegan)(JNIEnv *env, jclass c, jint touch, jfloat x, jfloat y)
{
	say(env, "touchBegan(%d, %g, %g)", touch, x, y);
}

JNIEXPORT void JNICALL FN(touchMoved)(JNIEnv *env, jclass c, jint touch, jfloat x, jfloat y)
{
	say(env, "touchMoved(%d, %g, %g)", touch, x, y);
}

JNIEXPORT void JNICALL FN(touchEnded)(JNIEnv *env, jclass c, jint touch, jfloat x, jfloat y)
{
	say(env, "touchEnded(%d, %g, %g)", touch, x, y);
}

JNIEXPORT void JNICALL FN(touchCancelled)(JNIEnv *env, jclass c, jint touch, jfloat x, jfloat y)
{
	say(env, "touchCancelled(%d, %g, %g)", touch, x, y);
}

JNIEXPORT void JNICALL FN(onReplaceText)(JNIEnv *env, jclass c, jstring newText)
{
	char text[1024];
	say(env, "onReplaceText(%s)", str(env, newText, text, sizeof text));
}

JNIEXPORT void JNICALL FN(onDoneKeyPressed)(JNIEnv *env, jclass c, jboolean cancelled)
{
	say(env, "onDoneKeyPressed(%s)", cancelled ? "true" : "false");
}

static void notification(JNIEnv *env, const char *name, jint id, jstring category, jstring title,
		jstring body, jboolean isLocal)
{
	char cat[256], head[512], text[1024];
	say(env, "%s(%d, %s, %s, %s, %s)", name, id, str(env, category, cat, sizeof cat),
			str(env, title, head, sizeof head), str(env, body, text, sizeof text),
			isLocal ? "true" : "false");
}

JNIEXPORT void JNICALL FN(onNotificationRecvdWhileActive)(JNIEnv *env, jclass c, jint id,
		jstring category, jstring title, jstring body, jboolean isLocal)
{
	notification(env, "onNotificationRecvdWhileActive", id, category, title, body, isLocal);
}

JNIEXPORT void JNICALL FN(onNotificationRecvdInBackground)(JNIEnv *env, jclass c, jint id,
		jstring category, jstring title, jstring body, jboolean isLocal)
{
	notification(env, "onNotificationRecvdInBackground", id, category, title, body, isLocal);
}
