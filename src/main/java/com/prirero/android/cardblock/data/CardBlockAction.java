/*
 * Holds a card's click action from JSON: "path" names the script and "params" keeps any JSON value
 * as a tree, both written into the runscript link.
 */
package com.prirero.android.cardblock.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Purpose: Card block action data
 */

public class CardBlockAction {

  @JsonProperty("path")
  private String path;

  @JsonProperty("params")
  private JsonNode params;

  public String getActionPath() {
    return path;
  }

  public JsonNode getActionParams() {
    return params;
  }
}
