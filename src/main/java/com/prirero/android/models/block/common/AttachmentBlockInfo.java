/*
 * Ties attachment content to an adjustable-size block, and builds a new AttachmentBlockCreator
 * each time a creator is requested.
 */
package com.prirero.android.models.block.common;

import com.prirero.android.models.block.AdjustableSizeBlockInfo;

public class AttachmentBlockInfo extends AdjustableSizeBlockInfo<AttachmentContent> {
    private static final long serialVersionUID = -7365864470657812281L;

    @Override
    protected AttachmentBlockCreator getBlockCreatorInner() {
        return new AttachmentBlockCreator();
    }
}
