package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in cloud (test code): one HTTP request read whole (query, JSON body, form body or multipart
 * parts) and the replies the stand-in sends.
 */
class Http {
    final HttpExchange exchange;
    final String path;
    final Map<String, String> query;
    final byte[] body;
    /** The body as a JSON object, or null when it is not one. */
    final JsonObject json;
    /** Form fields (url-encoded body, or the non-file parts of a multipart body). */
    final Map<String, String> form = new LinkedHashMap<>();
    /** The file parts of a multipart body. */
    final List<Part> files = new ArrayList<>();

    static class Part {
        final String name;
        final String fileName;
        final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    Http(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.path = exchange.getRequestURI().getPath();
        this.query = decodeForm(exchange.getRequestURI().getRawQuery());
        this.body = readAll(exchange.getRequestBody());
        String type = header("Content-Type") == null ? "" : header("Content-Type");
        JsonObject parsed = null;
        String text = type.startsWith("application/octet-stream") ? "" : new String(body, StandardCharsets.UTF_8).trim();
        if (type.contains("json") && text.startsWith("{")) {
            try {
                parsed = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException notJson) {
                parsed = null;
            }
        }
        this.json = parsed;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(decodeForm(text));
        } else if (type.startsWith("multipart/") && text.startsWith("--")) {
            readMultipart();
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A parameter from the JSON body, the form body or the query, in that order; "" when absent. */
    String param(String name) {
        if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
            JsonElement value = json.get(name);
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
        if (form.containsKey(name)) {
            return form.get(name);
        }
        String value = query.get(name);
        return value == null ? "" : value;
    }

    int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A list parameter: a JSON array in the body, or one value. */
    List<String> listParam(String name) {
        List<String> result = new ArrayList<>();
        if (json != null && json.has(name) && json.get(name).isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray(name)) {
                result.add(e.getAsString());
            }
        } else if (!param(name).isEmpty()) {
            result.add(param(name));
        }
        return result;
    }

    void send(int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    void sendJson(JsonObject reply) throws IOException {
        send(200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    void sendHtml(String title, String text) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    void sendStatus(int status) throws IOException {
        send(status, "text/plain", new byte[0]);
    }

    static Map<String, String> decodeForm(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                result.put(key, value);
            }
        }
        return result;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits a multipart body at its boundary, taken from its first line. */
    private void readMultipart() {
        int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (lineEnd < 0) {
            return;
        }
        byte[] delimiter = ("\r\n" + new String(body, 0, lineEnd, StandardCharsets.ISO_8859_1))
                .getBytes(StandardCharsets.ISO_8859_1);
        int start = lineEnd + 2;
        while (start < body.length) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, delimiter, start);
            if (headersEnd < 0 || end < 0 || headersEnd > end) {
                return;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[end - headersEnd - 4];
            System.arraycopy(body, headersEnd + 4, data, 0, data.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName == null) {
                form.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                files.add(new Part(name, fileName, data));
            }
            start = end + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return;
            }
            start += 2;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
