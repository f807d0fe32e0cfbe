/*
 * Holds the image element's settings, read by Jackson from JSON. They cover the picture source,
 * its size and corner radius, an optional title and subtitle drawn over the image with their
 * color, size and style, and an overlay color with its opacity. The image presenter reads each
 * field through the getters and chooses defaults itself.
 */
package com.prirero.android.cardblock.elements.image;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementConfig;

public class ImageElementConfig extends CardElementConfig {

    private static final String IMAGE_URL_CONFIG_KEY = "url";
    private static final String IMAGE_WIDTH_CONFIG_KEY = "width";
    private static final String IMAGE_HEIGHT_CONFIG_KEY = "height";
    private static final String IMAGE_CORNER_RADIUS = "corner_radius";
    private static final String IMAGE_TITLE_TEXT_CONFIG_KEY = "title";
    private static final String IMAGE_TITLE_COLOR_KEY = "title_color";
    private static final String IMAGE_TITLE_FONT_SIZE_KEY = "title_size";
    private static final String IMAGE_TITLE_FONT_STYLE_KEY = "title_style";
    private static final String IMAGE_TITLE_MAX_NUM_OF_LINES = "title_max_lines";
    private static final String IMAGE_SUBTITLE_TEXT_CONFIG_KEY = "subtitle";
    private static final String IMAGE_SUBTITLE_COLOR_KEY = "subtitle_color";
    private static final String IMAGE_SUBTITLE_FONT_SIZE_KEY = "subtitle_size";
    private static final String IMAGE_SUBTITLE_FONT_STYLE_KEY = "subtitle_style";
    private static final String IMAGE_OVERLAY_COLOR_KEY = "overlay_color";
    private static final String IMAGE_OVERLAY_OPACITY_KEY = "overlay_opacity";

    /**
     * A null or empty url makes the presenter disable the image instead of loading it.
     */
    @JsonProperty(IMAGE_URL_CONFIG_KEY)
    private String url;

    /**
     * Integer rather than int, so an absent key stays null; the presenter sends 100 for null or
     * non-positive width and height.
     */
    @JsonProperty(IMAGE_WIDTH_CONFIG_KEY)
    private Integer width;

    @JsonProperty(IMAGE_HEIGHT_CONFIG_KEY)
    private Integer height;

    /**
     * Applied by the presenter only when above zero; otherwise the view's corner radius is never
     * set.
     */
    @JsonProperty(IMAGE_CORNER_RADIUS)
    private Integer cornerRadius;

    @JsonProperty(IMAGE_TITLE_TEXT_CONFIG_KEY)
    private String title;

    @JsonProperty(IMAGE_TITLE_COLOR_KEY)
    private String titleColor;

    @JsonProperty(IMAGE_TITLE_FONT_SIZE_KEY)
    private Integer titleSize;

    /**
     * Free text, turned into a TextElementStyleType by TextElementStyleType.fromString when not
     * empty.
     */
    @JsonProperty(IMAGE_TITLE_FONT_STYLE_KEY)
    private String titleStyle;

    /**
     * Null or non-positive makes the presenter pass 0 to the view.
     */
    @JsonProperty(IMAGE_TITLE_MAX_NUM_OF_LINES)
    private Integer titleMaxLines;

    @JsonProperty(IMAGE_SUBTITLE_TEXT_CONFIG_KEY)
    private String subtitle;

    @JsonProperty(IMAGE_SUBTITLE_COLOR_KEY)
    private String subtitleColor;

    @JsonProperty(IMAGE_SUBTITLE_FONT_SIZE_KEY)
    private Integer subtitleSize;

    @JsonProperty(IMAGE_SUBTITLE_FONT_STYLE_KEY)
    private String subtitleStyle;

    /**
     * Color string parsed by ThemeHelper.parseColor, with black as the fallback.
     */
    @JsonProperty(IMAGE_OVERLAY_COLOR_KEY)
    private String overlayColor;

    /**
     * Read as a fraction and multiplied by 255 to get the alpha, so 0.5 gives 127; null means 0.5.
     */
    @JsonProperty(IMAGE_OVERLAY_OPACITY_KEY)
    private Float overlayOpacity;

    public String getUrl() {
        return url;
    }


    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getCornerRadius() {
        return cornerRadius;
    }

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

    public Integer getTitleMaxLines() {
        return titleMaxLines;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSubtitleColor() {
        return subtitleColor;
    }

    public Integer getSubtitleSize() {
        return subtitleSize;
    }

    public String getSubtitleStyle() {
        return subtitleStyle;
    }

    public String getOverlayColor() {
        return overlayColor;
    }

    public Float getOverlayOpacity() {
        return overlayOpacity;
    }

}
