/*
 * Block info for image blocks. It builds a new ImageBlockCreator on each call and tells Jackson to
 * read lazy data as SingleActionBlockData of ImageContent.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.core.type.TypeReference;

public class ImageBlockInfo extends FixedSizeBlockInfo<ImageContent> {

    private static final long serialVersionUID = -6310491407465350464L;

    @Override
    protected ImageBlockCreator getBlockCreatorInner() {
        return new ImageBlockCreator();
    }

    @Override
    public TypeReference<SingleActionBlockData<ImageContent>> getLazyDataType() {
        return new TypeReference<SingleActionBlockData<ImageContent>>() {
        };
    }

}
