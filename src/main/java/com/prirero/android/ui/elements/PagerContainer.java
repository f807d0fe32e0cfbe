package com.prirero.android.ui.elements;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds a ViewPager narrower than itself and lets the neighbour pages show at its sides: children
 * are not clipped, touches on the sides are passed on to the pager, and the container redraws
 * while the pager scrolls.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private boolean needsRedraw = false;
    private final Point center = new Point();
    private final Point initialTouch = new Point();

    public PagerContainer(Context context) {
        this(context, null);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, the neighbour pages outside the pager's bounds would be cut off.
        setClipChildren(false);
        // Children are drawn outside their bounds only without a hardware layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The pager must not clip either, or its pages would be cut off at its own edges.
        pager.setClipChildren(false);
        // Until setViewPager is called, pager is null and touches get the default FrameLayout
        // handling.
        pager.addOnPageChangeListener(this);
    }

    public ViewPager getViewPager() {
        return pager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The centre is kept to map side touches into the pager.
        center.x = w / 2;
        center.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pager == null) {
            return super.onTouchEvent(ev);
        }
        // Touches outside the pager are moved into it, keeping their offset from the centre.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialTouch.x = (int) ev.getX();
                // The offset is fixed at ACTION_DOWN and applied to the whole gesture; a touch
                // down at (50,200) with the centre at (300,200) shifts every event by +250 in x.
                initialTouch.y = (int) ev.getY();
                // fall through
            default:
                ev.offsetLocation(center.x - initialTouch.x, center.y - initialTouch.y);
                break;
        }
        // The whole gesture goes to the pager, so a drag on a side scrolls it.
        return pager.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (needsRedraw) {
            // Repainting the container redraws the neighbour pages drawn outside the pager.
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Redraws run only while the pager is dragged or settling.
        needsRedraw = state != ViewPager.SCROLL_STATE_IDLE;
    }
}
