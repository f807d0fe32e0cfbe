/*
 * Makes a whole block clickable for creators whose data carries MultipleActionBlockData.Actions.
 */
package com.prirero.android.models.block;

import com.prirero.android.models.AppScriptButtonClickListener;

public abstract class NewBlockCreator<C extends BlockContent, H extends BlockCreator.BlockViewHolder>
        extends BlockCreator<C, MultipleActionBlockData.Actions, H> {


    /**
     * If either the actions object or its block action is null, click feedback is removed.
     * Otherwise the listener is built with the block action read now, at setup time.
     */
    @Override
    protected NewBlockCreator setupActions() {
        //set gesture for full-block navigation
        if (getActions() == null) {
            removeBlockClickFeedback();
        } else if (getActions().getBlockAction() == null) {
            removeBlockClickFeedback();
        } else {
            viewHolder.blockContentView.setOnClickListener(new AppScriptButtonClickListener(getActions().getBlockAction()));
        }

        return this;
    }


}
