/*
 * Base RecyclerView adapter that holds the master row list and hands view creation, binding and
 * theming to the row inflater of its nav document. Count and binding go through getVisibleList,
 * which subclasses override to show a narrowed list while list stays the full set.
 */
package com.prirero.android.adapters.recyclerviews;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import java.util.ArrayList;
import java.util.List;

public class ListRecyclerAdapter<ND extends RenderableNavDoc, VH extends BaseRowInflater.BaseRowViewHolder, I extends BaseRowInfo>
        extends RecyclerView.Adapter<VH> {

    protected List<I> list = new ArrayList<>();
    protected ND navDoc;
    private ListRecyclerAdapter.OnItemClickListener itemClickListener;
    private JsonNode navThemeDirective;

    public ListRecyclerAdapter(ND navDoc) {
        this.navDoc = navDoc;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseRowInfo item);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRowInflater inflater = navDoc.getInflater();
        JsonNode navDirectives = getNavThemeDirectives();
        View v = inflater.fetchViewForAdapter(parent, navDirectives);

        // Unchecked cast: the inflater's holder must be of the adapter's VH type.
        return (VH) inflater.createViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        I baseRowInfo = getVisibleList().get(position);
        BaseRowInflater inflater = navDoc.getInflater();
        inflater.setThemeDirectives(getNavThemeDirectives());
        inflater.setupViews(holder, baseRowInfo);
        inflater.themeView(holder, baseRowInfo);

        // The click hands over the row captured at this bind.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(view -> itemClickListener.onItemClick(baseRowInfo));
        }
    }

    @Override
    public int getItemCount() {
        return getVisibleList().size();
    }

    /**
     * Fetched once from the current event theme and cached, so later theme changes are not picked
     * up by this adapter.
     */
    protected JsonNode getNavThemeDirectives() {
        if (navThemeDirective == null) {
            EventTheme currentTheme = ThemeHelper.getInstance().getEventTheme();

            navThemeDirective = currentTheme.getNav(navDoc);
        }

        return navThemeDirective;
    }

    public ND getNavDoc() {
        return navDoc;
    }

    /**
     * Checks the master list, so it stays false while filtering hides every row.
     */
    public boolean isEmpty() {
        return list.isEmpty();
    }

    public void clear() {
        list.clear();
    }

    public void addAll(List<I> list) {
        this.list.addAll(list);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<I> getVisibleList() {
        return list;
    }

    /**
     * The full master list, whatever the visible list shows.
     */
    public List<I> getInitialValues() {
        return list;
    }
}
