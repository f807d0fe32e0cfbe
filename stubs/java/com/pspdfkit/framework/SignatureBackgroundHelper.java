// Stand-in for the PDF SDK's dialog background helper (not served): called members only.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;

public class SignatureBackgroundHelper {

    private final int cornerRadius;

    public SignatureBackgroundHelper(@NonNull Context context) {
        cornerRadius = DimensionUtils.dpToPx(context, 4);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /** Rounds the dialog's corners (square when full screen); the title bar gets the top corners. */
    public static void setRoundedBackground(@NonNull View content, @NonNull View titleView, @ColorInt int color, int cornerRadius,
            boolean fullscreen) {
        float r = fullscreen ? 0f : cornerRadius;
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(r);
        content.setBackground(background);
        if (titleView.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
            GradientDrawable title = new GradientDrawable();
            title.setColor(((android.graphics.drawable.ColorDrawable) titleView.getBackground()).getColor());
            title.setCornerRadii(new float[]{r, r, r, r, 0f, 0f, 0f, 0f});
            titleView.setBackground(title);
        }
    }
}
