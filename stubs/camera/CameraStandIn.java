package stubs.camera;

/*
 * Stand-in for the camera device: the small HTTP server a camera runs on port 8080, which the app
 * drives through CGI (/cgi-bin/param.cgi, ioctl.cgi, date.cgi, output.cgi, i2c.cgi, ota.cgi,
 * filehandle.cgi, audio.upload) and whose recordings (SD card) it browses under /record.
 * The real device cannot be had here; this keeps the camera's values and a recordings folder and
 * answers in the formats the app's parsers read. Loopback only, JDK only.
 *
 *   java stubs/camera/CameraStandIn.java [-q] [port] [recordingsDir] [valuesFile]
 *     defaults: 8080, <tmp>/camera-standin/recordings (sample clips put there when it is empty),
 *     stubs/camera/camera.values (relative to the working directory, i.e. the repository root)
 *
 * In-process (tests): CameraStandIn cam = CameraStandIn.start(0, recDir, valuesFile).quiet(true);
 *   cam.port(); cam.get("Root.ColorLight.Color") or cam.get("ColorLight.Color"); cam.set(k, v);
 *   cam.get("State.IRLight") ...; cam.stop().
 *
 * Values: ordered key=value pairs with full "Root." keys. A group may be named without "Root."
 * (or without "Root.<Section>.", e.g. Interface1.WiFi for Root.Network.Interface1.WiFi); the
 * reply then names the keys the way the group was asked (the app's readers match the start of a
 * line). Updates without "Root." go to the stored key that ends with ".<key>", else are added.
 * What the other CGI did is kept as "State.*" (read with get): State.Time, State.IRLight (1/0),
 * State.GPIO<port> (bulb), State.PTMove, State.I2C, State.OTA, State.MP3, State.Upload,
 * State.CodecRestarts, State.WPS, State.SiteSurvey, State.Playback, State.Deleted,
 * State.FactoryDefault, State.Talk.Bytes. Paths work with or without the /cgi-bin prefix.
 *
 * /events is the camera's event channel, as the P2P SDK stand-in and the LAN decoder library
 * (stubs/native/ffmpeg.c) read it: records as DP2P_Client.parseEventBuffer reads them.
 * requestSnapshot() stands for the camera asking the viewer for a snapshot; the next /events read
 * carries it once.
 *
 * /live[?vga=1] is the camera's live stream, as the LAN decoder library and the P2P SDK stand-in
 * read it: records with the head of /events, sent as they fall due until the client goes or the
 * camera stops. 'F' (10 a second): a video frame, value its number, flag byte 1 set on every 10th
 * (an I-frame); 320 bytes, 640 with vga=1: "SF", the I-frame flag, the number's low byte, then
 * byte i = number * 7 + i. 'A': 1024 bytes of sound, value the block number: 22050 Hz 16-bit
 * little-endian mono, a quiet 440 Hz tone (amplitude 2000).
 *
 * Authorization: a request without the header (or with an empty one) is served; one with a header
 * other than Basic base64("admin:" + current WPA-PSK) gets 401.
 *
 * Replies are text/plain without a charset (the app reads ISO-8859-1 and converts the SSID from
 * it), lines end in "\n" only.
 *
 * The app's LAN talk writes "POST /audio.upload?format=g711" straight onto a socket with no
 * Content-Length, so an HttpServer would see an empty body. A thin front door therefore reads the
 * head of each connection: that one request is counted here, everything else is passed byte for
 * byte to the HttpServer behind it.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class CameraStandIn {
    private static final int PAGE = 10; // entries per page of ioctl.cgi?action=file_list
    private static final long FRAME_NS = 100_000_000L; // 10 fps
    private static final int AUDIO_BLOCK = 1024, AUDIO_RATE = 22050;
    private static final String SITES = String.join("\n",
            "NbrOfSite=3",
            "Site0.SSID=HomeNet", "Site0.AuthMode=WPA2PSK", "Site0.EncrypType=AES", "Site0.Channel=6", "Site0.Signal=82",
            "Site1.SSID=Neighbour WEP", "Site1.AuthMode=WEPAUTO", "Site1.EncrypType=WEP", "Site1.Channel=1", "Site1.Signal=47",
            "Site2.SSID=Cafe Open", "Site2.AuthMode=OPEN", "Site2.EncrypType=NONE", "Site2.Channel=11", "Site2.Signal=20") + "\n";

    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, String> seed = new LinkedHashMap<>();
    private final Map<String, String> state = new LinkedHashMap<>();
    private final File recordings, uploads;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "camera-standin");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private ServerSocket door;
    private volatile boolean quiet;
    private volatile boolean snapshotRequested;
    private volatile boolean stopped;

    private record Reply(int code, String type, byte[] body) {}

    private record Part(String filename, byte[] data) {}

    public static void main(String[] args) throws IOException {
        List<String> a = new ArrayList<>(Arrays.asList(args));
        boolean q = a.remove("-q") | a.remove("--quiet");
        int port = a.size() > 0 ? Integer.parseInt(a.get(0)) : 8080;
        File rec = a.size() > 1 ? new File(a.get(1))
                : new File(System.getProperty("java.io.tmpdir"), "camera-standin/recordings");
        File vals = a.size() > 2 ? new File(a.get(2)) : new File("stubs/camera/camera.values");
        String[] present = rec.list();
        if (present == null || present.length == 0)
            seedSamples(rec);
        CameraStandIn cam = start(port, rec, vals).quiet(q);
        System.out.println("camera stand-in on http://127.0.0.1:" + cam.port() + " (UID "
                + cam.get("Root.Properties.System.SerialNumber") + "), recordings " + rec.getAbsolutePath()
                + ", uploads " + cam.uploadsDir().getAbsolutePath());
    }

    /** Starts the camera on 127.0.0.1:port (0 = a free port), seeded from valuesFile. */
    public static CameraStandIn start(int port, File recordingsDir, File valuesFile) throws IOException {
        return start("127.0.0.1", port, recordingsDir, valuesFile);
    }

    /** The same on another loopback address (127.x.y.z), so that several cameras can use the port the app fixes. */
    public static CameraStandIn start(String host, int port, File recordingsDir, File valuesFile) throws IOException {
        CameraStandIn cam = new CameraStandIn(recordingsDir, valuesFile);
        cam.open(InetAddress.getByName(host), port);
        return cam;
    }

    private CameraStandIn(File recordingsDir, File valuesFile) throws IOException {
        recordings = recordingsDir.getAbsoluteFile();
        uploads = new File(recordings.getParentFile(), "uploads");
        recordings.mkdirs();
        for (String line : Files.readAllLines(valuesFile.toPath(), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (!line.isBlank() && !line.startsWith("#") && eq > 0)
                seed.put(line.substring(0, eq).trim(), line.substring(eq + 1));
        }
        values.putAll(seed);
    }

    private void open(InetAddress loopback, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        door = new ServerSocket();
        door.setReuseAddress(true);
        door.bind(new InetSocketAddress(loopback, port), 50);
        pool.execute(() -> {
            while (!door.isClosed()) {
                try {
                    Socket s = door.accept();
                    pool.execute(() -> frontDoor(s));
                } catch (IOException e) {
                    if (door.isClosed())
                        return;
                }
            }
        });
    }

    public int port() { return door.getLocalPort(); }

    public File recordingsDir() { return recordings; }

    public File uploadsDir() { return uploads; }

    /** quiet(true) stops the one-line-per-request log on stdout. */
    public CameraStandIn quiet(boolean q) { quiet = q; return this; }

    public void stop() {
        stopped = true;
        try { door.close(); } catch (IOException ignored) { }
        http.stop(0);
        pool.shutdownNow();
    }

    /** A stored value (full key, or a key without its "Root..." start), else a State.* entry. */
    public String get(String key) {
        synchronized (values) {
            String k = resolve(key);
            if (k != null)
                return values.get(k);
        }
        synchronized (state) { return state.get(key); }
    }

    /** Stores a value the way param.cgi?action=update does. */
    public void set(String key, String value) {
        synchronized (values) {
            String k = resolve(key);
            values.put(k != null ? k : key, value);
        }
    }

    private String resolve(String key) {
        if (values.containsKey(key))
            return key;
        for (String k : values.keySet())
            if (k.endsWith("." + key))
                return k;
        return null;
    }

    private void note(String key, String value) {
        synchronized (state) { state.put(key, value); }
    }

    private Reply done(String key, String value) {
        note(key, value);
        return ok("OK\n");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath(), q = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        if (path.startsWith("/cgi-bin/"))
            path = path.substring("/cgi-bin".length());
        Reply r;
        if (path.equals("/live") && authorised(ex.getRequestHeaders().getFirst("Authorization"))) {
            live(ex, params(q).getOrDefault("vga", "").equals("1"));
            return;
        }
        try {
            r = authorised(ex.getRequestHeaders().getFirst("Authorization")) ? route(ex, path, q)
                    : text(401, "401 Unauthorized\n");
        } catch (Exception e) {
            r = text(500, "Error: " + e + "\n");
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        if (r.code() == 401)
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
        log(ex.getRequestMethod() + " " + uri.getRawPath() + (q.isEmpty() ? "" : "?" + q), r.code(), r.body().length);
    }

    private Reply route(HttpExchange ex, String path, String q) throws IOException {
        Map<String, String> p = params(q);
        String action = p.getOrDefault("action", "");
        switch (path) {
            case "/param.cgi":
                if (action.equals("list"))
                    return ok(list(p.getOrDefault("group", "")));
                if (action.equals("update")) {
                    for (String[] kv : pairs(q))
                        if (!kv[0].equals("action"))
                            set(kv[0], kv[1]);
                    return ok("OK\n");
                }
                return text(400, "Error: unknown action\n");
            case "/ioctl.cgi":
                return ioctl(action, p);
            case "/date.cgi":
                if (!action.equals("set") || !p.containsKey("time"))
                    return text(400, "Error: unknown action\n");
                return done("State.Time", p.get("time"));
            case "/output.cgi": // 5:/ turns the IR light on, 5:\ off
                if (!action.equals("5:/") && !action.equals("5:\\"))
                    return text(400, "Error: unknown action\n");
                return done("State.IRLight", action.equals("5:/") ? "1" : "0");
            case "/i2c.cgi":
                return done("State.I2C", decode(q));
            case "/ota.cgi": // ota=1, or version=..&url=..&port=.. from the OTA table
                return done("State.OTA", decode(q));
            case "/filehandle.cgi":
                return delete(action, pairs(q));
            case "/audio.upload":
                return upload(ex, p.getOrDefault("format", ""));
            case "/events":
                return events();
            default:
                if (path.equals("/record") || path.startsWith("/record/"))
                    return record(path);
                return text(404, "404 NOT FOUND\n");
        }
    }

    private Reply ioctl(String action, Map<String, String> p) throws IOException {
        switch (action) {
            case "get_storage_status": {
                long mb = 1024 * 1024, size = recordings.getTotalSpace() / mb, free = recordings.getFreeSpace() / mb;
                long used = size - free, pct = size == 0 ? 0 : Math.round(used * 100.0 / size);
                return ok("Size=" + size + "\nUsed=" + used + "\nAvailable=" + recordings.getUsableSpace() / mb
                        + "\nUse_percent=" + pct + "\n");
            }
            case "factory_default": // the app reads the restored access-point SSID/WPA-PSK from the reply
                synchronized (values) {
                    values.clear();
                    values.putAll(seed);
                }
                note("State.FactoryDefault", "done");
                return ok(list("Root.Network.Interface1.WiFi"));
            case "do_site_survey":
            case "return_site_survey":
                note("State.SiteSurvey", action);
                return ok(SITES);
            case "set_gpio":
                return done("State.GPIO" + p.getOrDefault("port", "1"), p.getOrDefault("value", "0"));
            case "pt_move":
                return done("State.PTMove", p.getOrDefault("direction", ""));
            case "stop_mp3":
                return done("State.MP3", "stopped");
            case "restart_codec": {
                String n = get("State.CodecRestarts");
                return done("State.CodecRestarts", String.valueOf(n == null ? 1 : Integer.parseInt(n) + 1));
            }
            case "set_wps":
                return done("State.WPS", "started");
            case "file_list":
                return ok(fileList(p.getOrDefault("folder", ""), p.get("index")));
            case "p2p_remote_play": {
                String item = p.getOrDefault("item", "");
                File f = inRecordings(item);
                boolean found = f != null && f.isFile();
                if (found)
                    note("State.Playback", item);
                return ok("P2PBack=" + (found ? "OK" : "FAIL") + "\n");
            }
            case "p2p_remote_stop":
                note("State.Playback", "");
                return ok("P2PStop=OK\n");
            default:
                return text(400, "Error: unknown action " + action + "\n");
        }
    }

    /** The camera asks the viewer to take a snapshot (as its own snapshot button would). */
    public void requestSnapshot() { snapshotRequested = true; }

    /**
     * Event records: a 12-byte head (type letter, 3 flag bytes, a little-endian value, the
     * little-endian payload length), then the payload. 'G': the outputs, 8 entries of 8 bytes
     * ([0] port 1-8, [3] level); port 1 is the bulb (set_gpio), port 5 the IR light (output.cgi 5).
     * 'S' (value 1): the camera asks for a snapshot. 'I': the status bytes, from Root.Status: a
     * firmware update announced (OTA=1) sets 0x80 of the first, a memory card in (SDCard=1) 0x08
     * of the third.
     */
    private Reply events() {
        byte[] out = new byte[12 + 64 + 12 + (snapshotRequested ? 12 : 0)];
        out[0] = 'G';
        out[8] = 64;
        for (int port = 1; port <= 8; port++) {
            out[12 + (port - 1) * 8] = (byte) port;
            out[15 + (port - 1) * 8] = (byte) ("1".equals(get(port == 5 ? "State.IRLight" : "State.GPIO" + port)) ? 1 : 0);
        }
        out[76] = 'I';
        out[77] = (byte) ("1".equals(get("Root.Status.OTA")) ? 0x80 : 0);
        out[79] = (byte) ("1".equals(get("Root.Status.SDCard")) ? 0x08 : 0);
        if (out.length > 88) {
            snapshotRequested = false;
            out[88] = 'S';
            out[92] = 1;
        }
        return new Reply(200, "application/octet-stream", out);
    }

    /** The live stream (see the top): records as they fall due, until the client goes or the camera stops. */
    private void live(HttpExchange ex, boolean vga) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, 0);
        long start = System.nanoTime(), blockNs = 1_000_000_000L * (AUDIO_BLOCK / 2) / AUDIO_RATE;
        try (OutputStream out = ex.getResponseBody()) {
            for (int frames = 0, blocks = 0; !stopped; Thread.sleep(10), out.flush()) {
                long t = System.nanoTime() - start;
                for (; frames <= t / FRAME_NS; frames++) {
                    byte[] f = new byte[vga ? 640 : 320];
                    for (int i = 4; i < f.length; i++)
                        f[i] = (byte) (frames * 7 + i);
                    f[0] = 'S';
                    f[1] = 'F';
                    f[2] = (byte) (frames % 10 == 0 ? 1 : 0);
                    f[3] = (byte) frames;
                    out.write(record('F', f[2], frames, f));
                }
                for (; blocks <= t / blockNs; blocks++) {
                    byte[] a = new byte[AUDIO_BLOCK];
                    for (int i = 0; i < AUDIO_BLOCK / 2; i++) {
                        long sample = (long) blocks * (AUDIO_BLOCK / 2) + i;
                        int v = (int) (2000 * Math.sin(2 * Math.PI * 440 * sample / AUDIO_RATE));
                        a[2 * i] = (byte) v;
                        a[2 * i + 1] = (byte) (v >> 8);
                    }
                    out.write(record('A', 0, blocks, a));
                }
            }
        } catch (InterruptedException | IOException e) { // the camera stops, or the client went
        }
        log("GET /live" + (vga ? "?vga=1" : "") + " (stream ended)", 200, 0);
    }

    /** A record with the 12-byte head of /events: type, flag byte, little-endian value and length. */
    private static byte[] record(char type, int flag, int value, byte[] payload) {
        byte[] r = new byte[12 + payload.length];
        r[0] = (byte) type;
        r[1] = (byte) flag;
        for (int i = 0; i < 4; i++) {
            r[4 + i] = (byte) (value >> 8 * i);
            r[8 + i] = (byte) (payload.length >> 8 * i);
        }
        System.arraycopy(payload, 0, r, 12, payload.length);
        return r;
    }

    /** Every stored line whose key, less "", "Root." or "Root.<Section>.", is group or group.*. */
    private String list(String group) {
        StringBuilder sb = new StringBuilder();
        synchronized (values) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                String key = e.getKey();
                int second = key.startsWith("Root.") ? key.indexOf('.', 5) : -1;
                for (String prefix : new String[] {"", "Root.", second > 0 ? key.substring(0, second + 1) : null}) {
                    if (prefix == null || !key.startsWith(prefix) || group.isEmpty())
                        continue;
                    String rest = key.substring(prefix.length());
                    if (rest.equals(group) || rest.startsWith(group + ".")) {
                        sb.append(rest).append('=').append(e.getValue()).append('\n');
                        break;
                    }
                }
            }
        }
        return sb.toString();
    }

    /** {"total":<pages>,"index":<page, 1-based>,"list":[names]} of a recordings folder. */
    private String fileList(String folder, String index) throws IOException {
        File dir = inRecordings(folder);
        if (dir == null || !dir.isDirectory())
            return "{\"total\":0,\"index\":0,\"list\":[]}";
        List<String> names = entries(dir);
        int pages = Math.max(1, (names.size() + PAGE - 1) / PAGE), page = 1;
        try {
            page = Math.min(pages, Math.max(1, Integer.parseInt(index)));
        } catch (NumberFormatException ignored) { }
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String n : names.subList((page - 1) * PAGE, Math.min(names.size(), page * PAGE)))
            list.add("\"" + n.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        return "{\"total\":" + pages + ",\"index\":" + page + ",\"list\":" + list + "}";
    }

    /** filehandle.cgi?action=delete&<name>: the app sends the bare file name with "-" removed. */
    private Reply delete(String action, List<String[]> pairs) throws IOException {
        String name = pairs.stream().map(kv -> kv[0]).filter(k -> !k.equals("action")).findFirst().orElse("");
        if (!action.equals("delete") || name.isEmpty())
            return text(400, "Error: unknown action\n");
        try (var files = Files.walk(recordings.toPath())) {
            Optional<File> hit = files.map(java.nio.file.Path::toFile).filter(File::isFile)
                    .filter(f -> f.getName().equals(name) || f.getName().replace("-", "").equals(name)).findFirst();
            if (hit.isEmpty() || !hit.get().delete())
                return text(404, "Error: no such file\n");
            return done("State.Deleted", hit.get().getName());
        }
    }

    /** audio.upload?format=mp3|file_mp3 (multipart file, saved under uploads) or g711 (counted). */
    private Reply upload(HttpExchange ex, String format) throws IOException {
        if (!ex.getRequestMethod().equals("POST"))
            return text(405, "Error: POST only\n");
        Part part = part(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"));
        if (format.equals("g711"))
            return done("State.Talk.Bytes", String.valueOf(part.data().length));
        String name = part.filename() == null ? "upload.mp3" : new File(part.filename().replace('\\', '/')).getName();
        uploads.mkdirs();
        Files.write(new File(uploads, name).toPath(), part.data());
        note("State.Upload", name);
        if (format.equals("mp3"))
            note("State.MP3", "playing " + name);
        return ok("OK\n");
    }

    /** /record[/<date>[/<hour>[/...]]]: a directory listing, or the file's bytes. */
    private Reply record(String path) throws IOException {
        File f = inRecordings(path.substring("/record".length()));
        if (f == null || !f.exists())
            return text(404, "404 NOT FOUND\n");
        if (f.isFile()) {
            String n = f.getName().toLowerCase(Locale.ROOT);
            String type = n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".avi") ? "video/x-msvideo"
                    : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
            return new Reply(200, type, Files.readAllBytes(f.toPath()));
        }
        // Rows in the upper-case form <TR><TD></TD><TD><A HREF="name/">name</A>: RecordHTMLParser
        // splits on that text and reads the start of each href; PraseHtml (jsoup) reads the link
        // text as the name. The page starts with "<" and the parent row's href with ".", which both
        // parsers skip, and it never says "Version" or "404 NOT" (the app's not-found test).
        String base = path.endsWith("/") ? path : path + "/";
        StringBuilder sb = new StringBuilder("<HTML><HEAD><TITLE>Index of " + html(base) + "</TITLE><BASE HREF=\""
                + html(base) + "\"></HEAD>\n<BODY><H1>Index of " + html(base) + "</H1>\n<TABLE>\n");
        if (!f.equals(recordings.getCanonicalFile()))
            sb.append("<TR><TD></TD><TD><A HREF=\"../\">..</A></TD><TD>-</TD></TR>\n");
        for (String n : entries(f)) {
            File c = new File(f, n);
            sb.append("<TR><TD></TD><TD><A HREF=\"").append(html(n)).append(c.isDirectory() ? "/" : "").append("\">")
                    .append(html(n)).append("</A></TD><TD>").append(c.isDirectory() ? "-" : String.valueOf(c.length()))
                    .append("</TD></TR>\n");
        }
        return new Reply(200, "text/html", sb.append("</TABLE></BODY></HTML>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private boolean authorised(String header) {
        if (header == null || header.isBlank())
            return true;
        String h = header.trim();
        if (!h.regionMatches(true, 0, "Basic ", 0, 6))
            return false;
        try {
            String cred = new String(Base64.getMimeDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
            return cred.equals("admin:" + get("Root.Network.Interface1.WiFi.WPAPSK"));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- front door (raw talk)

    private void frontDoor(Socket client) {
        try (client) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b, tail = 0; tail != 0x0d0a0d0a && head.size() < 65536 && (b = in.read()) != -1; ) {
                head.write(b);
                tail = (tail << 8) | b;
            }
            if (head.size() == 0)
                return;
            String h = head.toString(StandardCharsets.ISO_8859_1), lower = h.toLowerCase(Locale.ROOT);
            if (h.startsWith("POST ") && h.substring(0, Math.max(0, h.indexOf('\r'))).contains("format=g711")
                    && !lower.contains("\ncontent-length:") && !lower.contains("\ntransfer-encoding:")) {
                rawTalk(client, h, in);
                return;
            }
            try (Socket back = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
                back.getOutputStream().write(head.toByteArray());
                pool.execute(() -> pipe(in, back));
                pipe(back.getInputStream(), client);
            }
        } catch (IOException ignored) {
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[16384];
            for (int n; (n = from.read(buf)) != -1; out.flush())
                out.write(buf, 0, n);
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    /** The app's talk stream: multipart preamble, raw audio until the socket closes, end boundary. */
    private void rawTalk(Socket client, String head, InputStream in) throws IOException {
        client.setSoTimeout(30000);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        try {
            for (int n; (n = in.read(buf)) != -1; )
                body.write(buf, 0, n);
        } catch (SocketTimeoutException ignored) {
        }
        String type = head.lines().filter(l -> l.toLowerCase(Locale.ROOT).startsWith("content-type:")).findFirst().orElse("");
        int bytes = part(body.toByteArray(), type).data().length;
        note("State.Talk.Bytes", String.valueOf(bytes));
        log("POST " + head.substring(5, Math.max(5, head.indexOf(" HTTP/"))) + " (raw talk, " + bytes + " audio bytes)", 200, 2);
        try {
            client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nOK".getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException ignored) { // the app closes its socket without reading a reply
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The first part of a multipart body (its file name and bytes), or the whole body. */
    private static Part part(byte[] body, String contentType) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0)
            return new Part(null, body);
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        int start = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        int data = start < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (data < 0)
            return new Part(null, body);
        String headers = new String(body, start, data - start, StandardCharsets.ISO_8859_1);
        int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), data + 4);
        int fn = headers.indexOf("filename=\"");
        String filename = fn < 0 ? null : headers.substring(fn + 10, headers.indexOf('"', fn + 10));
        return new Part(filename, Arrays.copyOfRange(body, data + 4, end < 0 ? body.length : end));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (hay[i + j] != needle[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    /** A path inside the recordings folder ("/20240101/07" or "20240101"), or null outside it. */
    private File inRecordings(String rel) throws IOException {
        File root = recordings.getCanonicalFile();
        File f = new File(root, rel.replaceFirst("^/+", "")).getCanonicalFile();
        return f.toPath().startsWith(root.toPath()) ? f : null;
    }

    private static List<String> entries(File dir) {
        String[] names = dir.list();
        List<String> list = new ArrayList<>();
        for (String n : names == null ? new String[0] : names)
            if (!n.startsWith("."))
                list.add(n);
        Collections.sort(list);
        return list;
    }

    private static List<String[]> pairs(String rawQuery) {
        List<String[]> list = new ArrayList<>();
        for (String kv : rawQuery.split("&")) {
            int eq = kv.indexOf('=');
            if (!kv.isEmpty())
                list.add(eq < 0 ? new String[] {decode(kv), ""} : new String[] {decode(kv.substring(0, eq)), decode(kv.substring(eq + 1))});
        }
        return list;
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String[] kv : pairs(rawQuery))
            map.putIfAbsent(kv[0], kv[1]);
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply ok(String body) { return text(200, body); }

    private static Reply text(int code, String body) {
        return new Reply(code, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    private void log(String request, int code, int bytes) {
        if (!quiet) // Wi-Fi keys are not printed
            System.out.println("camera: " + request.replaceAll("((?:WPAPSK|Key1Str)=)[^&\\s]*", "$1***")
                    + " -> " + code + " (" + bytes + " B)");
    }

    /** Puts two days of sample recordings (date/hour folders, 21-character file names) into dir. */
    public static void seedSamples(File dir) throws IOException {
        byte[] clip = "\0\0\0\u0018ftypisom\0\0\2\0isommp41".getBytes(StandardCharsets.ISO_8859_1);
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(90, 140, 200));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpg);
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("20240101/07/20240101_070000_1.mp4", clip);
        files.put("20240101/07/20240101_070500_1.jpg", jpg.toByteArray());
        files.put("20240102/21/20240102_210000_1.mp4", clip);
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            File f = new File(dir, e.getKey());
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), e.getValue());
        }
    }
}
