/*
 * Holds the "ds_values" map from JSON, which keys DataSource objects by string; it can be filled
 * through the annotated field or the setter.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class ActivatedPersonExtensions {

    @JsonProperty("ds_values")
    protected Map<String, DataSource> dsValues;

    public Map<String, DataSource> getDsValues() {
        return dsValues;
    }

    public void setDsValues(final Map<String, DataSource> dsValues) {
        this.dsValues = dsValues;
    }

}
