/*
 * Holds the carousel element's settings as Jackson reads them from JSON, each field bound by
 * @JsonProperty to a key from the constants below. The getters hand back the raw values with no
 * defaults, so any of them is null when its key is absent. CarouselElementPresenterImpl checks
 * each value and either substitutes a default or disables that part of the view.
 */
package com.prirero.android.cardblock.elements.carousel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElementConfig;

import java.util.List;

public class CarouselElementConfig extends CardElementConfig {

    @JsonProperty(CAROUSEL_TITLE_CONFIG_KEY)
    private String title;

    @JsonProperty(CAROUSEL_TITLE_COLOR_KEY)
    private String titleColor;

    @JsonProperty(CAROUSEL_TITLE_FONT_SIZE_KEY)
    private Integer titleSize;

    @JsonProperty(CAROUSEL_TITLE_FONT_STYLE_KEY)
    private String titleStyle;

    /**
     * Null, zero or negative makes the presenter use a weight of 0.5 instead.
     */
    @JsonProperty(CHILDS_WEIGHT_CONFIG_KEY)
    private Double cardWeight;

    @JsonProperty(CAROUSEL_DETAIL_CONFIG_KEY)
    private CarouselElementDetailImpl carouselElementDetail;

    /**
     * Only a positive value reaches the view; otherwise the presenter makes no height call at all.
     */
    @JsonProperty(CHILDS_HEIGHT_CONFIG_KEY)
    private Integer cardHeight;

    @JsonProperty(CAROUSEL_ELEMENTS_CONFIG_KEY)
    private List<CardBlockInfo> cardBlockInfos;

    /**
     * These are compile-time constants, so the annotations above can use them even though they are
     * declared later.
     */
    private static final String CHILDS_WEIGHT_CONFIG_KEY = "card_weight";
    private static final String CHILDS_HEIGHT_CONFIG_KEY = "card_height";
    private static final String CAROUSEL_TITLE_CONFIG_KEY = "title";
    private static final String CAROUSEL_TITLE_COLOR_KEY = "title_color";
    private static final String CAROUSEL_TITLE_FONT_SIZE_KEY = "title_size";
    private static final String CAROUSEL_TITLE_FONT_STYLE_KEY = "title_style";
    private static final String CAROUSEL_DETAIL_CONFIG_KEY = "detail";
    private static final String CAROUSEL_ELEMENTS_CONFIG_KEY = "elements";

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public Integer getTitleSize() {
        return titleSize;
    }

    public String getTitleStyle() {
        return titleStyle;
    }

    public Double getCardWeight() {
        return cardWeight;
    }

    public CarouselElementDetailImpl getDetail() {
        return carouselElementDetail;
    }

    public Integer getCardHeight() {
        return cardHeight;
    }

    /**
     * Null or empty leads the presenter to disable the pager container.
     */
    public List<CardBlockInfo> getCardBlockInfos() {
        return cardBlockInfos;
    }
}
