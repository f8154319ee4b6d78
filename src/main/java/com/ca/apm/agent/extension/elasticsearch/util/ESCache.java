package com.ca.apm.agent.extension.elasticsearch.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the details of the Elasticsearch call now running on this thread: one map per thread.
 */
public class ESCache {
    /**
     * Each thread gets its own map, made on first use; entries stay until clear() runs on that
     * same thread.
     */
    private static final ThreadLocal<Map<String, Object>> fCache = ThreadLocal.withInitial(HashMap::new);

    public static Map<String, Object> get() {
        return fCache.get();
    }

    public static Object get(String key) {
        return fCache.get().get(key);
    }

    public static void put(String key, Object value) {
        fCache.get().put(key, value);
    }

    public static void clear() {
        fCache.get().clear();
    }
}
