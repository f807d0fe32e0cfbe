/*
 * Pairs a text element's presenter with its view. The presenter turns a TextElementConfig into
 * resolved values and pushes them through these setters, and the view keeps them until it builds
 * its widgets.
 */
package com.prirero.android.cardblock.elements.text;

import android.support.annotation.NonNull;

import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.CardElementPosition;

public interface TextElementContract {

    interface TextElementView extends CardElement.ElementView {

        void enableText();

        void disableText();

        void setText(@NonNull final String text);

        void setAlignment(@NonNull final CardElementPosition textPosition);

        /**
         * The presenter always passes a positive value here, using 14 when the config gives none.
         */
        void setSize(final int textSizeSp);

        void setColor(final int colorInt);

        void setStyle(@NonNull final TextElementStyleType textElementStyleType);

        /**
         * The presenter calls this only with a positive count and skips it otherwise.
         */
        void setMaxNumOfLines(int maxNumOfLines);

    }

    interface TextElementPresenter extends CardElement.ElementPresenter<TextElementConfig> {

    }
}
