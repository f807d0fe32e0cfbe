/*
 * Holds one action read from JSON by Jackson through the annotated fields, and answers the action
 * contract with fallbacks. The type is worked out on each call from whether an icon URL and a
 * label are present. Label color, size and style fall back to the class constants when they are
 * missing. The setters let tests set the fields that drive these fallbacks.
 */
package com.prirero.android.cardblock.elements.actions;

import android.graphics.Color;
import android.support.annotation.VisibleForTesting;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.ThemeHelper;

/**
 * Main action impl. for all actions inside main container
 */
public class ActionElementImpl implements ActionsElementContract.ActionElement {

    /**
     * Fallback label color. It is parsed with Color.parseColor when no color is configured, and it
     * is passed to the theme helper as the fallback argument when one is.
     */
    public static final String ACTION_LABEL_DEFAULT_GRAY_COLOR = "#808080";

    /**
     * Label size used when the configured size is below 1. An absent label_size leaves the int at
     * 0, so this is also the size for JSON without that key.
     */
    public static final int ACTION_LABEL_DEFAULT_FONT_SIZE = 14;

    public static final TextElementStyleType ACTION_LABEL_DEFAULT_FONT_STYLE = TextElementStyleType.BOLD;

    @JsonProperty("label_size")
    private int actionLabelSize;

    @JsonProperty("label")
    private String actionLabel;

    @JsonProperty("params")
    private JsonNode actionParam;

    @JsonProperty("icon_url")
    private String actionIconUrl;

    @JsonProperty("label_style")
    private String actionLabelStyle;

    @JsonProperty("label_color")
    private String actionLabelColor;

    @JsonProperty("path")
    private String actionPath;

    /**
     * Not mapped from JSON and overwritten on every getActionType call, so it only holds the last
     * computed result.
     */
    private ActionElementType actionElementType;

    private ThemeHelper themeHelper = ThemeHelper.getInstance();

    /**
     * Recomputes the type on each call and treats null and empty strings alike. Icon only gives
     * ICON, label only gives LABEL, both give ICON_WITH_LABEL, and neither gives UNKNOWN; for
     * example, an icon_url with label "" yields ICON.
     */
    @Override
    public ActionElementType getActionType() {
        if ((actionIconUrl != null && !actionIconUrl.isEmpty())
                && (actionLabel == null || actionLabel.isEmpty())) {
            actionElementType = ActionElementType.ICON;
        }
        else if ((actionLabel != null && !actionLabel.isEmpty())
                && (actionIconUrl == null || actionIconUrl.isEmpty())) {
            actionElementType = ActionElementType.LABEL;
        }
        else if ((actionIconUrl != null && !actionIconUrl.isEmpty())
                && (actionLabel != null && !actionLabel.isEmpty())) {
            actionElementType = ActionElementType.ICON_WITH_LABEL;
        }
        else {
            actionElementType = ActionElementType.UNKNOWN;
        }
        return actionElementType;
    }

    @Override
    public String getActionLabelText() {
        return actionLabel;
    }

    @Override
    public String getActionIconUrl() {
        return actionIconUrl;
    }

    @Override
    public String getActionPath() {
        return actionPath;
    }

    @Override
    public JsonNode getActionParams() {
        return actionParam;
    }


    /**
     * A non-empty configured color goes through the theme helper with the gray default as its
     * fallback. A null or empty color skips the helper and returns the gray default directly.
     */
    @Override
    public int getActionLabelColor() {
        if (actionLabelColor != null && !actionLabelColor.isEmpty()) {
            return themeHelper.parseColor(actionLabelColor, Color.parseColor(ACTION_LABEL_DEFAULT_GRAY_COLOR));
        }
        else {
            return Color.parseColor(ACTION_LABEL_DEFAULT_GRAY_COLOR);
        }
    }


    @Override
    public int getActionLabelFontSize() {
        if (actionLabelSize < 1) {
            return ACTION_LABEL_DEFAULT_FONT_SIZE;
        }
        return actionLabelSize;
    }

    /**
     * A non-empty style is mapped by TextElementStyleType.fromString, and a null or empty one
     * gives BOLD.
     */
    @Override
    public TextElementStyleType getActionLabelFontStyle() {
        if (actionLabelStyle != null && !actionLabelStyle.isEmpty()) {
            return TextElementStyleType.fromString(actionLabelStyle);
        }
        else {
            return ACTION_LABEL_DEFAULT_FONT_STYLE;
        }
    }


    @VisibleForTesting
    public void setActionLabelStyle(String actionLabelStyle) {
        this.actionLabelStyle = actionLabelStyle;
    }

    @VisibleForTesting
    public void setActionLabelSize(int actionLabelSize) {
        this.actionLabelSize = actionLabelSize;
    }

    @VisibleForTesting
    public void setActionLabelColor(String actionLabelColor) {
        this.actionLabelColor = actionLabelColor;
    }

    @VisibleForTesting
    public void setActionIconUrl(String actionIconUrl) {
        this.actionIconUrl = actionIconUrl;
    }

    @VisibleForTesting
    public void setActionLabel(String actionLabel) {
        this.actionLabel = actionLabel;
    }
}
