/*
 * Models one answer option of a question, read by Jackson from JSON fields and serializable with
 * it. It adds two local flags for loading and selection that callers toggle, and orders itself
 * among other Chartable values by result count.
 */
package com.prirero.android.models.voting;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Represent possible voting options on the selected question.
 */
public class VotingOption implements Chartable, Serializable {

    private static final long serialVersionUID = -884398199268735793L;

    @JsonProperty("label")
    private String label;

    /**
     * The JSON key "value" is stored in serverValue, not in a field named value.
     */
    @JsonProperty("value")
    private int serverValue;

    @JsonProperty("description")
    private String description;

    @JsonProperty("image_url")
    private String imageUrl;

    @JsonProperty("chart_color")
    private String color;

    @JsonProperty("absolute_result")
    private int absoluteValue;


    /**
     * Local model properties
     */
    private boolean isLoading;
    private boolean isSelected;

    {
        // The local flags have no JSON mapping, so they start false on each newly constructed
        // instance.
        isLoading = false;
        isSelected = false;
    }

    public int getServerValue() {
        return serverValue;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getColor() {
        return color;
    }

    @Override
    public int getAbsoluteValue() {
        return absoluteValue;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int compareTo(Chartable that) {
        // Orders by descending absolute result: a count of 10 against 3 returns -1, so sorting
        // puts larger results first; equal counts return 0.
        if (this.absoluteValue > that.getAbsoluteValue()) {
            return -1;
        } else if (this.absoluteValue < that.getAbsoluteValue()) {
            return 1;
        }

        return 0;
    }
}
