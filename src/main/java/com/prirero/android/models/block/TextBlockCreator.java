/*
 * Fills and styles the view of a text block: subtitle and body texts, a title image, and optional
 * left and right images. setupBlockView copies the TextContent values into the
 * TextBlockViewHolder's views, hides the subtitle, body and side images when their values are
 * empty, and starts image loads through the shared ImageLoader. themeBlockView applies the JSON
 * directives to each view and picks the vertical alignment of the text column. It then schedules
 * setTextViewsLines, which trims line counts once the block has been laid out. adjustViewHeight
 * stretches the first child of elevated blocks taller than one unit.
 */
package com.prirero.android.models.block;

import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.enums.VerticalGravity;

/**
 * This class knows how to display a TextContent object as a View.
 */
public class TextBlockCreator extends OldBlockCreator<TextContent, TextBlockCreator.TextBlockViewHolder> {

    public TextBlockCreator() {
    }

    @Override
    public TextBlockCreator setupBlockView() {

        super.setupBlockView();

        final TextContent blockContent = getBlockContent();

        // A null or empty subtitle collapses the view with GONE so it takes no space in the text
        // column; otherwise it is set back to VISIBLE explicitly, since this method does not rely
        // on the view's previous visibility.
        if (Strings.isNullOrEmpty(blockContent.getSubtitleText())) {
            viewHolder.subtitleView.setVisibility(View.GONE);
        } else {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText(optionalRender(blockContent.getSubtitleText()));
        }

        if (Strings.isNullOrEmpty(blockContent.getBodyText())) {
            viewHolder.bodyView.setVisibility(View.GONE);
        } else {
            viewHolder.bodyView.setVisibility(View.VISIBLE);
            viewHolder.bodyView.setText(optionalRender(blockContent.getBodyText()));
        }

        // When actions exist, the texts layout gets accessibilityClickDelegate; without actions
        // the delegate is left as it was.
        if (getActions() != null) {
            ViewCompat.setAccessibilityDelegate(viewHolder.textsLayout, accessibilityClickDelegate);
        }

        ImageLoader imageLoader = getImageLoader();

        // The load is skipped when the view is already loading the same URI, so rebinding
        // identical content does not restart the request. An empty title image URI leaves the
        // view's visibility and current image untouched, unlike the side images below.
        String titleLoadingUri = imageLoader.getLoadingUriForView(viewHolder.titleImageView);
        String titleImageUri = optionalRender(blockContent.getTitleImageUri());
        if (!Strings.isNullOrEmpty(titleImageUri) && !titleImageUri.equals(titleLoadingUri)) {
            imageLoader.displayImage(titleImageUri, viewHolder.titleImageView, noCacheOptions);
        }

        String leftLoadingUri = imageLoader.getLoadingUriForView(viewHolder.leftImageView);
        String leftImageUri = optionalRender(blockContent.getLeftImageUri());
        // Side images follow the subtitle rule: an empty URI hides the view, otherwise it is made
        // visible and loaded unless that same URI is already loading.
        if (!Strings.isNullOrEmpty(leftImageUri)) {
            viewHolder.leftImageView.setVisibility(View.VISIBLE);
            if (!leftImageUri.equals(leftLoadingUri)) {
                imageLoader.displayImage(leftImageUri, viewHolder.leftImageView, noCacheOptions);
            }
        } else {
            viewHolder.leftImageView.setVisibility(View.GONE);
        }

        String rightLoadingUri = imageLoader.getLoadingUriForView(viewHolder.rightImageView);
        String rightImageUri = optionalRender(blockContent.getRightImageUri());
        if (!Strings.isNullOrEmpty(rightImageUri)) {
            viewHolder.rightImageView.setVisibility(View.VISIBLE);
            if (!rightImageUri.equals(rightLoadingUri)) {
                imageLoader.displayImage(rightImageUri, viewHolder.rightImageView, noCacheOptions);
            }
        } else {
            viewHolder.rightImageView.setVisibility(View.GONE);
        }

        return this;
    }

    /**
     * Shrinks the line counts of the three text views when their estimated height exceeds the
     * block. Text height is estimated per view as line count times text size, and usable height as
     * block height minus 8 × elevation factor × the title's start padding. Example: title 2 lines
     * at 40px, subtitle 1 at 30px and body 7 at 30px give 320; a 300px single-height block with
     * padding 4 leaves 300 − 32 = 268, so body drops to 6 (290), then 5 (260), and only the body
     * gets setLines(5) with an end ellipsis.
     */
    private void setTextViewsLines() {
        // Make sure the text elements layout has real height by the time we measure it
        viewHolder.blockContentView.post(() -> {
            float titleTextSize = viewHolder.titleView.getTextSize();
            float subtitleTextSize = viewHolder.subtitleView.getTextSize();
            float bodyTextSize = viewHolder.bodyView.getTextSize();

            int maxTitleLines = viewHolder.titleView.getLineCount();
            int maxSubtitleLines = viewHolder.subtitleView.getLineCount();
            int maxBodyLines = viewHolder.bodyView.getLineCount();

            float fullTextSize = maxTitleLines * titleTextSize + maxSubtitleLines * subtitleTextSize + maxBodyLines * bodyTextSize;
            float viewHeight = viewHolder.blockContentView.getHeight();
            float elevationFixFactor = isSingleHeightBlock() ? 1f : 1.4f;
            int subViewPaddingFactor = viewHolder.titleView.getPaddingStart();
            float heightNoPadding = viewHeight - 8f * elevationFixFactor * subViewPaddingFactor;
            int finalTitleMaxLines = maxTitleLines;
            int finalSubtitleMaxLines = maxSubtitleLines;
            int finalBodyMaxLines = maxBodyLines;
            // Each pass takes one line from the lowest field that still has more than one line.
            // The loop ends once the text fits or every field is down to one line or fewer, in
            // which case it stops without further trimming.
            while (fullTextSize > heightNoPadding) {
                // Remove lines starting from the bottom fields
                if (finalBodyMaxLines > 1) {
                    finalBodyMaxLines--;
                    fullTextSize -= bodyTextSize;
                } else if (finalSubtitleMaxLines > 1) {
                    finalSubtitleMaxLines--;
                    fullTextSize -= subtitleTextSize;
                } else if (finalTitleMaxLines > 1) {
                    finalTitleMaxLines--;
                    fullTextSize -= titleTextSize;
                } else {
                    break;
                }
            }

            // Only views whose count changed are touched, so text that already fits keeps its
            // layout-defined line settings.
            if (maxTitleLines != finalTitleMaxLines) {
                viewHolder.titleView.setLines(finalTitleMaxLines);
                viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
            }

            if (maxSubtitleLines != finalSubtitleMaxLines) {
                viewHolder.subtitleView.setLines(finalSubtitleMaxLines);
                viewHolder.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            }

            if (maxBodyLines != finalBodyMaxLines) {
                viewHolder.bodyView.setLines(finalBodyMaxLines);
                viewHolder.bodyView.setEllipsize(TextUtils.TruncateAt.END);
            }
        });

    }

    @Override
    public BlockCreator adjustViewHeight() {
        super.adjustViewHeight();
        // Only elevated blocks taller than SINGLE are stretched: child 0's height is multiplied by
        // the height multiplier, and one card margin is added per extra unit. Example: height 100,
        // multiplier 2 and cardview_margin 16 give 200 + 8 × 2 × 1 = 216.
        if (elevated && getViewHeight() != BlockInfo.UiInfo.Height.SINGLE) {
            ViewGroup.MarginLayoutParams rootRelativeLayout = (ViewGroup.MarginLayoutParams) viewHolder.blockContentView.getChildAt(0).getLayoutParams();
            int cardMargin = (int) viewHolder.blockContentView.getContext().getResources().getDimension(R.dimen.cardview_margin);
            int heightFactor = getViewHeight().getHeightMultiplier();

            rootRelativeLayout.height *= heightFactor;
            rootRelativeLayout.height += (cardMargin / 2) * 2 * (heightFactor - 1);
        }
        return this;
    }

    @Override
    public TextBlockCreator themeBlockView() {
        super.themeBlockView();
        JsonNode directives = getBlockDirectives();

        Themer.themeTextView("subtitle", viewHolder.subtitleView, directives);
        Themer.themeTextView("body", viewHolder.bodyView, directives);
        Themer.themeImageView("title_image", viewHolder.titleImageView, directives);
        Themer.themeImageView("left_image_view", viewHolder.leftImageView, directives);
        Themer.themeImageView("right_image_view", viewHolder.rightImageView, directives);
        Themer.themeBackgroundView("side_tag_view", viewHolder.colouredSideTagView, directives);

        RelativeLayout.LayoutParams blockTextsLayout = (RelativeLayout.LayoutParams) viewHolder.textsLayout.getLayoutParams();
        String defaultAlignment;
        // A title with no subtitle and no body is centred vertically; any other combination
        // defaults to top.
        if (!Strings.isNullOrEmpty(getBlockContent().getTitleText())
                && Strings.isNullOrEmpty(getBlockContent().getSubtitleText())
                && Strings.isNullOrEmpty(getBlockContent().getBodyText())) {
            defaultAlignment = "center";
        } else {
            defaultAlignment = "top";
        }

        // An alignment_vertical directive overrides that default; when the key is absent, path
        // yields a missing node and asText returns the default.
        String alignmentVertical = this.getBlockDirectives().path("alignment_vertical").asText(defaultAlignment);
        VerticalGravity verticalGravity = VerticalGravity.fromDbStrig(alignmentVertical);
        // The top and centre rules are cleared before the chosen rule is added, so a rule from an
        // earlier theming of this layout does not stay combined with the new one.
        blockTextsLayout.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        blockTextsLayout.removeRule(RelativeLayout.CENTER_VERTICAL);
        blockTextsLayout.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        blockTextsLayout.addRule(verticalGravity.getAlignmentRule());
        viewHolder.textsLayout.setLayoutParams(blockTextsLayout);

        // Runs after the Themer calls, so the posted measurement sees the text sizes and paddings
        // they applied.
        setTextViewsLines();
        return this;
    }

    /**
     * Caches the text block's extra views so that binding and theming don't search the hierarchy
     * each time; titleView and blockContentView come from the base holder.
     */
    public static class TextBlockViewHolder extends BlockCreator.BlockViewHolder {

        final TextView subtitleView;
        final TextView bodyView;
        final ImageView titleImageView;
        final RoundedImageView leftImageView;
        final RoundedImageView rightImageView;
        final View colouredSideTagView;
        final LinearLayout textsLayout;

        /**
         * Looks up the views from the block layout. The assignments fail if an id is bound to a
         * different widget type.
         */
        public TextBlockViewHolder(ViewGroup root) {
            super(root);

            subtitleView = root.findViewById(R.id.block_subtitle);
            bodyView = root.findViewById(R.id.block_body);
            titleImageView = root.findViewById(R.id.block_title_image);
            leftImageView = root.findViewById(R.id.block_left_image);
            rightImageView = root.findViewById(R.id.block_right_image);
            colouredSideTagView = root.findViewById(R.id.coloured_side_tag);
            textsLayout = root.findViewById(R.id.llTexts);
        }
    }

}
