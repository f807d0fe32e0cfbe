package com.prirero.android.cardblock.elements.actions;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;

import java.util.List;

/**
 * Contract class for Main actions container
 */
public interface ActionsElementContract {

    /**
     * The presenter calls enable before set for a non-empty side, and disable alone for a missing
     * or empty side.
     */
    interface ActionsElementView extends CardElement.ElementView {

        /*
         * Sets list of actions on left side inside main container
         */
        void setLeftActions(@NonNull List<ActionElementImpl> leftActions);

        /*
         * Display actions on left side of container
         */
        void enableLeftActions();

        /*
         * Hide actions on left side of container
         */
        void disableLeftActions();

        /*
         * Sets list of actions on right side inside main container
         */
        void setRightActions(@NonNull List<ActionElementImpl> rightActions);

        /*
         * Display actions on right side of container
         */
        void enableRightActions();

        /*
         * Hide actions on right side of container
         */
        void disableRightActions();
    }

    /**
     * Setup takes the parsed actions config and drives the view; it adds no methods of its own.
     */
    interface ActionsElementPresenter extends CardElement.ElementPresenter<ActionsElementConfig> {
    }

    /**
     * Getters resolve defaults themselves, so callers need not check for missing label style, size
     * or color.
     */
    interface ActionElement {

        /*
         * Returns type of current action that can be label or icon
         */
        ActionElementType getActionType();

        /*
         * Returns action label text
         */
        String getActionLabelText();

        /*
         * Returns action icon URL
         */
        String getActionIconUrl();

        /*
         * Returns action handler, path for action invoking in fragment
         */
        String getActionPath();

        /*
         * Returns additional params for action that will be forwarded to fragment
         */
        JsonNode getActionParams();

        /*
         * Returns label text color
         */
        int getActionLabelColor();

        /*
         * Returns label font size
         */
        int getActionLabelFontSize();

        /*
         * Returns action label text style
         */
        TextElementStyleType getActionLabelFontStyle();
    }

}
