// Stand-in for the PDF SDK's annotation defaults manager (not served): called members only.
// Each tool gets the defaults provider of its annotation kind the first time it is asked for;
// a provider that is set replaces it.
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.AnnotationProperty;
import com.pspdfkit.annotations.defaults.EraserDefaultsProvider;
import com.pspdfkit.annotations.defaults.FileAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.FreeTextAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.InkAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.LineAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.MarkupAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.NoteAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.ShapeAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.StampAnnotationDefaultsProvider;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumMap;
import java.util.Map;

public class AnnotationDefaultsRegistry implements AnnotationDefaultsManager {

    @NonNull private final Context context;
    @NonNull private final Map<AnnotationTool, AnnotationDefaultsProvider> providers = new EnumMap<>(AnnotationTool.class);

    public AnnotationDefaultsRegistry(@NonNull Context context) {
        this.context = context;
    }

    @Nullable
    private AnnotationDefaultsProvider createProvider(@NonNull AnnotationTool tool) {
        switch (tool) {
            case INK:
                return new InkAnnotationDefaultsProvider(context);
            case FREETEXT:
                return new FreeTextAnnotationDefaultsProvider(context);
            case LINE:
            case POLYLINE:
                return new LineAnnotationDefaultsProvider(context, tool);
            case SQUARE:
            case CIRCLE:
            case POLYGON:
                return new ShapeAnnotationDefaultsProvider(context, tool);
            case HIGHLIGHT:
            case UNDERLINE:
            case STRIKEOUT:
            case SQUIGGLY:
                return new MarkupAnnotationDefaultsProvider(context, tool);
            case NOTE:
                return new NoteAnnotationDefaultsProvider(context);
            case STAMP:
            case IMAGE:
                return new StampAnnotationDefaultsProvider(context);
            case ERASER:
                return new EraserDefaultsProvider();
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public synchronized AnnotationDefaultsProvider getAnnotationDefaultsProvider(@NonNull AnnotationTool annotationTool) {
        if (!providers.containsKey(annotationTool)) {
            providers.put(annotationTool, createProvider(annotationTool));
        }
        return providers.get(annotationTool);
    }

    @Nullable
    @Override
    public AnnotationDefaultsProvider getAnnotationDefaultsProvider(@NonNull AnnotationType annotationType) {
        if (annotationType == AnnotationType.FILE) {
            return new FileAnnotationDefaultsProvider();
        }
        AnnotationTool tool = AnnotationTool.fromAnnotationType(annotationType);
        return tool != null ? getAnnotationDefaultsProvider(tool) : null;
    }

    @Nullable
    @Override
    public <T extends AnnotationDefaultsProvider> T getAnnotationDefaultsProvider(@NonNull AnnotationTool annotationTool, @NonNull Class<T> providerType) {
        AnnotationDefaultsProvider provider = getAnnotationDefaultsProvider(annotationTool);
        return providerType.isInstance(provider) ? providerType.cast(provider) : null;
    }

    @Nullable
    @Override
    public <T extends AnnotationDefaultsProvider> T getAnnotationDefaultsProvider(@NonNull AnnotationType annotationType, @NonNull Class<T> providerType) {
        AnnotationDefaultsProvider provider = getAnnotationDefaultsProvider(annotationType);
        return providerType.isInstance(provider) ? providerType.cast(provider) : null;
    }

    @Override
    public synchronized void setAnnotationDefaultsProvider(@NonNull AnnotationTool annotationTool, @Nullable AnnotationDefaultsProvider provider) {
        providers.put(annotationTool, provider);
    }

    @Override
    public void setAnnotationDefaultsProvider(@NonNull AnnotationType annotationType, @Nullable AnnotationDefaultsProvider provider) {
        AnnotationTool tool = AnnotationTool.fromAnnotationType(annotationType);
        if (tool != null) {
            setAnnotationDefaultsProvider(tool, provider);
        }
    }

    @Override
    public boolean supportsAnnotationProperty(@NonNull AnnotationTool annotationTool, @NonNull AnnotationProperty annotationProperty) {
        AnnotationDefaultsProvider provider = getAnnotationDefaultsProvider(annotationTool);
        return provider != null && provider.getSupportedProperties().contains(annotationProperty);
    }

    @Override
    public boolean supportsAnnotationProperty(@NonNull AnnotationType annotationType, @NonNull AnnotationProperty annotationProperty) {
        AnnotationDefaultsProvider provider = getAnnotationDefaultsProvider(annotationType);
        return provider != null && provider.getSupportedProperties().contains(annotationProperty);
    }
}
