package com.pspdfkit.framework.jni;

/**
 * Keys for annotation properties. The comment on each constant names the kind of value stored
 * under that key, such as Integer, Float, String, Long, Boolean, UUID, JSONObject or a list type.
 * Keys marked read only should not be written. The enum itself does not enforce any of this, so
 * anyone who sets or reads a property has to keep the value type matching the key. Java assigns
 * ordinal values in declaration order. If any code stores or exchanges keys by ordinal(), then
 * inserting, removing or reordering constants changes the number for every later key. Adding new
 * keys at the end keeps the existing ordinals stable.
 */
public enum NativePropertyKey
{
    /* TYPE */
    /** PSPDFName stored in annotation object dictionary. */
    ANNOTATION_TYPE,

    /** A (possibly custom) type string. */
    TYPE_STRING,

    /** String - read only */
    ANNOTATION_ID,
    /** Integer */
    PAGE_INDEX,
    /** PSPDFRectFList */
    RECTS,
    /** PSPDFRectF */
    BOUNDING_BOX,
    /** PSPDFSizeF */
    CONTENT_SIZE,

    /* BUILD PROPERTIES */

    /** Float */
    LINE_WIDTH,
    /** Integer */
    BORDER_STYLE,
    /** Integer */
    BORDER_EFFECT,
    /** Float */
    BORDER_EFFECT_INTENSITY,
    /** PSPDFFloatList */
    DASH_ARRAY,
    /** Integer */
    COLOR,
    /** Integer */
    FILL_COLOR,
    /** Integer */
    ALPHA,

    /*** TEXT MARKUP ATTRIBUTES ***/

    /** String */
    NAME,
    /** String */
    CREATOR,
    /** String */
    SUBJECT,
    /** String */
    SUB_TEXT,
    /** String */
    LOCALIZED_SUBJECT,
    /** Long */
    CREATION_DATE,
    /** Long */
    LAST_MODIFIED_DATE,
    /** String */
    CONTENTS,
    /** Base64 Archived Data */
    RICH_TEXT_CONTENTS,

    /*** FREETEXT ANNOTATION ATTRIBUTES ***/

    /** String */
    FONT_NAME,
    /** Integer */
    FONT_SIZE,
    /** Integer */
    FONT_STROKE_COLOR,
    /** Integer */
    FONT_STYLE,
    /** Integer */
    TEXT_DECORATION,

    /** Integer */
    TEXT_JUSTIFICATION,
    /** Integer */
    TEXT_VERTICAL_ALIGNMENT,
    /** Text insets */
    TEXT_EDGE_INSETS,
    /** Integer */
    BORDER_COLOR,

    /*** INK-ANNOTATION ATTRIBUTES ***/

    /** PSPDFRectFList */
    POINTS,
    /** PSPDFLineListF */
    LINES,

    /*** RECT-ANNOTATION ATTRIBUTES ***/

    /** Float */
    VERTICAL_CORNER_RADIUS,
    /** Float */
    HORIZONTAL_CORNER_RADIUS,

    /*** NOTE-ANNOTATION ATTRIBUTES ***/

    /** String */
    ICON_NAME,
    /** Boolean */
    NOTE_IS_OPEN,

    /*** MISCELLANEOUS KEYS ***/

    /** Boolean */
    IS_SIGNATURE,
    /** Boolean */
    IS_NATURAL_DRAWING,

    /*** ACTION KEYS ***/

    /** JSONObject */
    ACTION,
    /** JSONObject */
    ADDITIONAL_ACTIONS,

    /** Integer */
    FREE_TEXT_INTENT,

    /** Integer */
    ROTATION,
    /** Boolean */
    GROUP,
    /* Integer */
    VARIANT,

    /** Integer */
    FLAGS,

    /** Integer */
    LINE_ENDS,

    /** Integer */
    POLYGON_INTENT,

    /*** Rendition Keys ***/

    /**  String */
    SOUND_RATE,
    /**  String */
    SOUND_CHANNELS,
    /**  String */
    SOUND_BITS,
    /**  String */
    SOUND_ENCODING,

    /** String - Asset key */
    ASSET_NAME,
    /** String - External URL */
    ASSET_EXTERNAL_URL,

    /*** Media annotation ***/

    /** Integer */
    MEDIA_WINDOW_TYPE,
    /** Integer */
    MEDIA_OPTIONS,

    /*** Widget annotation ***/

    /** Integer */
    FORM_APPEARANCE_STATE,

    /*** Annotation state model ***/

    /** UUID - ReadOnly */
    UUID,
    /** UUID */
    IN_REPLY_TO_UUID,
    /** UUID */
    IN_REPLY_TO,
    /** Serialized array - ReadOnly */
    AUTHOR_STATE_MODEL,
    /** Integer */
    AUTHOR_STATE,

    /** Integer */
    BLEND_MODE,
}
