package com.lormevio.common;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/** Strings kept in memory for the process, each until its expiry. */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    private final Map<String, String> values = new HashMap<>();
    private final Map<String, Long> expiries = new HashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** The stored value, or null when there is none or it has expired. */
    public synchronized String get(String key) {
        Long expiry = expiries.get(key);
        return expiry == null || expiry <= SystemClock.elapsedRealtime() ? null : values.get(key);
    }

    public synchronized void put(String key, String value, int seconds) {
        values.put(key, value);
        expiries.put(key, SystemClock.elapsedRealtime() + seconds * 1000L);
    }
}
