/*
 * Holds the shared display fields of a list row (texts, image references, scale mode, badge) on
 * top of RowInfo. Its string form adds only title and subtitle to the parent's helper and drops
 * null entries.
 */
package com.prirero.android.ui.inflaters.rowinfo;

import android.support.annotation.NonNull;

import com.google.common.base.MoreObjects;
import com.prirero.android.ui.elements.gif.ScaleMode;

public class BaseRowInfo extends RowInfo {

    private static final long serialVersionUID = -104890284496448811L;

	public String title, subtitle, img, backgroundImage, placeHolder;
    public ScaleMode imageScaleMode;
    public String badge;

    public BaseRowInfo() {
    }

    @Override
    public String toString() {
        return getStringHelper().omitNullValues().toString();
    }

    @NonNull
    @Override
    protected MoreObjects.ToStringHelper getStringHelper() {
        // Builds on the parent helper, so subclasses that override this again and call super still
        // get title and subtitle.
        return super.getStringHelper()
                .add("title", title)
                .add("subtitle", subtitle)
                ;
    }
}
