// Stand-in for StickyScrollView (not served): called members only. Children tagged with a text
// containing "sticky" stay pinned at the top once scrolled past, until the next one replaces them.
package com.emilsjolander.components.StickyScrollViewItems;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class StickyScrollView extends ScrollView {

    public static final String STICKY_TAG = "sticky";

    private final List<View> stickyViews = new ArrayList<>();
    private View currentlySticking;

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scans the children again for sticky tags, after views were added, moved or re-tagged.
     */
    public void notifyStickyAttributeChanged() {
        stickyViews.clear();
        if (getChildCount() > 0) {
            findStickyViews(getChildAt(0));
        }
        updateSticking();
        invalidate();
    }

    public View getCurrentlySticking() {
        return currentlySticking;
    }

    private void findStickyViews(View view) {
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).contains(STICKY_TAG)) {
            stickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findStickyViews(group.getChildAt(i));
            }
        }
    }

    private int topInScroll(View view) {
        int top = view.getTop();
        View parent = (View) view.getParent();
        while (parent != null && parent != this) {
            top += parent.getTop();
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        return top;
    }

    private void updateSticking() {
        View candidate = null;
        int candidateTop = Integer.MIN_VALUE;
        for (View view : stickyViews) {
            int top = topInScroll(view);
            if (top <= getScrollY() && top > candidateTop) {
                candidate = view;
                candidateTop = top;
            }
        }
        currentlySticking = candidate;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateSticking();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateSticking();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (currentlySticking != null) {
            canvas.save();
            int left = 0;
            View parent = (View) currentlySticking.getParent();
            left += currentlySticking.getLeft();
            while (parent != null && parent != this) {
                left += parent.getLeft();
                parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
            }
            // Drawn flush at the top of the scrolled area with no offset, unlike the library,
            // which slides the current sticky view up as the next one reaches it.
            canvas.translate(left, getScrollY());
            currentlySticking.draw(canvas);
            canvas.restore();
        }
    }
}
