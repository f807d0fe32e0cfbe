// Stand-in for the PDF SDK's ShapeAnnotationPreviewInspectorView (not served): called members only.
// The inspector row that previews the annotation being styled.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

public class ShapeAnnotationPreviewInspectorView extends View implements PropertyInspectorView {

    /**
     * This stub draws nothing, unlike the SDK's view, which draws a preview of the annotation.
     */
    public ShapeAnnotationPreviewInspectorView(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
