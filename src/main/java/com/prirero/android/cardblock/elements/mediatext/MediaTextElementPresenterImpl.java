/*
 * Maps one `MediaTextElementConfig` onto a `MediaTextView`. `setup` rejects a null config, then
 * calls a fixed series of public setup steps. Each step reads one config value, replaces it with a
 * class default when it is null, empty or non-positive, and pushes the result to the view. The
 * view and the theme helper are fixed at construction and shared by every step. No state is kept
 * between calls, so `setup` can be rerun with a new config. The config is read, except for its
 * margin object, which may be filled in place.
 */
package com.prirero.android.cardblock.elements.mediatext;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.CardElementPosition;
import com.prirero.android.cardblock.elements.CardElementShape;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.ThemeHelper;

import timber.log.Timber;

public class MediaTextElementPresenterImpl implements MediaTextElementContract.MediaTextPresenter {
    /**
     * Passed through `CardElementPosition.fromString` on every image; no config value feeds the
     * image position.
     */
    public static final String IMAGE_DEFAULT_POSITION = "left";

    public static final String TITLE_COLOR_DEFAULT = "#808080";
    public static final TextElementStyleType TITLE_DEFAULT_FONT_STYLE = TextElementStyleType.BOLD;
    public static final int TITLE_DEFAULT_FONT_SIZE_SP = 18;
    /**
     * Used whenever the config's max-lines value is null or not above zero. What 0 means is left
     * to the view.
     */
    public static final int TITLE_TEXT_MAX_LINES_DEFAULT = 0;

    public static final String SUBTITLE_COLOR_DEFAULT = "#808080";
    public static final TextElementStyleType SUBTITLE_DEFAULT_FONT_STYLE = TextElementStyleType.NORMAL;
    public static final int SUBTITLE_DEFAULT_FONT_SIZE_SP = 16;
    public static final int SUBTITLE_TEXT_MAX_LINES_DEFAULT = 0;

    //side title default
    public static final String SIDETITLE_COLOR_DEFAULT = "#808080";
    public static final int SIDETITLE_DEFAULT_FONT_SIZE_SP = 14;
    public static final TextElementStyleType SIDETITLE_DEFAULT_FONT_STYLE = TextElementStyleType.NORMAL;

    /**
     * Applied per axis, so a config with only a width gets that width and the 50 dp default
     * height.
     */
    public static final int IMAGE_DEFAULT_HEIGHT_VALUE_DP = 50;
    public static final int IMAGE_DEFAULT_WIDTH_VALUE_DP = 50;

    //Margins default
    public final static int CONTAINER_DEFAULT_LEFT_MARGIN_DP = 8;
    public final static int CONTAINER_DEFAULT_TOP_MARGIN_DP = 8;
    public final static int CONTAINER_DEFAULT_RIGHT_MARGIN_DP = 8;
    public final static int CONTAINER_DEFAULT_BOTTOM_MARGIN_DP = 8;


    private ThemeHelper themeHelper;
    private MediaTextElementContract.MediaTextView mediaTextView;

    public MediaTextElementPresenterImpl(@NonNull MediaTextElementContract.MediaTextView mediaTextView) {
        this.themeHelper = ThemeHelper.getInstance();
        // A null view fails here at construction rather than later in `setup`.
        this.mediaTextView = Preconditions.checkNotNull(mediaTextView, "MediaTextView is NULL!");
    }

    @Override
    public void setup(@NonNull MediaTextElementConfig elementConfig) {
        Preconditions.checkNotNull(elementConfig, "MediaText config is NULL!");

        // Every step below runs on each call; none returns early out of `setup`, so a missing
        // value in one group never stops later groups from being configured.
        setupImage(elementConfig);
        setupSideTitle(elementConfig);
        setupSideTitleColor(elementConfig);
        setupSideTitleSize(elementConfig);
        setupSideTitleTextStyle(elementConfig);
        setupSideTitleAction(elementConfig);
        setupTitle(elementConfig);
        setupTitleSize(elementConfig);
        setupTitleColor(elementConfig);
        setupTitleTextStyle(elementConfig);
        setupTitleMaxNumOfLines(elementConfig);
        setupSubTitle(elementConfig);
        setupSubTitleSize(elementConfig);
        setupSubTitleColor(elementConfig);
        setupSubTitleTextStyle(elementConfig);
        setupSubTitleMaxNumOfLines(elementConfig);
        setupMargin(elementConfig);
    }

    /****************************************************************************************************

     Image related setup methods.

     ****************************************************************************************************/

    @VisibleForTesting
    public void setupImage(final MediaTextElementConfig elementConfig) {
        // Visibility and source are set first; shape, size and corner radius are pushed even when
        // the image was just disabled.
        setupLeftImage(elementConfig);
        setupLeftShapeImage(elementConfig);
        setupImageWidth(elementConfig);
        setupImageHeight(elementConfig);
        setupImageCornerRadius(elementConfig);
    }

    @VisibleForTesting
    public void setupLeftImage(final MediaTextElementConfig elementConfig) {
        // A null or empty URL disables the image. Otherwise it is enabled, given the URL, and
        // pinned to the default position.
        String leftImageUrl = elementConfig.getImageUrl();
        if (leftImageUrl == null || leftImageUrl.isEmpty()) {
            mediaTextView.disableImage();
            Timber.w("Block-Card: Media-text image configuration is missing, disable it");
        } else {
            mediaTextView.enableImage();
            mediaTextView.setImageSrc(leftImageUrl);
            mediaTextView.setImagePosition(CardElementPosition.fromString(IMAGE_DEFAULT_POSITION));
        }
    }

    @VisibleForTesting
    public void setupLeftShapeImage(final MediaTextElementConfig elementConfig) {
        // A missing or empty shape falls back to `SQUARE`. Any other text goes through
        // `CardElementShape.fromString` unchecked.
        String leftImageShape = elementConfig.getImageShape();

        if (leftImageShape == null || leftImageShape.isEmpty()) {
            mediaTextView.setImageShape(CardElementShape.SQUARE);
        } else {
            CardElementShape shape = CardElementShape.fromString(leftImageShape);
            mediaTextView.setImageShape(shape);
        }
    }

    @VisibleForTesting
    public void setupImageHeight(final MediaTextElementConfig elementConfig) {
        Integer height = elementConfig.getImageHeight();
        // Zero and negative heights count as missing. For example, 0 → 50 dp and 120 → 120 dp.
        if (height == null || height <= 0) {
            mediaTextView.setImageHeight(IMAGE_DEFAULT_HEIGHT_VALUE_DP);

        } else {
            mediaTextView.setImageHeight(height);
        }
    }

    @VisibleForTesting
    public void setupImageWidth(final MediaTextElementConfig elementConfig) {
        Integer width = elementConfig.getImageWidth();
        if (width == null || width <= 0) {
            mediaTextView.setImageWidth(IMAGE_DEFAULT_WIDTH_VALUE_DP);
        } else {
            mediaTextView.setImageWidth(width);
        }
    }

    @VisibleForTesting
    public void setupImageCornerRadius(final MediaTextElementConfig elementConfig) {
        Integer imageCornerRadiusDp = elementConfig.getImageCornerRadius();
        // Unlike the other steps there is no default here: a null or non-positive radius skips the
        // view call, so the view keeps whatever radius it already had.
        if (imageCornerRadiusDp != null && imageCornerRadiusDp > 0) {
            mediaTextView.setImageCornerRadius(imageCornerRadiusDp);
        }
    }

    /****************************************************************************************************

     Text related setup methods.

     ****************************************************************************************************/

    @VisibleForTesting
    public void setupTitle(final MediaTextElementConfig elementConfig) {
        String title = elementConfig.getTitle();
        // An empty title is treated like a missing one. The view is told to disable the title and
        // its text is not touched.
        if (title == null || title.isEmpty()) {
            mediaTextView.disableTitle();
            Timber.w("Block-Card: Media-text title configuration is missing, disable it");

        } else {
            mediaTextView.enableTitle();
            mediaTextView.setTitle(title);
        }
    }

    @VisibleForTesting
    public void setupTitleSize(final MediaTextElementConfig elementConfig) {
        int titleSize = TITLE_DEFAULT_FONT_SIZE_SP;
        Integer configTitleSize = elementConfig.getTitleSize();

        // Example: a config size of 0 or -3 gives 18 sp; 22 gives 22 sp.
        if (configTitleSize == null || configTitleSize <= 0) {
            mediaTextView.setTitleFontSize(titleSize);
        } else {
            mediaTextView.setTitleFontSize(configTitleSize);
        }
    }

    @VisibleForTesting
    public void setupTitleTextStyle(final MediaTextElementConfig elementConfig) {
        String style = elementConfig.getTitleStyle();

        // Non-empty style strings go to `TextElementStyleType.fromString` as they are. Only null
        // or empty selects the bold default.
        if (style == null || style.isEmpty()) {
            mediaTextView.setTitleFontStyle(TITLE_DEFAULT_FONT_STYLE);
        } else {
            mediaTextView.setTitleFontStyle(TextElementStyleType.fromString(style));
        }
    }

    @VisibleForTesting
    public void setupTitleMaxNumOfLines(final MediaTextElementConfig elementConfig) {
        Integer titleMaximumNumberOfLinesSetFromSrvr = elementConfig.getTitleMaxNumOfLines();

        // Values of 0 or below are replaced by `TITLE_TEXT_MAX_LINES_DEFAULT`, which is itself 0,
        // so the view receives the same number for null, 0 or -5.
        if (titleMaximumNumberOfLinesSetFromSrvr == null || titleMaximumNumberOfLinesSetFromSrvr <= 0) {
            mediaTextView.setTitleMaxNumOfLines(TITLE_TEXT_MAX_LINES_DEFAULT);
        } else {
            mediaTextView.setTitleMaxNumOfLines(titleMaximumNumberOfLinesSetFromSrvr);
        }
    }

    @VisibleForTesting
    public void setupSubTitleSize(final MediaTextElementConfig elementConfig) {
        int subTitleSize = SUBTITLE_DEFAULT_FONT_SIZE_SP;
        Integer subTitleSizeSetFromSrvr = elementConfig.getSubtitleSize();

        // Same rule as the title size with a 16 sp default: null, 0 or negative gives 16; 12 gives
        // 12.
        if (subTitleSizeSetFromSrvr == null || subTitleSizeSetFromSrvr <= 0) {
            mediaTextView.setSubTitleFontSize(subTitleSize);
        } else {
            mediaTextView.setSubTitleFontSize(subTitleSizeSetFromSrvr);
        }
    }

    @VisibleForTesting
    public void setupSubTitleTextStyle(final MediaTextElementConfig elementConfig) {
        String style = elementConfig.getSubtitleStyle();

        if (style == null || style.isEmpty()) {
            mediaTextView.setSubTitleFontStyle(SUBTITLE_DEFAULT_FONT_STYLE);
        } else {
            mediaTextView.setSubTitleFontStyle(TextElementStyleType.fromString(style));
        }
    }

    @VisibleForTesting
    public void setupSubTitleMaxNumOfLines(final MediaTextElementConfig elementConfig) {
        Integer subTitleMaximumNumberOfLinesSetFromSrvr = elementConfig.getSubTitleMaxNumOfLines();

        if (subTitleMaximumNumberOfLinesSetFromSrvr == null || subTitleMaximumNumberOfLinesSetFromSrvr <= 0) {
            mediaTextView.setSubTitleMaxNumOfLines(SUBTITLE_TEXT_MAX_LINES_DEFAULT);
        } else {
            mediaTextView.setSubTitleMaxNumOfLines(subTitleMaximumNumberOfLinesSetFromSrvr);
        }
    }

    @VisibleForTesting
    public void setupTitleColor(final MediaTextElementConfig elementConfig) {
        String colorString = elementConfig.getTitleColor();
        // The default color string is parsed directly with `Color.parseColor`. A configured string
        // goes through the theme helper with that same parsed default as its fallback argument.
        if (colorString == null || colorString.isEmpty()) {
            mediaTextView.setTitleColor(Color.parseColor(TITLE_COLOR_DEFAULT));
        } else {
            mediaTextView.setTitleColor(themeHelper.parseColor(colorString, Color.parseColor(TITLE_COLOR_DEFAULT)));
        }
    }

    @VisibleForTesting
    public void setupSideTitle(final MediaTextElementConfig elementConfig) {
        String sideTitle = elementConfig.getSideTitle();
        // The side-title text and its action are configured independently; disabling the text here
        // does not disable the action.
        if (sideTitle == null || sideTitle.isEmpty()) {
            mediaTextView.disableSideTitle();
            Timber.w("Block-Card: Media-text side title configuration is missing, disable it");

        } else {
            mediaTextView.enableSideTitle();
            mediaTextView.setSideTitle(sideTitle);
        }
    }

    @VisibleForTesting
    public void setupSideTitleColor(final MediaTextElementConfig elementConfig) {
        String colorString = elementConfig.getSideTitleColor();
        if (colorString == null || colorString.isEmpty()) {
            mediaTextView.setSideTitleColor(Color.parseColor(SIDETITLE_COLOR_DEFAULT));
        } else {
            mediaTextView.setSideTitleColor(themeHelper.parseColor(colorString, Color.parseColor(SIDETITLE_COLOR_DEFAULT)));
        }
    }

    @VisibleForTesting
    public void setupSideTitleSize(final MediaTextElementConfig elementConfig) {
        // The local bound matches the `<= 0` check used by the other size steps. Example: null or
        // 0 gives 14 sp, 20 gives 20 sp.
        final int MINIMUM_SIZE_IN_SP = 0;
        int sideTitleSize = SIDETITLE_DEFAULT_FONT_SIZE_SP;
        Integer sideTitleSizeFromServer = elementConfig.getSideTitleSize();

        if (sideTitleSizeFromServer == null || sideTitleSizeFromServer <= MINIMUM_SIZE_IN_SP) {
            mediaTextView.setSideTitleFontSize(sideTitleSize);
        } else {
            mediaTextView.setSideTitleFontSize(sideTitleSizeFromServer);
        }
    }

    @VisibleForTesting
    public void setupSideTitleTextStyle(final MediaTextElementConfig elementConfig) {
        String style = elementConfig.getSideTitleStyle();

        if (style == null || style.isEmpty()) {
            mediaTextView.setSideTitleFontStyle(SIDETITLE_DEFAULT_FONT_STYLE);
        } else {
            mediaTextView.setSideTitleFontStyle(TextElementStyleType.fromString(style));
        }
    }

    @VisibleForTesting
    public void setupSideTitleAction(final MediaTextElementConfig elementConfig) {

        MediaTextElementSideTitleActionImpl sideTitleAction = elementConfig.getSideTitleAction();
        // With no action object the action is disabled and the method returns before enabling, so
        // enable and disable are never both called in one pass.
        if (sideTitleAction == null) {
            mediaTextView.disableSideTitleAction();
            Timber.w("Block-Card - SideLabel action not set, disable it");
            return;
        }
        mediaTextView.enableSideTitleAction();
        // The config's concrete action object is handed to the view as the contract interface
        // type.
        mediaTextView.setSideTitleAction(sideTitleAction);
    }

    @VisibleForTesting
    public void setupSubTitle(final MediaTextElementConfig elementConfig) {
        String subtitle = elementConfig.getSubtitle();
        // Mirrors `setupTitle`: null or empty disables the subtitle, otherwise it is enabled and
        // filled.
        if (subtitle == null || subtitle.isEmpty()) {
            mediaTextView.disableSubtitle();
            Timber.w("Block-Card: Media-text subtitle configuration is missing, disable it");

        } else {
            mediaTextView.enableSubtitle();
            mediaTextView.setSubTitle(subtitle);
        }
    }

    @VisibleForTesting
    public void setupSubTitleColor(final MediaTextElementConfig elementConfig) {
        String colorString = elementConfig.getSubtitleColor();
        // Same fallback scheme as the title color, using the subtitle default string.
        if (colorString == null || colorString.isEmpty()) {
            mediaTextView.setSubTitleColor(Color.parseColor(SUBTITLE_COLOR_DEFAULT));
        } else {
            mediaTextView.setSubTitleColor(themeHelper.parseColor(colorString, Color.parseColor(SUBTITLE_COLOR_DEFAULT)));
        }
    }

    @VisibleForTesting
    public void setupMargin(final MediaTextElementConfig elementConfig) {
        // A present margin object is filled in place, so the config keeps the defaults afterwards.
        // Example: left 4 with the other sides null becomes 4, 8, 8, 8.
        CardElementMargin cardElementMargin = elementConfig.getCardElementMargin();
        if (cardElementMargin != null) {
            if (cardElementMargin.getLeftMargin() == null) {
                cardElementMargin.setLeftMargin(CONTAINER_DEFAULT_LEFT_MARGIN_DP);
            }

            if (cardElementMargin.getTopMargin() == null) {
                cardElementMargin.setTopMargin(CONTAINER_DEFAULT_TOP_MARGIN_DP);
            }

            if (cardElementMargin.getRightMargin() == null) {
                cardElementMargin.setRightMargin(CONTAINER_DEFAULT_RIGHT_MARGIN_DP);
            }

            if (cardElementMargin.getBottomMargin() == null) {
                cardElementMargin.setBottomMargin(CONTAINER_DEFAULT_BOTTOM_MARGIN_DP);
            }
        } else {
            // With no margin object at all, a fresh one with all four 8 dp defaults is built and
            // the config is left unchanged.
            cardElementMargin = new CardElementMargin();
            cardElementMargin.setLeftMargin(CONTAINER_DEFAULT_LEFT_MARGIN_DP);
            cardElementMargin.setTopMargin(CONTAINER_DEFAULT_TOP_MARGIN_DP);
            cardElementMargin.setRightMargin(CONTAINER_DEFAULT_RIGHT_MARGIN_DP);
            cardElementMargin.setBottomMargin(CONTAINER_DEFAULT_BOTTOM_MARGIN_DP);
        }

        // The view always receives a margin with all four sides non-null.
        mediaTextView.setMargin(cardElementMargin);
    }
}
