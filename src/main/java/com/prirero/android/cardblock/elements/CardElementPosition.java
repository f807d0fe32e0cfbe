/*
 * Maps a position string to a constant ignoring case, e.g. "Center" gives CENTER; null or any
 * other text gives UNKNOWN.
 */
package com.prirero.android.cardblock.elements;

public enum CardElementPosition {

  RIGHT("right"),
  LEFT("left"),
  CENTER("center"), UNKNOWN("unknown");

  private String type;

  CardElementPosition(final String type) {
    this.type = type;
  }

  public static CardElementPosition fromString(final String type) {
    for (CardElementPosition elementType : CardElementPosition.values()) {
      if (elementType.type.equalsIgnoreCase(type)) {
        return elementType;
      }
    }
    return CardElementPosition.UNKNOWN;
  }
}
