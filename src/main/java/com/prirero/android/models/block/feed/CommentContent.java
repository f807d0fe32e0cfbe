/*
 * Comment-specific content fields mapped from JSON (position, company, avatar, message, image URL)
 * with getters, plus equality and hashing built on the parent's.
 */
package com.prirero.android.models.block.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

public class CommentContent extends TopLevelFeedContent {

    @JsonProperty("position")
    private String position;

    @JsonProperty("company")
    private String company;

    @JsonProperty("avatar_url")
    private String avatarUrl;

    @JsonProperty("message")
    private String message;

    @JsonProperty("image_url")
    private String commentImageUrl;

    public String getPosition() {
        return position;
    }

    public String getCompany() {
        return company;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getCommentImageUrl() {
        return commentImageUrl;
    }

    /**
     * Equal only for the same concrete class, equal parent state, equal image aspect ratio, the
     * five comment fields, and the video URL and video aspect ratio.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Rejects early when the parent state differs, before casting.
        if (!super.equals(o)) return false;

        CommentContent that = (CommentContent) o;

        return super.equals(o)
            && getImageAspectRatio() == that.getImageAspectRatio()
            && Objects.equal(getPosition(), that.getPosition())
            && Objects.equal(getCompany(), that.getCompany())
            && Objects.equal(getAvatarUrl(), that.getAvatarUrl())
            && Objects.equal(getMessage(), that.getMessage())
            && Objects.equal(getCommentImageUrl(), that.getCommentImageUrl())
            && Objects.equal(getVideoUrl(), that.getVideoUrl())
            && Objects.equal(getVideoAspectRatio(), that.getVideoAspectRatio());
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields compared in equals, leaving out video URL and video aspect
        // ratio; equal objects still share every hashed value, so equal objects get equal hashes.
        return Objects.hashCode(super.hashCode(), getPosition(), getCompany(), getAvatarUrl(), getMessage(), getCommentImageUrl(), getImageAspectRatio());
    }
}
