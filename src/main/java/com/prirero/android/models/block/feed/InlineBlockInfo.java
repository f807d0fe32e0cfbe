/*
 * Links inline content to its view builder: each call to getBlockCreatorInner returns a new
 * InlineBlockCreator.
 */
package com.prirero.android.models.block.feed;

import com.prirero.android.models.block.AdjustableSizeBlockInfo;

public class InlineBlockInfo extends AdjustableSizeBlockInfo<InlineContent> {

    private static final long serialVersionUID = 4651682523741185054L;

    @Override
    protected InlineBlockCreator getBlockCreatorInner() {
        return new InlineBlockCreator();
    }

}
