/*
 * Holds one text element's settings, which Jackson fills from the JSON keys text, size, color,
 * style, alignment and max_lines. Only getters are shown. Each field is a String or a wrapper
 * type, so a key missing from the JSON leaves the field null. The presenter reads null, empty or
 * non-positive values as a signal to use a default or to skip the setting.
 */
package com.prirero.android.cardblock.elements.text;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementConfig;

public class TextElementConfig extends CardElementConfig {

    private static final String TEXT_KEY = "text";
    @JsonProperty(TEXT_KEY)
    private String text;

    private static final String TEXT_SIZE = "size";
    @JsonProperty(TEXT_SIZE)
    private Integer size;

    private static final String TEXT_COLOR = "color";
    @JsonProperty(TEXT_COLOR)
    private String color;

    private static final String TEXT_STYLE = "style";
    @JsonProperty(TEXT_STYLE)
    private String style;

    private static final String TEXT_ALIGNMENT = "alignment";
    @JsonProperty(TEXT_ALIGNMENT)
    private String alignment;

    private static final String TEXT_MAX_LINES = "max_lines";
    /**
     * The field name differs from its JSON key, which is max_lines.
     */
    @JsonProperty(TEXT_MAX_LINES)
    private Integer maxNumOfLines;

    public String getText() {
        return text;
    }

    public Integer getSize() {
        return size;
    }

    public String getColor() {
        return color;
    }

    public String getStyle() {
        return style;
    }

    public String getAlignment() {
        return alignment;
    }

    public Integer getMaxNumOfLines() {
        return maxNumOfLines;
    }
}
