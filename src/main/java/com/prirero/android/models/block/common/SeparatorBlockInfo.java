/*
 * Describes a separator block with no content of its own; each call to getBlockCreatorInner builds
 * a new SeparatorBlockCreator to render it.
 */
package com.prirero.android.models.block.common;

import com.prirero.android.models.block.AdjustableSizeBlockInfo;
import com.prirero.android.models.block.BlockContent;

/**
 * Represents a Separator (line,divider) block.
 *
 * @see SeparatorBlockCreator
 */
public class SeparatorBlockInfo extends AdjustableSizeBlockInfo<BlockContent> {
    private static final long serialVersionUID = 9121177848763137318L;

    @Override
    protected SeparatorBlockCreator getBlockCreatorInner() {
        return new SeparatorBlockCreator();
    }
}
