package com.prirero.android.adapters.recyclerviews;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerModelAdapter holds the row infos of a nav document and applies theme to the views.
 */
public abstract class RecyclerModelAdapter<ND extends RenderableNavDoc, VH extends RecyclerModelAdapter.ViewHolder, I extends RowInfo> extends RecyclerView.Adapter<VH> {


    /**
     * A RecyclerModelAdapter holds the row infos of a nav document and applies theme to the views.
     */
    public static String IMG = "img";

    protected List<I> list = new ArrayList<>();
    protected ND navDoc;

    public RecyclerModelAdapter() {
    }

    public RecyclerModelAdapter(ND navDocument) {
        this.navDoc = navDocument;
    }

    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(VH holder, int position);

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replace item at position
     * @param newRowInfoPair The new item
     * @param existingPosition Position of the item to replace
     */
    public void replaceItem(I newRowInfoPair, int existingPosition) {
        list.set(existingPosition, newRowInfoPair);

        notifyItemChanged(existingPosition);
        // The row above is refreshed as well, since its look may depend on the row after it.
        notifyPreviousItemChanged(existingPosition);
    }

    /**
     * Add item at position
     * @param position Position to insert at
     * @param item The item to insert
     */
    public void addItem(int position, I item) {
        list.add(position, item);

        notifyItemInserted(position);
        // After an insert, the row before the new position is refreshed too. Nothing is done at
        // position 0.
        notifyPreviousItemChanged(position);
    }

    /**
     * Notify the previous item that it has changed
     * @param currentPosition Position of the current item
     */
    public void notifyPreviousItemChanged(int currentPosition) {
        final int previousPosition = currentPosition - 1;

        if (previousPosition >= 0) {
            notifyItemChanged(previousPosition);
        }
    }

    /**
     * @param position Position of the item to fetch
     * @return The item at the specified position
     */
    public I getItem(int position) {
        return list.get(position);
    }

    /**
     * Attaches the row info to the adapter to be used for binding.
     *
     * @param list The row info to process
     */
    public void setList(List<I> list) {
        // The given rows are copied, so later changes to the caller's list do not affect the
        // adapter.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Unlike ListRecyclerAdapter, this reads the current theme on every call without caching it.
     */
    protected JsonNode getNavThemeDirectives() {
        EventTheme currentTheme = ThemeHelper.getInstance().getEventTheme();

        return currentTheme.getNav(navDoc);
    }

    /**
     * @return The row directives.
     */
    protected JsonNode getRowDirectives() {
        EventTheme currentTheme = ThemeHelper.getInstance().getEventTheme();

        // Row's theme directives depend on the row render type, the nav directives
        // and the row theme override of the nav document.
        JsonNode rowDirectives = currentTheme.getRow(navDoc.getRowRenderType(), getNavThemeDirectives(),
                navDoc.getRowThemeOverride());

        return rowDirectives;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public int getLastPosition() {
        // Returns -1 when the list is empty.
        return getItemCount() - 1;
    }

    public void themeView(VH viewHolder, I data) {
        JsonNode rowDirectives = getRowDirectives();

        Themer.themeBackgroundView(viewHolder.itemView, rowDirectives);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }
}
