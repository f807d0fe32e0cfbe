/*
 * Declares the roles that split a media-text card element between a presenter and a view, plus the
 * action record attached to its side title. The presenter only adds its config type to the generic
 * element presenter, so `MediaTextView` carries the whole surface: setters for the image, title,
 * side title and subtitle, each with `enable`/`disable` pairs. The presenter drives that surface.
 * `MediaTextSideTitleAction` pairs an action path with free-form JSON parameters.
 */
package com.prirero.android.cardblock.elements.mediatext;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.CardElementPosition;
import com.prirero.android.cardblock.elements.CardElementShape;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;

public interface MediaTextElementContract {
    interface MediaTextPresenter extends CardElement.ElementPresenter<MediaTextElementConfig> {
    }

    /**
     * Image sizes are in dp. Each text part (title, side title, subtitle) is switched on or off
     * through its own enable/disable pair, apart from its content setters.
     */
    interface MediaTextView extends CardElement.ElementView {
        void setImageWidth(int imageWidthDp);

        void setImageHeight(int imageHeightDp);

        void enableImage();

        void disableImage();

        void setImageShape(@NonNull CardElementShape imageShape);

        void setImagePosition(@NonNull CardElementPosition imagePosition);

        void setImageSrc(@NonNull String url);

        void setImageCornerRadius(int imageCornerRadius);

        void setTitle(@NonNull String title);

        void setTitleFontSize(int titleFontSize);

        void setTitleFontStyle(@NonNull TextElementStyleType titleFontStyle);

        void setTitleColor(int titleColor);

        void enableTitle();

        void disableTitle();

        void setSideTitle(@NonNull String sideTitle);

        void setSideTitleFontSize(int sideTitleFontSize);

        void setSideTitleFontStyle(@NonNull TextElementStyleType sideTitleFontStyle);

        void setSideTitleColor(int sideTitleColor);

        void enableSideTitle();

        void disableSideTitle();

        /**
         * The side-title action has its own enable/disable pair, so it can be on while the
         * side-title text itself is disabled.
         */
        void setSideTitleAction(@NonNull MediaTextElementContract.MediaTextSideTitleAction mediaTextSideTitleAction);

        void enableSideTitleAction();

        void disableSideTitleAction();

        void setSideTitlePosition(@NonNull CardElementPosition cardElementPosition);

        void setSubTitle(@NonNull String subTitle);

        void setSubTitleFontSize(int subTitleFontSize);

        void setTitleMaxNumOfLines(int titleMaxNumOfLines);

        void setSubTitleColor(int subTitleColor);

        void setSubTitleFontStyle(@NonNull TextElementStyleType subTitleFontStyle);

        void setSubTitleMaxNumOfLines(int subTitleMaxNumOfLines);

        void enableSubtitle();

        void disableSubtitle();
    }

    /**
     * Params come as a raw Jackson tree, so their shape is left to whoever reads the action.
     */
    interface MediaTextSideTitleAction {
        String getActionPath();

        JsonNode getActionParams();
    }
}
