// Stand-in for the PDF SDK's SliderPickerInspectorView (not served): called members only.
// A titled slider from the minimum to the maximum value; the value is shown with its unit (a unit holding
// a format is filled with the value) and each change is told to the listener.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

public class SliderPickerInspectorView extends LinearLayout implements PropertyInspectorView {

    public interface SliderPickerListener {
        void onValuePicked(@NonNull SliderPickerInspectorView view, int value);
    }

    public SliderPickerInspectorView(@NonNull Context context, @NonNull String label, @NonNull final String unit,
                                     final int minValue, int maxValue, int initialValue,
                                     @Nullable final SliderPickerListener listener) {
        super(context);
        LinearLayout row = InspectorRows.titleAndRow(this, context, label);
        final TextView valueView = new TextView(context);
        valueView.setText(valueText(unit, initialValue));
        SeekBar slider = new SeekBar(context);
        slider.setMax(maxValue - minValue);
        slider.setProgress(Math.max(0, Math.min(maxValue, initialValue) - minValue));
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = minValue + progress;
                valueView.setText(valueText(unit, value));
                if (fromUser && listener != null) {
                    listener.onValuePicked(SliderPickerInspectorView.this, value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        row.addView(slider, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        row.addView(valueView);
    }

    @NonNull
    private static String valueText(@NonNull String unit, int value) {
        return unit.contains("%") ? String.format(unit, value) : value + " " + unit;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
