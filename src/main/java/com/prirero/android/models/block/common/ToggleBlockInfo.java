package com.prirero.android.models.block.common;

import com.prirero.android.models.block.AdjustableSizeBlockInfo;

/**
 * Represents a Toggle block.
 * A toggle could be a Checkbox or a Switch, check {@link ToggleBlockCreator.Type} for more info.
 * Toggles has support of style customization and optional "on toggle" action.
 *
 * @see ToggleBlockCreator
 * @see ToggleContent
 */
public class ToggleBlockInfo extends AdjustableSizeBlockInfo<ToggleContent> {
    /**
     * This serialVersionUID is the same value SeparatorBlockInfo uses.
     */
    private static final long serialVersionUID = 9121177848763137318L;

    @Override
    protected ToggleBlockCreator getBlockCreatorInner() {
        // Each call to getBlockCreatorInner returns a new ToggleBlockCreator.
        return new ToggleBlockCreator();
    }
}
