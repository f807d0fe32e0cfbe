/*
 * Serializable root of the row data classes, carrying the raw render values. toString builds a
 * Guava ToStringHelper through getStringHelper, which subclasses extend, and omits null values.
 */
package com.prirero.android.ui.inflaters.rowinfo;

import android.support.annotation.NonNull;

import com.google.common.base.MoreObjects;
import com.prirero.android.utils.RenderValues;

import java.io.Serializable;

public class RowInfo implements Serializable {

	private static final long serialVersionUID = -1903289689874966015L;

	public RenderValues rawData;

    public RowInfo() {
    }

    @Override
    public String toString() {
        return getStringHelper().omitNullValues().toString();
    }

    /**
     * The base helper names only the class; overrides call super and then add their own fields.
     */
    @NonNull
    protected MoreObjects.ToStringHelper getStringHelper() {
        return MoreObjects.toStringHelper(this);
    }
}
