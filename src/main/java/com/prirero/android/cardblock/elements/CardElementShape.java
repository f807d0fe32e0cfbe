/*
 * Maps a shape name to SQUARE or CIRCLE ignoring case, e.g. "Circle" gives CIRCLE; null or other
 * text gives UNKNOWN.
 */
package com.prirero.android.cardblock.elements;

public enum CardElementShape {
  SQUARE("square"),
  CIRCLE("circle"),
  UNKNOWN("unknown");

  private String type;

  CardElementShape(final String type) {
    this.type = type;
  }

  public static CardElementShape fromString(final String type) {
    for (CardElementShape elementType : CardElementShape.values()) {
      if (elementType.type.equalsIgnoreCase(type)) {
        return elementType;
      }
    }
    return CardElementShape.UNKNOWN;
  }
}
