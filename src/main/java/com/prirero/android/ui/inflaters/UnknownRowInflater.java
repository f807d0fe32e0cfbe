/*
 * Fallback inflater for rows of an unrecognised type: it logs an error at inflation, with the
 * layout id, and at setup, with the nav doc and its render type, then defers each step to
 * EmptyRowInflater.
 */
package com.prirero.android.ui.inflaters;

import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import timber.log.Timber;

public class UnknownRowInflater extends EmptyRowInflater {

    @Override
    protected View inflateView(int layout, ViewGroup root) {
        Timber.e("Unable to inflation the row, layout id: : " + layout);
        return super.inflateView(layout, root);
    }

    @Override
    public void setupViews(BaseRowViewHolder viewHolder, BaseRowInfo rowInfo) {
        Timber.e("Unable to setup the row for navDoc: " + getNavDoc() +
                ", Unknown row type" + getNavDoc().getRowRenderType());
        super.setupViews(viewHolder, rowInfo);
    }
}
