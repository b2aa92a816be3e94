/*
 * Stand-in for the maker's native decoder/renderer library libffmpeg.so (a proprietary build that
 * cannot be had here), loaded by VideoGLSurfaceView and DP2PVideoGLSurfaceView. It decodes and draws
 * nothing. It keeps the plain state the app asks for: source and profile, connection, frame and
 * byte rates of the frames it is handed, recording of those frames to <folder>/<yyyyMMddHHmmss>.avi,
 * a snapshot made of the last frame's bytes (one grey pixel a byte, repeated), reading through a
 * recorded file for playback (source type 2), and a real IMA ADPCM encoder for the talk path.
 * For a LAN camera (source type 0) it reads the camera's live stream (http://<server ip>:8080/live,
 * records as the camera stand-in sends them: 'F' video frames, 'A' 16-bit PCM sound blocks) into
 * the frame path above and into the listen path (the sound and its level, 20 log10 of the last
 * block's RMS), and is connected while the camera sends it; and it reads the camera's event channel
 * (http://<server ip>:8080/events) five times a second: the bulb (output 1), the IR light (output 5),
 * the camera's snapshot requests and its status bytes (memory card in, firmware update announced).
 */
#define _GNU_SOURCE /* memmem */
#include <arpa/inet.h>
#include <jni.h>
#include <math.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define SOURCE_RECORDVIDEOPLAYBACK 2
#define PLAY_CHUNK 4096
#define CAMERA_HTTP_PORT 8080
#define AUDIO_CHUNK 4096 /* what the app takes at once (its audio buffer) */
#define AUDIO_KEEP (6 * 1024) /* sound waiting for the app; older sound is dropped */
#define MAX_RECORD 65536

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int source_type = -1;
static char server_ip[256];
static char play_path[4096];
static char http_auth[512];
/* LAN events: a reader runs while poll_generation equals the number it was started with */
static int poll_generation, bulb_on, ir_on, snapshot_requested;
static jbyte camera_state[3]; /* the status bytes of the last 'I' record */
static int started, initialised, lan_connected;
static int profile, profile_fps;
static float zoom_scale = 1.0f, zoom_x, zoom_y;
static FILE *record_file;
static FILE *play_file;
static unsigned char last_frame[MAX_RECORD]; /* the last frame handed in, for the snapshot */
static int last_frame_size;
static unsigned char audio[AUDIO_KEEP];
static int audio_size;
static double audio_level;
/* rates: frames and bytes counted in the current window, values of the last full window */
static long long window_start;
static int window_frames, window_bytes, last_fps, last_bps;
/* IMA ADPCM encoder state, kept across calls: the talk path converts a stream in pieces */
static int adpcm_predictor, adpcm_index;

static long long now_ns(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long)ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

/* Closes the window once a second has passed; a long gap averages over the gap (so 0 when idle). */
static void roll_window(void)
{
	long long now = now_ns(), elapsed = now - window_start;
	if (window_start == 0) {
		window_start = now;
	} else if (elapsed >= 1000000000LL) {
		last_fps = (int)((window_frames * 1000000000LL + elapsed / 2) / elapsed);
		last_bps = (int)((window_bytes * 1000000000LL + elapsed / 2) / elapsed);
		window_frames = window_bytes = 0;
		window_start = now;
	}
}

static void count_frame(int bytes)
{
	roll_window();
	window_frames++;
	window_bytes += bytes;
}

/* A video frame from the camera (LAN stream or P2P): counted, recorded, kept for the snapshot. */
static void take_frame(const void *data, int size)
{
	count_frame(size);
	if (record_file != NULL && fwrite(data, 1, (size_t)size, record_file) == (size_t)size)
		fflush(record_file);
	last_frame_size = size < (int)sizeof last_frame ? size : (int)sizeof last_frame;
	memcpy(last_frame, data, (size_t)last_frame_size);
}

/* A block of 16-bit little-endian PCM: queued for the listen path, its level kept. */
static void take_sound(const unsigned char *pcm, int size)
{
	double sum = 0;
	int i, drop;
	if (size > AUDIO_KEEP)
		size = AUDIO_KEEP;
	for (i = 0; i + 1 < size; i += 2) {
		double v = (short)(pcm[i] | pcm[i + 1] << 8);
		sum += v * v;
	}
	sum = size >= 2 ? sqrt(sum / (size / 2)) : 0;
	audio_level = sum > 1 ? 20 * log10(sum) : 0;
	drop = audio_size + size - AUDIO_KEEP;
	if (drop > 0) {
		memmove(audio, audio + drop, (size_t)(audio_size - drop));
		audio_size -= drop;
	}
	memcpy(audio + audio_size, pcm, (size_t)size);
	audio_size += size;
}

static void copy_string(JNIEnv *env, jstring s, char *out, size_t size)
{
	out[0] = 0;
	if (s != NULL) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		if (c != NULL) {
			snprintf(out, size, "%s", c);
			(*env)->ReleaseStringUTFChars(env, s, c);
		}
	}
}

static void close_playback(void)
{
	if (play_file != NULL)
		fclose(play_file);
	play_file = NULL;
}

/* One chunk of the file being played per rendered frame; the end closes it. */
static void render(void)
{
	pthread_mutex_lock(&lock);
	if (play_file != NULL) {
		char chunk[PLAY_CHUNK];
		size_t n = fread(chunk, 1, sizeof chunk, play_file);
		if (n > 0)
			count_frame((int)n);
		else
			close_playback();
	}
	pthread_mutex_unlock(&lock);
}

/* Event records as the P2P event channel carries them: 12-byte head (type, 3 flag bytes, value,
 * little-endian payload length), then the payload. 'G': 8-byte entries, [0] output, [3] level. */
static void parse_events(const unsigned char *b, long n)
{
	while (n >= 12) {
		long len = b[8] | b[9] << 8 | b[10] << 16 | (long)b[11] << 24, i;
		if (len < 0 || len > n - 12)
			break;
		for (i = 0; b[0] == 'G' && i + 8 <= len; i += 8) {
			if (b[12 + i] == 1)
				bulb_on = b[15 + i] != 0;
			else if (b[12 + i] == 5)
				ir_on = b[15 + i] != 0;
		}
		if (b[0] == 'S' && b[4] != 0)
			snapshot_requested = 1;
		if (b[0] == 'I')
			memcpy(camera_state, b + 1, sizeof camera_state);
		b += 12 + len;
		n -= 12 + len;
	}
}

/* Connects to the camera and sends GET path over HTTP/1.0 (with the app's Authorization): the socket, or -1. */
static int camera_request(const char *path)
{
	char ip[256], auth[512], req[1024];
	struct sockaddr_in addr;
	struct timeval tv = { 2, 0 };
	long r;
	int fd;
	pthread_mutex_lock(&lock);
	snprintf(ip, sizeof ip, "%s", server_ip);
	snprintf(auth, sizeof auth, "%s", http_auth);
	pthread_mutex_unlock(&lock);
	memset(&addr, 0, sizeof addr);
	addr.sin_family = AF_INET;
	addr.sin_port = htons(CAMERA_HTTP_PORT);
	if (inet_pton(AF_INET, ip, &addr.sin_addr) != 1 || (fd = socket(AF_INET, SOCK_STREAM, 0)) < 0)
		return -1;
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
	setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
	r = snprintf(req, sizeof req, "GET %s HTTP/1.0\r\nHost: %s:%d\r\n%s%s%s\r\n", path, ip, CAMERA_HTTP_PORT,
			auth[0] ? "Authorization: " : "", auth, auth[0] ? "\r\n" : "");
	if (connect(fd, (struct sockaddr *)&addr, sizeof addr) == 0 && send(fd, req, (size_t)r, 0) == r)
		return fd;
	close(fd);
	return -1;
}

/* One GET of the camera's events. */
static void read_events(void)
{
	unsigned char buf[8192];
	long n = 0, r;
	int fd = camera_request("/events");
	unsigned char *body;
	if (fd < 0)
		return;
	while (n < (long)sizeof buf && (r = recv(fd, buf + n, sizeof buf - (size_t)n, 0)) > 0)
		n += r;
	close(fd);
	body = n > 12 ? (unsigned char *)memmem(buf, (size_t)n, "\r\n\r\n", 4) : NULL;
	if (body == NULL || memcmp(buf + 8, " 200", 4) != 0)
		return;
	body += 4;
	pthread_mutex_lock(&lock);
	parse_events(body, n - (body - buf));
	pthread_mutex_unlock(&lock);
}

static int is_live(void *generation)
{
	int live;
	pthread_mutex_lock(&lock);
	live = poll_generation == (int)(intptr_t)generation;
	pthread_mutex_unlock(&lock);
	return live;
}

static void *event_reader(void *generation)
{
	while (is_live(generation)) {
		read_events();
		usleep(200000);
	}
	return NULL;
}

static int read_full(int fd, unsigned char *buf, long n)
{
	long got = 0, r;
	while (got < n && (r = recv(fd, buf + got, (size_t)(n - got), 0)) > 0)
		got += r;
	return got == n;
}

/* The camera's live stream, for as long as this reader's generation lasts; connected while it flows. */
static void *stream_reader(void *generation)
{
	unsigned char record[12 + MAX_RECORD];
	while (is_live(generation)) {
		char path[32];
		int fd, vga, ok;
		long len, head = 0;
		pthread_mutex_lock(&lock);
		vga = profile == 1 || profile == 3;
		pthread_mutex_unlock(&lock);
		snprintf(path, sizeof path, "/live%s", vga ? "?vga=1" : "");
		fd = camera_request(path);
		/* the reply head, byte by byte up to its empty line */
		while (fd >= 0 && head < 4096 && read_full(fd, record + head, 1)
				&& !(head >= 3 && memcmp(record + head - 3, "\r\n\r\n", 4) == 0))
			head++;
		ok = fd >= 0 && head > 12 && memcmp(record + 8, " 200", 4) == 0;
		while (ok && read_full(fd, record, 12)) {
			len = record[8] | record[9] << 8 | record[10] << 16 | (long)record[11] << 24;
			if (len > MAX_RECORD || !read_full(fd, record + 12, len))
				break;
			pthread_mutex_lock(&lock);
			ok = poll_generation == (int)(intptr_t)generation;
			if (ok) {
				lan_connected = 1;
				if (record[0] == 'F')
					take_frame(record + 12, (int)len);
				else if (record[0] == 'A')
					take_sound(record + 12, (int)len);
			}
			pthread_mutex_unlock(&lock);
		}
		if (fd >= 0)
			close(fd);
		pthread_mutex_lock(&lock);
		if (poll_generation == (int)(intptr_t)generation)
			lan_connected = 0;
		pthread_mutex_unlock(&lock);
		usleep(200000);
	}
	return NULL;
}

static void destroy(void)
{
	pthread_mutex_lock(&lock);
	poll_generation++;
	close_playback();
	initialised = 0;
	source_type = -1;
	pthread_mutex_unlock(&lock);
}

/* ---- VideoGLSurfaceView ---- */

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1getCameraState(JNIEnv *env,
		jclass clazz, jbyteArray state)
{
	jbyte now[3];
	jsize n;
	if (state == NULL)
		return;
	pthread_mutex_lock(&lock);
	memcpy(now, camera_state, sizeof now);
	pthread_mutex_unlock(&lock);
	n = (*env)->GetArrayLength(env, state);
	(*env)->SetByteArrayRegion(env, state, 0, n < 3 ? n : 3, now);
}

JNIEXPORT jint JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1getSystemContent(JNIEnv *env,
		jobject self)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1init(JNIEnv *env, jobject self,
		jstring playbackPath, jstring serverIp, jint sourceType, jstring httpAuthorization)
{
	pthread_mutex_lock(&lock);
	close_playback();
	source_type = sourceType;
	copy_string(env, serverIp, server_ip, sizeof server_ip);
	copy_string(env, playbackPath, play_path, sizeof play_path);
	if (sourceType == SOURCE_RECORDVIDEOPLAYBACK && play_path[0] != 0)
		play_file = fopen(play_path, "rb");
	adpcm_predictor = adpcm_index = 0;
	initialised = 1;
	copy_string(env, httpAuthorization, http_auth, sizeof http_auth);
	bulb_on = ir_on = snapshot_requested = 0;
	memset(camera_state, 0, sizeof camera_state);
	audio_size = 0;
	if (++poll_generation && sourceType == 0 && server_ip[0] != 0) {
		pthread_t reader;
		if (pthread_create(&reader, NULL, event_reader, (void *)(intptr_t)poll_generation) == 0)
			pthread_detach(reader);
		if (pthread_create(&reader, NULL, stream_reader, (void *)(intptr_t)poll_generation) == 0)
			pthread_detach(reader);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1destroy(JNIEnv *env, jobject self)
{
	destroy();
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1gl_1render(JNIEnv *env,
		jobject self)
{
	render();
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1gl_1resize(JNIEnv *env,
		jobject self, jint width, jint height)
{
}

JNIEXPORT jboolean JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1setZoomParamters(JNIEnv *env,
		jobject self, jfloat scale, jfloat x, jfloat y)
{
	pthread_mutex_lock(&lock);
	zoom_scale = scale;
	zoom_x = x;
	zoom_y = y;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1setImageSourceProfile(
		JNIEnv *env, jobject self, jint imageSourceProfile, jint fps)
{
	pthread_mutex_lock(&lock);
	profile = imageSourceProfile;
	profile_fps = fps;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1getImageSourceProfile(
		JNIEnv *env, jobject self)
{
	return profile;
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1getCurrentPayLoad(JNIEnv *env,
		jobject self, jbyteArray payload)
{
	jbyte zero[256];
	jsize n, at;
	if (payload == NULL)
		return;
	memset(zero, 0, sizeof zero);
	n = (*env)->GetArrayLength(env, payload);
	for (at = 0; at < n; at += (jsize)sizeof zero)
		(*env)->SetByteArrayRegion(env, payload, at, n - at < (jsize)sizeof zero ? n - at : (jsize)sizeof zero, zero);
}

JNIEXPORT jboolean JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1isAudioDataAvailable(
		JNIEnv *env, jobject self)
{
	jboolean available;
	pthread_mutex_lock(&lock);
	available = audio_size >= AUDIO_CHUNK ? JNI_TRUE : JNI_FALSE;
	pthread_mutex_unlock(&lock);
	return available;
}

/* The oldest sound waiting, up to the buffer's length; the rest of the buffer keeps what it held. */
JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1getAudioData(JNIEnv *env,
		jobject self, jbyteArray buffer)
{
	jsize n;
	if (buffer == NULL)
		return;
	n = (*env)->GetArrayLength(env, buffer);
	pthread_mutex_lock(&lock);
	if (n > audio_size)
		n = audio_size;
	(*env)->SetByteArrayRegion(env, buffer, 0, n, (const jbyte *)audio);
	memmove(audio, audio + n, (size_t)(audio_size - n));
	audio_size -= n;
	pthread_mutex_unlock(&lock);
}

/* Paints the snapshot bitmap from the last frame through Bitmap.setPixels: pixel i is the grey of byte i (mod size). */
JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1getSnapshot(JNIEnv *env,
		jobject self, jobject bitmap)
{
	jclass cls;
	jmethodID isRecycled, getWidth, getHeight, setPixels;
	jintArray pixels;
	jint *p, w, h, i;
	if (bitmap == NULL)
		return;
	cls = (*env)->GetObjectClass(env, bitmap);
	isRecycled = (*env)->GetMethodID(env, cls, "isRecycled", "()Z");
	getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
	getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
	setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
	if (isRecycled == NULL || getWidth == NULL || getHeight == NULL || setPixels == NULL
			|| (*env)->CallBooleanMethod(env, bitmap, isRecycled)) {
		(*env)->ExceptionClear(env);
		return;
	}
	w = (*env)->CallIntMethod(env, bitmap, getWidth);
	h = (*env)->CallIntMethod(env, bitmap, getHeight);
	if ((*env)->ExceptionCheck(env) || w <= 0 || h <= 0 || (pixels = (*env)->NewIntArray(env, w * h)) == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	p = (*env)->GetIntArrayElements(env, pixels, NULL);
	if (p != NULL) {
		pthread_mutex_lock(&lock);
		for (i = 0; i < w * h; i++)
			p[i] = (jint)(0xFF000000u | (last_frame_size ? last_frame[i % last_frame_size] : 0x80) * 0x010101u);
		pthread_mutex_unlock(&lock);
		(*env)->ReleaseIntArrayElements(env, pixels, p, 0);
		(*env)->CallVoidMethod(env, bitmap, setPixels, pixels, 0, w, 0, 0, w, h);
	}
	(*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, pixels);
}

static jboolean read_flag(int *flag, int consume)
{
	jboolean on;
	pthread_mutex_lock(&lock);
	on = *flag ? JNI_TRUE : JNI_FALSE;
	if (consume)
		*flag = 0;
	pthread_mutex_unlock(&lock);
	return on;
}

/* True once for each snapshot request of the camera. */
JNIEXPORT jboolean JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1shouldDoSnapshot(JNIEnv *env,
		jobject self)
{
	return read_flag(&snapshot_requested, 1);
}

JNIEXPORT jboolean JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1isConnected(JNIEnv *env,
		jobject self)
{
	jboolean connected;
	pthread_mutex_lock(&lock);
	/* LAN: while the camera's stream flows */
	connected = (source_type == 0 ? lan_connected : started || (initialised && source_type >= 0)) ? JNI_TRUE : JNI_FALSE;
	pthread_mutex_unlock(&lock);
	return connected;
}

JNIEXPORT jboolean JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1isBulbOn(JNIEnv *env,
		jobject self)
{
	return read_flag(&bulb_on, 0);
}

/*
 * The scene is lit: the IR light is off. The app reads it so: while this is true it offers
 * "Turning light ON." (output 5 on) with the ir_on icon, as the P2P branch does for an unlit LED.
 */
JNIEXPORT jboolean JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1isLightOn(JNIEnv *env,
		jobject self)
{
	return !read_flag(&ir_on, 0);
}

JNIEXPORT jdouble JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1getVolume(JNIEnv *env,
		jobject self)
{
	jdouble level;
	pthread_mutex_lock(&lock);
	level = audio_level;
	pthread_mutex_unlock(&lock);
	return level;
}

JNIEXPORT jdouble JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1getVolumeTriggered(
		JNIEnv *env, jobject self)
{
	return 0.0;
}

JNIEXPORT jint JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1getTemperature(JNIEnv *env,
		jobject self)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1start(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	started = 1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1isRecording(JNIEnv *env,
		jobject self)
{
	jboolean recording;
	pthread_mutex_lock(&lock);
	recording = record_file != NULL ? JNI_TRUE : JNI_FALSE;
	pthread_mutex_unlock(&lock);
	return recording;
}

/* Opens <folder>/<yyyyMMddHHmmss>.avi (a -N suffix if that second is taken); frames are appended. */
JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1startRecord(JNIEnv *env,
		jobject self, jstring folder)
{
	char dir[4096], stamp[32], path[4200];
	time_t t = time(NULL);
	struct tm tm;
	int i;
	copy_string(env, folder, dir, sizeof dir);
	localtime_r(&t, &tm);
	strftime(stamp, sizeof stamp, "%Y%m%d%H%M%S", &tm);
	pthread_mutex_lock(&lock);
	for (i = 0; record_file == NULL && i < 10; i++) {
		if (i == 0)
			snprintf(path, sizeof path, "%s/%s.avi", dir, stamp);
		else
			snprintf(path, sizeof path, "%s/%s-%d.avi", dir, stamp, i);
		record_file = fopen(path, "wbx");
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1stopRecord(JNIEnv *env,
		jobject self)
{
	pthread_mutex_lock(&lock);
	if (record_file != NULL)
		fclose(record_file);
	record_file = NULL;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1setP2PFrameData(JNIEnv *env,
		jobject self, jint size, jbyteArray frame)
{
	jbyte *data;
	if (frame == NULL || size <= 0)
		return;
	if (size > (*env)->GetArrayLength(env, frame))
		size = (*env)->GetArrayLength(env, frame);
	data = (*env)->GetByteArrayElements(env, frame, NULL);
	if (data == NULL)
		return;
	pthread_mutex_lock(&lock);
	take_frame(data, size);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseByteArrayElements(env, frame, data, JNI_ABORT);
}

JNIEXPORT jboolean JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1isPlayingRecordVideoFile(
		JNIEnv *env, jobject self)
{
	jboolean playing;
	pthread_mutex_lock(&lock);
	playing = play_file != NULL ? JNI_TRUE : JNI_FALSE;
	pthread_mutex_unlock(&lock);
	return playing;
}

JNIEXPORT jint JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1getFPS(JNIEnv *env, jobject self)
{
	jint fps;
	pthread_mutex_lock(&lock);
	roll_window();
	fps = last_fps;
	pthread_mutex_unlock(&lock);
	return fps;
}

/* Bytes per second: the caller divides by 1024 for its "KBps" label. */
JNIEXPORT jint JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1getBPS(JNIEnv *env, jobject self)
{
	jint bps;
	pthread_mutex_lock(&lock);
	roll_window();
	bps = last_bps;
	pthread_mutex_unlock(&lock);
	return bps;
}

/*
 * IMA ADPCM, 4:1: 16-bit little-endian PCM in, two 4-bit codes per output byte (first sample in the
 * low nibble). Writes at most the output array's length: inputSize / 4 bytes for a full input.
 */
JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1pcmToAdpcmConvert(JNIEnv *env,
		jobject self, jbyteArray input, jint inputSize, jbyteArray output)
{
	static const int steps[89] = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
		50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371,
		408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
		2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493,
		10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };
	static const int index_change[8] = { -1, -1, -1, -1, 2, 4, 6, 8 };
	jbyte *in, *out;
	jsize in_len, out_len, samples, i;
	if (input == NULL || output == NULL)
		return;
	in_len = (*env)->GetArrayLength(env, input);
	out_len = (*env)->GetArrayLength(env, output);
	if (inputSize < in_len)
		in_len = inputSize < 0 ? 0 : inputSize;
	samples = in_len / 2;
	if (samples > out_len * 2)
		samples = out_len * 2;
	if (samples == 0)
		return;
	in = (*env)->GetByteArrayElements(env, input, NULL);
	out = (*env)->GetByteArrayElements(env, output, NULL);
	if (in == NULL || out == NULL) {
		if (in != NULL)
			(*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
		return;
	}
	pthread_mutex_lock(&lock);
	for (i = 0; i < samples; i++) {
		int sample = (short)(((in[2 * i + 1] & 0xFF) << 8) | (in[2 * i] & 0xFF));
		int step = steps[adpcm_index], diff = sample - adpcm_predictor, code = 0, delta = step >> 3;
		if (diff < 0) {
			code = 8;
			diff = -diff;
		}
		if (diff >= step) {
			code |= 4;
			diff -= step;
			delta += step;
		}
		if (diff >= step >> 1) {
			code |= 2;
			diff -= step >> 1;
			delta += step >> 1;
		}
		if (diff >= step >> 2) {
			code |= 1;
			delta += step >> 2;
		}
		adpcm_predictor += (code & 8) ? -delta : delta;
		if (adpcm_predictor > 32767)
			adpcm_predictor = 32767;
		else if (adpcm_predictor < -32768)
			adpcm_predictor = -32768;
		adpcm_index += index_change[code & 7];
		if (adpcm_index < 0)
			adpcm_index = 0;
		else if (adpcm_index > 88)
			adpcm_index = 88;
		if (i % 2 == 0)
			out[i / 2] = (jbyte)code;
		else
			out[i / 2] = (jbyte)((out[i / 2] & 0x0F) | (code << 4));
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, output, out, 0);
}

/* ---- DP2PVideoGLSurfaceView (same library, same state) ---- */

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_DP2PVideoGLSurfaceView_native_1gl_1render(JNIEnv *env,
		jobject self)
{
	render();
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_DP2PVideoGLSurfaceView_native_1gl_1resize(JNIEnv *env,
		jobject self, jint width, jint height)
{
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_DP2PVideoGLSurfaceView_native_1init(JNIEnv *env,
		jobject self, jboolean highEnd)
{
	pthread_mutex_lock(&lock);
	close_playback();
	source_type = 1;
	profile = highEnd ? 1 : 0;
	initialised = 1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_DP2PVideoGLSurfaceView_native_1start(JNIEnv *env,
		jobject self)
{
	Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1start(env, self);
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_DP2PVideoGLSurfaceView_native_1destroy(JNIEnv *env,
		jobject self)
{
	destroy();
}
