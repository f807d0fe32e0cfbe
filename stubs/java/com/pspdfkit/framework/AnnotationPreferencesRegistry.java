// Stand-in for the PDF SDK's annotation preferences manager (not served): called members only.
// The author name comes from the SDK preferences; a tool's colour and note icon are its defaults.
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsNoteIconProvider;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.preferences.PSPDFKitPreferences;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public class AnnotationPreferencesRegistry implements AnnotationPreferencesManager {

    /** The note icon used when the tool's defaults name none. */
    private static final String DEFAULT_NOTE_ICON = "Note";

    @NonNull private final Context context;
    @NonNull private final AnnotationDefaultsManager defaults;

    public AnnotationPreferencesRegistry(@NonNull Context context, @NonNull AnnotationDefaultsManager defaults) {
        this.context = context;
        this.defaults = defaults;
    }

    @Nullable
    @Override
    public String getAnnotationCreator() {
        return PSPDFKitPreferences.get(context).getAnnotationCreator(null);
    }

    @Override
    public int getColor(@NonNull AnnotationTool tool) {
        AnnotationDefaultsColorProvider provider = defaults.getAnnotationDefaultsProvider(tool, AnnotationDefaultsColorProvider.class);
        return provider != null ? provider.getDefaultColor() : AnnotationUtils.getToolColor(context, tool);
    }

    @NonNull
    @Override
    public String getNoteAnnotationIcon(@NonNull AnnotationTool tool) {
        AnnotationDefaultsNoteIconProvider provider = defaults.getAnnotationDefaultsProvider(tool, AnnotationDefaultsNoteIconProvider.class);
        return provider != null ? provider.getDefaultIconName() : DEFAULT_NOTE_ICON;
    }
}
