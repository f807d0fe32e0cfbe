package com.prirero.android.models.block.common;

import com.prirero.android.models.block.AdjustableSizeBlockInfo;

/**
 * This "block" represents a declaration of a header for a list.
 *
 * @see ListHeaderBlockCreator
 * @see ListHeaderContent
 */
public class ListHeaderBlockInfo extends AdjustableSizeBlockInfo<ListHeaderContent> {
    /**
     * Each call to getBlockCreatorInner returns a new ListHeaderBlockCreator.
     */
    private static final long serialVersionUID = -8042643227002625547L;

    @Override
    protected ListHeaderBlockCreator getBlockCreatorInner() {
        return new ListHeaderBlockCreator();
    }
}
