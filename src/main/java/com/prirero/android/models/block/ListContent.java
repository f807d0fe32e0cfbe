/*
 * Holds the two list-block fields, a title image URI and the right-button text, which Jackson
 * fills from the JSON keys title_image_uri and right_button through the annotated setters.
 * Equality and hashing add both fields to the inherited content comparison.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

public class ListContent extends BlockContent {

    private static final long serialVersionUID = 545444096939083601L;

    private String titleImageUri;
    private String rightButtonText;

    public String getTitleImageUri() {
        return titleImageUri;
    }

    @JsonProperty("title_image_uri")
    public void setTitleImageUri(String titleImageUri) {
        this.titleImageUri = titleImageUri;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    @JsonProperty("right_button")
    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }


    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means a subclass instance never equals a ListContent, which keeps
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ListContent that = (ListContent) o;

        // Guava's Objects.equal treats two nulls as equal, so fields absent from the JSON still
        // compare cleanly.
        if (!Objects.equal(getTitleImageUri(), that.getTitleImageUri())) return false;
        if (!Objects.equal(getRightButtonText(), that.getRightButtonText())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash so objects that are equal under equals, which also
        // checks super, give equal hashes; null fields are allowed.
        return Objects.hashCode(super.hashCode(),
                getTitleImageUri(),
                getRightButtonText());
    }
}
