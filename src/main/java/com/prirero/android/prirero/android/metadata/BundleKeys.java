/*
 * Defines the string keys under which values are put into and read back from Bundles, grouped by
 * nested classes for fragment arguments, app state, notifications and broadcast payloads. Writer
 * and reader must use the same constant, because a Bundle lookup matches the key string exactly
 * and a mismatch just yields a missing value. The nested classes serve only as namespaces, and the
 * outer class cannot be instantiated.
 */
package com.prirero.android.prirero.android.metadata;

public final class BundleKeys {
    private BundleKeys() {
        // no instances
    }

    public static final class Fragment {
        public static final String NAV_DOC = "nav_doc";
        public static final String PREVIOUS_NAV_FRAGMENT_ID = "previous_nav_fragment_id";
        public static final String SAVED_ON_STOP_NAV_DOC = "nav_doc_saved";
        public static final class Media {
            /**
             * The stored string names a video even though the constant is MEDIA_URL, so callers
             * should go through the constant rather than spell the string from the name.
             */
            public static final String MEDIA_URL = "video_url";
            public static final String CACHE = "cache";
            public static final String ON_PLAYER_CLOSED_EVENTS = "on_player_closed_events";
        }
        public static final class Loading {
            public static final String INDETERMINATE = "indeterminate";
            public static final String LOADING_TITLE = "loading_title";
        }
        public static final class Filtering {

            public static final String FILTERS_DOC = "doc_of_filters_with_choices";
            public static final String NAV_FRAGMENT_ID = "nav_fragment_under_filtering_id";
        }

        public static final class ScheduleMeeting {
            public static final String SLOTS = "slots";
            public static final String TIMEFRAMES = "timeframes";
            public static final String RENDER_MAPPING = "render_mapping";
            public static final String PAGINATION_MAPPING = "pagination_mapping";
            public static final String DENSITY_HEIGHT = "density_height";
            public static final String CURRENT_MEETING_TIMESTAMP = "current_meeting_timestamp";
            public static final String CURRENT_MEETING_DURATION = "current_meeting_duration";
            public static final String DAY = "day";
            public static final String AVAILABILITY = "availability";
        }

        public static final class SessionsList {
            public static final String SESSIONS_DATA = "sessions_data";
            public static final String SEARCH_TEMPLATE = "search_template";
            /**
             * This holds the same string as Filtering.FILTERS_DOC, so if both constants are used
             * in one Bundle they read and write the same entry.
             */
            public static final String CLEAR_FILTERS_BROADCAST = "doc_of_filters_with_choices";
            public static final String CLEAR_SEARCH_BROADCAST = "clear_search_broadcast";
        }

        public static final class SimpleDialog {

            public static final String MESSAGE = "message";
            public static final String TITLE = "title";

        }
    }

    public static final class App {
        public static final String LAST_NAV_FRAGMENT_URI = "last_nav_fragment_uri";
    }

    public static final class Notification {
        /**
         * Unlike its sibling keys, this value has a dotted action-style form rather than a plain
         * snake_case key.
         */
        public static final String ACTION = "com.prirero.android.notification";
        public static final String MESSAGE_INFO = "message_info";
        public static final String URLS = "notification_urls";
        public static final String APP_SCRIPT = "app_script";
        public static final String EVENT_ID = "event_id";
        public static final String PERSON_ID = "person_id";
        public static final String LIVE_INTERACTIVITY = "live_interactivity";
    }

    /**
     * Keys for extras carried by broadcast intents: ChangesFeed holds a changed document and its
     * id, and InAppNotification holds a notification name and its data.
     */
    public static final class Broadcast {
        public static final class ChangesFeed {
            public static final String CHANGED_DOC = "changed_doc";
            public static final String DOC_ID = "changed_doc_id";
        }

        public static final class InAppNotification {
            public static final String NOTIFICATION_NAME = "notification_name";
            public static final String DATA = "data";
        }

        public static final class Beacons {
        }
    }
}
