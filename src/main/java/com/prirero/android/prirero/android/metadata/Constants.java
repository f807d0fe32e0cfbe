/*
 * Holds app-wide string constants: the platform name and, in Tag, the string tags that identify
 * fragments and dialogs. A tag only works as an identifier when the code that attaches a fragment
 * or dialog and the code that looks it up use the same constant, since matching is by exact
 * string. Neither Constants nor Tag can be instantiated from outside.
 */
package com.prirero.android.prirero.android.metadata;

public final class Constants {

    public static final String PLATFORM_ANDROID = "android";

    private Constants() {
        // no instances
    }

    /**
     * Tag is a non-static inner class, yet its fields are compile-time constants, so they are read
     * as Constants.Tag.NAME without any enclosing instance. Every value in it is distinct, so no
     * two tags collide.
     */
    public final class Tag {

        public static final String HOME_FRAGMENT = "home";
        public static final String SCAN_FRAGMENT = "scan_qrcode";
        public static final String SPOTMAN_FRAGMENT = "spotman";
        public static final String EVENTS_FRAGMENT = "events";
        public static final String SETTINGS_FRAGMENT = "app_settings";
        public static final String ACCOUNTS_FRAGMENT = "accounts_fragment";
        public static final String SYNC_FRAGMENT = "sync";
        public static final String LOGIN_FRAGMENT = "login";
        public static final String LOAD_PDF = "load_pdf";
        public static final String LOADING_FRAGMENT = "loading_fragment";
        public static final String BOTTOM_NAVIGATION = "bottom_navigation";
        public static final String PDF_FRAGMENT = "pdf_fragment";
        public static final String NEW_MEETING_SCHEDULE_FRAGMENT = "meeting_schedule_fragment";

        /**
         * These three values use class-name casing instead of snake_case, and a lookup must
         * reproduce the exact casing.
         */
        public static final String FEED_EXPANDED_VIDEO_DIALOG = "FeedExpandedVideoDialog";
        public static final String FEED_CAMERA_DIALOG = "FeedCameraDialog";
        public static final String FEED_COMPRESS_VIDEO_DIALOG = "FeedCompressVideoDialog";

        public static final String EVENT_LOCK = "event_lock_fragment";
        public static final String APP_LOCK = "app_lock_fragment";
        public static final String APP_LOCK_FORGOTTEN_DIALOG = "app_lock_forgotten_dialog";
        public static final String APP_LOCK_SETTINGS = "app_lock_settings";
        public static final String EVENT_LOCK_SETTINGS = "event_lock_settings";
        /**
         * Several values differ from their constant names (no_sd_card, delete_note, addAnnotation,
         * duration_picker), so code that searches by tag must use the constant, not a string
         * guessed from the name.
         */
        public static final String NO_STORAGE_DIALOG = "no_sd_card";
        public static final String ALERT_DIALOG = "alert_dialog";
        public static final String DELETE_NOTE_DIALOG = "delete_note";
        public static final String ANNOTATION_EDITOR_PDF = "PSPDFKit.AnnotationEditor";
        public static final String NEW_ANNOTATION_DIALOG = "addAnnotation";
        public static final String EDIT_ANNOTATION_DIALOG = "editAnnotation";
        public static final String NO_INTERNET_DIALOG = "no_internet_dialog";
        public static final String PUBLIC_LOGIN_FRAGMENT = "public_login";
        public static final String PUBLIC_LOGIN_RECOVERY_PASSWORD_FRAGMENT = "public_login_recovery";
        public static final String THIRD_PARTY_LOGIN_FRAGMENT = "third_party_login";
        public static final String FINGERPRINT_DIALOG = "fingerprint_dialog";
        public static final String INSUFFICIENT_STORAGE_DIALOG = "insufficient_storage";
        public static final String AGENDA_FILTER_DIALOG = "agenda_filter_dialog";
        public static final String DIAGNOSTIC_FRAGMENT = "diagnostics";

        public static final String WARNING_PHOTO_DIALOG = "warning_photo_dialog";
        public static final String SCANNER_DIALOG = "ScannerDialog";
        public static final String SCANNER_DIALOG_BOTTOM_SHEET = "ScannerDialogBottomSheet";
        public static final String DURATION_SELECT_DIALOG = "duration_picker";

        public static final String REPLIER_PICKER_DIALOG = "replier_picker";

        public static final String SET_BRANDING_DIALOG = "set_branding_dialog";
        public static final String REMOVE_INSTALLED_EVENT_DIALOG = "remove_installed_event_dialog";
        public static final String EVENT_POLICY_DIALOG = "event_policy_dialog";

        /**
         * Creating a Tag already needs a Constants instance, and Constants has a private
         * constructor. This private constructor further limits construction to code inside
         * Constants.
         */
        private Tag() {
            // no instances
        }
    }
}
