/*
 * Pushes an actions config onto its view. setup checks the config for null, then configures the
 * left side, the right side and finally the margins, in that order. Each side is shown and given
 * its list only when that list is non-empty; otherwise it is hidden and a warning is logged.
 * Margins default to 8 dp per side, either filling in only the sides the config left null or
 * building a full margin when none is given.
 */
package com.prirero.android.cardblock.elements.actions;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.cardblock.elements.CardElementMargin;

import java.util.List;

import timber.log.Timber;

/**
 * Main actions presenter, manipulating view inside container
 */
public class ActionsElementPresenterImpl implements ActionsElementContract.ActionsElementPresenter {

    private ActionsElementContract.ActionsElementView actionsElementView;

    public static final int MAIN_ACTION_CONTAINER_DEFAULT_LEFT_MARGIN_DP = 8;

    public static final int MAIN_ACTION_CONTAINER_DEFAULT_TOP_MARGIN_DP = 8;

    public static final int MAIN_ACTION_CONTAINER_DEFAULT_RIGHT_MARGIN_DP = 8;

    public static final int MAIN_ACTION_CONTAINER_DEFAULT_BOTTOM_MARGIN_DP = 8;

    /**
     * The view is required up front and kept for the presenter's lifetime. A null view throws
     * NullPointerException here rather than on the first setup.
     */
    public ActionsElementPresenterImpl(@NonNull ActionsElementContract.ActionsElementView actionsElementView) {
        this.actionsElementView = Preconditions.checkNotNull(actionsElementView, "ActionsElementView is NULL!");
    }

    @Override
    public void setup(@NonNull ActionsElementConfig actionsElementConfig) {
        Preconditions.checkNotNull(actionsElementConfig, "Actions config is NULL!");
        setupLeftActions(actionsElementConfig);
        setupRightActions(actionsElementConfig);
        setActionsMargin(actionsElementConfig);
    }

    @VisibleForTesting
    public void setupLeftActions(ActionsElementConfig actionsElementConfig) {
        List<ActionElementImpl> leftActions = actionsElementConfig.getLeftActions();
        // Null and empty lists are handled the same way, and the side is enabled before its list
        // is set.
        if (leftActions != null && !leftActions.isEmpty()) {
            actionsElementView.enableLeftActions();
            actionsElementView.setLeftActions(leftActions);
        }
        else {
            actionsElementView.disableLeftActions();
            Timber.w("Block-Card: Actions left configuration is missing!");
        }
    }

    @VisibleForTesting
    public void setupRightActions(ActionsElementConfig actionsElementConfig) {
        List<ActionElementImpl> rightActions = actionsElementConfig.getRightActions();
        // Mirrors the left side: enable and then set for a non-empty list, otherwise disable and
        // warn.
        if (rightActions != null && !rightActions.isEmpty()) {
            actionsElementView.enableRightActions();
            actionsElementView.setRightActions(rightActions);
        }
        else {
            actionsElementView.disableRightActions();
            Timber.w("Block-Card: Actions right configuration is missing!");
        }
    }

    @VisibleForTesting
    public void setActionsMargin(ActionsElementConfig actionsElementConfig) {
        CardElementMargin cardElementMargin = actionsElementConfig.getCardElementMargin();
        // Only sides left null are filled, so configured values survive; a margin with left 16 and
        // the rest null ends as 16, 8, 8, 8.
        if (cardElementMargin != null) {
            if (cardElementMargin.getLeftMargin() == null) {
                cardElementMargin.setLeftMargin(MAIN_ACTION_CONTAINER_DEFAULT_LEFT_MARGIN_DP);
            }

            if (cardElementMargin.getTopMargin() == null) {
                cardElementMargin.setTopMargin(MAIN_ACTION_CONTAINER_DEFAULT_TOP_MARGIN_DP);
            }

            if (cardElementMargin.getRightMargin() == null) {
                cardElementMargin.setRightMargin(MAIN_ACTION_CONTAINER_DEFAULT_RIGHT_MARGIN_DP);
            }

            if (cardElementMargin.getBottomMargin() == null) {
                cardElementMargin.setBottomMargin(MAIN_ACTION_CONTAINER_DEFAULT_BOTTOM_MARGIN_DP);
            }

        }
        else {
            // The config has no margin, so every side gets the 8 dp default.
            cardElementMargin = new CardElementMargin();
            cardElementMargin.setLeftMargin(MAIN_ACTION_CONTAINER_DEFAULT_LEFT_MARGIN_DP);
            cardElementMargin.setTopMargin(MAIN_ACTION_CONTAINER_DEFAULT_TOP_MARGIN_DP);
            cardElementMargin.setRightMargin(MAIN_ACTION_CONTAINER_DEFAULT_RIGHT_MARGIN_DP);
            cardElementMargin.setBottomMargin(MAIN_ACTION_CONTAINER_DEFAULT_BOTTOM_MARGIN_DP);
        }

        //set actions margin
        actionsElementView.setMargin(cardElementMargin);
    }

}
