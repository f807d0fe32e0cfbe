package com.prirero.android.cardblock.elements.text;

/**
 * Lists the text styles, each paired with the lowercase config string that names it.
 */
public enum TextElementStyleType {

    NORMAL("normal"),
    BOLD("bold"),
    ITALIC("italic"),
    BOLD_ITALIC("bold-italic"),
    UNKNOWN("unknown");

    private String type;

    TextElementStyleType(String type) {
        this.type = type;
    }

    public static TextElementStyleType fromString(String type) {
        for (TextElementStyleType position : values()) {
            // Matching ignores case, so "BOLD" gives BOLD. A null or unmatched string gets through
            // the loop and returns UNKNOWN.
            if (position.type.equalsIgnoreCase(type)) {
                return position;
            }
        }

        return UNKNOWN;
    }
}
