/*
 * Holds one block's content, its actions and its raw theme JSON; Jackson fills only the annotated
 * members because auto-detection of fields and getters is turned off. Equality and hash use only
 * the content, so two blocks with the same content but different actions or theme are equal.
 * Subclasses supply the actions type and getActions.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class BlockData<C extends BlockContent, A> implements Serializable {

    private static final long serialVersionUID = 5324531624950081221L;

    public abstract A getActions();

    @JsonProperty("content")
    protected C content;

    /**
     * Kept as a raw JSON tree: BlockCreator reads its "card" key for elevation and passes the
     * whole node as block-level theme overrides.
     */
    @JsonProperty("theme")
    JsonNode blockTheme;

    public C getContent() {
        return content;
    }

    void setContent(C content) {
        this.content = content;
    }

    public JsonNode getBlockTheme() {
        return blockTheme;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BlockData)) {
            return false;
        }

        BlockData that = (BlockData) obj;

        return Objects.equal(this.getContent(), that.getContent());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.content);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("content", content)
                .add("actions", getActions())
                .add("blockTheme", blockTheme)
                .toString();
    }
}
