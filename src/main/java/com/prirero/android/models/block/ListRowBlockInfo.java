/*
 * Describes a fixed-size list-row block: it builds a ListRowBlockCreator, never returns a null
 * UiInfo, and tells Jackson to read lazy data as SingleActionBlockData of ListRowBlockContent.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;

public class ListRowBlockInfo extends FixedSizeBlockInfo<ListRowBlockContent> implements Serializable {

    private static final long serialVersionUID = 3772608673410311392L;

    @Override
    protected ListRowBlockCreator getBlockCreatorInner() {
        return new ListRowBlockCreator();
    }

    @Override
    public UiInfo getUiInfo() {
        UiInfo uiInfo = super.getUiInfo();
        // Falls back to a fresh default UiInfo, so callers of this block never have to check for
        // null.
        if (uiInfo == null)
            uiInfo = new UiInfo();
        return uiInfo;
    }


    @Override
    public TypeReference<SingleActionBlockData<ListRowBlockContent>> getLazyDataType() {
        // The anonymous subclass keeps the full generic type at runtime so Jackson can build the
        // nested content type.
        return new TypeReference<SingleActionBlockData<ListRowBlockContent>>() {};
    }

}
