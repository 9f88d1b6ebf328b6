/*
 * Part of the backend stand-in (see Backend): the Azure Mobile Services cache that the app reads
 * instead of the portal when its Azure cache is on. Tables ConfigCache and ArticleCache, and the
 * APIs checkforimageupdates and refreshconfigcache/refresharticlecache/refreshimagecache, under
 * AZURE_PATH (the config's App.AzureServiceUrl). Every call must carry the config's
 * App.AzureServiceKey in X-ZUMO-APPLICATION.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Azure {

    static final String AZURE_PATH = "/azure";

    static void register(Backend b) {
        b.handle(AZURE_PATH + "/tables/ConfigCache", r -> checked(b, r, r.query("AppName"), () -> configCache(b, r)));
        b.handle(AZURE_PATH + "/tables/ArticleCache", r -> checked(b, r, r.query("App"), () -> articleCache(b, r)));
        b.handle(AZURE_PATH + "/api/checkforimageupdates", r -> {
            JsonObject body = r.json().getAsJsonObject();
            return checked(b, r, body.get("AppName").getAsString(), () -> imageUpdates(body));
        });
        for (String api : new String[]{"refreshconfigcache", "refresharticlecache", "refreshimagecache"}) {
            b.handle(AZURE_PATH + "/api/" + api, r -> {
                JsonObject body = r.json().getAsJsonObject();
                return checked(b, r, body.get("App").getAsString(), () -> {
                    b.store.add(api, body);
                    b.store.increment(api);
                    return Reply.json(new JsonObject());
                });
            });
        }
    }

    interface Answer {
        Reply get() throws Exception;
    }

    /** 404 for an unknown app, 401 unless X-ZUMO-APPLICATION is the app's AzureServiceKey. */
    static Reply checked(Backend b, Request r, String appName, Answer answer) throws Exception {
        JsonObject config = b.data.configJson(appName, b.url());
        if (config == null) {
            return Reply.error(404, "unknown app " + appName);
        }
        String key = config.getAsJsonObject("App").get("AzureServiceKey").getAsString();
        if (!key.equals(r.header("X-ZUMO-APPLICATION"))) {
            return Reply.error(401, "wrong application key");
        }
        return answer.get();
    }

    /** One row with the app's config, or Value "304" when the client's Hash is the current one. */
    static Reply configCache(Backend b, Request r) throws Exception {
        String config = b.data.config(r.query("AppName"), b.url());
        String hash = Data.md5(config);
        JsonObject row = row(hash, config, r.query("Hash"));
        row.addProperty("AppName", r.query("AppName"));
        row.addProperty("AppVersion", r.query("AppVersion"));
        row.addProperty("Os", r.query("Os"));
        row.addProperty("AppStartModified", hash);
        JsonArray rows = new JsonArray();
        rows.add(row);
        return Reply.json(rows);
    }

    /**
     * One row with the module data that the Query URL answers here, or Value "304" when the
     * client's Hash is the current one; 404 when the Query URL answers nothing.
     */
    static Reply articleCache(Backend b, Request r) throws Exception {
        String query = r.query("Query");
        if (query == null || !query.startsWith(b.url())) {
            return Reply.error(404, "query not served here: " + query);
        }
        Reply module = b.dispatch(Request.get(query));
        if (module.status != 200) {
            return Reply.error(404, "query answers " + module.status + ": " + query);
        }
        String value = module.text();
        JsonObject row = row(Data.md5(value), value, r.query("Hash"));
        row.addProperty("App", r.query("App"));
        row.addProperty("Query", query);
        JsonArray rows = new JsonArray();
        rows.add(row);
        return Reply.json(rows);
    }

    static JsonObject row(String hash, String value, String clientHash) {
        JsonObject row = new JsonObject();
        row.addProperty("id", hash.substring(0, 8));
        row.addProperty("Hash", hash);
        row.addProperty("Value", hash.equals(clientHash) ? "304" : value);
        row.addProperty("LastRead", String.valueOf(System.currentTimeMillis()));
        row.addProperty("Modified", hash);
        row.addProperty("FailedUpdates", "0");
        return row;
    }

    /** The current hash of every queried image; the client reloads those whose hash differs. */
    static Reply imageUpdates(JsonObject body) throws Exception {
        JsonArray items = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("Queries")) {
            String query = e.getAsJsonObject().get("Query").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("Query", query);
            item.addProperty("Hash", imageHash(query));
            items.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        return Reply.json(o);
    }

    /**
     * The MD5 of the PNG that the image or poster service answers for the query (the part of the
     * image URL after "?").
     */
    static String imageHash(String query) throws Exception {
        Request request = Request.get("/?" + query);
        return Data.md5(request.query("ImageId") != null ? Images.image(request) : Images.poster(request));
    }
}
