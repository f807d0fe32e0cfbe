/*
 * Outer sliding pane that holds a nested SecondSlidingPane and decides, by touch position, which
 * drags it takes. After inflation it looks up both frames and the inner pane, makes the inner
 * fader transparent and opens both panes. A drag it would intercept is kept only when it starts
 * over frame1 and not over frame2, with x shifted by the current menu width. If a child tagged
 * with_pager is present while the inner pane is open, it is also kept only inside a narrow edge
 * strip. Touches over the toolbar area are reported unhandled, and any listener set is wrapped so
 * the internal listener also sees slide events.
 */
package com.prirero.android.ui.layouts;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.prirero.android.R;
import com.prirero.android.utils.PrireRoLog;

public class MultiplePanelsLayout extends SlidingPaneLayout {

	private static final String TAG = MultiplePanelsLayout.class.getSimpleName();

	/**
	 * Tag a descendant of frame1 carries when it holds a pager; finding it narrows the drag area.
	 */
	public static final String WITH_PAGER_TAG = "with_pager";

	private RelativeLayout frame1;
	private RelativeLayout frame2;
	private SecondSlidingPane secondSlidingPane;

	/**
	 * Installed when null is passed to setPanelSlideListener; each callback only runs the
	 * SimplePanelSlideListener default.
	 */
	private SimplePanelSlideListener multiplePanelsListener = new SimplePanelSlideListener() {

		@Override
		public void onPanelSlide(View panel, float slideOffset) {
			super.onPanelSlide(panel, slideOffset);
		}

		@Override
		public void onPanelOpened(View panel) {
			super.onPanelOpened(panel);
		}

		@Override
		public void onPanelClosed(View panel) {
			super.onPanelClosed(panel);
		}
	};

	public MultiplePanelsLayout(Context context) {
		this(context, null);
	}

	public MultiplePanelsLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiplePanelsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The parent decides first; this can only veto an interception, never add one, so touches
		// outside frame1 reach the children.
		boolean res = super.onInterceptTouchEvent(ev);
		if (res) {
			if (!shouldMoveFrame1((int) ev.getX(), (int) ev.getY())) {
				res = false;
			}
		}

		return res;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean res = false;

		// y is in this layout's coordinates and is compared with the toolbar view's height.
		if (isMainToolbarUnder((int) ev.getY())) {
			res = false;
		} else {
			try {
				res = super.onTouchEvent(ev);
			} catch (IllegalArgumentException iae) {
				// An IllegalArgumentException from the parent is logged and the touch is reported
				// as unhandled.
				PrireRoLog.w(TAG, iae.getMessage());
			}
		}

		return res;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		frame1 = findViewById(R.id.nav_container);
		frame2 = findViewById(R.id.frame2);
		secondSlidingPane = findViewById(R.id.sliding_pane_navs);
		secondSlidingPane.setSliderFadeColor(Color.TRANSPARENT);
		// Both panes start open, so the navigation panels show on first layout.
		openPane();
		secondSlidingPane.openPane();
	}

	@Override
	public void setPanelSlideListener(final PanelSlideListener listener) {
		// A null listener restores the internal default instead of clearing the listener.
		if (listener == null) {
			super.setPanelSlideListener(multiplePanelsListener);
		} else {
			super.setPanelSlideListener(new PanelSlideListener() {

				@Override
				public void onPanelSlide(View panel, float slideOffset) {
					// Only slide events reach the internal listener; open and close go to the
					// caller's listener alone.
					multiplePanelsListener.onPanelSlide(panel, slideOffset);
					listener.onPanelSlide(panel, slideOffset);
				}

				@Override
				public void onPanelOpened(View panel) {
					listener.onPanelOpened(panel);
				}

				@Override
				public void onPanelClosed(View panel) {
					listener.onPanelClosed(panel);
				}
			});
		}
	}

	private boolean shouldMoveFrame1(int x, int y) {
		boolean result = true;

		// frame2 is tested with x shifted left by the menu width; e.g. with a 300 px menu, a touch
		// at x = 500 is tested as 200 against frame2's bounds.
		if (isViewUnder(frame1, x, y) && !isViewUnder(frame2, (int) (x - getMenuWidth()), y)) {
			if (secondSlidingPane.isOpen()) {
				boolean childContainsPager = frame1.findViewWithTag(WITH_PAGER_TAG) != null;
				if (childContainsPager) {
					// with a pager inside, only a narrow edge strip may drag the pane
					float pos = (float) (x - getMenuWidth());
					// Example: menu width 300 and strip 40 give pos 10 at x = 310, which drags,
					// and pos 50 at x = 350, which does not.
					result = pos > 0 && pos < getResources().getDimension(R.dimen.multi_panel_touch_area);
				}
			}
		} else {
			result = false;
		}

		return result;
	}

	// touches over the main toolbar must not slide the pane
	private boolean isMainToolbarUnder(int y) {
		// The view is looked up by id on every call; before it is laid out its height is 0, so no
		// y matches.
		FrameLayout fl = findViewById(R.id.action_bar_height);

		return y >= 0 && y < fl.getHeight();
	}

	private boolean isViewUnder(View view, int x, int y) {
		// Bounds are half-open: the left and top edges count, the right and bottom ones do not,
		// and a null view is never under.
		return view != null && x >= view.getLeft() && x < view.getRight() && y >= view.getTop()
			&& y < view.getBottom();
	}

	private float getMenuWidth() {
		// The shift follows the state of this outer pane: the menu drawer size when open, the
		// close margin otherwise.
		if (isOpen()) {
			return getResources().getDimension(R.dimen.menudrawer_size);
		} else {
			return getResources().getDimension(R.dimen.multi_panel_menu_close_margin);
		}
	}
}
