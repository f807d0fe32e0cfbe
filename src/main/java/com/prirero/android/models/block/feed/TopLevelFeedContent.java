/*
 * Holds the JSON fields shared by top-level feed items: supplementary text, attachments, a
 * show-full-text flag, image aspect ratio, video URL, video aspect ratio and an autoplay flag. It
 * is abstract, so concrete feed content types extend it. Only the show-full-text flag has a
 * setter; the other fields are set only by deserialisation.
 */
package com.prirero.android.models.block.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.FeedAttachment;

import java.util.List;

/**
 * This class is used to deserialise top level feed response objects. It is common
 * to the response objects of the different types of feeds.
 *
 */
public abstract class TopLevelFeedContent extends BaseFeedContent {

    @JsonProperty("supplementary_text")
    private String supplementaryText;
    @JsonProperty("attachments")
    private List<FeedAttachment> attachments;
    @JsonProperty("show_full_text")
    private boolean showFullText;
    @JsonProperty("image_aspect_ratio")
    private double imageAspectRatio;
    @JsonProperty("video_url")
    private String videoUrl;
    @JsonProperty("video_aspect_ratio")
    private double videoAspectRatio;
    /**
     * Defaults to true when the JSON has no autoplay_video key.
     */
    @JsonProperty("autoplay_video")
    private boolean autoPlayVideo = true;

    public String getSupplementaryText() {
        return supplementaryText;
    }

    public List<FeedAttachment> getAttachments() {
        return attachments;
    }

    public boolean isShowFullText() {
        return showFullText;
    }

    /**
     * The only setter here, so the full-text flag can be changed after deserialisation.
     */
    public void setShowFullText(boolean showFullText) {
        this.showFullText = showFullText;
    }

    public double getImageAspectRatio() {
        return imageAspectRatio;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * True for any non-null, non-empty video URL.
     */
    public boolean isVideoContent() {
        return videoUrl != null && !videoUrl.isEmpty();
    }

    public double getVideoAspectRatio() {
        return videoAspectRatio;
    }

    public boolean isAutoPlayVideo() {
        return autoPlayVideo;
    }

    /**
     * Requires the same concrete class and a matching super.equals; image aspect ratio, video URL
     * and video aspect ratio are not compared, so items differing only in those are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TopLevelFeedContent that = (TopLevelFeedContent) o;

        return isShowFullText() == that.isShowFullText() &&
                Objects.equal(getSupplementaryText(), that.getSupplementaryText()) &&
                Objects.equal(getAttachments(), that.getAttachments()) &&
                Objects.equal(getLinks(), that.getLinks()) &&
                Objects.equal(getInlineBlocks(), that.getInlineBlocks()) &&
                Objects.equal(getPreviousPage(), that.getPreviousPage()) &&
                Objects.equal(getTime(), that.getTime()) &&
                isAutoPlayVideo() == that.isAutoPlayVideo();
    }

    /**
     * Hashes exactly the fields equals compares, plus the inherited hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), getSupplementaryText(), getAttachments(),
                getLinks(), getInlineBlocks(), getPreviousPage(), isShowFullText(), getTime(),
                isAutoPlayVideo());
    }
}
