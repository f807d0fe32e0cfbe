/*
 * Base for block content whose only shared state is the JSON title. Auto-detection of fields and
 * getters is turned off, so Jackson maps only members marked with @JsonProperty.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
abstract public class BlockContent implements Serializable
{
    private static final long serialVersionUID = -4474990750505832307L;

    public String getTitleText()
    {
        return titleText;
    }

    @JsonProperty("title")
    private String titleText;

    /**
     * Two contents are equal only if they have the same runtime class and equal titles, two null
     * titles included. hashCode uses the title alone, so it stays consistent with equals.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BlockContent that = (BlockContent) o;

        return Objects.equal(getTitleText(), that.getTitleText());

    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(getTitleText());
    }
}
