/*
 * Declares the carousel's presenter and view contracts, plus read-only interfaces for the optional
 * detail label and its action. The presenter receives a CarouselElementConfig through setup and
 * drives the view only through these calls, enabling or disabling each part and then passing
 * values it has already resolved.
 */
package com.prirero.android.cardblock.elements.carousel;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;

import java.util.List;

public class CarouselElementContract {

    interface CarouselElementPresenter extends CardElement.ElementPresenter<CarouselElementConfig> {

    }

    /**
     * The presenter calls an enable or disable method before the matching setters, and passes
     * colors as parsed ints and sizes after defaults are applied.
     */
    interface CarouselElementView extends CardElement.ElementView {

        void enableTitle();
        void disableTitle();
        void setTitle(@NonNull String  title);
        void setTitleColor(int color);
        void setTitleFontSize(int size);
        void setTitleFontStyle(@NonNull TextElementStyleType style);

        void enableDetail();
        void disableDetail();
        void setDetailLabel(@NonNull String label);
        void setDetailLabelColor(int color);
        void setDetailLabelFontSize(int size);
        void setDetailLabelFontStyle(@NonNull TextElementStyleType style);

        void enableDetailAction();
        void disableDetailAction();
        void setDetailAction(@NonNull CarouselDetailAction detailAction);

        void setChildWeight(double weight);
        void setChildHeight(int height);

        void enablePagerContainer();
        void disablePagerContainer();
        void setChilds(@NonNull List<CardBlockInfo> childCardElements);
    }

    interface CarouselDetail {
        String getLabel();
        String getLabelColor();
        int getLabelSize();
        TextElementStyleType getLabelStyle();
        CarouselDetailAction getDetailAction();
    }

    /**
     * A path plus arbitrary JSON parameters, kept as an unparsed tree.
     */
    interface CarouselDetailAction {
        String getActionPath();
        JsonNode getActionParams();
    }
}
