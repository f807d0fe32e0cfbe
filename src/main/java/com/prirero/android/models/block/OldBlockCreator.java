package com.prirero.android.models.block;

import android.view.View;

import com.prirero.android.helpers.NavEventsUtils;

import java.util.List;

/**
 * Instantiates Blocks perform NavEvents on click
 *
 * That's assuming action is a list of NavEvents to run.
 **/
abstract class OldBlockCreator<C extends BlockContent, H extends BlockCreator.BlockViewHolder>
        extends BlockCreator<C, List<String>, H> {

    @Override
    protected BlockCreator setupActions() {
        // getActions is read at click time, not when set up.
        viewHolder.blockContentView.setOnClickListener((View view) -> NavEventsUtils.runActions(getActions()));
        return this;
    }

}
