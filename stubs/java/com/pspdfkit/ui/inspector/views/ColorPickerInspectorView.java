// Stand-in for the PDF SDK's ColorPickerInspectorView (not served): called members only.
// A titled row of colour swatches; tapping one selects it and tells the listener.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

public class ColorPickerInspectorView extends LinearLayout implements PropertyInspectorView {

    public interface ColorPickerListener {
        void onColorPicked(@NonNull ColorPickerInspectorView view, @ColorInt int color);
    }

    public ColorPickerInspectorView(@NonNull Context context, @NonNull String label, @NonNull int[] colors,
                                    @ColorInt int initialColor, @Nullable final ColorPickerListener listener) {
        super(context);
        final LinearLayout row = InspectorRows.titleAndRow(this, context, label);
        int size = Math.round(32 * context.getResources().getDisplayMetrics().density);
        for (final int color : colors) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setSelected(color == initialColor);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InspectorRows.select(row, v);
                    if (listener != null) {
                        listener.onColorPicked(ColorPickerInspectorView.this, color);
                    }
                }
            });
            row.addView(swatch, new LayoutParams(size, size));
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
