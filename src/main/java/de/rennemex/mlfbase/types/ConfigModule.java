/*
 * Wraps a Gson JsonObject of settings and reads typed values by key. Missing keys are handled
 * differently by each getter. getString returns null with a warning, getInt and getLong return 0,
 * and getBoolOrDefault and getColorAsInt fall back to a default. getBool, getFloat, getStringList
 * and getAlphaFromColor dereference the missing value and throw NullPointerException. A null
 * object is only logged by the constructor and then kept, so every later read on it throws.
 */
package de.rennemex.mlfbase.types;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.utility.ACKColorUtility;
import de.rennemex.mlfbase.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class ConfigModule {

    private JsonObject configObject;

    public ConfigModule(JsonObject configObject) {
        if (configObject == null) {
            Logger.LogError("Parameter configObject is empty (null)");
        }
        this.configObject = configObject;
    }

    public boolean getBool(String key) {
        return configObject.get(key).getAsBoolean();
    }

    public boolean getBoolOrDefault(String key, boolean _default) {
        return (hasKey(key)) ? getBool(key) : _default;
    }

    public boolean getBoolOrDefault(String key) {
        return getBoolOrDefault(key, false);
    }

    public String getString(String key) {
        Logger.LogDebug("PEConfigReader : Reading param " + key);
        String ret;
        if (configObject.get(key) != null && !configObject.get(key).isJsonNull()) {
            // The value is read as text and trimmed, so a JSON number or boolean comes back as its
            // string form, e.g. 5 becomes "5".
            ret = configObject.get(key).getAsString().trim();
        }else{
            ret = null;
            Logger.LogWarning("PEConfigReader : Parameter " + key + " is not defined in config");
        }
        return ret;
    }

    public List<String> getStringList(String key) {
        List<String> ret = new ArrayList<>();
        // Splits on commas without trimming, so "a, b" yields "a" and " b"; an empty string yields
        // one empty item, and trailing empty parts are dropped.
        for (String item : configObject.get(key).getAsString().split(",")) {
            ret.add(item);
        }
        return ret;
    }

    public int getInt(String key) {
        // A missing key returns 0, which callers cannot tell apart from a stored 0.
        return (configObject.has(key)) ? configObject.get(key).getAsInt() : 0;
    }

    public long getLong(String key) {
        return (configObject.has(key)) ? configObject.get(key).getAsLong() : 0L;
    }

    public float getFloat(String key) {
        return configObject.get(key).getAsFloat();
    }

    /**
     * Get color as int
     *
     * @return no color returns integer value zero
     */
    public int getColorAsInt(String key) {
        // Parsing is done by ACKColorUtility, which also returns 0 when the string does not have
        // exactly four parts.
        return (!hasKey(key)) ? 0 : ACKColorUtility.processColorFromRGBAString(configObject.get(key).getAsString());
    }

    /**
     * Parse 4. element de alpha channel from color string and return it as int representing (0 - 255) value
     */
    public int getAlphaFromColor(String key) {
        // Takes the fourth comma part as a float from 0 to 1 and scales it by 255, truncating:
        // "1,0,0,0.5" gives (int) 127.5 = 127.
        return (int) ((Float.parseFloat(configObject.get(key).getAsString().split(",")[3]) * 255));
    }

    public boolean hasKey(String key) {
        return configObject.has(key);
    }
}
