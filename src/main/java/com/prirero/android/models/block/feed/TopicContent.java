/*
 * Holds a topic feed item mapped from JSON by Jackson: the description, the image url, the like
 * and comment counts, whether it is liked, and the edit, like and comment permissions. Each field
 * is bound by its @JsonProperty key and exposed only through a getter. equals and hashCode compare
 * items by value on top of the superclass fields.
 */
package com.prirero.android.models.block.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

public class TopicContent extends TopLevelFeedContent {

    @JsonProperty("description")
    private String description;
    @JsonProperty("image_url")
    private String imageUrl;
    @JsonProperty("likes_count")
    private int likesCount;
    @JsonProperty("comments_count")
    private int commentsCount;
    @JsonProperty("liked")
    private boolean isLiked;
    @JsonProperty("can_edit")
    private boolean canEdit;
    @JsonProperty("can_like")
    private boolean canLike;
    @JsonProperty("can_comment")
    private boolean canComment;

    public TopicContent() {
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean isCanLike() {
        return canLike;
    }

    public boolean isCanComment() {
        return canComment;
    }

    /**
     * Video url and video aspect ratio are compared here but not hashed, which only makes equality
     * stricter. Every field that hashCode uses is also compared here.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final TopicContent that = (TopicContent) o;

        // Aspect ratios are compared with ==, so they must match exactly.
        return (getLikesCount() == that.getLikesCount() && getCommentsCount() == that.getCommentsCount())
                && isLiked() == that.isLiked()
                && isCanEdit() == that.isCanEdit()
                && isCanLike() == that.isCanLike()
                && isCanComment() == that.isCanComment()
                && getImageAspectRatio() == that.getImageAspectRatio()
                && Objects.equal(getDescription(), that.getDescription()) &&
                Objects.equal(getImageUrl(), that.getImageUrl())
                && Objects.equal(getVideoUrl(), that.getVideoUrl())
                && getVideoAspectRatio() == that.getVideoAspectRatio();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), getDescription(), getImageUrl(),
                getLikesCount(), getCommentsCount(), isLiked(), isCanEdit(), isCanLike(),
                isCanComment(), getImageAspectRatio());
    }
}
