/*
 * Shows one agenda day as a RecyclerView list of typed rows, plus an optional trailing progress
 * row for load-more. Each row's type string is turned into an integer view type by AgendaRowType,
 * and onCreateViewHolder turns that integer back into the matching holder. setLoading(true)
 * appends a null sentinel to the backing list, and getItemViewType reports LOADING_VIEW_ID for the
 * last position while the loading flag is set. Binding delegates to each row info, and clicks
 * either go to a master row's own handler or run the row's navigation actions.
 */
package com.prirero.android.adapters.recyclerviews;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.prirero.android.R;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.agenda.AgendaRowType;
import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.agenda.MasterAgendaRowInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgendaDayRecyclerAdapter extends RecyclerView.Adapter<AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder> {

    /**
     * Negative, so it stays apart from the view types AgendaRowType produces; it is only returned
     * for the trailing sentinel while loading.
     */
    public static final int LOADING_VIEW_ID = -100;

    /**
     * Holds rows in display order; while loading, the last entry is the null sentinel.
     */
    protected ArrayList<BaseAgendaRowInfo> list = new ArrayList<>();
    private boolean loading = false;

    @Override
    public BaseAgendaRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The loading holder is built here rather than through AgendaRowType, since the sentinel
        // has no row info to resolve a type from.
        if(viewType == LOADING_VIEW_ID){
            return new LoadingViewHolder((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view, parent, false));
        } else {
            AgendaRowType type = AgendaRowType.fromViewType(viewType);
            return type.createViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(BaseAgendaRowViewHolder holder, int position) {
        // The progress row has no data, so its spinner is only tinted with the theme's primary
        // colour.
        if(holder instanceof LoadingViewHolder){
            ((LoadingViewHolder) holder).progressBar.getIndeterminateDrawable().setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
        } else {
            final BaseAgendaRowInfo rowInfo = list.get(position);
            rowInfo.bindToViewholder(holder, position);

            // The listener is set again on every bind, so a recycled holder always acts on the row
            // it currently shows.
            holder.itemView.setOnClickListener(v -> {
                // A master holder's row is cast to MasterAgendaRowInfo and gets the holder, which
                // lets that row change its own views (for example to expand or collapse).
                if(holder instanceof MasterAgendaViewHolder){
                    ((MasterAgendaRowInfo)rowInfo).onClick((MasterAgendaViewHolder)holder);
                } else if(rowInfo.getActions() != null) {
                    for(Map<String, Object> action : rowInfo.getActions()){
                        // Each action map is copied before it is passed on, so the event runner
                        // works on its own map rather than the row's stored action.
                        NavEventsUtils.runEvent(new HashMap(action));
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 4 real rows and loading on, the list has 5 entries and position 4 is the
        // progress row; every other position is mapped through the row's type string.
        return loading && (position == (list.size()-1)) ? LOADING_VIEW_ID :
                AgendaRowType.fromTypeString(list.get(position).getRowType()).getViewType();
    }

    /**
     * Replaces the contents of the internal list rather than keeping the caller's list, so later
     * changes to the argument do not reach the adapter.
     */
    public void setList(List<BaseAgendaRowInfo> list) {
        this.list.clear();
        this.list.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Meant to be called in pairs: true appends the sentinel, false removes whatever is last in
     * the list.
     */
    public void setLoading(boolean loading) {
        if(loading) {
            this.loading = true;
            list.add(null);
            this.notifyItemInserted(list.size() - 1);
        } else {
            this.loading = false;
            list.remove(list.size() - 1);
            // After removal the size equals the sentinel's old index, e.g. 6 entries drop to 5 and
            // position 5 is reported as removed.
            this.notifyItemRemoved(list.size());
        }
    }

    /**
     * Returns the live internal list, including the null sentinel while loading.
     */
    public ArrayList<BaseAgendaRowInfo> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    /**
     * Null or empty input is ignored, so no redundant full refresh is triggered.
     */
    public void addAll(List<BaseAgendaRowInfo> agendaRows) {
        if(agendaRows != null && !agendaRows.isEmpty()) {
            list.addAll(agendaRows);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Wraps the shared loading_view layout and keeps its spinner for tinting at bind time.
     */
    static class LoadingViewHolder extends BaseAgendaRowViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(ViewGroup itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }

    /**
     * Callback shape for binding data into a holder at a given position, matching how rows are
     * bound in onBindViewHolder.
     */
    public static interface AgendaBinder{
        void bindToViewholder(BaseAgendaRowViewHolder viewHolder, int position);
    }

    /**
     * Common base that lets the adapter hold loading, regular, master and banner holders under one
     * type.
     */
    public static class BaseAgendaRowViewHolder extends RecyclerView.ViewHolder {
        public BaseAgendaRowViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Regular agenda item layout view holder
     */
    public static class RegularAgendaViewHolder extends BaseAgendaRowViewHolder {
        public TextView startTime;
        public TextView endTime;
        public TextView title;
        public TextView subtitle;
        public ImageView registeredCheck;
        public FlexboxLayout tagsLayout;
        public FlexboxLayout imagesLayout;
        public View divider;

        /**
         * Child views are looked up once here so binding does not search the layout again; a field
         * stays null if the layout lacks that id.
         */
        public RegularAgendaViewHolder(View itemView) {
            super(itemView);
            startTime = itemView.findViewById(R.id.startTime);
            endTime = itemView.findViewById(R.id.endTime);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            registeredCheck = itemView.findViewById(R.id.registeredCheck);
            tagsLayout = itemView.findViewById(R.id.tagsLayout);
            imagesLayout = itemView.findViewById(R.id.imagesLayout);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Master Agenda item layout view holder
     */
    public static class MasterAgendaViewHolder extends BaseAgendaRowViewHolder {
        public TextView startTime;
        public TextView endTime;
        public TextView title;
        public TextView childCount;
        public ImageView expandCollapse;
        public ProgressBar progressBar;
        public LinearLayout innerLayouts;
        public View divider;

        /**
         * The progress bar comes from R.id.slotsProgress and the inner rows container from
         * R.id.list.
         */
        public MasterAgendaViewHolder(View itemView) {
            super(itemView);
            startTime = itemView.findViewById(R.id.startTime);
            endTime = itemView.findViewById(R.id.endTime);
            title = itemView.findViewById(R.id.title);
            childCount = itemView.findViewById(R.id.childCount);
            expandCollapse = itemView.findViewById(R.id.expandCollapse);
            progressBar = itemView.findViewById(R.id.slotsProgress);
            innerLayouts = itemView.findViewById(R.id.list);
            divider = itemView.findViewById(R.id.divider);

        }
    }

    /**
     * Banner Agenda item layout view holder
     */
    public static class BannerAgendaViewHolder extends BaseAgendaRowViewHolder {
        public RelativeLayout containerLayout;
        public ImageView imageView;
        public TextView title;
        public TextView start;
        public TextView end;

        /**
         * The start and end fields come from R.id.startTime and R.id.endTime.
         */
        public BannerAgendaViewHolder(View itemView) {
            super(itemView);
            containerLayout = itemView.findViewById(R.id.bannerInfoLayout);
            imageView = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            start = itemView.findViewById(R.id.startTime);
            end = itemView.findViewById(R.id.endTime);
        }
    }

}
