/*
 * Block info for topic entries; each call to getBlockCreatorInner returns a new TopicBlockCreator.
 */
package com.prirero.android.models.block.feed;

import com.prirero.android.models.block.AdjustableSizeBlockInfo;

public class TopicBlockInfo extends AdjustableSizeBlockInfo<TopicContent> {

    private static final long serialVersionUID = 108043115396111555L;

    @Override
    protected TopicBlockCreator getBlockCreatorInner() {
        return new TopicBlockCreator();
    }
}
