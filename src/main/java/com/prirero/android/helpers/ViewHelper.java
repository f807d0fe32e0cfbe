package com.prirero.android.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirero.android.utils.ScreenUtils;

/**
 * Small view building blocks shared by the feeds, the voting list and the menus.
 */
public final class ViewHelper {

    private static final int NAVIGATION_ICON_PADDING_DP = 12;

    private ViewHelper() {
    }

    /**
     * Appends a one-pixel line of the given colour across the group.
     */
    public static void addSeparatorLine(ViewGroup parent, String colorHex) {
        // Uses the parent's context so the line is styled in the parent's theme.
        View line = new View(parent.getContext());
        Integer color = ThemeHelper.getInstance().parseColor(colorHex);
        // Falls back to grey when the colour does not parse.
        line.setBackgroundColor(color != null ? color : Color.GRAY);
        // The height is one raw pixel, not scaled by density, and the layout params are
        // LinearLayout ones.
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        parent.addView(line);
    }

    /**
     * Stops a running enter animation and puts the view back where it belongs.
     */
    public static void resetViewState(View view) {
        // Both the property animator and any view animation are stopped, then every property an
        // enter animation may have changed is put back.
        view.animate().cancel();
        view.clearAnimation();
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
    }

    /**
     * Gives the view the theme's touch feedback, bounded by the view or, when borderless, not.
     */
    @SuppressWarnings("deprecation")
    public static void setBackgroundSelector(TextView view, boolean borderless) {
        int attr = borderless ? android.R.attr.selectableItemBackgroundBorderless
                : android.R.attr.selectableItemBackground;
        TypedArray a = view.getContext().obtainStyledAttributes(new int[]{attr});
        try {
            // setBackgroundDrawable is deprecated, which is why the warning is suppressed above.
            view.setBackgroundDrawable(a.getDrawable(0));
        } finally {
            // Recycled in finally so the TypedArray is released even if setting the background
            // throws.
            a.recycle();
        }
    }

    /**
     * An icon for a menu item's action view, tinted like the other toolbar icons.
     */
    public static View getNavigationIcon(Context context, @DrawableRes int icon, String contentDescription) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(icon);
        imageView.setContentDescription(contentDescription);
        int padding = ScreenUtils.pxFromDp(context, NAVIGATION_ICON_PADDING_DP);
        imageView.setPadding(padding, padding, padding, padding);
        ThemeHelper themeHelper = ThemeHelper.getInstance();
        // A missing path gives "" from asText, which does not parse, so the icon is white; the
        // default is never null, so unboxing cannot fail.
        int tint = themeHelper.parseColor(themeHelper.getEventTheme().getDefault()
                .path("navigation_bar").path("title").path("font_color").asText(), Color.WHITE);
        imageView.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackgroundBorderless});
        try {
            imageView.setBackground(a.getDrawable(0));
        } finally {
            a.recycle();
        }
        return imageView;
    }
}
