/*
 * Holds the JSON-mapped settings of an attachment block: the attachment URL, a remove label,
 * camera and gallery icon URLs, and limits on what may be attached. Jackson fills the strings
 * through annotated setters, and fills the video length and media types directly into their
 * fields, so those two have getters only. Equality and hash add the four strings to those of
 * BlockContent.
 */
package com.prirero.android.models.block.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.block.BlockContent;

import java.util.ArrayList;
import java.util.Arrays;

public class AttachmentContent extends BlockContent {
    private static final long serialVersionUID = 5484107651145753207L;
    /**
     * Kept when the JSON has no video_max_length; the name gives the unit as seconds.
     */
    private static final int DEFAULT_MAX_VIDEO_LENGTH_SEC = 15;

    public static final String IMAGE_MEDIA_TYPE = "image";
    public static final String VIDEO_MEDIA_TYPE = "video";

    private String mUrl;
    private String mRemoveLabel;

    @JsonProperty("video_max_length")
    private int videoMaxLength = DEFAULT_MAX_VIDEO_LENGTH_SEC;
    @JsonProperty("supported_types")
    private ArrayList<String> supportedTypes = new ArrayList<>(Arrays.asList(IMAGE_MEDIA_TYPE));
    private String mCameraIconUrl;
    private String mGalleryIconUrl;

    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        mUrl = url;
    }

    public String getRemoveLabel() {
        return mRemoveLabel;
    }

    @JsonProperty("label_remove")
    public void setRemoveLabel(String removeLabel) {
        mRemoveLabel = removeLabel;
    }

    public String getCameraIconUrl() {
        return mCameraIconUrl;
    }

    @JsonProperty("icon_camera")
    public void setCameraIconUrl(String cameraIconUrl) {
        mCameraIconUrl = cameraIconUrl;
    }

    public String getGalleryIconUrl() {
        return mGalleryIconUrl;
    }

    @JsonProperty("icon_gallery")
    public void setGalleryIconUrl(String galleryIconUrl) {
        mGalleryIconUrl = galleryIconUrl;
    }

    public int getVideoMaxLength() {
        return videoMaxLength;
    }

    /**
     * Returns the field itself, not a copy, so changes a caller makes to the list alter this
     * content.
     */
    public ArrayList<String> getSupportedTypes() {
        return supportedTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AttachmentContent that = (AttachmentContent) o;
        // videoMaxLength and supportedTypes take no part here or in hashCode, so two contents that
        // differ only in those fields compare equal.
        return Objects.equal(mUrl, that.mUrl) &&
                Objects.equal(mCameraIconUrl, that.mCameraIconUrl) &&
                Objects.equal(mGalleryIconUrl, that.mGalleryIconUrl) &&
                Objects.equal(mRemoveLabel, that.mRemoveLabel);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), mUrl, mCameraIconUrl, mGalleryIconUrl, mRemoveLabel);
    }
}
