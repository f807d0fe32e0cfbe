/*
 * Serializable JSON model of a filter with a title, a list of choice names and a collapsed flag.
 * Equality, hashing and toString use only the title and the choice names.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;

public class Filter implements Serializable {

    private static final long serialVersionUID = -3204437487768922374L;

    @JsonProperty("title")
    String title;
    @JsonProperty("name_of_choices")
    ArrayList<String> choicesName;

    /**
     * Kept out of equals and hashCode, so toggling it does not change how a filter compares or
     * hashes in sets and maps.
     */
    @JsonProperty("collapsed")
    private boolean collapsed;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<String> getChoicesName() {
        return choicesName;
    }

    public void setChoicesName(ArrayList<String> choicesName) {
        this.choicesName = choicesName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test also rejects null, so no separate null check is needed.
        if (!(obj instanceof Filter)) {
            return false;
        }
        Filter that = (Filter) obj;
        return Objects.equal(title, that.title) && Objects.equal(choicesName, that.choicesName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(title, choicesName);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("title", title).add("choicesName", choicesName).toString();
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public boolean isCollapsed() {
        return collapsed;
    }
}
