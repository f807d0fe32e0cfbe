/*
 * Jackson-bound settings for the detail label and its optional action, read from the "label",
 * "label_color", "label_size", "label_style" and "action" keys.
 */
package com.prirero.android.cardblock.elements.carousel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;

public class CarouselElementDetailImpl implements CarouselElementContract.CarouselDetail {

    @JsonProperty("label")
    private String label;

    @JsonProperty("label_color")
    private String color;

    /**
     * A primitive, so an absent key leaves 0, which the presenter replaces with 14.
     */
    @JsonProperty("label_size")
    private int size;

    @JsonProperty("label_style")
    private String style;

    @JsonProperty("action")
    private CarouselElementDetailActionImpl carouselDetailAction;

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getLabelColor() {
        return color;
    }

    @Override
    public int getLabelSize() {
        return size;
    }

    @Override
    public TextElementStyleType getLabelStyle() {
        // Converts the stored string on every call rather than once at parse time.
        return TextElementStyleType.fromString(style);
    }

    @Override
    public CarouselElementContract.CarouselDetailAction getDetailAction() {
        return carouselDetailAction;
    }
}
