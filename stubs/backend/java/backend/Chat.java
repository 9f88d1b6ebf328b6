/*
 * Part of the backend stand-in (see Backend): the chat service and the survey (ask the expert)
 * service. Both answer under the same absolute paths (/Contact/..., /Message/..., /Observer/...);
 * the app key in X-ZUMO-APPLICATION, which the app's Retrofit clients send, tells them apart: the
 * app's Chat.ChatServiceAppKey, or the SurveyServiceAppKey of one of its modules. Each service
 * keeps its own contacts, messages and observers in the store, and answers with the status codes
 * of the app's utility/chat/*HttpStatusCode.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

public class Chat {

    static final int OK = 200, CREATED = 201;
    static final int APP_INVALID = 900, USER_INVALID = 901, DEVICE_OR_RECEIVER_INVALID = 902,
            MESSAGE_INVALID = 903, HASH_INVALID = 904, OTHERS = 999;
    static final int NOT_AVAILABLE = 920, OTHER_DEVICE = 922, NOT_EXISTS = 930;
    /** The answers' times, e.g. 2024-05-01T10:00:00.000GMT+00:00. */
    static final DateTimeFormatter CREATED_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'GMT'xxx");

    public static void register(Backend b) {
        b.handle("/Contact/Create", r -> contact(b, r, "create"));
        b.handle("/Contact/Relocate", r -> contact(b, r, "relocate"));
        b.handle("/Contact/Refresh", r -> contact(b, r, "refresh"));
        b.handle("/Contact/Dismiss", r -> contact(b, r, "dismiss"));
        b.handle("/Contact/IsAvailable", r -> isAvailable(b, r));
        b.handle("/Message/Create", r -> createMessage(b, r, false));
        b.handle("/Message/CreateAnonymous", r -> createMessage(b, r, true));
        b.handle("/Message/OtherMessages", r -> messages(b, r, "receiverId"));
        b.handle("/Message/MyMessages", r -> messages(b, r, "senderId"));
        b.handle("/Message/Get", r -> getMessage(b, r));
        b.handle("/Message/Tag", r -> changeMessage(b, r, true));
        b.handle("/Message/Delete", r -> changeMessage(b, r, false));
        b.handle("/Observer/Create", r -> observer(b, r, true));
        b.handle("/Observer/Delete", r -> observer(b, r, false));
    }

    /**
     * "chat" or "survey": the service whose key the request carries for the app, or null for an
     * unknown app or key.
     */
    static String service(Backend b, Request r, String app) throws Exception {
        JsonObject config = b.data.configJson(app, b.url());
        String key = r.header("X-ZUMO-APPLICATION");
        if (config == null || key == null) {
            return null;
        }
        if (config.has("Chat") && key.equals(field(config.getAsJsonObject("Chat"), "ChatServiceAppKey"))) {
            return "chat";
        }
        for (Map.Entry<String, JsonElement> module : config.entrySet()) {
            if (module.getValue().isJsonObject() && key.equals(field(module.getValue().getAsJsonObject(), "SurveyServiceAppKey"))) {
                return "survey";
            }
        }
        return null;
    }

    /** The named value as text, the name matched without case ("" when missing or null). */
    static String field(JsonObject o, String name) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isJsonNull()) {
                return e.getValue().getAsString();
            }
        }
        return "";
    }

    static JsonObject find(Backend b, String collection, String name, String value) {
        for (JsonObject item : b.store.list(collection)) {
            if (item.get(name).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    static Reply status(int code) {
        return new Reply(code, "application/json; charset=utf-8", new byte[0]);
    }

    /**
     * Create: 201 for a new user, 200 for a known one on this device (or whose device logged out),
     * 922 while the user is logged in on another device. Relocate moves the user to this device
     * (201). Refresh (200) and Dismiss (200, logs out) need the user logged in on this device, else
     * 920; an unknown user gives 930.
     */
    static Reply contact(Backend b, Request r, String action) throws Exception {
        JsonObject body = r.json().getAsJsonObject();
        String service = service(b, r, field(body, "app"));
        String userId = field(body, "userId");
        String deviceId = field(body, "deviceId");
        if (service == null) {
            return status(APP_INVALID);
        } else if (userId.isEmpty()) {
            return status(USER_INVALID);
        } else if (deviceId.isEmpty()) {
            return status(DEVICE_OR_RECEIVER_INVALID);
        }
        String contacts = service + ".contacts";
        synchronized (b.store) {
            JsonObject contact = find(b, contacts, "userId", userId);
            if (contact == null && action.equals("create")) {
                contact = new JsonObject();
                contact.addProperty("userId", userId);
                contact.addProperty("deviceId", deviceId);
                contact.addProperty("deviceToken", field(body, "deviceToken"));
                contact.addProperty("active", true);
                b.store.add(contacts, contact);
                return status(CREATED);
            } else if (contact == null) {
                return status(NOT_EXISTS);
            }
            boolean here = contact.get("deviceId").getAsString().equals(deviceId);
            boolean active = contact.get("active").getAsBoolean();
            if (action.equals("create") && !here && active) {
                return status(OTHER_DEVICE);
            } else if ((action.equals("refresh") || action.equals("dismiss")) && !(here && active)) {
                return status(NOT_AVAILABLE);
            }
            contact.addProperty("deviceId", deviceId);
            contact.addProperty("deviceToken", field(body, "deviceToken"));
            contact.addProperty("active", !action.equals("dismiss"));
            return status(action.equals("relocate") ? CREATED : OK);
        }
    }

    /** 200 while the user is logged in on some device, else 920. */
    static Reply isAvailable(Backend b, Request r) throws Exception {
        String service = service(b, r, r.query("app"));
        if (service == null) {
            return status(APP_INVALID);
        }
        JsonObject contact = find(b, service + ".contacts", "userId", r.query("userId", ""));
        return status(contact != null && contact.get("active").getAsBoolean() ? OK : NOT_AVAILABLE);
    }

    /**
     * Keeps a message and answers 201 with its id and time. The hash must be the md5 of sender,
     * receiver and text; a chat sender must be logged in (920), an anonymous one is "Anonymous".
     */
    static Reply createMessage(Backend b, Request r, boolean anonymous) throws Exception {
        JsonObject body = r.json().getAsJsonObject();
        String service = service(b, r, field(body, "App"));
        String sender = anonymous ? "Anonymous" : field(body, "SenderId");
        String receiver = field(body, "ReceiverId");
        String text = field(body, "Message");
        if (service == null) {
            return status(APP_INVALID);
        } else if (sender.isEmpty()) {
            return status(USER_INVALID);
        } else if (receiver.isEmpty()) {
            return status(DEVICE_OR_RECEIVER_INVALID);
        } else if (text.isEmpty()) {
            return status(MESSAGE_INVALID);
        } else if (!Data.md5(sender + receiver + text).equals(field(body, "Hash"))) {
            return status(HASH_INVALID);
        }
        JsonObject message = new JsonObject();
        synchronized (b.store) {
            if (!anonymous) {
                JsonObject contact = find(b, service + ".contacts", "userId", sender);
                if (contact == null || !contact.get("active").getAsBoolean()) {
                    return status(NOT_AVAILABLE);
                }
            }
            message.addProperty("id", b.store.list(service + ".messages").size() + 1);
            message.addProperty("senderId", sender);
            message.addProperty("receiverId", receiver);
            message.addProperty("message", text);
            message.addProperty("created", OffsetDateTime.now(ZoneOffset.UTC).format(CREATED_FORMAT));
            message.addProperty("tag", "");
            message.addProperty("featureName", field(body, "FeatureName"));
            message.addProperty("deleted", false);
            b.store.add(service + ".messages", message);
        }
        JsonObject answer = new JsonObject();
        answer.add("messageId", message.get("id"));
        answer.add("created", message.get("created"));
        return Reply.json(CREATED, answer);
    }

    /**
     * The messages the user received (OtherMessages, after the id messageId) or sent (MyMessages),
     * newest first.
     */
    static Reply messages(Backend b, Request r, String userField) throws Exception {
        String service = service(b, r, r.query("app"));
        String userId = r.query("userId", "");
        if (service == null) {
            return status(APP_INVALID);
        } else if (userId.isEmpty()) {
            return status(USER_INVALID);
        }
        int after = Integer.parseInt(r.query("messageId", "0"));
        List<JsonObject> all = b.store.list(service + ".messages");
        JsonArray list = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject m = all.get(i);
            if (!m.get("deleted").getAsBoolean() && m.get(userField).getAsString().equals(userId)
                    && m.get("id").getAsInt() > after) {
                JsonObject shown = m.deepCopy();
                shown.remove(userField);
                shown.remove("deleted");
                list.add(shown);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("messages", list);
        return Reply.json(answer);
    }

    /** The message of the id, or null when there is none or it was deleted. */
    static JsonObject message(Backend b, String service, String id) {
        JsonObject m = find(b, service + ".messages", "id", id);
        return m == null || m.get("deleted").getAsBoolean() ? null : m;
    }

    static Reply getMessage(Backend b, Request r) throws Exception {
        String service = service(b, r, r.query("app"));
        if (service == null) {
            return status(APP_INVALID);
        }
        JsonObject m = message(b, service, r.query("messageId", ""));
        if (m == null) {
            return status(OTHERS);
        }
        JsonObject shown = m.deepCopy();
        shown.remove("deleted");
        return Reply.json(shown);
    }

    /** Tag sets the message's tag, Delete removes it from every list; 999 for an unknown id. */
    static Reply changeMessage(Backend b, Request r, boolean tag) throws Exception {
        JsonObject body = r.json().getAsJsonObject();
        String service = service(b, r, field(body, "App"));
        if (service == null) {
            return status(APP_INVALID);
        }
        synchronized (b.store) {
            JsonObject m = message(b, service, field(body, "MessageId"));
            if (m == null) {
                return status(OTHERS);
            }
            if (tag) {
                m.addProperty("tag", field(body, "Tag"));
            } else {
                m.addProperty("deleted", true);
            }
        }
        return status(OK);
    }

    /**
     * Create keeps a device's observer of an expert (201 new, 200 again); Delete ends it (200, or
     * 930 when the device has none).
     */
    static Reply observer(Backend b, Request r, boolean create) throws Exception {
        JsonObject body = r.json().getAsJsonObject();
        String service = service(b, r, field(body, "app"));
        String observerId = field(body, "observerId");
        String deviceId = field(body, "deviceId");
        if (service == null) {
            return status(APP_INVALID);
        } else if (observerId.isEmpty()) {
            return status(USER_INVALID);
        } else if (deviceId.isEmpty()) {
            return status(DEVICE_OR_RECEIVER_INVALID);
        }
        synchronized (b.store) {
            JsonObject observer = null;
            for (JsonObject o : b.store.list(service + ".observers")) {
                if (o.get("observerId").getAsString().equals(observerId) && o.get("deviceId").getAsString().equals(deviceId)) {
                    observer = o;
                }
            }
            if (observer == null && create) {
                observer = new JsonObject();
                observer.addProperty("observerId", observerId);
                observer.addProperty("deviceId", deviceId);
                observer.addProperty("featureName", field(body, "featureName"));
                observer.addProperty("deviceToken", field(body, "deviceToken"));
                observer.addProperty("active", true);
                b.store.add(service + ".observers", observer);
                return status(CREATED);
            } else if (observer == null || !create && !observer.get("active").getAsBoolean()) {
                return status(NOT_EXISTS);
            }
            observer.addProperty("active", create);
            if (create) {
                observer.addProperty("deviceToken", field(body, "deviceToken"));
            }
            return status(OK);
        }
    }
}
