/*
 * Stand-in for the maker's native decoder/renderer library libffmpeg.so (a proprietary build that
 * cannot be had here), loaded by VideoGLSurfaceView and DP2PVideoGLSurfaceView. It decodes and draws
 * nothing. It keeps the plain state the app asks for: source and profile, connection, frame and
 * byte rates of the P2P frames handed in, recording of those frames to <folder>/<yyyyMMddHHmmss>.avi,
 * reading through a recorded file for playback (source type 2), and a real IMA ADPCM encoder for
 * the talk path. For a LAN camera (source type 0) it reads the camera's event channel
 * (http://<server ip>:8080/events) five times a second: the bulb (output 1), the IR light (output 5),
 * the camera's snapshot requests and its status bytes (memory card in, firmware update announced).
 */
#define _GNU_SOURCE /* memmem */
#include <arpa/inet.h>
#include <jni.h>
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

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int source_type = -1;
static char server_ip[256];
static char play_path[4096];
static char http_auth[512];
/* LAN events: a reader runs while poll_generation equals the number it was started with */
static int poll_generation, bulb_on, ir_on, snapshot_requested;
static jbyte camera_state[3]; /* the status bytes of the last 'I' record */
static int started, initialised;
static int profile, profile_fps;
static float zoom_scale = 1.0f, zoom_x, zoom_y;
static FILE *record_file;
static FILE *play_file;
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

/* One GET of the camera's events over loopback HTTP/1.0 (with the app's Authorization). */
static void read_events(void)
{
	char ip[256], auth[512], req[1024];
	unsigned char buf[8192];
	struct sockaddr_in addr;
	struct timeval tv = { 2, 0 };
	long n = 0, r;
	int fd;
	unsigned char *body;
	pthread_mutex_lock(&lock);
	snprintf(ip, sizeof ip, "%s", server_ip);
	snprintf(auth, sizeof auth, "%s", http_auth);
	pthread_mutex_unlock(&lock);
	memset(&addr, 0, sizeof addr);
	addr.sin_family = AF_INET;
	addr.sin_port = htons(CAMERA_HTTP_PORT);
	if (inet_pton(AF_INET, ip, &addr.sin_addr) != 1 || (fd = socket(AF_INET, SOCK_STREAM, 0)) < 0)
		return;
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
	setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
	r = snprintf(req, sizeof req, "GET /events HTTP/1.0\r\nHost: %s:%d\r\n%s%s%s\r\n", ip, CAMERA_HTTP_PORT,
			auth[0] ? "Authorization: " : "", auth, auth[0] ? "\r\n" : "");
	if (connect(fd, (struct sockaddr *)&addr, sizeof addr) == 0 && send(fd, req, (size_t)r, 0) == r)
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

static void *event_reader(void *generation)
{
	for (;;) {
		int live;
		pthread_mutex_lock(&lock);
		live = poll_generation == (int)(intptr_t)generation;
		pthread_mutex_unlock(&lock);
		if (!live)
			return NULL;
		read_events();
		usleep(200000);
	}
}

static void destroy(void)
{
	pthread_mutex_lock(&lock);
	poll_generation++;
	close_playback();
	initialised = 0;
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
	if (++poll_generation && sourceType == 0 && server_ip[0] != 0) {
		pthread_t reader;
		if (pthread_create(&reader, NULL, event_reader, (void *)(intptr_t)poll_generation) == 0)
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
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1getAudioData(JNIEnv *env,
		jobject self, jbyteArray buffer)
{
	/* silence */
	Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1getCurrentPayLoad(env, self, buffer);
}

/* Paints the snapshot bitmap one plain grey through Bitmap.eraseColor (no pixel access from C). */
JNIEXPORT void JNICALL Java_com_es_jupiter_ibabyview_VideoGLSurfaceView_native_1getSnapshot(JNIEnv *env,
		jobject self, jobject bitmap)
{
	jclass cls;
	jmethodID isRecycled, eraseColor;
	if (bitmap == NULL)
		return;
	cls = (*env)->GetObjectClass(env, bitmap);
	isRecycled = (*env)->GetMethodID(env, cls, "isRecycled", "()Z");
	eraseColor = (*env)->GetMethodID(env, cls, "eraseColor", "(I)V");
	if (isRecycled == NULL || eraseColor == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	if (!(*env)->CallBooleanMethod(env, bitmap, isRecycled) && !(*env)->ExceptionCheck(env))
		(*env)->CallVoidMethod(env, bitmap, eraseColor, (jint)0xFF808080u);
	(*env)->ExceptionClear(env);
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
	return (started || (initialised && source_type >= 0)) ? JNI_TRUE : JNI_FALSE;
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
	return 0.0;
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
	count_frame(size);
	if (record_file != NULL && fwrite(data, 1, (size_t)size, record_file) == (size_t)size)
		fflush(record_file);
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
