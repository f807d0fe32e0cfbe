/*
 * Wraps the requirement list read from the JSON key requirements; the constructor starts it as an
 * empty list, so it is non-null until something assigns the public field.
 */
package com.prirero.android.legalrequirements.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LegalRequirements extends JSONObject {

    @JsonProperty("requirements")
    public List<LegalRequirement> legalRequirements;

    public LegalRequirements() {
        this.legalRequirements = new ArrayList<>();
    }

    public List<LegalRequirement> getLegalRequirements() {
        return legalRequirements;
    }

}
