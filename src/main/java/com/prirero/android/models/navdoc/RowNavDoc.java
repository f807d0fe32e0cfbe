/*
 * Renderable row document with type info turned off, so no "navtype" subtype lookup happens and
 * JSON is read straight into this class; it adds "rowHeight", which is 0 when absent.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class RowNavDoc extends RenderableNavDoc {

    private static final long serialVersionUID = 2033447559136758254L;

    @JsonProperty("rowHeight")
    private int rowHeight;

    public int getRowHeight() {
        return rowHeight;
    }
}
