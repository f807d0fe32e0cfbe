/*
 * Describes one toolbar item read by Jackson: id, title, image, type, width, its nav events and,
 * for segmented controls, the segment elements with their own events. The item's kind is not
 * stored. ToolbarItemType.fromItem works it out from the type string and the title each time
 * getItemType is called.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ToolbarItem implements Serializable {
    private static final long serialVersionUID = -4816910585520922847L;

    public static enum ToolbarItemType {
        Button,
        ImageButton,
        SegmentedControl,
        Space,
        Unknown;

        public static ToolbarItemType fromItem(ToolbarItem item) {

            String type = item.getType();

            if (type == null)
                return ToolbarItemType.Unknown;

            // Type names match ignoring case. A "button" with a title is a Button and one without
            // is an ImageButton, e.g. type "BUTTON" with only img gives ImageButton.
            if ("button".equalsIgnoreCase(type)) {
                return (item.getTitle() != null) ? ToolbarItemType.Button : ToolbarItemType.ImageButton;
            } else
            if ("segmentd".equalsIgnoreCase(type)) {
                return ToolbarItemType.SegmentedControl;
            } else
            if ("flexiblespace".equalsIgnoreCase(type) || "fixedspace".equalsIgnoreCase(type)) {
                return ToolbarItemType.Space;
            }

            return ToolbarItemType.Unknown;
        }
    }

    public static class SegmentedControlElement implements Serializable {
        private static final long serialVersionUID = 5852286339128427995L;

        @JsonProperty("on")
        protected List<NavEvent> mEvents;

        @JsonProperty("title")
        protected String mTitle;

        public List<NavEvent> getEvents() {
            // A missing list yields a new empty list that is not kept, so items added to it are
            // lost.
            return (mEvents != null) ? mEvents : new ArrayList<>();
        }

        public String getTitle() {
            return mTitle;
        }
    }

    @JsonProperty("_id")
    protected String mId;

    @JsonProperty("title")
    protected String mTitle;

    @JsonProperty("img")
    protected String mImage;

    @JsonProperty("on")
    protected List<NavEvent> mEvents;

    @JsonProperty("el")
    protected List<SegmentedControlElement> mElements;

    @JsonProperty("type")
    protected String mType;

    @JsonProperty("width")
    protected String mWidth;

    public List<SegmentedControlElement> getElements() {
        return (mElements != null) ? mElements : new ArrayList<>();
    }

    public String getId() {
        return mId;
    }

    public List<NavEvent> getEvents() {
        // Works as in SegmentedControlElement: an absent "on" list gives a fresh empty list that
        // is not kept.
        return (mEvents != null) ? mEvents : new ArrayList<>();
    }

    public String getImage() {
        return mImage;
    }

    public String getTitle() {
        return mTitle;
    }

    public ToolbarItemType getItemType() {
        return ToolbarItemType.fromItem(this);
    }

    public String getType() {
       return mType;
    }

    public int getWidth() {
        // Width is stored as text. "48" gives 48, while null or unparseable text such as "48px"
        // gives -1, so -1 also stands for no width.
        if (mWidth != null)
            try {
                Integer value = Integer.valueOf(mWidth);
                return (value != null) ? value : -1;
            } catch (Exception ignored) {
            }

        return -1;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("id", mId)
            .add("type", mType)
            .toString();
    }
}
