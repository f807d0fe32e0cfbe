/*
 * Holds the JSON fields of an inline feed item, such as avatar, message, nesting level, image and
 * video URLs and aspect ratios, which InlineBlockCreator reads to fill its view. Time, links,
 * nested blocks and previous page come from inherited getters, and equality covers these as well
 * as the inherited state.
 */
package com.prirero.android.models.block.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

/**
 * This class is used to deserialise objects that can be embedded inside other objects (e.g. comments embedded
 * in a general feed response).
 *
 *
 */
public class InlineContent extends BaseFeedContent {
    private static final long serialVersionUID = 9023964618967967040L;

    @JsonProperty("avatar_url")
    private String avatarUrl;

    @JsonProperty("message")
    private String message;

    /**
     * Defaults to 1 when the JSON omits it, which InlineBlockCreator treats as the top level.
     */
    @JsonProperty("level")
    private int level = 1;

    @JsonProperty("image_url")
    private String imageUrl;

    @JsonProperty("video_url")
    private String videoUrl;

    /**
     * Both aspect ratios stay 0.0 when absent from the JSON.
     */
    @JsonProperty("image_aspect_ratio")
    private double imageAspectRatio;

    @JsonProperty("video_aspect_ratio")
    private double videoAspectRatio;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMessage() {
        return message;
    }

    public int getLevel() {
        return level;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public double getVideoAspectRatio() {
        return videoAspectRatio;
    }

    public double getImageAspectRatio() {
        return imageAspectRatio;
    }

    /**
     * True for any non-null, non-empty video URL, whether or not an image URL is also set.
     */
    public boolean isVideoContent() {
        return videoUrl != null && !videoUrl.isEmpty();
    }

    /**
     * Requires the same concrete class and a matching super.equals; aspect ratios are compared
     * with ==.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        InlineContent that = (InlineContent) o;

        return getLevel() == that.getLevel() &&
                getImageAspectRatio() == that.getImageAspectRatio() &&
                Objects.equal(getAvatarUrl(), that.getAvatarUrl()) &&
                Objects.equal(getTime(), that.getTime()) &&
                Objects.equal(getMessage(), that.getMessage()) &&
                Objects.equal(getLinks(), that.getLinks()) &&
                Objects.equal(getInlineBlocks(), that.getInlineBlocks()) &&
                Objects.equal(getPreviousPage(), that.getPreviousPage()) &&
                Objects.equal(getImageUrl(), that.getImageUrl()) &&
                Objects.equal(getVideoUrl(), that.getVideoUrl()) &&
                getVideoAspectRatio() == that.getVideoAspectRatio();
    }

    /**
     * Hashes a subset of the fields equals compares, leaving out the video URL and video aspect
     * ratio, so equal objects still get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), getAvatarUrl(), getTime(), getMessage(),
                getLinks(), getInlineBlocks(), getPreviousPage(), getLevel(), getImageUrl(),
                getImageAspectRatio());
    }
}
