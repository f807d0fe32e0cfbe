/*
 * Pairs the image element's view and presenter. The presenter reads an ImageElementConfig and
 * calls these setters, using each enable/disable pair to show or hide the image, title and
 * subtitle depending on whether their text is present.
 */
package com.prirero.android.cardblock.elements.image;

import android.support.annotation.NonNull;

import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;

public interface ImageElementContract {

    interface ImageElementView extends CardElement.ElementView {

        void setImageSrc(@NonNull String url);
        void setImageWidth(int width);
        void setImageHeight(int height);
        void setImageCornerRadius(int cornerRadius);
        void enableImage();
        void disableImage();

        void setOverlayTitle(@NonNull String title);
        void setOverlayTitleFontColor(int color);
        void setOverlayTitleFontSize(int fontSize);
        void setOverlayTitleFontStyle(@NonNull TextElementStyleType textElementStyleType);
        void enableOverlayTitle();
        void disableOverlayTitle();

        void setOverlaySubtitle(@NonNull String subtitle);
        void setOverlaySubtitleFontColor(int color);
        void setOverlaySubtitleFontSize(int fontSize);
        void setOverlaySubtitleFontStyle(@NonNull TextElementStyleType textElementStyleType);
        void enableOverlaySubtitle();
        void disableOverlaySubtitle();

        /**
         * Despite the parameter name, the presenter passes a full color int with alpha already set
         * from the opacity, not a bare opacity.
         */
        void setOverlayColorAndOpacity(int opacity);

        /**
         * Receives 0 from the presenter when the configured line limit is missing or not positive.
         */
        void setOverlayTitleMaxNumOfLines(int maxLines);

    }

    interface ImageElementPresenter extends CardElement.ElementPresenter<ImageElementConfig>{

    }
}
