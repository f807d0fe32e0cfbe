/*
 * Lists the keys the app uses for stored preferences, with ChangesFeed and Boot each giving a
 * separate preferences file name alongside the keys kept in it. Reader and writer must share the
 * constant, since stored values are found only by exact key.
 */
package com.prirero.android.prirero.android.metadata;

public final class PreferenceKeys {

    private PreferenceKeys() {
        // no instances
    }

    public static final String DB_LOGS = "dbLogs";
    public static final String APP_LOGS = "appLogs";
    public static final String LOCATION_PERMISSION_REQUESTED = "location_permission_requested";
    public static final String DS_OVERRIDE_ENABLED = "ds_override";
    public static final String LAST_DS_OVERRIDE_URL = "ds_override_url";
    public static final String CBL_HTTP_SERVER = "cbl_http_server";

    public static final String ADMIN_MODE = "adminMode";
    public static final String BEACONS_SCANNING = "beacons_scanning";
    public static final String BEACONS_BACKGROUND_SCANNING = "beacons_background_scanning";

    public static final String DISABLE_APP_LOCK = "disableAppLock";
    public static final String DIAGNOSTIC_SCREEN_UNLOCKED = "diagnostic_screen_unlocked";
    public static final String EDIT_LOCK_CODE = "edit_lock_code";

    public static final String SHOW_SCAN_BUTTON = "showScanButton";

    public static final String ENABLE_V8 = "enableV8";

    public static final class ChangesFeed {

        /**
         * This is a file name rather than a key, so its data stays apart from the top-level
         * preference keys above.
         */
        public static final String FILE_NAME = "last_seq";

        private ChangesFeed() {
        }
    }

    public static final class Boot {

        public static final String FILE_NAME = "boot";
        /**
         * These keys belong inside the boot file and are looked up there, not among the top-level
         * keys.
         */
        public static final String INSTALLATION_ID = "installation_id";
        public static final String DB_PASSWORD = "s";

        private Boot() {
        }
    }
}
