package com.prirero.android.ui.views;

import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.fragments.EnumNavFragment;
import com.prirero.android.models.navdoc.EnumNavDoc;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.utils.ViewsCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu's rows. Unlike other enum screens the row views are cached for the whole app, so
 * reopening the menu after the home screen is rebuilt does not inflate every row again; switching
 * event drops them (cleanSpotManViewsCache).
 */
public class SpotManFragmentView extends EnumFragmentView {

    /**
     * The cache is static, so it outlives every instance. Only cleanSpotManViewsCache empties it.
     */
    private static final ViewsCache spotManViewsCache = new ViewsCache();

    public SpotManFragmentView(EnumNavFragment frg, EnumNavDoc navDoc, View fragmentView) {
        super(frg, navDoc, fragmentView);
    }

    public static void cleanSpotManViewsCache() {
        spotManViewsCache.clear();
    }

    @Override
    public void setupViews() {
        final JsonNode navDirectives = getNavThemeDirectives();
        final List<RowNavDoc> childElements = new ArrayList<>();
        // Header rows come before element rows, in the order the nav doc lists them.
        childElements.addAll(getNavDoc().getHeaders());
        childElements.addAll(getNavDoc().getElements());

        ArrayList<ViewGroup> rowViews = spotManViewsCache.getViewsForDocs(childElements, navDirectives);

        mViewHolder.content.removeAllViews();
        for (ViewGroup rowView : rowViews) {
            // A cached row may still sit in an earlier menu's content. addView throws on a view
            // that already has a parent.
            if (rowView.getParent() != null) {
                ((ViewGroup) rowView.getParent()).removeView(rowView);
            }
            mViewHolder.content.addView(rowView);
        }
    }
}
