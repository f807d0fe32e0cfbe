package com.prirero.android.ui.inflaters;

import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

/**
 * Inflates a row view for list views
 *
 */
public class RowInflater extends BaseRowInflater<BaseRowInflater.BaseRowViewHolder, BaseRowInfo>
{
    protected static final String TAG = RowInflater.class.getSimpleName();
}
