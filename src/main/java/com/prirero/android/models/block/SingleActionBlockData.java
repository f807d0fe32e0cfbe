/*
 * Block data whose actions are a list of strings read from the actions key and returned as is,
 * null when the key is absent.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SingleActionBlockData<C extends BlockContent> extends BlockData<C, List<String>> {

    private static final long serialVersionUID = 2259395608017174508L;

    @JsonProperty("actions")
    List<String> actions;

    @Override
    public List<String> getActions() {
        return actions;
    }
}
