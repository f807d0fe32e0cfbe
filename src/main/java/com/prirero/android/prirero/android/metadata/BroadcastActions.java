/*
 * Collects the string constants the app uses as broadcast actions, plus the category, timer and
 * notice names grouped under AppReload. The class only holds compile-time constants, and its
 * private constructor keeps it from being instantiated.
 */
package com.prirero.android.prirero.android.metadata;

public final class BroadcastActions {
    private BroadcastActions() {
        // no instances
    }

    public static final String THEME_UPDATED_ACTION = "com.prirero.android.services.ChangesFeed.THEME_UPDATED_ACTION";
    public static final String START_BEACON_SERVICE = "com.prirero.android.RequestPermissionsAndStartBeaconServiceReceiver.START_BEACON_SERVICE";
    /**
     * Unlike the two actions above, these two values carry no dotted package-style prefix, so a
     * receiver must match the exact string as written.
     */
    public static final String CLOSE_DRAWER = "PrireRo#CloseNavDrawer";
    public static final String LOCATION_SETTINGS_REQUIRED = "PrireRo#LocationSettingsRequired";

    public static final class AppReload {

        public static final String CATEGORY = "app_reload_category";

        public static final class Timers {
            public static final String ONE_MIN = "1min_timer";
            public static final String THREE_MIN = "3min_timer";
            public static final String FIVE_MIN = "5min_timer";
        }

        public static final class Notice {
            public static final String ACTIVATEDPERSON_UPDATED = "activatedperson_updated";
            public static final String I18N_UPDATED = "i18n_updated";
            public static final String EVENT_DATA_REPLICATED_AND_CALCULATED = "event_data_replicated_and_calculated";
        }

    }
}
