// Stand-in for the app's server (its real one can't be had here): a small HTTP server on this
// machine that serves the wallpapers listed in stubs/server/data/wallpapers.tsv and their images,
// counts views and downloads, and keeps one rating per device and wallpaper, all in memory.
// Run: java stubs/server/com/miteto/server/WallpaperServer.java [port]   (from the project root)
package com.miteto.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class WallpaperServer {

    static final File DATA = new File("stubs/server/data");

    static class Wallpaper {
        String id, cid, category, file, tags, featured, type;
        long views, downloads;
        final Map<String, Float> ratings = new LinkedHashMap<>();
    }

    private final Map<String, Wallpaper> wallpapers = new LinkedHashMap<>();
    private final String base;
    private final HttpServer server;

    public WallpaperServer(int port) throws IOException {
        base = "http://localhost:" + port + "/";
        // Columns: id, category id, category, image file, tags, featured, type, views, downloads.
        for (String line : Files.readAllLines(new File(DATA, "wallpapers.tsv").toPath())) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 9) continue;
            Wallpaper w = new Wallpaper();
            w.id = f[0]; w.cid = f[1]; w.category = f[2]; w.file = f[3]; w.tags = f[4]; w.featured = f[5]; w.type = f[6];
            w.views = Long.parseLong(f[7]);
            w.downloads = Long.parseLong(f[8]);
            wallpapers.put(w.id, w);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8766;
        new WallpaperServer(port);
        System.out.println("Wallpaper server on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/images/")) {
            File image = new File(DATA, new File(path).getName());
            if (image.isFile()) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(image.toPath()));
            } else {
                send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String json;
        synchronized (this) {
            json = reply(path, query);
        }
        send(exchange, json == null ? 404 : 200, "application/json",
                (json == null ? envelope(List.of("{\"success\":\"false\",\"msg\":\"not found\",\"rate\":0}")) : json)
                        .getBytes(StandardCharsets.UTF_8));
    }

    // The JSON for a request, or null for an unknown path or wallpaper.
    private String reply(String path, Map<String, String> query) throws IOException {
        if (path.equals("/search")) {
            String tag = query.getOrDefault("tag", "").trim().toLowerCase();
            List<String> items = new ArrayList<>();
            for (Wallpaper w : wallpapers.values()) {
                if (tag.isEmpty() || List.of(w.tags.toLowerCase().split(",")).contains(tag)) {
                    items.add(item(w));
                }
            }
            return envelope(items);
        }
        Wallpaper w = wallpapers.get(query.getOrDefault("id", ""));
        if (w == null) return null;
        String device = query.getOrDefault("device_id", "");
        switch (path) {
            case "/wallpaper":
                w.views++;
                return envelope(List.of(item(w)));
            case "/download":
                w.downloads++;
                return envelope(List.of(item(w)));
            case "/rating":
                Float own = w.ratings.get(device);
                return envelope(List.of(rating("true", own == null ? "Not rated yet" : "Rated", own == null ? 0 : own)));
            case "/rate":
                if (w.ratings.containsKey(device)) {
                    return envelope(List.of(rating("true", "You have already rated this wallpaper", average(w))));
                }
                w.ratings.put(device, Float.parseFloat(query.getOrDefault("rate", "0")));
                return envelope(List.of(rating("true", "Thanks for rating", average(w))));
            default:
                return null;
        }
    }

    private String item(Wallpaper w) throws IOException {
        File image = new File(DATA, w.file);
        BufferedImage read = ImageIO.read(image);
        String url = base + "images/" + w.file;
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("id", w.id);
        fields.put("cid", w.cid);
        fields.put("category_name", w.category);
        fields.put("image", url);
        fields.put("image_thumb", url);
        fields.put("image_thumb2", url);
        fields.put("total_views", w.views);
        fields.put("total_rate", w.ratings.size());
        fields.put("rate_avg", average(w));
        fields.put("total_download", w.downloads);
        fields.put("tags", w.tags);
        fields.put("type", w.type);
        fields.put("featured", w.featured);
        fields.put("resolution", read.getWidth() + "x" + read.getHeight());
        fields.put("size", (image.length() + 1023) / 1024 + " KB");
        return object(fields);
    }

    private static float average(Wallpaper w) {
        float sum = 0;
        for (float r : w.ratings.values()) sum += r;
        return w.ratings.isEmpty() ? 0 : sum / w.ratings.size();
    }

    private static String rating(String success, String msg, float rate) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("success", success);
        fields.put("msg", msg);
        fields.put("rate", rate);
        return object(fields);
    }

    private static String envelope(List<String> objects) {
        return "{\"HD_WALLPAPER\":[" + String.join(",", objects) + "]}";
    }

    // Every value is written as a JSON string, as the app reads all of them with getString.
    private static String object(Map<String, Object> fields) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(quote(e.getKey())).append(':').append(quote(String.valueOf(e.getValue())));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
