/*
 * Base for every card element read from JSON: the "type" property picks the subclass, and "config"
 * binds to the subclass's config type T. Auto-detection is off for fields, getters, is-getters and
 * setters, so only members marked @JsonProperty are read.
 */
package com.prirero.android.cardblock.elements;

import android.view.View;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.prirero.android.cardblock.elements.actions.ActionsElementViewImpl;
import com.prirero.android.cardblock.elements.carousel.CarouselElementViewImpl;
import com.prirero.android.cardblock.elements.divider.DividerElementViewImpl;
import com.prirero.android.cardblock.elements.image.ImageElementViewImpl;
import com.prirero.android.cardblock.elements.mediatext.MediaTextElementViewImpl;
import com.prirero.android.cardblock.elements.tag.TagElementViewImpl;
import com.prirero.android.cardblock.elements.text.TextElementViewImpl;
import com.prirero.android.cardblock.elements.video.VideoElementViewImpl;

/**
 * Purpose: Card element implementation
 */

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
// A missing or unlisted type is read as a video element, which shows nothing (its player is never
// enabled) and whose getElementType gives UNKNOWN for such a type.
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = CardElementImpl.CARD_BLOCK_TYPE_PROPERTY_NAME, defaultImpl = VideoElementViewImpl.class, visible = true)
@JsonSubTypes({
    // These names match the strings in CardElementType, so a registered element's getElementType
    // returns its own constant.
    @JsonSubTypes.Type(name = "divider", value = DividerElementViewImpl.class),
    @JsonSubTypes.Type(name = "media-text", value = MediaTextElementViewImpl.class),
    @JsonSubTypes.Type(name = "image", value = ImageElementViewImpl.class),
    @JsonSubTypes.Type(name = "actions", value = ActionsElementViewImpl.class),
    @JsonSubTypes.Type(name = "text", value = TextElementViewImpl.class),
    @JsonSubTypes.Type(name = "carousel", value = CarouselElementViewImpl.class),
    @JsonSubTypes.Type(name = "tag-list", value = TagElementViewImpl.class)
})

public abstract class CardElementImpl<T extends CardElementConfig> implements CardElement {
  // Shared by the type-info annotation and the field below; since the type info is visible, the
  // same "type" string is also stored in cardElementTypeString.
  static final String CARD_BLOCK_TYPE_PROPERTY_NAME = "type";
  @JsonProperty(CARD_BLOCK_TYPE_PROPERTY_NAME)
  private String cardElementTypeString;
  @JsonProperty("config")
  private T cardElementConfig;

  @Override
  public CardElementType getElementType() {
    // Example: "Media-Text" gives MEDIATEXT because matching ignores case; a null or unlisted type
    // gives UNKNOWN.
    return CardElementType.fromString(cardElementTypeString);
  }

  // Null when the JSON has no "config".
  public T getCardElementConfig() {
    return cardElementConfig;
  }

  @Override
  abstract public View getView();
}
