// Stand-in for the maker's servers: one parsed HTTP request (path, query, form/JSON body) of the replacement server.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Method, normalised path, query and body of one request; body params come from JSON or form bodies alike. */
final class Req {
    final String method;
    final String path;
    final String contentType;
    final byte[] raw;
    final Map<String, String> query = new HashMap<>();
    JsonObject body = new JsonObject();
    /** Id of the user the access_token belongs to, once checked. */
    String uid;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase();
        // The app sends "/moocapi//address/..." and the like: repeated slashes are one.
        String p = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
        parseForm(ex.getRequestURI().getRawQuery(), query);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        contentType = ct == null ? "" : ct;
        raw = readAll(ex.getRequestBody());
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty() || multipart()) return;
        if (contentType.toLowerCase().contains("json") || text.startsWith("{")) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) body = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // A broken JSON body is treated as empty, so the handler refuses the missing fields.
            }
        } else {
            Map<String, String> form = new HashMap<>();
            parseForm(text, form);
            for (Map.Entry<String, String> e : form.entrySet()) body.addProperty(e.getKey(), e.getValue());
        }
    }

    boolean multipart() {
        return contentType.toLowerCase().startsWith("multipart/");
    }

    /** The bytes of the first file part of a multipart body (else of its first part), or null. */
    byte[] multipartFile() {
        int i = contentType.indexOf("boundary=");
        if (i < 0) return null;
        String d = "--" + contentType.substring(i + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char, so indexes into the text are indexes into the bytes.
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        byte[] first = null;
        for (int at = all.indexOf(d), next; at >= 0 && (next = all.indexOf(d, at + d.length())) >= 0; at = next) {
            String part = all.substring(at + d.length(), next);
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, h).toLowerCase().contains("filename=")) return bytes;
            if (first == null) first = bytes;
        }
        return first;
    }

    /** A body or else query parameter as text, or null when absent (the query's userName is the account). */
    String p(String name) {
        JsonElement e = body.get(name);
        if (e == null || e.isJsonNull()) return query.get(name);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** True when the parameter is absent or blank. */
    boolean blank(String name) {
        String v = p(name);
        return v == null || v.trim().isEmpty() || "null".equals(v);
    }

    /** Matches "METHOD /a/* /b" patterns; returns the '*' segments, or null when it does not match. */
    String[] match(String m, String pattern) {
        if (!method.equals(m)) return null;
        String[] want = pattern.split("/"), got = path.split("/", -1);
        if (want.length != got.length) return null;
        List<String> caught = new ArrayList<>();
        for (int i = 0; i < want.length; i++) {
            if ("*".equals(want[i])) caught.add(got[i]);
            else if (!want[i].equals(got[i])) return null;
        }
        return caught.toArray(new String[0]);
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
