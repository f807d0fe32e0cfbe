package com.prirero.android.cardblock.elements;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Purpose: Interface for card elements.
 */

public interface CardElement {

  /**
   * View side of an element: applies shared margin and background.
   */
  interface ElementView {

    /**
     * Sets display margin around the card element
     * @param elementMargin left,top,right,bottom margin
     */
    void setMargin(@NonNull CardElementMargin elementMargin);

    /**
     * Sets background color
     * @param backgroundColor color
     */
    void setBackgroundColor(int backgroundColor);
  }

  /**
   * Applies an element's typed config to its view.
   */
  interface ElementPresenter<T extends CardElementConfig> {

    /**
     * Sets view parameters
     * @param config specific card element configuration
     */
    void setup(@NonNull T config);
  }

  /**
   * @return element's type
   */
  CardElementType getElementType();

  /**
   * Sets up the element view
   */
  void setupView();

  /**
   * @return element View
   */
  View getView();
}
