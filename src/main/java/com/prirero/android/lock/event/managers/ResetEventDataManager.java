/*
 * Persists event lock reset data in the app's default SharedPreferences. The data is a
 * ResetCodeInfo stored as its string form, plus a count of unlock attempts left. An empty string
 * stands for no reset data, and -1 (NO_ATTEMPTS) stands for no stored count. EventLockManager
 * reads both: it checks isEmpty and get before resetting a code, and falls back to the configured
 * maximum attempts when the count is -1. Writes use apply, which updates the in-memory preferences
 * at once and writes to disk in the background.
 */
package com.prirero.android.lock.event.managers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.lock.data.ResetCodeInfo;

public class ResetEventDataManager {

    private static final String RESET_EVENT_CODE = "resetEventCode";
    private static final String EVENT_LEFT_ATTEMPTS = "eventLeftAttempts";
    public static final int NO_ATTEMPTS = -1;

    private ResetEventDataManager() {}

    public static ResetEventDataManager getInstance() {
        return SingletoneHelper.INSTANCE;
    }

    /**
     * Stores the required EventLock data into the {@link SharedPreferences}.
     *
     * @param resetCodeInfo Required for resetting the Event Lock, {@link ResetCodeInfo}.
     */
    public void save(ResetCodeInfo resetCodeInfo) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(PrireRoApplication.getInstance());
        // get rebuilds the value through new ResetCodeInfo(String), so toString and that
        // constructor must produce and read the same format.
        sharedPref.edit()
                .putString(RESET_EVENT_CODE, resetCodeInfo.toString())
                .apply();
    }

    /**
     * Clears the EventLock data {@link ResetCodeInfo} from {@link SharedPreferences}.
     */
    public void clear() {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(PrireRoApplication.getInstance());
        // Writes an empty string rather than removing the key, which get treats the same as
        // nothing stored.
        sharedPref.edit().putString(RESET_EVENT_CODE, "")
                .apply();
    }

    /**
     * Retrieves the required EventLock data from SharedPreferences.
     *
     * @return ResetCodeInfo Contains the required fields for resetting the Event Lock,
     *         see {@link ResetCodeInfo#ResetCodeInfo(String)}, or null if none is stored.
     */
    @Nullable
    public ResetCodeInfo get() {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(PrireRoApplication.getInstance());
        String resetCodeInfoString = sharedPref.getString(RESET_EVENT_CODE, "");
        // A missing key and a cleared value both give "", so both return null and isEmpty reports
        // true.
        return !resetCodeInfoString.isEmpty() ?
                new ResetCodeInfo(resetCodeInfoString) : null;
    }

    public boolean isEmpty() {
        return get() == null;
    }

    public void saveNumOfLeftAttempts(int numOfLeftAttempts) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(PrireRoApplication.getInstance());
        sharedPref.edit().putInt(EVENT_LEFT_ATTEMPTS, numOfLeftAttempts).apply();
    }

    public int getNumOfLeftAttempts() {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(PrireRoApplication.getInstance());
        // The default -1 equals NO_ATTEMPTS. For example, before any save,
        // EventLockManager.getNumOfLeftAttempts returns the lock settings' maximum failed
        // attempts.
        return sharedPref.getInt(EVENT_LEFT_ATTEMPTS, -1);
    }

    public void resetLeftAttempts() {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(PrireRoApplication.getInstance());
        // Puts back the -1 marker, so callers see the same value as when nothing was ever saved.
        sharedPref.edit().putInt(EVENT_LEFT_ATTEMPTS, -1).apply();
    }

    private static class SingletoneHelper {
        private final static ResetEventDataManager INSTANCE = new ResetEventDataManager();
    }
}
