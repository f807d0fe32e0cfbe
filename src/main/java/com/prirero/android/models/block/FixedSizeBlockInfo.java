/*
 * Deserializes its JSON data object into a SingleActionBlockData of C, using List<String> as
 * BlockInfo's second type argument.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

/**
 * A BlockInfo type for blocks with a fixed size.
 */
public abstract class FixedSizeBlockInfo<C extends BlockContent> extends BlockInfo<C, List<String>> {

    private static final long serialVersionUID = -7462916563569850968L;

    @JsonProperty("data")
    private SingleActionBlockData<C> embeddedBlockData;

    @Override
    public SingleActionBlockData<C> getEmbeddedBlockData() {
        return embeddedBlockData;
    }

    /**
     * Subclasses return an anonymous TypeReference so that Jackson keeps the full generic type,
     * which erasure would otherwise drop.
     */
    @Override
    public abstract TypeReference<? extends SingleActionBlockData<C>> getLazyDataType();
}
