/*
 * Carries the text and hint of an editable-text block, filled by Jackson from the "text" and
 * "hint" keys through its setters. Equality and hash extend those of BlockContent with both
 * strings, compared null-safely through Guava Objects, so two contents match only when the base
 * fields, the text and the hint all match.
 */
package com.prirero.android.models.block.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.block.BlockContent;

/**
 * Block content. Contains the text and text hint info.
 */
public class HintEditTextContent extends BlockContent {
    private static final long serialVersionUID = 2073500517187355723L;

    private String mText;
    private String mHint;

    public String getText() {
        return mText;
    }

    @JsonProperty("text")
    public void setText(String text) {
        mText = text;
    }

    public String getHint() {
        return mHint;
    }

    @JsonProperty("hint")
    public void setHint(String hint) {
        mHint = hint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        HintEditTextContent that = (HintEditTextContent) o;
        return Objects.equal(mText, that.mText) &&
                Objects.equal(mHint, that.mHint);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), mText, mHint);
    }
}
