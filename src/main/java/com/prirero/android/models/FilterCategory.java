/*
 * JSON model of a filter category made of a mode, the field it targets, a label and a list of
 * options. Each option has a label, a value and a selected flag. The flag is local state that
 * starts false and is changed through setSelected.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class FilterCategory implements Serializable {

    public static final String MODE_TAGS = "tags";

    private static final long serialVersionUID = 5962064800859471066L;

    @JsonProperty("mode")
    private String mode;
    @JsonProperty("field")
    private String field;
    @JsonProperty("label")
    private String label;
    /**
     * Null when the JSON has no options key; getOptions returns it as is.
     */
    @JsonProperty("options")
    private List<FilterOption> options;

    public String getMode() {
        return mode;
    }

    public String getField() {
        return field;
    }

    public String getLabel() {
        return label;
    }

    public List<FilterOption> getOptions() {
        return options;
    }

    public static class FilterOption implements Serializable {

        private static final long serialVersionUID = 9155107207237185633L;

        @JsonProperty("label")
        private String label;
        @JsonProperty("value")
        private String value;

        /**
         * Unlike label and value, this field has no JsonProperty annotation, and the constructor
         * sets it to false.
         */
        private boolean selected;

        public FilterOption() {
            this.selected = false;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

}
