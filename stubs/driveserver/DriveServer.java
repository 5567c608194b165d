/*
 * Stand-in for the Google Drive v3 service (not to be had here): the two calls the app's Drive
 * restore makes through the served Drive client, on loopback, with a folder on this machine as the
 * user's appDataFolder. files.list understands `name contains '...'` clauses joined by `and` and
 * orderBy createdTime; files.get with alt=media sends a file's bytes. Requests need an OAuth token
 * that the GoogleAuthUtil stand-in issued.
 */
package driveserver;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DriveServer {
    private static final Pattern CONTAINS = Pattern.compile("name contains '([^']*)'");
    private final File folder;
    private HttpServer http;

    public DriveServer(File folder) {
        this.folder = folder;
    }

    /** Starts on a free loopback port; returns the root URL the Drive client takes (drive.url). */
    public synchronized String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/drive/v3/files", this::handle);
        // the client fetches a file's content (alt=media) under /download
        http.createContext("/download/drive/v3/files", this::handle);
        http.start();
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !GoogleAuthUtil.isIssued(auth.substring(7))) {
            send(ex, 401, "application/json", new byte[0]);
            return;
        }
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath().replaceFirst("^/download/", "/");
        if (path.equals("/drive/v3/files")) {
            // Every match comes in one page with no nextPageToken, while the real service pages
            // its results.
            send(ex, 200, "application/json", list(query).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(folder, path.substring("/drive/v3/files/".length()));
        if (!"media".equals(query.get("alt")) || !file.isFile() || !file.getParentFile().equals(folder)) {
            // Errors here have an empty body, where the real service sends a JSON error object.
            send(ex, 404, "application/json", new byte[0]);
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private JsonObject list(Map<String, String> query) throws IOException {
        List<File> found = new ArrayList<>();
        // Any spaces value but appDataFolder lists nothing here.
        File[] files = "appDataFolder".equals(query.get("spaces")) ? folder.listFiles(File::isFile) : null;
        for (File f : files == null ? new File[0] : files) {
            boolean match = true;
            Matcher m = CONTAINS.matcher(query.getOrDefault("q", ""));
            while (m.find()) match &= f.getName().contains(m.group(1));
            if (match) found.add(f);
        }
        if ("createdTime".equals(query.get("orderBy"))) {
            Map<File, Long> created = new HashMap<>();
            for (File f : found) {
                created.put(f, Files.readAttributes(f.toPath(), BasicFileAttributes.class).creationTime().toMillis());
            }
            // Oldest first, ties by name; the real service also takes other keys and desc.
            found.sort(Comparator.comparing((File f) -> created.get(f)).thenComparing(File::getName));
        }
        JsonArray list = new JsonArray();
        for (File f : found) {
            JsonObject o = new JsonObject();
            o.addProperty("kind", "drive#file");
            // The file name doubles as the id; real Drive ids do not depend on the name.
            o.addProperty("id", f.getName());
            o.addProperty("name", f.getName());
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("kind", "drive#fileList");
        reply.add("files", list);
        return reply;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
