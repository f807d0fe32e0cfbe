/*
 * Binds a document navigation fragment to its nav doc through NavFragmentView, with no setup of
 * its own.
 */
package com.prirero.android.ui.views;

import android.view.ViewGroup;

import com.prirero.android.fragments.DocumentNavFragment;
import com.prirero.android.models.navdoc.DocumentNavDoc;

public class DocumentFragmentView extends NavFragmentView<DocumentNavDoc, DocumentNavFragment> {

    public DocumentFragmentView(DocumentNavFragment frg, DocumentNavDoc navDoc, ViewGroup view) {
        super(frg, navDoc, view);
    }

    @Override
    public NavFragmentViewHolder getViewHolder() {
        // Callers get null here, as this view builds no holder.
        return null;
    }


    @Override
    public void setupViews() {
    }
}
