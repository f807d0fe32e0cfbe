/*
 * Builds the optional property-inspector views for annotation settings: color, fill color,
 * line-end fill color, color detail, thickness, text size, border style, line end type and
 * opacity. Each create method takes a defaults provider, a starting value and an optional
 * listener. It returns null when the provider is null or offers nothing to choose. Otherwise it
 * builds a view with a localized title and a fixed resource id so callers can find it again. The
 * color-based methods first pass the palette and starting color through checkColorsSupported,
 * which can throw instead of returning null.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsAlphaProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsBorderStyleProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsFillColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsLineEndTypeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsTextSizeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsThicknessProvider;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;

import java.util.List;

/**
 * Factory class that builds {@link PropertyInspectorView}s for annotation properties.
 */
public class AnnotationInspectorFactory {

    /**
     * Exposed publicly, but the create methods here do not read from it; they take their providers
     * as arguments.
     */
    @NonNull public final AnnotationDefaultsManager defaultsManager;
    /**
     * Used to construct every view and to resolve each localized title through ResourceStrings.
     */
    @NonNull final Context context;
    @NonNull final AnnotationPreferencesManager preferencesManager;

    /**
     * Creates a new annotation inspector factory instance.
     *
     * @param context the context.
     * @param preferencesManager The annotation preferences manager.
     * @param defaultsManager The annotation defaults manager.
     */
    public AnnotationInspectorFactory(@NonNull Context context, @NonNull AnnotationPreferencesManager preferencesManager,
                                      @NonNull AnnotationDefaultsManager defaultsManager) {
        this.context = context;
        this.preferencesManager = preferencesManager;
        this.defaultsManager = defaultsManager;
    }

    /**
     * Creates an optional color picker inspector view.
     */
    @Nullable
    protected final PropertyInspectorView createColorPicker(@Nullable AnnotationDefaultsColorProvider colorProvider, @ColorInt int initialColor,
                                                            @Nullable ColorPickerInspectorView.ColorPickerListener listener) {
        // A null provider, or a palette that is null or empty, means no picker at all, so the
        // caller gets null rather than an empty view.
        if (colorProvider != null && hasAvailableColors(colorProvider)) {
            // Validation runs before the view is built, so an unsupported palette or starting
            // color fails with an IllegalArgumentException instead of producing a picker.
            final int[] colors = colorProvider.getAvailableColors();
            //noinspection ConstantConditions
            checkColorsSupported(initialColor, colors);
            final ColorPickerInspectorView colorPickerInspectorView = new ColorPickerInspectorView(context, ResourceStrings.getLocalizedString(context, R.string.pspdf__edit_menu_color, null), colors, initialColor, listener);
            // The same foreground id is also given to the view from createColorDetailPicker, so
            // only one of the two should be used where ids must be unique.
            colorPickerInspectorView.setId(R.id.pspdf__annotation_inspector_view_foreground_color_picker);
            return colorPickerInspectorView;
        }

        return null;
    }

    /**
     * Creates an optional fill picker inspector view.
     */
    @Nullable
    protected final PropertyInspectorView createFillColorPicker(@Nullable AnnotationDefaultsFillColorProvider fillColorProvider, @ColorInt int initialColor,
                                                                @Nullable ColorPickerInspectorView.ColorPickerListener listener) {
        // getAvailableFillColors is called up to three times here, so the provider must return the
        // same non-empty array on each call for the checked array to be the one shown.
        if (fillColorProvider != null && fillColorProvider.getAvailableFillColors() != null && fillColorProvider.getAvailableFillColors().length != 0) {
            final int[] colors = fillColorProvider.getAvailableFillColors();
            //noinspection ConstantConditions
            checkColorsSupported(initialColor, colors);
            // Uses the fill-color title and its own id, so this picker can sit beside the
            // foreground color picker.
            final ColorPickerInspectorView colorPickerInspectorView = new ColorPickerInspectorView(context, ResourceStrings.getLocalizedString(context, R.string.pspdf__edit_menu_fill_color, null), colors, initialColor, listener);
            colorPickerInspectorView.setId(R.id.pspdf__annotation_inspector_view_fill_color_picker);
            return colorPickerInspectorView;
        }

        return null;
    }

    /**
     * Creates an optional border thickness (in points) picker inspector view.
     */
    @Nullable
    protected final PropertyInspectorView createThicknessPicker(@Nullable AnnotationDefaultsThicknessProvider thicknessProvider,
                                                                @FloatRange(from = 1) float initialThickness,
                                                                @Nullable SliderPickerInspectorView.SliderPickerListener listener) {
        if (thicknessProvider != null) {

            // Equal bounds, for example 5 and 5, or a minimum above the maximum, leave nothing to
            // slide between, so no view is made.
            if (thicknessProvider.getMinThickness() >= thicknessProvider.getMaxThickness()) {
                // There is no point in offering the user the ability to select a single possible value.
                return null;
            }

            // All three values are truncated to int for the slider: min 1.0, max 40.0 and initial
            // 5.7 give a 1..40 slider starting at 5.
            final SliderPickerInspectorView thicknessSlider = new SliderPickerInspectorView(context, ResourceStrings.getLocalizedString(context, R.string.pspdf__picker_thickness, null), ResourceStrings.getLocalizedString(context, R.string.pspdf__unit_pt, null),
                    (int)thicknessProvider.getMinThickness(), (int)thicknessProvider.getMaxThickness(), (int)initialThickness, listener);
            thicknessSlider.setId(R.id.pspdf__annotation_inspector_view_thickness_picker);

            return thicknessSlider;
        }

        return null;
    }

    /**
     * Creates an optional text size (in points) picker inspector view.
     */
    @Nullable
    protected final PropertyInspectorView createTextSizePicker(@Nullable AnnotationDefaultsTextSizeProvider textSizeProvider,
                                                               @FloatRange(from = 1) float initialTextSize,
                                                               @Nullable SliderPickerInspectorView.SliderPickerListener listener) {
        if (textSizeProvider != null) {
            // The same rule as the thickness picker applies: equal or inverted bounds return null.
            if (textSizeProvider.getMinTextSize() >= textSizeProvider.getMaxTextSize()) {
                // There is no point in offering the user the ability to select a single possible value.
                return null;
            }

            // Truncation applies here too, so a starting text size of 12.9 is shown as 12 on the
            // slider.
            final SliderPickerInspectorView textSizeSlider = new SliderPickerInspectorView(context, ResourceStrings.getLocalizedString(context, R.string.pspdf__size, null), ResourceStrings.getLocalizedString(context, R.string.pspdf__unit_pt, null),
                    (int)textSizeProvider.getMinTextSize(), (int)textSizeProvider.getMaxTextSize(), (int)initialTextSize, listener);
            textSizeSlider.setId(R.id.pspdf__annotation_inspector_view_text_size_picker);

            return textSizeSlider;
        }

        return null;
    }

    /**
     * Creates an optional border style picker inspector view.
     */
    @Nullable
    protected final PropertyInspectorView createBorderStylePicker(@Nullable AnnotationDefaultsBorderStyleProvider borderStyleProvider,
                                                                  @NonNull BorderStyle initialBorderStyle, @Nullable List<Integer> dashArray,
                                                                  @Nullable BorderStylePickerInspectorView.BorderStylePickerListener listener) {
        // A missing or empty preset list returns null, which also guarantees that presets.get(0)
        // below is safe.
        if (borderStyleProvider != null && borderStyleProvider.getBorderStylePresets() != null && !borderStyleProvider.getBorderStylePresets().isEmpty()) {
            final List<BorderStylePreset> presets = borderStyleProvider.getBorderStylePresets();

            // When no preset matches both the style and the dash array, the first preset is
            // selected.
            BorderStylePreset initiallySelectedPreset = presets.get(0);
            for (BorderStylePreset preset : presets) {
                if (preset.getBorderStyle() == initialBorderStyle) {
                    final List<Integer> presetDashArray = preset.getDashArray();

                    // The == test covers two null dash arrays and the same list instance. equals
                    // compares element by element, so a requested [3, 3] matches a preset with [3,
                    // 3] but not one with [1, 1]. The break keeps the earliest of several matching
                    // presets.
                    if (presetDashArray == dashArray ||
                            (presetDashArray != null && presetDashArray.equals(dashArray))) {
                        initiallySelectedPreset = preset;
                        break;
                    }
                }
            }

            // The whole preset list is offered, with the matched or first preset marked as
            // selected.
            final BorderStylePickerInspectorView picker = new BorderStylePickerInspectorView(context, ResourceStrings.getLocalizedString(context, R.string.pspdf__picker_line_style, null), presets, initiallySelectedPreset, listener);
            picker.setId(R.id.pspdf__annotation_inspector_view_border_style_picker);

            return picker;
        }

        return null;
    }

    /**
     * Creates an optional line end fill picker inspector view.
     */
    @Nullable
    protected final PropertyInspectorView createLineEndFillColorPicker(@Nullable AnnotationDefaultsFillColorProvider fillColorProvider, @ColorInt int initialColor,
                                                                       @Nullable ColorPickerInspectorView.ColorPickerListener listener) {
        // The gate and validation are the same as in createFillColorPicker, but the title and id
        // are distinct, so both fill pickers can coexist.
        if (fillColorProvider != null && fillColorProvider.getAvailableFillColors() != null && fillColorProvider.getAvailableFillColors().length != 0) {
            final int[] colors = fillColorProvider.getAvailableFillColors();
            //noinspection ConstantConditions
            checkColorsSupported(initialColor, colors);
            final ColorPickerInspectorView colorPickerInspectorView = new ColorPickerInspectorView(context, ResourceStrings.getLocalizedString(context, R.string.pspdf__picker_line_ends_fill_color, null), colors, initialColor, listener);
            colorPickerInspectorView.setId(R.id.pspdf__annotation_inspector_view_line_end_fill_color_picker);
            return colorPickerInspectorView;
        }

        return null;
    }

    /**
     * Creates an optional detail view color picker inspector view.
     */
    @Nullable
    protected final PropertyInspectorView createColorDetailPicker(@Nullable AnnotationDefaultsColorProvider colorProvider,
                                                                  @ColorInt int initialColor,
                                                                  @NonNull ColorPickerInspectorDetailView.ColorPickerListener listener) {
        // Uses the same gate as createColorPicker: a null provider or an empty palette returns
        // null.
        if (colorProvider != null && hasAvailableColors(colorProvider)) {
            final int[] colors = colorProvider.getAvailableColors();
            //noinspection ConstantConditions
            checkColorsSupported(initialColor, colors);
            // The detail view gets no title. Its listener is attached by the setter on the next
            // line rather than through the constructor.
            final ColorPickerInspectorDetailView detailView = new ColorPickerInspectorDetailView(context, colorProvider.getAvailableColors(), initialColor, false);
            detailView.setOnColorPickedListener(listener);
            detailView.setId(R.id.pspdf__annotation_inspector_view_foreground_color_picker);
            return detailView;
        }

        return null;
    }

    /**
     * Creates an optional line end type picker inspector view.
     */
    @Nullable
    protected final PropertyInspectorView createLineEndTypePicker(@Nullable AnnotationDefaultsLineEndTypeProvider lineEndTypeProvider,
                                                                  @NonNull LineEndType initialLineEndType,
                                                                  @NonNull String title,
                                                                  boolean isStartLineEnd,
                                                                  @Nullable LineEndTypePickerInspectorView.LineEndTypePickerListener listener) {
        // A null or empty list of line end types returns null. The getter is called up to three
        // times, so it must return a consistent list.
        if (lineEndTypeProvider != null && lineEndTypeProvider.getAvailableLineEndTypes() != null && !lineEndTypeProvider.getAvailableLineEndTypes().isEmpty()) {
            final LineEndTypePickerInspectorView lineEndTypePickerInspectorView = new LineEndTypePickerInspectorView(context, title, lineEndTypeProvider.getAvailableLineEndTypes(), initialLineEndType, isStartLineEnd, listener);
            // Start and end pickers get different ids, so one inspector can hold both.
            lineEndTypePickerInspectorView.setId(isStartLineEnd ? R.id.pspdf__annotation_inspector_view_line_start_picker : R.id.pspdf__annotation_inspector_view_line_end_picker);
            return lineEndTypePickerInspectorView;
        } else {
            return null;
        }
    }

    /**
     * Creates an optional alpha picker inspector view.
     */
    @Nullable
    protected final PropertyInspectorView createAlphaPicker(@Nullable AnnotationDefaultsAlphaProvider alphaProvider, @FloatRange(from = 0, to = 1) float initialAlpha,
                                                            @Nullable SliderPickerInspectorView.SliderPickerListener listener) {
        if (alphaProvider != null) {
            // Only a minimum above the maximum is rejected. Unlike the thickness and text size
            // pickers, equal bounds still produce a slider.
            if (alphaProvider.getMinAlpha() > alphaProvider.getMaxAlpha()) {
                return null;
            }

            // Alpha in 0..1 is scaled to whole percent and truncated: min 0.0, max 1.0 and initial
            // 0.5 give a 0..100 slider starting at 50. The label pattern puts the value first and
            // ends with a literal percent sign.
            final SliderPickerInspectorView alphaSliderInspectorView = new SliderPickerInspectorView(context, ResourceStrings.getLocalizedString(context, R.string.pspdf__picker_opacity, null), "%1$s %%", (int)(alphaProvider.getMinAlpha() * 100),
                    (int)(alphaProvider.getMaxAlpha() * 100), (int)(initialAlpha * 100), listener);
            alphaSliderInspectorView.setId(R.id.pspdf__annotation_inspector_view_alpha_picker);

            return alphaSliderInspectorView;
        }

        return null;
    }

    /**
     * True only when the array is non-null and holds at least one color.
     */
    private static boolean hasAvailableColors(@NonNull AnnotationDefaultsColorProvider colorProvider) {
        return colorProvider.getAvailableColors() != null && colorProvider.getAvailableColors().length > 0;
    }

    /**
     * Throws IllegalArgumentException when ThemeColorUtils.areAllOpaque rejects the palette, or a
     * one-element array holding the starting color. The message names Color.TRANSPARENT as the
     * only accepted transparent value.
     */
    private static void checkColorsSupported(@ColorInt int initialColor, @NonNull int[] colors) {
        if (!ThemeColorUtils.areAllOpaque(colors) || !ThemeColorUtils.areAllOpaque(new int[]{initialColor})) {
            throw new IllegalArgumentException("Annotation inspector does not support transparent colors other than " +
                    "android.graphics.Color.TRANSPARENT");
        }
    }
}
