/*
 * Layers an optional badge drawable over an optional primary drawable and presents them as one
 * drawable. Each layer is loaded from its resource only when its flag is set, and mutated so alpha
 * and tint changes don't leak into other users of that resource. The combined size is the primary
 * size plus a quarter of the badge size, and setBounds draws the badge at half size in the
 * bottom-right corner. Tint and color filter go to both layers, while alpha is set per layer only
 * through the focus setters.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;

public final class BadgedDrawable extends Drawable {
    @Nullable private Drawable primaryDrawable;
    @Nullable private Drawable secondaryDrawable;

    /**
     * If a flag is false or the resource resolves to null, that layer stays null and every other
     * method skips it.
     */
    public BadgedDrawable(@NonNull Context context, boolean canShowPrimary, boolean canShowSecondary, @DrawableRes int primaryResourceId, @DrawableRes int secondaryResourceId) {
        if (canShowPrimary) {
            final Drawable drawable = AppCompatResources.getDrawable(context, primaryResourceId);
            if (drawable != null) {
                primaryDrawable = drawable.mutate();
            }
        }
        if (canShowSecondary) {
            final Drawable drawable = AppCompatResources.getDrawable(context, secondaryResourceId);
            if (drawable != null) {
                secondaryDrawable = drawable.mutate();
            }
        }
    }

    @Override
    public final void draw(@NonNull Canvas canvas) {
        // Primary is drawn first so the badge paints over it.
        if (primaryDrawable != null) {
            primaryDrawable.draw(canvas);
        }
        if (secondaryDrawable != null) {
            secondaryDrawable.draw(canvas);
        }
    }

    @Override
    public final int getIntrinsicHeight() {
        if (primaryDrawable != null) {
            // Example: primary 24 high, badge 16 high gives 24 + 16 / 4 = 28.
            int offset = secondaryDrawable != null ? secondaryDrawable.getIntrinsicHeight() / 4 : 0;
            return primaryDrawable.getIntrinsicHeight() + offset;
        }

        if (secondaryDrawable != null) {
            return secondaryDrawable.getIntrinsicHeight();
        }

        // With neither layer present this falls back to the base Drawable value, -1, meaning no
        // intrinsic size.
        return super.getIntrinsicHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
        if (primaryDrawable != null) {
            // Same rule as the height: primary 24 wide, badge 16 wide gives 28.
            final int offset = secondaryDrawable != null ? secondaryDrawable.getIntrinsicWidth() / 4 : 0;
            return primaryDrawable.getIntrinsicWidth() + offset;
        }

        if (secondaryDrawable != null) {
            return secondaryDrawable.getIntrinsicWidth();
        }

        return super.getIntrinsicWidth();
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // With both layers, each keeps its intrinsic size instead of filling the bounds. Example:
        // bounds (0,0,28,28), primary 24x24, badge 16x16 gives primary (0,0,24,24) and badge
        // (20,20,28,28), an 8x8 box overlapping the primary by 4 pixels.
        if (primaryDrawable != null && secondaryDrawable != null) {
            primaryDrawable.setBounds(left, top, left + primaryDrawable.getIntrinsicWidth(), top + primaryDrawable.getIntrinsicHeight());
            secondaryDrawable.setBounds(right - secondaryDrawable.getIntrinsicWidth() / 2, bottom - secondaryDrawable.getIntrinsicHeight() / 2, right, bottom);
        } else if (primaryDrawable != null) {
            primaryDrawable.setBounds(left, top, right, bottom);
        } else if (secondaryDrawable != null) {
            secondaryDrawable.setBounds(left, top, right, bottom);
        }
    }

    /**
     * Alpha is set per layer only through setPrimaryFocused and setSecondaryFocused.
     */
    @Override
    public final void setAlpha(int alpha) {
        // No-op.
    }

    @Override
    public final void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (primaryDrawable != null) {
            primaryDrawable.setColorFilter(colorFilter);
        }
        if (secondaryDrawable != null) {
            secondaryDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public final int getOpacity() {
        // Reported as translucent because either layer may be drawn at half alpha.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Setting the tint on both layers keeps the icon and its badge the same color.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void setTint(@ColorInt int tintColor) {
        if (primaryDrawable != null) {
            primaryDrawable.setTint(tintColor);
        }
        if (secondaryDrawable != null) {
            secondaryDrawable.setTint(tintColor);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void setTintList(@Nullable ColorStateList colorStateList) {
        if (primaryDrawable != null) {
            primaryDrawable.setTintList(colorStateList);
        }
        if (secondaryDrawable != null) {
            secondaryDrawable.setTintList(colorStateList);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void setTintMode(@NonNull PorterDuff.Mode mode) {
        if (primaryDrawable != null) {
            primaryDrawable.setTintMode(mode);
        }
        if (secondaryDrawable != null) {
            secondaryDrawable.setTintMode(mode);
        }
    }

    public final void setPrimaryFocused(boolean focused) {
        if (primaryDrawable != null) {
            // 0xFF is fully opaque and 0x80 is 128 of 255, about half; invalidateSelf makes the
            // host redraw with the new alpha.
            primaryDrawable.setAlpha(focused ? 0xFF : 0x80);
            invalidateSelf();
        }
    }

    public final void setSecondaryFocused(boolean focused) {
        if (secondaryDrawable != null) {
            // Same opacity rule as the primary layer.
            secondaryDrawable.setAlpha(focused ? 0xFF : 0x80);
            invalidateSelf();
        }
    }
}
