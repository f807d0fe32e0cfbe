/*
 * Renders a list header block: after the base setup, it shows the subtitle from ListHeaderContent
 * when that subtitle is non-empty and hides it otherwise. The view holder finds the title through
 * listHeaderTitle and the subtitle through listHeaderSubtitle, and themeBlockView adds nothing to
 * the base theming.
 */
package com.prirero.android.models.block.common;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;

/**
 * Renders a ListHeader block.
 *
 * @see ListHeaderBlockInfo
 * @see ListHeaderContent
 */
public class ListHeaderBlockCreator extends NewBlockCreator<ListHeaderContent, ListHeaderBlockCreator.ListHeaderBlockViewHolder> {

    /**
     * Package-private, so only classes in this package, such as ListHeaderBlockInfo, create it.
     */
    ListHeaderBlockCreator() {
    }

    @Override
    public ListHeaderBlockCreator setupBlockView() {
        super.setupBlockView();

        // TextUtils.isEmpty treats null and an empty string alike, and GONE makes a missing
        // subtitle take no layout space.
        if (!TextUtils.isEmpty(getBlockContent().getSubtitle())) {
            viewHolder.subtitle.setVisibility(View.VISIBLE);
            viewHolder.subtitle.setText(getBlockContent().getSubtitle());
        } else {
            viewHolder.subtitle.setVisibility(View.GONE);
        }

        return this;
    }

    @Override
    public ListHeaderBlockCreator themeBlockView() {
        super.themeBlockView();

        return this;
    }

    public static class ListHeaderBlockViewHolder extends BlockCreator.BlockViewHolder {

        TextView subtitle;

        @Override
        protected int getBlockTitleId() {
            return R.id.listHeaderTitle;
        }

        public ListHeaderBlockViewHolder(ViewGroup blockView) {
            super(blockView);

            subtitle = blockView.findViewById(R.id.listHeaderSubtitle);
        }
    }
}
