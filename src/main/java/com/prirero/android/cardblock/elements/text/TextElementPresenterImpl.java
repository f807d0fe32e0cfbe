/*
 * Resolves a TextElementConfig into concrete values for a text view. setup runs one step per
 * property, and each step reads a single config field, replaces a missing, empty or invalid value
 * with a default, and calls one view setter. The steps are independent of each other, but all of
 * them must finish before the view builds its widgets. The margin step also writes defaults back
 * into the config's own margin object.
 */
package com.prirero.android.cardblock.elements.text;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.CardElementPosition;
import com.prirero.android.helpers.ThemeHelper;

import timber.log.Timber;

public class TextElementPresenterImpl implements TextElementContract.TextElementPresenter {

    public static final int CONTAINER_LEFT_MARGIN_DP = 8;
    public static final int CONTAINER_TOP_MARGIN_DP = 8;
    public static final int CONTAINER_RIGHT_MARGIN_DP = 8;
    public static final int CONTAINER_BOTTOM_MARGIN_DP = 8;

    public static final int TEXT_DEFAULT_SIZE_SP = 14;
    public static final String TEXT_DEFAULT_GRAY_COLOR = "#808080";
    public static final CardElementPosition TEXT_DEFAULT_ALIGNMENT = CardElementPosition.LEFT;

    /**
     * Used here only to parse config color strings.
     */
    private ThemeHelper themeHelper = ThemeHelper.getInstance();
    private TextElementContract.TextElementView textElementView;

    public TextElementPresenterImpl(@NonNull TextElementContract.TextElementView textElementView) {
        this.textElementView = Preconditions.checkNotNull(textElementView, "TextElementView is NULL!");
    }

    @Override
    public void setup(@NonNull final TextElementConfig textElementConfig) {
        // Throws NullPointerException before any view setter runs, so a null config leaves the
        // view untouched.
        Preconditions.checkNotNull(textElementConfig, "Text element config is NULL!");
        setupText(textElementConfig);
        setupTextSize(textElementConfig);
        setupTextColor(textElementConfig);
        setupTextStyle(textElementConfig);
        setupTextMargin(textElementConfig);
        setupTextAlignment(textElementConfig);
        setupMaxLines(textElementConfig);
    }

    @VisibleForTesting
    public void setupText(final TextElementConfig textElementConfig) {
        final String text = textElementConfig.getText();
        // Null or empty text disables the element, so the view will add no TextView. The remaining
        // steps still run and set their values.
        if(text == null || text.isEmpty()) {
            textElementView.disableText();
            Timber.w("Block-Card: Text element configuration is missing, disable it");
        } else {
            textElementView.enableText();
            textElementView.setText(text);
        }
    }

    @VisibleForTesting
    public void setupTextSize(final TextElementConfig textElementConfig) {
        final Integer size = textElementConfig.getSize();
        // Zero and negative sizes are treated like a missing size. For example, a size of -3 gives
        // the default 14sp.
        if(size == null || !(size > 0)) {
            textElementView.setSize(TEXT_DEFAULT_SIZE_SP);
        } else {
            textElementView.setSize(size);
        }
    }

    @VisibleForTesting
    public void setupTextColor(final TextElementConfig textElementConfig) {
        final String color = textElementConfig.getColor();
        if(color == null || color.isEmpty()) {
            textElementView.setColor(Color.parseColor(TEXT_DEFAULT_GRAY_COLOR));
        } else {
            // The default gray is passed to themeHelper.parseColor as its second argument.
            textElementView.setColor(themeHelper.parseColor(color, Color.parseColor(TEXT_DEFAULT_GRAY_COLOR)));
        }

    }

    @VisibleForTesting
    public void setupTextStyle(final TextElementConfig textElementConfig) {
        final String style = textElementConfig.getStyle();
        if(style == null || style.isEmpty()) {
            textElementView.setStyle(TextElementStyleType.NORMAL);
        } else {
            // fromString returns UNKNOWN for unrecognised strings, and the view renders UNKNOWN
            // like NORMAL.
            textElementView.setStyle(TextElementStyleType.fromString(style));
        }
    }

    @VisibleForTesting
    public void setupTextMargin(TextElementConfig textElementConfig) {
        CardElementMargin cardElementMargin;
        // Fills only the sides that are null, using 8dp, and keeps explicit values. For example, a
        // config with only left 16 ends as 16, 8, 8, 8. This writes into the config's margin
        // object in place.
        if(textElementConfig.getCardElementMargin() != null) {
            cardElementMargin = textElementConfig.getCardElementMargin();
            if(cardElementMargin.getLeftMargin() == null) {
                cardElementMargin.setLeftMargin(CONTAINER_LEFT_MARGIN_DP);
            }
            if(cardElementMargin.getTopMargin() == null) {
                cardElementMargin.setTopMargin(CONTAINER_TOP_MARGIN_DP);
            }
            if(cardElementMargin.getRightMargin() == null) {
                cardElementMargin.setRightMargin(CONTAINER_RIGHT_MARGIN_DP);
            }
            if(cardElementMargin.getBottomMargin() == null) {
                cardElementMargin.setBottomMargin(CONTAINER_BOTTOM_MARGIN_DP);
            }
        } else {
            // Without margin config, a new margin with 8dp on all four sides is used. The view
            // then never sees a null side.
            cardElementMargin = new CardElementMargin();
            cardElementMargin.setLeftMargin(CONTAINER_LEFT_MARGIN_DP);
            cardElementMargin.setTopMargin(CONTAINER_TOP_MARGIN_DP);
            cardElementMargin.setRightMargin(CONTAINER_RIGHT_MARGIN_DP);
            cardElementMargin.setBottomMargin(CONTAINER_BOTTOM_MARGIN_DP);
        }
        textElementView.setMargin(cardElementMargin);
    }

    @VisibleForTesting
    public void setupTextAlignment(final TextElementConfig textElementConfig) {
        final String alignment = textElementConfig.getAlignment();
        if(alignment == null || alignment.isEmpty()) {
            textElementView.setAlignment(TEXT_DEFAULT_ALIGNMENT);
        } else {
            textElementView.setAlignment(CardElementPosition.fromString(alignment));
        }
    }

    @VisibleForTesting
    public void setupMaxLines(TextElementConfig textElementConfig) {
        Integer maxLines = textElementConfig.getMaxNumOfLines();
        // An absent, zero or negative value skips the call, so the view keeps its own value, which
        // starts at 0 and means no limit.
        if (maxLines != null && maxLines > 0) {
            textElementView.setMaxNumOfLines(maxLines);
        }
    }
}
