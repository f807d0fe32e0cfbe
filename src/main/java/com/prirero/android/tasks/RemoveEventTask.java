package com.prirero.android.tasks;

import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.google.common.base.Objects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsGlobalEventHandlers;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.concurrent.ThreadManager;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.PrireRoLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * Removes an event from the MeDoc. If the event that has to be removed is active it will be
 * first stopped and relevant clean-ups will be done too.<br/>
 * <br/>
 * When event deletion is done the caller is responsible to refresh/update its UI. This task only
 * coordinates stopping relevant services and de-initializing active instances (Executors, etc.)
 * and removes the event from the MeDoc.<br/>
 * <br/>
 * This task uses its own single-thread ExecutorService instance. The task fails with an
 * IllegalStateException in doInBackground() if it was not started through safelyExecute().<br/>
 * <br/>
 * Scheduling procedure:
 * <ol>
 *     <li>call to safelyExecute() is made</li>
 *     <li>the OneShot executor is put as an executor to be used for running this task</li>
 *     <li>the task calls <tt>executeOnExecutor(Executor, Object[])</tt></li>
 * </ol><br/>
 * Two implementations are available: {@link RemoveEventAndResetUiTask} and {@link RemoveEventTask.RemoveEventAndClearUiTask} see the docs for each of them
 */
public class RemoveEventTask extends AsyncTask<PrireRoEvent, Void, Boolean> {

    protected static final String TAG = RemoveEventTask.class.getSimpleName();

    private final ServiceManager serviceManager;
    private final PrireRoApplication app;
    private final ExecutorService oneShotExecutor;

    /**
     * Set only by safelyExecute(). doInBackground checks it to reject runs started any other way.
     */
    private boolean isTaskCalledOnOneShotExecutor;

    public RemoveEventTask() {
        serviceManager = ServiceManager.getInstance();
        app = PrireRoApplication.getInstance();
        // Each instance owns one single-thread executor. Because ThreadManager.shutDownExecutors()
        // runs during removal, the task cannot rely on the shared executors.
        oneShotExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Call instead of <tt>execute(Object... )</tt>.
     */
    public final AsyncTask<PrireRoEvent, Void, Boolean> safelyExecute(PrireRoEvent... events) {
        isTaskCalledOnOneShotExecutor = true;
        return executeOnExecutor(oneShotExecutor, events);
    }

    /* (non-Javadoc)
     * @see com.prirero.android.concurrent.AsyncTask#doInBackground(Object[])
     */
    @Override
    protected Boolean doInBackground(PrireRoEvent... events) throws Exception {

        // Starting through plain execute would run on shared executors that this task itself shuts
        // down, so such runs are refused.
        if (!isTaskCalledOnOneShotExecutor) {
            throw new IllegalStateException("RemoveEventTask must me started with safelyExecute()");
        }

        // Only the first event is removed. Any further arguments are ignored, and an empty call
        // throws.
        PrireRoEvent eventToRemove = events[0];

        final boolean removingActiveEvent = Objects.equal(eventToRemove, app.getActiveEvent());
        // Teardown order matters: unload scripts run while the event is still active, then
        // services stop, then executors shut down, and only then is the active event cleared and
        // the appscripts executor dropped.
        if (removingActiveEvent) {
            // execute all OnUnload e-scripts
            new AsGlobalEventHandlers().executeOnUnloadScripts();

            // ask service to stop
            serviceManager.sleep();
            serviceManager.stopChangesFeed();

            // cleanup all executors in order to stop running tasks
            ThreadManager.shutDownExecutors();

            // there is no active event anymore
            app.setActiveEvent(null);

            // drop the appscripts executor instance explicitly
            AsExecutor.killInstance();
        }

        // The MeDoc save is asynchronous. The task returns, and onSuccess runs, without waiting
        // for the removal to be saved, and save errors only reach the log.
        MeDoc.get()
                .doOnSuccess(meDoc -> meDoc.removeEvent(eventToRemove))
                .flatMapCompletable(MeDoc::save)
                .subscribe(() -> PrireRoLog.i(TAG, "Successfully deleted event " + eventToRemove.getEventId() + "-" + eventToRemove.getPersonId()),
                        Timber::e);

        // Subclasses use this result to decide whether event UI has to be cleared or reset.
        return removingActiveEvent;
    }

    /* (non-Javadoc)
     * @see com.prirero.android.concurrent.AsyncTask#onError(java.lang.Throwable)
     */
    @CallSuper
    @Override
    protected void onError(Throwable t) {
        PrireRoLog.e(TAG, "Unable to delete event", t);
        ErrorUiNotifier.showDialogBundled(1200, "general.deletion_failed");

        // The one-shot executor is shut down on both outcomes, so an instance can be run only
        // once.
        oneShotExecutor.shutdown();

        // restore the shared executors
        ThreadManager.initializeExecutors();

    }

    @CallSuper
    @Override
    protected void onSuccess(Boolean removingActiveEvents) {
        oneShotExecutor.shutdown();

        // restore the shared executors
        ThreadManager.initializeExecutors();
    }

    /**
     * Clears the event's UI when removing an active event and, if the list of events is not shown,
     * shows the list of events or the login screen
     */
    public static class RemoveEventAndResetUiTask extends RemoveEventTask.RemoveEventAndClearUiTask {

        @Override
        @CallSuper
        protected void onSuccess(Boolean removingActiveEvent) {
            super.onSuccess(removingActiveEvent);
            // The UI is changed only when the active event was removed, and only once an activity
            // is visible to provide the fragment manager.
            if (removingActiveEvent) {
                AppHelper.INSTANCE.onActivityVisible(fm -> {
                    Fragment eventListFragment = fm.findFragmentByTag("events");
                    MeDoc meDoc = MeDoc.getCachedMeDocument();
                    boolean hasEvents = meDoc.hasEventsOrAccounts();
                    // If the event list is already shown, the back stack is left alone.
                    if (eventListFragment == null) {
                        // Go back to the event list, or to login if there is nothing to list
                        FragmentHelper.clearFragmentsBackStackLazy(fm);
                        if (hasEvents) {
                            FragmentHelper.displayEventListFragment(fm);
                        } else {
                            FragmentHelper.displayLoginFragment(fm);
                        }
                    }
                });
            }
        }
    }

    /**
     * Removes the event's fragments from the UI when removing an active event.
     */
    public static class RemoveEventAndClearUiTask extends RemoveEventTask {

        @Override
        protected void onSuccess(Boolean removingActiveEvent) {
            super.onSuccess(removingActiveEvent);
            if (removingActiveEvent) {
                // The fragments are removed in a single transaction, so none is left behind
                // partway. A missing tag is skipped.
                AppHelper.INSTANCE.onActivityVisible(fm -> {
                    {
                        // Remove all fragments that can possibly have been used before.
                        FragmentTransaction transaction = fm.beginTransaction();
                        Fragment spotMan = fm.findFragmentByTag("spotman");
                        if (spotMan != null) {
                            transaction.remove(spotMan);
                        }
                        Fragment home = fm.findFragmentByTag("home");
                        if (home != null) {
                            transaction.remove(home);
                        }
                        Fragment sync = fm.findFragmentByTag("sync");
                        if (sync != null) {
                            transaction.remove(sync);
                        }
                        Fragment lock = fm.findFragmentByTag("event_lock_fragment");
                        if (lock != null) {
                            transaction.remove(lock);
                        }
                        transaction.commit();
                    }
                });
            }
        }
    }
}
