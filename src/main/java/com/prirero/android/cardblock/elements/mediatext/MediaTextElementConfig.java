package com.prirero.android.cardblock.elements.mediatext;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.image.ImageElementConfig;

/**
 * Media-text settings read from the card JSON: an image (url, shape, size in dp, corner radius),
 * a title and a subtitle with colour, size in sp, style and line limit, and a side title that may
 * run an action. Every field may be absent and then stays null; the presenter supplies defaults.
 * Title and subtitle are read under the same keys as an image element's, so they come from there.
 */
public class MediaTextElementConfig extends ImageElementConfig {

    /**
     * These are the JSON field names of a card config. Renaming one stops existing cards from
     * being read.
     */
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
    private static final String SUBTITLE_MAX_NUM_OF_LINES = "subtitle_max_lines";

    @JsonProperty(IMAGE_URL_CONFIG_KEY)
    private String imageUrl;

    @JsonProperty(IMAGE_SHAPE_CONFIG_KEY)
    private String imageShape;

    /**
     * Boxed so that an absent key stays null rather than 0, letting the presenter tell "not set"
     * from zero.
     */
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

    /**
     * A concrete class so that Jackson knows what to build from the action object.
     */
    @JsonProperty(SIDE_TITLE_ACTION_KEY)
    private MediaTextElementSideTitleActionImpl sideTitleAction;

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

    /**
     * The title's limit is read by ImageElementConfig under its own key; this only gives it a name
     * matching the subtitle's.
     */
    public Integer getTitleMaxNumOfLines() {
        return getTitleMaxLines();
    }

    public Integer getSubTitleMaxNumOfLines() {
        return subTitleMaxNumOfLines;
    }
}
