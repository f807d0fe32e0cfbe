package com.prirero.android.cardblock.elements.actions;

/**
 * Types of action inside container
 */
public enum ActionElementType {

    /*
    * Icon only
    */
    ICON(0),

    /*
     * Label only
     */
    LABEL(1),

    /*
     * Icon and label
     */
    ICON_WITH_LABEL(2),

    /*
     * Unknown type, invalid configuration param
     */
    UNKNOWN(-1);

    ActionElementType(int type) {
        this.type = type;
    }

    /**
     * Numeric code matched by fromInt; codes must stay unique or the first declared constant wins.
     */
    private int type;

    /**
     * Linear search over the four constants; any number without a match, including -1, yields
     * UNKNOWN.
     */
    public static ActionElementType fromInt(int type) {
        for (ActionElementType elementType : ActionElementType.values()) {
            if (elementType.type == type) {
                return elementType;
            }
        }
        return UNKNOWN;
    }

}
