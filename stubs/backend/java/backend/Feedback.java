/*
 * Part of the backend stand-in (see Backend): the feedback service that the feedback SDK
 * (de.rennotia.android.sdk, base host set with SdkConfig.setBaseHost to url() + PATH) calls: app
 * login and re-registration, the stores with their rating forms (data file feedback/feedback.json),
 * ratings posted as multipart and listed, the message thread of a rating and the unread status.
 * Every call but the login must carry the AccessToken the login handed out.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Feedback {

    public static final String PATH = "/honestly";
    static final String DATA = "feedback/feedback.json";
    static final String APPS = "feedback.apps";
    static final String RATINGS = "feedback.ratings";
    static final String MESSAGES = "feedback.messages";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The service's endpoints, one per store of the data file. */
    public static void register(Backend b) {
        b.handle(PATH + "/apps", r -> apps(b, r));
        b.handle(PATH + "/apps/status", r -> status(b, r));
        b.handle(PATH + "/ratings", r -> ratings(b, r));
        b.handle(PATH + "/messages", r -> messages(b, r));
        try {
            for (JsonElement store : data(b).getAsJsonArray("Stores")) {
                String id = store.getAsJsonObject().get("Id").getAsString();
                b.handle(PATH + "/stores/" + id, r -> store(b, r, id));
            }
        } catch (Exception e) {
            throw new IllegalStateException("feedback data " + DATA, e);
        }
    }

    static JsonObject data(Backend b) throws Exception {
        return b.data.json(DATA, b.url()).getAsJsonObject();
    }

    static JsonObject storeData(Backend b, String id) throws Exception {
        for (JsonElement store : data(b).getAsJsonArray("Stores")) {
            if (store.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return store.getAsJsonObject();
            }
        }
        return null;
    }

    /** The registered app of the request's AccessToken, or null. */
    static JsonObject app(Backend b, String token) {
        for (JsonObject app : b.store.list(APPS)) {
            if (app.get("AccessToken").getAsString().equals(token)) {
                return app;
            }
        }
        return null;
    }

    /** POST registers an app and hands out its AccessToken; PUT updates the app of the token in raw. */
    static Reply apps(Backend b, Request r) throws Exception {
        JsonObject raw = new JsonParser().parse(form(r.body).get("raw")).getAsJsonObject();
        if (r.method.equals("POST")) {
            raw.addProperty("ApiKey", r.query("ApiKey", ""));
            raw.addProperty("AccessToken", UUID.randomUUID().toString());
            b.store.add(APPS, raw);
            JsonObject answer = new JsonObject();
            answer.add("AccessToken", raw.get("AccessToken"));
            return Reply.json(answer);
        }
        synchronized (b.store) {
            JsonObject app = app(b, raw.get("AccessToken").getAsString());
            if (app == null) {
                return Reply.error(401, "unknown AccessToken");
            }
            for (Map.Entry<String, JsonElement> e : raw.entrySet()) {
                app.add(e.getKey(), e.getValue());
            }
            return Reply.json(app);
        }
    }

    static Reply status(Backend b, Request r) {
        if (app(b, r.query("AccessToken")) == null) {
            return Reply.error(401, "unknown AccessToken");
        }
        int unread = 0;
        for (JsonObject rating : b.store.list(RATINGS)) {
            if (rating.get("AccessToken").getAsString().equals(r.query("AccessToken"))) {
                unread += rating.get("NumberUnreadMessages").getAsInt();
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("NumberUnreadMessages", unread);
        return Reply.json(answer);
    }

    /** The sub-stores of the store (ParentId), else the store itself, as an array. */
    static Reply store(Backend b, Request r, String id) throws Exception {
        if (app(b, r.query("AccessToken")) == null) {
            return Reply.error(401, "unknown AccessToken");
        }
        JsonArray stores = new JsonArray();
        for (JsonElement store : data(b).getAsJsonArray("Stores")) {
            JsonElement parent = store.getAsJsonObject().get("ParentId");
            if (parent != null && parent.getAsString().equals(id)) {
                stores.add(store);
            }
        }
        if (stores.size() == 0) {
            stores.add(storeData(b, id));
        }
        return Reply.json(stores);
    }

    /**
     * POST keeps a rating (multipart: part raw with its JSON, optional part image) after checking
     * the store's required overall rating and comment; the store's StaffReply, if it has one,
     * answers it at once. GET lists the ratings of the token, newest first.
     */
    static Reply ratings(Backend b, Request r) throws Exception {
        String token = r.query("AccessToken");
        if (app(b, token) == null) {
            return Reply.error(401, "unknown AccessToken");
        }
        if (r.method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (JsonObject rating : b.store.list(RATINGS)) {
                if (rating.get("AccessToken").getAsString().equals(token)) {
                    JsonObject shown = rating.deepCopy();
                    shown.remove("AccessToken");
                    list.add(shown);
                }
            }
            JsonArray newestFirst = new JsonArray();
            for (int i = list.size() - 1; i >= 0; i--) {
                newestFirst.add(list.get(i));
            }
            return Reply.json(newestFirst);
        }
        Map<String, String> parts;
        try {
            parts = multipart(r);
        } catch (IllegalArgumentException e) {
            return Reply.error(400, e.getMessage());
        }
        JsonObject rating = new JsonParser().parse(parts.get("raw")).getAsJsonObject();
        JsonObject store = storeData(b, rating.get("StoreId").getAsString());
        if (store == null) {
            return Reply.error(404, "unknown store");
        }
        if (store.get("ValueIsRequired").getAsInt() == 1 && !rating.has("Value")
                || store.get("TextIsRequired").getAsInt() == 1 && !rating.has("Text")) {
            return Reply.error(400, "required overall rating or comment missing");
        }
        JsonObject statuses = data(b).getAsJsonObject("Statuses");
        JsonObject reply = store.getAsJsonObject("StaffReply");
        String status = reply == null ? "10" : "30";
        String now = LocalDateTime.now().format(TIME);
        rating.addProperty("AccessToken", token);
        rating.addProperty("HasImage", parts.containsKey("image"));
        rating.addProperty("CreatedTimestamp", now);
        rating.addProperty("Status", Integer.parseInt(status));
        rating.addProperty("StatusMessage", statuses.get(status).getAsString());
        rating.addProperty("NumberUnreadMessages", reply == null ? 0 : 1);
        JsonObject storeRef = new JsonObject();
        storeRef.add("Name", store.get("Name"));
        storeRef.add("Id", store.get("Id"));
        rating.add("Store", storeRef);
        int id;
        synchronized (b.store) {
            id = b.store.list(RATINGS).size() + 1;
            rating.addProperty("Id", id);
            b.store.add(RATINGS, rating);
        }
        if (reply != null) {
            JsonObject message = new JsonObject();
            message.addProperty("RatingId", id);
            message.add("Text", reply.get("Text"));
            message.add("User", reply.get("User"));
            message.addProperty("TimestampCreated", now);
            b.store.add(MESSAGES, message);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("Id", id);
        answer.add("Message", data(b).get("ThankYou"));
        return Reply.json(201, answer);
    }

    /** GET lists the thread of one of the token's ratings and marks it read; POST adds the user's message (raw). */
    static Reply messages(Backend b, Request r) {
        String token = r.query("AccessToken");
        if (app(b, token) == null) {
            return Reply.error(401, "unknown AccessToken");
        }
        JsonObject message = r.method.equals("POST") ? new JsonParser().parse(form(r.body).get("raw")).getAsJsonObject() : null;
        String ratingId = message != null ? message.get("RatingId").getAsString() : r.query("RatingId");
        JsonObject rating = null;
        for (JsonObject candidate : b.store.list(RATINGS)) {
            if (candidate.get("Id").getAsString().equals(ratingId) && candidate.get("AccessToken").getAsString().equals(token)) {
                rating = candidate;
            }
        }
        if (rating == null) {
            return Reply.error(404, "unknown rating " + ratingId);
        }
        if (message != null) {
            if (message.get("Text").getAsString().trim().isEmpty()) {
                return Reply.error(400, "empty message");
            }
            message.addProperty("RatingId", rating.get("Id").getAsInt());
            message.addProperty("TimestampCreated", LocalDateTime.now().format(TIME));
            b.store.add(MESSAGES, message);
            return Reply.json(201, message);
        }
        JsonArray thread = new JsonArray();
        for (JsonObject m : b.store.list(MESSAGES)) {
            if (m.get("RatingId").getAsString().equals(ratingId)) {
                thread.add(m);
            }
        }
        synchronized (b.store) {
            rating.addProperty("NumberUnreadMessages", 0);
        }
        return Reply.json(thread);
    }

    /** Decoded fields of a form-encoded body. */
    static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The parts of a multipart/form-data body by name; it must end with the closing delimiter. */
    static Map<String, String> multipart(Request r) {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new IllegalArgumentException("not multipart/form-data");
        }
        String delimiter = "--" + type.substring(at + 9).trim();
        int end = r.body.lastIndexOf(delimiter + "--");
        if (!r.body.startsWith(delimiter) || end < 0) {
            throw new IllegalArgumentException("multipart body without its delimiters");
        }
        Map<String, String> parts = new HashMap<>();
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : r.body.substring(delimiter.length(), end).split(Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(split < 0 ? "" : part.substring(0, split));
            if (!m.find()) {
                throw new IllegalArgumentException("part without a name");
            }
            String content = part.substring(split + 4);
            parts.put(m.group(1), content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
        }
        return parts;
    }
}
