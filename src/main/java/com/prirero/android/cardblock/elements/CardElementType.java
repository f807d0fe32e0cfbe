package com.prirero.android.cardblock.elements;

public enum CardElementType {
  MEDIATEXT("media-text"),
  TEXT("text"),
  IMAGE("image"),
  /**
   * No subtype is registered for "video": a "video" element is read through CardElementImpl's
   * default class, the video element.
   */
  VIDEO("video"),
  ACTIONS("actions"),
  CAROUSEL("carousel"),
  DIVIDER("divider"),
  TAG("tag-list"),
  UNKNOWN("unknown");

  private String type;

  CardElementType(String type) {
    this.type = type;
  }

  /**
   * Case-insensitive match, so "TEXT" gives TEXT; null or unmatched input gives UNKNOWN.
   */
  public static CardElementType fromString(final String type) {
    for (CardElementType elementType : CardElementType.values()) {
      if (elementType.type.equalsIgnoreCase(type)) {
        return elementType;
      }
    }
    return CardElementType.UNKNOWN;
  }
}
