/*
 * Extends the shape defaults with line-end settings for line annotations. Both ends start as NONE.
 * The selectable end types are a fixed list of ten that is built on the first request and cached
 * in a field. Callers get the cached list only through a read-only view, so they cannot change it
 * for later calls. The supported set adds border style, line ends and line-end fill color to
 * color, thickness, note and alpha.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * This class represents the default settings for newly created line annotations.
 */
public class LineAnnotationDefaultsProvider extends ShapeAnnotationDefaultsProvider implements AnnotationDefaultsLineEndTypeProvider {

    private @Nullable ArrayList<LineEndType> availableLineEndTypes;

    /**
     * The field is not final, but nothing in this class reassigns it, so both line ends stay NONE.
     */
    @NonNull
    private Pair<LineEndType, LineEndType> defaultLineEnds = new Pair<>(LineEndType.NONE, LineEndType.NONE);

    /**
     * With no tool or type given, the provider is set up for the LINE tool.
     */
    public LineAnnotationDefaultsProvider(@NonNull final Context context) {
        super(context, AnnotationTool.LINE);
    }

    public LineAnnotationDefaultsProvider(@NonNull final Context context, @NonNull AnnotationType annotationType) {
        super(context, annotationType);
    }

    public LineAnnotationDefaultsProvider(@NonNull final Context context, @NonNull AnnotationTool annotationTool) {
        super(context, annotationTool);
    }

    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        return EnumSet.of(
                AnnotationProperty.COLOR,
                AnnotationProperty.THICKNESS,
                AnnotationProperty.BORDER_STYLE,
                AnnotationProperty.LINE_ENDS,
                AnnotationProperty.LINE_ENDS_FILL_COLOR,
                AnnotationProperty.ANNOTATION_NOTE,
                AnnotationProperty.ANNOTATION_ALPHA);
    }

    @NonNull
    @Override
    public Pair<LineEndType, LineEndType> getDefaultLineEnds() {
        return defaultLineEnds;
    }

    @NonNull
    @Override
    public List<LineEndType> getAvailableLineEndTypes() {
        if (availableLineEndTypes == null) {
            // A capacity of 10 matches the ten entries added below, so the list never has to grow.
            availableLineEndTypes = new ArrayList<>(10);
            availableLineEndTypes.add(LineEndType.NONE);
            availableLineEndTypes.add(LineEndType.SQUARE);
            availableLineEndTypes.add(LineEndType.CIRCLE);
            availableLineEndTypes.add(LineEndType.DIAMOND);
            availableLineEndTypes.add(LineEndType.OPEN_ARROW);
            availableLineEndTypes.add(LineEndType.CLOSED_ARROW);
            availableLineEndTypes.add(LineEndType.BUTT);
            availableLineEndTypes.add(LineEndType.REVERSE_OPEN_ARROW);
            availableLineEndTypes.add(LineEndType.REVERSE_CLOSED_ARROW);
            availableLineEndTypes.add(LineEndType.SLASH);
        }
        // Each call wraps the same cached list in a new view; add or remove calls on that view
        // throw UnsupportedOperationException.
        return Collections.unmodifiableList(availableLineEndTypes);
    }
}
