/*
 * Part of the backend stand-in (see Backend): one answer, status, content type and bytes.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class Reply {

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(JsonElement json) {
        return json(200, json.toString());
    }

    public static Reply json(int status, JsonElement json) {
        return json(status, json.toString());
    }

    public static Reply json(int status, String json) {
        return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply png(byte[] png) {
        return new Reply(200, "image/png", png);
    }

    public static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return json(status, o);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
