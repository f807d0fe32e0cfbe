/*
 * Holds two flags for a filter analytics event. The constants are the JSON keys
 * MixpanelAnalyticService sends them under.
 */
package com.prirero.android.utils.analytics.properties;

public class FilterEventProperty extends EventProperty implements AnalyticEventProperty {

    public static final String IS_OLD_AGENDA_PROPERTY = "is_old_agenda";
    public static final String FILTER_APPLIED_OR_CHANGED_PROPERTY = "filters_applied_or_changed";

    private boolean isOldAgenda;
    /**
     * Both flags start false, so an unset property sends false rather than omitting the key.
     */
    private boolean isFilterAppliedOrChanged;

    public void setIsOldAgenda(boolean isOldAgenda) {
        this.isOldAgenda = isOldAgenda;
    }

    public boolean isOldAgenda() {
        return isOldAgenda;
    }

    public void setFilterAppliedOrChanged(boolean filterAppliedOrChanged) {
        isFilterAppliedOrChanged = filterAppliedOrChanged;
    }

    public boolean isFilterAppliedOrChanged() {
        return isFilterAppliedOrChanged;
    }
}
