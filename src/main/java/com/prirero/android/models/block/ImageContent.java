/*
 * Image block content with an image URI and a content description, which Jackson sets from
 * image_uri and content_description. Equality is based on these values.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

public class ImageContent extends BlockContent {

    private String imageUri;
    private String contentDescription;

    private static final long serialVersionUID = -1175121611405567401L;

    public String getImageUri() {
        return imageUri;
    }

    @JsonProperty("image_uri")
    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    @JsonProperty("content_description")
    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Requires an exact class match, so an instance of a subclass never equals an ImageContent
        // even when the fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        ImageContent that = (ImageContent) o;

        // The comparisons are null-safe, so two null URIs count as equal.
        return Objects.equal(this.getImageUri(), that.getImageUri())
                && Objects.equal(this.getContentDescription(), that.getContentDescription());
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with the same two fields that equals compares, so objects
        // that are equal also have equal hashes.
        return Objects.hashCode(super.hashCode(), getImageUri(), getContentDescription());
    }
}
