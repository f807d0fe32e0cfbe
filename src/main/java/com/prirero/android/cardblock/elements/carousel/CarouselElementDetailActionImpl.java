/*
 * Jackson-bound detail action that reads the "path" and "params" keys, keeping params as a raw
 * JsonNode so any JSON structure is accepted.
 */
package com.prirero.android.cardblock.elements.carousel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

public class CarouselElementDetailActionImpl implements CarouselElementContract.CarouselDetailAction {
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
