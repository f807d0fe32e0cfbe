/*
 * Holds a text block's subtitle, body and three image URIs on top of the shared block content.
 * Jackson fills them through the annotated setters from the JSON keys body, subtitle,
 * title_image_uri, left_image_uri and right_image_uri. A key absent from the JSON leaves its field
 * null, which TextBlockCreator treats the same as an empty string.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

/**
 * This class keeps the content of a text block.
 */
public class TextContent extends BlockContent {

    private static final long serialVersionUID = -7074093169539544539L;

    private String bodyText;
    private String subtitleText;
    private String titleImageUri;
    private String leftImageUri;
    private String rightImageUri;

    public String getBodyText() {
        return bodyText;
    }

    @JsonProperty("body")
    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    @JsonProperty("subtitle")
    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }

    public String getTitleImageUri() {
        return titleImageUri;
    }

    @JsonProperty("title_image_uri")
    public void setTitleImageUri(String titleImageUri) {
        this.titleImageUri = titleImageUri;
    }

    public String getLeftImageUri() {
        return leftImageUri;
    }

    @JsonProperty("left_image_uri")
    public void setLeftImageUri(String leftImageUri) {
        this.leftImageUri = leftImageUri;
    }

    public String getRightImageUri() {
        return rightImageUri;
    }

    @JsonProperty("right_image_uri")
    public void setRightImageUri(String rightImageUri) {
        this.rightImageUri = rightImageUri;
    }

    /**
     * Requires the exact same class, so an instance of a subclass never equals a plain
     * TextContent. It then defers to BlockContent's equality before comparing the five fields
     * null-safely.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {return true;}
        if (o == null || getClass() != o.getClass()) {return false;}

        if (!super.equals(o)) {
            return false;
        }

        TextContent that = (TextContent) o;

        return Objects.equal(this.getBodyText(), that.getBodyText()) &&
                Objects.equal(this.getSubtitleText(), that.getSubtitleText()) &&
                Objects.equal(this.getTitleImageUri(), that.getTitleImageUri()) &&
                Objects.equal(this.getLeftImageUri(), that.getLeftImageUri()) &&
                Objects.equal(this.getRightImageUri(), that.getRightImageUri());
    }

    /**
     * Mixes the superclass hash with the same five fields that equals compares, so equal objects
     * produce equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), getBodyText(), getSubtitleText(), getTitleImageUri(), getLeftImageUri(), getRightImageUri());
    }

}
