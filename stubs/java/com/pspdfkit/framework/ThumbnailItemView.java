// Stand-in for the PDF viewer SDK's thumbnail item (not served): called members only.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page thumbnail: the page image, its label below, a highlight frame for the current page and
 * two indicators for the grid's selection mode.
 */
public class ThumbnailItemView extends FrameLayout {
    @NonNull private final ImageView thumbnailView;
    @NonNull private final TextView labelView;
    @NonNull public final View normalModeIndicator;
    @NonNull public final View selectionIndicator;
    private boolean highlighted;

    public ThumbnailItemView(@NonNull Context context) {
        super(context);
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbnailView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        labelView = new TextView(context);
        addView(labelView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        normalModeIndicator = new View(context);
        normalModeIndicator.setVisibility(GONE);
        addView(normalModeIndicator, new LayoutParams(24, 24, Gravity.TOP | Gravity.END));
        selectionIndicator = new View(context);
        selectionIndicator.setVisibility(GONE);
        addView(selectionIndicator, new LayoutParams(24, 24, Gravity.TOP | Gravity.END));
    }

    /** Fades a view in or out and leaves it visible or gone. */
    public static void animateVisibility(@NonNull final View view, final boolean visible) {
        view.animate().cancel();
        if (visible) {
            view.setVisibility(VISIBLE);
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(150).start();
        } else {
            view.animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(GONE);
                    view.setAlpha(1f);
                }
            }).start();
        }
    }

    @NonNull
    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    @Nullable
    public Drawable getThumbnailDrawable() {
        return thumbnailView.getDrawable();
    }

    public void setThumbnailDrawable(@Nullable Drawable drawable) {
        thumbnailView.setImageDrawable(drawable);
    }

    public void setItemLabelText(@Nullable String text) {
        labelView.setText(text);
    }

    @NonNull
    public CharSequence getItemLabelText() {
        return labelView.getText();
    }

    public void setItemLabelStyle(int styleRes) {
        if (styleRes != 0) {
            labelView.setTextAppearance(styleRes);
        }
    }

    public void setItemLabelBackground(int drawableRes) {
        if (drawableRes != 0) {
            labelView.setBackgroundResource(drawableRes);
        }
    }

    /** Frames the thumbnail of the page being shown. */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        if (highlighted) {
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(4, Color.rgb(0x25, 0x79, 0xC8));
            thumbnailView.setForeground(frame);
        } else {
            thumbnailView.setForeground(null);
        }
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
