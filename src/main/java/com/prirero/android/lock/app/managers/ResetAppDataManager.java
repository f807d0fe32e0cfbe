/*
 * Singleton that keeps password-reset state in the default shared preferences: the serialized
 * reset code info and the number of attempts left. generateAndSaveToken creates a new
 * ResetAppCodeInfo and stores its string form, and getResetAppCodeInfo rebuilds it from that
 * string. clear stores an empty string, which makes isEmpty report true. The attempt count reads
 * as NO_ATTEMPTS when nothing is stored, and resetLeftAttempts writes that same value back.
 */
package com.prirero.android.lock.app.managers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.lock.app.data.ResetAppCodeInfo;

public class ResetAppDataManager {
    private static final String APP_LEFT_ATTEMPTS = "appLeftAttempts";
    private static final String RESET_APP_CODE = "resetAppCode";
    /**
     * Both the default for a missing count and the value resetLeftAttempts stores.
     */
    public static final int NO_ATTEMPTS = -1;


    private ResetAppDataManager() {
    }

    public static ResetAppDataManager getInstance() {
        return SingletoneHelper.INSTANCE;
    }

    // generate and save token
    public ResetAppCodeInfo generateAndSaveToken() {
        ResetAppCodeInfo resetAppCodeInfo = new ResetAppCodeInfo();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance());
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate getResetAppCodeInfo sees the new value.
        sharedPref.edit().putString(RESET_APP_CODE, resetAppCodeInfo.toString()).apply();
        return resetAppCodeInfo;
    }

    public void clear() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance());
        // An empty string is written instead of removing the key; getResetAppCodeInfo treats it
        // the same as absent.
        sharedPref.edit().putString(RESET_APP_CODE, "").apply();
    }

    public void resetLeftAttempts() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance());
        sharedPref.edit().putInt(APP_LEFT_ATTEMPTS, NO_ATTEMPTS).apply();
    }

    @Nullable
    public ResetAppCodeInfo getResetAppCodeInfo() {
        ResetAppCodeInfo resetAppCodeInfo = null;
        String resetCodeInfoString = PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance()).getString(RESET_APP_CODE, "");
        // Empty means no code is stored, so null is returned rather than parsing an empty string.
        if (!resetCodeInfoString.isEmpty()) {
            resetAppCodeInfo = new ResetAppCodeInfo(resetCodeInfoString);
        }
        return resetAppCodeInfo;
    }

    public void saveNumOfLeftAttempts(int numOfLeftAttempts) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance());
        sharedPref.edit().putInt(APP_LEFT_ATTEMPTS, numOfLeftAttempts).apply();
    }

    public int getNumOfLeftAttempts() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance());
        return sharedPref.getInt(APP_LEFT_ATTEMPTS, NO_ATTEMPTS);
    }

    /**
     * True after clear or before any token has been generated.
     */
    public boolean isEmpty() {
        return getResetAppCodeInfo() == null;
    }

    private static class SingletoneHelper {
        private static final ResetAppDataManager INSTANCE = new ResetAppDataManager();
    }

}
