/*
 * Keeps an annotation's properties in an int-keyed sparse array, records which keys were edited,
 * and writes those edits to a native annotation as FlatBuffers tables. setProperty, setDate and
 * the copy methods change values, mark keys dirty and notify the optional listener. The typed
 * getters read values back and reject a stored value of the wrong class. applyToAnnotation
 * serializes only the dirty keys into one table of current values and one of cleared keys, passes
 * both to the rect resolver, then empties the dirty set. loadFromAnnotation fills the map from the
 * native side with dirty tracking and notifications switched off, so loaded values do not count as
 * edits.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.datastructures.ImmutableDate;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.jni.FlatbufferConverters;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeAnnotationManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Holds the properties of an annotation keyed by property id and tracks which keys were changed.
 */
public final class AnnotationPropertyMap implements Cloneable {

    /**
     * Property values keyed by property id. A key with no entry means the property has no value:
     * setProperty removes the key instead of storing null, so a null from get and a false hasValue
     * mean the same thing.
     */
    @NonNull private final SparseArrayCompat<Object> values;

    /** Keys of properties that were changed and not yet written to the native annotation. */
    @NonNull final DirtyKeySet<Integer> dirtyKeys;

    /**
     * Set by setProperty and copyFromMarkingDirty and reset only by clearDirty. applyToAnnotation
     * empties dirtyKeys but leaves this flag alone, so isChanged can stay true after an apply
     * while hasDirtyKeys turns false.
     */
    private boolean changed;

    /** Notified when a property value changes. */
    @Nullable public PropertyChangeListener listener;

    /**
     * True only while loadFromAnnotation runs. While it is set, setProperty stores values without
     * marking them dirty or calling the listener, and notifyChanges returns at once.
     */
    private boolean notificationsSuppressed;

    /**
     * Prints only the property values; dirty keys, the changed flag and the listener are left out.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AnnotationPropertyMap{");
        sb.append(values.toString());
        sb.append("}");
        return sb.toString();
    }

    /** Interface used to notify interested parties that an attribute has been changed. */
    public interface PropertyChangeListener {

        /**
         * Called when a property is changed.
         *
         * @param propertyKey The modified property.
         * @param oldVal The old value (or <tt>null</tt> if no value was set).
         * @param newVal The new value (or <tt>null</tt> if the old value was removed).
         */
        void onPropertyChanged(
                int propertyKey, @Nullable Object oldVal, @Nullable Object newVal);
    }

    /**
     * Starts with no values, no dirty keys, no listener and notifications enabled.
     */
    public AnnotationPropertyMap() {
        values = new SparseArrayCompat<>();
        dirtyKeys = new DirtyKeySet<>();
        changed = false;
    }

    /**
     * Copies orig's values into a new sparse array but starts with an empty dirty set, a false
     * changed flag and no listener, so the copy has nothing to apply until it is edited.
     * SparseArrayCompat.clone copies the backing arrays, not the value objects, so both maps share
     * the same value instances.
     */
    public AnnotationPropertyMap(@NonNull AnnotationPropertyMap orig) {
        values = orig.values.clone();
        dirtyKeys = new DirtyKeySet<>();
        changed = false;
    }

    /**
     * Folds each key and its value's hash into the result in key order with a factor of 37,
     * consistent with equals when no keys are ignored. For one entry with key 2 and value "a":
     * 37*0+2 gives 2, then 37*2 plus 97 gives 171.
     */
    @Override
    public final int hashCode() {
        int result = 0;
        for (int i = 0; i < values.size(); i++) {
            result = 37 * result + values.keyAt(i);
            result = 37 * result + (values.valueAt(i) == null ? 0 : values.valueAt(i).hashCode());
        }
        return result;
    }

    /**
     * Compares values only. Dirty keys, the changed flag and the listener play no part, so a
     * freshly edited map can equal an untouched one that holds the same values.
     */
    @Override
    public final boolean equals(Object o) {
        return equalsExcept(o, null);
    }

    /**
     * Compares the property values of both maps, skipping the keys contained in
     * <tt>ignoredProperties</tt>. <tt>equals</tt> calls this without ignored keys.
     */
    public final boolean equalsExcept(Object o, @Nullable Set<Integer> ignoredProperties) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AnnotationPropertyMap that = (AnnotationPropertyMap) o;

        // The size check counts every key, ignored ones included, so two maps that differ only by
        // an extra ignored key still compare unequal.
        if (values.size() != that.values.size()) return false;

        // Only this map's keys are walked; with equal sizes, a key missing from the other map
        // comes back as null from that.values.get and fails the comparison.
        for (int i = 0; i < values.size(); i++) {
            int key = values.keyAt(i);
            if (ignoredProperties != null && ignoredProperties.contains(key)) {
                continue;
            }
            // Reference equality is checked before the proper equality check.
            if (values.get(key) != that.values.get(key)
                    && (values.get(key) == null && that.values.get(key) != null
                    || !values.get(key).equals(that.values.get(key)))) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when the key has a non-null entry; applyToAnnotation uses it to tell set properties
     * from cleared ones.
     */
    private synchronized boolean hasValue(int propertyId) {
        return values.get(propertyId) != null;
    }

    /**
     * Drops the value and the dirty mark together, without calling the listener or setting the
     * changed flag. Because the key is no longer dirty, the next applyToAnnotation writes nothing
     * for it.
     */
    public synchronized final void removeProperty(int property) {
        values.remove(property);
        dirtyKeys.remove(property);
    }

    /**
     * Replaces all values with those of other, reporting differences to the listener before the
     * replacement. Dirty keys and the changed flag stay as they were, so copied values are written
     * by the next apply only if their keys were already dirty.
     */
    public synchronized final void copyFrom(@NonNull AnnotationPropertyMap other) {
        notifyChanges(this, other);
        values.clear();
        for (int i = 0, size = other.values.size(); i < size; i++) {
            int nextId = other.values.keyAt(i);
            values.put(nextId, other.values.get(nextId));
        }
    }

    /**
     * Like copyFrom, but every key taken from other is marked dirty and the changed flag is set,
     * so the next applyToAnnotation writes all of them. If other is empty, the values are cleared
     * and changed keeps its old value. Keys that were only in this map keep any dirty mark they
     * had.
     */
    public synchronized final void copyFromMarkingDirty(@NonNull AnnotationPropertyMap other) {
        notifyChanges(this, other);
        values.clear();
        for (int i = 0, size = other.values.size(); i < size; i++) {
            int nextId = other.values.keyAt(i);
            values.put(nextId, other.values.get(nextId));
            dirtyKeys.add(nextId);
            changed = true;
        }
    }

    /**
     * Walks only the keys of next, so a key present in old but absent from next produces no
     * callback. Values are compared by reference: an equal but distinct instance is reported, and
     * the same instance is not. Callers must run this before clearing values, since old is this
     * map.
     */
    private void notifyChanges(@NonNull AnnotationPropertyMap old, @NonNull AnnotationPropertyMap next) {
        if (listener == null || notificationsSuppressed) {
            return;
        }
        for (int i = 0, size = next.values.size(); i < size; i++) {
            int nextId = next.values.keyAt(i);
            Object oldVal = old.values.get(nextId);
            Object newVal = next.values.get(nextId);
            if (oldVal != newVal) {
                listener.onPropertyChanged(nextId, oldVal, newVal);
            }
        }
    }

    /**
     * Wraps a non-null date in an ImmutableDate before storing it; null removes the property, as
     * setProperty(property, null) does.
     */
    public final void setDate(int property, @Nullable Date date) {
        setProperty(property, date == null ? null : new ImmutableDate(date));
    }

    /**
     * Does nothing when both the stored and the new value are null; otherwise null removes the key
     * and any other value replaces it. For setProperty(5, "a") with nothing at key 5: the entry is
     * added, 5 joins dirtyKeys, changed becomes true and the listener gets (5, null, "a"). Setting
     * the same instance again still marks the key dirty, but the listener is skipped because its
     * check is by reference.
     */
    public synchronized final void setProperty(int property, @Nullable Object value) {
        Object old = values.get(property);
        if (old != null || value != null) {
            if (value == null) {
                values.remove(property);
            } else {
                values.put(property, value);
            }
            if (!notificationsSuppressed) {
                dirtyKeys.add(property);
                changed = true;
                if (listener != null && old != value) {
                    listener.onPropertyChanged(property, old, value);
                }
            }
        }
    }

    /**
     * Returns null when no value is set and throws IllegalArgumentException when the stored value
     * is not an instance of type. A key must therefore be read with the class it was stored as, or
     * a supertype.
     */
    @Nullable
    public synchronized final <T> T getProperty(int property, @NonNull Class<T> type) {
        Object value = values.get(property);
        if (value == null) return null;

        if (type.isInstance(value)) {
            return type.cast(value);
        } else {
            throw new IllegalArgumentException("Property with key " + property + " is not a " + type.getName());
        }
    }

    /**
     * The default is returned only when no value is set; a value of the wrong class still throws
     * instead of falling back.
     */
    @NonNull
    public synchronized final <T> T getPropertyOrDefault(int property, @NonNull Class<T> type, @NonNull T defaultValue) {
        Object value = values.get(property);
        if (value == null) return defaultValue;

        if (!type.isInstance(value)) throw new IllegalArgumentException("Property with key " + property + " is not a " + type.getName());

        return type.cast(value);
    }

    @Nullable
    public final String getString(int property) {
        return getProperty(property, String.class);
    }

    @Nullable
    private Integer getInteger(int property) {
        return getProperty(property, Integer.class);
    }

    /**
     * defaultValue is boxed to Integer for the lookup, so a Long or Short stored under this key
     * throws instead of being converted.
     */
    @NonNull
    public final Integer getIntegerOrDefault(int property, final int defaultValue) {
        return getPropertyOrDefault(property, Integer.class, defaultValue);
    }

    @NonNull
    public final Float getFloatOrDefault(int property, final float defaultValue) {
        return getPropertyOrDefault(property, Float.class, defaultValue);
    }

    @Nullable
    public final Date getDate(int property) {
        return getProperty(property, Date.class);
    }

    /**
     * A missing value reads as false.
     */
    @NonNull
    public final Boolean getBooleanOrDefault(int property) {
        return getPropertyOrDefault(property, Boolean.class, false);
    }

    /** Clears the dirty keys and the changed flag. */
    public synchronized final void clearDirty() {
        dirtyKeys.clear();
        changed = false;
    }

    /** Whether any property key is dirty. */
    public synchronized final boolean hasDirtyKeys() {
        return !dirtyKeys.isEmpty();
    }

    /**
     * Whether a property was changed since the flag was last cleared with {@link #clearDirty()}.
     */
    public synchronized final boolean isChanged() {
        return changed;
    }

    /**
     * Serializes the dirty properties into two FlatBuffers tables and hands them, with the native
     * annotation, to rectResolver. Returns false without changing anything when no key is dirty,
     * and true after a write. The lock on rectResolver is taken before the lock on this map.
     */
    public final boolean applyToAnnotation(@NonNull AnnotationRectResolver rectResolver,
            @NonNull NativeAnnotation nativeAnnotation) {
        synchronized (rectResolver) {
            synchronized (this) {
                // The empty check comes before the license check, so a map with nothing to write
                // returns false even when editing is not licensed.
                if (dirtyKeys.isEmpty()) {
                    return false;
                }

                // Throws InvalidPSPDFKitLicenseException when the license features deny annotation
                // editing; no table has been built yet and all dirty keys stay set.
                boolean allow = Analytics.getLicenseFeatures().canEditAnnotations();
                if (!allow)
                    throw new InvalidPSPDFKitLicenseException("Your license does not allow annotation editing.");

                // First table: dirty properties that no longer have a value are written with
                // empty values so that they get cleared.
                FbsBuilder nullsBuilder = new FbsBuilder((byte) 0);
                // The nulls table reads keys and values through this writer's annotationData.
                AnnotationDataWriter nullsWriter = AnnotationDataWriter.of(this);

                // One empty string is created before startObject and reused for every cleared
                // string-like slot, because FlatBuffers does not allow creating strings while a
                // table is open.
                int nullOffset = nullsBuilder.createString("");
                RootTable.startObject(nullsBuilder);
                // Only dirty keys without a value reach the switch. Keys that have no case in it,
                // such as the color and enum keys, add nothing to this table.
                for (int key : nullsWriter.annotationData.dirtyKeys) {
                    if (nullsWriter.annotationData.hasValue(key)) continue;
                    switch (key) {
                        case 2:
                            RootTable.addIntSlot44(nullsBuilder, nullOffset);
                            break;
                        case 3:
                            RootTable.addIntSlot39(nullsBuilder, nullOffset);
                            break;
                        case 4:
                            RootTable.addIntSlot41(nullsBuilder, nullOffset);
                            break;
                        case 5:
                            RootTable.addIntSlot40(nullsBuilder, nullOffset);
                            break;
                        case 6:
                            RootTable.addIntSlot48(nullsBuilder, nullOffset);
                            break;
                        case 7:
                            // Keys 7 and 8 are cleared with a zero long struct instead of the
                            // empty string.
                            RootTable.addIntSlot45(nullsBuilder, ULongValue.createLongStruct(nullsBuilder, 0L));
                            break;
                        case 8:
                            RootTable.addIntSlot46(nullsBuilder, ULongValue.createLongStruct(nullsBuilder, 0L));
                            break;
                        case 15:
                            RootTable.addIntSlot21(nullsBuilder, nullOffset);
                            break;
                        case 18:
                            // A zero value equals the default and is only written when defaults are forced.
                            nullsBuilder.forceDefaults = true;
                            RootTable.addIntSlot2(nullsBuilder, 0);
                            nullsBuilder.forceDefaults = false;
                            break;
                        case 20:
                            RootTable.addIntSlot4(nullsBuilder, nullOffset);
                            break;
                        case 21:
                            RootTable.addIntSlot62(nullsBuilder, nullOffset);
                            break;
                        case 1001:
                            RootTable.addIntSlot27(nullsBuilder, nullOffset);
                            break;
                        case 3000:
                            RootTable.addIntSlot10(nullsBuilder, nullOffset);
                            break;
                        case 6000:
                            RootTable.addIntSlot43(nullsBuilder, nullOffset);
                            break;
                        case 6001:
                            RootTable.addIntSlot42(nullsBuilder, nullOffset);
                            break;
                        default:
                            break;
                    }
                }
                // The nulls table is finished before the second builder starts; the two builders
                // share no state.
                nullsBuilder.finish(RootTable.endObject(nullsBuilder));

                // This second builder holds the current values of the dirty keys.
                FbsBuilder builder = new FbsBuilder((byte) 0);
                AnnotationDataWriter writer = AnnotationDataWriter.of(this);

                // Offsets of strings, vectors and nested objects for the dirty keys. They are
                // built before startObject because FlatBuffers cannot create them inside an open
                // table.
                SparseArrayCompat<Integer> offsets = new SparseArrayCompat<>();
                for (int k : writer.annotationData.dirtyKeys) {
                    switch (k) {
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 20:
                        case 21:
                        case 1001:
                        case 4000:
                        case 6000:
                        case 6001:
                            // A dirty string key with no value gets no offset here and falls
                            // through to the 0 entry added below.
                            String str = writer.annotationData.getString(k);
                            if (str != null) offsets.put(k, builder.createString(str));
                            break;
                        case 9:
                            offsets.put(k, FlatbufferConverters.toFbsRectOffset(
                                    writer.annotationData.getProperty(k, RectF.class), builder));
                            break;
                        case 15:
                            // Key 15 always gets a vector, which is empty when no list is stored.
                            List intList = writer.annotationData.getPropertyOrDefault(k,
                                    List.class,
                                    Collections.emptyList());
                            offsets.put(k, AnnotationDataWriter.writeIntList(intList, builder));
                            break;
                        case 22:
                            offsets.put(k, FlatbufferConverters.toFbsRectOffset(
                                    writer.annotationData.getProperty(k, RectF.class), builder));
                            break;
                        case 100:
                            List points = (List) writer.annotationData.getProperty(k, Object.class);
                            if (points != null) {
                                offsets.put(k, AnnotationDataWriter.writePointList(points, builder));
                            }
                            break;
                        case 102:
                            // Key 102 must hold an ArrayList; another List implementation makes
                            // getProperty throw.
                            List lineEnds = writer.annotationData.getProperty(102, ArrayList.class);
                            if (lineEnds != null) {
                                offsets.put(k, AnnotationDataWriter.writeLineEndTypes(lineEnds, builder));
                            }
                            break;
                        case 103:
                            List pointLists = (List) writer.annotationData.getProperty(k, Object.class);
                            if (pointLists != null) {
                                offsets.put(k, AnnotationDataWriter.writePointListList(pointLists, builder));
                            }
                            break;
                        case 3000:
                            Action action = writer.annotationData.getProperty(k, Action.class);
                            if (action != null) offsets.put(k, FlatbufferConverters.toFbsActionOffset(action, builder));
                            break;
                        case 5000:
                            List rects = (List) writer.annotationData.getProperty(k, Object.class);
                            if (rects != null) {
                                offsets.put(k, AnnotationDataWriter.writeRectList(rects, builder));
                            }
                            break;
                        default:
                            break;
                    }
                    // Make sure that the field has a corresponding offset.
                    if (offsets.indexOfKey(k) < 0) {
                        offsets.put(k, 0);
                    }
                }

                // The second pass adds each dirty key's slot to the open table. Scalars and
                // structs are written inline here, while strings and vectors use the offsets
                // gathered above.
                RootTable.startObject(builder);
                for (int key : writer.annotationData.dirtyKeys) {
                    switch (key) {
                        // Keys 0 and 1 are accepted but never written.
                        case 0:
                        case 1:
                            break;
                        case 2:
                            // String slots are added only when a value exists; cleared ones were
                            // already written to the nulls table.
                            if (writer.annotationData.hasValue(key))
                                RootTable.addIntSlot44(builder, offsets.get(key));
                            break;
                        case 3:
                            if (writer.annotationData.hasValue(key))
                                RootTable.addIntSlot39(builder, offsets.get(key));
                            break;
                        case 4:
                            if (writer.annotationData.hasValue(key))
                                RootTable.addIntSlot41(builder, offsets.get(key));
                            break;
                        case 5:
                            if (writer.annotationData.hasValue(key))
                                RootTable.addIntSlot40(builder, offsets.get(key));
                            break;
                        case 6:
                            if (writer.annotationData.hasValue(key))
                                RootTable.addIntSlot48(builder, offsets.get(key));
                            break;
                        case 7:
                            // When the converter returns null, no slot is added; cleared dates are
                            // carried by the nulls table.
                            Integer date7Id = FlatbufferConverters.toFbsDateOffset(
                                    writer.annotationData.getDate(key), builder);
                            if (date7Id != null) RootTable.addIntSlot45(builder, date7Id);
                            break;
                        case 8:
                            Integer lastModifiedId = FlatbufferConverters.toFbsDateOffset(
                                    writer.annotationData.getDate(key), builder);
                            if (lastModifiedId != null) RootTable.addIntSlot46(builder, lastModifiedId);
                            break;
                        case 9:
                            Integer bboxId = FlatbufferConverters.toFbsRectOffset(
                                    writer.annotationData.getProperty(key, RectF.class), builder);
                            if (bboxId != null) RootTable.addIntSlot5(builder, bboxId);
                            break;
                        case 10:
                            Integer color10Id = FlatbufferConverters.toFbsColorOffset(
                                    writer.annotationData.getInteger(key), builder);
                            if (color10Id != null) RootTable.addIntSlot13(builder, color10Id);
                            break;
                        case 11:
                            Integer color11Id = FlatbufferConverters.toFbsColorOffset(
                                    writer.annotationData.getInteger(key), builder);
                            if (color11Id != null) RootTable.addIntSlot15(builder, color11Id);
                            break;
                        case 12:
                            Integer float12Id = FlatbufferConverters.toFbsFloatOffset(
                                    writer.annotationData.getProperty(key, Float.class), builder);
                            if (float12Id != null) RootTable.addIntSlot19(builder, float12Id);
                            break;
                        case 13:
                            Integer color13Id = FlatbufferConverters.toFbsColorOffset(
                                    writer.annotationData.getInteger(key), builder);
                            if (color13Id != null) RootTable.addIntSlot14(builder, color13Id);
                            break;
                        case 14:
                            // Enum keys are written even when no value is stored; the stored value
                            // goes to the converter together with a fixed enum constant.
                            RootTable.addShortSlot22(builder,
                                    FlatbufferConverters.toFbsEnumOffset(
                                            writer.annotationData.getProperty(key, BorderStyle.class),
                                            BorderStyle.NONE));
                            break;
                        case 15:
                            // Written unconditionally; the first pass always built a vector for
                            // key 15, empty when no list is stored.
                            RootTable.addIntSlot21(builder, offsets.get(key));
                            break;
                        case 16:
                            Long flagsId = FlatbufferConverters.toFbsEnumSetOffset(
                                    writer.annotationData.getProperty(16, EnumSet.class));
                            // When the converter returns null, the slot is skipped.
                            if (flagsId != null) {
                                // A zero value equals the default and is only written when defaults are forced.
                                if (flagsId == 0L) {
                                    builder.forceDefaults = true;
                                }
                                RootTable.addLongSlot47(builder, flagsId);
                                if (flagsId == 0L) {
                                    builder.forceDefaults = false;
                                }
                            }
                            break;
                        case 17:
                            // Key 17 is written every time it is dirty, as 0 when unset. Key 18
                            // below is written only when set; its cleared form goes through the
                            // nulls table.
                            RootTable.addIntSlot63(builder, writer.annotationData.getIntegerOrDefault(key, 0).intValue());
                            break;
                        case 18:
                            if (writer.annotationData.hasValue(key))
                                RootTable.addIntSlot2(builder, writer.annotationData.getIntegerOrDefault(key, 0).intValue());
                            break;
                        case 19:
                            RootTable.addShortSlot64(builder,
                                    FlatbufferConverters.toFbsEnumOffset(
                                            writer.annotationData.getProperty(key, AuthorState.class),
                                            AuthorState.NONE));
                            break;
                        case 20:
                            if (writer.annotationData.hasValue(key))
                                RootTable.addIntSlot4(builder, offsets.get(key));
                            break;
                        case 21:
                            if (writer.annotationData.hasValue(key))
                                RootTable.addIntSlot62(builder, offsets.get(key));
                            break;
                        case 22:
                            Integer rect22Id = FlatbufferConverters.toFbsRectOffset(
                                    writer.annotationData.getProperty(key, RectF.class), builder);
                            if (rect22Id != null) RootTable.addIntSlot6(builder, rect22Id);
                            break;
                        case 23:
                            RootTable.addShortSlot20(builder,
                                    FlatbufferConverters.toFbsEnumOffset(
                                            writer.annotationData.getProperty(key, BlendMode.class),
                                            BlendMode.NORMAL));
                            break;
                        case 100:
                            // These vector keys are written unconditionally with whatever offset
                            // the first pass recorded, which is 0 when no value was stored.
                            RootTable.addIntSlot9(builder, offsets.get(key));
                            break;
                        case 101:
                            RootTable.addFloatSlot18(builder, writer.annotationData.getFloatOrDefault(key, 0.0f).floatValue());
                            break;
                        case 102:
                            RootTable.addIntSlot34(builder, offsets.get(key));
                            break;
                        case 103:
                            RootTable.addIntSlot8(builder, offsets.get(key));
                            break;
                        case 1000:
                            // The stored Integer is narrowed to a byte, keeping its low eight
                            // bits, so 300 becomes 44.
                            RootTable.addByteSlot51(builder,
                                    (byte) writer.annotationData.getIntegerOrDefault(key, 0).intValue());
                            break;
                        case 1001:
                            if (writer.annotationData.hasValue(key))
                                RootTable.addIntSlot27(builder, offsets.get(key));
                            break;
                        case 1002:
                            RootTable.addFloatSlot28(builder, writer.annotationData.getFloatOrDefault(key, 0.0f).floatValue());
                            break;
                        case 1004:
                            Integer color1004Id = FlatbufferConverters.toFbsColorOffset(
                                    writer.annotationData.getInteger(key), builder);
                            if (color1004Id != null)
                                RootTable.addIntSlot17(builder, color1004Id);
                            break;
                        case 2000:
                            // Boolean keys are written every time they are dirty, as false when
                            // unset.
                            RootTable.addBoolSlot50(builder,
                                    writer.annotationData.getBooleanOrDefault(key).booleanValue());
                            break;
                        case 3000:
                            if (writer.annotationData.hasValue(key))
                                RootTable.addIntSlot10(builder, offsets.get(key));
                            break;
                        case 4000:
                            // Key 4000 has no case in the nulls table, so when its string is
                            // cleared no slot is written at all.
                            if (writer.annotationData.getString(key) != null) {
                                RootTable.addIntSlot12(builder, offsets.get(key));
                            }
                            break;
                        case 4001:
                            RootTable.addBoolSlot52(builder,
                                    writer.annotationData.getBooleanOrDefault(key).booleanValue());
                            break;
                        case 5000:
                            RootTable.addIntSlot7(builder, offsets.get(key));
                            break;
                        case 6000:
                            if (writer.annotationData.hasValue(key))
                                RootTable.addIntSlot43(builder, offsets.get(key));
                            break;
                        case 6001:
                            if (writer.annotationData.hasValue(key))
                                RootTable.addIntSlot42(builder, offsets.get(key));
                            break;
                        // Any dirty key without a case here throws and aborts the apply with all
                        // keys still dirty. A new property id needs a case in this loop, and also
                        // in the first loop if it needs an offset.
                        default:
                            throw new IllegalArgumentException(String.format(
                                    Locale.US,
                                    "Field implementation missing (%d), implement field conversion!",
                                    key));
                    }
                }
                builder.finish(RootTable.endObject(builder));

                // The resolver gets the native annotation, the value table and the nulls table as
                // byte arrays; a non-null result replaces the value at key 9.
                RectF newBoundingBox = rectResolver.computeAnnotationRect(
                        nativeAnnotation,
                        builder.toByteArray(),
                        nullsBuilder.toByteArray());
                if (newBoundingBox != null) {
                    // Stored directly in values rather than through setProperty, so key 9 is
                    // neither marked dirty nor reported to the listener.
                    values.put(9, newBoundingBox);
                }

                // Update last modified field.
                values.put(8, new Date());

                // Key 8 was set just above as a plain Date, directly in values, bypassing setDate,
                // the dirty set and the listener. Dirty keys are cleared only after the native
                // call, so a throw earlier in the method leaves them dirty. The changed flag is
                // not reset here.
                dirtyKeys.clear();
                return true;
            }
        }
    }

    /**
     * Sets notificationsSuppressed around the load, so any setProperty calls made while filling
     * the map store values without marking keys dirty or calling the listener.
     */
    public synchronized final void loadFromAnnotation(@NonNull NativeAnnotationManager nativeAnnotationManager, @NonNull NativeAnnotation nativeAnnotation) {
        notificationsSuppressed = true;
        byte[] buffer = nativeAnnotationManager.getProperties(nativeAnnotation);
        // ByteBuffer.wrap shares the returned array rather than copying it;
        // PropertyDeserializer.writeTo then fills this map from the table read out of it.
        RootTable rootTable = RootTable.fromByteBuffer(ByteBuffer.wrap(buffer));
        PropertyDeserializer.create(rootTable).writeTo(this);
        notificationsSuppressed = false;
    }
}
