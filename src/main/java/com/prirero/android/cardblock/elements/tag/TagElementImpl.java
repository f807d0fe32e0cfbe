package com.prirero.android.cardblock.elements.tag;

import android.support.annotation.VisibleForTesting;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.cardblock.elements.actions.ActionElementImpl;

public class TagElementImpl implements TagElementContract.TagElement {

  public static final String TAG_TEXT_COLOR_SELECTED_DEFAULT = "#ffffff";
  public static final String TAG_TEXT_COLOR_DEFAULT = "#000000";

  @JsonProperty("label")
  private String tagLabel;

  @JsonProperty("selected")
  private boolean selected;

  @JsonProperty("action")
  private ActionElementImpl action;

  @JsonProperty("color")
  private String color;

  /**
   * Kept as raw JSON so "selected" and "default" colors can each be absent independently.
   */
  @JsonProperty("text_color")
  private JsonNode textColor;

  @Override
  public String getLabel() {
    return tagLabel;
  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  /**
   * Mutates the shared config object, so selection survives rebuilding the view from the same
   * config.
   */
  @Override
  public void selected(boolean selected) {
    this.selected = selected;
  }

  @Override
  public String getBackgroundColor() {
    return color;
  }

  /**
   * This method returns the text color of the tag which is selected. If not set returns the default-selected color
   * which is WHITE (#ffffff).
   */

  @Override
  public String getTextSelectedColor() {
    // path() yields a missing node instead of null, so a text_color object without "selected"
    // still gets the default.
    return textColor != null ? textColor.path("selected").asText(TAG_TEXT_COLOR_SELECTED_DEFAULT)
        : TAG_TEXT_COLOR_SELECTED_DEFAULT;
  }

  /**
   * This method returns the text color of the tag which is not selected. If not set returns the default color,
   * which is BLACK (#000000).
   */
  @Override
  public String getTextDefaultColor() {
    return textColor != null ? textColor.path("default").asText(TAG_TEXT_COLOR_DEFAULT)
        : TAG_TEXT_COLOR_DEFAULT;
  }

  @Override
  public ActionElementImpl getAction() {
    return action;
  }

  @VisibleForTesting
  public void setTextColor(JsonNode textColor) {
    this.textColor = textColor;
  }
}
