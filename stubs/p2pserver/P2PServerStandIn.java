package stubs.p2pserver;

/*
 * Stand-in for the camera maker's server (host:port "p2pserver", by default port 10000): it
 * serves the firmware (OTA) table that the app reads and keeps the push registrations that the
 * app makes for each camera. The real server cannot be had here. Loopback only, JDK only; it
 * contacts nothing itself.
 *
 *   GET  /gcm_server/app_update/atheros.json  the OTA table, from stubs/p2pserver/ota.json:
 *        [{"OTA_COUNT":n,"M0_NAME":model,"M0_VER":..,"M0_CODE":..,"M0_URL":..,"M0_PORT":..}, ...]
 *   POST /gcm_server/register.php    form regId, name, email (= camera UID): keeps it, 200 "OK"
 *   POST /gcm_server/unregister.php  form regId and/or gcm_regid, targetCameraId: removes it,
 *        200 "OK", or 404 when there was no such registration
 *   Missing (or empty) fields give 400.
 *
 *   java stubs/p2pserver/P2PServerStandIn.java [-q] [port] [otaFile]
 *     defaults: 10000, stubs/p2pserver/ota.json (relative to the repository root)
 *
 * In-process (tests): P2PServerStandIn s = P2PServerStandIn.start(0).quiet(true); s.port();
 *   s.registrations(); s.stop().
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class P2PServerStandIn {
    /** One push registration: the phone's push id, the client name, the camera UID ("email"). */
    public record Registration(String regId, String name, String email) {}

    private final List<Registration> registrations = new ArrayList<>();
    private final byte[] otaTable;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "p2pserver-standin");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private volatile boolean quiet;

    public static void main(String[] args) throws IOException {
        List<String> a = new ArrayList<>(Arrays.asList(args));
        boolean q = a.remove("-q") | a.remove("--quiet");
        int port = a.size() > 0 ? Integer.parseInt(a.get(0)) : 10000;
        File ota = a.size() > 1 ? new File(a.get(1)) : new File("stubs/p2pserver/ota.json");
        P2PServerStandIn s = start(port, ota).quiet(q);
        System.out.println("maker's server stand-in on http://127.0.0.1:" + s.port() + " (OTA table " + ota.getPath() + ")");
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the OTA table stubs/p2pserver/ota.json. */
    public static P2PServerStandIn start(int port) throws IOException {
        return start(port, new File("stubs/p2pserver/ota.json"));
    }

    public static P2PServerStandIn start(int port, File otaFile) throws IOException {
        P2PServerStandIn s = new P2PServerStandIn(Files.readAllBytes(otaFile.toPath()));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    private P2PServerStandIn(byte[] otaTable) {
        this.otaTable = new String(otaTable, StandardCharsets.UTF_8).trim().getBytes(StandardCharsets.UTF_8);
    }

    public int port() { return http.getAddress().getPort(); }

    /** quiet(true) stops the one-line-per-request log on stdout. */
    public P2PServerStandIn quiet(boolean q) { quiet = q; return this; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The registrations held now, oldest first. */
    public List<Registration> registrations() {
        synchronized (registrations) { return new ArrayList<>(registrations); }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        int code;
        byte[] body;
        String type = "text/plain";
        if (path.equals("/gcm_server/app_update/atheros.json") && method.equals("GET")) {
            code = 200;
            body = otaTable;
            type = "application/json";
        } else if (path.equals("/gcm_server/register.php") || path.equals("/gcm_server/unregister.php")) {
            Map<String, String> form = form(ex);
            code = !method.equals("POST") ? 405 : path.endsWith("/register.php") ? register(form) : unregister(form);
            body = (code == 200 ? "OK" : code == 400 ? "missing fields" : code == 404 ? "NOT FOUND" : "POST only")
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            code = 404;
            body = "NOT FOUND".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        if (!quiet)
            System.out.println("p2pserver: " + method + " " + path + " -> " + code);
    }

    private int register(Map<String, String> f) {
        String regId = f.get("regId"), name = f.get("name"), uid = f.get("email");
        if (regId == null || name == null || uid == null)
            return 400;
        synchronized (registrations) {
            registrations.removeIf(r -> r.regId().equals(regId) && r.email().equals(uid));
            registrations.add(new Registration(regId, name, uid));
        }
        return 200;
    }

    private int unregister(Map<String, String> f) {
        Set<String> ids = new HashSet<>();
        for (String k : new String[] {"regId", "gcm_regid"})
            if (f.containsKey(k))
                ids.add(f.get(k));
        String uid = f.get("targetCameraId");
        if (ids.isEmpty() || uid == null)
            return 400;
        synchronized (registrations) {
            return registrations.removeIf(r -> ids.contains(r.regId()) && r.email().equals(uid)) ? 200 : 404;
        }
    }

    /** Fields of the query and the url-encoded body; empty values count as missing. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> map = new LinkedHashMap<>();
        for (String kv : ((query == null ? "" : query) + "&" + body.trim()).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && eq < kv.length() - 1)
                map.put(decode(kv.substring(0, eq)), decode(kv.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
