/*
 * Inner sliding pane nested in MultiplePanelsLayout that keeps an intercepted drag only over
 * frame2. It consumes every touch while its second navigation container is empty, and any touch
 * landing on frame2. onFinishInflate must run before touches arrive, since onTouchEvent reads
 * navContainer2.
 */
package com.prirero.android.ui.layouts;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.prirero.android.R;

public class SecondSlidingPane extends SlidingPaneLayout {

	private RelativeLayout frame2;
	private FrameLayout navContainer2;

	public SecondSlidingPane(Context context) {
		this(context, null);
	}

	public SecondSlidingPane(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SecondSlidingPane(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean res = super.onInterceptTouchEvent(ev);
		if (res) {
			// With frame2 not found, isViewUnder returns false and no drag is intercepted.
			if (!shouldMoveFrame2((int) ev.getX(), (int) ev.getY())) {
				res = false;
			}
		}
		return res;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean res = false;

		// An empty second container means there is nothing to slide, so the touch is consumed
		// without passing it to the parent.
		if (navContainer2.getChildCount() == 0) {
			res = true;
		} else {
			try {
				res = super.onTouchEvent(ev);
			} catch (Exception e) {
				// Any exception from the parent's touch handling is printed and leaves the result
				// false, unless the frame2 check below sets it.
				e.printStackTrace();
			}
			// Touches on frame2 are claimed even when the parent declined them, so they don't fall
			// through to views behind.
			if (isViewUnder(frame2, (int) ev.getX(), (int) ev.getY())) {
				res = true;
			}
		}
		return res;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		frame2 = findViewById(R.id.frame2);
		navContainer2 = findViewById(R.id.nav_container2);
	}

	private boolean shouldMoveFrame2(int x, int y) {
		return isViewUnder(frame2, x, y);
	}

	private boolean isViewUnder(View view, int x, int y) {
		return view != null && x >= view.getLeft() && x < view.getRight() && y >= view.getTop()
			&& y < view.getBottom();
	}
}
