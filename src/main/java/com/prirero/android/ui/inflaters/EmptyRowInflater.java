/*
 * Renders spacer rows. inflateView ignores the layout id and returns a bare View, and setupViews
 * only sets that view's height from the nav doc's row height. It binds no text, images or click
 * listeners.
 */
package com.prirero.android.ui.inflaters;

import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

public class EmptyRowInflater extends BaseRowInflater {

    @Override
    public RowNavDoc getNavDoc() {
        // The cast assumes init received a RowNavDoc.
        return (RowNavDoc) super.getNavDoc();
    }

    @Override
    protected View inflateView(int layout, ViewGroup container) {
        return new View(getContext());
    }

    @Override
    public void setupViews(BaseRowViewHolder viewHolderItem, BaseRowInfo data) {
        // Use the row_height specification for the row, height of row determines the height of the empty space
        int height = getNavDoc().getRowHeight();
        // A height of 0 or less leaves the layout height unchanged. Otherwise the value is
        // converted from density units and truncated to whole pixels.
        if (height > 0) {
            float px = DeviceHelper.fromDensity(height);
            viewHolderItem.itemView.getLayoutParams().height = (int) px;
        }
    }


}
