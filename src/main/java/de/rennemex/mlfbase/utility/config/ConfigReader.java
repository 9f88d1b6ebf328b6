package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.types.ConfigModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the keys of one config module for the config readers of this package. A module the
 * config lacks reads like a module without keys: null strings, false flags, colour 0, empty lists.
 */
class ConfigReader {

    final ConfigModule module;

    ConfigReader(ConfigModule module) {
        this.module = module;
    }

    String getString(String key) {
        return module == null ? null : module.getString(key);
    }

    boolean getBool(String key) {
        return module != null && module.getBoolOrDefault(key);
    }

    int getColor(String key) {
        return module == null ? 0 : module.getColorAsInt(key);
    }

    float getFloat(String key) {
        return module == null || !module.hasKey(key) ? 0 : module.getFloat(key);
    }

    List<String> getStringList(String key) {
        return module == null || !module.hasKey(key) ? new ArrayList<>() : module.getStringList(key);
    }
}
