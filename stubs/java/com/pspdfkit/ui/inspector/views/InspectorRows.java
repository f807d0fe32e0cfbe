// Stand-in helper of the PDF SDK's inspector views (not served): the shared row layout, a title and choices.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

final class InspectorRows {

    private InspectorRows() {
    }

    /** Puts the title on top and returns the horizontal row that takes the choices. */
    @NonNull
    static LinearLayout titleAndRow(@NonNull LinearLayout parent, @NonNull Context context, @NonNull String title) {
        parent.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        parent.addView(titleView);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        parent.addView(row);
        return row;
    }

    /** Marks the chosen child of the row as selected, the others not. */
    static void select(@NonNull LinearLayout row, @NonNull View chosen) {
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(row.getChildAt(i) == chosen);
        }
    }
}
