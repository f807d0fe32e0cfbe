// Stand-in for the PDF engine's document data record (not served): called members only.
// A working key-value record held in memory.
package com.pspdfkit.framework.jni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class NativeDocumentData {

    private final HashMap<String, Object> values = new HashMap<>();
    long lastUpdated;

    private void touch() { lastUpdated = System.currentTimeMillis(); }

    public synchronized ArrayList<String> getKeys() { return new ArrayList<>(values.keySet()); }

    private Object get(String key, Class<?> type) {
        Object value = values.get(key);
        return type.isInstance(value) ? value : null;
    }

    public synchronized Integer getInt(String key) { return (Integer) get(key, Integer.class); }

    public synchronized Float getFloat(String key) { return (Float) get(key, Float.class); }

    public synchronized String getString(String key) { return (String) get(key, String.class); }

    @SuppressWarnings("unchecked")
    public synchronized ArrayList<Integer> getIntList(String key) { return (ArrayList<Integer>) values.get(key + "\u0000int[]"); }

    @SuppressWarnings("unchecked")
    public synchronized ArrayList<Float> getFloatList(String key) { return (ArrayList<Float>) values.get(key + "\u0000float[]"); }

    @SuppressWarnings("unchecked")
    public synchronized ArrayList<String> getStringList(String key) { return (ArrayList<String>) values.get(key + "\u0000string[]"); }

    public synchronized void putInt(String key, int value) { clearKey(key); values.put(key, value); touch(); }

    public synchronized void putFloat(String key, float value) { clearKey(key); values.put(key, value); touch(); }

    public synchronized void putString(String key, String value) { clearKey(key); values.put(key, value); touch(); }

    public synchronized void putIntList(String key, List<Integer> value) { clearKey(key); values.put(key + "\u0000int[]", new ArrayList<>(value)); touch(); }

    public synchronized void putFloatList(String key, List<Float> value) { clearKey(key); values.put(key + "\u0000float[]", new ArrayList<>(value)); touch(); }

    public synchronized void putStringList(String key, List<String> value) { clearKey(key); values.put(key + "\u0000string[]", new ArrayList<>(value)); touch(); }

    public synchronized void clearKey(String key) {
        values.remove(key);
        values.remove(key + "\u0000int[]");
        values.remove(key + "\u0000float[]");
        values.remove(key + "\u0000string[]");
        touch();
    }

    public synchronized void clear() { values.clear(); touch(); }
}
