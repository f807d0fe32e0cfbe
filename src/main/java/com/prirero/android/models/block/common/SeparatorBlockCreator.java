/*
 * Renders a divider block whose look comes entirely from the block's theme directives:
 * themeBlockView colors the vSeparator view and sets its four margins, while setupBlockView only
 * defers to the base class. The content type is plain BlockContent, since a separator carries no
 * data of its own.
 */
package com.prirero.android.models.block.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.block.BlockContent;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;

/**
 * Renders a Separator (line,divider) block.
 *
 * @see SeparatorBlockInfo
 */
public class SeparatorBlockCreator extends NewBlockCreator<BlockContent, SeparatorBlockCreator.SeparatorBlockViewHolder> {
    private static final String THEME_MARGIN_TOP = "margin_top";
    private static final String THEME_MARGIN_BOTTOM = "margin_bottom";
    private static final String THEME_MARGIN_LEFT = "margin_left";
    private static final String THEME_MARGIN_RIGHT = "margin_right";
    private static final String THEME_COLOR = "color";

    SeparatorBlockCreator() {
    }

    @Override
    public SeparatorBlockCreator themeBlockView() {
        JsonNode blockDirectives = getBlockDirectives();

        // path never returns null, so an absent color key still reaches parseColor, which is given
        // the divider color resource as its fallback.
        viewHolder.separator.setBackgroundColor(
                ThemeHelper.getInstance().parseColor(
                        blockDirectives.path(THEME_COLOR).asText(),
                        viewHolder.separator.getResources().getColor(R.color.divider)));

        // The cast requires the separator's parent to be a LinearLayout; any other parent's params
        // would throw ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.separator.getLayoutParams();
        // Each absent margin key gives 0 through asInt(0), so margins missing from the directives
        // are reset rather than kept from the layout; values go in as raw pixels with no unit
        // conversion.
        params.topMargin = blockDirectives.path(THEME_MARGIN_TOP).asInt(0);
        params.bottomMargin = blockDirectives.path(THEME_MARGIN_BOTTOM).asInt(0);
        params.leftMargin = blockDirectives.path(THEME_MARGIN_LEFT).asInt(0);
        params.rightMargin = blockDirectives.path(THEME_MARGIN_RIGHT).asInt(0);
        viewHolder.separator.setLayoutParams(params);

        return this;
    }

    @Override
    public BlockCreator setupBlockView() {
        return super.setupBlockView();
    }

    public static class SeparatorBlockViewHolder extends BlockCreator.BlockViewHolder {

        private final View separator;

        public SeparatorBlockViewHolder(ViewGroup blockView) {
            super(blockView);

            separator = blockView.findViewById(R.id.vSeparator);
        }
    }
}
