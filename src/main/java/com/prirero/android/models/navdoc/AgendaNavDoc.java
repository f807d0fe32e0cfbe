/*
 * NavDoc for an agenda screen, bound from JSON. It holds data sources for the day calendar and the
 * filters, the current search term, and two empty-state descriptions. One is for when there is no
 * content and one is for when a search yields nothing.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.DataSource;

import java.io.Serializable;

/**
 * Primary properties for Agenda.
 *
 */
public class AgendaNavDoc extends NavDoc {

    private static final long serialVersionUID = -4528125352680424632L;

    /**
     * Bound from agenda_days_ds even though the field is named for a calendar.
     */
    @JsonProperty("agenda_days_ds")
    private DataSource calendarDs;

    @JsonProperty("filters_ds")
    private DataSource filtersDs;

    @JsonProperty("search_term")
    private String searchTerm;

    @JsonProperty("no_content")
    private EmptyStateData noContent;

    @JsonProperty("no_results")
    private EmptyStateData noResults;

    public DataSource getCalendarDs() {
        return calendarDs;
    }

    public DataSource getFiltersDs() {
        return filtersDs;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public EmptyStateData getNoContent() {
        return noContent;
    }

    public EmptyStateData getNoResults() {
        return noResults;
    }

    /**
     * Icon, label and action label shown for an empty state. It is an inner, non-static class, so
     * each instance belongs to an enclosing AgendaNavDoc.
     */
    public class EmptyStateData implements Serializable {

        private static final long serialVersionUID = 2635975625623344012L;

        @JsonProperty("icon")
        private String icon;

        @JsonProperty("label")
        private String label;

        @JsonProperty("action_label")
        private String actionLabel;

        public String getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        public String getActionLabel() {
            return actionLabel;
        }
    }
}
