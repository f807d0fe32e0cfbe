// Stand-in for the PDF SDK's ResizableView (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ResizableView extends android.widget.FrameLayout {

    public ResizableView(android.content.Context context) {
        super(context);
    }

    public ResizableView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The page rect in this layout's coordinates, written into outRect: the stand-in layout is not placed
     * on a page, so page coordinates map one to one.
     */
    public Rect computeRect(RectF pageRect, Rect outRect) {
        pageRect.roundOut(outRect);
        return outRect;
    }

    public enum HandlePosition {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT;
    }
}
