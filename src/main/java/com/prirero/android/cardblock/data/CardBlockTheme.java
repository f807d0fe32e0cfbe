/*
 * Holds the card theme from JSON: "background_color" is read by CardBlockCreator to paint the
 * card, and "card" stays false when absent.
 */
package com.prirero.android.cardblock.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Purpose: Card block theme. Card background
 */

public class CardBlockTheme {

  @JsonProperty("background_color")
  private String backgroundColor;

  @JsonProperty("card")
  private boolean isCard;

  public String getBackgroundColor() {
    return backgroundColor;
  }

  public boolean isCard() {
    return isCard;
  }

  /**
   * Builds a new node on each call, so edits to it do not reach this object.
   */
  public JsonNode getJsonNode() {
    ObjectNode objectNode = JsonNodeFactory.instance.objectNode();
    objectNode.put("background_color", backgroundColor);
    objectNode.put("card", isCard);
    return objectNode;
  }
}
