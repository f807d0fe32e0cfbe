// Stand-in for the PDF SDK's BorderStylePickerInspectorView (not served): called members only.
// A titled row with one choice per border style preset; tapping one selects it and tells the listener.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

import java.util.List;

public class BorderStylePickerInspectorView extends LinearLayout implements PropertyInspectorView {

    public interface BorderStylePickerListener {
        void onBorderStylePicked(@NonNull BorderStylePickerInspectorView view, @NonNull BorderStylePreset preset);
    }

    public BorderStylePickerInspectorView(@NonNull Context context, @NonNull String label, @NonNull List<BorderStylePreset> presets,
                                          @Nullable BorderStylePreset selectedPreset,
                                          @Nullable final BorderStylePickerListener listener) {
        super(context);
        final LinearLayout row = InspectorRows.titleAndRow(this, context, label);
        for (final BorderStylePreset preset : presets) {
            TextView choice = new TextView(context);
            choice.setText(preset.getDashArray() == null ? preset.getBorderStyle().name() : preset.getDashArray().toString());
            choice.setSelected(preset == selectedPreset);
            choice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InspectorRows.select(row, v);
                    if (listener != null) {
                        listener.onBorderStylePicked(BorderStylePickerInspectorView.this, preset);
                    }
                }
            });
            row.addView(choice);
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
