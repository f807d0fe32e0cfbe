/*
 * Singleton that shows the lock screens and holds the loaded lock properties. fetchLockCommand
 * places SetLockFragment or ShowLockFragment into the activity container under the tag
 * "app_lock_fragment" once an activity is visible, then broadcasts LOCK_SHOWN locally. It does
 * nothing when the "disableAppLock" preference is set or a lock fragment is already visible. init
 * must finish its asynchronous load before getProperties is called, or that call throws. Reset
 * intents are matched against the stored reset code info, and dismissal callbacks notify the
 * set-lock listener once and broadcast LOCK_REMOVED.
 */
package com.prirero.android.lock.app.managers;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.intents.ResetAppLockIntent;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.data.Injection;
import com.prirero.android.lock.app.data.ResetAppCodeInfo;
import com.prirero.android.lock.app.set.SetLockFragment;
import com.prirero.android.lock.app.show.ShowLockFragment;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.data.LockProperties;

public class AppLockManager implements AppLock, AppLock.LockListener {
    //reset app lock
    private static final String CODE_EXPIRED_TEXT = "app_lock.forgot_password.code_expired";

    /**
     * Null until the load started by init delivers its result; isLockEnabled reports false while
     * it is null.
     */
    private LockProperties appLockProp;
    /**
     * One-shot listener: a new registration replaces the old one, and it is cleared after firing.
     */
    private SetLockDismissedListener setLockDismissedListener;

    private AppLockManager() {
    }

    public static AppLockManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    @Override
    public void fetchLockCommand(@NonNull LockCommand lockCommand, @NonNull FragmentManager fragmentManager) {
        Preconditions.checkNotNull(lockCommand, "LockCommand is NULL!");
        Preconditions.checkNotNull(fragmentManager, "FragmentManager is NULL!");
        // The diagnostic preference overrides every command, so nothing is shown while it is true.
        if (isDisabledInDiagnostic())
            return;
        // Any command value not matched below falls through and does nothing.
        switch (lockCommand) {
            case SHOW_SET_LOCK:
                initFragmentTransaction(fragmentManager, SetLockFragment.newInstance());
                break;
            case SHOW_LOCK:
                initFragmentTransaction(fragmentManager, ShowLockFragment.newInstance());
                break;
        }
    }

    private boolean isDisabledInDiagnostic() {
        // A missing "disableAppLock" key counts as false, so the lock stays active by default.
        return PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance())
                .getBoolean("disableAppLock", false);
    }

    @Override
    public void init() {
        // Loads only while no properties are held; once they arrive, later calls do nothing.
        if (appLockProp == null)
            loadLockProperties(new AppLockDataRepository.LoadLockPropertiesCallback() {
                @Override
                public void onPropertiesLoaded(LockProperties lockProperties) {
                    AppLockManager.this.appLockProp = lockProperties;
                }
            });
    }

    @NonNull
    @Override
    public LockProperties getProperties() {
        // Guava throws NullPointerException here if init's load has not completed yet.
        Preconditions.checkNotNull(appLockProp, "AppLock properties are NULL, dit you init AppLockManager ?");
        return appLockProp;
    }

    @Override
    public void loadLockProperties(AppLockDataRepository.LoadLockPropertiesCallback loadLockPropertiesCallback) {
        Preconditions.checkNotNull(loadLockPropertiesCallback, "LoadLockPropertiesCallback callback is NULL");
        // The repository delivers the properties through the callback rather than as a return
        // value.
        Injection.provideLockDataRepository().getSettings(loadLockPropertiesCallback);
    }

    private void initFragmentTransaction(FragmentManager currentFragmentManager, Fragment lockFragment) {
        // Visibility is checked on the manager passed in, but the transaction runs on the manager
        // supplied once an activity is visible.
        if (!isLockVisible(currentFragmentManager)) {
            AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {
                // replace removes whatever fragment occupies activity_container; the tag lets
                // isLockVisible find the lock later. commit() runs the transaction asynchronously.
                fragmentManager.beginTransaction()
                        .setCustomAnimations(
                                R.anim.fade_in,
                                R.anim.freeze,
                                R.anim.freeze,
                                R.anim.fade_out)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.activity_container, lockFragment, "app_lock_fragment")
                        .commit();
                // Sent right after commit is queued, so receivers may run before the fragment is
                // actually attached.
                sendLockShownBroadcast();
            });
        }
    }

    @Override
    public boolean isLockEnabled() {
        // All three conditions must hold; a null properties object short-circuits before the
        // preference is read.
        return appLockProp != null && !isDisabledInDiagnostic() && appLockProp.isLockEnabled();
    }

    @Override
    public boolean isLockSet() {
        // A lock counts as set whenever the repository returns non-null user data.
        return Injection.provideLockDataRepository().getUserData() != null;
    }

    @Override
    public boolean isLockVisible(FragmentManager fragmentManager) {
        Fragment currentLockFragment = fragmentManager.findFragmentByTag("app_lock_fragment");
        // A lock fragment that is present but not visible counts as not shown, so
        // initFragmentTransaction will replace it.
        return currentLockFragment != null && currentLockFragment.isVisible();
    }

    @Override
    public void resetLockCode(@NonNull ResetAppLockIntent intent, @NonNull FragmentManager fragmentManager) {
        Preconditions.checkNotNull(intent, "ResetAppLockIntent is NULL!");
        Preconditions.checkNotNull(fragmentManager, "FragmentManager is NULL!");
        // isEmpty guards against the nullable getResetAppCodeInfo result used on the next line.
        if (!ResetAppDataManager.getInstance().isEmpty()) {
            ResetAppCodeInfo resetAppCodeInfo = ResetAppDataManager.getInstance().getResetAppCodeInfo();
            String brandId = resetAppCodeInfo.getBrandId();
            // Both the stored brand must equal the running app's branding and the intent token
            // must equal the stored reset token.
            if (brandId.equals(PrireRoApplication.getInstance().getAppBranding()) && intent.getToken().equals(resetAppCodeInfo.getResetToken())) {
                // Clearing makes the token single-use: a second intent with the same token finds
                // empty storage and gets the expired message.
                ResetAppDataManager.getInstance().clear();
                replaceWithSetLockWhenActivityIsVisible();
            } else {
                // A mismatched brand or token shows the same expired-code message as when no code
                // is stored.
                Toast.makeText(PrireRoApplication.getInstance(), TrHelper.getInstance().findBundled(CODE_EXPIRED_TEXT), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(PrireRoApplication.getInstance(), TrHelper.getInstance().findBundled(CODE_EXPIRED_TEXT), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void registerSetLockDismissedListener(@NonNull SetLockDismissedListener setLockDismissedListener) {
        Preconditions.checkNotNull(setLockDismissedListener, "SetLockDismissedListener is NULL!");
        this.setLockDismissedListener = setLockDismissedListener;
    }

    private void replaceWithSetLockWhenActivityIsVisible() {
        AppHelper.INSTANCE.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
            @Override
            public void onAppVisible(FragmentManager currentFragmentManager) {
                // commitNow applies the replacement synchronously; unlike initFragmentTransaction,
                // this path sends no LOCK_SHOWN broadcast.
                currentFragmentManager.beginTransaction()
                        .setCustomAnimations(
                                R.anim.fade_in,
                                R.anim.freeze,
                                R.anim.freeze,
                                R.anim.fade_out)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.activity_container, SetLockFragment.newInstance(), "app_lock_fragment")
                        .commitNow();
            }
        });
    }

    @Override
    public void onSetLockDismissed(@NonNull PrireRoActivity prireRoActivity) {
        Preconditions.checkNotNull(prireRoActivity, "PrireRoActivity is NULL");
        // The set-lock listener is called before the removal broadcast goes out.
        callSetLockDismissedListener();
        sendLockRemovedBroadcast();
    }

    @Override
    public void onLockDismissed(@NonNull PrireRoActivity prireRoActivity) {
        Preconditions.checkNotNull(prireRoActivity, "PrireRoActivity is NULL");
        sendLockRemovedBroadcast();
    }

    private void sendLockShownBroadcast() {
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(new Intent("LOCK_SHOWN"));
    }

    private void sendLockRemovedBroadcast() {
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(new Intent("LOCK_REMOVED"));
    }

    private void callSetLockDismissedListener() {
        if (setLockDismissedListener != null) {
            setLockDismissedListener.onSetLockDismissed();
            // Clearing after the call means each registration fires at most once.
            setLockDismissedListener = null;
        }
    }

    private static class SingletonHelper {
        private static final AppLockManager INSTANCE = new AppLockManager();
    }
}
