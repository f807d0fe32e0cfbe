/*
 * Turns an ImageElementConfig into calls on its view. setup checks that the config is not null,
 * then handles the image (source, height, width, corner radius, margin), the overlay title, the
 * overlay subtitle and finally the overlay color. Each helper reads one field and passes either
 * that value or the matching default constant below. Text and image parts are enabled or disabled
 * by whether their string is empty, while sizes, colors and styles are sent in both cases. Only a
 * missing image source is logged.
 */
package com.prirero.android.cardblock.elements.image;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.graphics.ColorUtils;

import com.google.common.base.Preconditions;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.ThemeHelper;

import timber.log.Timber;

public class ImageElementPresenterImpl implements ImageElementContract.ImageElementPresenter {

    public static final int IMAGE_WIDTH_DEFAULT_DP = 100;
    public static final int IMAGE_HEIGHT_DEFAULT_DP = 100;

    public static final int IMAGE_TITLE_DEFAULT_FONT_SIZE_SP = 24;
    public static final int IMAGE_SUBTITLE_DEFAULT_FONT_SIZE_SP = 14;
    /**
     * What the view receives whenever the configured title line limit is missing, zero or
     * negative.
     */
    public static final int IMAGE_TITLE_TEXT_MAX_LINES_DEFAULT = 0;
    public static final String IMAGE_TITLE_COLOR_DEFAULT = "#FFFFFF";
    public static final String IMAGE_SUBTITLE_COLOR_DEFAULT = "#FFFFFF";
    public static final String IMAGE_OVERLAY_COLOR_DEFAULT = "#000000";
    public static final TextElementStyleType IMAGE_TITLE_DEFAULT_FONT_STYLE = TextElementStyleType.BOLD;
    public static final TextElementStyleType IMAGE_SUBTITLE_DEFAULT_FONT_STYLE = TextElementStyleType.NORMAL;
    /**
     * Used only when overlay_opacity is absent; unlike sizes, an explicit 0 or negative opacity is
     * not replaced.
     */
    public static final float IMAGE_OVERLAY_OPACITY_DEFAULT = 0.5f;

    /**
     * Image margin defaults: no horizontal inset, 8 above and below.
     */
    public static final int IMAGE_DEFAULT_LEFT_MARGIN_DP = 0;
    public static final int IMAGE_DEFAULT_TOP_MARGIN_DP = 8;
    public static final int IMAGE_DEFAULT_RIGHT_MARGIN_DP = 0;
    public static final int IMAGE_DEFAULT_BOTTOM_MARGIN_DP = 8;

    private ImageElementContract.ImageElementView imageElementView;

    /**
     * Parses config color strings; each call gets a fallback color built from the defaults below.
     */
    private ThemeHelper themeHelper = ThemeHelper.getInstance();

    public ImageElementPresenterImpl(@NonNull ImageElementContract.ImageElementView imageElementView) {
        // Rejects a null view at construction, so no helper checks it again.
        this.imageElementView = Preconditions.checkNotNull(imageElementView, "ImageElementView is NULL!");
    }

    @Override
    public void setup(@NonNull ImageElementConfig imageElementConfig) {
        // NullPointerException with this message on a null config; no helper below checks it
        // again.
        Preconditions.checkNotNull(imageElementConfig, "Block-Card: Image configuration is NULL!");

        setupImage(imageElementConfig);

        setupOverlayTitleText(imageElementConfig);
        setupOverlayTitleColor(imageElementConfig);
        setupOverlayTitleSize(imageElementConfig);
        setupOverlayTitleTextStyle(imageElementConfig);
        setupOverlayTitleMaxNumOfLines(imageElementConfig);

        setupOverlaySubtitleText(imageElementConfig);
        setupOverlaySubtitleSize(imageElementConfig);
        setupOverlaySubtitleColor(imageElementConfig);
        setupOverlaySubtitleTextStyle(imageElementConfig);

        setupOverlayColorAndOpacity(imageElementConfig);
    }

    @VisibleForTesting
    public void setupImage(ImageElementConfig imageElementConfig) {
        setupImageUrl(imageElementConfig);
        setupImageHeight(imageElementConfig);
        setupImageWidth(imageElementConfig);
        setupImageCornerRadius(imageElementConfig);

        setImageMargin(imageElementConfig);
    }

    @VisibleForTesting
    public void setupImageUrl(ImageElementConfig imageElementConfig) {
        String url = imageElementConfig.getUrl();

        // Null or empty url disables the image and logs a warning; height, width and margin are
        // still sent afterwards.
        if (url != null && !url.isEmpty()) {
            imageElementView.enableImage();
            imageElementView.setImageSrc(url);
        } else {
            imageElementView.disableImage();
            Timber.w("Block-Card: Image src configuration is empty or missing!");
        }
    }

    @VisibleForTesting
    public void setupImageHeight(ImageElementConfig imageElementConfig) {
        Integer height = imageElementConfig.getHeight();

        // Example: height 0 or absent sends 100, height 250 is sent as is; no upper bound is
        // applied.
        if (height != null && height > 0) {
            imageElementView.setImageHeight(height);
        } else {
            imageElementView.setImageHeight(IMAGE_HEIGHT_DEFAULT_DP);
        }
    }

    @VisibleForTesting
    public void setupImageWidth(ImageElementConfig imageElementConfig) {
        Integer width = imageElementConfig.getWidth();

        if (width != null && width > 0) {
            imageElementView.setImageWidth(width);
        } else {
            imageElementView.setImageWidth(IMAGE_WIDTH_DEFAULT_DP);
        }
    }

    @VisibleForTesting
    public void setupImageCornerRadius(ImageElementConfig imageElementConfig) {
        Integer cornerRadius = imageElementConfig.getCornerRadius();

        // No else branch: a missing, zero or negative radius leaves whatever the view already had.
        if (cornerRadius != null && cornerRadius > 0) {
            imageElementView.setImageCornerRadius(cornerRadius);
        }
    }

    @VisibleForTesting
    public void setupOverlayTitleText(ImageElementConfig imageElementConfig) {
        String imageTitleText = imageElementConfig.getTitle();

        // The text decides visibility only; color, size, style and line limit are sent even when
        // the title is disabled.
        if (imageTitleText != null && !imageTitleText.isEmpty()) {
            imageElementView.enableOverlayTitle();
            imageElementView.setOverlayTitle(imageTitleText);
        } else {
            imageElementView.disableOverlayTitle();
        }
    }

    @VisibleForTesting
    public void setupOverlayTitleColor(ImageElementConfig imageElementConfig) {
        String textColor = imageElementConfig.getTitleColor();

        if (textColor != null && !textColor.isEmpty()) {
            // parseColor receives white as its fallback, the same color used when the string is
            // null or empty.
            imageElementView.setOverlayTitleFontColor(themeHelper.parseColor(textColor, Color.parseColor(IMAGE_TITLE_COLOR_DEFAULT)));
        } else {
            imageElementView.setOverlayTitleFontColor(Color.parseColor(IMAGE_TITLE_COLOR_DEFAULT));
        }
    }

    @VisibleForTesting
    public void setupOverlayTitleSize(ImageElementConfig imageElementConfig) {
        Integer fontSize = imageElementConfig.getTitleSize();

        if (fontSize != null && fontSize > 0) {
            imageElementView.setOverlayTitleFontSize(fontSize);
        } else {
            imageElementView.setOverlayTitleFontSize(IMAGE_TITLE_DEFAULT_FONT_SIZE_SP);
        }
    }

    @VisibleForTesting
    public void setupOverlayTitleTextStyle(ImageElementConfig imageElementConfig) {
        String typefaceString = imageElementConfig.getTitleStyle();

        if (typefaceString != null && !typefaceString.isEmpty()) {
            // Any non-empty string goes to fromString, which decides how unknown names are mapped.
            imageElementView.setOverlayTitleFontStyle(TextElementStyleType.fromString(typefaceString));
        } else {
            imageElementView.setOverlayTitleFontStyle(IMAGE_TITLE_DEFAULT_FONT_STYLE);
        }
    }

    @VisibleForTesting
    public void setupOverlayTitleMaxNumOfLines(ImageElementConfig imageElementConfig) {
        Integer maxNumOfLines = imageElementConfig.getTitleMaxLines();

        // Example: title_max_lines 2 sends 2; 0, negative or absent sends 0.
        if (maxNumOfLines != null && maxNumOfLines > 0) {
            imageElementView.setOverlayTitleMaxNumOfLines(maxNumOfLines);
        } else {
            imageElementView.setOverlayTitleMaxNumOfLines(IMAGE_TITLE_TEXT_MAX_LINES_DEFAULT);
        }
    }

    @VisibleForTesting
    public void setupOverlaySubtitleText(ImageElementConfig imageElementConfig) {
        String textSubtitle = imageElementConfig.getSubtitle();

        if (textSubtitle != null && !textSubtitle.isEmpty()) {
            // Same rule as the title: the subtitle text alone decides enable or disable.
            imageElementView.enableOverlaySubtitle();
            imageElementView.setOverlaySubtitle(textSubtitle);
        } else {
            imageElementView.disableOverlaySubtitle();
        }
    }

    @VisibleForTesting
    public void setupOverlaySubtitleColor(ImageElementConfig imageElementConfig) {
        String textColor = imageElementConfig.getSubtitleColor();

        if (textColor != null && !textColor.isEmpty()) {
            imageElementView.setOverlaySubtitleFontColor(themeHelper.parseColor(textColor, Color.parseColor(IMAGE_SUBTITLE_COLOR_DEFAULT)));
        } else {
            imageElementView.setOverlaySubtitleFontColor(Color.parseColor(IMAGE_SUBTITLE_COLOR_DEFAULT));
        }
    }

    @VisibleForTesting
    public void setupOverlaySubtitleSize(ImageElementConfig imageElementConfig) {
        Integer fontSize = imageElementConfig.getSubtitleSize();

        // Example: subtitle_size absent or 0 sends 14, while the title's default is 24.
        if (fontSize != null && fontSize > 0) {
            imageElementView.setOverlaySubtitleFontSize(fontSize);
        } else {
            imageElementView.setOverlaySubtitleFontSize(IMAGE_SUBTITLE_DEFAULT_FONT_SIZE_SP);
        }
    }

    @VisibleForTesting
    public void setImageMargin(ImageElementConfig imageElementConfig) {
        // Same defaulting as the divider. Only the missing sides of the config's own margin are
        // filled, in place, so only top 4 set gives 0, 4, 0, 8. Without a margin object, a new one
        // with 0, 8, 0, 8 is made.
        CardElementMargin cardElementMargin = imageElementConfig.getCardElementMargin();

        if (cardElementMargin != null) {
            if (cardElementMargin.getLeftMargin() == null) {
                cardElementMargin.setLeftMargin(IMAGE_DEFAULT_LEFT_MARGIN_DP);
            }

            if (cardElementMargin.getTopMargin() == null) {
                cardElementMargin.setTopMargin(IMAGE_DEFAULT_TOP_MARGIN_DP);
            }

            if (cardElementMargin.getRightMargin() == null) {
                cardElementMargin.setRightMargin(IMAGE_DEFAULT_RIGHT_MARGIN_DP);
            }

            if (cardElementMargin.getBottomMargin() == null) {
                cardElementMargin.setBottomMargin(IMAGE_DEFAULT_BOTTOM_MARGIN_DP);
            }

        } else {
            cardElementMargin = new CardElementMargin();
            cardElementMargin.setLeftMargin(IMAGE_DEFAULT_LEFT_MARGIN_DP);
            cardElementMargin.setTopMargin(IMAGE_DEFAULT_TOP_MARGIN_DP);
            cardElementMargin.setRightMargin(IMAGE_DEFAULT_RIGHT_MARGIN_DP);
            cardElementMargin.setBottomMargin(IMAGE_DEFAULT_BOTTOM_MARGIN_DP);
        }

        imageElementView.setMargin(cardElementMargin);
    }

    @VisibleForTesting
    public void setupOverlaySubtitleTextStyle(ImageElementConfig imageElementConfig) {
        String typefaceString = imageElementConfig.getSubtitleStyle();

        if (typefaceString != null && !typefaceString.isEmpty()) {
            // Unlike the title, which defaults to bold, an empty subtitle style falls back to
            // normal.
            imageElementView.setOverlaySubtitleFontStyle(TextElementStyleType.fromString(typefaceString));
        } else {
            imageElementView.setOverlaySubtitleFontStyle(IMAGE_SUBTITLE_DEFAULT_FONT_STYLE);
        }
    }

    @VisibleForTesting
    public void setupOverlayColorAndOpacity(ImageElementConfig imageElementConfig) {
        String overlayColorString = imageElementConfig.getOverlayColor();

        // The color first falls back to black, then getOverlayOpacity merges the opacity into its
        // alpha, so the view gets one ARGB int.
        if (overlayColorString != null && !overlayColorString.isEmpty()) {
            imageElementView.setOverlayColorAndOpacity(getOverlayOpacity(imageElementConfig, themeHelper.parseColor(overlayColorString, Color.parseColor(IMAGE_OVERLAY_COLOR_DEFAULT))));
        } else {
            imageElementView.setOverlayColorAndOpacity(getOverlayOpacity(imageElementConfig,Color.parseColor(IMAGE_OVERLAY_COLOR_DEFAULT)));
        }
    }

    @VisibleForTesting
    public int getOverlayOpacity(ImageElementConfig imageElementConfig, int overlayColor) {
        float opacity;

        // Only null takes the default; a configured 0 gives a fully transparent overlay.
        if (imageElementConfig.getOverlayOpacity() == null) {
            opacity = IMAGE_OVERLAY_OPACITY_DEFAULT;
        } else {
            opacity = imageElementConfig.getOverlayOpacity();
        }
        int alpha = convertFloatOpacityValueToAlphaIntValue(opacity);
        // Replaces the color's alpha byte, so any alpha in the configured color string is dropped.
        // ColorUtils.setAlphaComponent throws IllegalArgumentException for alpha outside 0 to 255,
        // e.g. opacity 1.5 gives 382.
        return ColorUtils.setAlphaComponent(overlayColor, alpha);
    }

    @VisibleForTesting
    public int convertFloatOpacityValueToAlphaIntValue(Float opacity){
        // Truncates toward zero: 0.5 gives 127 (from 127.5), 1.0 gives 255 and 0.1 gives 25.
        return (int) (opacity * 255);
    }
}
