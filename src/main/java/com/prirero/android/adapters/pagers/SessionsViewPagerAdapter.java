package com.prirero.android.adapters.pagers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.SessionsListFragment;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.SessionsNavDoc;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.StreamSupport;

/**
 * Adapter used by the {@link com.prirero.android.fragments.SessionsNavFragment} for
 * hosting a set of {@link SessionsListFragment}s.
 *
 *  - Based on the session pages it holds and the {@link SessionsNavDoc} this adapter instantiates Fragments.
 *  - It broadcasts search and filter changes to the hosted fragments and provides methods for
 *    updating or merging the session pages.
 *
 */
public class SessionsViewPagerAdapter extends FragmentStatePagerAdapter {

    protected static final String TAG = SessionsViewPagerAdapter.class.getSimpleName();

    protected List<SessionsNavFragment.SessionPage> sessionPages = new ArrayList<>();
    protected SessionsNavDoc mNavDoc;
    protected Context mContext;
    protected String mSearch;
    protected FiltersDocument mFiltersDocument;

    /**
     * Initialises the adapter using the given {@link FragmentManager} and the backing {@link SessionsNavDoc}.
     */
    public SessionsViewPagerAdapter(FragmentManager fm, Context ctx, SessionsNavDoc navDoc) {
        super(fm);
        mContext = ctx;
        mNavDoc = navDoc;
    }

    /**
     * Deliver the fragment for the specified data page refered to via its position.
     * If no data is set for the adapter it returns null.
     *
     * @param pagePosition an int that represents the actual position of the sessions data
     *                     page that a fragment shall host.
     * @return a {@link SessionsListFragment}.
     */
    @Override
    public SessionsListFragment getItem(int pagePosition) {
        // just check if there is data
        if (sessionPages == null || sessionPages.size() == 0) {
            // Returns null when there are no pages; with getCount at zero the pager should not ask
            // for an item.
            return null;
        }
        List<BaseRowInfo> newSingleDaySessionData = sessionPages.get(pagePosition).getValues();
        // The current search and filters are passed in so a fragment created after a broadcast
        // still starts with them.
        return SessionsListFragment.newInstance(mNavDoc, newSingleDaySessionData, mSearch, mFiltersDocument);
    }

    @Override
    public int getItemPosition(Object object) {
        // Always reporting POSITION_NONE makes the pager rebuild every fragment after
        // notifyDataSetChanged, so new pages, search terms and filters reach recreated fragments.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return sessionPages.size();
    }

    @Override
    public String getPageTitle(int position) {
        return sessionPages.get(position).getTitle();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            // NullPointerException and IllegalStateException from the fragment transaction are
            // logged and reported instead of crashing the screen.
            super.finishUpdate(container);
        } catch (NullPointerException | IllegalStateException nullPointerException) {
            PrireRoLog.e(TAG, "Catch the NullPointerException in FragmentPagerAdapter.finishUpdate", nullPointerException);
            ReportingUtils.logHandledException(nullPointerException, "Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

    public List<SessionsNavFragment.SessionPage> getSessionPages() {
        return sessionPages;
    }

    /**
     * Store the search term and broadcast it to the sessions lists.
     *
     * @param search A {@link String} that is used for searching in the sessions lists.
     */
    public void search(String search) {
        // Stored before broadcasting so fragments created later by getItem also get the term.
        mSearch = search;
        Intent intent = new Intent(SessionsListFragment.SEARCH_RECEIVER);
        intent.putExtra("search", search);
        // Only fragments registered for SEARCH_RECEIVER at this moment receive it; later ones rely
        // on mSearch.
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Set the filters to be used when loading session data.
     *
     * @param filtersDocument A {@link FiltersDocument} containing the filters being used.
     */
    public void filter(FiltersDocument filtersDocument) {

        // save the last filter used, sometimes fragments need to be recreated in order for their views
        // to be reset and updated
        mFiltersDocument = filtersDocument;

        Intent intent = new Intent(SessionsListFragment.FILTER_RECEIVER);
        intent.putExtra("filter", filtersDocument);
        // As with search, only live receivers see this broadcast; recreated fragments read
        // mFiltersDocument.
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Replace the session pages backing this adapter.
     *
     * @param list A {@link List} of {@link SessionsNavFragment.SessionPage}s.
     */
    public void updateList(List<SessionsNavFragment.SessionPage> list) {
        try {
            // The list is cleared and refilled in place, so references returned by getSessionPages
            // stay valid; a null list throws inside the try and leaves the pages empty.
            sessionPages.clear();
            sessionPages.addAll(list);
            notifyDataSetChanged();
        } catch(Exception e) {
            PrireRoLog.e(TAG, "Fragment not in Fragment manager anymore", e);
        }
    }

    /**
     * Add data from a given list of {@link SessionsNavFragment.SessionPage}s to the
     * internal backing list or merge any matched ones.
     *
     * @param listPart A {@link List} of {@link SessionsNavFragment.SessionPage}s.
     */
    public void addList(List<SessionsNavFragment.SessionPage> listPart) {
        try {
            for (SessionsNavFragment.SessionPage newSessionPage : listPart) {
                // Pages equal to an existing one are merged into it; others are appended, so a
                // repeated page never appears twice. Each new page is also matched against pages
                // added earlier in the same loop.
                StreamSupport.stream(sessionPages)
                        .filter(it -> newSessionPage.equals(it))
                        .findAny()
                        .ifPresentOrElse(
                                it -> it.merge(newSessionPage),
                                () -> sessionPages.add(newSessionPage)
                        );
            }
            // Any exception, including one from notifyDataSetChanged, is only logged, so a failure
            // midway can leave some pages merged and others not.
            notifyDataSetChanged();
        } catch(Exception e) {
            PrireRoLog.e(TAG, "Fragment not in Fragment manager anymore", e);
        }
    }

    /**
     * Clear the backing data list.
     */
    public void clear() {
        sessionPages.clear();
        notifyDataSetChanged();
    }

}
