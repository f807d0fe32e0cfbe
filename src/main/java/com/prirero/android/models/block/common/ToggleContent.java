/*
 * Holds the data of a toggle block, which Jackson writes straight into the fields: a type string
 * that ToggleBlockCreator.Type matches against "checkbox" or "switch", a subtitle, and selected
 * and enabled flags. An absent boolean key leaves its field false, so a toggle stays disabled
 * unless the JSON enables it. Equality and hash add all four fields to those of BlockContent, with
 * the booleans boxed for Guava Objects.
 */
package com.prirero.android.models.block.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.block.BlockContent;

public class ToggleContent extends BlockContent {
    private static final long serialVersionUID = -5885648072901819039L;

    @JsonProperty("type")
    private String type;
    @JsonProperty("subtitle")
    private String subtitle;
    @JsonProperty("selected")
    private boolean isSelected;
    @JsonProperty("enabled")
    private boolean isEnabled;

    public String getType() {
        return type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ToggleContent that = (ToggleContent) o;
        return Objects.equal(type, that.getType()) &&
                Objects.equal(subtitle, that.getSubtitle()) &&
                Objects.equal(isSelected, that.isSelected()) &&
                Objects.equal(isEnabled, that.isEnabled());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), type, subtitle, isSelected, isEnabled);
    }
}
