/*
 * Holds one legal requirement read by Jackson from the JSON keys url, label, link_label and text,
 * plus the isAccepted flag the dialog's checkbox sets.
 */
package com.prirero.android.legalrequirements.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LegalRequirement implements Serializable {

    @JsonProperty("url")
    public String link = "";

    @JsonProperty("label")
    public String label;

    @JsonProperty("link_label")
    public String linkLabel;

    @JsonProperty("text")
    public String text = "";

    public boolean isAccepted;
}
