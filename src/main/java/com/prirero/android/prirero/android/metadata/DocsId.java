/*
 * Names the database document ids the app reads and decides which of them must be present for an
 * event. getMandatoryDocs always starts with config, spotman and i18n, then adds the event id, the
 * person id and up to three manifest-driven documents when an event is given. getEvent and
 * getPerson read the event from the application at call time.
 */
package com.prirero.android.prirero.android.metadata;

import com.google.common.collect.ImmutableList;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

import java.util.ArrayList;
import java.util.List;

public final class DocsId {
    private DocsId() {
        // no instances
    }

    public static final String FILTER_DOC_ENDING = "-filter";
    public static final String FILTER_DB_ENDING = "-filters";
    public static final String REPL_SETTINGS = "replsettings";
    public static final String CONFIG = "config";
    public static final String PENDING_APP_SCRIPT = "pending_app_script";
    public static final String SETTINGS = "settings";
    public static final String APP_SCRIPTS = "appscripts";
    public static final String ACTIVATED_PERSON_EXTENSION = "activatedperson_extensions";
    public static final String LOCALIZATION = "i18n";
    public static final String THEME = "theme";

    public static final String BLOCKS_HOME = "nav_home";
    public static final String ENUM_HOME = "nav_home1";
    public static final String BOTTOM_NAVIGATION = "nav_navigation_bar";
    public static final String SPOTMAN = "nav_spotman";


    /**
     * This looks up the active event on every call, so the id follows the application's current
     * state. With no active event it returns null.
     */
    public static String getEvent() {
        PrireRoEvent activeEvent = getActiveEvent();
        return getEvent(activeEvent);
    }

    private static String getEvent(final PrireRoEvent prireRoEvent) {
        return prireRoEvent != null ? prireRoEvent.getEventId() : null;
    }

    public static String getPerson() {
        PrireRoEvent activeEvent = getActiveEvent();
        return getPerson(activeEvent);
    }

    private static String getPerson(final PrireRoEvent prireRoEvent) {
        return prireRoEvent != null ? prireRoEvent.getPersonId() : null;
    }

    public static PrireRoEvent getActiveEvent() {
        return PrireRoApplication.getInstance().getActiveEvent();
    }

    public static List<String> getMandatoryDocs(PrireRoEvent activeEvent) {
        // A mutable ArrayList is built because entries are appended conditionally below, while the
        // immutable list only seeds the first three ids.
        List<String> mandatoryDocs = new ArrayList<>();

        mandatoryDocs.addAll(ImmutableList.of(DocsId.CONFIG, DocsId.SPOTMAN, DocsId.LOCALIZATION));

        // Example: an event whose manifest has context settings but no app scripts or person
        // extensions yields config, nav_spotman, i18n, the event id, the person id and settings,
        // which is six entries. With a null event the list stops at three. getEventManifest() must
        // return non-null whenever an event is passed.
        if (activeEvent != null) {
            mandatoryDocs.add(getEvent(activeEvent));
            mandatoryDocs.add(getPerson(activeEvent));

            if (activeEvent.getEventManifest().getContextSettings() != null) {
                mandatoryDocs.add(DocsId.SETTINGS);
            }
            if (activeEvent.getEventManifest().getAppScripts() != null) {
                mandatoryDocs.add(DocsId.APP_SCRIPTS);
            }
            if (activeEvent.getEventManifest().getContextActivatedPersonExtensions() != null) {
                mandatoryDocs.add(DocsId.ACTIVATED_PERSON_EXTENSION);
            }
        }

        return mandatoryDocs;
    }
}
