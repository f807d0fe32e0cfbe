package com.prirero.android.models.block.common;

import com.prirero.android.models.block.AdjustableSizeBlockInfo;

/**
 * A block with customizable size. Contains an editable text with a hint.
 */
public class HintEditTextBlockInfo extends AdjustableSizeBlockInfo<HintEditTextContent> {
    /**
     * Each call to getBlockCreatorInner returns a new HintEditTextBlockCreator.
     */
    private static final long serialVersionUID = 5948737356622896918L;

    @Override
    protected HintEditTextBlockCreator getBlockCreatorInner() {
        return new HintEditTextBlockCreator();
    }
}
