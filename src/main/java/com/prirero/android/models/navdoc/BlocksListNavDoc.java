/*
 * Layout settings for a blocks list screen, read from JSON: search and filter inputs, an optional
 * parallax header, pull-to-refresh, column counts per orientation, list padding and a divider.
 * Several fields carry initial values that stand whenever the JSON omits the key: pull-to-refresh
 * on, one column in each orientation, thin landscape columns and zero padding. Nested
 * ParallaxHeader, ListPadding and ListDivider group the related values.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.DataSource;

import java.io.Serializable;

/**
 * Primary properties for Blocks List.
 *
 */
public class BlocksListNavDoc extends NavDoc {

    private static final long serialVersionUID = -4101329264177276562L;

    @JsonProperty("searchable")
    private boolean searchable;

    @JsonProperty("filters_ds")
    private DataSource filtersDs;

    @JsonProperty("search_term")
    private String searchTerm;

    @JsonProperty("parallax_header")
    private ParallaxHeader parallaxHeader;

    /**
     * Defaults to true, so refresh stays enabled unless the JSON sets it to false.
     */
    @JsonProperty("pull_to_refresh")
    private boolean pullToRefreshEnabled = true;

    /**
     * Defaults to 1 in both orientations when the key is absent. For example, columns_portrait 2
     * with no columns_landscape gives 2 columns in portrait and 1 in landscape.
     */
    @JsonProperty("columns_portrait")
    private int portraitColumnCount = 1;

    @JsonProperty("columns_landscape")
    private int landscapeColumnCount = 1;

    @JsonProperty("columns_landscape_thin")
    private boolean landscapeColumnThin = true;

    /**
     * Starts as a ListPadding with zero on both axes, so getListPadding is non-null unless the
     * JSON sets list_padding to null explicitly.
     */
    @JsonProperty("list_padding")
    private ListPadding listPadding = new ListPadding();

    /**
     * Has no default, so it is null when the JSON omits list_divider.
     */
    @JsonProperty("list_divider")
    private ListDivider listDivider;

    public boolean isSearchable() {
        return searchable;
    }

    public DataSource getFiltersDs() {
        return filtersDs;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public ParallaxHeader getParallaxHeader() {
        return parallaxHeader;
    }

    public boolean isPullToRefreshEnabled() {
        return pullToRefreshEnabled;
    }

    public int getPortraitColumnCount() {
        return portraitColumnCount;
    }

    public int getLandscapeColumnCount() {
        return landscapeColumnCount;
    }

    public boolean isLandscapeColumnThin() {
        return landscapeColumnThin;
    }

    public ListPadding getListPadding() {
        return listPadding;
    }

    public ListDivider getListDivider() {
        return listDivider;
    }

    /**
     * Header image with its min and max heights exactly as given in the JSON. Neither the order
     * nor the range of the two heights is checked here.
     */
    public static class ParallaxHeader implements Serializable {

        private static final long serialVersionUID = 2905129598759156752L;

        @JsonProperty("image_url")
        private String imageUrl;

        @JsonProperty("min_height")
        private int minHeight;

        @JsonProperty("max_height")
        private int maxHeight;

        public String getImageUrl() {
            return imageUrl;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public int getMinHeight() {
            return minHeight;
        }
    }

    public static class ListPadding implements Serializable {

        private static final long serialVersionUID = -2758423318775794755L;

        @JsonProperty("horizontal")
        private int horizontal = 0;

        @JsonProperty("vertical")
        private int vertical = 0;

        public int getHorizontal() {
            return horizontal;
        }

        public int getVertical() {
            return vertical;
        }
    }

    public static class ListDivider implements Serializable {

        private static final long serialVersionUID = 2696744750146072316L;

        /**
         * Known values for the divider type: a drawn line or empty space. The type field itself is
         * a free string and may hold other values.
         */
        public static final String TYPE_LINE = "line";
        public static final String TYPE_SPACE = "space";

        @JsonProperty("type")
        private String type;

        @JsonProperty("size")
        private int size;

        @JsonProperty("color")
        private String color;

        public String getType() {
            return type;
        }

        public int getSize() {
            return size;
        }

        public String getColor() {
            return color;
        }
    }

}
