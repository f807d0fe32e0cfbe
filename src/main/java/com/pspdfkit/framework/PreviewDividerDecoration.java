/*
 * Draws the theme's list divider under an annotation preview at the top of a property inspector
 * and reserves space for it. The constructor reads android.R.attr.listDivider from the context's
 * theme. getItemOffsets adds the divider's intrinsic height below any shape, ink or free-text
 * preview view. onDrawOver paints the divider into that gap, but only when such a preview is the
 * first of at least two inspector views. If the theme gives no divider drawable, both methods fall
 * back to the base class.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.InkAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView;

public final class PreviewDividerDecoration extends PropertyInspector.ItemDecoration {

    @Nullable
    private Drawable divider;

    public PreviewDividerDecoration(@NonNull Context context) {
        int[] attrs = new int[] {
                android.R.attr.listDivider
        };

        // A null AttributeSet resolves the attribute from the theme alone; the array is recycled
        // once the drawable has been taken from it.
        TypedArray ta = context.obtainStyledAttributes(null, attrs);
        divider = ta.getDrawable(0);

        ta.recycle();
    }

    @Override
    public final void onDrawOver(@NonNull Canvas c, @NonNull PropertyInspector parent) {
        if (divider == null) {
            super.onDrawOver(c,parent);
            return;
        }

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        // A lone preview gets no drawn divider, though getItemOffsets still reserves its gap.
        if (parent.getInspectorViewCount() > 1) {
            PropertyInspectorView childView = parent.getInspectorView(0);
            if (isAnnotationPreview(childView)) {
                // The bounds start at the preview's bottom edge and span the width inside the
                // padding; for example, a 400px inspector with 16px padding on each side gives
                // left 16 and right 384.
                final int top = childView.getView().getBottom();
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull PropertyInspectorView view, @NonNull PropertyInspector parent) {
        super.getItemOffsets(outRect, view, parent);

        if (divider == null) {
            return;
        }

        if (isAnnotationPreview(view)) {
            outRect.bottom = divider.getIntrinsicHeight();
        }
    }

    private static boolean isAnnotationPreview(@NonNull PropertyInspectorView view) {
        return view instanceof ShapeAnnotationPreviewInspectorView ||
                view instanceof InkAnnotationPreviewInspectorView ||
                view instanceof FreeTextAnnotationPreviewInspectorView;
    }
}
