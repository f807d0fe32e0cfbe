// Stand-in for the PDF SDK's AnnotationController (not served): called members only.
// The creation-mode controller that a page's tool handlers talk to: it knows the fragment, the
// annotation manager and the undo history, which handlers are attached, and the style of new
// annotations, read from the defaults of the attached handler's tool.
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsAlphaProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsBorderStyleProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsFillColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsLineEndTypeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsTextSizeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsThicknessProvider;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.ArrayList;
import java.util.List;

public class AnnotationController implements AnnotationCreationController {

    @NonNull public final AnnotationManager annotationManager;
    @NonNull private final Context context;
    @NonNull private final PdfFragment fragment;
    @NonNull private final AnnotationCopyConfig undoManager;
    @NonNull private final List<AnnotationToolModeHandler> attachedHandlers = new ArrayList<>();

    public AnnotationController(@NonNull Context context, @NonNull PdfFragment fragment,
                                @NonNull AnnotationManager annotationManager, @NonNull AnnotationCopyConfig undoManager) {
        this.context = context;
        this.fragment = fragment;
        this.annotationManager = annotationManager;
        this.undoManager = undoManager;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public PdfFragment getFragment() {
        return fragment;
    }

    @NonNull
    public AnnotationCopyConfig getUndoManager() {
        return undoManager;
    }

    public void attachHandler(@NonNull AnnotationToolModeHandler handler) {
        if (!attachedHandlers.contains(handler)) {
            attachedHandlers.add(handler);
        }
    }

    public void detachHandler(@NonNull AnnotationToolModeHandler handler) {
        attachedHandlers.remove(handler);
    }

    /** The tool of the handler attached last, or NONE. */
    @NonNull
    public AnnotationTool getActiveAnnotationTool() {
        return attachedHandlers.isEmpty() ? AnnotationTool.NONE : attachedHandlers.get(attachedHandlers.size() - 1).getAnnotationTool();
    }

    @Override
    public void changeAnnotationTool(@NonNull AnnotationTool tool) {
        fragment.enterAnnotationCreationMode(tool);
    }

    /** Gives a new annotation the author name of the preferences. */
    public void prepareNewAnnotation(@NonNull Annotation annotation) {
        String creator = fragment.getAnnotationPreferences().getAnnotationCreator();
        if (creator != null) {
            annotation.setCreator(creator);
        }
    }

    @Nullable
    private <T extends AnnotationDefaultsProvider> T defaults(@NonNull Class<T> type) {
        AnnotationDefaultsManager manager = fragment.getAnnotationDefaults();
        return manager.getAnnotationDefaultsProvider(getActiveAnnotationTool(), type);
    }

    @Override
    @ColorInt
    public int getColor() {
        AnnotationDefaultsColorProvider provider = defaults(AnnotationDefaultsColorProvider.class);
        return provider != null ? provider.getDefaultColor() : fragment.getAnnotationPreferences().getColor(getActiveAnnotationTool());
    }

    @Override
    @ColorInt
    public int getFillColor() {
        AnnotationDefaultsFillColorProvider provider = defaults(AnnotationDefaultsFillColorProvider.class);
        return provider != null ? provider.getDefaultFillColor() : 0;
    }

    /** The line thickness of the tool; for free text, its text size. */
    @Override
    public float getThickness() {
        AnnotationDefaultsThicknessProvider provider = defaults(AnnotationDefaultsThicknessProvider.class);
        if (provider != null) {
            return provider.getDefaultThickness();
        }
        AnnotationDefaultsTextSizeProvider textSizeProvider = defaults(AnnotationDefaultsTextSizeProvider.class);
        return textSizeProvider != null ? textSizeProvider.getDefaultTextSize() : 1f;
    }

    @Override
    public float getAlpha() {
        AnnotationDefaultsAlphaProvider provider = defaults(AnnotationDefaultsAlphaProvider.class);
        return provider != null ? provider.getDefaultAlpha() : 1f;
    }

    @NonNull
    public BorderStyle getBorderStyle() {
        AnnotationDefaultsBorderStyleProvider provider = defaults(AnnotationDefaultsBorderStyleProvider.class);
        return provider != null ? provider.getDefaultBorderStylePreset().getBorderStyle() : BorderStyle.SOLID;
    }

    @Nullable
    public List<Integer> getBorderDashArray() {
        AnnotationDefaultsBorderStyleProvider provider = defaults(AnnotationDefaultsBorderStyleProvider.class);
        return provider != null ? provider.getDefaultBorderStylePreset().getDashArray() : null;
    }

    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() {
        AnnotationDefaultsLineEndTypeProvider provider = defaults(AnnotationDefaultsLineEndTypeProvider.class);
        return provider != null ? provider.getDefaultLineEnds() : Pair.create(LineEndType.NONE, LineEndType.NONE);
    }
}
