/*
 * Base for navigation views whose displayed content can be narrowed by a filters document. Each
 * subclass decides in filter how the document applies to its own data.
 */
package com.prirero.android.ui.views;

import android.view.View;

import com.prirero.android.fragments.FilterableNavFragment;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.NavDoc;

public abstract class FilterableFragmentView<F extends FilterableNavFragment> extends NavFragmentView<NavDoc,F> {

    protected FilterableFragmentView(F frg, NavDoc navDoc, View fragmentView) {
        super(frg, navDoc, fragmentView);
    }

    public abstract void filter(FiltersDocument filtersDocument);
}
