// Stand-in for the maker's servers (mooc API, OAuth2 server, course and lesson-prep server, H5 pages):
// one loopback HTTP server holding its state in memory, loaded from stubs/server/seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The replacement server. Every base URL of the app (server, OAuth2, course, web) points at it; paths start with
 * /moocapi, /mooc, /auth-server, /course or /prepare, and any other GET is a web page, a file or an image.
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Token lifetime in seconds: the app revokes and re-requests any token below 31535995. */
    static final long EXPIRES_IN = 31536000L;

    final Object lock = new Object();
    private final int wantedPort;
    private HttpServer server;
    private ExecutorService pool;
    String base;
    /** Live state: the seed's collections, changed by the requests. */
    JsonObject db;
    /** access_token to user id; revoked tokens are removed. */
    final Map<String, String> tokens = new HashMap<>();
    /** Uploaded files by path (e.g. /files/upload/x.png). */
    final Map<String, byte[]> files = new HashMap<>();
    final Accounts accounts = new Accounts(this);
    final Content content = new Content(this);

    /** A reply: HTTP status, content type and bytes. */
    static final class Out {
        final int status;
        final String type;
        final byte[] bytes;

        Out(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    public StubServer(int port) {
        this.wantedPort = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Seed URLs are written "{BASE}/files/..." so they point at this server's port.
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        db = JsonParser.parseString(seed.replace("{BASE}", base)).getAsJsonObject();
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public String baseUrl() {
        return base;
    }

    /** The last verification code issued to a phone or email, or null. */
    public String lastCode(String phoneOrEmail) {
        synchronized (lock) {
            return accounts.lastCode(phoneOrEmail);
        }
    }

    /** A stored field of the user with this account, as text ("" when absent); for tests. */
    public String userField(String account, String field) {
        synchronized (lock) {
            return str(accounts.byLogin(account), field);
        }
    }

    /** The live stored collection of that name (e.g. "userLogs", "versions"), for tests: read what the app sent, or set a record. */
    public JsonArray collection(String name) {
        synchronized (lock) {
            return list(name);
        }
    }

    /** The live stored record of a collection whose key member is value (e.g. "users", "id", "t3"), or null; for tests. */
    public JsonObject record(String collection, String key, String value) {
        synchronized (lock) {
            return find(collection, key, value);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("stub server at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Out out;
        try {
            Req r = new Req(ex);
            synchronized (lock) {
                out = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = json(500, obj("code", 500, "message", "服务器错误：" + e));
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, out.bytes.length == 0 ? -1 : out.bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.bytes);
        }
    }

    private Out route(Req r) {
        String p = r.path;
        if (p.startsWith("/auth-server/")) return oauth(r);
        boolean api = p.startsWith("/moocapi/") || p.startsWith("/mooc/") || p.startsWith("/course/") || p.startsWith("/prepare/");
        if (!api) {
            if (!"GET".equals(r.method)) return json(404, obj("code", 404, "message", "接口不存在"));
            return file(p);
        }
        // A call carrying access_token must carry a live one; the others must carry one unless public.
        String tok = r.p("access_token");
        if (tok != null) {
            r.uid = tokens.get(tok);
            if (r.uid == null) return unauthorized();
        }
        Out o = accounts.open(r);
        if (o != null) return o;
        if (r.uid == null) return unauthorized();
        o = accounts.route(r);
        if (o == null) o = content.route(r);
        return o != null ? o : json(404, obj("code", 404, "message", "接口不存在：" + r.method + " " + p));
    }

    // region OAuth2

    private Out oauth(Req r) {
        if (r.match("POST", "/auth-server/oauth/token") != null) {
            JsonObject client = find("clients", "clientId", r.p("client_id"));
            if (client == null || !str(client, "clientSecret").equals(r.p("client_secret"))) {
                return oauthError(401, "invalid_client", "客户端认证失败");
            }
            if (!"password".equals(r.p("grant_type"))) return oauthError(400, "unsupported_grant_type", "不支持的授权类型");
            JsonObject u = accounts.byLogin(r.p("username"));
            if (u == null || !str(u, "password").equals(r.p("password"))) {
                return oauthError(400, "invalid_grant", "用户名或密码错误");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, str(u, "id"));
            return json(200, obj("access_token", token, "refresh_token", UUID.randomUUID().toString(),
                    "expires_in", EXPIRES_IN, "token_type", "bearer", "scope", "read write"));
        }
        String[] m = r.match("DELETE", "/auth-server/oauth/revoke/*");
        if (m != null) return json(200, obj("success", tokens.remove(m[0]) != null));
        return json(404, obj("code", 404, "message", "接口不存在"));
    }

    private Out oauthError(int status, String error, String text) {
        return json(status, obj("error", error, "error_description", text, "message", text));
    }

    private Out unauthorized() {
        return json(401, obj("error", "invalid_token", "error_description", "access_token无效或已注销",
                "message", "access_token无效或已注销", "code", 401));
    }

    // endregion

    // region files, images, web pages

    /** Keeps uploaded bytes and returns the URL they are served under. */
    String store(String dir, String ext, byte[] bytes) {
        String path = "/files/" + dir + "/" + UUID.randomUUID().toString().replace("-", "") + "." + ext;
        files.put(path, bytes);
        return base + path;
    }

    /** Decodes base64 text, with or without a "data:...;base64," prefix; null when it is not base64. */
    static byte[] base64(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        int comma = s.indexOf("base64,");
        if (comma >= 0) s = s.substring(comma + 7);
        try {
            return Base64.getMimeDecoder().decode(s.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Out file(String p) {
        byte[] b = files.get(p);
        String ext = p.contains(".") ? p.substring(p.lastIndexOf('.') + 1).toLowerCase() : "";
        if (b != null) return new Out(200, mime(ext), b);
        switch (ext) {
            case "png": case "jpg": case "jpeg": case "gif": case "image":
                return new Out(200, "image/png", png(p));
            case "apk":
                return new Out(200, "application/vnd.android.package-archive", apk());
            case "mp4": case "avi": case "rmvb": case "pdf": case "doc": case "docx": case "ppt": case "pptx":
            case "xls": case "xlsx": case "txt": case "zip":
                return new Out(200, mime(ext), ("stub " + ext + " file " + p + "\n").getBytes(StandardCharsets.UTF_8));
            default:
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>教师端</title></head>"
                        + "<body><h3>教师端网页</h3><p>" + p + "</p></body></html>";
                return new Out(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String mime(String ext) {
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp4": return "video/mp4";
            case "pdf": return "application/pdf";
            default: return "application/octet-stream";
        }
    }

    /** A small PNG whose colour follows the path, so different pictures look different. */
    private static byte[] png(String p) {
        BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((p.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 90; y++) img.setRGB(x, y, (x / 15 + y / 15) % 2 == 0 ? c.getRGB() : c.darker().getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    /** A zip laid out like an APK (manifest entry only): enough for a download to finish. */
    private static byte[] apk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write("<manifest package=\"com.mibetia.qdt\"/>".getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    // endregion

    // region JSON helpers

    static Out json(int status, JsonElement e) {
        return new Out(status, "application/json;charset=UTF-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    /** {code, message, result} with HTTP 200. */
    static Out reply(int code, String message, Object result) {
        JsonObject o = obj("code", code, "message", message);
        if (result != null) o.add("result", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        return json(200, o);
    }

    /** Success on /moocapi and /mooc: code 0. */
    static Out ok(Object result) {
        return reply(0, "成功", result);
    }

    /** Success on /course and /prepare: code 200. */
    static Out ok200(Object result) {
        return reply(200, "成功", result);
    }

    static Out fail(int code, String message) {
        return reply(code, message, null);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** A member as text ("" when absent or null). */
    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    /** Parses a number, or returns def. */
    static long toLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    JsonArray list(String name) {
        JsonArray a = db.getAsJsonArray(name);
        if (a == null) {
            a = new JsonArray();
            db.add(name, a);
        }
        return a;
    }

    /** The element of a seed collection with the given id member, or null. */
    JsonObject find(String collection, String idKey, String id) {
        for (JsonElement e : list(collection)) {
            if (str(e.getAsJsonObject(), idKey).equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A list given as JSON array text or comma-separated text; null gives an empty list. */
    static JsonArray strings(String s) {
        JsonArray out = new JsonArray();
        if (s == null) return out;
        s = s.trim();
        if (s.startsWith("[")) {
            try {
                for (JsonElement x : JsonParser.parseString(s).getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
            } catch (RuntimeException ex) {
                // Not an array of strings: nothing is taken.
            }
            return out;
        }
        for (String part : s.split(",")) if (!part.trim().isEmpty()) out.add(part.trim());
        return out;
    }

    static String newId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    // endregion
}
