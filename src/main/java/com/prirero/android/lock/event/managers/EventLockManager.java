package com.prirero.android.lock.event.managers;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.intents.ResetEventLockIntent;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.lock.data.PendingNavFragment;
import com.prirero.android.lock.data.ResetCodeInfo;
import com.prirero.android.lock.event.data.Injection;
import com.prirero.android.lock.event.set.SetLockFragment;
import com.prirero.android.lock.event.show.ShowLockContract;
import com.prirero.android.lock.event.show.ShowLockFragment;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.LocalDbTask;

import java.util.LinkedList;
import java.util.Queue;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * <p/>
 * <b>This class implements the relevant behaviors of the Event Lock,
 * such as showing the lock screens, resetting the lock code
 * and handling the dismissal of the lock screens.</b>
 * <p/>
 * {@link #fetchLockCommand(LockCommand, FragmentManager)} shows the {@link ShowLockFragment}
 * or the {@link SetLockFragment} for the requested {@link LockCommand}.
 */
public class EventLockManager implements EventLock {

    private LockProperties eventLockProp;
    private ResetEventDataManager resetEventDataManager = ResetEventDataManager.getInstance();
    /**
     * Navigation fragments queued while a lock is on screen; they are added in FIFO order once the
     * lock goes away.
     */
    private Queue<PendingNavFragment> pendingNavFragments = new LinkedList<>();

    private EventLockManager() {}

    public static EventLockManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * Show the new {@link ShowLockFragment} or {@link SetLockFragment}
     * if the Event Lock is enabled and the App Lock is not,
     * unless a lock screen is already visible.
     *
     * @param currentFragmentManager For the current PrireRoEvent PrireRoActivity instance
     * @param lockCommand Whether to show the {@link ShowLockFragment} or {@link SetLockFragment}
     */
    @Override
    public void fetchLockCommand(@NonNull LockCommand lockCommand,
                                 @NonNull FragmentManager currentFragmentManager) {

        checkNotNull(lockCommand, "LockCommand is NULL!");
        checkNotNull(currentFragmentManager, "FragmentManager is NULL!");

        // Refresh the DB, with latest value.
        Injection.provideLockDataRepository().refreshData();
        // Cached for later use by getNumOfLeftAttempts, which assumes this was set by an earlier
        // call.
        eventLockProp = Injection.provideLockDataRepository().getSettings();
        // Check if the Event Lock is enabled.
        // And ensure to not show the Event Lock when the App lock is already enabled.
        if (eventLockProp == null ||
                !eventLockProp.isLockEnabled() ||
                AppLockManager.getInstance().isLockEnabled())
            return;

        // Any other command is ignored.
        switch (lockCommand){
            case SHOW_SET_LOCK:
                // not shown if a lock screen is already visible
                initFragmentTransaction(currentFragmentManager, SetLockFragment.newInstance(), false);
                break;
            case SHOW_LOCK:
                initFragmentTransaction(currentFragmentManager, ShowLockFragment.newInstance(), false);
                break;
            default:
                break;
        }
    }

    /**
     * Starts new FragmentTransaction for currentFragmentManager.
     * Used for showing the {@link ShowLockFragment} or {@link SetLockFragment}
     * @param currentFragmentManager used for starting new FragmentTransaction.
     * @param lockFragment used for specifing wether {@link SetLockFragment} or {@link ShowLockFragment} should be shown.
     * @param forceTransaction determines if the new FragmentTransaction should
     *                         be performed regardless if the Lock is already visible
     */
    private void initFragmentTransaction(FragmentManager currentFragmentManager,
                                         Fragment lockFragment,
                                         boolean forceTransaction){

        // Tag "event_lock_fragment" must stay in sync with isLockVisible and
        // dismissShowLockAndShowSetLock.
        if(!isLockVisible(currentFragmentManager) || forceTransaction) {

            currentFragmentManager.beginTransaction()
                    // Transition animation, present in the framework
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(R.id.fullscreen_container, lockFragment, "event_lock_fragment")
                    .commit();
            // The broadcast is sent after commit(), which is asynchronous, so receivers may run
            // before the fragment is attached.
            sendLockShownBroadcast();
        }
    }

    /**
     * EventLock is enabled if there is an active event
     * and its lock settings have the lock enabled.
     */
    @Override
    public boolean isLockEnabled() {
        boolean isEventLockEnabled = false;
        // Without an active event the lock counts as disabled and the stored settings are not
        // refreshed.
        if(PrireRoApplication.getInstance().getActiveEvent() != null){
            Injection.provideLockDataRepository().refreshData();
            eventLockProp = Injection.provideLockDataRepository().getSettings();
            isEventLockEnabled = eventLockProp != null && eventLockProp.isLockEnabled();
        }
        return isEventLockEnabled;
    }

    @Override
    public boolean isLockSet() {
        try {
            PrireRoEvent currentEvent = PrireRoApplication.getInstance().getActiveEvent();
            // Any lock data stored for the active event counts as set; a DB error counts as not
            // set.
            LockData lockData = MeDoc.getCachedMeDocument().getLockData(currentEvent);
            if(lockData != null){
                return true;
            }
        } catch (LocalDbTask.LocalDbException ldbe) {
            ldbe.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Is used to check if the Event Lock is visible.
     *
     * @param currentFragmentManager For the Current Activity FragmentManager to check if the
     *                        EventLock Screen is added to the Activity.
     */
    @Override
    public boolean isLockVisible(@NonNull FragmentManager currentFragmentManager) {
        checkNotNull(currentFragmentManager, "FragmentManager is NULL!");
        Fragment currentLockFragment = currentFragmentManager
                .findFragmentByTag("event_lock_fragment");
        // A fragment that is added but hidden does not count as visible.
        return currentLockFragment != null
                && currentLockFragment.isVisible();
    }

    /**
     * Handle the ResetLock Code only when :-
     * 1. the ResetToken and other details are saved in {@link ResetEventDataManager},
     * 2. the intent token matches the saved ResetToken,
     * 3. the saved event and person match the active event.
     */
    @Override
    public void resetLockCode(@NonNull ResetEventLockIntent resetEventLockIntent, @NonNull FragmentManager fragmentManager) {
        checkNotNull(resetEventLockIntent, "ResetLockIntent is NULL!");
        checkNotNull(fragmentManager, "FragmentManager is NULL!");
        // The stored reset info and target event are loaded off the main thread; cancel() skips
        // onSuccess work when either is missing.
        new SimpleTask() {

            private PrireRoEvent targetEvent;
            private ResetCodeInfo resetCodeInfo;

            @Override
            protected void doInBackground() throws Exception {
                MeDoc meDoc = MeDoc.getMeDocSync();
                if (!resetEventDataManager.isEmpty()) {
                    resetCodeInfo = resetEventDataManager.get();
                    targetEvent = meDoc.getEvent(resetCodeInfo.getEventId(), resetCodeInfo.getPaxId());
                    if (targetEvent == null) {
                        cancel(true);
                    }
                } else {
                    cancel(true);
                }
            }

            @Override
            protected void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            protected void onSuccess() {
                if (!isCancelled()) {

                    EventHelper.onActiveEvent(targetEvent, event -> {
                        // Compared after switching to the target event, so the active event here
                        // is the one being reset.
                        String currentEventId = PrireRoApplication.getInstance().getActiveEvent().getEventId();
                        String currentPaxId = PrireRoApplication.getInstance().getActiveEvent().getPersonId();


                        // Token, event and person must all match, otherwise the reset info stays
                        // stored and the lock stays.
                        if (resetEventLockIntent.getToken().equals(resetCodeInfo.getResetToken())
                                && resetCodeInfo.getEventId().equals(currentEventId)
                                && resetCodeInfo.getPaxId().equals(currentPaxId)) {
                            // Cleared before the lock screens change so the same token cannot
                            // reset twice.
                            resetEventDataManager.clear();
                            dismissShowLockAndShowSetLock(fragmentManager);
                        }
                    });

                    // start sync fragment with the target event.
                    SyncFragment.startSyncFragmentWithPendingEvent(targetEvent);
                }
            }
        }.execute();
    }

    /**
     * Dismiss {@link ShowLockFragment},
     * Show {@link SetLockFragment} after the lock code was reset
     * @param fragmentManager used for showing {@link SetLockFragment}
     */
    private void dismissShowLockAndShowSetLock(FragmentManager fragmentManager){

        // Does nothing when no lock is on screen, so the set-lock screen is not shown in that
        // case.
        if(isLockVisible(fragmentManager)){
            final Fragment currentLockFragment = fragmentManager.findFragmentByTag("event_lock_fragment");
            currentLockFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowLockContract.View currentLockView = (ShowLockContract.View) currentLockFragment;
                    currentLockView.dismiss(new ShowLockContract.View.ViewDismissedCallback() {
                        @Override
                        public void onDismissed(PrireRoActivity activity) {
                            commitPendingNavFragment();
                            // Forced because the old lock may still count as visible while it is
                            // being removed.
                            initFragmentTransaction(activity.getSupportFragmentManager(),
                                    SetLockFragment.newInstance(), true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Need only after the {@link SetLockFragment} is dismissed
     */
    public void setLockDismissed(PrireRoActivity prireRoActivity) {
        showActionBarIfNotFullScreen(prireRoActivity);
        commitPendingNavFragment();
        sendLockRemovedBroadcast();
    }

    /**
     * Same steps as setLockDismissed: show the toolbar, flush queued navigation, then announce
     * removal.
     */
    public void lockDismissed(PrireRoActivity prireRoActivity){
        showActionBarIfNotFullScreen(prireRoActivity);
        commitPendingNavFragment();
        sendLockRemovedBroadcast();
    }

    private void showActionBarIfNotFullScreen(PrireRoActivity prireRoActivity) {
        // If any full screen view is shown, then the toolbar should
        // not be shown, otherwise Pop up the toolbar.
        if (prireRoActivity.getFullscreenView() == null) {
            prireRoActivity.getSupportActionBar().show();
        }
    }

    /**
     * Commit all the pending {@link PendingNavFragment}s
     * in {@link #pendingNavFragments} as top fragments.
     */
    private void commitPendingNavFragment() {
        // Drains the queue; each fragment is added once and removed from the queue.
        while (!pendingNavFragments.isEmpty()) {
            PendingNavFragment pendingFragment = pendingNavFragments.poll();
            FragmentHelper.addTopFragment(
                    pendingFragment.getFragment(), pendingFragment.getTag(), pendingFragment.isFullScreen());
        }
    }

    private void sendLockShownBroadcast() {
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance())
                .sendBroadcast(new Intent("LOCK_SHOWN"));
    }

    private void sendLockRemovedBroadcast() {
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance())
                .sendBroadcast(new Intent("LOCK_REMOVED"));
    }

    public int getNumOfLeftAttempts() {
        int leftNumOfAttempts = resetEventDataManager.getNumOfLeftAttempts();
        // No stored count means no failures yet, so the full allowance from the settings applies;
        // eventLockProp must already have been loaded.
        if(leftNumOfAttempts == ResetEventDataManager.NO_ATTEMPTS) {
            leftNumOfAttempts = eventLockProp.getMaxFailedAttempts();
        }

        return leftNumOfAttempts;
    }

    private static class SingletonHelper {
        private final static EventLockManager INSTANCE = new EventLockManager();
    }
}
