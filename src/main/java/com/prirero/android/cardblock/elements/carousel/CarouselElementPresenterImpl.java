/*
 * Turns a CarouselElementConfig into calls on the carousel view. setup rejects a null config, then
 * runs one step per setting. Each step reads a single value and either passes it on, substitutes a
 * default constant, or disables that part of the view when the value is missing. Detail steps run
 * only when a detail object exists, and color strings are parsed through ThemeHelper with a grey
 * fallback. The margin step fills missing sides in the config's own margin object or builds a
 * fresh one, so the view always gets all four sides.
 */
package com.prirero.android.cardblock.elements.carousel;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.ThemeHelper;

import java.util.List;

import timber.log.Timber;

public class CarouselElementPresenterImpl implements CarouselElementContract.CarouselElementPresenter {

    /**
     * Default margins in dp: 8 above and below the carousel, none at the sides.
     */
    public static final int CONTAINER_DEFAULT_LEFT_MARGIN_DP = 0;
    public static final int CONTAINER_DEFAULT_TOP_MARGIN_DP = 8;
    public static final int CONTAINER_DEFAULT_RIGHT_MARGIN_DP = 0;
    public static final int CONTAINER_DEFAULT_BOTTOM_MARGIN_DP = 8;
    public static final String CAROUSEL_TITLE_COLOR_DEFAULT = "#808080";
    public static final int CAROUSEL_DETAIL_LABEL_SIZE_DEFAULT = 14;
    public static final String CAROUSEL_DETAIL_LABEL_COLOR_DEFAULT = "#808080";
    public static final double DEFAULT_CHILD_WEIGHT = 0.5;
    public static final TextElementStyleType CAROUSEL_TITLE_DEFAULT_FONT_STYLE = TextElementStyleType.BOLD;
    public static final int CAROUSEL_TITLE_DEFAULT_FONT_SIZE_SP = 18;
    public static final TextElementStyleType CAROUSEL_DETAIL_LABEL_DEFAULT_FONT_STYLE = TextElementStyleType.NORMAL;

    private CarouselElementContract.CarouselElementView carouselElementView;
    private ThemeHelper themeHelper;

    /**
     * A null view fails here with NullPointerException, so every later step can call the view
     * without checks.
     */
    public CarouselElementPresenterImpl(@NonNull CarouselElementContract.CarouselElementView carouselElementView) {

        this.themeHelper = ThemeHelper.getInstance();
        this.carouselElementView = Preconditions.checkNotNull(carouselElementView, "Carousel view is NULL!");
    }

    @Override
    public void setup(@NonNull CarouselElementConfig cardElementConfig) {

        // A null config throws NullPointerException before any view call is made.
        Preconditions.checkNotNull(cardElementConfig, "Carousel config is NULL!");
        // The steps read independent settings, so their order only fixes the order in which the
        // view receives calls.
        setupTitle(cardElementConfig);
        setupTitleSize(cardElementConfig);
        setupTitleColor(cardElementConfig);
        setupTitleTextStyle(cardElementConfig);
        setupChildsWeight(cardElementConfig);
        setupChildsHeight(cardElementConfig);
        setupDetail(cardElementConfig);
        setupChilds(cardElementConfig);
        setupMargin(cardElementConfig);
    }

    @VisibleForTesting
    public void setupTitle(CarouselElementConfig carouselElementConfig) {

        final String title = carouselElementConfig.getTitle();
        // A null or empty title hides the title and logs a warning; otherwise the title is enabled
        // before its text is set.
        if (title == null || title.isEmpty()) {
            carouselElementView.disableTitle();
            Timber.w("Block-Card: Carousel title configuration is missing, disable it");
        }
        else {
            carouselElementView.enableTitle();
            carouselElementView.setTitle(title);
        }
    }

    @VisibleForTesting
    public void setupTitleSize(CarouselElementConfig carouselElementConfig) {

        final Integer titleFontSize = carouselElementConfig.getTitleSize();

        // Null, zero or negative sizes fall back to 18 sp; for example, a configured -3 gives 18
        // and a configured 20 gives 20.
        if (titleFontSize == null || titleFontSize <= 0) {
            carouselElementView.setTitleFontSize(CAROUSEL_TITLE_DEFAULT_FONT_SIZE_SP);
        }
        else {
            carouselElementView.setTitleFontSize(titleFontSize);
        }
    }

    @VisibleForTesting
    public void setupTitleColor(CarouselElementConfig carouselElementConfig) {

        final String title_color = carouselElementConfig.getTitleColor();

        // An empty string skips the helper and uses grey directly; any other string goes to
        // themeHelper.parseColor with the same grey as its fallback argument.
        if (title_color == null || title_color.isEmpty()) {
            carouselElementView.setTitleColor(Color.parseColor(CAROUSEL_TITLE_COLOR_DEFAULT));
        }
        else {
            carouselElementView.setTitleColor(themeHelper.parseColor(title_color, Color.parseColor(CAROUSEL_TITLE_COLOR_DEFAULT)));
        }
    }

    @VisibleForTesting
    public void setupTitleTextStyle(CarouselElementConfig carouselElementConfig) {

        final String titleStyle = carouselElementConfig.getTitleStyle();
        // Only a non-empty string is converted with TextElementStyleType.fromString; a missing
        // style becomes BOLD.
        if (titleStyle == null || titleStyle.isEmpty()) {
            carouselElementView.setTitleFontStyle(CAROUSEL_TITLE_DEFAULT_FONT_STYLE);
        }
        else {
            carouselElementView.setTitleFontStyle(TextElementStyleType.fromString(titleStyle));
        }
    }

    @VisibleForTesting
    public void setupChildsWeight(CarouselElementConfig carouselElementConfig) {

        final Double weight = carouselElementConfig.getCardWeight();

        // Null, zero or negative weights become 0.5; no upper bound is checked, so a configured
        // 0.8 is passed on unchanged.
        if (weight == null || weight <= 0) {
            carouselElementView.setChildWeight(DEFAULT_CHILD_WEIGHT);
        }
        else {
            carouselElementView.setChildWeight(weight);
        }
    }

    @VisibleForTesting
    public void setupChildsHeight(CarouselElementConfig carouselElementConfig) {

        final Integer height = carouselElementConfig.getCardHeight();
        // When the height is missing or not positive, the view gets no call at all and keeps
        // whatever height it already had.
        if ( height != null && height > 0) {
            carouselElementView.setChildHeight(height);
        }
    }

    @VisibleForTesting
    public void setupDetail(CarouselElementConfig carouselElementConfig) {

        final CarouselElementDetailImpl carouselDetail = carouselElementConfig.getDetail();
        // Without a detail object the whole detail is disabled and none of the five detail steps
        // run; otherwise it is enabled before label, color, size, style and action are applied.
        if (carouselDetail == null) {
            carouselElementView.disableDetail();
        }
        else {
            carouselElementView.enableDetail();
            setupDetailLabel(carouselDetail);
            setupDetailLabelColor(carouselDetail);
            setupDetailLabelSize(carouselDetail);
            setupDetailLabelStyle(carouselDetail);
            setupDetailAction(carouselDetail);
        }
    }

    @VisibleForTesting
    public void setupDetailLabel(CarouselElementContract.CarouselDetail carouselDetail) {

        // without a label the detail can still work with the action only
        if (carouselDetail.getLabel() != null && !carouselDetail.getLabel().isEmpty()) {
            // Reached only for a non-empty label; otherwise no view call is made and no default
            // label text is set.
            carouselElementView.setDetailLabel(carouselDetail.getLabel());
        }
    }

    @VisibleForTesting
    public void setupDetailLabelColor(CarouselElementContract.CarouselDetail carouselDetail) {

        final String labelColor = carouselDetail.getLabelColor();
        // The grey default is parsed up front and used directly for a null or empty color;
        // otherwise it is also passed as the fallback to themeHelper.parseColor.
        int color = Color.parseColor(CAROUSEL_DETAIL_LABEL_COLOR_DEFAULT);
        if (labelColor == null || labelColor.isEmpty()) {
            carouselElementView.setDetailLabelColor(color);
        }
        else {
            carouselElementView.setDetailLabelColor(themeHelper.parseColor(carouselDetail.getLabelColor(),
                    Color.parseColor(CAROUSEL_DETAIL_LABEL_COLOR_DEFAULT)));
        }
    }

    @VisibleForTesting
    public void setupDetailLabelSize(CarouselElementContract.CarouselDetail carouselDetail) {

        final int labelSize = carouselDetail.getLabelSize();
        // getLabelSize returns 0 when the JSON key is absent, so any size below 1 becomes 14; a
        // configured 12 stays 12.
        if (labelSize >= 1) {
            carouselElementView.setDetailLabelFontSize(carouselDetail.getLabelSize());
        }
        else {
            carouselElementView.setDetailLabelFontSize(CAROUSEL_DETAIL_LABEL_SIZE_DEFAULT);
        }
    }

    @VisibleForTesting
    public void setupDetailLabelStyle(CarouselElementContract.CarouselDetail carouselDetail) {

        final TextElementStyleType labelStyle =  carouselDetail.getLabelStyle();
        // getLabelStyle converts the string again on each call, so the style is parsed twice here;
        // a null result falls back to NORMAL.
        if (labelStyle != null) {
            carouselElementView.setDetailLabelFontStyle(carouselDetail.getLabelStyle());
        }
        else {
            carouselElementView.setDetailLabelFontStyle(CAROUSEL_DETAIL_LABEL_DEFAULT_FONT_STYLE);
        }
    }

    @VisibleForTesting
    public void setupDetailAction(CarouselElementContract.CarouselDetail carouselDetail) {

        final CarouselElementContract.CarouselDetailAction detailAction = carouselDetail.getDetailAction();
        // The action is enabled before it is set, and the action object from the detail is handed
        // to the view unchanged.
        if (detailAction != null) {
            carouselElementView.enableDetailAction();
            carouselElementView.setDetailAction(carouselDetail.getDetailAction());
        }
        // action is missing, it's handled by hiding the action
        else {
            carouselElementView.disableDetailAction();
        }
    }

    /**
     * Sets up the list of card blocks shown in the pager container, or disables
     * the container when none are configured.
     */
    @VisibleForTesting
    public void setupChilds(CarouselElementConfig carouselElementConfig) {

        // A null or empty list disables the pager container and logs a warning; otherwise the
        // container is enabled and the config's own list goes to setChilds.
        List<CardBlockInfo> cardBlockInfos = carouselElementConfig.getCardBlockInfos();
        if (cardBlockInfos == null || cardBlockInfos.isEmpty()) {
            carouselElementView.disablePagerContainer();
            Timber.w("Block-Card: Carousel elements configuration is missing, disable it");
        }
        else {
            carouselElementView.enablePagerContainer();
            carouselElementView.setChilds(carouselElementConfig.getCardBlockInfos());
        }
    }

    /**
     * Sets the margin of the carousel element. Sides that aren't configured get the
     * default margins; if no margin is configured at all, the defaults are used.
     */
    @VisibleForTesting
    public void setupMargin(CarouselElementConfig carouselElementConfig) {

        // A configured margin object is changed in place, so its filled-in sides stay in the
        // config; for example, left 4 with the other sides null ends as 4, 8, 0, 8 for left, top,
        // right, bottom.
        CardElementMargin margin = carouselElementConfig.getCardElementMargin();
        if (margin != null) {

            if (margin.getLeftMargin() == null) {
                margin.setLeftMargin(CONTAINER_DEFAULT_LEFT_MARGIN_DP);
            }

            if (margin.getTopMargin() == null) {
                margin.setTopMargin(CONTAINER_DEFAULT_TOP_MARGIN_DP);
            }

            if (margin.getRightMargin() == null) {
                margin.setRightMargin(CONTAINER_DEFAULT_RIGHT_MARGIN_DP);
            }

            if (margin.getBottomMargin() == null) {
                margin.setBottomMargin(CONTAINER_DEFAULT_BOTTOM_MARGIN_DP);
            }
        }
        else {
            // no margin configured, use the defaults
            CardElementMargin containerMargin = new CardElementMargin();
            containerMargin.setLeftMargin(CONTAINER_DEFAULT_LEFT_MARGIN_DP);
            containerMargin.setTopMargin(CONTAINER_DEFAULT_TOP_MARGIN_DP);
            containerMargin.setRightMargin(CONTAINER_DEFAULT_RIGHT_MARGIN_DP);
            containerMargin.setBottomMargin(CONTAINER_DEFAULT_BOTTOM_MARGIN_DP);

            margin = containerMargin;
        }

        // Both branches leave a non-null margin with all four sides set.
        carouselElementView.setMargin(margin);
    }

}
