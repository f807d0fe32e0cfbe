/*
 * Section header row inflater that keeps the base row setup and only changes how the row reacts to
 * taps.
 */
package com.prirero.android.ui.inflaters;

import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

public class SpotmanSectionHeaderRowInflater extends RowInflater {

    @Override
    public void setupViews(BaseRowViewHolder viewHolder, BaseRowInfo data) {
        super.setupViews(viewHolder,data);

        // Section header shouldn't do anything on tap
        viewHolder.itemView.setClickable(false);
    }

}
