// Stand-in for the PDF SDK's EdgeRect (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * A rectangle being resized: the rectangle before the change and the change of each edge. The
 * edges it reports are the rectangle's edges plus their deltas.
 */
public class EdgeRect {
    @NonNull public RectF delta = new RectF();
    @NonNull public RectF rect = new RectF();

    public float bottom() { return rect.bottom + delta.bottom; }

    public float left() { return rect.left + delta.left; }

    public float right() { return rect.right + delta.right; }

    public float top() { return rect.top + delta.top; }
}
