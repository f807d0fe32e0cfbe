/*
 * Block info for comment blocks: typed to CommentContent, it returns a new CommentBlockCreator on
 * each getBlockCreatorInner call.
 */
package com.prirero.android.models.block.feed;

import com.prirero.android.models.block.AdjustableSizeBlockInfo;

public class CommentBlockInfo extends AdjustableSizeBlockInfo<CommentContent> {

    private static final long serialVersionUID = 4651682574118503054L;

    @Override
    protected CommentBlockCreator getBlockCreatorInner() {
        return new CommentBlockCreator();
    }
}
