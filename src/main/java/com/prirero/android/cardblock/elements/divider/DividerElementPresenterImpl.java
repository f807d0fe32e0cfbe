/*
 * Turns a DividerElementConfig into calls on its view. setup checks that the config is not null,
 * then sends color, thickness and margin in that order. Each missing or invalid value is replaced
 * by the constants below, and a missing color or thickness also logs a warning. The view only
 * stores these values and builds the real divider from them later.
 */
package com.prirero.android.cardblock.elements.divider;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.helpers.ThemeHelper;

import timber.log.Timber;

public class DividerElementPresenterImpl implements DividerElementContract.DividerPresenter {

    public static final String DIVIDER_DEFAULT_COLOR = "#808080"; //GREY COLOR
    public static final int    DIVIDER_DEFAULT_THICKNESS = 1;

    public static final int    DIVIDER_MARGIN_LEFT_DP = 8;
    public static final int    DIVIDER_MARGIN_TOP_DP = 8;
    public static final int    DIVIDER_MARGIN_RIGHT_DP = 8;
    public static final int    DIVIDER_MARGIN_BOTTOM_DP = 8;

    private DividerElementContract.DividerElementView dividerElementView;

    /**
     * Shared ThemeHelper instance by default, replaceable through setThemeHelper; it turns config
     * color strings into color ints.
     */
    private ThemeHelper themeHelper = ThemeHelper.getInstance();

    public DividerElementPresenterImpl(@NonNull DividerElementContract.DividerElementView dividerElementView) {
        this.dividerElementView = Preconditions.checkNotNull(dividerElementView, "DividerView is NULL!");
    }

    @Override
    public void setup(@NonNull DividerElementConfig dividerElementConfig) {
        // Fails fast with a NullPointerException carrying this message, since none of the setters
        // below checks the config again.
        Preconditions.checkNotNull(dividerElementConfig, "Divider config is NULL!");

        setDividerColor(dividerElementConfig);
        setDividerThickness(dividerElementConfig);
        setDividerMargin(dividerElementConfig);
    }

    @VisibleForTesting
    public void setDividerColor(DividerElementConfig dividerElementConfig) {
        String dividerColor = dividerElementConfig.getColor();
        if (dividerColor != null && !dividerColor.isEmpty()) {
            // A non-empty string goes through ThemeHelper.parseColor, with the grey default passed
            // as its fallback; null or empty skips parsing and logs a warning.
            dividerElementView.setBackgroundColor(themeHelper.parseColor(dividerColor, Color.parseColor(DIVIDER_DEFAULT_COLOR)));
        } else {
            dividerElementView.setBackgroundColor(Color.parseColor(DIVIDER_DEFAULT_COLOR));
            Timber.w("Block-Card: Divider color configuration is missing, set default value");
        }
    }

    @VisibleForTesting
    public void setDividerThickness(DividerElementConfig dividerElementConfig) {
        Integer thickness = dividerElementConfig.getThickness();
        // getThickness boxes a primitive int, so the null test never fails here. A zero or
        // negative thickness, e.g. 0 or -2, becomes 1.
        if (thickness != null && thickness > 0) {
            dividerElementView.setThickness(thickness);
        } else {
            dividerElementView.setThickness(DIVIDER_DEFAULT_THICKNESS);
            Timber.w("Block-Card: Divider thickness configuration is missing, set default value");
        }
    }

    @VisibleForTesting
    public void setDividerMargin(DividerElementConfig dividerElementConfig) {
        // Fills only the missing sides of the config's own margin object, so the config is changed
        // in place and keeps those defaults afterwards; e.g. left 16 with the rest unset gives 16,
        // 8, 8, 8.
        CardElementMargin cardElementMargin = dividerElementConfig.getCardElementMargin();

        if (cardElementMargin != null) {
            if (cardElementMargin.getLeftMargin() == null) {
                cardElementMargin.setLeftMargin(DIVIDER_MARGIN_LEFT_DP);
            }

            if (cardElementMargin.getTopMargin() == null) {
                cardElementMargin.setTopMargin(DIVIDER_MARGIN_TOP_DP);
            }

            if (cardElementMargin.getRightMargin() == null) {
                cardElementMargin.setRightMargin(DIVIDER_MARGIN_RIGHT_DP);
            }

            if (cardElementMargin.getBottomMargin() == null) {
                cardElementMargin.setBottomMargin(DIVIDER_MARGIN_BOTTOM_DP);
            }

        } else {
            // No margin in the config: a fresh object with 8 on every side, which is not stored
            // back into the config.
            cardElementMargin = new CardElementMargin();
            cardElementMargin.setLeftMargin(DIVIDER_MARGIN_LEFT_DP);
            cardElementMargin.setTopMargin(DIVIDER_MARGIN_TOP_DP);
            cardElementMargin.setRightMargin(DIVIDER_MARGIN_RIGHT_DP);
            cardElementMargin.setBottomMargin(DIVIDER_MARGIN_BOTTOM_DP);
        }

        // The view keeps this object and reads its four sides when it builds the divider's layout
        // params.
        dividerElementView.setMargin(cardElementMargin);
    }

    @VisibleForTesting
    public void setThemeHelper(ThemeHelper themeHelper) {
        this.themeHelper = themeHelper;
    }
}
