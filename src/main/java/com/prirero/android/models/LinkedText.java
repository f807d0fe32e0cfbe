/*
 * A labelled piece of text, with an optional icon URL, metadata and a start index, mapped from the
 * JSON keys "text", "icon_url", "metadata" and "index". applyStyle marks the label's range in a
 * Spannable as bold and attaches a LinkedTextSpan. When tapped, that span runs the AppScriptInfo
 * script with the action's params plus the label under "text". Equality and the hash code cover
 * all four fields, so equal objects always share a hash.
 */
package com.prirero.android.models;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.helpers.Themer;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LinkedText implements Serializable {

    private static final long serialVersionUID = 5677583653529076755L;

    private String iconUrl;
    private String label;
    private Object metadata;
    private int startIndex;


    public LinkedText() {
    }

    public LinkedText(String label, Object metadata, int startIndex) {
        this.label = label;
        this.metadata = metadata;
        this.startIndex = startIndex;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @JsonProperty("icon_url")
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLabel() {
        return label;
    }

    @JsonProperty("text")
    public void setLabel(String label) {
        this.label = label;
    }

    public Object getMetadata() {
        return metadata;
    }


    @JsonProperty("metadata")
    public void setMetadata(Object metadata) {
        this.metadata = metadata;
    }

    public int getStartIndex() {
        return startIndex;
    }


    @JsonProperty("index")
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * The startIndex argument is used here, not the field. Both spans cover label.length()
     * characters: a start of 4 with the label "Paris" spans 4 to 9. The label must be non-null and
     * the range must lie inside styledSpan, or setSpan throws. The EXCLUSIVE_EXCLUSIVE flag keeps
     * text inserted at either edge outside the link.
     */
    public void applyStyle(Spannable styledSpan, int startIndex,AppScriptInfo action) {
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        LinkedTextSpan clickable = new LinkedTextSpan(this);
        clickable.setAction(action);
        styledSpan.setSpan(clickable, startIndex, startIndex + label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledSpan.setSpan(styleSpan, startIndex, startIndex + label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass rather than instanceof means a subclass instance never equals a
        // LinkedText.
        if (o == null || getClass() != o.getClass()) return false;
        LinkedText that = (LinkedText) o;
        return startIndex == that.getStartIndex() &&
                Objects.equal(this.iconUrl, that.getIconUrl()) &&
                Objects.equal(this.label, that.getLabel()) &&
                Objects.equal(this.metadata, that.getMetadata());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(startIndex, iconUrl, label, metadata);
    }

    @Override
    public String toString() {
        return "LinkedText{" +
                "iconUrl='" + iconUrl + '\'' +
                ", label='" + label + '\'' +
                ", metadata=" + metadata +
                ", startIndex=" + startIndex +
                '}';
    }

    /**
     * A clickable span that keeps the LinkedText it was made for, plus an optional script action
     * set after construction.
     */
    public static class LinkedTextSpan extends ClickableSpan {

        private final LinkedText linkedText;
        private AppScriptInfo action;

        public LinkedText getLinkedText() {
            return linkedText;
        }

        public LinkedTextSpan(LinkedText linkedText) {
            this.linkedText = linkedText;
        }

        @Override
        public void onClick(View widget) {

            // With no action set, a click does nothing.
            if (action != null) {
                AsExecutor as = AsExecutor.getInstance();
                try {
                    // The params are copied so the label can be added without touching the
                    // action's own map; null params leave the copy empty.
                    Map<String,Object> params = new HashMap<>();
                    if(action.getParams() != null) {
                        params.putAll(action.getParams());
                    }
                    params.put("text", linkedText.getLabel());
                    // The script source is loaded from AppScripts by the action's JS path, and
                    // that same path is passed alongside it. An IOException while loading is
                    // printed, and the click then ends without running anything.
                    as.runScript(AppScripts.INSTANCE.getJsSourceCode(action.getJsPath()), params, action.getJsPath(), new OnScriptExecutedCallBack() {
                        @Override
                        public void onSuccessResult(Object resultObj) {

                        }

                        @Override
                        public void onErrorResult(Throwable t) {

                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super runs first so the theme colour and the removed underline replace the defaults
            // it sets, rather than being overwritten by them.
            super.updateDrawState(ds);
            ds.setColor(Themer.getColorPrimary());
            ds.setUnderlineText(false);
        }

        public AppScriptInfo getAction() {
            return action;
        }

        public void setAction(AppScriptInfo action) {
            this.action = action;
        }
    }
}
