/*
 * Carries one flag for a search event, sent under the is_old_agenda key; it stays false until set.
 */
package com.prirero.android.utils.analytics.properties;

public class SearchEventProperty extends EventProperty implements AnalyticEventProperty {

    public static final String IS_OLD_AGENDA_PROPERTY = "is_old_agenda";

    private boolean isOldAgenda;

    public void setIsOldAgenda(boolean isOldAgenda) {
        this.isOldAgenda = isOldAgenda;
    }

    public boolean isOldAgenda() {
        return isOldAgenda;
    }
}
