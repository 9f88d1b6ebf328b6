/*
 * Part of the backend stand-in (see Backend): the app start service, the config service and the
 * PE article API that serves every module's data.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Portal {

    static final String APPSTART_PATH = "/AppStart.ashx";
    static final String CONFIG_PATH = "/ConfigService.ashx";
    /** The config's ArticleService: the PE article API. */
    static final String PE_PATH = "/pe/";
    static final int FLYER_THUMB_WIDTH = 200;
    static final int FLYER_PAGE_WIDTH = 800;

    static void register(Backend b) {
        b.handle(APPSTART_PATH, r -> appStart(b, r));
        b.handle(CONFIG_PATH, r -> {
            String config = b.data.config(r.query("AppName"), b.url());
            return config == null ? Reply.error(404, "unknown app") : Reply.json(200, config);
        });
        b.handle(PE_PATH + "GetAllArticlesOfCategory", r -> module(b, r));
        b.handle(PE_PATH + "AppBanner", r -> module(b, r));
        b.handle(PE_PATH + "GetArticle", r -> article(b, r));
    }

    /** Modified is the hash of the app's config as served, so it changes whenever the config does. */
    static Reply appStart(Backend b, Request r) throws Exception {
        String config = b.data.config(r.query("AppName"), b.url());
        if (config == null) {
            return Reply.error(404, "unknown app " + r.query("AppName"));
        }
        JsonObject result = new JsonObject();
        result.addProperty("ConfigService", b.url() + CONFIG_PATH);
        result.addProperty("Modified", Data.md5(config));
        JsonObject o = new JsonObject();
        o.add("result", result);
        return Reply.json(o);
    }

    /**
     * The data of the module named by Module (articles/MODULE.json of the data dir): its articles
     * as {"articles":[...]}, or for a flyer ({"photos":{"photo":[{"id":..}]}}) its pages with the
     * image service URLs of a thumbnail (url_t) and a page (url_m) filled in. 404 for an unknown app
     * or module.
     */
    static Reply module(Backend b, Request r) throws Exception {
        if (b.data.configFile(r.query("AppName")) == null) {
            return Reply.error(404, "unknown app " + r.query("AppName"));
        }
        JsonObject module = b.data.module(r.query("Module"), b.url());
        if (module == null) {
            return Reply.error(404, "no data for module " + r.query("Module"));
        }
        if (module.has("photos")) {
            for (JsonElement e : module.getAsJsonObject("photos").getAsJsonArray("photo")) {
                JsonObject photo = e.getAsJsonObject();
                String id = photo.get("id").getAsString();
                photo.addProperty("url_t", imageUrl(b, id, FLYER_THUMB_WIDTH));
                photo.addProperty("url_m", imageUrl(b, id, FLYER_PAGE_WIDTH));
            }
            return Reply.json(module);
        }
        JsonObject o = new JsonObject();
        o.add("articles", module.getAsJsonArray("articles"));
        return Reply.json(o);
    }

    /** A portrait page (width x width*1.41) of the image service. */
    static String imageUrl(Backend b, String id, int width) {
        return b.url() + Images.IMAGE_PATH + "?ImageId=" + id + "&Width=" + width + "&Height=" + (int) (width * 1.41);
    }

    /**
     * The first article of any module whose ArticleGuid, ArticleNumber or Ean is the one asked
     * for: {"Article":{...}}, or 404.
     */
    static Reply article(Backend b, Request r) throws Exception {
        if (b.data.configFile(r.query("AppName")) == null) {
            return Reply.error(404, "unknown app " + r.query("AppName"));
        }
        for (JsonElement e : b.data.allArticles(b.url())) {
            JsonObject a = e.getAsJsonObject();
            if (matches(a, "ArticleGuid", r.query("ArticleGuid")) || matches(a, "ArticleNumber", r.query("ArticleNumber"))
                    || matches(a, "Ean", r.query("Ean"))) {
                JsonObject o = new JsonObject();
                o.add("Article", a);
                return Reply.json(o);
            }
        }
        return Reply.error(404, "no such article");
    }

    static boolean matches(JsonObject article, String field, String value) {
        return value != null && !value.isEmpty() && article.has(field) && value.equals(article.get(field).getAsString());
    }
}
