/*
 * Pairs the divider's view and presenter: the presenter takes a DividerElementConfig and pushes
 * thickness, color and margin into the view, the last two through the base view interface.
 */
package com.prirero.android.cardblock.elements.divider;

import com.prirero.android.cardblock.elements.CardElement;

public interface DividerElementContract {

    interface DividerElementView extends CardElement.ElementView {
        void setThickness(int thickness);
    }

    interface DividerPresenter extends CardElement.ElementPresenter<DividerElementConfig> {

    }
}
