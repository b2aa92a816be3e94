/*
 * Stand-in for the maker's native recorded-file player libplayback.so (a proprietary build that
 * cannot be had here), loaded by playRecord/PlaybackView. It draws nothing: native_pb_init opens the
 * file, native_pb_start starts, and each native_pb_gl_render reads the next chunk of the file,
 * returning 0 while there is more and -2 at its end (or when the file could not be opened).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>

#define PLAY_CHUNK 4096

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *play_file;
static int opened, started, ended;
static float zoom_x, zoom_y, zoom_scale = 1.0f;

static void close_file(void)
{
	if (play_file != NULL)
		fclose(play_file);
	play_file = NULL;
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_playRecord_PlaybackView_native_1pb_1gl_1resize(JNIEnv *env,
		jobject self, jint width, jint height)
{
}

JNIEXPORT jint JNICALL Java_com_es_jupiter_ibabyview_playRecord_PlaybackView_native_1pb_1gl_1render(JNIEnv *env,
		jobject self)
{
	jint result = 0;
	pthread_mutex_lock(&lock);
	if (opened && play_file == NULL) {
		result = -2; /* ended, or the file could not be opened */
	} else if (play_file != NULL && started) {
		char chunk[PLAY_CHUNK];
		if (fread(chunk, 1, sizeof chunk, play_file) == 0) {
			close_file();
			ended = 1;
			result = -2;
		}
	}
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_playRecord_PlaybackView_native_1pb_1init(JNIEnv *env,
		jobject self, jstring path)
{
	const char *p = path != NULL ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
	pthread_mutex_lock(&lock);
	close_file();
	play_file = p != NULL ? fopen(p, "rb") : NULL;
	opened = 1;
	ended = 0;
	pthread_mutex_unlock(&lock);
	if (p != NULL)
		(*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_playRecord_PlaybackView_native_1pb_1start(JNIEnv *env,
		jobject self)
{
	pthread_mutex_lock(&lock);
	started = 1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_playRecord_PlaybackView_native_1pb_1destroy(JNIEnv *env,
		jobject self)
{
	pthread_mutex_lock(&lock);
	close_file();
	opened = started = ended = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_es_jupiter_ibabyview_playRecord_PlaybackView_native_1pb_1isPlayFile(
		JNIEnv *env, jobject self)
{
	jboolean playing;
	pthread_mutex_lock(&lock);
	playing = play_file != NULL && started && !ended ? JNI_TRUE : JNI_FALSE;
	pthread_mutex_unlock(&lock);
	return playing;
}

JNIEXPORT jboolean JNICALL Java_com_es_jupiter_ibabyview_playRecord_PlaybackView_native_1pb_1setZoom(JNIEnv *env,
		jobject self, jfloat x, jfloat y, jfloat scale)
{
	pthread_mutex_lock(&lock);
	zoom_x = x;
	zoom_y = y;
	zoom_scale = scale;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}
