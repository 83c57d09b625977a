/*
 * Stand-in for the TV API server the app calls (the real one can't be had here). A small working
 * server on 127.0.0.1 that computes every answer from the data files in stubs/data (or the folder
 * named by system property "tvapi.data"), re-reading them on each request:
 *
 *   GET  http://v2.tvapi.example/iptv/providers/all  -> JSON array from providers.json; each
 *        provider's m3u_link points at /playlists/<file> on this server
 *   POST http://v2.tvapi.example/iptv/channels/map    -> JSON object: for each requested (lower-cased)
 *        name found in catalog.json, {image, name, inext_id, categories}; bad JSON body -> 400
 *   GET  http://tvapi.example/stb/1/iptv/getEPG4.php  -> gzip of an SQLite database with table
 *        epg(c, t, s, e), built per request from epg.json around the current time; 304 when
 *        If-Modified-Since is not older than epg.json
 *   GET  http://127.0.0.1:<port>/playlists/<file>     -> playlists/<file> as is
 *
 * The app's hosts reach it through the JVM proxy settings (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>, see useAsProxy()), so it gets absolute-form request targets and
 * dispatches on the path only. Anything else -> 404.
 */
package tvapi;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class TvApiServer {
    /** providers.json entry: the playlist file name stands where the app gets a link. */
    static class ProviderData { String name; int inext_id; String playlist; }
    static class Provider { String m3u_link; String name; int inext_id; }
    static class Category { String name; int id; }
    static class Channel { String image; String name; int inext_id; List<Category> categories; }
    static class Programme { String title; int minutes; }

    private static final Moshi MOSHI = new Moshi.Builder().build();
    private static final JsonAdapter<List<ProviderData>> PROVIDER_DATA =
            MOSHI.adapter(Types.newParameterizedType(List.class, ProviderData.class));
    private static final JsonAdapter<List<Provider>> PROVIDERS =
            MOSHI.adapter(Types.newParameterizedType(List.class, Provider.class));
    private static final JsonAdapter<Map<String, Channel>> CATALOG =
            MOSHI.adapter(Types.newParameterizedType(Map.class, String.class, Channel.class));
    private static final JsonAdapter<List<String>> NAMES =
            MOSHI.adapter(Types.newParameterizedType(List.class, String.class));
    private static final JsonAdapter<Map<String, List<Programme>>> SCHEDULE = MOSHI.adapter(
            Types.newParameterizedType(Map.class, String.class,
                    Types.newParameterizedType(List.class, Programme.class)));
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path data;

    private TvApiServer(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static TvApiServer start() throws IOException {
        return new TvApiServer(Paths.get(System.getProperty("tvapi.data", "stubs/data")).toAbsolutePath());
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        TvApiServer s = start();
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.equals("/iptv/providers/all")) {
                providers(ex);
            } else if (method.equals("POST") && path.equals("/iptv/channels/map")) {
                channelsMap(ex);
            } else if (method.equals("GET") && path.equals("/stb/1/iptv/getEPG4.php")) {
                epg(ex);
            } else if (method.equals("GET") && path.matches("/playlists/[\\w.-]+")
                    && Files.isRegularFile(data.resolve(path.substring(1)))) {
                send(ex, 200, "audio/x-mpegurl", Files.readAllBytes(data.resolve(path.substring(1))));
            } else {
                send(ex, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", (e + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    private void providers(HttpExchange ex) throws IOException {
        List<Provider> out = new ArrayList<>();
        for (ProviderData d : PROVIDER_DATA.fromJson(read("providers.json"))) {
            Provider p = new Provider();
            p.name = d.name;
            p.inext_id = d.inext_id;
            p.m3u_link = baseUrl() + "/playlists/" + d.playlist;
            out.add(p);
        }
        sendJson(ex, PROVIDERS.toJson(out));
    }

    private void channelsMap(HttpExchange ex) throws IOException {
        List<String> names;
        try {
            names = NAMES.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            names = null;
        }
        if (names == null) {
            send(ex, 400, "text/plain", "body must be a JSON array of names\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Channel> catalog = new LinkedHashMap<>();
        CATALOG.fromJson(read("catalog.json")).forEach((k, v) -> catalog.put(k.toLowerCase(Locale.ROOT), v));
        Map<String, Channel> out = new LinkedHashMap<>();
        for (String name : names) {
            String key = name == null ? null : name.toLowerCase(Locale.ROOT);
            if (key != null && catalog.containsKey(key)) out.put(key, catalog.get(key));
        }
        sendJson(ex, CATALOG.toJson(out));
    }

    private void epg(HttpExchange ex) throws IOException, SQLException {
        Path file = data.resolve("epg.json");
        long modified = Files.getLastModifiedTime(file).toMillis() / 1000;
        String lastModified = HTTP_DATE.format(Instant.ofEpochSecond(modified));
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null) {
            try {
                long sinceSec = ZonedDateTime.parse(since.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
                if (sinceSec >= modified) {
                    ex.getResponseHeaders().set("Last-Modified", lastModified);
                    ex.sendResponseHeaders(304, -1);
                    return;
                }
            } catch (RuntimeException ignored) {
                // unparseable date: answer in full
            }
        }
        Map<String, List<Programme>> schedule = SCHEDULE.fromJson(read("epg.json"));
        // Each channel's list repeats from 3 hours before the current hour until a day after now,
        // so one programme is airing now with others past and upcoming.
        long now = System.currentTimeMillis() / 1000;
        long from = now - now % 3600 - 3 * 3600, until = now + 24 * 3600;
        Path db = Files.createTempFile("tvapi-epg", ".db");
        try {
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db)) {
                try (Statement st = c.createStatement()) {
                    st.execute("CREATE TABLE epg (c INTEGER, t TEXT, s INTEGER, e INTEGER)");
                }
                c.setAutoCommit(false);
                try (PreparedStatement ins = c.prepareStatement("INSERT INTO epg (c, t, s, e) VALUES (?, ?, ?, ?)")) {
                    for (Map.Entry<String, List<Programme>> ch : schedule.entrySet()) {
                        int id = Integer.parseInt(ch.getKey());
                        for (long s = from; s < until && !ch.getValue().isEmpty(); ) {
                            for (Programme p : ch.getValue()) {
                                long e = s + p.minutes * 60L;
                                ins.setInt(1, id);
                                ins.setString(2, p.title);
                                ins.setLong(3, s);
                                ins.setLong(4, e);
                                ins.addBatch();
                                s = e;
                            }
                        }
                    }
                    ins.executeBatch();
                }
                c.commit();
            }
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
                Files.copy(db, out);
            }
            ex.getResponseHeaders().set("Last-Modified", lastModified);
            send(ex, 200, "application/x-gzip", gz.toByteArray());
        } finally {
            Files.deleteIfExists(db);
            Files.deleteIfExists(Paths.get(db + "-journal"));
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
