/*
 * Block info for list blocks. It creates a ListBlockCreator on each call and has Jackson read lazy
 * data as ListBlockData, the type that ListBlockCreator.getBlockData casts to.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.core.type.TypeReference;

public class ListBlockInfo extends FixedSizeBlockInfo<ListContent> {

    private static final long serialVersionUID = -1276296503298663602L;

    @Override
    protected ListBlockCreator getBlockCreatorInner() {
        return new ListBlockCreator();
    }

    @Override
    public TypeReference<ListBlockData> getLazyDataType() {
        return new TypeReference<ListBlockData>() {
        };
    }

}
