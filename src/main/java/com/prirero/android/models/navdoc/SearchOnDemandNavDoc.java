/*
 * Adds one flag, read from "search_on_demand", to a renderable navigation document; it stays false
 * when the key is absent.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SearchOnDemandNavDoc extends RenderableNavDoc
{
    private static final long serialVersionUID = -6633054966603769756L;

    @JsonProperty("search_on_demand")
    private boolean searchOnDemand;

    public SearchOnDemandNavDoc() { }

    public boolean isSearchOnDemand()
    {
        return searchOnDemand;
    }

}
