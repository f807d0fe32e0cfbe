package com.pspdfkit.document.datastore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.AnnotationListUtils;
import com.pspdfkit.framework.jni.NativeDocumentData;
import com.pspdfkit.framework.jni.NativeDocumentDataStore;

import java.util.List;

/**
 * This class represents the data associated with a single document inside of the datastore.
 */
public class DocumentData {

    /** The datastore this data is associated with. */
    @NonNull
    private final NativeDocumentDataStore nativeDataStore;
    /** The native piece of data this class is wrapping. */
    @NonNull
    private final NativeDocumentData nativeData;

    /**
     * Package-private: instances are obtained through DocumentDataStore.getDataForDocument.
     */
    DocumentData(@NonNull NativeDocumentDataStore dataStore, @NonNull NativeDocumentData documentData) {
        this.nativeDataStore = dataStore;
        this.nativeData = documentData;
    }

    /**
     * Returns all the keys stored for this document.
     */
    @NonNull
    public List<String> getKeys() {
        return nativeData.getKeys();
    }

    /**
     * Returns the integer value for the specified key or 0 if no value is found.
     *
     * @param key The key the value is stored with.
     */
    public int getInt(@NonNull String key) {
        // A stored 0 cannot be told apart from a missing key; use the two-argument form with a
        // distinct default to tell them apart.
        return this.getInt(key, 0);
    }

    /**
     * Returns the integer value for the specified key or "defaultValue" if no value is found.
     *
     * @param key The key the value is stored with.
     * @param defaultValue The default value to return.
     */
    public int getInt(@NonNull String key, int defaultValue) {
        Integer value = nativeData.getInt(key);
        // Unboxing happens only after the null check, so a missing key cannot cause a
        // NullPointerException.
        return value != null ? value : defaultValue;
    }

    /**
     * Returns the float value for the specified key or 0 if no value is found.
     *
     * @param key The key the value is stored with.
     */
    public float getFloat(@NonNull String key) {
        // As with getInt, a missing key and a stored 0 return the same result.
        return this.getFloat(key, 0);
    }

    /**
     * Returns the float value for the specified key or "defaultValue" if no value is found.
     *
     * @param key The key the value is stored with.
     * @param defaultValue The default value to return.
     */
    public float getFloat(@NonNull String key, float defaultValue) {
        Float value = nativeData.getFloat(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Returns the String value for the specified key or null if no value is found.
     *
     * @param key The key the value is stored with.
     */
    @Nullable
    public String getString(@NonNull String key) {
        // Unlike the numeric getters, there is no default; null means no value is found.
        return nativeData.getString(key);
    }

    /**
     * Returns the Integer list value for the specified key or null if no value is found.
     *
     * @param key The key the value is stored with.
     */
    @Nullable
    public List<Integer> getIntList(@NonNull String key) {
        return nativeData.getIntList(key);
    }

    /**
     * Returns the Float list value for the specified key or null if no value is found.
     *
     * @param key The key the value is stored with.
     */
    @Nullable
    public List<Float> getFloatList(@NonNull String key) {
        return nativeData.getFloatList(key);
    }

    /**
     * Returns the String list value for the specified key or null if no value is found.
     *
     * @param key The key the value is stored with.
     */
    @Nullable
    public List<String> getStringList(@NonNull String key) {
        return nativeData.getStringList(key);
    }

    /**
     * Sets the String value for the specified key.
     *
     * @param key The key the value is stored with.
     * @param value The value to store.
     */
    public void putString(@NonNull String key, @Nullable String value) {
        // A null value is passed straight through to the native store.
        nativeData.putString(key, value);
    }

    /**
     * Sets the integer value for the specified key.
     *
     * @param key The key the value is stored with.
     * @param value The value to store.
     */
    public void putInt(@NonNull String key, int value) {
        nativeData.putInt(key, value);
    }

    /**
     * Sets the float value for the specified key.
     *
     * @param key The key the value is stored with.
     * @param value The value to store.
     */
    public void putFloat(@NonNull String key, float value) {
        nativeData.putFloat(key, value);
    }

    /**
     * Sets the String list for the specified key.
     *
     * @param key The key the value is stored with.
     * @param value The value to store.
     */
    public void putStringList(@NonNull String key, @Nullable List<String> value) {
        // The list is converted to a native list before storing; a null list is passed to that
        // conversion as is.
        nativeData.putStringList(key, AnnotationListUtils.toNativeList(value));
    }

    /**
     * Sets the Integer list for the specified key.
     *
     * @param key The key the value is stored with.
     * @param value The value to store.
     */
    public void putIntList(@NonNull String key, @Nullable List<Integer> value) {
        nativeData.putIntList(key, AnnotationListUtils.toNativeList(value));
    }

    /**
     * Sets the Float list for the specified key.
     *
     * @param key The key the value is stored with.
     * @param value The value to store.
     */
    public void putFloatList(@NonNull String key, @Nullable List<Float> value) {
        nativeData.putFloatList(key, AnnotationListUtils.toNativeList(value));
    }

    /**
     * Clears the value for the specified key.
     *
     * @param key The name of the key to be removed.
     */
    public void clearValue(@NonNull String key) {
        // Removes only this document's entry for the key; clearValues on the store removes it from
        // every document.
        nativeData.clearKey(key);
    }

    /**
     * Removes all data for this document.
     */
    public void clear() {
        // Affects this document alone, not the whole data store.
        nativeData.clear();
    }
}
