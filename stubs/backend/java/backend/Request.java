/*
 * Part of the backend stand-in (see Backend): one request as the handlers see it.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Request {

    public final String method;
    public final String path;
    /** Decoded query parameters, first value wins, names case-insensitive. */
    public final Map<String, String> query;
    public final String body;
    private final Map<String, String> headers;

    Request(String method, String path, String rawQuery, String body, Map<String, String> headers) {
        this.method = method;
        this.path = path;
        this.query = parseQuery(rawQuery);
        this.body = body;
        this.headers = headers;
    }

    static Request of(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) {
                headers.put(e.getKey(), e.getValue().get(0));
            }
        }
        return new Request(exchange.getRequestMethod(), uri.getRawPath(), uri.getRawQuery(), body, headers);
    }

    /**
     * A GET of the given URL (its path and query; the host is not looked at).
     */
    static Request get(String url) {
        URI uri = URI.create(url);
        return new Request("GET", uri.getRawPath() == null ? "/" : uri.getRawPath(), uri.getRawQuery(), "",
                new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
    }

    public String query(String name) {
        return query.get(name);
    }

    public String query(String name, String fallback) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    public String header(String name) {
        return headers.get(name);
    }

    /** The body parsed as JSON (JsonNull when empty). */
    public JsonElement json() {
        return new JsonParser().parse(body);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.putIfAbsent(name, value);
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
