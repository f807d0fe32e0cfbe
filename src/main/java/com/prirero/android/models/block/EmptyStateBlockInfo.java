/*
 * Block info for empty-state blocks; getBlockCreatorInner returns a new EmptyStateBlockCreator on
 * each call.
 */
package com.prirero.android.models.block;

public class EmptyStateBlockInfo extends AdjustableSizeBlockInfo<EmptyStateContent> {
    private static final long serialVersionUID = 319836665419488957L;

    @Override
    protected EmptyStateBlockCreator getBlockCreatorInner() {
        return new EmptyStateBlockCreator();
    }
}
