/*
 * Holds the subtitle of a list header, which Jackson writes straight into the field from the
 * "subtitle" key because there is no setter. Equality and hash add the subtitle, compared
 * null-safely, to those of BlockContent, so headers that differ only in subtitle are unequal.
 */
package com.prirero.android.models.block.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.block.BlockContent;

/**
 * List header data.
 *
 * Contains list header subtitle.
 *
 * @see ListHeaderBlockInfo
 * @see ListHeaderBlockCreator
 */
public class ListHeaderContent extends BlockContent {
    private static final long serialVersionUID = -6936443535893175633L;

    @JsonProperty("subtitle")
    private String subtitle;

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ListHeaderContent that = (ListHeaderContent) o;
        return Objects.equal(subtitle, that.subtitle);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), subtitle);
    }
}
