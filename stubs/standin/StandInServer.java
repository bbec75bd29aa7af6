/*
 * Stand-in for the servers the app talks to, which can't be reached here:
 *  - the app's own settings page (R.string.server_url, GET /settings): an HTML page whose text holds
 *    "#JSON#{Blog}#JSON#", from settings-<variant>.json;
 *  - the SoundCloud API (api.soundcloud.com): track search GET /tracks.json and stream lookup
 *    GET /i1/tracks/{id}/streams, with client ids checked (an unknown one gets 401);
 *  - the QQ Music search (open.music.qq.com): GET /fcgi-bin/fcg_weixin_music_search.fcg, JSONP;
 *  - the media hosts the catalogue names: audio (/audio/{id}.mp3 and .m4a on media.standin.test)
 *    and covers (/artworks/{id}-large.jpg 100x100, /artworks/{id}-t500x500.jpg 500x500 and
 *    /promo/crosspromo.png on images.standin.test).
 * Everything is served from the made-up catalogue.json shipped next to this file (class path
 * /standin/). Requests arrive either directly (http://localhost:PORT/settings) or through Java's
 * proxy settings as absolute-URI requests; routing looks only at the URI's path, never the host.
 * Every response has a fixed Content-Length (never chunked).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class StandInServer {

    private static final String MEDIA = "http://media.standin.test";
    private static final String IMAGES = "http://images.standin.test";
    private static final Set<String> CLIENT_IDS = Set.of("standinclient01");
    private static final Pattern STREAMS = Pattern.compile("/i1/tracks/([0-9]+)/streams/?");
    private static final Pattern AUDIO = Pattern.compile("/audio/([0-9]+)\\.(mp3|m4a)");
    /** Gson that writes '&', '=', '<', '>' as they are and keeps null values. */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** One catalogue entry, as in catalogue.json. */
    private static final class Track {
        long id;
        String title;
        String username;
        String genre;
        long duration;
        int download_count;
        int playback_count;
        boolean streamable;
        boolean artwork;
        String color;
    }

    private static final class Catalogue {
        List<Track> tracks;
    }

    private static final class Served {
        final String type;
        final byte[] bytes;

        Served(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Track> tracks;
    private final Map<String, Served> files = new HashMap<>();
    private final Map<String, String> settings = new HashMap<>();
    private volatile String variant;

    private StandInServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        tracks = new Gson().fromJson(resource("catalogue.json"), Catalogue.class).tracks;
        setSettings(System.getProperty("standin.settings", "player"));
        for (Track t : tracks) {
            byte[] audio = audioBytes(t.id);
            files.put("/audio/" + t.id + ".mp3", new Served("audio/mpeg", audio));
            // The .m4a path serves the very same bytes as the .mp3, only labelled audio/mp4. A
            // real MP4/AAC file begins with an ftyp box, not an ID3 tag, so code that parses the
            // container finds no MP4 structure here.
            files.put("/audio/" + t.id + ".m4a", new Served("audio/mp4", audio));
            if (t.artwork) {
                Color c = Color.decode(t.color);
                // The cover is one flat fill of the catalogue colour, not a picture. The 100x100
                // and 500x500 sizes differ only in dimensions.
                files.put("/artworks/" + t.id + "-large.jpg", new Served("image/jpeg", image(c, 100, 100, "jpg")));
                files.put("/artworks/" + t.id + "-t500x500.jpg", new Served("image/jpeg", image(c, 500, 500, "jpg")));
            }
        }
        files.put("/promo/crosspromo.png", new Served("image/png", image(new Color(0x2e86c1), 600, 400, "png")));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        executor = Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "standin-http");
            th.setDaemon(true);
            return th;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Binds 127.0.0.1:port (0 picks a free port, see {@link #port()}) and starts serving. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The port actually bound. */
    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Chooses the settings served by /settings: settings-&lt;variant&gt;.json on the class path under
     * /standin/ ("player", "downloader", "qqmusic" or "crosspromo" here).
     */
    public void setSettings(String variant) {
        if (!settings.containsKey(variant)) {
            try {
                // compact to one line, written without HTML escapes
                settings.put(variant, GSON.toJson(new JsonParser().parse(resource("settings-" + variant + ".json"))));
            } catch (IOException e) {
                throw new IllegalArgumentException("unknown settings variant " + variant, e);
            }
        }
        this.variant = variant;
    }

    /**
     * The exact bytes served for a path such as "/audio/301001.mp3" (a full URL is accepted too:
     * host and query are ignored), or null when nothing is served there.
     */
    public byte[] file(String path) {
        Served f = files.get(pathOf(path));
        return f == null ? null : f.bytes.clone();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StandInServer s = start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + s.port() + "/settings (settings " + s.variant + ")");
        Thread.currentThread().join();
    }

    // ---- request handling

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (Boolean.getBoolean("standin.log")) {
                System.err.println("standin: " + method + " " + ex.getRequestURI());
            }
            if (!method.equals("GET") && !method.equals("HEAD")) {
                send(ex, 405, "text/plain", "method not allowed");
                return;
            }
            Matcher m;
            if (path.equals("/settings")) {
                send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><title>Settings</title></head>"
                        + "<body><p>#JSON#" + settings.get(variant) + "#JSON#</p></body></html>\n");
            } else if (path.equals("/tracks.json")) {
                if (!CLIENT_IDS.contains(q.get("client_id"))) {
                    unauthorized(ex);
                    return;
                }
                int limit = intParam(q.get("limit"), 50);
                boolean onlyStreamable = "true".equals(q.get("streamable"));
                JsonArray out = new JsonArray();
                for (Track t : search(q.get("q"), true)) {
                    if (out.size() >= limit) break;
                    if (onlyStreamable && !t.streamable) continue;
                    out.add(trackJson(t));
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out));
            } else if ((m = STREAMS.matcher(path)).matches()) {
                if (!CLIENT_IDS.contains(q.get("client_id"))) {
                    unauthorized(ex);
                    return;
                }
                Track t = byId(m.group(1));
                if (t == null || !t.streamable) {
                    send(ex, 404, "application/json; charset=utf-8", "{\"errors\":[{\"error_message\":\"404 - Not Found\"}]}");
                    return;
                }
                String url = MEDIA + "/audio/" + t.id + ".mp3?client=standin&sig=" + signature(t.id);
                JsonObject o = new JsonObject();
                o.addProperty("http_mp3_128_url", url);
                o.addProperty("preview_mp3_128_url", url);
                // written as the service wrote it: '&' as \u0026 and nothing else escaped
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).replace("&", "\\u0026"));
            } else if (path.equals("/fcgi-bin/fcg_weixin_music_search.fcg")) {
                qqSearch(ex, q);
            } else if ((m = AUDIO.matcher(path)).matches() && ex.getRequestURI().getRawQuery() != null
                    && !signature(Long.parseLong(m.group(1))).equals(q.get("sig"))) {
                // a signed URL whose query came through mangled (e.g. a literal \u0026 left in it)
                send(ex, 403, "text/plain", "bad signature");
            } else if (files.containsKey(path)) {
                Served f = files.get(path);
                send(ex, 200, f.type, f.bytes);
            } else {
                send(ex, 404, "text/plain", "404 - Not Found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "stand-in error: " + e);
        }
    }

    private void qqSearch(HttpExchange ex, Map<String, String> q) throws IOException {
        String keyword = q.getOrDefault("w", "");
        int perpage = Math.max(1, intParam(q.get("perpage"), 50));
        int curpage = Math.max(1, intParam(q.get("curpage"), 1));
        List<Track> found = search(keyword, false);
        JsonArray list = new JsonArray();
        for (int i = (curpage - 1) * perpage; i < found.size() && list.size() < perpage; i++) {
            Track t = found.get(i);
            JsonObject s = new JsonObject();
            s.addProperty("songname", t.title);
            s.addProperty("id", t.id);
            s.addProperty("singername", t.username);
            s.addProperty("m4a", MEDIA + "/audio/" + t.id + ".m4a");
            list.add(s);
        }
        JsonObject r = new JsonObject();
        r.addProperty("curnum", list.size());
        r.addProperty("curpage", curpage);
        r.addProperty("keyword", keyword);
        r.add("list", list);
        r.addProperty("perpage", perpage);
        r.addProperty("retcode", 0);
        r.addProperty("totalnum", found.size());
        String callback = q.getOrDefault("jsonCallback", "MusicJsonCallback");
        send(ex, 200, "application/x-javascript; charset=utf-8", callback + "( " + GSON.toJson(r) + " )");
    }

    /** Tracks whose title, username (or, for SoundCloud, genre) hold every word of q. */
    private List<Track> search(String q, boolean withGenre) {
        List<String> words = new ArrayList<>();
        for (String w : (q == null ? "" : q).toLowerCase(Locale.ROOT).split("[\\s+\\-]+")) {
            if (!w.isEmpty()) words.add(w);
        }
        List<Track> out = new ArrayList<>();
        for (Track t : tracks) {
            String hay = (t.title + "\n" + t.username + (withGenre ? "\n" + t.genre : "")).toLowerCase(Locale.ROOT);
            if (words.stream().allMatch(hay::contains)) out.add(t);
        }
        return out;
    }

    private JsonObject trackJson(Track t) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "track");
        o.addProperty("id", t.id);
        o.addProperty("title", t.title);
        o.addProperty("duration", t.duration);
        o.addProperty("genre", t.genre);
        o.addProperty("original_content_size", files.get("/audio/" + t.id + ".mp3").bytes.length);
        if (t.artwork) {
            o.addProperty("artwork_url", IMAGES + "/artworks/" + t.id + "-large.jpg");
        } else {
            o.add("artwork_url", JsonNull.INSTANCE);
        }
        o.addProperty("download_count", t.download_count);
        o.addProperty("playback_count", t.playback_count);
        o.addProperty("permalink_url", "http://soundcloud.com/" + t.username + "/"
                + t.title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-"));
        o.addProperty("streamable", t.streamable);
        JsonObject user = new JsonObject();
        user.addProperty("username", t.username);
        o.add("user", user);
        return o;
    }

    private Track byId(String id) {
        for (Track t : tracks) {
            if (String.valueOf(t.id).equals(id)) return t;
        }
        return null;
    }

    private void unauthorized(HttpExchange ex) throws IOException {
        send(ex, 401, "application/json; charset=utf-8", "{\"errors\":[{\"error_message\":\"401 - Unauthorized\"}]}");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            // a positive length gives a fixed Content-Length; -1 gives "Content-Length: 0"
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    // ---- helpers

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                out.putIfAbsent(k, v); // a stray '%': keep the raw text
            }
        }
        return out;
    }

    private static int intParam(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String pathOf(String pathOrUrl) {
        String p = pathOrUrl.replaceFirst("^[a-zA-Z]+://[^/]*", "");
        int q = p.indexOf('?');
        return q < 0 ? p : p.substring(0, q);
    }

    private static String signature(long id) {
        return Long.toHexString((id * 2654435761L) ^ 0x5eedL);
    }

    /** 20-60 KB of deterministic bytes per track, starting with an empty ID3v2 header. */
    private static byte[] audioBytes(long id) {
        Random r = new Random(id);
        // Everything after the 10-byte tag is random, so it holds no MPEG frames; an MP3 decoder
        // finds no playable audio, unlike a real stream. The length (20,000 to 59,999 bytes) has
        // no tie to the catalogue's duration.
        byte[] b = new byte[20_000 + r.nextInt(40_000)];
        r.nextBytes(b);
        // An ID3v2.3 header whose four size bytes are zero declares an empty tag. A reader that
        // skips the tag therefore moves straight into the random bytes at offset 10.
        byte[] id3 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};
        System.arraycopy(id3, 0, b, 0, id3.length);
        return b;
    }

    private static byte[] image(Color c, int w, int h, String format) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name)) {
            if (in == null) throw new IOException("missing class path resource /standin/" + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
