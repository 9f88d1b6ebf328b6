/*
 * Part of the backend stand-in (see Backend): keeps in memory what clients post, by collection
 * name, and counts calls, so that any endpoint can read what another one received.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {

    private final Map<String, List<JsonObject>> collections = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> counters = new ConcurrentHashMap<>();

    /** Adds the item to the named collection and returns its 1-based id in that collection. */
    public synchronized int add(String collection, JsonObject item) {
        List<JsonObject> list = collections.computeIfAbsent(collection, k -> new ArrayList<>());
        list.add(item);
        return list.size();
    }

    /** A copy of the named collection, oldest first (empty when nothing was posted). */
    public synchronized List<JsonObject> list(String collection) {
        return new ArrayList<>(collections.getOrDefault(collection, new ArrayList<>()));
    }

    public int increment(String counter) {
        return counters.computeIfAbsent(counter, k -> new AtomicInteger()).incrementAndGet();
    }

    public int count(String counter) {
        AtomicInteger c = counters.get(counter);
        return c == null ? 0 : c.get();
    }
}
