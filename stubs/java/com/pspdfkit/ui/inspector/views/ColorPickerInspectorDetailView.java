// Stand-in for the PDF SDK's ColorPickerInspectorDetailView (not served): called members only.
// A row of colour swatches without a title; tapping one selects it and tells the listener.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

public class ColorPickerInspectorDetailView extends LinearLayout implements PropertyInspectorView {

    public interface ColorPickerListener {
        void onColorPicked(@NonNull ColorPickerInspectorDetailView view, @ColorInt int color);
    }

    @Nullable private ColorPickerListener listener;

    public ColorPickerInspectorDetailView(@NonNull Context context, @NonNull int[] colors, @ColorInt int initialColor,
                                          boolean showSelectionIndicator) {
        super(context);
        setOrientation(HORIZONTAL);
        int size = Math.round(32 * context.getResources().getDisplayMetrics().density);
        for (final int color : colors) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setSelected(showSelectionIndicator && color == initialColor);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InspectorRows.select(ColorPickerInspectorDetailView.this, v);
                    if (listener != null) {
                        listener.onColorPicked(ColorPickerInspectorDetailView.this, color);
                    }
                }
            });
            addView(swatch, new LayoutParams(size, size));
        }
    }

    public void setOnColorPickedListener(@Nullable ColorPickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
