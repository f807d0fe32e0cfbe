/*
 * Holds the four margins of a card element, read from the "margin" JSON object or built in code
 * through the four-value constructor or the setters.
 */
package com.prirero.android.cardblock.elements;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Purpose: Card element margin data class
 */

public class CardElementMargin {
  private static final String MARGIN_LEFT = "left";
  private static final String MARGIN_TOP = "top";
  private static final String MARGIN_RIGHT = "right";
  private static final String MARGIN_BOTTOM = "bottom";

  /**
   * Leaves all four margins null; lets Jackson create the object before filling the annotated
   * fields.
   */
  public CardElementMargin() {
  }

  /**
   * The ints are boxed into the Integer fields, so margins built here are never null.
   */
  public CardElementMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
    this.leftMargin = leftMargin;
    this.topMargin = topMargin;
    this.rightMargin = rightMargin;
    this.bottomMargin = bottomMargin;
  }

  /**
   * Boxed so an absent key stays null, which differs from an explicit 0.
   */
  @JsonProperty(MARGIN_LEFT)
  private Integer leftMargin;
  @JsonProperty(MARGIN_TOP)
  private Integer topMargin;
  @JsonProperty(MARGIN_RIGHT)
  private Integer rightMargin;
  @JsonProperty(MARGIN_BOTTOM)
  private Integer bottomMargin;

  public Integer getLeftMargin() {
    return leftMargin;
  }

  public Integer getTopMargin() {
    return topMargin;
  }

  public Integer getRightMargin() {
    return rightMargin;
  }

  public Integer getBottomMargin() {
    return bottomMargin;
  }

  public void setLeftMargin(final Integer leftMargin) {
    this.leftMargin = leftMargin;
  }

  public void setTopMargin(final Integer topMargin) {
    this.topMargin = topMargin;
  }

  public void setRightMargin(final Integer rightMargin) {
    this.rightMargin = rightMargin;
  }

  public void setBottomMargin(final Integer bottomMargin) {
    this.bottomMargin = bottomMargin;
  }
}
