/*
 * An EnumNavDoc whose elements are SpotManRowNavDoc rows, with polymorphic type ids turned off for
 * Jackson.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.models.navdoc.EnumNavDoc;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class SpotManNavDoc extends EnumNavDoc {

    private static final long serialVersionUID = 8231083287505411138L;

    @Override
    public List<? extends SpotManRowNavDoc> getElements() {
        return CollectionHelper.removeNulls(elements);
    }

}
