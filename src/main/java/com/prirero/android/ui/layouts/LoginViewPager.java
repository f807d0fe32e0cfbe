package com.prirero.android.ui.layouts;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the login screen. Swiping between the activation pages can be turned off while a page
 * is expanded (e.g. the account login form), so the user stays on that page.
 */
public class LoginViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public LoginViewPager(Context context) {
        super(context);
    }

    public LoginViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, the pager never intercepts, so its children get every touch and no swipe
        // changes the page. setCurrentItem still works.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, the touch is not consumed and goes back up to the parent.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
