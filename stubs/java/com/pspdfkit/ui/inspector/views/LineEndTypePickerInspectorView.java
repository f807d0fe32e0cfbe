// Stand-in for the PDF SDK's LineEndTypePickerInspectorView (not served): called members only.
// A titled row with one choice per line end type of the line's start or end; tapping one selects it and
// tells the listener.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.inspector.PropertyInspectorView;

import java.util.List;

public class LineEndTypePickerInspectorView extends LinearLayout implements PropertyInspectorView {

    public interface LineEndTypePickerListener {
        void onLineEndTypePicked(@NonNull LineEndTypePickerInspectorView view, @NonNull LineEndType lineEndType, boolean isStartLineEnd);
    }

    public LineEndTypePickerInspectorView(@NonNull Context context, @NonNull String label, @NonNull List<LineEndType> lineEndTypes,
                                          @NonNull LineEndType selectedType, final boolean isStartLineEnd,
                                          @Nullable final LineEndTypePickerListener listener) {
        super(context);
        final LinearLayout row = InspectorRows.titleAndRow(this, context, label);
        for (final LineEndType type : lineEndTypes) {
            TextView choice = new TextView(context);
            choice.setText(type.name());
            choice.setSelected(type == selectedType);
            choice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InspectorRows.select(row, v);
                    if (listener != null) {
                        listener.onLineEndTypePicked(LineEndTypePickerInspectorView.this, type, isStartLineEnd);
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
