/*
 * Maps each agenda row kind to its JSON type string, view holder class, layout resource and
 * RecyclerView view type number. Lookups by string or by number fall back to REGULAR when nothing
 * matches. createViewHolder inflates the layout and builds the holder reflectively through its
 * View constructor.
 */
package com.prirero.android.models.agenda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;

import java.lang.reflect.Constructor;

public enum AgendaRowType {

    REGULAR("regular", AgendaDayRecyclerAdapter.RegularAgendaViewHolder.class, R.layout.row_agenda_regular, 1),
    MASTER("master", AgendaDayRecyclerAdapter.MasterAgendaViewHolder.class, R.layout.row_agenda_master, 2),
    BANNER("banner", AgendaDayRecyclerAdapter.BannerAgendaViewHolder.class, R.layout.row_agenda_banner, 3);

    private String mTypeString;
    private Class<? extends AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder> mViewHolderClass;
    private int mLayoutResource;
    private int mViewType;

    AgendaRowType(String typeString, Class<? extends AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder> viewHolderClass, int layoutResource, int viewType) {
        mTypeString = typeString;
        mViewHolderClass = viewHolderClass;
        mLayoutResource = layoutResource;
        mViewType = viewType;
    }

    /**
     * Matches case-insensitively, so "Banner" gives BANNER; a null or unknown string matches
     * nothing and returns REGULAR.
     */
    public static AgendaRowType fromTypeString(String type) {
        for (AgendaRowType rowType : values()) {
            if (rowType.mTypeString.equalsIgnoreCase(type)) {
                return rowType;
            }
        }

        //if not found, return a regular row as fall back
        return REGULAR;
    }

    /**
     * Inverse of getViewType: 2 gives MASTER, while an unknown number such as 0 returns REGULAR.
     */
    public static AgendaRowType fromViewType(int viewType) {
        for (AgendaRowType rowType : values()) {
            if (rowType.mViewType == viewType) {
                return rowType;
            }
        }

        return REGULAR;
    }

    public int getViewType() {
        return mViewType;
    }

    /**
     * The view is inflated without attaching it to parent. The holder class needs a public
     * constructor taking a single View, because getConstructor only finds public ones; any
     * reflection failure is printed and null is returned.
     */
    public AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder createViewHolder(ViewGroup parent) {
        View blockView = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutResource, parent, false);


        AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder result = null;
        try {
            Constructor<? extends AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder> constructor = mViewHolderClass
                    .getConstructor(View.class);

            result = constructor.newInstance(blockView);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
