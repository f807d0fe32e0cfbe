/*
 * Supplies a view pager with one AgendaDayFragment per day, reading the day count and each page's
 * calendar index from a shared AgendaProvider and passing that provider on to every fragment it
 * builds. Because getItemPosition always answers POSITION_NONE, the notifyDataSetChanged call in
 * onNavReady makes the pager discard and recreate every page.
 */
package com.prirero.android.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.prirero.android.fragments.agenda.AgendaDayFragment;
import com.prirero.android.fragments.agenda.AgendaProvider;

public class AgendaViewPagerAdapter extends FragmentStatePagerAdapter {

    private AgendaProvider agendaProvider;

    public AgendaViewPagerAdapter(FragmentManager fm, AgendaProvider agendaProvider) {
        super(fm);

        this.agendaProvider = agendaProvider;
    }

    @Override
    public AgendaDayFragment getItem(int pagePosition) {
        AgendaDayFragment agendaDayFragment;

        if (agendaProvider.getNumberOfDays() == 0)
            agendaDayFragment = null;
        else {

            agendaDayFragment = AgendaDayFragment.newInstance(agendaProvider.getCalendarIndices().get(pagePosition));
            agendaDayFragment.setAgendaProvider(agendaProvider);
        }

        return agendaDayFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return agendaProvider.getNumberOfDays();
    }

    public void onNavReady() {
        // Skips the refresh while there is no provider or no days yet, so no pages are rebuilt for
        // an empty agenda.
        if (agendaProvider == null || agendaProvider.getNumberOfDays() <= 0) {
            return;
        }

        notifyDataSetChanged();
    }
}
