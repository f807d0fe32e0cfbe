/*
 * Block data whose actions key holds a structured Actions object rather than a list of strings.
 * The object has named slots: the whole-block action, left and right footer button lists,
 * load-previous, profile, autocomplete, toggle, links and supplementary. NewBlockCreator reads the
 * block slot to make the whole block clickable.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptButton;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.actions.LoadPreviousAction;

import java.util.List;

public class MultipleActionBlockData<C extends BlockContent> extends BlockData<C, MultipleActionBlockData.Actions> {

    private static final long serialVersionUID = -646761104934668117L;

    /**
     * Annotated on the field itself, so Jackson sets it without a setter; it stays null when the
     * key is missing.
     */
    @JsonProperty("actions")
    private Actions actions;

    @Override
    public Actions getActions() {
        return actions;
    }

    /**
     * Any slot whose key is absent from the JSON stays null, so callers must check each getter
     * before use.
     */
    public class Actions {

        @JsonProperty("block")
        private AppScriptInfo blockAction;

        /**
         * Footer button lists are returned as the deserialized list itself, and may be null rather
         * than empty.
         */
        @JsonProperty("footer_left")
        private List<AppScriptButton> leftActions;

        @JsonProperty("footer_right")
        private List<AppScriptButton> rightActions;

        @JsonProperty("load_previous")
        private LoadPreviousAction loadPrevious;

        @JsonProperty("profile")
        private AppScriptInfo feedProfile;

        @JsonProperty("autocomplete")
        private AppScriptInfo autocomplete;

        @JsonProperty("toggle")
        private AppScriptInfo toggle;

        @JsonProperty("links")
        private AppScriptInfo links;

        @JsonProperty("supplementary")
        private AppScriptInfo supplementary;

        public AppScriptInfo getBlockAction() {
            return blockAction;
        }

        public List<AppScriptButton> getLeftActions() {
            return leftActions;
        }

        public List<AppScriptButton> getRightActions() {
            return rightActions;
        }

        public LoadPreviousAction getLoadPrevious() {
            return loadPrevious;
        }

        public AppScriptInfo getFeedProfile() {
            return feedProfile;
        }

        public AppScriptInfo getAutocomplete() {
            return autocomplete;
        }

        public AppScriptInfo getToggle() {
            return toggle;
        }

        public AppScriptInfo getLinks() {
            return links;
        }

        public AppScriptInfo getSupplementary() {
            return supplementary;
        }
    }
}
