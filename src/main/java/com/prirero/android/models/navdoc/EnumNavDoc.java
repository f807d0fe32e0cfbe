/*
 * NavDoc holding a list of row elements and an optional list of header rows.
 */
package com.prirero.android.models.navdoc;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.models.SpotManRowNavDoc;

import java.util.ArrayList;
import java.util.List;

public class EnumNavDoc extends NavDoc {

    private static final long serialVersionUID = -9000026931896084271L;

    @JsonProperty("header")
    private List<RowNavDoc> header;

    @JsonProperty("el")
    protected List<SpotManRowNavDoc> elements;

    /**
     * Returns the elements after passing them through CollectionHelper.removeNulls.
     */
    public List<? extends RowNavDoc> getElements() {
        return CollectionHelper.removeNulls(elements);
    }

    /**
     * Replaces a null header with a new empty list and stores it. Callers can therefore add to the
     * returned list and the additions are kept.
     */
    public List<RowNavDoc> getHeaders() {
        if (header == null) {
            header = new ArrayList<RowNavDoc>();
        }
        return header;
    }

    /**
     * Adds the elements to the parent's debug string; headers are left out.
     */
    @Override
    @NonNull
    protected MoreObjects.ToStringHelper getStringHelper() {
        return super.getStringHelper().add("elements", elements);
    }

}
