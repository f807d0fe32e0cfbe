// Stand-in for the PDF SDK's map helpers (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {

    private MapUtils() {
    }

    /** An unmodifiable map of the entries, in their order. */
    @SafeVarargs
    @NonNull
    public static <K, V> Map<K, V> mapOf(@NonNull Entry<K, V>... entries) {
        Map<K, V> map = new LinkedHashMap<>();
        for (Entry<K, V> entry : entries) {
            map.put(entry.key, entry.value);
        }
        return Collections.unmodifiableMap(map);
    }

    public static final class Entry<K, V> {

        final K key;
        final V value;

        private Entry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @NonNull
        public static <K, V> Entry<K, V> of(K key, V value) {
            return new Entry<>(key, value);
        }
    }
}
