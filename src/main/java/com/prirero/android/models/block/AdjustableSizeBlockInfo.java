/*
 * Block info whose data always arrives embedded in the JSON under "data", as multiple-action block
 * data, and is never loaded lazily.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

abstract public class AdjustableSizeBlockInfo<C extends BlockContent> extends BlockInfo<C, MultipleActionBlockData.Actions>
{
    private static final long serialVersionUID = 6466668224286735960L;

    /**
     * Final and always throws, so no subclass can ask for a lazy load; loaders must read
     * getEmbeddedBlockData instead.
     */
    @Override
    public final TypeReference<? extends MultipleActionBlockData<C>> getLazyDataType()
    {
        throw new UnsupportedOperationException("BlockCreator.loadLazyBlockData() must use embeddedBlockData directly!");
    }

    @JsonProperty("data")
    private MultipleActionBlockData<C> embeddedBlockData;


    @Override
    public MultipleActionBlockData<C> getEmbeddedBlockData()
    {
        return embeddedBlockData;
    }

}
