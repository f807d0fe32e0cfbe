// Stand-in for ahbottomnavigation's AHBottomNavigationItem (not served): called members only.
package com.aurelhubert.ahbottomnavigation;

import android.graphics.drawable.Drawable;

/**
 * One tab of the bar: a title and an icon.
 */
public class AHBottomNavigationItem {

    private final String title;
    private final Drawable drawable;

    public AHBottomNavigationItem(String title, Drawable drawable) {
        this.title = title;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
