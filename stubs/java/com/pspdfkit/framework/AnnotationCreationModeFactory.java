// Stand-in for the PDF SDK's choice of a page's annotation creation mode (not served): called members only.
// Makes the handler of a tool for one page, from the mode classes of the framework; null for the
// tools that have no mode class here.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class AnnotationCreationModeFactory {

    private AnnotationCreationModeFactory() {
    }

    @Nullable
    public static AnnotationToolModeHandler create(@NonNull AnnotationCreationModeController controller,
                                                   @NonNull AnnotationTool tool) {
        switch (tool) {
            case NONE:
                return new NoneCreationMode(controller);
            case HIGHLIGHT:
                return new HighlightModeHandler(controller);
            case NOTE:
                return new NoteCreationMode(controller);
            case FREETEXT:
                return new AnnotationCreationHandler(controller);
            case LINE:
                return new LineCreationMode(controller);
            case POLYGON:
                return new PolygonCreationMode(controller);
            case POLYLINE:
                return new PolylineCreationMode(controller);
            case IMAGE:
                return new ImageStampModeHandler(controller);
            default:
                return null;
        }
    }
}
