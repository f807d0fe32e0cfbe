/*
 * Holds the tag element's configuration as Jackson reads it from JSON: the keys title, selectable
 * and items fill the three fields, while the margin the presenter reads through
 * getCardElementMargin comes from CardElementConfig.
 */
package com.prirero.android.cardblock.elements.tag;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementConfig;

import java.util.List;

public class TagElementConfig extends CardElementConfig {

  private static final String TITLE_KEY = "title";
  private static final String TAG_SELECTABLE_KEY = "selectable";
  private static final String TAG_ITEMS_KEY = "items";

  @JsonProperty(TITLE_KEY)
  private String title;

  @JsonProperty(TAG_SELECTABLE_KEY)
  private boolean selectable;

  @JsonProperty(TAG_ITEMS_KEY)
  private List<TagElementImpl> tagElements;

  public String getTitle() {
    return title;
  }

  public boolean isSelectable() {
    return selectable;
  }

  public List<TagElementImpl> getTagElements() {
    return tagElements;
  }

}
