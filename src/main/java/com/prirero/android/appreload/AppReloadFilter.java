/*
 * IntentFilter that always carries the app reload category, optionally built from reload triggers
 * so that it matches broadcasts named after changed documents, fp types, timers or in-app notices.
 */
package com.prirero.android.appreload;

import android.content.IntentFilter;

import com.prirero.android.utils.ReloadTriggers;

import java.util.List;

public class AppReloadFilter extends IntentFilter {
    public AppReloadFilter() {
        super();
        addCategory("app_reload_category");
    }

    /**
     * Each trigger string becomes an action; an intent matches if its action equals any one of
     * them. Null lists from reloadTriggers would throw NullPointerException in the loops.
     */
    public AppReloadFilter(ReloadTriggers reloadTriggers) {
        super();

        List<String> docIdList = reloadTriggers.getDocIds();
        for (String docId : docIdList) {
            addAction(docId);
        }

        List<String> fpTypeList = reloadTriggers.getFpTypes();
        for (String fpType : fpTypeList) {
            addAction(fpType);
        }

        List<String> timersAndNotices = reloadTriggers.getTimersAndInAppNotices();
        for (String timerOrNotice : timersAndNotices) {
            addAction(timerOrNotice);
        }

        // Android requires every category on an intent to be present in the filter, so this
        // category lets reload intents, which always carry it, match.
        addCategory("app_reload_category");
    }

    public AppReloadFilter(String action) {
        super(action);
        addCategory("app_reload_category");
    }

    public AppReloadFilter(String action, String dataType) throws MalformedMimeTypeException {
        super(action, dataType);
        addCategory("app_reload_category");
    }

    /**
     * Copies the other filter's actions and categories, then adds the reload category.
     */
    public AppReloadFilter(IntentFilter o) {
        super(o);
        addCategory("app_reload_category");

    }
}
