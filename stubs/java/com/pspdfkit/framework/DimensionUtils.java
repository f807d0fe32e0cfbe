// Stand-in for the PDF SDK's dimension and view helpers (not served): called members only.
package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

public final class DimensionUtils {

    /** The smallest touch target, in dp, that a rect is grown to. */
    private static final int MIN_TOUCH_SIZE_DP = 48;

    private DimensionUtils() {
    }

    public static float dpToPx(@NonNull Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(@NonNull Context context, int dp) {
        return Math.round(dpToPx(context, (float) dp));
    }

    /** True when the two points are further apart than the touch slop. */
    public static boolean exceedsTouchSlop(@NonNull Context context, int x1, int y1, int x2, int y2) {
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        int dx = x2 - x1;
        int dy = y2 - y1;
        return dx * dx + dy * dy > slop * slop;
    }

    /** The screen rect grown around its centre to at least the minimum touch size. */
    @NonNull
    public static Rect toTouchRect(@NonNull Context context, @NonNull RectF rect) {
        float min = dpToPx(context, (float) MIN_TOUCH_SIZE_DP);
        float halfWidth = Math.max(rect.width(), min) / 2f;
        float halfHeight = Math.max(Math.abs(rect.height()), min) / 2f;
        return new Rect(Math.round(rect.centerX() - halfWidth), Math.round(rect.centerY() - halfHeight),
                Math.round(rect.centerX() + halfWidth), Math.round(rect.centerY() + halfHeight));
    }

    @Nullable
    public static Activity findActivity(@Nullable Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Nullable
    public static Activity getActivity(@NonNull View view) {
        return findActivity(view.getContext());
    }

    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId) {
        return resId != 0 ? ContextCompat.getDrawable(context, resId) : null;
    }

    @Nullable
    public static Drawable tintDrawable(@Nullable Drawable drawable, @ColorInt int color) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }

    @Nullable
    public static Drawable getTintedDrawable(@NonNull Context context, @DrawableRes int resId, @ColorInt int color) {
        return tintDrawable(getDrawable(context, resId), color);
    }

    public static void setTextColorCompat(@NonNull TextView view, @ColorInt int color) {
        view.setTextColor(color);
    }

    /** A solid background in the colour with the given corner radii (8 values, as GradientDrawable takes them). */
    public static void setRoundedBackground(@NonNull View view, @ColorInt int color, @NonNull float[] radii) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadii(radii);
        view.setBackground(background);
    }
}
