/*
 * Jackson binds the JSON fields `path` and `params` onto private fields, and the getters hand them
 * back unchanged; `params` stays an untyped JSON tree.
 */
package com.prirero.android.cardblock.elements.mediatext;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

public class MediaTextElementSideTitleActionImpl implements MediaTextElementContract.MediaTextSideTitleAction {
    @JsonProperty("path")
    private String path;

    @JsonProperty("params")
    private JsonNode params;

    @Override
    public String getActionPath() {
        return path;
    }

    @Override
    public JsonNode getActionParams() {
        return params;
    }
}
