package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * A default properties provider for shape annotation creation.
 */
public class ShapeAnnotationDefaultsProvider extends InkAnnotationDefaultsProvider implements AnnotationDefaultsBorderStyleProvider,
                                                                                              AnnotationDefaultsFillColorProvider {

    @NonNull private final AnnotationTool annotationTool;

    /**
     * This same instance is stored as the first entry of the preset list, so that entry always
     * matches the default preset.
     */
    @NonNull private BorderStylePreset defaultBorderStylePreset = new BorderStylePreset(BorderStyle.SOLID);

    @Nullable private List<BorderStylePreset> borderStylePresets;

    /**
     * Create a new annotation defaults provider for the given annotation tool.
     *
     * @param context        The context to use.
     * @param annotationTool Annotation tool to use, defaults provided for this annotation tool will be returned.
     */
    public ShapeAnnotationDefaultsProvider(@NonNull final Context context, @NonNull final AnnotationTool annotationTool) {
        super(context);
        // The tool is stored but none of the code here reads it.
        this.annotationTool = annotationTool;
    }

    /**
     * Create a new annotation defaults provider for the given annotation type.
     * <p>
     * Internally this creates a {@link ShapeAnnotationDefaultsProvider} for the {@link AnnotationTool}
     * that corresponds to the provided {@link AnnotationType}.
     *
     * @param context        The context to use.
     * @param annotationType Annotation type to use, defaults provided for this annotation type will be returned.
     */
    public ShapeAnnotationDefaultsProvider(@NonNull Context context, @NonNull AnnotationType annotationType) {
        // The annotation type is turned into the matching annotation tool, so defaults are always
        // keyed by tool.
        this(context, AnnotationTool.fromAnnotationType(annotationType));
    }

    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // These properties add border style and fill color to the inherited ink properties, which
        // match this class also implementing the border style and fill color provider interfaces.
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.THICKNESS, AnnotationProperty.BORDER_STYLE,
                          AnnotationProperty.FILL_COLOR, AnnotationProperty.ANNOTATION_NOTE, AnnotationProperty.ANNOTATION_ALPHA);
    }

    @NonNull
    @Override
    public BorderStylePreset getDefaultBorderStylePreset() {
        return defaultBorderStylePreset;
    }

    @NonNull
    @Override
    public List<BorderStylePreset> getBorderStylePresets() {
        // The list is built lazily on the first call and reused after that. Nothing guards this
        // check, so two threads calling at the same time could each build a list.
        if (borderStylePresets == null) {
            // Create a list of presets.
            borderStylePresets = new ArrayList<>(5);
            // Add the default preset.
            borderStylePresets.add(defaultBorderStylePreset);
            // Add other default presets.
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(1, 1)));
            // Each dash array is a dash length and a gap length, so {1, 3} draws 1-unit dashes
            // with 3-unit gaps and {6, 6} draws long dashes with equal gaps.
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(1, 3)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(3, 3)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(6, 6)));
        }

        // The list is built once and cached, and callers get a read-only view of it so they can't
        // change the presets other callers will see.
        return Collections.unmodifiableList(borderStylePresets);
    }

    @Override
    public int getDefaultFillColor() {
        // With a transparent default fill, new shapes draw only their outline unless a fill color
        // is picked.
        return AnnotationUtils.getTransparentColor();
    }

    @NonNull
    @Override
    public int[] getAvailableFillColors() {
        // This is the shared array itself, so a caller that writes into it changes the colors
        // every caller sees.
        return AnnotationUtils.colorsWithNoColor;
    }
}
