package com.prirero.android.cardblock.elements.mediatext;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementConfig;

/**
 * Media-text settings read from the card JSON: an image (url, shape, size in dp, corner radius),
 * a title and a subtitle with colour, size in sp, style and line limit, and a side title that may
 * run an action. Every field may be absent and then stays null; the presenter supplies defaults.
 */
public class MediaTextElementConfig extends CardElementConfig {

    private static final String IMAGE_URL_CONFIG_KEY = "image_url";
    private static final String IMAGE_SHAPE_CONFIG_KEY = "image_shape";
    private static final String IMAGE_WIDTH_CONFIG_KEY = "image_width";
    private static final String IMAGE_HEIGHT_CONFIG_KEY = "image_height";
    private static final String IMAGE_CORNER_RADIUS_CONFIG_KEY = "image_corner_radius";
    private static final String SIDE_TITLE_TEXT_CONFIG_KEY = "side_title";
    private static final String SIDE_TITLE_COLOR_KEY = "side_title_color";
    private static final String SIDE_TITLE_FONT_SIZE_KEY = "side_title_size";
    private static final String SIDE_TITLE_FONT_STYLE_KEY = "side_title_style";
    private static final String SIDE_TITLE_ACTION_KEY = "side_title_action";
    private static final String TITLE_TEXT_CONFIG_KEY = "title";
    private static final String TITLE_COLOR_KEY = "title_color";
    private static final String TITLE_FONT_SIZE_KEY = "title_size";
    private static final String TITLE_FONT_STYLE_KEY = "title_style";
    private static final String TITLE_MAX_NUM_OF_LINES = "title_max_lines";
    private static final String SUBTITLE_TEXT_CONFIG_KEY = "subtitle";
    private static final String SUBTITLE_COLOR_KEY = "subtitle_color";
    private static final String SUBTITLE_FONT_SIZE_KEY = "subtitle_size";
    private static final String SUBTITLE_FONT_STYLE_KEY = "subtitle_style";
    private static final String SUBTITLE_MAX_NUM_OF_LINES = "subtitle_max_lines";

    @JsonProperty(IMAGE_URL_CONFIG_KEY)
    private String imageUrl;

    @JsonProperty(IMAGE_SHAPE_CONFIG_KEY)
    private String imageShape;

    @JsonProperty(IMAGE_WIDTH_CONFIG_KEY)
    private Integer imageWidth;

    @JsonProperty(IMAGE_HEIGHT_CONFIG_KEY)
    private Integer imageHeight;

    @JsonProperty(IMAGE_CORNER_RADIUS_CONFIG_KEY)
    private Integer imageCornerRadius;

    @JsonProperty(SIDE_TITLE_TEXT_CONFIG_KEY)
    private String sideTitle;

    @JsonProperty(SIDE_TITLE_COLOR_KEY)
    private String sideTitleColor;

    @JsonProperty(SIDE_TITLE_FONT_SIZE_KEY)
    private Integer sideTitleSize;

    @JsonProperty(SIDE_TITLE_FONT_STYLE_KEY)
    private String sideTitleStyle;

    @JsonProperty(SIDE_TITLE_ACTION_KEY)
    private MediaTextElementSideTitleActionImpl sideTitleAction;

    @JsonProperty(TITLE_TEXT_CONFIG_KEY)
    private String title;

    @JsonProperty(TITLE_COLOR_KEY)
    private String titleColor;

    @JsonProperty(TITLE_FONT_SIZE_KEY)
    private Integer titleSize;

    @JsonProperty(TITLE_FONT_STYLE_KEY)
    private String titleStyle;

    @JsonProperty(TITLE_MAX_NUM_OF_LINES)
    private Integer titleMaxNumOfLines;

    @JsonProperty(SUBTITLE_TEXT_CONFIG_KEY)
    private String subtitle;

    @JsonProperty(SUBTITLE_COLOR_KEY)
    private String subtitleColor;

    @JsonProperty(SUBTITLE_FONT_SIZE_KEY)
    private Integer subtitleSize;

    @JsonProperty(SUBTITLE_FONT_STYLE_KEY)
    private String subtitleStyle;

    @JsonProperty(SUBTITLE_MAX_NUM_OF_LINES)
    private Integer subTitleMaxNumOfLines;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageShape() {
        return imageShape;
    }

    public Integer getImageWidth() {
        return imageWidth;
    }

    public Integer getImageHeight() {
        return imageHeight;
    }

    public Integer getImageCornerRadius() {
        return imageCornerRadius;
    }

    public String getSideTitle() {
        return sideTitle;
    }

    public String getSideTitleColor() {
        return sideTitleColor;
    }

    public Integer getSideTitleSize() {
        return sideTitleSize;
    }

    public String getSideTitleStyle() {
        return sideTitleStyle;
    }

    public MediaTextElementSideTitleActionImpl getSideTitleAction() {
        return sideTitleAction;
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

    public Integer getTitleMaxNumOfLines() {
        return titleMaxNumOfLines;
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

    public Integer getSubTitleMaxNumOfLines() {
        return subTitleMaxNumOfLines;
    }
}
