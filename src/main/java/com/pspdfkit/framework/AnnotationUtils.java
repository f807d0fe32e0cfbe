/*
 * Maps PDF annotations to the icons, labels, colors and sizes the UI shows for them, and reads or
 * writes a few type-specific properties through one entry point that works for any annotation.
 * Most methods switch on annotation.getType() and cast to the matching annotation class, so the
 * reported type and the runtime class must agree or a ClassCastException follows. Setters return
 * false for types they do not handle, and getters return -1, null or an empty list. The static
 * color arrays and icon maps are shared lookup tables; no method keeps other state or needs
 * another to run first.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BaseLineAnnotation;
import com.pspdfkit.annotations.FileAnnotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.annotations.PolylineAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.annotations.defaults.AnnotationProperty;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AnnotationUtils {

    /**
     * Ten opaque colors built with Color.rgb; indices 0 to 4 hold the same colors in the same
     * order as colorsWithNoColor and grayPalette, so a position in the first five picks the same
     * color across these palettes.
     */
    public static final int[] defaultColors = {
            Color.rgb(0xf4, 0x43, 0x36), // RED_500
            Color.rgb(0x8b, 0xc3, 0x4a), // LIGHT_GREEN_500
            Color.rgb(0x21, 0x96, 0xf3), // BLUE_500
            Color.rgb(0xfc, 0xed, 0x8c),
            Color.rgb(0xe9, 0x1e, 0x63), // PINK_500
            Color.rgb(0xff, 0xff, 0xff), // WHITE
            Color.rgb(0xe0, 0xe0, 0xe0), // GRAY_300
            Color.rgb(0x9e, 0x9e, 0x9e), // GRAY_500
            Color.rgb(0x42, 0x42, 0x42), // GRAY_800
            Color.rgb(0x00, 0x00, 0x00), // BLACK
    };

    /**
     * Same ten-entry length as defaultColors, but Color.TRANSPARENT (the int 0) sits at index 5
     * and GRAY_800 is dropped, so WHITE, GRAY_300 and GRAY_500 shift up one index while BLACK
     * stays at index 9.
     */
    public static final int[] colorsWithNoColor = {
            Color.rgb(0xf4, 0x43, 0x36), // RED_500
            Color.rgb(0x8b, 0xc3, 0x4a), // LIGHT_GREEN_500
            Color.rgb(0x21, 0x96, 0xf3), // BLUE_500
            Color.rgb(0xfc, 0xed, 0x8c),
            Color.rgb(0xe9, 0x1e, 0x63), // PINK_500
            Color.TRANSPARENT, // TRANSPARENT
            Color.rgb(0xff, 0xff, 0xff), // WHITE
            Color.rgb(0xe0, 0xe0, 0xe0), // GRAY_300
            Color.rgb(0x9e, 0x9e, 0x9e), // GRAY_500
            Color.rgb(0x00, 0x00, 0x00), // BLACK
    };

    /**
     * Nine entries with no white and a different blue at index 2, so positions here match
     * defaultColors only at indices 0, 1, 3 and 4.
     */
    public static final int[] presetColors = {
            Color.rgb(0xf4, 0x43, 0x36), // RED_500
            Color.rgb(0x8b, 0xc3, 0x4a), // LIGHT_GREEN_500
            Color.rgb(0x1e, 0x5a, 0xff),
            Color.rgb(0xfc, 0xed, 0x8c),
            Color.rgb(0xe9, 0x1e, 0x63), // PINK_500
            Color.rgb(0xe0, 0xe0, 0xe0), // GRAY_300
            Color.rgb(0x9e, 0x9e, 0x9e), // GRAY_500
            Color.rgb(0x42, 0x42, 0x42), // GRAY_800
            Color.rgb(0x00, 0x00, 0x00), // BLACK
    };

    /**
     * Parallel to defaultColors index for index, except that GRAY_50 replaces WHITE at index 5 and
     * GRAY_900 replaces BLACK at index 9, so no entry here is pure white or pure black.
     */
    public static final int[] grayPalette = {
            Color.rgb(0xf4, 0x43, 0x36), // RED_500
            Color.rgb(0x8b, 0xc3, 0x4a), // LIGHT_GREEN_500
            Color.rgb(0x21, 0x96, 0xf3), // BLUE_500
            Color.rgb(0xfc, 0xed, 0x8c),
            Color.rgb(0xe9, 0x1e, 0x63), // PINK_500
            Color.rgb(0xfa, 0xfa, 0xfa), // GRAY_50
            Color.rgb(0xe0, 0xe0, 0xe0), // GRAY_300
            Color.rgb(0x9e, 0x9e, 0x9e), // GRAY_500
            Color.rgb(0x42, 0x42, 0x42), // GRAY_800
            Color.rgb(0x21, 0x21, 0x21), // GRAY_900
    };

    /**
     * Fifteen opaque entries: five unnamed colors, then the first five of defaultColors in the
     * same order, then one more unnamed color, then the GRAY_300 to BLACK tail of presetColors.
     */
    public static final int[] paletteArgb = {
            // ARGB hex literals with a full alpha byte are negative Java ints,
            // which is exactly the format of Android color ints.
            0xff7a000e,
            0xff35581a,
            0xff141b4f,
            0xff32246d,
            0xffc9a043,
            0xfff44336,  // RED_500
            0xff8bc34a,  // LIGHT_GREEN_500
            0xff2196f3,  // BLUE_500
            0xfffced8c,
            0xffe91e63,  // PINK_500
            0xff58000a,
            0xffe0e0e0,  // GRAY_300
            0xff9e9e9e,  // GRAY_500
            0xff424242,  // GRAY_800
            0xff000000,  // BLACK
    };

    /**
     * Twelve note icon names; noteIconResources and getNoteIconStringResource both also handle
     * Key, which this array leaves out, so iterating it skips Key.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Only used in internal code, we should still be careful though.", value = "MS_MUTABLE_ARRAY")
    public static final String[] iconNames = {"Comment", "RightPointer", "RightArrow", "Check", "Circle", "Cross", "Insert", "NewParagraph", "Note", "Paragraph", "Help", "Star"};
    /**
     * Lookup from note icon name to drawable; a name not listed misses, and getNoteIconResource
     * then substitutes the Note drawable.
     */
    private static final Map<String, Integer> noteIconResources = MapUtils.mapOf(
            MapUtils.Entry.of("Comment", R.drawable.pspdf__note_icon_comment),
            MapUtils.Entry.of("RightPointer", R.drawable.pspdf__note_icon_right_pointer),
            MapUtils.Entry.of("RightArrow", R.drawable.pspdf__note_icon_right_arrow),
            MapUtils.Entry.of("Check", R.drawable.pspdf__note_icon_check),
            MapUtils.Entry.of("Circle", R.drawable.pspdf__note_icon_circle),
            MapUtils.Entry.of("Cross", R.drawable.pspdf__note_icon_cross),
            MapUtils.Entry.of("Insert", R.drawable.pspdf__note_icon_insert),
            MapUtils.Entry.of("NewParagraph", R.drawable.pspdf__note_icon_new_paragraph),
            MapUtils.Entry.of("Note", R.drawable.pspdf__note_icon_note),
            MapUtils.Entry.of("Paragraph", R.drawable.pspdf__note_icon_paragraph),
            MapUtils.Entry.of("Help", R.drawable.pspdf__note_icon_help),
            MapUtils.Entry.of("Star", R.drawable.pspdf__note_icon_star),
            MapUtils.Entry.of("Key", R.drawable.pspdf__note_icon_key)
    );

    /**
     * File attachment icon names to drawables; getIconResource falls back to the Paperclip entry
     * for any name not listed here.
     */
    private static final Map<String, Integer> fileIconResources = MapUtils.mapOf(
            MapUtils.Entry.of("Graph", R.drawable.pspdf__file_icon_graph),
            MapUtils.Entry.of("Paperclip", R.drawable.pspdf__file_icon_paperclip),
            MapUtils.Entry.of("PushPin", R.drawable.pspdf__file_icon_push_pin),
            MapUtils.Entry.of("Tag", R.drawable.pspdf__file_icon_tag)
    );

    /**
     * Returns resource for the given icon name.
     * If none is registered for the given name, default icon will be used.
     *
     * @return drawable resource id for the given note icon
     */
    public static int getNoteIconResource(@NonNull String iconName) {
        // "Star" returns its own drawable, while an unlisted name such as "Pin" misses and gets
        // null here.
        final Integer note = AnnotationUtils.noteIconResources.get(iconName);
        // The fallback unboxes the Note entry, which is present in the map above, so a miss never
        // unboxes null.
        return note != null ? note : AnnotationUtils.noteIconResources.get("Note");
    }

    /**
     * Returns the icon resource for the given note or file annotation.
     * If none is registered for its icon name, default icon will be used.
     *
     * @return drawable resource id for the icon of the given annotation
     */
    public static int getIconResource(@NonNull final Annotation annotation) {
        // Notes and file annotations have separate name tables and separate defaults, so the class
        // check decides both the table used and the fallback icon.
        if (annotation instanceof  NoteAnnotation) {
            return getNoteIconResource(((NoteAnnotation)annotation).getIconName());
        }
        else if (annotation instanceof FileAnnotation) {
            final String iconName = ((FileAnnotation)annotation).getIconName();
            final Integer file = AnnotationUtils.fileIconResources.get(iconName);
            // An unknown file icon name, e.g. "Graph2", resolves to the Paperclip drawable.
            return file != null ? file : AnnotationUtils.fileIconResources.get("Paperclip");
        }
        // Any other annotation class, shapes and markup included, is rejected rather than given a
        // generic icon; getAnnotationIcon covers those types instead.
        throw new IllegalArgumentException("Only note and file annotations are supported.");
    }

    @Nullable
    public static Integer getAnnotationIcon(Annotation annotation) {
        // Stays null for any type without a case below, which the caller must handle since the
        // return is a boxed Integer.
        Integer icon = null;
        switch (annotation.getType()) {
            // Notes use their own icon name, so two notes with different icon names get different
            // drawables; every other type below gets one fixed drawable per type.
            case NOTE: {
                final NoteAnnotation note = (NoteAnnotation) annotation;
                icon = getNoteIconResource(note.getIconName());
                break;
            }

            case HIGHLIGHT:
                icon = R.drawable.pspdf__ic_highlight;
                break;
            case STRIKEOUT:
                icon = R.drawable.pspdf__ic_strikeout;
                break;
            case UNDERLINE:
                icon = R.drawable.pspdf__ic_underline;
                break;
            case FREETEXT:
                icon = R.drawable.pspdf__ic_freetext;
                break;
            case SQUIGGLY:
                icon = R.drawable.pspdf__ic_squiggly;
                break;
            case INK:
                icon = R.drawable.pspdf__ic_stylus;
                break;
            case LINK:
                icon = R.drawable.pspdf__ic_link;
                break;
            case CIRCLE:
                icon = R.drawable.pspdf__ic_circle;
                break;
            case LINE:
                icon = R.drawable.pspdf__ic_line;
                break;
            case STAMP:
                icon = R.drawable.pspdf__ic_stamp;
                break;
            case CARET:
                icon = R.drawable.pspdf__ic_caret;
                break;

            // SCREEN and RICHMEDIA share one drawable.
            case SCREEN:
            case RICHMEDIA:
                icon = R.drawable.pspdf__ic_richmedia;
                break;

            case WIDGET:
                icon = R.drawable.pspdf__ic_widget;
                break;

            case FILE:
                icon = R.drawable.pspdf__ic_file;
                break;

            case SQUARE:
                icon = R.drawable.pspdf__ic_square;
                break;

            case SOUND:
                icon = R.drawable.pspdf__ic_sound;
                break;

            case POLYGON:
                icon = R.drawable.pspdf__ic_polygon;
                break;

            case POLYLINE:
                icon = R.drawable.pspdf__ic_polyline;
                break;
        }
        return icon;
    }

    @StringRes
    public static int getToolNameResource(@NonNull AnnotationTool annotationTool) {
        // ERASER is checked before conversion, so its label never comes from toAnnotationType;
        // every other tool is named after the annotation type it maps to.
        if (annotationTool == AnnotationTool.ERASER) {
            return R.string.pspdf__annotation_type_eraser;
        } else {
            return getTypeNameResource(annotationTool.toAnnotationType());
        }
    }

    @StringRes
    public static int getTypeNameResource(@NonNull AnnotationType annotationType) {
        // Text markup, free text and ink use the edit-menu strings, while stamp and the shape
        // types use the annotation-type strings.
        switch (annotationType) {
            case HIGHLIGHT:
                return R.string.pspdf__edit_menu_highlight;
            case UNDERLINE:
                return R.string.pspdf__edit_menu_underline;
            case STRIKEOUT:
                return R.string.pspdf__edit_menu_strikeout;
            case SQUIGGLY:
                return R.string.pspdf__edit_menu_squiggly;
            case FREETEXT:
                return R.string.pspdf__edit_menu_freetext;
            case INK:
                return R.string.pspdf__edit_menu_ink;
            case STAMP:
                return R.string.pspdf__annotation_type_stamp;
            case LINE:
                return R.string.pspdf__annotation_type_line;
            case SQUARE:
                return R.string.pspdf__annotation_type_square;
            case CIRCLE:
                return R.string.pspdf__annotation_type_circle;
            case POLYGON:
                return R.string.pspdf__annotation_type_polygon;
            case POLYLINE:
                return R.string.pspdf__annotation_type_polyline;
            // Every other type, e.g. NOTE or LINK, gets the generic annotations label.
            default:
                return R.string.pspdf__annotations;
        }
    }

    @ColorInt
    public static int getToolColor(@NonNull Context context, @NonNull AnnotationTool annotationTool) {
        // INK and the five shape tools share one default color resource.
        switch (annotationTool) {
            case INK:
            case LINE:
            case SQUARE:
            case CIRCLE:
            case POLYGON:
            case POLYLINE:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
            case HIGHLIGHT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
            case UNDERLINE:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_underline);
            case SQUIGGLY:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_squiggle);
            case STRIKEOUT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_strikeout);
            case FREETEXT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_freetext);
            // The eraser gets Color.TRANSPARENT, the int 0, rather than a resource color.
            case ERASER:
                return getTransparentColor();
        }
        // Reached by any tool without a case above, which falls out of the switch and gets the
        // highlight default.
        return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
    }

    @ColorInt
    public static int getTransparentColor() {
        return Color.TRANSPARENT;
    }

    /**
     * Returns user friendly string representation of the annotation.
     * This is used when presenting user with lists of annotations.
     * <p/>
     *
     * @param context       context used to load the strings
     * @param annotation    annotation which is to be described
     * @return              user friendly annotation name
     */
    public static @NonNull String getAnnotationLabel(@NonNull Context context, Annotation annotation) {
        // Each case loads the localized type name as a fallback and then prefers text carried by
        // the annotation itself, so two annotations of one type differ in a list only when they
        // carry their own text.
        final AnnotationType type = annotation.getType();

        String result;
        switch (type) {
            case NOTE: {
                final String defaultValue = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_note, null);
                result = getContentsOrDefault(annotation, defaultValue);
                break;
            }
            case LINK: {
                final String defaultValue = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_link, null);
                // Links are labelled by their name, not their contents, and fall back to the link
                // type name.
                result = getNameOrDefault(annotation, defaultValue);
                break;
            }
            case FREETEXT: {
                final String defaultValue = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_freetext, null);
                result = getContentsOrDefault(annotation, defaultValue);
                break;
            }
            case HIGHLIGHT: {
                final String defaultValue = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_highlight, null);
                // Markup labels try contents, then the marked-up page text, then the type name; a
                // highlight over the word Summary with no contents is labelled Summary.
                result = getContentsOrHighlightedText(annotation, defaultValue);
                break;
            }
            case STRIKEOUT: {
                final String defaultValue = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_strikeout, null);
                result = getContentsOrHighlightedText(annotation, defaultValue);
                break;
            }
            case UNDERLINE: {
                final String defaultValue = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_underline, null);
                result = getContentsOrHighlightedText(annotation, defaultValue);
                break;
            }
            case SQUIGGLY: {
                final String defaultValue = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_squiggly, null);
                result = getContentsOrHighlightedText(annotation, defaultValue);
                break;
            }

            // Ink has no helper because its fallback appends a line count; an ink annotation with
            // three lines and no contents reads as the ink type name, a comma and a space, then
            // the plural string for 3.
            case INK: {
                final String defaultValue = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_ink, null);
                StringBuilder named = new StringBuilder();
                final String contents = annotation.getContents();
                if (!TextUtils.isEmpty(contents)) {
                    named.append(contents);
                } else {
                    named.append(defaultValue);
                    // The class check guards the cast, since only InkAnnotation exposes getLines;
                    // without it the label is just the type name.
                    if (annotation instanceof InkAnnotation) {
                        final int lineCount = ((InkAnnotation) annotation).getLines().size();
                        // lineCount is passed twice: once to choose the plural form and once as
                        // the format argument that fills in the number.
                        final String linesText = LocalizationUtils.getQuantityString(context, R.plurals.pspdf__lines_number,
                                lineCount, new Object[]{lineCount});
                        named.append(", ").append(linesText);
                    }
                }
                result = named.toString();
                break;
            }

            case CIRCLE: {
                final String defaultValue = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_circle, null);
                result = getContentsOrDefault(annotation, defaultValue);
                break;
            }
            case LINE: {
                final String defaultValue = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_line, null);
                result = getContentsOrDefault(annotation, defaultValue);
                break;
            }

            // Stamps combine the localized subject and the contents, joined by ": " only when both
            // exist; subject Approved with contents Done gives "Approved: Done", the subject alone
            // gives Approved, and neither gives the stamp type name.
            case STAMP: {
                final String defaultValue = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_stamp, null);
                StringBuilder named = new StringBuilder();
                boolean hasName = false;
                if (annotation instanceof StampAnnotation) {
                    final String subject = ((StampAnnotation)annotation).getLocalizedSubject();
                    if (!TextUtils.isEmpty(subject)) {
                        named.append(subject);
                        hasName = true;
                    }
                }
                String contents = annotation.getContents();
                if (!TextUtils.isEmpty(contents)) {
                    if (hasName) {
                        named.append(": ");
                    }
                    named.append(contents);
                }
                result = named.toString();
                // Checked on the built string, so the default applies only when subject and
                // contents were both empty.
                if (TextUtils.isEmpty(result)) {
                    result = defaultValue;
                }
                break;
            }

            // Rich media, sound and screen annotations show their fixed type name and ignore their
            // contents and name.
            case RICHMEDIA:
                result = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_rich_media, null);
                break;

            case FILE: {
                final String defaultValue = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_file, null);
                result = getContentsOrDefault(annotation, defaultValue);
                break;
            }

            case SQUARE: {
                final String defaultValue = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_square, null);
                result = getContentsOrDefault(annotation, defaultValue);
                break;
            }

            case SOUND:
                result = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_sound, null);
                break;

            case SCREEN:
                result = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_screen, null);
                break;

            case POLYGON: {
                final String defaultValue = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_polygon, null);
                result = getContentsOrDefault(annotation, defaultValue);
                break;
            }

            case POLYLINE: {
                final String defaultValue = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_polyline, null);
                result = getContentsOrDefault(annotation, defaultValue);
                break;
            }

            // Types without a case fall back to the annotation name, or to an empty string, never
            // to a localized type name.
            default: {
                result = getNameOrDefault(annotation, "");
                break;
            }
        }

        return result;
    }

    public static String getDocumentTitle(@NonNull Context context, @NonNull PdfDocument document) {
        // Without a document source the title comes from the PDF itself, falling back to the
        // localized unnamed-document string when that title is null or empty.
        if (document.getInternal().getDocumentSource() == null) {
            // we fall back to PDF title
            String title = document.getTitle();
            if (title == null || title.length() == 0) {
                title = LocalizationUtils.getString(context, R.string.pspdf__activity_title_unnamed_document, null);
            }
            return title;
        } else {
            final DocumentSource source = document.getInternal().getDocumentSource();
            // A title counts as specified when the document is file-backed or its data provider
            // supplies a non-empty title; this test is what precedes the URI or provider reads in
            // the branch below.
            final boolean specifiedTitle = source.isFileSource() || (source.getDataProvider() != null && !TextUtils.isEmpty(source.getDataProvider().getTitle()));
            final String result;
            if (specifiedTitle) {
                if (source.isFileSource()) {
                    // This assert is checked only when Java assertions are enabled in the VM.
                    assert source.getFileUri() != null;
                    // The title is FileUtils.getFileName applied to the URI path, so title
                    // metadata inside the PDF is not consulted for file sources.
                    result = FileUtils.getFileName(source.getFileUri().getPath());
                } else {
                    assert source.getDataProvider() != null;
                    result = source.getDataProvider().getTitle();
                }
            } else {
                // A non-file source whose data provider is missing or has an empty title is
                // labelled as an unnamed image document.
                result = LocalizationUtils.getString(context, R.string.pspdf__activity_title_unnamed_image_document, null);
            }
            return result;
        }
    }

    /**
     * Returns the stroke width truncated toward zero, e.g. 2.7 becomes 2, for the same set of
     * types setLineWidth accepts.
     */
    public static int getLineWidth(@NonNull Annotation annotation) {
        switch (annotation.getType()) {
            case INK:
                return (int) ((InkAnnotation) annotation).getLineWidth();
            case CIRCLE:
            case SQUARE:
                // Circles and squares store their stroke as the border width rather than as a line
                // width.
                return (int)annotation.getBorderWidth();
            case LINE:
            case POLYGON:
            case POLYLINE:
                // LINE, POLYGON and POLYLINE share BaseLineAnnotation, so one cast covers all
                // three.
                return (int)((BaseLineAnnotation)annotation).getLineWidth();
            default:
                // -1 marks a type with no stroke width, so callers must check for it before using
                // the value.
                return -1;
        }
    }

    /**
     * Returns false, and leaves the annotation unchanged, for types that have no stroke width.
     * This mirrors the cases in getLineWidth.
     */
    public static boolean setLineWidth(@NonNull Annotation annotation, int lineWidth) {
        switch (annotation.getType()) {
            case INK:
                ((InkAnnotation) annotation).setLineWidth(lineWidth);
                break;
            case CIRCLE:
            case SQUARE:
                annotation.setBorderWidth(lineWidth);
                break;
            case LINE:
            case POLYGON:
            case POLYLINE:
                ((BaseLineAnnotation)annotation).setLineWidth(lineWidth);
                break;
            default:
                return false;
        }
        return true;
    }

    @ColorInt
    public static int getColor(@NonNull final Annotation annotation) {
        // The stamp color is derived by StampUtils from the stamp rather than read through
        // annotation.getColor.
        if (annotation.getType() == AnnotationType.STAMP) {
            return StampUtils.getStampColor((StampAnnotation)annotation);
        } else {
            return annotation.getColor();
        }
    }

    /**
     * Returns false and changes nothing unless the annotation is free text.
     */
    public static boolean setTextSize(@NonNull Annotation annotation, int textSize) {
        if (annotation.getType() == AnnotationType.FREETEXT) {
            ((FreeTextAnnotation) annotation).setTextSize(textSize);
            return true;
        }
        return false;
    }

    public static int getTextSize(@NonNull Annotation annotation) {
        if (annotation.getType() == AnnotationType.FREETEXT) {
            // Truncates the stored size toward zero, e.g. 12.5 reads back as 12; every other type
            // gets -1.
            return (int) ((FreeTextAnnotation) annotation).getTextSize();
        }
        return -1;
    }

    /**
     * Only LINE and POLYLINE accept line ends here; POLYGON returns false like every other type.
     */
    public static boolean setLineEnds(@NonNull Annotation annotation, @NonNull LineEndType firstLineEnd, @NonNull LineEndType secondLineEnd) {
        switch (annotation.getType()) {
            case LINE:
                ((LineAnnotation) annotation).setLineEnds(firstLineEnd, secondLineEnd);
                break;
            case POLYLINE:
                ((PolylineAnnotation) annotation).setLineEnds(firstLineEnd, secondLineEnd);
                break;
            default:
                return false;
        }
        return true;
    }

    @Nullable
    public static Pair<LineEndType, LineEndType> getLineEnds(@NonNull Annotation annotation) {
        // Returns null for every type except LINE and POLYLINE, matching the types setLineEnds
        // accepts.
        switch (annotation.getType()) {
            case LINE:
                return ((LineAnnotation) annotation).getLineEnds();
            case POLYLINE:
                return ((PolylineAnnotation) annotation).getLineEnds();
            default:
                return null;
        }
    }

    public static boolean isStamp(@NonNull Annotation annotation) {
        return annotation.getType() == AnnotationType.STAMP;
    }

    public static boolean canResize(@NonNull Annotation annotation) {
        // Lines are excluded even when the annotation reports itself resizable; isNotLine applies
        // the same type test on its own.
        return annotation.isResizable() &&  annotation.getType() != AnnotationType.LINE;
    }

    public static boolean isNotLine(@NonNull Annotation annotation) {
        return annotation.getType() != AnnotationType.LINE;
    }

    @NonNull
    public static List<PointF> getPoints(@NonNull Annotation annotation) {
        switch (annotation.getType()) {
            case LINE: {
                final Pair<PointF, PointF> points = ((LineAnnotation)annotation).getPoints();
                // Arrays.asList gives a fixed-size list, so callers can replace entries, but
                // adding or removing throws UnsupportedOperationException.
                return Arrays.asList(points.first, points.second);
            }
            case POLYLINE:
                // Polyline and polygon return their annotation's own list unchanged, with no copy
                // made here.
                return ((PolylineAnnotation)annotation).getPoints();
            case POLYGON:
                return ((PolygonAnnotation)annotation).getPoints();
            default:
                // Collections.emptyList is immutable, so callers must not add to the result for
                // other types.
                return Collections.emptyList();
        }
    }

    public static boolean setPoints(@NonNull Annotation annotation, @NonNull List<PointF> points) {
        switch (annotation.getType()) {
            case LINE:
                // A line needs at least two points; given (0,0), (5,5) and (9,9) it takes the
                // first two and ignores the third, and with fewer than two it returns false and
                // leaves the line unchanged.
                if (points.size() >= 2) {
                    ((LineAnnotation) annotation).setPoints(points.get(0), points.get(1));
                } else {
                    return false;
                }
                break;
            case POLYLINE:
                ((PolylineAnnotation)annotation).setPoints(points);
                break;
            case POLYGON:
                ((PolygonAnnotation)annotation).setPoints(points);
                break;
            default:
                return false;
        }
        return true;
    }

    public static boolean isVisibleAnnotation(@Nullable Annotation annotation) {
        // Null, hidden, no-view and reply annotations all count as not visible, so a reply is
        // treated as invisible even with no flags set.
        return annotation != null && !annotation.hasFlag(AnnotationFlags.HIDDEN) && !annotation.hasFlag(AnnotationFlags.NOVIEW) && !annotation.isReply();
    }

    public static boolean isEditable(@Nullable Annotation annotation) {
        // Adds the read-only flag on top of the visibility test.
        return annotation != null && AnnotationUtils.isVisibleAnnotation(annotation) && !annotation.hasFlag(AnnotationFlags.READONLY);
    }

    public static boolean canEditContents(@NonNull Annotation annotation) {
        // Free text and notes are excluded outright; any other type qualifies if it is editable,
        // or if it already has contents, so a read-only square with a comment still returns true.
        return annotation.getType() != AnnotationType.FREETEXT && annotation.getType() != AnnotationType.NOTE && (isEditable(annotation) || !TextUtils.isEmpty(annotation.getContents()));
    }

    public static boolean isFormElementEditable(@Nullable FormElement formElement) {
        // Both the element and its annotation must pass: the element must not be read-only, and
        // the annotation must be editable.
        return formElement != null && !formElement.isReadOnly() && isEditable(formElement.getAnnotation());
    }

    public static boolean isSupportedProperty(@NonNull AnnotationProperty property) {
        // Every property except ANNOTATION_NOTE is treated as supported.
        return property != AnnotationProperty.ANNOTATION_NOTE;
    }

    public static int getTileMemorySize(@NonNull ViewGroup.LayoutParams layoutParams) {
        int tileRamMemorySize = 0;
        // Layout params of any other class leave the result at 0.
        if (layoutParams instanceof PageRectLayout.PageLayoutParams) {
            final PageRectLayout.PageLayoutParams pageLayoutParams = (PageRectLayout.PageLayoutParams) layoutParams;
            final RectF screenRect = pageLayoutParams.pageRect.getScreenRect();

            // Size in bytes at 4 bytes per pixel, with each side capped at 2048 px.
            int tileHeightPx = Math.min(2048, (int) screenRect.height());
            // A 1080 by 3000 px page rect gives 1080 * 2048 * 4 = 8,847,360 bytes; the largest
            // possible result, 2048 * 2048 * 4 = 16,777,216, fits in an int.
            tileRamMemorySize = Math.min(2048, (int) screenRect.width()) * tileHeightPx * 4;
        }
        return tileRamMemorySize;
    }


    /**
     * Tries the annotation's contents, then the page text under a markup annotation, then the
     * default; TextUtils.isEmpty treats null and "" alike at each step.
     */
    private static String getContentsOrHighlightedText(@NonNull Annotation annotation, @NonNull String defaultValue) {
        String result;
        final String contents = annotation.getContents();
        if (!TextUtils.isEmpty(contents)) {
            result = contents;
        } else if (annotation instanceof TextMarkupAnnotation) {
            final String highlightedText = ((TextMarkupAnnotation) annotation).getHighlightedText();
            result = !TextUtils.isEmpty(highlightedText) ? highlightedText : defaultValue;
        } else {
            result = defaultValue;
        }
        return result;
    }

    private static String getContentsOrDefault(@NonNull Annotation annotation, @NonNull String defaultValue) {
        final String contents = annotation.getContents();
        // Contents win over the default whenever they are non-null and non-empty.
        return !TextUtils.isEmpty(contents) ? contents : defaultValue;
    }

    private static String getNameOrDefault(@NonNull Annotation annotation, @NonNull String defaultValue) {
        final String name = annotation.getName();
        // Same rule as getContentsOrDefault, but applied to the annotation name.
        return !TextUtils.isEmpty(name) ? name : defaultValue;
    }

    public static int getNoteIconStringResource(String selectedIconName) {
        int iconLabelResourceId = 0;
        // A switch on a String throws NullPointerException for a null name, unlike the map lookup
        // in getNoteIconResource; some labels differ from their keys, e.g. Check maps to the
        // checkmark string and Note to the text note string.
        switch (selectedIconName) {
            case "Comment":
                iconLabelResourceId = R.string.pspdf__note_icon_comment;
                break;
            case "Help":
                iconLabelResourceId = R.string.pspdf__note_icon_help;
                break;
            case "Insert":
                iconLabelResourceId = R.string.pspdf__note_icon_insert_text;
                break;
            case "Key":
                iconLabelResourceId = R.string.pspdf__note_icon_key;
                break;
            case "NewParagraph":
                iconLabelResourceId = R.string.pspdf__note_icon_new_paragraph;
                break;
            case "Note":
                iconLabelResourceId = R.string.pspdf__note_icon_text_note;
                break;
            case "Paragraph":
                iconLabelResourceId = R.string.pspdf__note_icon_paragraph;
                break;
            case "Check":
                iconLabelResourceId = R.string.pspdf__note_icon_checkmark;
                break;
            case "Circle":
                iconLabelResourceId = R.string.pspdf__note_icon_circle;
                break;
            case "Cross":
                iconLabelResourceId = R.string.pspdf__note_icon_cross;
                break;
            case "RightArrow":
                iconLabelResourceId = R.string.pspdf__note_icon_right_arrow;
                break;
            case "RightPointer":
                iconLabelResourceId = R.string.pspdf__note_icon_right_pointer;
                break;
            case "Star":
                iconLabelResourceId = R.string.pspdf__note_icon_star;
                break;
        }

        // Stays 0 for any unlisted name, with no fallback to Note, so callers must treat 0 as no
        // label.
        return iconLabelResourceId;
    }
}
