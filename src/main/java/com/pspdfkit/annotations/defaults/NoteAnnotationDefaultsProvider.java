/*
 * Supplies defaults for note annotations. The color is looked up for the NOTE tool through the
 * Context and is chosen from the preset colors. The icon starts as "Note", with the icon names as
 * the alternatives. It lists no supported properties and does not force its defaults.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;

/**
 * This class represents the default settings for newly created note annotations.
 */
public class NoteAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider, AnnotationDefaultsNoteIconProvider {
    @NonNull
    private final Context context;

    public NoteAnnotationDefaultsProvider(@NonNull final Context context) {
        this.context = context;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationUtils.getToolColor(context, AnnotationTool.NOTE);
    }

    @NonNull
    @Override
    public int[] getAvailableColors() {
        return AnnotationUtils.presetColors;
    }

    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // The set is empty, so no property is reported as supported even though color and icon
        // getters are provided.
        return EnumSet.noneOf(AnnotationProperty.class);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @NonNull
    @Override
    public String getDefaultIconName() {
        return "Note";
    }

    @NonNull
    @Override
    public String[] getAvailableIconNames() {
        return AnnotationUtils.iconNames;
    }
}
