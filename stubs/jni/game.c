/*
 * Plain stand-in for the native game (libgame.so): implements the natives that the Java side
 * calls and prints what each got, to stdout, or appended to the file GAME_STUB_LOG names.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void print(const char *format, ...)
{
	const char *path = getenv("GAME_STUB_LOG");
	FILE *out = path ? fopen(path, "a") : stdout;
	va_list args;
	if (!out)
		return;
	va_start(args, format);
	vfprintf(out, format, args);
	va_end(args);
	fflush(out);
	if (out != stdout)
		fclose(out);
}

JNIEXPORT void JNICALL Java_com_torrerix_friends_JniHelper_showTipDialog(JNIEnv *env, jclass cls,
		jstring msg, jstring type)
{
	const char *msg_chars = (*env)->GetStringUTFChars(env, msg, NULL);
	const char *type_chars = (*env)->GetStringUTFChars(env, type, NULL);
	print("showTipDialog %s %s\n", type_chars, msg_chars);
	(*env)->ReleaseStringUTFChars(env, msg, msg_chars);
	(*env)->ReleaseStringUTFChars(env, type, type_chars);
}

JNIEXPORT void JNICALL Java_com_torrerix_friends_Recorder_showVoice(JNIEnv *env, jobject self, jint volume)
{
	print("showVoice %d\n", volume);
}

JNIEXPORT void JNICALL Java_com_torrerix_friends_Recorder_uploadvoicefile(JNIEnv *env, jclass cls,
		jstring path, jint type)
{
	const char *path_chars = (*env)->GetStringUTFChars(env, path, NULL);
	print("uploadvoicefile %d %s\n", type, path_chars);
	(*env)->ReleaseStringUTFChars(env, path, path_chars);
}

JNIEXPORT void JNICALL Java_com_torrerix_friends_Recorder_playover(JNIEnv *env, jclass cls)
{
	print("playover\n");
}
