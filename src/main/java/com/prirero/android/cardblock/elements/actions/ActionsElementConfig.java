/*
 * Maps the actions block JSON by adding two action lists, read from the "left" and "right" keys,
 * to the inherited card element settings. Either list stays null when its key is absent, and the
 * presenter treats that the same as an empty list.
 */
package com.prirero.android.cardblock.elements.actions;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementConfig;

import java.util.List;

/*
 * Main actions container config class
 */
public class ActionsElementConfig extends CardElementConfig {

    private static final String ACTIONS_LEFT_KEY = "left";

    private static final String ACTIONS_RIGHT_KEY = "right";

    @JsonProperty(ACTIONS_LEFT_KEY)
    private List<ActionElementImpl> leftActions;

    @JsonProperty(ACTIONS_RIGHT_KEY)
    private List<ActionElementImpl> rightActions;

    public List<ActionElementImpl> getLeftActions() {
        return leftActions;
    }


    public List<ActionElementImpl> getRightActions() {
        return rightActions;
    }

}
