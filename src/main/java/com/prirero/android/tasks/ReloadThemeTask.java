/*
 * Reloads the event theme from the event database on a background thread. It clears the font
 * cache, then loads the stored theme document into ThemeHelper, or falls back to the bundled theme
 * when the document cannot be read. In both cases it broadcasts a local theme-updated intent. The
 * arguments passed to doInBackground are ignored.
 */
package com.prirero.android.tasks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

public class ReloadThemeTask extends LocalDbTask<PrireRoEvent, Void, Void> {
    private PrireRoDatabase eventDatabase;

    /**
     * The database comes from the event that is active when the task is constructed, so an active
     * event must exist at that point, and a later change of active event does not affect this
     * task.
     */
    public ReloadThemeTask() {
        PrireRoEvent prireroEvent = PrireRoApplication.getInstance().getActiveEvent();
        eventDatabase = prireroEvent.getEventDatabase();
    }

    @Override
    protected Void doInBackground(PrireRoEvent... spbMeEvents) {
        ThemeHelper themeHelper = ThemeHelper.getInstance();
        themeHelper.clearFontCache();
        try {
            JsonNode theme = eventDatabase.get(JsonNode.class, "theme");
            EventTheme eventTheme = new EventTheme(theme, false);
            themeHelper.loadEventTheme(eventTheme);
        } catch (IOException e) {
            PrireRoLog.e(TAG, "Unable to load event's theme. Loading bundled instead. " + e.getMessage());
            themeHelper.resetEventTheme();
        }

        Intent intent = new Intent("com.prirero.android.services.ChangesFeed.THEME_UPDATED_ACTION");
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(intent);
        return null;
    }
}
