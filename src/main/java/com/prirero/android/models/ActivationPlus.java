/*
 * Immutable pair of a pax field name and its value; the constructor rejects null for either with a
 * NullPointerException that carries a message, so the getters never return null.
 */
package com.prirero.android.models;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

public class ActivationPlus {
    private String paxField = "";
    private String paxValue = "";

    public ActivationPlus(@NonNull String paxField, @NonNull String paxValue) {
        this.paxField = Preconditions.checkNotNull(paxField, "PaxField is NULL!");
        this.paxValue = Preconditions.checkNotNull(paxValue, "PaxValue is NULL!");
    }

    @NonNull
    public String getPaxField() {
        return paxField;
    }

    @NonNull
    public String getPaxValue() {
        return paxValue;
    }
}
