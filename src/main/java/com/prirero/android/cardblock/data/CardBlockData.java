/*
 * Binds a card's "data" object: its "theme", its "action" and a list of "elements", each read as
 * the CardElementImpl subclass chosen by its "type".
 */
package com.prirero.android.cardblock.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.models.block.MultipleActionBlockData;

import java.util.List;

public class CardBlockData extends MultipleActionBlockData {
  private static final long serialVersionUID = 4477873965673752249L;

  @JsonProperty("theme")
  private CardBlockTheme cardBlockTheme;

  @JsonProperty("action")
  private CardBlockAction cardBlockAction;

  @JsonProperty("elements")
  private List<CardElementImpl> elements;

  public List<CardElementImpl> getElements() {
    return elements;
  }

  /**
   * Rebuilds the theme as a new JSON object holding only background_color and card.
   */
  @Override
  public JsonNode getBlockTheme() {
    return cardBlockTheme.getJsonNode();
  }

  public CardBlockTheme getCardBlockTheme() {
    return cardBlockTheme;
  }

  public CardBlockAction getCardBlockAction() {
    return cardBlockAction;
  }
}
