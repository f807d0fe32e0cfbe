/*
 * Holds the extra text and image for a list row, a subtitle and a right image URI, which Jackson
 * reads from the subtitle and right_image_uri keys. ListRowBlockCreator renders both fields.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

public class ListRowBlockContent extends BlockContent {

    private static final long serialVersionUID = -8042751380221070836L;

    private String subtitleText;
    private String rightImageUri;

    public String getSubtitleText() {
        return subtitleText;
    }

    @JsonProperty("subtitle")
    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }

    public String getRightImageUri() {
        return rightImageUri;
    }

    @JsonProperty("right_image_uri")
    public void setRightImageUri(String rightImageUri) {
        this.rightImageUri = rightImageUri;
    }


    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requiring the exact class keeps equals symmetric with subclasses, and super.equals must
        // also agree before the two fields are compared.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ListRowBlockContent that = (ListRowBlockContent) o;

        // Null-safe comparison, so two rows that both lack a subtitle count as equal here.
        if (!Objects.equal(getSubtitleText(), that.getSubtitleText())) return false;
        if (!Objects.equal(getRightImageUri(), that.getRightImageUri())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash with both fields, matching the fields that equals compares.
        return Objects.hashCode(super.hashCode(),
                getSubtitleText(),
                getRightImageUri());
    }
}
