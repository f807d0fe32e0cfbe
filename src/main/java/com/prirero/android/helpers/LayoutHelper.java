/*
 * Static helpers that give a view a MATCH_PARENT height, one also setting padding and one swapping
 * in new layout params; each does nothing when the params it checks are null.
 */
package com.prirero.android.helpers;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class LayoutHelper {
    private LayoutHelper() {
    }

    /**
     * Changes the height on the view's current params object in place, without calling
     * setLayoutParams.
     */
    public static void matchParentHeight(View targetView) {
        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Padding is set only when the view already has layout params, and a null padding Rect then
     * throws NullPointerException.
     */
    public static void matchParentHeight(View targetView, Rect padding) {
        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        if (params != null) {
            matchParentHeight(targetView);
            targetView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
    }

    /**
     * The given params replace the view's own and are given a MATCH_PARENT height before they
     * are set.
     */
    public static void matchParentHeight(View targetView, ViewGroup.LayoutParams params) {
        if (params != null) {
            matchParentHeight(targetView);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            targetView.setLayoutParams(params);
        }
    }
}
