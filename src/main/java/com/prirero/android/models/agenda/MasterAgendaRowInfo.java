/*
 * Agenda row that heads a group of child slot rows and can be expanded or collapsed. Binding draws
 * the header and, when expanded, the children. onClick flips the expanded state. Children come
 * from inlineRows when present, otherwise from slotDs through SourceLoader, whose result is cached
 * in inlineRows and then drawn. Tapping a nested master child toggles it, and tapping any other
 * child runs its actions.
 */
package com.prirero.android.models.agenda;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.ds.TypedSourceConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MasterAgendaRowInfo extends BaseAgendaRowInfo {
    
    
    private static final long          serialVersionUID   = -9032894892149478369L;
    
    /**
     * Source of child rows, used only when inlineRows is null or empty at expand time.
     */
    @JsonProperty("in_slots_ds")
    private DataSource                   slotDs;

    /**
     * Expansion state lives on the model, so a recycled holder rebound to this row redraws in the
     * same state.
     */
    @JsonProperty("expanded")
    private boolean                    expanded;
    /**
     * Number shown in the header as-is; it is not compared with how many child rows actually load.
     */
    @JsonProperty("slot_count")
    private int slotCount;

    /**
     * Cache of child rows, set by the load callback and reused on later expands without fetching
     * again.
     */
    private List<BaseAgendaRowInfo>    inlineRows;

    public DataSource getSlotDs() {
        return slotDs;
    }

    public int getSlotCount() {
        return slotCount;
    }

    @Override
    public void bindToViewholder(AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder holderToBind, final int position) {
        if (holderToBind instanceof AgendaDayRecyclerAdapter.MasterAgendaViewHolder) {
            final AgendaDayRecyclerAdapter.MasterAgendaViewHolder holder = (AgendaDayRecyclerAdapter.MasterAgendaViewHolder) holderToBind;
            // The first row has no divider above it: position 0 hides it, position 1 shows it.
            holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.startTime.setText(start);
            holder.endTime.setText(end);
            holder.title.setText(title);
            ThemeHelper.getInstance().setFont(ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(),holder.title, holder.childCount);
            ThemeHelper.getInstance().setFont(ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(),holder.startTime, holder.endTime);
            holder.childCount.setText(String.valueOf(slotCount));
            // Clears child views left from the holder's previous binding, since a recycled holder
            // may still show another row's slots.
            holder.innerLayouts.removeAllViews();
            
            // The arrow is set straight to 180 degrees when expanded and 0 when collapsed, with no
            // animation during binding.
            if (expanded) {
                holder.expandCollapse.setRotation(180);
                displaySlotRows(inlineRows, holder);
            }
            else {
                holder.expandCollapse.setRotation(0);
                hideSlots(holder);
            }
            
            holder.progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Expanding draws the cached rows or starts a load. Collapsing makes the arrow visible again,
     * since a load hides it, animates it back to 0 and removes the child views.
     */
    public void onClick(final AgendaDayRecyclerAdapter.MasterAgendaViewHolder holder) {
        if (!expanded) {
            expanded = true;
            displaySlotRows(inlineRows, holder);
        }
        else {
            expanded = false;
            holder.expandCollapse.setVisibility(View.VISIBLE);
            holder.expandCollapse.animate().rotation(0).setInterpolator(new AccelerateDecelerateInterpolator());
            hideSlots(holder);
        }
    }

    private void hideSlots(AgendaDayRecyclerAdapter.MasterAgendaViewHolder holder) {
        holder.innerLayouts.removeAllViews();
    }

    /**
     * A null or empty list means nothing is cached, so a load starts instead. Otherwise each row
     * is drawn in order with its index as position, so only a master child at index 0 hides its
     * divider.
     */
    private void displaySlotRows(List<BaseAgendaRowInfo> agendaRows, final AgendaDayRecyclerAdapter.MasterAgendaViewHolder holder) {
        if (agendaRows == null || agendaRows.isEmpty()) {
            loadSlotsFromDs(holder);
        }
        else {
            holder.innerLayouts.removeAllViews();
            for (int i = 0; i < agendaRows.size(); i++) {
                BaseAgendaRowInfo rowInfo = agendaRows.get(i);
                // An unknown row_type falls back to REGULAR. Each subclass's bindToViewholder
                // ignores a holder of another kind.
                AgendaRowType rowType = AgendaRowType.fromTypeString(rowInfo.getRowType());
                
                // convert back to a row type through its view type
                AgendaRowType viewType = AgendaRowType.fromViewType(rowType.getViewType());
                // Inflated against innerLayouts for its layout params but not attached until the
                // addView call below.
                final AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder childHolder = viewType.createViewHolder(holder.innerLayouts);
                rowInfo.bindToViewholder(childHolder, i);
                // A nested master child toggles its own expansion. Any other child runs each of
                // its action maps as a navigation event, copied into a new HashMap first.
                childHolder.itemView.setOnClickListener(view -> {
                    if (childHolder instanceof AgendaDayRecyclerAdapter.MasterAgendaViewHolder) {
                        ((MasterAgendaRowInfo) rowInfo).onClick((AgendaDayRecyclerAdapter.MasterAgendaViewHolder) childHolder);
                    }
                    else if (rowInfo.getActions() != null) {
                        for (Map<String, Object> action : rowInfo.getActions()) {
                            NavEventsUtils.runEvent(new HashMap<>(action));
                        }
                       
                    }
                });
                holder.innerLayouts.addView(childHolder.itemView);

            }
            
            // Once children are drawn the arrow animates to 180; on the load path the callback
            // runs this same animation.
            holder.expandCollapse.animate().rotation(180).setInterpolator(new AccelerateDecelerateInterpolator());
        }
            
    }
    
    /**
     * The spinner replaces the arrow while slots load, and the callback restores it.
     */
    private void loadSlotsFromDs(final AgendaDayRecyclerAdapter.MasterAgendaViewHolder holder) {
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.expandCollapse.setVisibility(View.INVISIBLE);
        // The source is parsed as a list of BaseAgendaRowInfo, so each entry goes through the same
        // row_type subtype choice as top-level rows.
        SourceLoader.forDataSource(slotDs, null).loadTypedSource(new TypeReference<List<BaseAgendaRowInfo>>(){}, new TypedSourceConsumer<List<BaseAgendaRowInfo>>() {
            @Override
            public void onTypedSourceLoaded(List<BaseAgendaRowInfo> agendaRows) {
                // Cached before display, so displaySlotRows takes the drawing branch. A null or
                // empty result draws nothing and starts no further load here.
                inlineRows = agendaRows;
                holder.progressBar.setVisibility(View.GONE);
                holder.expandCollapse.setVisibility(View.VISIBLE);
                holder.expandCollapse.animate().rotation(180).setInterpolator(new AccelerateDecelerateInterpolator());
                if (agendaRows != null && !agendaRows.isEmpty()) {
                    displaySlotRows(inlineRows, holder);
                }
            }
        });
    }

    public List<BaseAgendaRowInfo> getInlineRows() {
        return inlineRows;
    }    
}
