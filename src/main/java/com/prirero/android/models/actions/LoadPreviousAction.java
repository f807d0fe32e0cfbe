/*
 * Carries one label, read by Jackson from the JSON "label" key, on top of whatever AppScriptInfo
 * already holds.
 */
package com.prirero.android.models.actions;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptInfo;

public class LoadPreviousAction extends AppScriptInfo {

    private static final long serialVersionUID = -8099175949491140086L;
    
    @JsonProperty("label")
    private String label;

    public String getLabel() {
        return label;
    }
}
