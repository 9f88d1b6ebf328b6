/*
 * Part of the backend stand-in (see Backend): the push registration, the Azure Mobile Services
 * table DevicesGoogle under Azure.AZURE_PATH. A POSTed row {RegistrationID, OsVersion, AppVersion}
 * is kept under the app whose AzureServiceKey the X-ZUMO-APPLICATION header carries; a token that
 * is already registered for that app keeps its row. The answer is the stored row with its Id.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class Push {

    /** The store collection of the registered devices. */
    public static final String DEVICES = "DevicesGoogle";

    static void register(Backend b) {
        b.handle(Azure.AZURE_PATH + "/tables/" + DEVICES, r -> {
            if (!"POST".equals(r.method)) {
                return Reply.error(405, "only POST");
            }
            String app = appOfKey(b, r.header("X-ZUMO-APPLICATION"));
            if (app == null) {
                return Reply.error(401, "wrong application key");
            }
            JsonObject device = r.json().getAsJsonObject();
            if (!device.has("RegistrationID") || device.get("RegistrationID").isJsonNull()) {
                return Reply.error(400, "no RegistrationID");
            }
            return Reply.json(201, keep(b, app, device));
        });
    }

    private static synchronized JsonObject keep(Backend b, String app, JsonObject device) {
        String token = device.get("RegistrationID").getAsString();
        int id = 0;
        for (JsonObject kept : b.store.list(DEVICES)) {
            id++;
            if (app.equals(kept.get("App").getAsString()) && token.equals(kept.get("RegistrationID").getAsString())) {
                return kept;
            }
        }
        device.addProperty("Id", id + 1);
        device.addProperty("App", app);
        b.store.add(DEVICES, device);
        return device;
    }

    /** The app (as named in apps.json) whose config has this AzureServiceKey, or null. */
    private static String appOfKey(Backend b, String key) throws Exception {
        JsonElement apps = b.data.json("apps.json", "");
        for (Map.Entry<String, JsonElement> app : apps.getAsJsonObject().entrySet()) {
            JsonObject config = b.data.configJson(app.getKey(), b.url());
            if (config != null && config.getAsJsonObject("App").get("AzureServiceKey").getAsString().equals(key)) {
                return app.getKey();
            }
        }
        return null;
    }
}
