/*
 * Contract through which the agenda pager adapter reads the day count, the page-to-day map and the
 * empty state, loads rows page by page with pagination, and sees when filters or search last
 * changed.
 */
package com.prirero.android.fragments.agenda;

import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.AgendaNavDoc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface AgendaProvider  extends Serializable {
    long getLastNarrowingTimestamp();

    int getNumberOfDays();

    ArrayList<Integer> getCalendarIndices();

    void getAgendaRows(int position, Map<String, Object> lastRowInfo, TypedSourceConsumer<List<BaseAgendaRowInfo>> listener);

    AgendaNavDoc.EmptyStateData getEmptyStateData();
}
