/*
 * Advances the pager one page per interval on the main thread while auto scroll is on.
 * startAutoScroll sets the flag and posts scrollRunnable, which moves one page and then posts
 * itself again. The loop lasts until stopAutoScroll clears the flag and removes the pending post.
 * A finger down stops the loop and sets stoppedByTouch, and lifting or cancelling restarts it only
 * when that mark is set. Detaching removes the pending post but keeps the flag, so attaching again
 * resumes scrolling.
 */
package com.prirero.android.ui.views.AutoScroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves to the next page every interval while auto scroll runs, wrapping from
 * the last page back to the first. A touch pauses it until the finger is lifted.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final long DEFAULT_INTERVAL = 1500;

    /**
     * Bound to the main looper, so each scroll step runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = DEFAULT_INTERVAL;
    private boolean isAutoScroll = false;
    private boolean stoppedByTouch = false;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            sendScrollMessage();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage();
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeCallbacks(scrollRunnable);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public boolean isAutoScroll() {
        return isAutoScroll;
    }

    private void sendScrollMessage() {
        // Removing first keeps at most one post pending, so calling startAutoScroll twice does not
        // double the speed.
        handler.removeCallbacks(scrollRunnable);
        if (isAutoScroll) {
            handler.postDelayed(scrollRunnable, interval);
        }
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // Wrapping to the first page jumps without animation. For example, with count 3 on page 2,
        // next is 3, so item 0 is set with smooth false.
        setCurrentItem(next >= count ? 0 : next, next < count);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only a touch that stopped a running scroll restarts it on lift, so a pager stopped by
        // the caller stays stopped.
        if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
            stoppedByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
            stoppedByTouch = false;
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            sendScrollMessage();
        }
    }
}
