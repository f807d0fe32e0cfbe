/*
 * Reads the inspector's item height, background and text colors and search visibility from the
 * themed attribute set, each with a fallback. The accent color comes from the theme's colorAccent,
 * and text size, preview height and paddings come from dimension resources. All values are
 * resolved once, when create builds a new instance.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.R;

/**
 * Holds common dimensions and colors for widgets.
 */
public final class PropertyInspectorStyle {

    @ColorInt private final int backgroundColor;
    @ColorInt public final int textColor;
    @ColorInt public int accentColor;

    public final int itemHeight;
    public final int previewItemHeight;

    public final int padding;
    public final int verticalPadding;
    public final boolean searchVisible;

    public final float textSize;

    @NonNull
    public static PropertyInspectorStyle create(@NonNull final Context context) {
        return new PropertyInspectorStyle(context);
    }

    private PropertyInspectorStyle(@NonNull final Context context) {
        // The TypedArray is read only inside this constructor, and every attribute read must come
        // before the recycle call.
        final TypedArray attributes = PropertyInspectorUtils.obtainStyledAttributes(context);
        // If the theme leaves item height unset, the fallback comes from a dimension resource
        // rather than a constant.
        itemHeight = attributes.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__itemHeight, context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_item_height));
        backgroundColor = attributes.getColor(R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor, Color.WHITE);
        textColor = attributes.getColor(R.styleable.pspdf__PropertyInspector_pspdf__textColor, Color.GRAY);
        searchVisible = attributes.getBoolean(R.styleable.pspdf__PropertyInspector_pspdf__searchVisible, false);
        // Recycling returns the TypedArray to the system, so no reads may follow it.
        attributes.recycle();

        // The theme's colorAccent falls back to a dark color resource. This field alone is not
        // final, so it can be changed after construction.
        accentColor = ThemeHelper.getThemeColor(context, R.attr.colorAccent, R.color.pspdf__color_dark);

        // Text size is kept as an unrounded float, while the other dimensions are taken as whole
        // pixel sizes.
        textSize = context.getResources().getDimension(R.dimen.pspdf__inspector_text_size);
        previewItemHeight = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_preview_item_height);
        padding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_padding);
        verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_vertical_padding);
    }
}
