// Stand-in for the PDF SDK's PropertyInspector (not served): called members only.
// A vertical list of inspector rows; item decorations may reserve room under a row and draw over the list.
package com.pspdfkit.ui.inspector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

public class PropertyInspector extends LinearLayout {

    /** Adds offsets to rows and draws over the inspector, like a list's item decoration. */
    public abstract static class ItemDecoration {

        public void onDrawOver(@NonNull Canvas c, @NonNull PropertyInspector parent) {
        }

        public void getItemOffsets(@NonNull Rect outRect, @NonNull PropertyInspectorView view, @NonNull PropertyInspector parent) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public PropertyInspector(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** The number of inspector rows shown. */
    public int getInspectorViewCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PropertyInspectorView) {
                count++;
            }
        }
        return count;
    }

    /** The inspector row at the index among the rows, or null. */
    @Nullable
    public PropertyInspectorView getInspectorView(int index) {
        int position = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PropertyInspectorView) {
                if (position == index) {
                    return (PropertyInspectorView) child;
                }
                position++;
            }
        }
        return null;
    }
}
