package com.prirero.android.utils;

import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.ui.inflaters.BaseRowInflater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Reuses row views between refreshes; after each getViewsForDocs call, only docs requested in that
 * call keep their cached view.
 */
public class ViewsCache {

    protected static final String TAG = ViewsCache.class.getSimpleName();

    /**
     * Map of NavDoc's as keys and appropriate ViewGroups as the values
     */
    protected final Map<NavDoc, ViewGroup> mViewCache;
    /**
     * Collects the docs touched during the current pass and is cleared by removeUnusedCache.
     */
    protected final Set<NavDoc> mLastUsedDocs;

    public ViewsCache() {
        this.mViewCache = new HashMap<>();
        this.mLastUsedDocs = new HashSet<>();
    }

    protected ViewGroup getViewForNavDoc(RowNavDoc navDoc, JsonNode directives) {
        BaseRowInflater inflater = BaseRowInflater.getInflater(navDoc);
        if (inflater == null) {
            return null;
        }
        final ViewGroup dataViewContainer;
        // A doc with a non-empty show value is never reused and gets a freshly fetched view on
        // every call.
        if (mViewCache.containsKey(navDoc) && !Strings.isNullOrEmpty(navDoc.getDataSource().getShow())) {
            // Expecting a new view to be the result of fetchView method call when show property is not empty
            mViewCache.remove(navDoc);
        }
        if (mViewCache.containsKey(navDoc)) {
            // Updating cached view
            dataViewContainer = mViewCache.get(navDoc);
            // If the row was previously used it should still have a parent that we need to remove.
            final ViewGroup orderedRowsContainer = (ViewGroup) dataViewContainer.getParent();
            if (orderedRowsContainer != null) {
                orderedRowsContainer.removeView(dataViewContainer);
            }
            inflater.fetchCachedView(dataViewContainer, directives);
        } else {
            // Creating a new view
            dataViewContainer = inflater.fetchView(directives);
            mViewCache.put(navDoc, dataViewContainer);
        }

        mLastUsedDocs.add(navDoc);

        return dataViewContainer;
    }

    protected void removeUnusedCache() {
        // removing from cache older docs, to make sure we never have to many stored
        mViewCache.keySet().retainAll(mLastUsedDocs);
        mLastUsedDocs.clear();
    }

    public ArrayList<ViewGroup> getViewsForDocs(Collection<? extends RowNavDoc> rowDocuments, JsonNode directives) {
        ArrayList<ViewGroup> views = new ArrayList<>(rowDocuments.size());
        for (RowNavDoc navDoc : rowDocuments) {
            try {
                ViewGroup dataViewContainer = getViewForNavDoc(navDoc, directives);
                if (dataViewContainer != null) {
                    views.add(dataViewContainer);
                }
            } catch (Exception e) {
                Timber.e(e, "Unable to load row's view data or inflate it, navDoc: " + navDoc);
            }
        }
        // This runs after every row is processed, so rows that threw are evicted too, since they
        // were never marked as used.
        removeUnusedCache();
        return views;
    }

    /**
     * Only views are cleared; mLastUsedDocs is left as is, though it is emptied after each pass
     * anyway.
     */
    public void clear() {
        mViewCache.clear();
    }
}
