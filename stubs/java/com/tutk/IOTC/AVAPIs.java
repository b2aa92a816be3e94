// Stand-in for the P2P SDK's audio/video channel API class AVAPIs (the real SDK is a proprietary
// device library that cannot be had here). Channels ride on the sessions of IOTCAPIs: the login
// password is checked against the camera's Wi-Fi key (its CGI on loopback), CGI requests sent as IO
// control 0x2000 are performed as HTTP GETs on the camera and answered as IO control 0x2001. Once
// START (0x1FF) or AUDIOSTART (0x300) was sent, the channel reads the camera's live stream (its
// /live, VGA when START or SETSTREAMCTRL asked for it): its video frames once START was sent, its
// 1024-byte sound blocks once AUDIOSTART was sent, at most BACKLOG of each waiting. A camera that
// sends nothing for STREAM_TIMEOUT_MS (gone, or silent) ends the channel with the SDK's
// remote-timeout error -20016, as the real SDK reports a device that went away.
// Playback of a recording: once the camera answers p2p_remote_play with P2PBack=OK, the channel
// reads that file from the camera (/record/<item>) and each camera frame is replaced by one that
// carries the file, PLAY_CHUNK bytes a frame, with the share sent so far (0..100) as the playback
// progress (frame info byte 6); after the end they report 100 until p2p_remote_stop.
// The channel that IO control 0x2003 names as the event channel carries the camera's event records
// (its /events), read at most five times a second.
package com.tutk.IOTC;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AVAPIs {
	private static final int AV_ER_INVALID_ARG = -20000;
	private static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
	private static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
	private static final int AV_ER_INVALID_SID = -20010;
	private static final int AV_ER_TIMEOUT = -20011;
	private static final int AV_ER_DATA_NOREADY = -20012;
	private static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;
	private static final int AV_ER_NOT_INITIALIZED = -20019;
	private static final int AV_ER_CLIENT_NO_AVLOGIN = -20020;

	private static final int IOTYPE_START = 0x01FF;
	private static final int IOTYPE_AUDIOSTART = 0x0300;
	private static final int IOTYPE_SETSTREAMCTRL = 0x0320;
	private static final int IOTYPE_CGI_REQ = 0x2000;
	private static final int IOTYPE_CGI_RESP = 0x2001;
	private static final int IOTYPE_EVENTSTART = 0x2003;
	private static final long EVENTS_NS = 200000000L;

	private static final int MAX_IOCTRL = 1024;
	private static final int RECV_WAIT_CAP_MS = 1000;
	private static final int STREAM_TIMEOUT_MS = 2000;
	private static final int AUDIO_BLOCK = 1024, AUDIO_RATE = 22050;
	private static final int BACKLOG = 20;
	private static final int PLAY_CHUNK = 1024; // bytes of a played recording per frame: 10 KB/s

	private static final class Channel {
		final int sid;
		final boolean server;
		final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
		volatile int closed; // 0 while open, else the code receivers return
		// the camera's stream records (12-byte head, payload) not yet taken
		final ArrayDeque<byte[]> frames = new ArrayDeque<byte[]>(), sound = new ArrayDeque<byte[]>();
		boolean videoOn, audioOn;
		volatile boolean vga;
		Thread reader;
		byte[] playing; // the recording being played, null in live view
		int playSent;
		int channelId, eventChannel = -1; // this channel's number; the one 0x2003 named on it
		long eventsRead;

		Channel(int sid, boolean server) {
			this.sid = sid;
			this.server = server;
		}
	}

	private static final Map<Integer, Channel> channels = new ConcurrentHashMap<Integer, Channel>();
	private static final AtomicInteger nextIndex = new AtomicInteger();
	private static volatile boolean initialised;

	public AVAPIs() {
	}

	public static int avGetAVApiVer() {
		return 0x01000000; // 1.0.0.0
	}

	public static int avInitialize(int maxChannels) {
		initialised = true;
		return 0;
	}

	public static int avClientStart(int sid, String account, String password, long timeoutSec, long[] servType,
			int channelId) {
		if (!initialised)
			return AV_ER_NOT_INITIALIZED;
		String camera = IOTCAPIs.sessionCamera(sid);
		if (camera == null)
			return AV_ER_INVALID_SID;
		String key = "Interface1.WiFi.WPAPSK";
		byte[] reply = IOTCAPIs.httpGet(camera, "/cgi-bin/param.cgi?action=list&group=" + key, 5000);
		if (reply == null)
			return AV_ER_TIMEOUT;
		String psk = IOTCAPIs.valueOf(reply, key);
		if (psk == null || password == null || !psk.equals(password))
			return AV_ER_WRONG_VIEWACCorPWD;
		if (servType != null && servType.length > 0)
			servType[0] = 0;
		int index = open(sid, false);
		channels.get(index).channelId = channelId;
		return index;
	}

	public static void avClientStop(int avIndex) {
		channels.remove(avIndex);
	}

	public static int avServStart(int sid, byte[] account, byte[] password, long timeoutSec, long servType,
			int channelId) {
		if (!initialised)
			return AV_ER_NOT_INITIALIZED;
		return IOTCAPIs.sessionCamera(sid) == null ? AV_ER_INVALID_SID : open(sid, true);
	}

	public static void avServStop(int avIndex) {
		channels.remove(avIndex);
	}

	public static int avSendAudioData(int avIndex, byte[] data, int length, byte[] frameInfo, int frameInfoLength) {
		Channel c = channels.get(avIndex);
		if (c == null || c.closed != 0)
			return c == null ? AV_ER_INVALID_SID : c.closed;
		if (!c.server)
			return AV_ER_CLIENT_NO_AVLOGIN;
		return data == null || length < 0 || length > data.length ? AV_ER_INVALID_ARG : length;
	}

	public static int avSendIOCtrl(int avIndex, int ioType, byte[] data, int length) {
		Channel c = channels.get(avIndex);
		if (c == null || c.closed != 0)
			return c == null ? AV_ER_INVALID_SID : c.closed;
		if (length < 0 || length > MAX_IOCTRL || (length > 0 && (data == null || data.length < length)))
			return AV_ER_INVALID_ARG;
		synchronized (c) {
			c.videoOn |= ioType == IOTYPE_START;
			c.audioOn |= ioType == IOTYPE_AUDIOSTART;
			if ((ioType == IOTYPE_START || ioType == IOTYPE_SETSTREAMCTRL) && length > 4)
				c.vga = data[4] == 1; // both carry the stream quality: 1 VGA, else QVGA
			if ((c.videoOn || c.audioOn) && c.reader == null) {
				c.reader = new Thread(() -> readStream(c), "camera stream");
				c.reader.setDaemon(true);
				c.reader.start();
			}
			if (ioType == IOTYPE_EVENTSTART && length >= 4)
				c.eventChannel = le(data, 0);
		}
		if (ioType == IOTYPE_CGI_REQ && length >= 8) {
			// [4..7] little-endian text length, the command text from byte 8 (cut at a NUL)
			int n = (data[4] & 0xFF) | (data[5] & 0xFF) << 8 | (data[6] & 0xFF) << 16 | (data[7] & 0xFF) << 24;
			n = Math.max(0, Math.min(n, length - 8));
			int end = 8;
			while (end < 8 + n && data[end] != 0)
				end++;
			String command = new String(data, 8, end - 8, StandardCharsets.UTF_8);
			String camera = IOTCAPIs.sessionCamera(c.sid);
			byte[] body = camera == null ? null : IOTCAPIs.httpGet(camera, "/cgi-bin" + command, 10000);
			if (body != null)
				c.replies.addAll(chunks(body));
			if (body != null && command.contains("action=p2p_remote_stop"))
				play(c, null);
			else if (body != null && command.contains("action=p2p_remote_play")
					&& new String(body, StandardCharsets.UTF_8).contains("P2PBack=OK"))
				play(c, IOTCAPIs.httpGet(camera, "/record" + command.replaceFirst(".*[?&]item=([^&]*).*", "$1"), 10000));
		}
		return 0;
	}

	public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int maxSize, int timeoutMs) {
		Channel c = channels.get(avIndex);
		if (c == null || c.closed != 0)
			return c == null ? AV_ER_INVALID_SID : c.closed;
		byte[] chunk;
		try {
			chunk = c.replies.poll(Math.max(0, Math.min(timeoutMs, RECV_WAIT_CAP_MS)), TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return AV_ER_TIMEOUT;
		}
		if (chunk == null)
			return c.closed != 0 ? c.closed : AV_ER_TIMEOUT;
		int room = Math.min(maxSize, buf == null ? 0 : buf.length);
		if (chunk.length > room) {
			c.replies.add(chunk); // stays queued (at the end) for a larger buffer
			return AV_ER_BUFPARA_MAXSIZE_INSUFF;
		}
		System.arraycopy(chunk, 0, buf, 0, chunk.length);
		Arrays.fill(buf, chunk.length, room, (byte) 0);
		if (ioType != null && ioType.length > 0)
			ioType[0] = IOTYPE_CGI_RESP;
		return chunk.length;
	}

	public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrameSize,
			byte[] frameInfo, int frameInfoSize, int[] outFrameInfoSize, int[] frameNumber) {
		Channel c = channels.get(avIndex);
		if (c == null || c.closed != 0)
			return c == null ? AV_ER_INVALID_SID : c.closed;
		if (isEventChannel(c))
			return events(c, buf, bufSize);
		int n, size, progress = 0, played = 0;
		boolean iFrame;
		synchronized (c) {
			byte[] r = c.frames.peek();
			if (r == null)
				return AV_ER_DATA_NOREADY;
			n = le(r, 4);
			iFrame = r[1] != 0;
			size = r.length - 12;
			if (c.playing != null) {
				played = Math.min(PLAY_CHUNK, c.playing.length - c.playSent);
				size = 4 + played;
				progress = c.playing.length == 0 ? 100 : (int) ((c.playSent + played) * 100L / c.playing.length);
			}
			if (size > Math.min(bufSize, buf == null ? 0 : buf.length))
				return AV_ER_BUFPARA_MAXSIZE_INSUFF;
			c.frames.poll();
			System.arraycopy(r, 12, buf, 0, c.playing != null ? 4 : size);
			if (played > 0)
				System.arraycopy(c.playing, c.playSent, buf, 4, played);
			c.playSent += played;
		}
		int info = Math.min(frameInfoSize, frameInfo == null ? 0 : frameInfo.length);
		byte[] fi = new byte[16];
		fi[2] = (byte) (iFrame ? 1 : 0); // flags
		fi[5] = (byte) n; // 8-bit sequence number
		fi[6] = (byte) progress; // playback progress, %
		putLE(fi, 12, n * 100); // timestamp, ms (10 fps)
		if (info > 0)
			System.arraycopy(fi, 0, frameInfo, 0, Math.min(info, 16));
		set(outBufSize, size);
		set(outFrameSize, size);
		set(outFrameInfoSize, Math.min(info, 16));
		set(frameNumber, n);
		return size;
	}

	public static int avCheckAudioBuf(int avIndex) {
		Channel c = channels.get(avIndex);
		if (c == null || c.closed != 0)
			return c == null ? AV_ER_INVALID_SID : c.closed;
		synchronized (c) {
			return c.sound.size();
		}
	}

	public static int avRecvAudioData(int avIndex, byte[] buf, int maxSize, byte[] frameInfo, int frameInfoMax,
			int[] frameNumber) {
		Channel c = channels.get(avIndex);
		if (c == null || c.closed != 0)
			return c == null ? AV_ER_INVALID_SID : c.closed;
		byte[] r;
		synchronized (c) {
			r = c.sound.peek();
			if (r == null)
				return AV_ER_DATA_NOREADY;
			if (Math.min(maxSize, buf == null ? 0 : buf.length) < r.length - 12)
				return AV_ER_BUFPARA_MAXSIZE_INSUFF;
			c.sound.poll();
		}
		System.arraycopy(r, 12, buf, 0, r.length - 12);
		int n = le(r, 4);
		if (frameInfo != null && Math.min(frameInfoMax, frameInfo.length) >= 16)
			putLE(frameInfo, 12, (int) ((long) n * (AUDIO_BLOCK / 2) * 1000 / AUDIO_RATE));
		set(frameNumber, n);
		return r.length - 12;
	}

	// ---- internals ----

	private static boolean isEventChannel(Channel c) {
		for (Channel o : channels.values())
			if (o != c && o.sid == c.sid && o.eventChannel >= 0 && o.eventChannel == c.channelId)
				return true;
		return false;
	}

	/** The camera's event records as one frame. */
	private static int events(Channel c, byte[] buf, int bufSize) {
		long now = System.nanoTime();
		synchronized (c) {
			if (c.eventsRead != 0 && now - c.eventsRead < EVENTS_NS)
				return notReady();
			c.eventsRead = now;
		}
		String camera = IOTCAPIs.sessionCamera(c.sid);
		byte[] body = camera == null ? null : IOTCAPIs.httpGet(camera, "/events", 2000);
		if (body == null || body.length == 0)
			return AV_ER_DATA_NOREADY;
		if (body.length > Math.min(bufSize, buf == null ? 0 : buf.length))
			return AV_ER_BUFPARA_MAXSIZE_INSUFF;
		System.arraycopy(body, 0, buf, 0, body.length);
		return body.length;
	}

	/** Called by IOTCAPIs when a session closes: its channels stop answering. */
	static void sessionClosed(int sid) {
		for (Channel c : channels.values())
			if (c.sid == sid)
				c.closed = AV_ER_INVALID_SID;
	}

	/**
	 * Reads the camera's live stream into the channel's queues while the channel is open, anew when
	 * the quality changes; nothing from the camera for STREAM_TIMEOUT_MS ends the channel.
	 */
	private static void readStream(Channel c) {
		String camera = IOTCAPIs.sessionCamera(c.sid);
		long lastData = System.currentTimeMillis();
		while (c.closed == 0 && channels.containsValue(c) && camera != null) {
			boolean vga = c.vga;
			HttpURLConnection con = null;
			try {
				con = IOTCAPIs.open(camera, "/live" + (vga ? "?vga=1" : ""), STREAM_TIMEOUT_MS);
				DataInputStream in = new DataInputStream(new BufferedInputStream(con.getInputStream()));
				while (c.closed == 0 && c.vga == vga && channels.containsValue(c)) {
					byte[] head = new byte[12];
					in.readFully(head);
					int length = le(head, 8);
					if (length < 0 || length > 1 << 20)
						throw new IOException("bad record length " + length);
					byte[] r = Arrays.copyOf(head, 12 + length);
					in.readFully(r, 12, length);
					lastData = System.currentTimeMillis();
					synchronized (c) {
						ArrayDeque<byte[]> q = r[0] == 'F' && c.videoOn ? c.frames : r[0] == 'A' && c.audioOn ? c.sound : null;
						if (q != null && q.add(r) && q.size() > BACKLOG)
							q.poll(); // a slow reader loses the oldest
					}
				}
			} catch (IOException | RuntimeException e) {
				// the camera went or fell silent: try again until the time is up
			} finally {
				if (con != null)
					con.disconnect();
			}
			if (System.currentTimeMillis() - lastData >= STREAM_TIMEOUT_MS)
				c.closed = AV_ER_REMOTE_TIMEOUT_DISCONNECT;
			else
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
		}
	}

	/** Starts playing the recording's bytes on the channel's video frames (null: back to live). */
	private static void play(Channel c, byte[] recording) {
		synchronized (c) {
			c.playing = recording;
			c.playSent = 0;
		}
	}

	private static int open(int sid, boolean server) {
		int index = nextIndex.getAndIncrement();
		channels.put(index, new Channel(sid, server));
		return index;
	}

	private static int notReady() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return AV_ER_DATA_NOREADY;
	}

	/**
	 * A CGI reply as IO control chunks of at most 1024 bytes; the last one ends with a zero byte. The
	 * receiver decodes each chunk as trimmed text and joins them, so chunks are cut only between two
	 * visible ASCII characters (nothing trimmed away, no character split).
	 */
	private static List<byte[]> chunks(byte[] body) {
		List<byte[]> out = new ArrayList<byte[]>();
		int pos = 0;
		while (body.length - pos > MAX_IOCTRL - 1) {
			int end = Math.min(pos + MAX_IOCTRL, body.length - 1);
			while (end > pos + 1 && !(visible(body[end - 1]) && visible(body[end])))
				end--;
			if (end == pos + 1)
				end = Math.min(pos + MAX_IOCTRL, body.length - 1);
			out.add(Arrays.copyOfRange(body, pos, end));
			pos = end;
		}
		out.add(Arrays.copyOfRange(body, pos, body.length + 1));
		return out;
	}

	private static boolean visible(byte b) {
		return b > 0x20 && b < 0x7F;
	}

	private static int le(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
	}

	private static void putLE(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
		b[at + 2] = (byte) (v >> 16);
		b[at + 3] = (byte) (v >> 24);
	}

	private static void set(int[] out, int v) {
		if (out != null && out.length > 0)
			out[0] = v;
	}
}
