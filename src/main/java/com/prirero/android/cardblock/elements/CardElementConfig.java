/*
 * Base config for card elements, holding the optional "margin" object; CardElementImpl's config
 * type T extends it.
 */
package com.prirero.android.cardblock.elements;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Purpose: Card element generic configuration
 */

public class CardElementConfig {
  private static final String MARGIN = "margin";
  @JsonProperty(MARGIN)
  private CardElementMargin cardElementMargin;

  public CardElementMargin getCardElementMargin() {
    return cardElementMargin;
  }
}
