package com.pspdfkit.framework;

/**
 * Helper class for nullable object types in generics.
 */
final public class NullableHolder<T> {
    /**
     * Lets a possibly null value travel through generic types that do not accept null items.
     */
    public final T value;

    public NullableHolder(T value) {
        this.value = value;
    }

    public final boolean isNull() {
        return this.value == null;
    }
}
