/*
 * Creates one instance on first request, holding a mutable map from string keys to SuggestionData;
 * getSuggestions returns that same map, so changes made by one caller are seen by all.
 */
package com.prirero.android.utils;

import com.prirero.android.models.block.common.HintEditTextBlockCreator;

import java.util.HashMap;
import java.util.Map;

public class SuggestionsManager {

    private static SuggestionsManager instance;
    private Map<String, HintEditTextBlockCreator.SuggestionData> suggestions;

    private SuggestionsManager() {
        suggestions = new HashMap<>();
    }

    public static SuggestionsManager getInstance() {
        if (instance == null) {
            instance = new SuggestionsManager();
        }
        return instance;
    }

    public Map<String, HintEditTextBlockCreator.SuggestionData> getSuggestions() {
        return suggestions;
    }

}
