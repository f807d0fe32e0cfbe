/*
 * Groups the three roles of the tag element: a presenter that takes a TagElementConfig, a view
 * whose enable, disable and set methods record what the presenter decided, and a per-tag model
 * that the view renders and whose selected flag it changes on click.
 */
package com.prirero.android.cardblock.elements.tag;

import android.support.annotation.NonNull;

import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.actions.ActionElementImpl;

import java.util.List;

/**
 * Contract for the tag cardblock element
 */

public interface TagElementContract {

  interface TagElementPresenter extends CardElement.ElementPresenter<TagElementConfig> {

  }

  interface TagElementView extends CardElement.ElementView {

    void enableTitle();

    void disableTitle();

    void setTitle(@NonNull String title);

    void enableList();

    void disableList();

    void setList(@NonNull List<TagElementImpl> tagElements);

    void enableSelectable();

    void disableSelectable();
  }

  interface TagElement {

    String getLabel();

    boolean isSelected();

    void selected(boolean selectable);

    ActionElementImpl getAction();

    String getBackgroundColor();

    String getTextSelectedColor();

    String getTextDefaultColor();
  }

}
