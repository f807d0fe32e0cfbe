/*
 * Holds the divider's color and thickness, read by Jackson from the JSON keys color and thickness.
 * Shared settings such as the margin come from CardElementConfig.
 */
package com.prirero.android.cardblock.elements.divider;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementConfig;

public class DividerElementConfig extends CardElementConfig {

    private static final String DIVIDER_COLOR_CONFIG_KEY     = "color";
    private static final String DIVIDER_THICKNESS_CONFIG_KEY = "thickness";

    @JsonProperty(DIVIDER_COLOR_CONFIG_KEY)
    private String color;

    @JsonProperty(DIVIDER_THICKNESS_CONFIG_KEY)
    private int    thickness;

    public String getColor() {
        return color;
    }

    public Integer getThickness() {
        return thickness;
    }
}
