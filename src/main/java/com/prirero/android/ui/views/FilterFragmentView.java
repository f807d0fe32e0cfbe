/*
 * Holds a filter screen's views, an expandable filter list and a loading spinner, which its holder
 * finds once by id in the given container. showSpinner and hideSpinner swap the visibility of the
 * two, so only one of them is shown at a time. The remaining methods pass an adapter, click
 * listeners or a checked-id query straight through to the expandable list.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;

/**
 * This is the View-class of Filtering. It only shows the filter data
 * and doesn't take care of filtering itself.
 */
public class FilterFragmentView {

    /**
     * Read once when the class loads and shared by every instance.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    final FilterViewHolder holder;

    public FilterFragmentView(ViewGroup viewContainer) {
        this.holder = new FilterViewHolder(viewContainer);
    }

    public View getView() {
        return holder.getView();
    }

    public void showSpinner() {
        holder.loadingSpinner.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the hidden list takes no layout space while loading.
        holder.filtersList.setVisibility(View.GONE);
    }

    public void hideSpinner() {
        holder.loadingSpinner.setVisibility(View.GONE);
        holder.filtersList.setVisibility(View.VISIBLE);
    }

    public void setupVeiws() {
    }

    /**
     * Per ListView, this returns an empty array unless the list has a choice mode and its adapter
     * has stable ids.
     */
    public long[] getCheckedItemIds() {
        return holder.filtersList.getCheckedItemIds();
    }

    public void setAdapter(ExpandableListAdapter filtersAdapter) {
        holder.filtersList.setAdapter(filtersAdapter);
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener onItemClickListener) {
        holder.filtersList.setOnChildClickListener(onItemClickListener);
    }

    public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener onItemClickListener) {
        holder.filtersList.setOnGroupClickListener(onItemClickListener);
    }

    public ExpandableListView getExpandableListView() {
        return holder.filtersList;
    }

    public class FilterViewHolder extends CoreFragmentView.FragmentViewHolder {
        private final ExpandableListView filtersList;
        protected final View loadingSpinner;

        /**
         * The container must hold views with the filters_list and loading_progressBar ids.
         */
        public FilterViewHolder(ViewGroup viewContainer) {
            super(viewContainer);
            filtersList = viewContainer.findViewById(R.id.filters_list);
            loadingSpinner = viewContainer.findViewById(R.id.loading_progressBar);
        }
    }


}
