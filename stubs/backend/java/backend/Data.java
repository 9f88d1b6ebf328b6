/*
 * Part of the backend stand-in (see Backend): reads the data files under stubs/backend/data on
 * every request, so an edited file shows in the next answer. The directory is the system
 * property backend.data, else stubs/backend/data of the project the classes were built in, else
 * stubs/backend/data below the working directory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class Data {

    /** Replaced in every served data file by the stand-in's base URL. */
    public static final String BASE = "{{BASE}}";

    public final File dir;

    public Data(File dir) {
        this.dir = dir;
    }

    static Data fromDefaultDir() {
        String property = System.getProperty("backend.data");
        if (property != null) {
            return new Data(new File(property));
        }
        try {
            // target/test-classes (or any class dir two levels below the project) -> project base dir
            File classes = new File(Data.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            File dir = new File(classes.getParentFile().getParentFile(), "stubs/backend/data");
            if (dir.isDirectory()) {
                return new Data(dir);
            }
        } catch (URISyntaxException | RuntimeException e) {
            // fall back to the working directory
        }
        return new Data(new File("stubs/backend/data"));
    }

    /** The file's text with {{BASE}} replaced by base, or null when it does not exist. */
    public String text(String name, String base) throws IOException {
        File f = new File(dir, name);
        if (!f.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace(BASE, base);
    }

    public JsonElement json(String name, String base) throws IOException {
        String text = text(name, base);
        return text == null ? null : new JsonParser().parse(text);
    }

    /**
     * The config file of an app, as named in apps.json ({"AppName":"config.json"}), or null for an
     * app the stand-in does not know.
     */
    public String configFile(String appName) throws IOException {
        JsonElement apps = json("apps.json", "");
        if (appName == null || apps == null || !apps.getAsJsonObject().has(appName)) {
            return null;
        }
        return apps.getAsJsonObject().get(appName).getAsString();
    }

    /** The app's config with every {{BASE}} replaced, or null for an unknown app. */
    public String config(String appName, String base) throws IOException {
        String file = configFile(appName);
        return file == null ? null : text(file, base);
    }

    public JsonObject configJson(String appName, String base) throws IOException {
        String config = config(appName, base);
        return config == null ? null : new JsonParser().parse(config).getAsJsonObject();
    }

    /** The data of a module: articles/MODULE.json, or null when there is none. */
    public JsonObject module(String name, String base) throws IOException {
        if (name == null || !name.matches("[A-Za-z0-9_-]+")) {
            return null;
        }
        JsonElement e = json("articles/" + name + ".json", base);
        return e == null ? null : e.getAsJsonObject();
    }

    /** The articles of every module, in file name order. */
    public JsonArray allArticles(String base) throws IOException {
        JsonArray all = new JsonArray();
        File[] files = new File(dir, "articles").listFiles((d, n) -> n.endsWith(".json"));
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                JsonObject module = module(f.getName().substring(0, f.getName().length() - 5), base);
                if (module != null && module.has("articles")) {
                    all.addAll(module.getAsJsonArray("articles"));
                }
            }
        }
        return all;
    }

    public static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }
}
