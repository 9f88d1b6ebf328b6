package de.rennemex.mlfbase.utility;

import de.rennemex.mlfbase.persistance.FilePersister;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Caches the small test config (core/config.json) the way the config download does.
 */
final class CoreConfigTestData {

    static String read() {
        InputStream in = CoreConfigTestData.class.getResourceAsStream("/core/config.json");
        return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
    }

    static void cache(String config) {
        FilePersister.getInstance().persistString(config, "CACHE_CONFIG");
    }
}
