// Writes the app's placeholder art and binary assets at build time (run by the pom):
// one solid shape a drawable (PNG) and a silent snapshot.mp3. Usage: java MakeArt.java <res dir> <assets dir>
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Generates the app's placeholder drawables and a silent audio asset as files. Each Shape is a
 * test on unit coordinates (u across, v down, both 0..1). main walks the ART table and passes each
 * shape and colour to png, which samples the shape into RGBA scanlines, deflates them and wraps
 * them in PNG chunks through chunk. The MP3 is built directly as a byte array of repeated frames.
 * Both output directories are created when missing.
 */
public class MakeArt {
	/**
	 * Answers whether the point (u, v) lies inside the shape, so a shape does not depend on the
	 * pixel size it is drawn at.
	 */
	interface Shape { boolean in(double u, double v); }

	static final double M = 0.1;
	static final Shape CIRCLE = (u, v) -> sq(u - .5) + sq(v - .5) <= sq(.5 - M);
	static final Shape DOT = (u, v) -> sq(u - .5) + sq(v - .5) <= sq(.25);
	static final Shape SQUARE = (u, v) -> M <= u && u <= 1 - M && M <= v && v <= 1 - M;
	static final Shape WIDE = (u, v) -> M <= u && u <= 1 - M && .25 <= v && v <= .75;
	static final Shape TALL = (u, v) -> .25 <= u && u <= .75 && M <= v && v <= 1 - M;
	static final Shape DIAMOND = (u, v) -> Math.abs(u - .5) + Math.abs(v - .5) <= .5 - M;
	/**
	 * Triangle with its apex at the top: at v = M its half-width is 0, and at v = 1 - M it is 0.8
	 * / 2 = 0.4, so the base spans u from 0.1 to 0.9.
	 */
	static final Shape UP = (u, v) -> M <= v && v <= 1 - M && Math.abs(u - .5) <= (v - M) / 2;
	/**
	 * The other arrows reuse UP by flipping v (DOWN) or swapping the axes (LEFT, RIGHT), which
	 * moves the apex to the bottom, left or right edge.
	 */
	static final Shape DOWN = (u, v) -> UP.in(u, 1 - v);
	static final Shape LEFT = (u, v) -> UP.in(v, u);
	static final Shape RIGHT = (u, v) -> UP.in(v, 1 - u);
	static final String GREY = "9E9E9E";

	static double sq(double x) { return x * x; }

	static Shape bar(int level) { // signal bar: height grows with the level (1..4)
		// Level 4 gives top = 1 - 0.1 - 0.8 = 0.1, a full-height bar; level 1 gives top = 0.7, so
		// only 0.2 of the height is filled. Every bar ends at 1 - M.
		double top = 1 - M - (1 - 2 * M) * level / 4;
		return (u, v) -> .3 <= u && u <= .7 && top <= v && v <= 1 - M;
	}

	// name, shape, colour: *_on saturated and *_off grey; arrows light when idle, dark while pressed
	static final Object[][] ART = {
		{"on", CIRCLE, "2E7D32"}, {"off", CIRCLE, GREY},
		{"audio_on", SQUARE, "1565C0"}, {"audio_zz", SQUARE, "616161"},
		{"talk_on", CIRCLE, "EF6C00"}, {"talk_off", CIRCLE, GREY},
		{"video_on", SQUARE, "00897B"}, {"video_off", SQUARE, GREY},
		{"ir_on", DIAMOND, "AD1457"}, {"ir_off", DIAMOND, GREY},
		{"bulb_on", CIRCLE, "FBC02D"}, {"bulb_off", CIRCLE, "757575"},
		{"ptz_on", DIAMOND, "1E88E5"}, {"ptz_off", DIAMOND, "BDBDBD"},
		{"ptz_u", UP, "42A5F5"}, {"ptz_d", DOWN, "42A5F5"}, {"ptz_l", LEFT, "42A5F5"}, {"ptz_r", RIGHT, "42A5F5"},
		{"ptz_2u", UP, "0D47A1"}, {"ptz_2d", DOWN, "0D47A1"}, {"ptz_2l", LEFT, "0D47A1"}, {"ptz_2r", RIGHT, "0D47A1"},
		{"record_2", CIRCLE, "D32F2F"}, {"stop_2", SQUARE, "424242"},
		{"recording", DOT, "E53935"}, {"recording_p", DOT, "FB8C00"},
		{"sd_card", TALL, "43A047"}, {"sd_no", TALL, GREY},
		{"signal_1", bar(4), "2E7D32"}, {"signal_2", bar(3), "9E9D24"}, {"signal_3", bar(2), "EF6C00"}, {"signal_4", bar(1), "C62828"},
		{"microphone", TALL, "6D4C41"}, {"volumbtn", SQUARE, "6A1B9A"},
		{"blue_focus", CIRCLE, "1E88E5"}, {"yellow_focus", CIRCLE, "FDD835"}, {"purple_focus", CIRCLE, "8E24AA"},
		{"green_focus", CIRCLE, "43A047"}, {"red_focus", CIRCLE, "E53935"},
		{"icon_play", RIGHT, "2E7D32"}, {"icon_list", WIDE, "546E7A"},
		{"icon", CIRCLE, "00796B"}, {"settings", DIAMOND, "455A64"}, {"snapshot", SQUARE, "00ACC1"},
		{"photos", SQUARE, "FFB300"}, {"upload", UP, "3949AB"}, {"lock", DOT, "424242"}, {"delete", SQUARE, "C62828"},
	};

	public static void main(String[] args) throws IOException {
		Path drawable = Files.createDirectories(Path.of(args[0], "drawable"));
		for (Object[] a : ART)
			Files.write(drawable.resolve(a[0] + ".png"), png(48, (Shape) a[1], (String) a[2]));
		Files.write(drawable.resolve("thumb_gray.png"), png(32, CIRCLE, GREY));
		// 8 silent MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz, mono, 104 bytes each): zeroed side information
		byte[] mp3 = new byte[8 * 104];
		// Only the first four bytes of each 104-byte frame are set; every other byte keeps the
		// zero it got when the array was allocated.
		for (int f = 0; f < 8; f++) System.arraycopy(new byte[] {(byte) 0xFF, (byte) 0xFB, 0x10, (byte) 0xC4}, 0, mp3, f * 104, 4);
		Files.write(Files.createDirectories(Path.of(args[1])).resolve("snapshot.mp3"), mp3);
	}

	/**
	 * Each pixel is sampled at its centre, so with size 48 pixel 0 is tested at u = 0.5 / 48 ≈
	 * 0.0104. Inside pixels get the colour at full opacity; outside pixels are all four bytes 0,
	 * fully transparent.
	 */
	static byte[] png(int size, Shape shape, String colour) throws IOException {
		int rgb = Integer.parseInt(colour, 16);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			// Each PNG scanline starts with a filter-type byte; 0 means the row's bytes follow
			// unfiltered.
			raw.write(0);
			for (int x = 0; x < size; x++) {
				boolean in = shape.in((x + .5) / size, (y + .5) / size);
				raw.write(in ? rgb >> 16 : 0); raw.write(in ? rgb >> 8 & 0xFF : 0); raw.write(in ? rgb & 0xFF : 0); raw.write(in ? 255 : 0);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		// Width and height, then bit depth 8, colour type 6 (RGBA), and zero compression, filter
		// and interlace methods, matching the four bytes per pixel written above.
		h.writeInt(size); h.writeInt(size); h.write(new byte[] {8, 6, 0, 0, 0});
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	/**
	 * Writes one PNG chunk: data length, four-byte type, data, then a CRC-32 taken over type and
	 * data but not over the length.
	 */
	static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(t); crc.update(data);
		o.writeInt(data.length); o.write(t); o.write(data); o.writeInt((int) crc.getValue());
	}
}
